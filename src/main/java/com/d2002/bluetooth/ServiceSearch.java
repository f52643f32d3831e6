package com.d2002.bluetooth;

import com.d2002.misc.VectorList;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Searches one remote device for services. Each new record is added once to the services list.
 */
public class ServiceSearch extends AbstractRequest implements DiscoveryListener {
	
	/**Standard service attribute "name"*/
	public static int ATTRID_NAME = 0x0100;
	
	/**Called when a new service has been discovered*/
	public boolean onServiceDiscovered(ServiceRecord servRecord) {
		// The name attribute may be missing or may not be a String. Both cases show "<no name>".
		DataElement nameDE = servRecord.getAttributeValue(ATTRID_NAME);
		String name = "<no name>";
		if(nameDE != null && nameDE.getValue() instanceof String) 
			name = (String)servRecord.getAttributeValue(ATTRID_NAME).getValue();
		System.out.println("Service Search " + this + " discovered " + name);
		System.out.println(servRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false));//no authentication or encryption required, master role not required
		// Returning false keeps the record out of the list. Overrides can use this as a filter.
		return true;
	}
	
	/**Creates a named service search on the given device*/
	public ServiceSearch(String name,RemoteDevice device,int[] attributIDs,UUID[] uuids) {
		// The name attribute is always requested. Example: {0x0001, 0x0004} becomes {0x0001,
		// 0x0004, 0x0100}. A null array requests the name only. The caller's array is copied, not
		// changed.
		super(name);
		this.device = device;
		if(attributIDs == null) 
			this.attributIDs = new int[]{ATTRID_NAME};
		else {
			this.attributIDs = new int[attributIDs.length + 1];
			System.arraycopy(attributIDs,0,this.attributIDs,0,attributIDs.length);
			this.attributIDs[attributIDs.length] = ATTRID_NAME;
		}
		this.uuids = uuids;
	}

	/**Remote device to search*/
	private RemoteDevice device = null;
	
	/**Attribute ID*/
	private int[] attributIDs = null;
	public int[] getAttributIDs() { return attributIDs;}
	/**
	 * The array given here is used as is. The name attribute is not appended.
	 */
	public void setAttributIDs(int[] attributIDs) { this.attributIDs = attributIDs; }

	/**UUID (Services eq Profile for connection)*/
	private UUID[] uuids = null;
	public UUID[] getUuids() { return uuids;}
	public void setUuids(UUID[] uuids) { this.uuids = uuids; }

	/**Transaction ID*/
	private int transactionID;
	
	/**Discovered services list*/
	private VectorList<ServiceRecord> services = new VectorList<ServiceRecord>();
	public VectorList<ServiceRecord> getServices() { return services;}

	/**Cancel current service search*/
	@Override
	public void cancel() {
		System.out.println("Cancel service search "+ this);
		// Only an in-progress search is cancelled through the agent. Its end arrives through
		// serviceSearchCompleted with SERVICE_SEARCH_TERMINATED.
		switch(getState()) {
			case ePending: {
				setState(ERequestState.eError);
				complete();
				break;
			}
			case eInProgress: {
				getBtManager().getDiscoveryAgent().cancelServiceSearch(transactionID);
				break;
			}
			case eCompleted: break;
			case eError: break;
			default: break;
		}
	}

	/**Perform current service search*/
	@Override
	public void process() {
		try {
			setState(ERequestState.eInProgress);
			System.out.println("Start service search "+ this);
			//Returns a transaction ID that identifies this search.
			//This search must be one of the following: 
			//- a new search, that is, there is not already a search in progress 
			//- a search that has been cancelled, for which the serviceSearchCompleted() method has not yet been called 
			//The callbacks wait on this lock, as they may come before searchServices returns.
			synchronized(this) {
				transactionID = getBtManager().getDiscoveryAgent().searchServices(attributIDs, uuids, device,this);
			}
		} catch (Exception e) {
			System.out.println("Can't start service search "+this+": "+e);
			onScanException(e);
			setState(ERequestState.eError);
			complete();
			return;
		}
	}

	//BEGIN DISCOVERY LISTENER

	/**Not used in service search, because device inquiry only*/
	@Override
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
	}

	/**Not used in service search, because device inquiry only*/
	@Override
	public void inquiryCompleted(int discType) {}

	/**Called for each batch of services found by the search*/
	@Override
	public synchronized void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		// Records from another transaction are reported and dropped.
		if(transID != transactionID) onScanException(new Exception("Invalid transaction ID for service search "+ this));
		else {
			for (int i = 0; i < servRecord.length; i++) { //add to list
				// A record reported again is not added a second time.
				if(onServiceDiscovered(servRecord[i]))
					if(!services.contains(servRecord[i]))
						services.addElement(servRecord[i]); //add to list
			}
		}
	}

	/**Called service search process has been completed - result code tells us why...*/
	@Override
	public synchronized void serviceSearchCompleted(int transID, int respCode) {
		// A completion for another transaction is reported but does not complete this request.
		if(transID != transactionID) onScanException(new Exception("Invalid transaction ID for service search "+ this));
		else {
			switch (respCode) {
				case DiscoveryListener.SERVICE_SEARCH_COMPLETED: {
					System.out.println("Service Search " + this+" Completed");
					setState(ERequestState.eCompleted);
					break;
				}
				case DiscoveryListener.SERVICE_SEARCH_TERMINATED: {
					System.out.println("Service Search " + this+" Aborted");
					onScanException(new Exception("Service Search " + this+" cancel by user"));
					setState(ERequestState.eError);
					break;
				}
				// A search with no records counts as a normal completion with an empty list.
				case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS: {
					System.out.println("Service Search " + this+" No records");
					setState(ERequestState.eCompleted);
					break;
				}
				case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE: {
					System.out.println("Service Search " + this+" device not reachable");
					onScanException(new Exception("Service Search " + this+" device not reachable"));
					setState(ERequestState.eError);
					break;
				}
				case DiscoveryListener.SERVICE_SEARCH_ERROR: {
					System.out.println("Service Search " + this+" Error");
					onScanException(new Exception("Service Search " + this+" Error"));
					setState(ERequestState.eError);
					break;
				}
			}
			// Reached for every response code of this transaction. A code matching no case leaves
			// the state unchanged but still completes.
			complete();
		}
	}

	//END DISCOVERY LISTENER
}
