/*
 * Declares the contract for reading a node's fault flags. getFaultStatus takes a Node and returns
 * a FaultStatus holding four booleans, or throws IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetFaultStatus {
    /**
     * A plain mutable holder. Every flag starts false until an implementation sets it.
     */
    public class FaultStatus {
        public boolean overTemperature;
        public boolean overCurrent;
        /**
         * GetFaultStatusImpl always leaves this false, whatever the reply says.
         */
        public boolean reserved;
        public boolean overVoltage;
        public String toString() {
            return (new String(
                               "overTemperature: " + overTemperature + "\n" +
                               "overCurrent: " + overCurrent + "\n" +
                               "reserved: " + reserved + "\n" +
                               "overVoltage: " + overVoltage + "\n"
                               ));
        }
    };
    /**
     * GetFaultStatusImpl throws IOException when the reply is shorter than three characters.
     */
    public abstract FaultStatus getFaultStatus(Node node) throws IOException;
}
