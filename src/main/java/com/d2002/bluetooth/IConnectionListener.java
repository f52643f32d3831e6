/*
 * Callback that receives each accepted stream connection together with the notifier that accepted
 * it.
 */
package com.d2002.bluetooth;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public interface IConnectionListener {
	 public void onConnectionAccepted(StreamConnectionNotifier scn,StreamConnection con);
}
