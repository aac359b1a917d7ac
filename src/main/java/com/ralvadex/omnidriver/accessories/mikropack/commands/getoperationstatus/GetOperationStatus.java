/*
 * Declares the operation-status query. getOperationStatus takes a Node and returns an
 * OperationStatus of fourteen booleans, or throws IOException. The nested class is a plain mutable
 * record that GetOperationStatusImpl fills flag by flag from an int bit mask.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetOperationStatus {

    /**
     * It has no constructor logic, so every field starts false until a decoder sets it.
     */
    public class OperationStatus {
        public boolean homingRunning;
        public boolean programRunning;
        public boolean programStoppedDelay;
        public boolean programStoppedNotify;
        public boolean currentLimitActive;
        public boolean deviationError;
        public boolean voltageLimitActive;
        public boolean overTemperature;
        public boolean statusInput1;
        public boolean statusInput2;
        public boolean statusInput3;
        public boolean statusInput4;
        public boolean statusInput5;
        /**
         * The thirteen flags above sit in consecutive bits 0 to 12, but GetOperationStatusImpl
         * reads this one from bit 16.
         */
        public boolean positionAttained;
        /**
         * Prints every field in declaration order, one "name: value" line each, ending with a
         * newline.
         */
        public String toString() {
            return (new String(
                               "homingRunning: " + homingRunning + "\n" +
                               "programRunning: " + programRunning + "\n" +
                               "programStoppedDelay: " + programStoppedDelay + "\n" +
                               "programStoppedNotify: " + programStoppedNotify + "\n" +
                               "currentLimitActive: " + currentLimitActive + "\n" +
                               "deviationError: " + deviationError + "\n" +
                               "voltageLimitActive: " + voltageLimitActive + "\n" +
                               "overTemperature: " + overTemperature + "\n" +
                               "statusInput1: " + statusInput1 + "\n" +
                               "statusInput2: " + statusInput2 + "\n" +
                               "statusInput3: " + statusInput3 + "\n" +
                               "statusInput4: " + statusInput4 + "\n" +
                               "statusInput5: " + statusInput5 + "\n" +
                               "positionAttained: " + positionAttained + "\n"
                               ));
        }
    };
    public abstract OperationStatus getOperationStatus(Node node) throws IOException;
}
