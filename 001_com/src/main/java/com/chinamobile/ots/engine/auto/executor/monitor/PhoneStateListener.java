/*
 * Callbacks fired as an incoming call rings, is answered, then ends.
 */
package com.chinamobile.ots.engine.auto.executor.monitor;

public interface PhoneStateListener {
	public void onIncomingCallRinging();
	public void onIncomingCallOffhook();
	public void onIncomingCallIdle();
}
