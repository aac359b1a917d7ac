/*
 * Wraps a serial-connected motion controller behind one class. Each command interface it
 * implements is served by its own per-command object built on the same UniRS232 port, and most
 * public methods just forward to that object with the caller's Node. A few methods also keep a
 * local model of each axis in four-slot arrays indexed by Node.getIndex(). Target positions are
 * clamped to stored limits and speeds to [1, maxSpeed], and the last commanded target and speed
 * feed calculateTime, which sizes the wait used by moveAndWait. An instance needs an opened port
 * first, at construction or through setSerialPort, because every forwarding method dereferences a
 * provider field that stays null until then. The usual movement order is a load call, then
 * moveAndWait, which afterwards copies the target into currentPosition.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutput;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDrive;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDriveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDriveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDrive;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDriveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDriveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumber;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumberGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumberImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerType;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerTypeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerTypeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimit;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumber;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumberGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumberImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimit;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperature;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperatureGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperatureImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersion;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.Move;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.MoveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.MoveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWait;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWaitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWaitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisable;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisableGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisableImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnable;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnableGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnableImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNode;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNodeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNodeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHoming;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHomingGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHomingImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROM;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROMGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROMImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutput;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigital;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigitalGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigitalImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputError;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputErrorGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputErrorImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseMode;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseModeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseModeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput.ToggleDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput.ToggleDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * Abstract base holding the shared state as protected fields. It never assigns nodes, the contents
 * of the limit arrays, maxSpeed or speedFactor itself, so those start at null or zero unless code
 * outside this class sets them.
 */
abstract class MPDeviceBase implements BeginProgrammingSequence, ClearDigitalOutput
                ,DisableDrive, DisableProgram, EnableDrive, EnableProgram
                ,EndProgramSequence, GetActualHomingStatus, GetActualStatus
                ,GetControllerSerialNumber,GetControllerType, GetCurrentActualVelocity
                ,GetFaultStatus, GetMaximumSpeed, GetNegativeLimit, GetNodeNumber
                ,GetOperationStatus, GetPosition, GetPositiveLimit, GetProgramSequence
                ,GetStatus, GetTargetPosition, GetTemperature, GetVelocity, GetSpeed
                ,GetVersion, LoadAbsolutePosition, LoadRelativePosition, Move
                ,MoveAndWait, NotifyPositionDisable, NotifyPositionEnable, ResetNode
                ,ResumeProgram, RunHallHoming, RunHomingSequence, SaveToEEPROM
                ,SetDigitalOutput, SetHomePosition, SetOutputDigital, SetOutputError
                ,SetSpeed, SetVelocity, SetResponseMode {
	/**
	 * Accepts the port only when it is non-null and already opened. Otherwise the object is built
	 * with serialPort and every provider left null, and any forwarding call then throws
	 * NullPointerException until setSerialPort succeeds. An IOException from building a provider
	 * propagates out of the constructor.
	 */
	public MPDeviceBase(UniRS232 serPort) throws IOException {
		if (serPort != null && serPort.isOpened()) {
			serialPort = serPort;
			assignSerialPortToImpls(serPort);
		}
	}


	/**
	 * Swaps in a new opened port and rebuilds every provider on it, replacing the old ones. A null
	 * or closed port is ignored without error, keeping the previous port and providers. The cached
	 * position, speed and destination arrays are not reset, so they still hold values from before
	 * the swap.
	 */
	public void setSerialPort(UniRS232 serPort) throws IOException {
		if (serPort != null && serPort.isOpened()) {
			// The port is stored before the providers are rebuilt. If one provider constructor
			// throws, getSerialPort already reports the new port while the provider fields after
			// the failing one still hold their previous objects or null.
			serialPort = serPort;
			assignSerialPortToImpls(serPort);
		}
	}

	/**
	 * Returns null if no opened port was ever accepted.
	 */
	public UniRS232 getSerialPort() {
		return serialPort;
	}


	/**
	 * Builds one fresh Impl object per command on the given port and stores it in the matching
	 * provider field, so every command here talks over the same port. The objects are held only
	 * through their GUIProvider interface types, and the call order has no effect beyond which
	 * fields are already set if a constructor throws.
	 */
	private void assignSerialPortToImpls(UniRS232 serPort) throws IOException {
		beginProgrammingSequenceGUIProvider = new BeginProgrammingSequenceImpl(serPort);
		clearDigitalOutputGUIProvider = new ClearDigitalOutputImpl(serPort);
		disableDriveGUIProvider = new DisableDriveImpl(serPort);
		disableProgramGUIProvider = new DisableProgramImpl(serPort);
		enableDriveGUIProvider = new EnableDriveImpl(serPort);
		enableProgramGUIProvider = new EnableProgramImpl(serPort);
		endProgramSequenceGUIProvider = new EndProgramSequenceImpl(serPort);
		getActualHomingStatusGUIProvider = new GetActualHomingStatusImpl(serPort);
		getActualStatusGUIProvider = new GetActualStatusImpl(serPort);
		getControllerSerialNumberGUIProvider = new GetControllerSerialNumberImpl(serPort);
		getControllerTypeGUIProvider = new GetControllerTypeImpl(serPort);
		getCurrentActualVelocityGUIProvider = new GetCurrentActualVelocityImpl(serPort);
		getFaultStatusGUIProvider = new GetFaultStatusImpl(serPort);
		getMaximumSpeedGUIProvider = new GetMaximumSpeedImpl(serPort);
		getNegativeLimitGUIProvider = new GetNegativeLimitImpl(serPort);
		getNodeNumberGUIProvider = new GetNodeNumberImpl(serPort);
		getOperationStatusGUIProvider = new GetOperationStatusImpl(serPort);
		getPositionGUIProvider = new GetPositionImpl(serPort);
		getPositiveLimitGUIProvider = new GetPositiveLimitImpl(serPort);
		getProgramSequenceGUIProvider = new GetProgramSequenceImpl(serPort);
		getSpeedGUIProvider = new GetSpeedImpl(serPort);
		getStatusGUIProvider = new GetStatusImpl(serPort);
		getTargetPositionGUIProvider = new GetTargetPositionImpl(serPort);
		getTemperatureGUIProvider = new GetTemperatureImpl(serPort);
		getVelocityGUIProvider = new GetVelocityImpl(serPort);
		getVersionGUIProvider = new GetVersionImpl(serPort);
		loadAbsolutePositionGUIProvider = new LoadAbsolutePositionImpl(serPort);
		loadRelativePositionGUIProvider = new LoadRelativePositionImpl(serPort);
		moveGUIProvider = new MoveImpl(serPort);
		moveAndWaitGUIProvider = new MoveAndWaitImpl(serPort);
		notifyPositionDisableGUIProvider = new NotifyPositionDisableImpl(serPort);
		notifyPositionEnableGUIProvider = new NotifyPositionEnableImpl(serPort);
		resetNodeGUIProvider = new ResetNodeImpl(serPort);
		resumeProgramGUIProvider = new ResumeProgramImpl(serPort);
		runHallHomingGUIProvider = new RunHallHomingImpl(serPort);
		runHomingSequenceGUIProvider = new RunHomingSequenceImpl(serPort);
		saveToEEPROMGUIProvider = new SaveToEEPROMImpl(serPort);
		setDigitalOutputGUIProvider = new SetDigitalOutputImpl(serPort);
		setHomePositionGUIProvider = new SetHomePositionImpl(serPort);
		setOutputDigitalGUIProvider = new SetOutputDigitalImpl(serPort);
		setOutputErrorGUIProvider = new SetOutputErrorImpl(serPort);
		setVelocityGUIProvider = new SetVelocityImpl(serPort);
		toggleDigitalOutputGUIProvider = new ToggleDigitalOutputImpl(serPort);
		setSpeedGUIProvider = new SetSpeedImpl(serPort);
		setResponseModeGUIProvider = new SetResponseModeImpl(serPort);
	}

	/**
	 * Port last accepted by the constructor or setSerialPort. In this class only getSerialPort
	 * reads it; each provider was handed the port when it was built.
	 */
	protected UniRS232 serialPort = null;

	/**
	 * One field per command, each null until assignSerialPortToImpls fills it. The forwarding
	 * methods below call into these fields without null checks.
	 */
	protected BeginProgrammingSequenceGUIProvider beginProgrammingSequenceGUIProvider = null;

	protected ClearDigitalOutputGUIProvider clearDigitalOutputGUIProvider = null;

	protected DisableDriveGUIProvider disableDriveGUIProvider = null;

	protected DisableProgramGUIProvider disableProgramGUIProvider = null;

	protected EnableDriveGUIProvider enableDriveGUIProvider = null;

	protected EnableProgramGUIProvider enableProgramGUIProvider = null;

	protected EndProgramSequenceGUIProvider endProgramSequenceGUIProvider = null;

	protected GetActualHomingStatusGUIProvider getActualHomingStatusGUIProvider = null;

	protected GetActualStatusGUIProvider getActualStatusGUIProvider = null;

	protected GetControllerSerialNumberGUIProvider getControllerSerialNumberGUIProvider = null;

	protected GetControllerTypeGUIProvider getControllerTypeGUIProvider = null;

	protected GetCurrentActualVelocityGUIProvider getCurrentActualVelocityGUIProvider = null;

	protected GetFaultStatusGUIProvider getFaultStatusGUIProvider = null;

	protected GetMaximumSpeedGUIProvider getMaximumSpeedGUIProvider = null;

	protected GetNegativeLimitGUIProvider getNegativeLimitGUIProvider = null;

	protected GetNodeNumberGUIProvider getNodeNumberGUIProvider = null;

	protected GetOperationStatusGUIProvider getOperationStatusGUIProvider = null;

	protected GetPositionGUIProvider getPositionGUIProvider = null;

	protected GetPositiveLimitGUIProvider getPositiveLimitGUIProvider = null;

	protected GetProgramSequenceGUIProvider getProgramSequenceGUIProvider = null;

	protected GetStatusGUIProvider getStatusGUIProvider = null;

	protected GetSpeedGUIProvider getSpeedGUIProvider = null;
	
	protected GetTargetPositionGUIProvider getTargetPositionGUIProvider = null;

	protected GetTemperatureGUIProvider getTemperatureGUIProvider = null;

	protected GetVelocityGUIProvider getVelocityGUIProvider = null;

	protected GetVersionGUIProvider getVersionGUIProvider = null;

	protected LoadAbsolutePositionGUIProvider loadAbsolutePositionGUIProvider = null;

	protected LoadRelativePositionGUIProvider loadRelativePositionGUIProvider = null;

	protected MoveGUIProvider moveGUIProvider = null;

	protected MoveAndWaitGUIProvider moveAndWaitGUIProvider = null;

	protected NotifyPositionDisableGUIProvider notifyPositionDisableGUIProvider = null;

	protected NotifyPositionEnableGUIProvider notifyPositionEnableGUIProvider = null;

	protected ResetNodeGUIProvider resetNodeGUIProvider = null;

	protected ResumeProgramGUIProvider resumeProgramGUIProvider = null;

	protected RunHallHomingGUIProvider runHallHomingGUIProvider = null;

	protected RunHomingSequenceGUIProvider runHomingSequenceGUIProvider = null;

	protected SaveToEEPROMGUIProvider saveToEEPROMGUIProvider = null;

	protected SetDigitalOutputGUIProvider setDigitalOutputGUIProvider = null;

	protected SetHomePositionGUIProvider setHomePositionGUIProvider = null;

	protected SetOutputDigitalGUIProvider setOutputDigitalGUIProvider = null;

	protected SetOutputErrorGUIProvider setOutputErrorGUIProvider = null;

	protected SetSpeedGUIProvider setSpeedGUIProvider = null;

	protected SetVelocityGUIProvider setVelocityGUIProvider = null;

	protected ToggleDigitalOutputGUIProvider toggleDigitalOutputGUIProvider = null;
	
	protected SetResponseModeGUIProvider setResponseModeGUIProvider = null;

    /**
     * Declared for subclasses; this class neither creates nor reads it, so it is null unless
     * assigned elsewhere.
     */
    protected Node[] nodes;
    
    /**
     * Upper bound per node index for target positions, used by both load methods. With four slots,
     * Node.getIndex() must be 0 to 3, or any method touching these arrays throws
     * ArrayIndexOutOfBoundsException. All slots start at 0.
     */
    protected int[] positiveLimit = new int[4];
    
    /**
     * Lower bound per node index, starting at 0. With both limits left at 0, every clamped target
     * becomes 0.
     */
    protected int[] negativeLimit = new int[4];
    
    /**
     * Last speed sent through setSpeed for each node index, already clamped to at least 1.
     * calculateTime divides by it, while setVelocity and getSpeed leave it untouched.
     */
    protected int[] currentSpeed = new int[4];
    
    /**
     * Position this object assumes each node is at. It is updated only when a moveAndWait returns
     * normally, and loadRelativePosition ignores it and asks the device instead.
     */
    protected int[] currentPosition = new int[4];
    
    /**
     * Target recorded by the last load call for each node, after clamping. moveAndWait uses it
     * both to compute the wait and as the new currentPosition.
     */
    protected int[] destinationPosition = new int[4];
    
    /**
     * Cap used by setSpeed and setVelocity. Left at 0, it makes both clamp every request to 1.
     */
    protected int maxSpeed;
    
    /**
     * Multiplier in calculateTime that turns distance over speed into milliseconds. At its default
     * 0.0, every computed wait falls back to 1000.
     */
    protected double speedFactor;
    
    /**
     * Raw-typed HashMap shared with subclasses through protected access; its entries are untyped,
     * so readers must cast.
     */
    protected HashMap featureMap = new HashMap();
    
    
    /**
     * Estimates the move duration in milliseconds as speedFactor times the distance to
     * destination, divided by the node's recorded speed and truncated to long. For example,
     * speedFactor 1000, current 100, destination 500 and speed 200 give 1000*400/200 = 2000. If
     * currentSpeed for the node is still 0, a nonzero numerator gives Infinity, which casts to
     * Long.MAX_VALUE. A zero numerator gives NaN, which fails the test below and casts to 0.
     */
    protected long calculateTime(Node node, int destination){
        double tmp = (speedFactor*Math.abs(destination - currentPosition[node.getIndex()])/currentSpeed[node.getIndex()]);
        // A zero estimate, from zero distance or zero speedFactor, is raised to 1000 so a
        // no-distance move still gets a nonzero wait. Fractional results between 0 and 1 are not
        // caught here and truncate to 0 on the cast.
        if(tmp == 0){
            // if destination meet current position, then make time 1s
            tmp = 1000;
        }
        return (long)tmp;
    }
    
	/**
	 * Forwarding methods like this one keep no state of their own, and an IOException from the
	 * provider passes straight to the caller.
	 */
	public void beginProgrammingSequence(Node node) throws IOException {
		beginProgrammingSequenceGUIProvider.beginProgrammingSequence(node);
	}

	public void clearDigitalOutput(Node node) throws IOException {
		clearDigitalOutputGUIProvider.clearDigitalOutput(node);
	}

	public void disableDrive(Node node) throws IOException {
		disableDriveGUIProvider.disableDrive(node);
	}

	public void disableProgram(Node node) throws IOException {
		disableProgramGUIProvider.disableProgram(node);
	}

	public void enableDrive(Node node) throws IOException {
		enableDriveGUIProvider.enableDrive(node);
	}

	public void enableProgram(Node node) throws IOException {
		enableProgramGUIProvider.enableProgram(node);
	}

	public void endProgramSequence(Node node) throws IOException {
		endProgramSequenceGUIProvider.endProgramSequence(node);
	}

	public GetActualHomingStatus.ActualHomingStatus getActualHomingStatus(Node node) throws IOException {
		return getActualHomingStatusGUIProvider.getActualHomingStatus(node);
	}

	public GetActualStatus.ActualStatus getActualStatus(Node node) throws IOException {
		return getActualStatusGUIProvider.getActualStatus(node);
	}

	public String getControllerSerialNumber(Node node) throws IOException {
		return getControllerSerialNumberGUIProvider.getControllerSerialNumber(node);
	}

	public String getControllerType(Node node) throws IOException {
		return getControllerTypeGUIProvider.getControllerType(node);
	}

	public int getCurrentActualVelocity(Node node) throws IOException {
		return getCurrentActualVelocityGUIProvider.getCurrentActualVelocity(node);
	}

	public GetFaultStatus.FaultStatus getFaultStatus(Node node) throws IOException {
		return getFaultStatusGUIProvider.getFaultStatus(node);
	}

	/**
	 * Reads the device value only. maxSpeed is not updated from it, so the clamps in setSpeed and
	 * setVelocity keep using the stored field.
	 */
	public int getMaximumSpeed(Node node) throws IOException {
		return getMaximumSpeedGUIProvider.getMaximumSpeed(node);
	}

	/**
	 * Queries the device, but the negativeLimit array used for clamping is not refreshed from the
	 * result.
	 */
	public int getNegativeLimit(Node node) throws IOException {
		return getNegativeLimitGUIProvider.getNegativeLimit(node);
	}

	public int getNodeNumber(Node node) throws IOException {
		return getNodeNumberGUIProvider.getNodeNumber(node);
	}

	public GetOperationStatus.OperationStatus getOperationStatus(Node node) throws IOException {
		return getOperationStatusGUIProvider.getOperationStatus(node);
	}

	/**
	 * Live device reading, also used by loadRelativePosition. It does not update currentPosition.
	 */
	public int getPosition(Node node) throws IOException {
		return getPositionGUIProvider.getPosition(node);
	}

	/**
	 * Queries the device, but the positiveLimit array used for clamping is not refreshed from the
	 * result.
	 */
	public int getPositiveLimit(Node node) throws IOException {
		return getPositiveLimitGUIProvider.getPositiveLimit(node);
	}

	public String[] getProgramSequence(Node node) throws IOException {
		return getProgramSequenceGUIProvider.getProgramSequence(node);
	}

	public GetStatus.Status getStatus(Node node) throws IOException {
		return getStatusGUIProvider.getStatus(node);
	}

	/**
	 * Device reading only. currentSpeed, which calculateTime relies on, changes only through
	 * setSpeed.
	 */
	public int getSpeed(Node node) throws IOException {
		return getSpeedGUIProvider.getSpeed(node);
	}
	
	/**
	 * Asks the device for its target. destinationPosition is kept separately and is not synced
	 * from this result.
	 */
	public int getTargetPosition(Node node) throws IOException {
		return getTargetPositionGUIProvider.getTargetPosition(node);
	}

	public int getTemperature(Node node) throws IOException {
		return getTemperatureGUIProvider.getTemperature(node);
	}

	public int getVelocity(Node node) throws IOException {
		return getVelocityGUIProvider.getVelocity(node);
	}

	public String getVersion(Node node) throws IOException {
		return getVersionGUIProvider.getVersion(node);
	}

	/**
	 * Clamps the requested absolute target into [negativeLimit, positiveLimit] for the node, sends
	 * it, and records it as destinationPosition only after the send returns, so a failed send
	 * keeps the previous destination. For example, with limits -1000 and 5000, a request of 7000
	 * sends 5000.
	 */
	public void loadAbsolutePosition(Node node, int position) throws IOException {
		if(position > positiveLimit[node.getIndex()])position = positiveLimit[node.getIndex()];
		// The lower bound is checked second, so if a node's negativeLimit exceeds its
		// positiveLimit, the result ends at negativeLimit.
		if(position < negativeLimit[node.getIndex()])position = negativeLimit[node.getIndex()];
		loadAbsolutePositionGUIProvider.loadAbsolutePosition(node, position);
        destinationPosition[node.getIndex()] = position;
	}

	/**
	 * Turns the relative step into a clamped one using the device's live position, at the cost of
	 * one extra serial query before the command is sent. The recorded destination is currentPos
	 * plus the clamped step, which is an absolute position.
	 */
	public void loadRelativePosition(Node node, int position) throws IOException {
		int currentPos = getPosition(node);
		// clamp the relative step so the resulting target stays within the limits
		if(currentPos + position > positiveLimit[node.getIndex()])position = positiveLimit[node.getIndex()] - currentPos;
		// For example, with current 4000 and positive limit 5000, a step of +2000 becomes 1000 and
		// the destination 5000. With current -900 and negative limit -1000, a step of -300 becomes
		// -100 and the destination -1000.
		if(currentPos + position < negativeLimit[node.getIndex()])position = negativeLimit[node.getIndex()] - currentPos;
		loadRelativePositionGUIProvider.loadRelativePosition(node, position);
        // Recorded after the send, so a failed send leaves the earlier destination in place.
        destinationPosition[node.getIndex()] = currentPos+position;
	}

	/**
	 * Sends the move without waiting and without touching currentPosition, which keeps its old
	 * value after a plain move.
	 */
	public void move(Node node) throws IOException {
		moveGUIProvider.move(node);
	}

	/**
	 * Enables position notification first, then hands the provider a wait computed from the
	 * recorded destination and speed. currentPosition is set to the destination only when the wait
	 * returns; a TimeoutException or IOException skips that step and leaves the old position
	 * cached.
	 */
	public void moveAndWait(Node node) throws IOException, TimeoutException {
		notifyPositionEnable(node);
		// calculateTime reads currentPosition before the next line overwrites it, so the estimate
		// covers the distance from the previous cached position. Without an earlier load call for
		// the node, the destination used is 0.
		moveAndWaitGUIProvider.moveAndWait(node, calculateTime(node, destinationPosition[node.getIndex()]));
        currentPosition[node.getIndex()] = destinationPosition[node.getIndex()];
	}

	/**
	 * Same sequence with a caller-chosen wait instead of calculateTime, so speedFactor and
	 * currentSpeed play no part. The cached position is still advanced to the recorded
	 * destination.
	 */
	public void moveAndWait(Node node, long millis) throws IOException, TimeoutException {
		notifyPositionEnable(node);
		moveAndWaitGUIProvider.moveAndWait(node, millis);
        currentPosition[node.getIndex()] = destinationPosition[node.getIndex()];
	}

	public void notifyPositionDisable(Node node) throws IOException {
		notifyPositionDisableGUIProvider.notifyPositionDisable(node);
	}

	/**
	 * Also called internally by both moveAndWait overloads before they wait.
	 */
	public void notifyPositionEnable(Node node) throws IOException {
		notifyPositionEnableGUIProvider.notifyPositionEnable(node);
	}

	/**
	 * Forwards only; none of the cached arrays in this class are cleared by it.
	 */
	public void resetNode(Node node) throws IOException {
		resetNodeGUIProvider.resetNode(node);
	}

	public void resumeProgram(Node node) throws IOException {
		resumeProgramGUIProvider.resumeProgram(node);
	}

	public void runHallHoming(Node node) throws IOException {
		runHallHomingGUIProvider.runHallHoming(node);
	}

	/**
	 * Forwards only; currentPosition and destinationPosition are left as they were.
	 */
	public void runHomingSequence(Node node) throws IOException {
		runHomingSequenceGUIProvider.runHomingSequence(node);
	}

	public void saveToEEPROM(Node node) throws IOException {
		saveToEEPROMGUIProvider.saveToEEPROM(node);
	}

	public void setDigitalOutput(Node node) throws IOException {
		setDigitalOutputGUIProvider.setDigitalOutput(node);
	}

	/**
	 * Forwards only; the cached position arrays are not changed by setting a home position here.
	 */
	public void setHomePosition(Node node) throws IOException {
		setHomePositionGUIProvider.setHomePosition(node);
	}

	public void setOutputDigital(Node node) throws IOException {
		setOutputDigitalGUIProvider.setOutputDigital(node);
	}

	public void setOutputError(Node node) throws IOException {
		setOutputErrorGUIProvider.setOutputError(node);
	}

	/**
	 * Clamps to [1, maxSpeed], sends, then records the sent value in currentSpeed for
	 * calculateTime. The upper check runs first, so with maxSpeed at 0 or below, any request ends
	 * at 1. With maxSpeed 3000, a request of 5000 becomes 3000 and -20 becomes 1. The floor of 1
	 * keeps calculateTime from dividing by zero once setSpeed has run for a node.
	 */
	public void setSpeed(Node node, int speed) throws IOException {
		if(speed > maxSpeed)speed = maxSpeed;
		if(speed < 1)speed = 1;
		setSpeedGUIProvider.setSpeed(node, speed);
        // Recorded after the send, so a failed send keeps the earlier speed for time estimates.
        currentSpeed[node.getIndex()] = speed;
	}

	/**
	 * Same clamp as setSpeed, but nothing is recorded, so calculateTime does not see velocities
	 * set this way.
	 */
	public void setVelocity(Node node, int velocity) throws IOException {
		if(velocity > maxSpeed)velocity = maxSpeed;
		if(velocity < 1)velocity = 1;
		setVelocityGUIProvider.setVelocity(node, velocity);
	}

	/**
	 * Forwards to the toggle provider, which assignSerialPortToImpls builds like the others.
	 */
	public void toggleDigitalOutput(Node node) throws IOException {
		toggleDigitalOutputGUIProvider.toggleDigitalOutput(node);
	}
	
	/**
	 * mode is passed through without any range check here.
	 */
	public void setResponseMode(Node node, int mode) throws IOException {
		setResponseModeGUIProvider.setResponseMode(node, mode);
	}
	
	/**
	 * Writes each array entry on its own line to the given stream, in index order, without talking
	 * to any device. An empty array prints nothing. A null array throws NullPointerException, as
	 * does a null stream when the array has entries.
	 */
	public void printEEPROM(String[] eeprom, PrintStream stream){
	    for(int i = 0; i < eeprom.length; i++){
	        stream.println(eeprom[i]);
	    }
	}
	


/**
 * Newline-separated text: a header line, then one line per public method and the constructor, each
 * giving a name, a comma and its JVM type descriptor, with <init> for the constructor. The two
 * moveAndWait overloads are told apart only by their descriptors, and the protected calculateTime
 * does not appear.
 */
private static String __extern__ = "__extern__\n"
+"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
+"setSerialPort,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
+"getSerialPort,()Lcom/ralvadex/unirs232/UniRS232;\n"
+"beginProgrammingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"clearDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"disableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"disableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"enableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"enableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"endProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"getActualHomingStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualhomingstatus/GetActualHomingStatus$ActualHomingStatus;\n"
+"getActualStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualstatus/GetActualStatus$ActualStatus;\n"
+"getControllerSerialNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
+"getControllerType,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
+"getCurrentActualVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getFaultStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getfaultstatus/GetFaultStatus$FaultStatus;\n"
+"getMaximumSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getNegativeLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getNodeNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getOperationStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getoperationstatus/GetOperationStatus$OperationStatus;\n"
+"getPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getPositiveLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)[Ljava/lang/String;\n"
+"getStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\n"
+"getSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getTargetPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getTemperature,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
+"getVersion,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
+"loadAbsolutePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n"
+"loadRelativePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n"
+"move,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"moveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"moveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;J)V\n"
+"notifyPositionDisable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"notifyPositionEnable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"resetNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"resumeProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"runHallHoming,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"runHomingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"saveToEEPROM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setHomePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setOutputDigital,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setOutputError,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n"
+"setVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n"
+"toggleDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
+"setResponseMode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n"
+"printEEPROM,([Ljava/lang/String;Ljava/io/PrintStream;)V\n";
}
