/*
 * Resolves a resource ID at runtime from its type and name, looked up in the context's own
 * package.
 */
package com.chinamobile.cdn.browse.util;

import android.content.Context;

/**
 * 按名称查找资源ID（布局、控件ID等），找不到时返回0
 */
public class ReflexResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
