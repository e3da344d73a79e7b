/*
 * Declares no methods; SyncProjectProxy holds one implementation in its public callback field.
 */
package com.chinamobile.ots.saga.syncproject.callback;

public interface ISyncProjectCallback {
}
