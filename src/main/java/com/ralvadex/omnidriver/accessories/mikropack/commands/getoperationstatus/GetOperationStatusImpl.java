/*
 * Reads a node's operation status as an int and splits it into flags. getOperationStatus sets
 * nothing itself: it fetches the value through the inherited sendCommandIntResponse, using the
 * commandBase OST set in the constructor, then hands it to decodeStatus. decodeStatus is public
 * and reads no fields, so it can also decode a status int obtained elsewhere.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetOperationStatusImpl extends FaulhaberCommandIntegerResponse implements GetOperationStatusGUIProvider {
    public GetOperationStatusImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // This runs only after super(serPort) returns, so the base constructor never sees this
        // value.
        this.commandBase = new String("OST");
    }

    /**
     * Each flag is true when its bit is set. Bits 0 to 12 map in order to homingRunning through
     * statusInput5, and bit 16 maps to positionAttained. Bits 13 to 15 and 17 to 31 are ignored,
     * so a negative resp decodes its low bits as usual. Example: resp 0x00010081 (65665) sets
     * homingRunning (bit 0), overTemperature (bit 7) and positionAttained (bit 16), and all others
     * stay false.
     */
    public GetOperationStatus.OperationStatus decodeStatus(int resp) {
        GetOperationStatus.OperationStatus stat = new GetOperationStatus.OperationStatus();
        //0x0000 0000 0000 0000 0000 0000 0000 0001 homingRunning
        stat.homingRunning = ((resp & 0x00000001) != 0);
        //0x0000 0000 0000 0000 0000 0000 0000 0010 programRunning
        stat.programRunning = ((resp & 0x00000002) != 0);
        //0x0000 0000 0000 0000 0000 0000 0000 0100 programStoppedDelay
        stat.programStoppedDelay  = ((resp & 0x00000004) != 0);
        //0x0000 0000 0000 0000 0000 0000 0000 1000 programStoppedNotify
        stat.programStoppedNotify = ((resp & 0x00000008) != 0);
        //0x0000 0000 0000 0000 0000 0000 0001 0000 currentLimitActive
        stat.currentLimitActive = ((resp & 0x00000010) != 0);
        //0x0000 0000 0000 0000 0000 0000 0010 0000 deviationError
        stat.deviationError = ((resp & 0x00000020) != 0);
        //0x0000 0000 0000 0000 0000 0000 0100 0000 voltageLimitActive
        stat.voltageLimitActive = ((resp & 0x00000040) != 0);
        //0x0000 0000 0000 0000 0000 0000 1000 0000 overTemperature
        stat.overTemperature = ((resp & 0x00000080) != 0);
        //0x0000 0000 0000 0000 0000 0001 0000 0000 statusInput1
        stat.statusInput1 = ((resp & 0x00000100) != 0);
        //0x0000 0000 0000 0000 0000 0010 0000 0000 statusInput2
        stat.statusInput2 = ((resp & 0x00000200) != 0);
        //0x0000 0000 0000 0000 0000 0100 0000 0000 statusInput3
        stat.statusInput3 = ((resp & 0x00000400) != 0);
        //0x0000 0000 0000 0000 0000 1000 0000 0000 statusInput4
        stat.statusInput4 = ((resp & 0x00000800) != 0);
        //0x0000 0000 0000 0000 0001 0000 0000 0000 statusInput5
        stat.statusInput5 = ((resp & 0x00001000) != 0);
        //0x0000 0000 0000 0001 0000 0000 0000 0000 positionAttained
        stat.positionAttained = ((resp & 0x00010000) != 0);

        return stat;
    }

    public GetOperationStatus.OperationStatus getOperationStatus(Node node) throws IOException {
        // An IOException from the helper propagates, and no decoding is attempted in that case.
        int resp = this.sendCommandIntResponse(node);
        return decodeStatus(resp);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ndecodeStatus,(I)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getoperationstatus/GetOperationStatus$OperationStatus;\ngetOperationStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getoperationstatus/GetOperationStatus$OperationStatus;\n";
}
