/*
 * Lists the lifecycle states a Bluetooth manager can be in.
 */
package com.d2002.bluetooth;

public enum EManagerState {
	eInitializing			
	,eShutingdown			
	,eNoHardware			
	,eReady					
}
