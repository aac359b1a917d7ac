package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatus;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Model of the X-Y-Z Linear Actuator
 *
 **/
 
public class MappingTable extends MPDeviceBase {
    
    
    /**
     * Constructor - find all valid Nodes and configures them appropriately.
     */
    public MappingTable(UniRS232 serPort) throws IOException, TimeoutException {
        // Every loop below skips null nodes, so an axis that fails the check is never configured,
        // homed or moved.
        super(serPort);
        
        //For the MappingTable NF nodes will start at 1, not with 0.
        //0 is reserved.
        nodes[0] = null;
        // Nodes 1 to 3 are the three axes, and each node's index equals its slot, so slot numbers
        // and getIndex() can be used interchangeably.
        nodes[1] = new Node();
        nodes[2] = new Node();
        nodes[3] = new Node();
        nodes[1].setIndex(Node.AXIS_X);
        nodes[2].setIndex(Node.AXIS_Y);
        nodes[3].setIndex(Node.AXIS_Z);
        
        // Sized 4 so axis numbers 1 to 3 index directly; entry 0 is unused.
        maximumPosition = new int[4];
        ticksPerMM = new int[4];
        
        //check each node; invalid ones are set to null.
        for(int i = 1; i < 4; i++){
            //An Exception is thrown if a number not 
            //compatible with an instance of this controller.
            try{
                // A node is kept only if it reports its own number. Only IOException is caught, so
                // any other exception ends the constructor.
                int k = getNodeNumber(nodes[i]);
                if(k != i){
                    throw new IOException("Node number did not match.");
                }
                System.err.println("node " + i + " is valid");
            }catch(IOException e){
                System.err.println("node " + i + " is invalid");
                nodes[i] = null;
            }
        }
        
        maxSpeed = 1000; //for MappingTable axes.
        speedFactor = 90d;
            
        //read config from each node.
        for(int i = 1; i < 4; i++){
            if(nodes[i] != null){
                positiveLimit[nodes[i].getIndex()] = getPositiveLimit(nodes[i]);
                negativeLimit[nodes[i].getIndex()] = getNegativeLimit(nodes[i]);
                //set speed based on max speed.
                setSpeed(nodes[i], maxSpeed);
                setResponseMode(nodes[i], RESPONSE_MODE_NOTIFY);
                notifyPositionEnable(nodes[i]);
            }
        }
        
        //Perform a home sequence and report when done.
        boolean homingDone = false;
        // All nodes are homed together, then polled every 250 ms. The loop ends only when every
        // valid node reports HL; with no valid node it ends after the first pass.
        runHomingSequence(Node.ALL());
        //wait until the HL bit is set on every valid node.
        while(!homingDone){
            try{
                // An interrupt is swallowed and polling continues.
                Thread.sleep(250);
            }catch(InterruptedException e){
                //dont interrupt.
            }
            homingDone = true;
            //wait for all nodes to be done.
            for(int i = 1; i < 4; i++){
                if(nodes[i] != null){
                    GetActualHomingStatus.ActualHomingStatus retval = getActualHomingStatus(nodes[i]);
                    homingDone = homingDone && retval.HL;
                }
            }
        }

        //Set the current position to zero.
        for(int i = 1; i < 4; i++){
            if(nodes[i] != null){
                // Runs only after every valid node has reported homing done.
                setHomePosition(nodes[i]);
                // ticksPerMM must be filled before the axis configuration below, because
                // setXConfiguration derives maximumPosition[1] from it: X_200 gives 200 * 1000 =
                // 200000 ticks.
                currentPosition[nodes[i].getIndex()] = getPosition(nodes[i]);
                //Set ticks/mm to a constant value.
                ticksPerMM[nodes[i].getIndex()] = 1000;
            }
        }
        
        //set default axis configuration.
        setXConfiguration(X_200);
        setYConfiguration(Y_150);
        setZConfiguration(Z_100);
        
    }
    
    /**
    * Read current position in mm back from
    * MappingTable.
    *
    */
    public double readCurrentPositionInMM(int node) throws IOException {
        //access position
        
        int pos = getPosition(nodes[node]);
        // Reads the live position from the node, e.g. 25400 ticks / 1000 = 25.4 mm.
        return pos / (double) ticksPerMM[nodes[node].getIndex()];
        
    }
    
    /**
    * Deliver the saved value of the current position, not a measured value.
    *
    */
    public double getCurrentPositionInMM(int node) {

        //access position
        return currentPosition[node] / (double) ticksPerMM[nodes[node].getIndex()];
    }
    
    /**
     * Move the desired node to the desired mm position.
     */
    public void moveToMM(int node, double value) throws IOException, TimeoutException{
        moveNodeToMM(nodes[node], value);
    }

    /**
     * Move the desired node to the desired inch position.
     */
    public void moveToInch(int node, double value) throws IOException, TimeoutException{
        // Converts at 25.4 mm per inch, so 2 inches becomes a target of 50.8 mm.
        moveNodeToMM(nodes[node], value * 25.4);
    }

    
    /**
     * Move the desired node number by a relative amount (+ or -) in mm
     */
    public void moveRelativeMM(int node, double value) throws IOException, TimeoutException{
        // Relative moves start from the stored position, not a fresh reading: 10000 ticks at 1000
        // ticks/mm plus 2.5 mm targets 12.5 mm.
        moveNodeToMM(nodes[node], currentPosition[node] / (double) ticksPerMM[node] + value);
    }

    /**
     * Move the desired node number by a relative amount (+ or -) in inches.
     */
    public void moveRelativeInch(int node, double value) throws IOException, TimeoutException{
        moveNodeToMM(nodes[node], currentPosition[node] / (double) ticksPerMM[node] + value * 25.4);
    }
    
    /**
     * Move the desired node to the desired mm position.
     */
    public void moveToMM(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMM(n, value);
    }

    /**
     * Move the desired node to the desired inch position.
     */
    public void moveToInch(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMM(n, value * 25.4);
    }

    
    /**
     * Move the desired node by a relative amount (+ or -) in mm
     */
    public void moveRelativeMM(Node n, double value) throws IOException, TimeoutException{
        // Same arithmetic as the int overload, indexed through the node's own index.
        moveNodeToMM(n, currentPosition[n.getIndex()] / (double) ticksPerMM[n.getIndex()] + value);
    }

    /**
     * Move the desired node number by a relative amount (+ or -) in inches.
     */
    public void moveRelativeInch(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMM(n, currentPosition[n.getIndex()] / (double) ticksPerMM[n.getIndex()] + value * 25.4);
    }


    
    /**
     * Move the desired node number to the desired mm position, 
     * block until move is complete.
     */
    public void moveToMMAndWait(int node, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(nodes[node], value);
    }

    /**
     * Move the desired node number to the desired inch position, 
     * block until move is complete.
     */
    public void moveToInchAndWait(int node, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(nodes[node], value * 25.4);
    }

    
    /**
     * Move the desired node number by a relative amount (+ or -) in mm, 
     * block until move is complete.
     */
    public void moveRelativeMMAndWait(int node, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(nodes[node], currentPosition[node] / (double) ticksPerMM[node] + value);
    }

    /**
     * Move the desired node number by a relative amount (+ or -) in inches, 
     * block until move is complete.
     */
    public void moveRelativeInchAndWait(int node, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(nodes[node], currentPosition[node] / (double) ticksPerMM[node] + value * 25.4);
    }
    
    /**
     * Move the desired node number to the desired mm position, 
     * block until move is complete.
     */
    public void moveToMMAndWait(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(n, value);
    }

    /**
     * Move the desired node number to the desired inch position, 
     * block until move is complete.
     */
    public void moveToInchAndWait(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(n, value * 25.4);
    }

    
    /**
     * Move the desired node number by a relative amount (+ or -) in mm, 
     * block until move is complete.
     */
    public void moveRelativeMMAndWait(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(n, currentPosition[n.getIndex()] / (double) ticksPerMM[n.getIndex()] + value);
    }

    /**
     * Move the desired node number by a relative amount (+ or -) in inches, 
     * block until move is complete.
     */
    public void moveRelativeInchAndWait(Node n, double value) throws IOException, TimeoutException{
        moveNodeToMMAndWait(n, currentPosition[n.getIndex()] / (double) ticksPerMM[n.getIndex()] + value * 25.4);
    }



    
    private void moveNodeToMM(Node n, double value) throws IOException {
        //only ints are supported.
        int p = (int)Math.round(value * ticksPerMM[n.getIndex()]);
        // Rounded to the nearest tick, so 12.3456 mm becomes 12346 ticks. A target at or above
        // maximumPosition is dropped without error, no move is made and currentPosition is left
        // unchanged.
        if(p < maximumPosition[n.getIndex()]){
            //TODO: must figure out a better mechanism for figuring out limits.
            loadAbsolutePosition(n, p);
            //Move is the MAIN command that causes this node to move
            //to the desired position.
            move(n);
            // Recorded as soon as the move is started, before it finishes.
            currentPosition[n.getIndex()] = destinationPosition[n.getIndex()];
        }
        
        
    }
    
    
    private void moveNodeToMMAndWait(Node n, double value) throws IOException, TimeoutException {
        //only ints are supported.
        int p = (int)Math.round(value * ticksPerMM[n.getIndex()]);
        // Same rounding and maximum check as moveNodeToMM.
        if(p < maximumPosition[n.getIndex()]){
            //TODO: must figure out a better mechanism for figuring out limits.
            loadAbsolutePosition(n, p);
            //Move is the MAIN command that causes this node to move
            //to the desired position.
            moveAndWait(n);
            // Recorded only after moveAndWait returns.
            currentPosition[n.getIndex()] = destinationPosition[n.getIndex()];
            
            
        }
    }
    
    public double getPositionInMM(int node) throws IOException {
        return getPositionInMM(nodes[node]);
    }

    /**
     * Get position from desired node in mm.
     */        
    public double getPositionInMM(Node n) throws IOException {
        // Divides by a fixed 1000, not by ticksPerMM; the two agree only while ticksPerMM stays
        // 1000.
        return getPosition(n)/1000d; //convert from ticks to mm.

    }

    public double getPositionInInch(int node) throws IOException {
        return getPositionInMM(nodes[node])/25.4d;
    }

    /**
     * Get position from desired node in inches.
     */        
    public double getPositionInInch(Node n) throws IOException {
        return getPositionInMM(n)/25.4d;
    }
    
    /**
     * Configuration of X, Y, and Z axes.
     */
    public void setAxesConfiguration(int a){
        // Clears every axis bit, then hands each setter only its own bits of the combined word.
        // For example, X_200 | Y_150 passes 0x02 to X, 0x10 to Y and 0 to Z, which marks Z absent.
        axesConfiguration = 0;
        setXConfiguration(a & ~X_ABSENT);
        setYConfiguration(a & ~Y_ABSENT);
        setZConfiguration(a & ~Z_ABSENT);
    }

    /**
     * X uses bits 0 and 1, Y uses bit 4 and Z uses bit 8. Each *_ABSENT value is a mask that
     * clears its axis's bits; ANDing with it also drops any bit above the low 16.
     */
    public final int X_150 = 0x01;
    public final int X_200 = 0x02;
    public final int Y_150 = 0x10;
    public final int Z_100 = 0x100;
    public final int X_ABSENT = 0xFFFC;
    public final int Y_ABSENT = 0xFFEF;
    public final int Z_ABSENT = 0xFEFF;

    public void setXConfiguration(int a){
        // Clears the X bits first, so only one X setting is held. X_ABSENT or 0 gives a maximum of
        // 0, so only negative targets pass the move check.
        axesConfiguration = axesConfiguration & X_ABSENT;
        if(a == X_150){
            axesConfiguration = axesConfiguration | a;
            // Maximum in ticks, e.g. 150 mm * 1000 = 150000.
            maximumPosition[1] = 150 * ticksPerMM[1];
        }else if(a == X_200){
            axesConfiguration = axesConfiguration | a;
            maximumPosition[1] = 200 * ticksPerMM[1];
        }else if(a == X_ABSENT || a == 0){
            axesConfiguration = axesConfiguration & X_ABSENT;
            maximumPosition[1] = 0;
        }else{
            throw new IllegalArgumentException("Invalid X Axis Value");
        }
    }

    public void setYConfiguration(int a){
        // Sets the flag and the maximum in ticks, as for X.
        axesConfiguration = axesConfiguration & Y_ABSENT;
        if(a == Y_150){
            axesConfiguration = axesConfiguration | a;
            maximumPosition[2] = 150 * ticksPerMM[2];
        }else if(a == Y_ABSENT || a == 0){
            axesConfiguration = axesConfiguration & Y_ABSENT;
            maximumPosition[2] = 0;
        }else{
            throw new IllegalArgumentException("Invalid Y Axis Value");
        }
    }

    public void setZConfiguration(int a){
        axesConfiguration = axesConfiguration & Z_ABSENT;
        if(a == Z_100){
            axesConfiguration = axesConfiguration | a;
            maximumPosition[3] = 100 * ticksPerMM[3];
        }else if(a == Z_ABSENT || a == 0){
            axesConfiguration = axesConfiguration & Z_ABSENT;
            maximumPosition[3] = 0;
        }else{
            throw new IllegalArgumentException("Invalid Z Axis Value");
        }
    }

    public String getXConfiguration(){
        String s = new String();
        // X_150 is tested before X_200; the setters never leave both bits set.
        if((axesConfiguration & X_150)!= 0){
            s = "X-150 ";
        }else if((axesConfiguration & X_200)!= 0){
            s = "X-200 ";
        }else{
            s = "X-axis Absent ";
        }
        return s;
    }

    public String getYConfiguration(){
        String s = new String();
        if((axesConfiguration & Y_150)!= 0){
            s = "Y-150 ";
        }else{
            s = "Y-axis Absent ";
        }
        return s;
    }

    public String getZConfiguration(){
        String s = new String();
        if((axesConfiguration & Z_100)!= 0){
            s = "Z-100 ";
        }else{
            s = "Z-axis Absent ";
        }
        return s;
    }

    public String getAxesConfiguration(){
        String s = new String();
        s += getXConfiguration();
        s += getYConfiguration();
        s += getZConfiguration();
        return s;
    }

    public boolean xPresent(){
        // True when either X bit is set.
        return (axesConfiguration & ~X_ABSENT) != 0;
    }

    public boolean yPresent(){
        return (axesConfiguration & ~Y_ABSENT) != 0;
    }

    public boolean zPresent(){
        return (axesConfiguration & ~Z_ABSENT) != 0;
    }

    private int axesConfiguration;
    
    private int maximumPosition[]; //maximum value for each node.
    private int ticksPerMM[]; //ratio of ticks to mm
    private String EEPROM[];
    private Node nodes[] = new Node[4];
    
    
    
    
    private static String __extern__ = 
            "__extern__\n" +
            "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
            "readCurrentPositionInMM,(I)D\n" +
            "getCurrentPositionInMM,(I)D\n" +
            "moveToMM,(ID)V\n" +
            "moveToInch,(ID)V\n" +
            "moveRelativeMM,(ID)V\n" +
            "moveRelativeInch,(ID)V\n" +
            "moveToMM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveToInch,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveRelativeMM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveRelativeInch,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveToMMAndWait,(ID)V\n" +
            "moveToInchAndWait,(ID)V\n" +
            "moveRelativeMMAndWait,(ID)V\n" +
            "moveRelativeInchAndWait,(ID)V\n" +
            "moveToMMAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveToInchAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveRelativeMMAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "moveRelativeInchAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;D)V\n" +
            "getPositionInMM,(I)D\n" +
            "getPositionInMM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)D\n" +
            "getPositionInInch,(I)D\n" +
            "getPositionInInch,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)D\n" +
            "setAxesConfiguration,(I)V\n" +
            "setXConfiguration,(I)V\n" +
            "setYConfiguration,(I)V\n" +
            "setZConfiguration,(I)V\n" +
            "getXConfiguration,()Ljava/lang/String;\n" +
            "getYConfiguration,()Ljava/lang/String;\n" +
            "getZConfiguration,()Ljava/lang/String;\n" +
            "getAxesConfiguration,()Ljava/lang/String;\n" +
            "xPresent,()Z\n" +
            "yPresent,()Z\n" +
            "zPresent,()Z\n" +
          "";
}
