/*
 * Exposes case synchronization through one lazily created shared instance: init stores a callback
 * in the SyncCaseProxy singleton, and synccases reads identity values from that proxy and passes
 * them, with a listener-backed handler, to the wrapper.
 */
package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.saga.synccases.callback.ISyncCaseCallback;
import com.chinamobile.ots.saga.synccases.callback.SyncCaseProxy;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.saga.synccases.listener.SynccasesMsgHandler;
import com.chinamobile.ots.saga.synccases.wrapper.SynccasesWrapper;

/**
 * 用例同步对外提供的类<br>
 */
public class SyncCaseManager {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built manager to
	 * other threads.
	 */
	private static volatile SyncCaseManager instance;
	private SynccasesWrapper wrapper = new SynccasesWrapper();

	private SyncCaseManager() {

	}

	public static SyncCaseManager getInstance() {
		if (instance == null) {
			synchronized (SyncCaseManager.class) {
				if (instance == null) {
					instance = new SyncCaseManager();
				}
			}
		}
		return instance;
	}

	public void close() {
		// Only drops the shared reference, so the next getInstance builds a new manager with a new
		// wrapper; callers still holding the old one keep it.
		instance = null;
	}

	public SyncCaseManager init(ISyncCaseCallback callback) {
		SyncCaseProxy.getInstance().setCallback(callback);
		return getInstance();

	}

	public void synccases(String label, final SynccasesListener listener) {
		String uid = SyncCaseProxy.getInstance().getUid();
		String probeIds = SyncCaseProxy.getInstance().getProbeId();
		String probever = SyncCaseProxy.getInstance().getProbever();
		// The org id is passed in the probetype argument position.
		String probetype = SyncCaseProxy.getInstance().getOrgId();
		SynccasesMsgHandler handler = new SynccasesMsgHandler();
		handler.setSynccasesListener(listener);
		wrapper.synccasesAction(uid, probeIds, probever, probetype, label, handler);
	}

}
