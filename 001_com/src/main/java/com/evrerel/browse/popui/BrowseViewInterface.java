/*
 * Callback that lets the pop-up browsing fragment close its host container.
 */
package com.evrerel.browse.popui;

public interface BrowseViewInterface {
	/**
	 * 结束WebBrowers1
	 * 
	 */
	public void finishContainer();
}
