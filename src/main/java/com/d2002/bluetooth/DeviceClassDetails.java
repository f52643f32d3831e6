/*
 * Maps the class of device reported for a remote device to a caption and an icon. fromDeviceClass
 * joins the major and minor classes into one number. It then scans the constants in declaration
 * order and returns the first whose masked bits equal its code, or Uncategorized when none does.
 * Each constant loads its icon once, when the enum is initialised. toString yields the caption,
 * and setIcon replaces the icon seen by every user of that constant.
 */
package com.d2002.bluetooth;

import com.d2002.bluetooth.resources.ResourceManager;

import java.net.URL;

import javax.bluetooth.DeviceClass;
import javax.swing.ImageIcon;

/**
 * Each constant pairs a code with a mask. Mask 0x1F00 matches a whole major group, while wider
 * masks such as 0x1FFC also require the minor bits. Because matching is first-wins, the specific
 * entries must stay ahead of their group entry. Display (mask 0x1F10) precedes Camera and Imaging,
 * so 0x0630, which has both bits set, reads as Display.
 */
public enum DeviceClassDetails {
	//Entries are matched in order: specific minor classes first, then the whole major group
	Miscellaneous(0x0000,0x001F00,"Miscellaneous",ResourceManager.pngBTDevice64)
	,Desktop(0x000104,0x001FFC,"Desktop workstation",ResourceManager.pngBTDesktop64)
	,Server(0x000108,0x001FFC,"Server-class computer",ResourceManager.pngBTDesktop64)
	,Laptop(0x00010C,0x001FFC,"Laptop",ResourceManager.pngBTLaptop64)
	,PDA(0x000110,0x001FFC,"Handheld Computer",ResourceManager.pngBTPDA64)
	,Palm(0x000114,0x001FFC,"Palm",ResourceManager.pngBTPDA64)
	,WearableComputer(0x000118,0x001FFC,"Wearable computer",ResourceManager.pngBTPDA64)
	,Computer(0x000100,0x001F00,"Computer",ResourceManager.pngBTDesktop64)
	,Cellular(0x000204,0x001FFC,"Cellular",ResourceManager.pngBTPhone64)
	,Cordless(0x000208,0x001FFC,"Cordless",ResourceManager.pngBTPhone64)
	,SmartPhone(0x00020C,0x001FFC,"Smart phone",ResourceManager.pngBTPhone64)
	,Modem(0x000210,0x001FFC,"Wired modem or voice gateway",ResourceManager.pngBTPhone64)
	,ISDN(0x000214,0x001FFC,"Common ISDN Access",ResourceManager.pngBTPhone64)
	,Phone(0x000200,0x001F00,"Phone",ResourceManager.pngBTPhone64)
	,LAN(0x000300,0x001F00,"Network Access Point", ResourceManager.pngBTAccessPoint64)
	,Headset(0x000404,0x001FFC,"Headset",ResourceManager.pngBTHeadset64)
	,HandsFree(0x000408,0x001FFC,"Hands-free",ResourceManager.pngBTSAudio64)
	,AudioVideo1(0x00040C,0x001FFC,"Audio/Video (reserved1)",ResourceManager.pngBTVideo64)
	,Microphone(0x000410,0x001FFC,"Microphone", ResourceManager.pngBTSAudio64)
	,Loudspeaker(0x000414,0x001FFC,"Loudspeaker",ResourceManager.pngBTHeadset64)
	,Headphones(0x000418,0x001FFC,"Headphones",ResourceManager.pngBTHeadset64)
	,PortableAudio(0x00041C,0x001FFC,"Portable Audio",ResourceManager.pngBTHeadset64)
	,CarAudio(0x000420,0x001FFC,"Car Audio",ResourceManager.pngBTHeadset64)
	,SetTopBox(0x000424,0x001FFC,"Set-top box",ResourceManager.pngBTHeadset64)
	,HiFi(0x000428,0x001FFC,"HiFi Audio Device",ResourceManager.pngBTHeadset64)
	,VCR(0x00042C,0x001FFC,"VCR",ResourceManager.pngBTVideo64)
	,VideoCamera(0x000430,0x001FFC,"Video Camera",ResourceManager.pngBTVideo64)
	,Camcorder(0x000434,0x001FFC,"Camcorder",ResourceManager.pngBTVideo64)
	,VideoMonitor(0x000438,0x001FFC,"Video Monitor",ResourceManager.pngBTDisplay64)
	,VideoLoudspeaker(0x00043C,0x001FFC,"Video Monitor & Loundspeaker",ResourceManager.pngBTDisplay64)
	,VideoConferencing(0x000440,0x001FFC,"Video Conferencing",ResourceManager.pngBTVideo64)
	,AudioVideo2(0x000444,0x001FFC,"Audio/Video (reserved2)",ResourceManager.pngBTVideo64)
	,Gaming(0x000448,0x001FFC,"Gaming/Toy", ResourceManager.pngBTJoystick64)
	,AudioVideo(0x000400,0x001F00,"Audio/Video", ResourceManager.pngBTVideo64)
	,Joystick(0x000504,0x001F7C,"Joystick",ResourceManager.pngBTJoystick64)
	,Gamepad(0x000508,0x001F7C,"Gamepad",ResourceManager.pngBTJoystick64)
	,RemoteControl(0x00050C,0x001F7C,"Remote control", ResourceManager.pngBTDevice64)
	,Sensor(0x000510,0x001F7C,"Sensing device", ResourceManager.pngBTDevice64)
	,Tablet(0x000514,0x001F7C,"Digitizer tablet", ResourceManager.pngBTDevice64)
	,CardReader(0x000518,0x001F7C,"Card Reader", ResourceManager.pngBTDevice64)
	,Keyboard(0x000540,0x001FC0,"Keyboard", ResourceManager.pngBTKeyboard64)
	,Mouse(0x000580,0x001FC0,"Pointing device", ResourceManager.pngBTMousse64)
	,Combo(0x0005C0,0x001FC0,"Combo keyboard/pointing device", ResourceManager.pngBTCombo64)
	,Display(0x000610,0x001F10,"Display", ResourceManager.pngBTDisplay64)
	,Camera(0x000620,0x001F20,"Camera",ResourceManager.pngBTCamera64)
	,Scanner(0x000640,0x001F40,"Scanner", ResourceManager.pngBTDevice64)
	,Printer(0x000680,0x001F80,"Printer", ResourceManager.pngBTPrinter64)
	,Imaging(0x000600,0x001F00,"Imaging", ResourceManager.pngBTDisplay64)
	,Uncategorized(0x001F00,0x001F00,"Uncategorized", ResourceManager.pngBTDevice64)
	;
	
	/**
	 * Laptop trace: major 0x0100 plus minor 0x0C gives 0x010C. Miscellaneous fails (0x0100 ≠ 0),
	 * Desktop and Server fail (0x010C ≠ 0x0104 or 0x0108), and Laptop matches. An unlisted
	 * computer minor 0x1C gives 0x011C, which misses every specific entry and lands on Computer.
	 */
	public static DeviceClassDetails fromDeviceClass(DeviceClass deviceClass) {
		// Adding the two parts acts as a bitwise join because they occupy separate bits: the major
		// class from 0x0100 upward, the minor class below it. A null deviceClass throws
		// NullPointerException here.
		int code = deviceClass.getMajorDeviceClass() + deviceClass.getMinorDeviceClass();
		for(int i = 0;i<values().length;++i) {
			if(values()[i].code == (code & values()[i].mask)) return values()[i]; 
		}
		// Reached for codes that no constant covers, such as a peripheral 0x0500 with no minor
		// bits, since the peripheral group has no catch-all entry.
		return Uncategorized;
	}

	/**
	 * Runs once per constant during enum initialisation, so each icon is built from its resource
	 * URL at that time.
	 */
	private DeviceClassDetails(int code,int mask,String caption, URL url) {
		this.caption = caption;
		this.code = code;
		this.mask = mask;
		icon = new ImageIcon(url);
	}
	private String caption;
	private int code;
	private int mask;
	public ImageIcon getIcon() { return icon;}
	private ImageIcon icon;
	@Override public String toString() { return caption;}
	/**
	 * Replaces the icon on the constant itself, so every later getIcon call for any device of this
	 * class sees the new icon.
	 */
	public void setIcon(ImageIcon icon) { this.icon = icon; }
	
}
