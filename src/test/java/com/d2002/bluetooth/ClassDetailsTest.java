/*
 * Checks that raw device class records and service UUIDs map to the expected details entries. It
 * also checks that each entry's icon is the matching resource image. An icon built from a URL
 * takes the URL's text as its description, so comparing descriptions identifies the image.
 */
package com.d2002.bluetooth;

import static org.junit.Assert.assertEquals;

import com.d2002.bluetooth.resources.ResourceManager;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.UUID;

import org.junit.Test;

public class ClassDetailsTest
{
    /**
     * Wraps the raw record in a DeviceClass, looks up its details, then checks both the entry
     * found and the icon it carries.
     */
    private static void assertDevice(DeviceClassDetails expected, java.net.URL icon, int record)
    {
        DeviceClassDetails details = DeviceClassDetails.fromDeviceClass(new DeviceClass(record));
        assertEquals(expected, details);
        assertEquals(icon.toString(), details.getIcon().getDescription());
    }

    @Test
    public void deviceClassTakesTheFirstMatchingEntry()
    {
        assertDevice(DeviceClassDetails.Laptop, ResourceManager.pngBTLaptop64, 0x5A010C);
        assertDevice(DeviceClassDetails.Computer, ResourceManager.pngBTDesktop64, 0x00011C);
        // Scanner and printer bits both set: Scanner comes first.
        assertDevice(DeviceClassDetails.Scanner, ResourceManager.pngBTDevice64, 0x0006C0);
        // Keyboard and pointing bits sit above the peripheral subtype bits.
        assertDevice(DeviceClassDetails.Keyboard, ResourceManager.pngBTKeyboard64, 0x000540);
        assertDevice(DeviceClassDetails.Combo, ResourceManager.pngBTCombo64, 0x0005C0);
        // A record that matches none of the specific entries falls back to Uncategorized with the
        // generic device icon.
        assertDevice(DeviceClassDetails.Uncategorized, ResourceManager.pngBTDevice64, 0x000704);
    }

    @Test
    public void serviceClassByUUID()
    {
        assertEquals(ServiceClassDetails.SerialPort, ServiceClassDetails.fromUUID(new UUID(0x1101)));
        assertEquals(ResourceManager.pngBTSSerial64.toString(), ServiceClassDetails.SerialPort.getIcon().getDescription());
        // A UUID that matches no known service class maps to Uncategorized.
        assertEquals(ServiceClassDetails.Uncategorized, ServiceClassDetails.fromUUID(new UUID("0102030405060708090A0B0C0D0E0F10", false)));
    }
}
