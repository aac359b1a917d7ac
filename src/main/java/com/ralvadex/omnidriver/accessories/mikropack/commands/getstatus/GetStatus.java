/*
 * Declares a status query and the Status holder it returns, which has seven public boolean flags
 * that a caller fills in field by field. Status adds a readable dump of those flags for logging or
 * display.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetStatus {
    /**
     * A plain mutable holder; every flag starts false until set, so a new Status reports all seven
     * as false.
     */
    public class Status {
	                       public boolean positionControllerActive;
	                       public boolean velocityAnalog;
	                       public boolean velocityPWM;
	                       public boolean driveActive;
	                       public boolean targetPositionAttained;
	                       public boolean positiveLimitSwitchEffective;
	                       public boolean limitSwitchHigh;

                           /**
                            * Writes one "name: value" line per flag in declaration order, each
                            * ending in a newline; for example, an active drive shows "driveActive:
                            * true".
                            */
                           public String toString() {
				  return(new String(
						    new StringBuffer()
							.append("positionControllerActive: ").append(positionControllerActive).append("\n")
							.append("velocityAnalog: ").append(velocityAnalog).append("\n")
							.append("velocityPWM: ").append(velocityPWM).append("\n")
							.append("driveActive: ").append(driveActive).append("\n")
							.append("targetPositionAttained: ").append(targetPositionAttained).append("\n")
							.append("positiveLimitSwitchEffective: ").append(positiveLimitSwitchEffective).append("\n")
							.append("limitSwitchHigh: ").append(limitSwitchHigh).append("\n").toString()));
			       }
	   };

    /**
     * Returns a new Status describing the given node.
     */
    public Status getStatus(Node node) throws IOException;
}
