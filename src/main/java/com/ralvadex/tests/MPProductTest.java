/*
 * Drives laboratory motion accessories over one RS-232 serial port and prints what they report to
 * standard error. The constructor opens an operating-system-specific port, configures it, runs
 * testMPM, and then closes the port. Every test routine builds its device object on the same open
 * serPort, so the port must be open and configured before any routine runs. The other routines
 * exercise the mapping table and the MonoScan2000 with random moves, timed sweeps at falling
 * speeds, and fixed wavelength steps, reporting elapsed milliseconds and encoder-tick counts.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MPM2000;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MappingTable;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MonoScan2000;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;
import com.ralvadex.utilities.OSInformation;

import java.io.IOException;
import java.util.Random;

public class MPProductTest
{

    /**
     * Shared by every test routine; it is set only in the constructor, so a routine called before
     * the port opens would get a null port.
     */
    UniRS232 serPort;

    public static void main(String[] args)
    {
        new MPProductTest();
    }

    public MPProductTest()
    {
        try
        {
            this.serPort = new UniRS232();

            // Stays 0 when none of the three operating-system checks matches, and the later
            // setters still run on the port.
            long id = 0L;

            if (OSInformation.isMac())
            {
                id = this.serPort.openPort("/dev/tty.KeySerial1");
            }
            else if (OSInformation.isLinux())
            {
                id = this.serPort.openPort("/dev/ttyUSB0");
            }
            else if (OSInformation.isWindows())
            {
                if (OSInformation.is64Bit())
                {
                    System.err.println("You are 64");
                    id = this.serPort.openPort("COM4");
                }
                else
                {
                    System.err.println("in 32 bit");
                    id = this.serPort.openPort("COM4");
                }
            }

            System.err.println("port is " + id);

            // Line settings are applied after opening and before any device object is built,
            // because each device sends and receives through this already-configured port.
            this.serPort.setBaudRate(9600);
            this.serPort.setDataBits((byte) 8);
            this.serPort.setStopBits((byte) 1);
            this.serPort.setFlowControl((byte) 0);
            this.serPort.setParity((byte) 0);
            this.serPort.setReadTimeout(1000);

            System.err.println("after setting params");

            testMPM();

            // Reached only when every earlier step succeeds; any exception jumps straight to the
            // catch block below.
            this.serPort.closePort();
        }
        catch (Exception ex)
        {
            System.err.println("exception");
            ex.printStackTrace();
        }
    }

    private void testMappingTable() throws IOException, InterruptedException, TimeoutException
    {
        MappingTable mp = new MappingTable(this.serPort);

        Random r = new Random(System.currentTimeMillis());

        for (int loop = 0; loop < 1000; loop++)
        {

            // Axes 1, 2 and 3 are each sent to a new random position on every one of the 1000
            // outer passes.
            for (int axis = 1; axis < 4; axis++)
            {
                // nextDouble is in [0, 1), so the target falls in (-100, 0]; for example, 0.25
                // gives -25.
                double newPos = r.nextDouble() * -100;
                System.err.println("moving " + axis + " to " + newPos);
                mp.moveToMMAndWait(axis, newPos);

            }
        }
    }

    private void testMPM2000Sequential() throws IOException, InterruptedException, TimeoutException
    {
        MPM2000 ms = new MPM2000(this.serPort);

        // Starts from index 1 so the 30 single-step shifts begin from a known position.
        ms.goToIndex(1);

        for (int i = 0; i < 30; i++)
        {
            ms.shiftIndex(1);
            System.err.println("current index is now " + ms.getCurrentIndex());
            Thread.sleep(100);

        }
    }

    private void testMonoScanSpeed() throws IOException, InterruptedException, TimeoutException
    {
        MonoScan2000 ms = new MonoScan2000(this.serPort);

        int speed = 300;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(200); // start at the lowest wavelength

        // The first timing starts only after the move to 200 has been issued, so the 200 to 1000
        // sweep is measured from the low end.
        long start = System.currentTimeMillis();
        int startPos = ms.getPosition(Node.SINGLE());

        ms.goToWavelength(1000);

        long end = System.currentTimeMillis();
        int endPos = ms.getPosition(Node.SINGLE());

        long time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");

        // do it at slower speed

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());

        speed = 250;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(200);

        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());

        time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());

        speed = 200;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(1000);

        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());

        time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");

        // slower again

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());

        speed = 150;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(200);

        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());

        time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());

        speed = 100;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(1000);

        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());

        time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");

        // slower again

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());

        speed = 50;

        ms.setSpeed(Node.SINGLE(), speed);

        ms.goToWavelength(200);

        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());

        time = end - start;

        System.err.println("speed " + ms.getSpeed(Node.SINGLE())
            + " took "
            + (end - start)
            + " msec "
            + (endPos - startPos)
            + " encoder ticks");
    }

    private void testMonoScanRandom() throws IOException, InterruptedException, TimeoutException
    {
        MonoScan2000 ms = new MonoScan2000(this.serPort);

        Random r = new Random(System.currentTimeMillis());

        for (int i = 0; i < 30; i++)
        {
            // Picks a wavelength in [200, 1000); for example, 0.5 gives 200 + 400 = 600.
            double newWL = 200 + (r.nextDouble() * 800);
            ms.goToWavelength(newWL);
            Thread.sleep(500);

        }
    }

    private void testMonoScan() throws IOException, InterruptedException, TimeoutException
    {
        MonoScan2000 ms = new MonoScan2000(this.serPort);

        for (int loop = 0; loop < 1; loop++)
        {
            // Visits 200, 220, ..., 1000, which is 41 stops, because the bound is 1001.
            for (int i = 200; i < 1001; i = i + 20)
            {
                System.err.println("going to " + i);

                ms.goToWavelength(i);

            }

            ms.goToWavelength(200); // reset so we start the loop at the lowest

        }
    }

    private void testMPM() throws IOException, InterruptedException, TimeoutException
    {

        MPM2000 mpm = new MPM2000(this.serPort);

        System.err.println("serial number is " + mpm.getSerialNumber());

        Random r = new Random(System.currentTimeMillis());

        for (int loop = 0; loop < 1; loop++)
        {
            System.err.println("LOOP NUMBER " + loop + " ==============");

            for (int i = 1; i <= 16; i++)
            {
                // nextDouble times 17 lies in [0, 17); truncation gives 0 to 16, so targetIndex
                // ranges from 1 to 17. For example, 0.99 gives 16.83, which truncates to 16 and
                // becomes 17.
                int targetIndex = 1 + (int) (r.nextDouble() * 17);

                System.err.println("moving to " + targetIndex);

                mpm.goToIndex(targetIndex);

            }
        }
    }

    private void testMappingTableSpeed() throws IOException, InterruptedException, TimeoutException
    {

        MappingTable mt = new MappingTable(this.serPort);

        int speed = 300;

        // A single Node object is reused; setIndex below re-points it at axes 1 to 3 in turn.
        Node testAxis = Node.XAXIS();
        int axis;

        // Moves the axis to 0 at speed 1000 first, so the first measured move starts from a known
        // place.
        mt.setSpeed(testAxis, 1000);
        mt.moveToMM(testAxis, 0);

        boolean atZero = true;

        long start = System.currentTimeMillis();

        for (axis = 1; axis < 4; axis++)
        {
            testAxis.setIndex(axis);
            // Tests speeds 1000, 900, 800, 700 and 600; the loop stops before 500.
            for (speed = 1000; speed > 500; speed = speed - (100))
            {
                mt.setSpeed(testAxis, speed);
                start = System.currentTimeMillis();
                int startPos = mt.getPosition(testAxis);

                int newPos;

                // Alternates the target between the two ends: from near zero it goes to -30100,
                // otherwise back to -100, so every speed makes a full-length move.
                if (startPos > -1000)
                {
                    newPos = -30100;
                }
                else
                {
                    newPos = -100;
                }

                mt.loadAbsolutePosition(testAxis, newPos);

                mt.moveAndWait(testAxis);
                long end = System.currentTimeMillis();
                int endPos = mt.getPosition(testAxis);

                long time = end - start;

                // we have number of encoder ticks and number of msec.
                // what speed is expected?

                double factor = ((double) speed) / ((double) (endPos - startPos) / (double) (time));

                System.err.println("Axis "
                    + testAxis.getDesc()
                    + "\tspeed\t"
                    + speed
                    + "\t"
                    + (end - start)
                    + "\tmsec\t"
                    + (endPos - startPos)
                    + "\tencoder ticks\tFactor\t"
                    + Math.abs(factor));

            }

            // go back near 0 so we can test the next axis
            mt.loadAbsolutePosition(testAxis, -100);

            mt.moveAndWait(testAxis);
        }

    }

}
