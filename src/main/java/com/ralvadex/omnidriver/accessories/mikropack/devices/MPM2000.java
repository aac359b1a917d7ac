package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Model of the MPM2000.
 *
 **/
public class MPM2000 extends MPDeviceBase {
    private String EEPROM[];
    

    public MPM2000(UniRS232 serPort) throws IOException, TimeoutException {
        super(serPort);
        nodes =  new Node[1];
        
        
        // This device has a single node, held in slot 0.
        nodes[0] = new Node(Node.SINGLE());
        
        //An Exception is thrown if a number not 
        //compatible with an instance of this controller.
        try{
            // A node number other than 0, or any exception while reading it, leaves nodes[0] null
            // and is thrown from the constructor.
            int k = getNodeNumber(nodes[0]);
            if(k != 0){
                nodes[0] = null;
                throw new IOException("Node number did not match.");
            }
        }catch(Exception e){
            nodes[0] = null;
            if(e instanceof TimeoutException) throw (TimeoutException)e;
            if(e instanceof IOException) throw (IOException)e;
            IOException ioe = new IOException("Could not read node number.");
            ioe.initCause(e);
            throw ioe;
        }
        
        EEPROM = getProgramSequence(nodes[0]);
        printEEPROM(EEPROM, System.err);
        
        // The third EEPROM entry decides the layout: a leading "SW" marks version 1, anything else
        // version 2.
        if(EEPROM[2].startsWith("SW")){
            EEPROMVersion = 1;
        }else{
            EEPROMVersion = 2;
        }
        
        switch(EEPROMVersion){
            case 1:
                // Version 1 serial digits start after two characters and version 2 after three; a
                // non-numeric remainder throws NumberFormatException.
                serialNumber = new Integer(EEPROM[3].substring(2)).intValue();
                break;
            case 2:
                serialNumber = new Integer(EEPROM[3].substring(3)).intValue();
                break;
            default:
                //dont bother.
        }
        
        // Serial numbers above 50000000 mark the 8-channel model.
        if(serialNumber > 50000000){
            is8Channel = true;
        }else{
            is8Channel = false;
        }
        
        for(int i = 0; i < 16; i++){
            // EEPROM entries 4 to 19 hold the 16 index positions, each after a two-character
            // prefix; fewer than 20 entries throws.
            indexPosition[i] = new Integer(EEPROM[4 + i].substring(2).trim()).intValue();
        }

        setResponseMode(nodes[0], RESPONSE_MODE_NOTIFY);
        notifyPositionEnable(nodes[0]);
        negativeLimit[nodes[0].getIndex()] = getNegativeLimit(nodes[0]); 
        positiveLimit[nodes[0].getIndex()] = getPositiveLimit(nodes[0]);
        
        maxSpeed = 1000;
        setSpeed(nodes[nodes[0].getIndex()], maxSpeed);
        
        //Magic number. This is an assumption to get the speed right.
        speedFactor = 700d;
        //goToIndex clamps this to the first index.
        goToIndex(0);
    }

    
    public int getSerialNumber(){
        return serialNumber;
    }
        
    public int getEEPROMVersion(){
        return EEPROMVersion;
    }
    
    /**
     * Convenience Method to move to the indexed filter num.
     * Number should go between 1 and 16 and
     * will set the CurrentIndex parameter.
     */
    public void goToIndex(int k) throws IOException, TimeoutException {
        //stop within the 1 to 16 range when the generic GUIs try to go outside.
        if (k < 1)k = 1;
        if (k > 16)k = 16;
        
        // Index k uses indexPosition[k - 1]. currentIndex and currentPosition change only after
        // the move has completed.
        loadAbsolutePosition(Node.SINGLE(), indexPosition[k - 1]);
        moveAndWait(Node.SINGLE());
        
        currentIndex = k;
        currentPosition[0] = indexPosition[k - 1];
        
    }
    
    /**
    *Return the Current Index of the Wheel
     */
    public int getCurrentIndex(){
        return currentIndex;
    }
    
    
    /**
     * Shift the Index by an Arbitrary Amount - Rotate the Wheel?
     */
    public void shiftIndex(int indexShift) throws IOException, TimeoutException{
        // Wraps once around the 16 positions: 15 + 3 gives 2 and 1 - 2 gives 15. A larger shift is
        // then clamped by goToIndex, e.g. 1 + 40 ends at 16.
        int newIndex = currentIndex + indexShift;
        if(newIndex > 16){
            newIndex = newIndex - 16;
        }
        if(newIndex < 1){
            newIndex = newIndex + 16;
        }
        goToIndex(newIndex);
    }
    
    public boolean is8Channel(){
        return is8Channel;
    }
    
    /**
     * Absolute motor positions for indexes 1 to 16, stored zero-based.
     */
    int indexPosition[] = new int[16];
    int serialNumber;
    int EEPROMVersion;
    boolean is8Channel;
    
    int currentIndex;
    
    private static String __extern__ = 
          "__extern__\n" +
            "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
            "getSerialNumber,()I\n" +
            "getEEPROMVersion,()I\n" +
            "goToIndex,(I)V\n" +
            "getCurrentIndex,()I\n" +
            "shiftIndex,(I)V\n" +
            "is8Channel,()Z\n" +
            "";
        
        
}
