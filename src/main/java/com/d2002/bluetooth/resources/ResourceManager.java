/*
 * Resolves the image resource URLs once, when the class is initialised, into public constants that
 * other code can pass to image loaders. Each constant calls getResource with a bare file name, so
 * the images must sit beside this class on the classpath.
 */
package com.d2002.bluetooth.resources;

import java.net.URL;

public class ResourceManager {
	
	/**
	 * Device-type icons; a file that cannot be found leaves its constant null rather than
	 * throwing.
	 */
	public static final URL		pngBT64						= getResource("BT.png");
	public static final URL		pngBTAccessPoint64			= getResource("BTAccessPoint.png");
	public static final URL		pngBTCamera64				= getResource("BTCamera.png");
	public static final URL		pngBTDesktop64				= getResource("BTDesktop.png");
	public static final URL		pngBTDevice64				= getResource("BTDevice.png");
	public static final URL		pngBTDisplay64				= getResource("BTDisplay.png");
	public static final URL		pngBTHeadset64				= getResource("BTHeadset.png");
	public static final URL		pngBTJoystick64				= getResource("BTJoystick.png");
	public static final URL		pngBTLaptop64				= getResource("BTLaptop.png");
	public static final URL		pngBTCombo64				= getResource("BTCombo.png");
	public static final URL		pngBTKeyboard64				= getResource("BTKeyboard.png");
	public static final URL		pngBTMousse64				= getResource("BTMousse.png");
	public static final URL		pngBTPDA64					= getResource("BTPDA.png");
	public static final URL		pngBTPhone64				= getResource("BTPhone.png");
	public static final URL		pngBTPrinter64				= getResource("BTPrinter.png");
	public static final URL		pngBTVideo64				= getResource("BTVideo.png");

	/**
	 * Service-type icons, whose file names start with BTS, are resolved the same way.
	 */
	public static final URL		pngBTSAudio64				= getResource("BTSAudioInOut.png");
	public static final URL		pngBTSDialNetwork64			= getResource("BTSDialNetwork.png");
	public static final URL		pngBTSFax64					= getResource("BTSFax.png");
	public static final URL		pngBTSFile64				= getResource("BTSFile.png");
	public static final URL		pngBTSNetwork64				= getResource("BTSNetwork.png");
	public static final URL		pngBTSObject64				= getResource("BTSObject.png");
	public static final URL		pngBTSSerial64				= getResource("BTSSerial.png");
	
	/**
	 * Class.getResource treats a name without a leading slash as relative to this class's package,
	 * so "BT.png" resolves to com/d2002/bluetooth/resources/BT.png.
	 */
	public static URL getResource(String name) {
		return ResourceManager.class.getResource(name);
	}

}
