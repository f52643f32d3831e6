/*
 * Maps a Bluetooth service class UUID to a caption and an icon. Each constant turns its 16-bit
 * number into a javax.bluetooth UUID when the enum is initialised. fromUUID compares a given UUID
 * against the constants in declaration order and falls back to Uncategorized. The int overload
 * only wraps the number in a UUID first. toString shows the caption, or the constant name when the
 * caption is empty.
 */
package com.d2002.bluetooth;

import com.d2002.bluetooth.resources.ResourceManager;

import java.net.URL;

import javax.bluetooth.UUID;
import javax.swing.ImageIcon;

//Service classes identified by their short 16-bit UUID
public enum ServiceClassDetails {
	/**
	 * Lookup returns the first constant whose UUID equals the argument, so these numbers must stay
	 * distinct to be reachable. Uncategorized sits last with 0x0000 and serves both as a listed
	 * entry and as the fallback.
	 */
	SerialPort(0x1101,"Serial Port",ResourceManager.pngBTSSerial64)
	,LANAccessUsingPPP(0x1102,"LAN Access using PPP",ResourceManager.pngBTSNetwork64)
	,DialupNetworking(0x1103,"Dial-up Network Access",ResourceManager.pngBTSDialNetwork64)
	,IrMCSync(0x1104,"",ResourceManager.pngBTDevice64)
	,OBEXObjectPush(0x1105,"Object exchange",ResourceManager.pngBTSObject64)
	,OBEXFileTransfer(0x1106,"File exchange",ResourceManager.pngBTSFile64)
	,IrMCSyncCommand(0x1107,"",ResourceManager.pngBTDevice64)
	,Headset(0x1108,"",ResourceManager.pngBTHeadset64)
	,CordlessTelephony(0x1109,"Cordless telephone",ResourceManager.pngBTPhone64)
	,AudioSource(0x110A,"Audio source",ResourceManager.pngBTDevice64)
	,AudioSink(0x110B,"Audio sink",ResourceManager.pngBTHeadset64)
	,AVRemoteControlTarget(0x110C,"",ResourceManager.pngBTDevice64)
	,AdvancedAudioDistribution(0x110D,"",ResourceManager.pngBTDevice64)
	,AVRemoteControl(0x110E,"",ResourceManager.pngBTDevice64)
	,VideoConferencing(0x110F,"",ResourceManager.pngBTDisplay64)
	,Intercom(0x1110,"",ResourceManager.pngBTDevice64)
	,Fax(0x1111,"",ResourceManager.pngBTSFax64)
	,HeadsetAudioGateway(0x1112,"",ResourceManager.pngBTHeadset64)
	,WAP(0x1113,"",ResourceManager.pngBTDevice64)
	,WAPClient(0x1114,"",ResourceManager.pngBTDevice64)
	,PANU(0x1115,"",ResourceManager.pngBTDevice64)
	,NAP(0x1116,"",ResourceManager.pngBTDevice64)
	,GN(0x1117,"",ResourceManager.pngBTDevice64)
	,DirectPrinting(0x1118,"",ResourceManager.pngBTDevice64)
	,ReferencePrinting(0x1119,"",ResourceManager.pngBTDevice64)
	,Imaging(0x111A,"",ResourceManager.pngBTDisplay64)
	,ImagingResponder(0x111B,"",ResourceManager.pngBTDevice64)
	,ImagingAutomaticArchive(0x111C,"",ResourceManager.pngBTDevice64)
	,ImagingReferenceObjects(0x111D,"",ResourceManager.pngBTDevice64)
	,Handsfree(0x111E,"",ResourceManager.pngBTSAudio64)
	,HandsfreeAudioGateway(0x111F,"",ResourceManager.pngBTDevice64)
	,DirectPrintingReferenceObjects(0x1120,"",ResourceManager.pngBTDevice64)
	,ReflectedUI(0x1121,"",ResourceManager.pngBTDevice64)
	,BasicPringing(0x1122,"",ResourceManager.pngBTDevice64)
	,PrintingStatus(0x1123,"",ResourceManager.pngBTDevice64)
	,HumanInterfaceDevice(0x1124,"",ResourceManager.pngBTDevice64)
	,HardcopyCableReplacement(0x1125,"",ResourceManager.pngBTDevice64)
	,HCRPrint(0x1126,"",ResourceManager.pngBTDevice64)
	,HCRScan(0x1127,"",ResourceManager.pngBTDevice64)
	,CommonISDNAccess(0x1128,"",ResourceManager.pngBTDevice64)
	,VideoConferencingGW(0x1129,"",ResourceManager.pngBTDevice64)
	,UDIMT(0x112A,"",ResourceManager.pngBTDevice64)
	,UDITA(0x112B,"",ResourceManager.pngBTDevice64)
	,AudioVideo(0x112C,"",ResourceManager.pngBTDevice64)
	,PnPInformation(0x1200,"",ResourceManager.pngBTDevice64)
	,GenericNetworking(0x1201,"",ResourceManager.pngBTDevice64)
	,GenericFileTransfer(0x1202,"",ResourceManager.pngBTDevice64)
	,GenericAudio(0x1203,"",ResourceManager.pngBTDevice64)
	,GenericTelephony(0x1204,"",ResourceManager.pngBTDevice64)
	,UPnP(0x1205,"",ResourceManager.pngBTDevice64)
	,UPnPIp(0x1206,"",ResourceManager.pngBTDevice64)
	,ESdpUPnPIpPan(0x1300,"",ResourceManager.pngBTDevice64)
	,ESdpUPnPIpLap(0x1301,"",ResourceManager.pngBTDevice64)
	,EdpUPnpIpL2CAP(0x1302,"",ResourceManager.pngBTDevice64)
	,Uncategorized(0x0000, "Uncategorized", ResourceManager.pngBTDevice64)
	;

	/**
	 * Example: fromUUID(0x1105) builds a UUID from 0x1105 and returns OBEXObjectPush, which prints
	 * as "Object exchange"; 0x1400 matches nothing and yields Uncategorized.
	 */
	public static ServiceClassDetails fromUUID(int shortuuid) {
		return fromUUID(new UUID(shortuuid));
	}
	/**
	 * Linear scan using UUID.equals. An argument of 0x0000 matches the Uncategorized constant
	 * itself, which gives the same result as the fallback return.
	 */
	public static ServiceClassDetails fromUUID(UUID uuid) {
		for(int i = 0;i<values().length;++i) 
			if(values()[i].uuid.equals(uuid)) 
				return values()[i]; 
		return Uncategorized;
	}
	
	/**
	 * The int is widened to long for the UUID constructor. Every constant builds its own
	 * ImageIcon, even where several constants share one resource URL.
	 */
	private ServiceClassDetails(int shortuuid,String caption,URL url) {
		this.caption = caption;
		this.uuid = new UUID(shortuuid);
		icon = new ImageIcon(url);
	}
	private String caption;
	private UUID uuid;
	/**
	 * Unlike the device-class table, this enum has no setter, so each icon stays as loaded during
	 * initialisation.
	 */
	private ImageIcon icon;
	public ImageIcon getIcon() { return icon;}
	public UUID getUUID() { return uuid;}
	/**
	 * Headset has an empty caption and so prints as its constant name, "Headset"; SerialPort
	 * prints "Serial Port".
	 */
	@Override public String toString() { return caption.length() == 0 ? super.toString() : caption;}
	
}
