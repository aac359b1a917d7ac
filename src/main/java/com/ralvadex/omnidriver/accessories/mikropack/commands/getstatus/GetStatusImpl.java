package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetStatusImpl extends FaulhaberCommandStringResponse implements GetStatusGUIProvider {

    public GetStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Set after super() returns, so the superclass constructor never sees this value.
        commandBase = "GST";
    }

	// Each status flag is one '0'/'1' character of the response, in order.
	public GetStatus.Status decodeStatus(String response) throws IOException {
	    // The response needs at least seven characters; a shorter one throws IOException. Any
	    // character other than '1', such as '0' or a space, reads as false. Characters after the
	    // seventh are ignored.
	    if (response.length() < 7) {
		throw new IOException("Status reply too short: \"" + response + "\"");
	    }
	    GetStatus.Status status = new GetStatus.Status();
	    status.positionControllerActive = response.charAt(0) == '1';
	    status.velocityAnalog = response.charAt(1) == '1';
	    status.velocityPWM = response.charAt(2) == '1';
	    status.driveActive = response.charAt(3) == '1';
	    status.targetPositionAttained = response.charAt(4) == '1';
	    status.positiveLimitSwitchEffective = response.charAt(5) == '1';
	    status.limitSwitchHigh = response.charAt(6) == '1';
	    return(status);
	}

    public GetStatus.Status getStatus(Node node) throws IOException {
        // A null response would make decodeStatus throw NullPointerException rather than
        // IOException.
        String response = sendCommandStringResponse(node, 9);
	return(decodeStatus(response));
    }

    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "decodeStatus,(Ljava/lang/String;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\n"
            + "getStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\n";
}
