/*
 * Builds each MikroPack device on a RecordingPort that answers from a device file and keeps every
 * ASCII command written. The tests compare those commands, each a node number, a command and "\r",
 * with the expected lists, and check the values the devices derive. MPM2000 reads its program
 * during construction, then clamps indexes to its range and wraps shifts around it. MonoScan2000
 * turns wavelengths into loads. MappingTable homes its axes, converts millimetres and inches into
 * ticks of 1/1000 mm, and keeps the position that its limits let through.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The MikroPack devices over the serial port: the commands they build and the values they take
 * from the controller's replies.
 */
public class MikroPackDevicesTest {

    @Test
    public void mpm2000ReadsItsProgramClampsIndexesAndWrapsShifts() throws Exception {
        RecordingPort port = new RecordingPort("mpm2000.txt");
        MPM2000 mpm = new MPM2000(port);
        // Construction alone sends the whole list below: the program queries, then SP1000, LA0, NP
        // and M, which move the device to load 0.
        assertEquals(20071234, mpm.getSerialNumber());
        assertEquals(1, mpm.getEEPROMVersion());
        assertEquals(Arrays.asList("0GNODEADR\r", "0GPROGSEQ\r", "0ANSW1\r", "0NP\r", "0GNL\r", "0GPL\r",
                "0SP1000\r", "0LA0\r", "0NP\r", "0M\r"), port.sent);
        // Clearing the record means the next list holds only the commands of the next call.
        port.sent.clear();
        // 17 is past the last index, so it is clamped to 16 and loaded as 45000; the wrap results
        // below work out only with 16 indexes.
        mpm.goToIndex(17);
        assertEquals(Arrays.asList("0LA45000\r", "0NP\r", "0M\r"), port.sent);
        // 16 + 3 = 19 runs past 16 and wraps to 19 - 16 = 3, which loads 6000.
        mpm.shiftIndex(3);
        assertEquals(3, mpm.getCurrentIndex());
        assertEquals("0LA6000\r", port.lastLoad());
        // 3 - 5 = -2 wraps to -2 + 16 = 14.
        mpm.shiftIndex(-5);
        assertEquals(14, mpm.getCurrentIndex());
        // 0 is below the first index, so it is clamped to 1.
        mpm.goToIndex(0);
        assertEquals(1, mpm.getCurrentIndex());
    }

    @Test
    public void monoScanTakesItsWavelengthCalibrationFromTheProgram() throws Exception {
        RecordingPort port = new RecordingPort("monoscan2000.txt");
        MonoScan2000 ms = new MonoScan2000(port);
        assertEquals(4711, ms.getSerialNumber());
        // Construction already moves the device, to load -1000.
        assertEquals("0LA-1000\r", port.lastLoad());
        ms.goToWavelength(215);
        // The loads fall by 100 per nm: 215 gives -2500 and 240 gives -5000.
        assertEquals("0LA-2500\r", port.lastLoad());
        ms.shiftWavelength(100);
        assertEquals("0LA-5000\r", port.lastLoad());
        // 215 + 100 would be 315, but the position reached is 240, matching the -5000 load above.
        assertEquals(240, ms.getCurrentWavelength(), 0);
    }

    @Test
    public void mappingTableHomesAndMovesAxesInMillimetresAndInches() throws Exception {
        RecordingPort port = new RecordingPort("mappingtable.txt");
        MappingTable mt = new MappingTable(port);
        // Construction homes every axis with AllGOHOSEQ.
        assertTrue(port.sent.contains("AllGOHOSEQ\r"));
        // 25.4 mm is one inch, so both getters describe the same position of axis 1.
        assertEquals(25.4, mt.getPositionInMM(1), 1e-9);
        assertEquals(1.0, mt.getPositionInInch(1), 1e-9);
        port.sent.clear();
        mt.moveToMM(1, 12.5);
        mt.moveToInchAndWait(2, -0.5);
        // 12.5 mm becomes 12500 ticks. moveToMM sends LA and M only, while the AndWait form adds
        // NP before M. -0.5 inch is -12.7 mm, which is -12700 ticks.
        assertEquals(Arrays.asList("1LA12500\r", "1M\r", "2LA-12700\r", "2NP\r", "2M\r"), port.sent);
    }

    @Test
    public void mappingTableRemembersThePositionTheLimitLetThrough() throws Exception {
        RecordingPort port = new RecordingPort("mappingtable.txt");
        MappingTable mt = new MappingTable(port);
        // -250 mm lies past the limit, so the remembered position is -200 mm, on both the plain
        // and the waiting move.
        mt.moveToMM(3, -250);
        assertEquals(-200.0, mt.getCurrentPositionInMM(3), 1e-9);
        mt.moveToMMAndWait(2, -250);
        assertEquals(-200.0, mt.getCurrentPositionInMM(2), 1e-9);
        port.sent.clear();
        mt.moveRelativeMM(3, 10);
        // The relative move starts from the remembered -200 mm: -200 + 10 = -190 mm, which is
        // -190000 ticks.
        assertEquals("3LA-190000\r", port.sent.get(0));
    }

    @Test
    public void mappingTableMovesYAndZToPositivePositionsWithinTheirLength() throws Exception {
        RecordingPort port = new RecordingPort("mappingtable.txt");
        MappingTable mt = new MappingTable(port);
        port.sent.clear();
        mt.moveToMM(2, 10);
        mt.moveToMM(3, 20);
        mt.moveToMM(3, 100);
        // Axis 2 at 10 mm and axis 3 at 20 mm are sent. Axis 3 at 100 mm lies beyond the axis
        // length and sends nothing.
        assertEquals(Arrays.asList("2LA10000\r", "2M\r", "3LA20000\r", "3M\r"), port.sent);
    }

    @Test
    public void mappingTableRoundsInchesToTheNearestTick() throws Exception {
        RecordingPort port = new RecordingPort("mappingtable.txt");
        MappingTable mt = new MappingTable(port);
        port.sent.clear();
        mt.moveToInch(1, -1.5);
        // -1.5 × 25.4 × 1000 should be -38100. If the floating-point product lands just short of
        // that, cutting it off would give -38099, so the expected value holds only if the count is
        // rounded.
        assertEquals("1LA-38100\r", port.sent.get(0));
    }
}
