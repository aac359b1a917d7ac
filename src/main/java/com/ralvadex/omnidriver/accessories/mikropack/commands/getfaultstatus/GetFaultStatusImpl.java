package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetFaultStatusImpl extends FaulhaberCommandStringResponse implements GetFaultStatusGUIProvider {
    public GetFaultStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // This assignment runs only after super returns, so the base constructor never sees GFS.
        commandBase = new String("GFS");
    }

    /**
     * Reads flags by position: characters 0, 1 and 2 set overTemperature, overCurrent and
     * overVoltage. Any character other than '1' counts as false. getFaultStatus throws IOException
     * for a reply shorter than three characters.
     */
    private GetFaultStatus.FaultStatus decodeStatus(String response) {
        GetFaultStatus.FaultStatus faultStat = new GetFaultStatus.FaultStatus();
        // each flag is a '0'/'1' character in the response
        faultStat.overTemperature = (response.charAt(0) == '1');
        faultStat.overCurrent = (response.charAt(1) == '1');
        // The reply never sets reserved, so it always comes back false.
        faultStat.reserved = false;
        faultStat.overVoltage = (response.charAt(2) == '1');


        return faultStat;
    }

    public GetFaultStatus.FaultStatus getFaultStatus(Node node) throws IOException {
        String response = sendCommandStringResponse(node,6);
        if (response.length() < 3) {
            throw new IOException("Status reply too short: \"" + response + "\"");
        }
        return decodeStatus(response);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetFaultStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getfaultstatus/GetFaultStatus$FaultStatus;\n";
}
