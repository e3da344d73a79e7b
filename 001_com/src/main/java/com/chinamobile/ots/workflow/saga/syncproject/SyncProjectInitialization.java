/*
 * Callback implementation with no members, handed to SyncProjectManager on init.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;

public class SyncProjectInitialization implements ISyncProjectCallback {

}
