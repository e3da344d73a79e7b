/*
 * Adds no members of its own; the test entry point passes an instance to the manager's init.
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;

final class EmptySyncProjectCallback implements ISyncProjectCallback {

}
