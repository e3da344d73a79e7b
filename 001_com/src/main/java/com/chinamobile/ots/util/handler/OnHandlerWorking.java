package com.chinamobile.ots.util.handler;

/**
 * The work that HandlerWorkingManager runs, inline or on a HandlerWorkThread.
 */
public interface OnHandlerWorking {

	Object handlerWorking(Object[] args);
}
