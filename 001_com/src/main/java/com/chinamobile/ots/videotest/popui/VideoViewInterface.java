package com.chinamobile.ots.videotest.popui;

/**
 *  用于通知弹出的容器是否推出
 *
 */
public interface VideoViewInterface {
	/**
	 * @Title: finishContainer
	 * @Description: 通知容器关闭
	 */
	void finishContainer();
}
