/*
 * Callback that lets the browse fragment ask its host activity to close.
 */
package com.chinamobile.cdn.browse.popui;

public interface BrowseViewCdnInterface
{
	void finishContainer();
}
