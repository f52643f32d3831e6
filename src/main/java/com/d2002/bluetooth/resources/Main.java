/*
 * Probes three BlueCove stacks in turn and copies their combined pass/fail report to the system
 * clipboard. It then registers a service provider with the manager, waits, and cancels it. Each
 * probe picks a stack, opens the local device and shuts BlueCove down before the next probe runs.
 */
package com.d2002.bluetooth.resources;

import com.d2002.bluetooth.AbstractServiceProvider;
import com.d2002.bluetooth.BTManager;
import com.d2002.misc.AbstractLibrary;
import com.intel.bluetooth.BlueCoveImpl;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Main {

	/**
	 * Initialising Main runs AbstractLibrary.getInstance for this package's Library; the stored
	 * value is never read.
	 */
	@SuppressWarnings("unused")
    private static final AbstractLibrary library = AbstractLibrary.getInstance(Library.class);

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String report = "";
		
		report += BTStackTest("toshiba");
		report += BTStackTest("widcomm");
		report += BTStackTest("winsock");
		
		StringSelection ssel = new StringSelection(report);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ssel, ssel);
		JOptionPane.showMessageDialog(null, "Report stored in clip board");
		
		UUID RC_SERVER_UUID = new UUID("F0E0D0C0B0A000908070605040302010", false);
		int CONTROLLERLIST_ATTRIBUTE_ID = 0x4321;
		
		System.out.println("START.");
		// onConnectionAccepted returns false for every connection it is given.
		AbstractServiceProvider sp = new AbstractServiceProvider("MRTMS Remote Control Access Point", RC_SERVER_UUID) {
			@Override
			public boolean onConnectionAccepted(StreamConnection conn) {
				return false;
			}
		};
		BTManager.getInstance().addRequest(sp);
		sp.waitForCompletion();
		System.out.println("COMPLETED.");

		// Waits up to 10000 ms on a private lock that nothing notifies, then cancels the provider;
		// the monitor must be held for wait to be legal.
		Object lock = new Object();
		synchronized(lock) {
			try {lock.wait(10000); } catch(Exception ignored) {}
			sp.cancel();
		}
 
	}
	
	private static String BTStackTest(String stack) {
		String report = "";
		
		try {
			report += stack.toUpperCase() + "\n";
			System.setProperty("bluecove.native.path", "D:\\Data\\EVA\\MRTMS\\JB2007\\Plugins\\Java Libs\\Bluecove\\bluecove-2.1.0");
		    BlueCoveImpl.setConfigProperty("bluecove.stack", stack);

		    // Opening the local device is the actual test: any Throwable, including native link
		    // errors, lands in the catch and its stack trace goes into the report.
		    LocalDevice.getLocalDevice();
			report += "OK\n";
		} catch (Throwable e) {
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
			report += sw.toString() + "\n";
		}
		System.out.println(report);
		// Runs whether the probe passed or failed, so the next call can configure a different
		// stack.
		BlueCoveImpl.shutdown();
		
		return report;
	}

}
