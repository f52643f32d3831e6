/*
 * Tests the resources entry class and library descriptor. A private stack probe is called by
 * reflection for two stacks. The manager is rebuilt on a stack with no hardware to check that it
 * refuses both requests and connections. The library descriptor is checked to be one shared
 * instance whose version matches the one the test run is given.
 */
package com.d2002.bluetooth.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2002.bluetooth.BTManager;
import com.d2002.bluetooth.DeviceInquiry;
import com.d2002.bluetooth.EManagerState;
import com.d2002.misc.AbstractLibrary;
import com.intel.bluetooth.BlueCoveImpl;

import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.Test;

public class MainTest
{
    /**
     * Calls Main's private static BTStackTest by reflection, with a null receiver because it is
     * static, and returns its report text.
     */
    private static String probe(String stack) throws Exception
    {
        Method test = Main.class.getDeclaredMethod("BTStackTest", String.class);
        test.setAccessible(true);
        return (String) test.invoke(null, stack);
    }

    @Test
    public void stackProbeReportsEachStack() throws Exception
    {
        String toshiba = probe("toshiba");
        // That stack can't start here, so the report gives its name and then the
        // BluetoothStateException.
        assertTrue(toshiba, toshiba.startsWith("TOSHIBA\njavax.bluetooth.BluetoothStateException"));
        // The probe before shut its stack down, so this one starts afresh.
        assertEquals("EMULATOR\nOK\n", probe("emulator"));
    }

    @Test
    public void managerWithoutHardwareRefusesWork() throws Exception
    {
        // Selects a stack that finds no device here, so the rebuilt manager must report
        // eNoHardware.
        BlueCoveImpl.setConfigProperty("bluecove.stack", "winsock");
        BTManager manager = BTManager.reinitalize();
        assertTrue(!manager.isBluetoothTurnedOn());
        assertEquals(EManagerState.eNoHardware, manager.getState());
        try
        {
            // Both refusals carry the same message: addRequest throws a RuntimeException and
            // openConnection throws an IOException.
            manager.addRequest(new DeviceInquiry("no hardware"));
            fail("request accepted");
        }
        catch (RuntimeException e)
        {
            assertEquals("Hardware turned off", e.getMessage());
        }
        try
        {
            manager.openConnection("btspp://0B1000000001:1");
            fail("connection opened");
        }
        catch (IOException e)
        {
            assertEquals("Hardware turned off", e.getMessage());
        }
        // Shuts the stack down so that a later stack starts afresh.
        BlueCoveImpl.shutdown();
    }

    @Test
    public void libraryIsSetUpOnceWithTheBuildVersion()
    {
        AbstractLibrary library = AbstractLibrary.getInstance(Library.class);
        assertSame(library, AbstractLibrary.getInstance(Library.class));
        // The version read from version.properties must equal the project.version system property
        // given to the test run.
        assertEquals(System.getProperty("project.version"), library.getVersion());
    }
}
