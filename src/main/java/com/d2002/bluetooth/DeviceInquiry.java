package com.d2002.bluetooth;

import com.d2002.misc.VectorList;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**BT device discovery request description class*/
public class DeviceInquiry extends AbstractRequest implements DiscoveryListener {

	/**Called when a device information has been received*/
	public boolean onDeviceDiscovered(RemoteDevice btDevice,DeviceClass cod) {
		// Returning false keeps the device out of the list. Overrides can use this as a filter.
		System.out.println("Device inquiry "+ this +" discovered: " + BTManager.getFriendlyName(btDevice) );
		System.out.println(DeviceClassDetails.fromDeviceClass(cod));
		return true;
	}
	
	/**Creates a named device inquiry*/
	public DeviceInquiry(String name) {
		super(name);
	}

	/**Return discovered device list*/
	public VectorList<RemoteDevice> getDevices() {
		return devices;
	}
	
	/**Discovered device list*/
	private VectorList<RemoteDevice> devices = new VectorList<RemoteDevice>();

	/**Cancel current device inquiry*/
	@Override
	public void cancel() {
		System.out.println("Cancel device inquiry "+ this);
		// A pending request has not started, so it is ended here at once. An in-progress inquiry
		// ends later, through inquiryCompleted with INQUIRY_TERMINATED.
		switch(getState()) {
			case ePending: {
				setState(ERequestState.eError);
				complete();
				break;
			}
			case eInProgress: {
				getBtManager().getDiscoveryAgent().cancelInquiry(this);
				break;
			}
			case eCompleted: break;
			case eError: break;
			default: break;
		}
	}

	/**Perform current device inquiry*/
	@Override
	public void process() {
		try {
			// The state is set before the start call, so the catch block can move an in-progress
			// request to error.
			setState(ERequestState.eInProgress);
			System.out.println("Start device inquiry "+ this);
			//performed in parallel...
			getBtManager().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC,this);
		} catch (BluetoothStateException e) {
			System.out.println("Can't start evice inquiry "+this+": "+e);
			onScanException(e);
			setState(ERequestState.eError);
			complete();
			return;
		}
	}

	//BEGIN DISCOVERY LISTENER


	/**Called when a new device has been discovered*/
	@Override
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		// The class is recorded for every reported device, even ones the callback rejects.
		getBtManager().deviceClassMap.put(btDevice, cod);
		// A device reported more than once is listed only once.
		if(onDeviceDiscovered(btDevice, cod))
			if(!devices.contains(btDevice))
				devices.addElement(btDevice); //add to list
	}

	/**Called when device inquiry has been completed*/
	@Override
	public void inquiryCompleted(int discType) {
		switch (discType) {
			case DiscoveryListener.INQUIRY_COMPLETED: { //properly stopped
				System.out.println("Device inquiry "+ this+ " completed");
				setState(ERequestState.eCompleted);
				break;
			}
			case DiscoveryListener.INQUIRY_TERMINATED: { //cancelled by user
				System.out.println("Device inquiry "+ this+ " completed on user cancel");
				// A user cancel is reported to the listeners as a failure and ends in the error
				// state.
				onScanException(new Exception("Device inquiry cancel by user"));
				setState(ERequestState.eError);
				break;
			}
			case DiscoveryListener.INQUIRY_ERROR: { //some exception
				System.out.println("Device inquiry "+ this+ " completed on error");
				onScanException(new Exception("Device inquiry "+ this+" failed on error"));
				setState(ERequestState.eError);
				break;
			}
			default: { //unexpected type
				System.out.println("Device inquiry "+ this+ " completed with unknown return code");
				onScanException(new Exception("Unknown device inquery " + this + " return code "+ discType));
				setState(ERequestState.eError);
				break;
			}
		}
		// Called for every result code, so waiters are released even on error or an unknown code.
		complete();
	}

	/**Not used in device inquiry, because service discovery only*/
	@Override
	public void serviceSearchCompleted(int transID, int respCode) {}
	
	
	/**Not used in device inquiry, because service discovery only*/
	@Override
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {}

	//END DISCOVERY LISTENER
}
