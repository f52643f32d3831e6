/*
 * DeviceInquiry and ServiceSearch move from ePending through eInProgress to eCompleted or eError.
 */
package com.d2002.bluetooth;

public enum ERequestState {
	ePending,
	eInProgress,
	eCompleted,
	eError
}
