/*
 * Looks up a resource ID by type and name in the context's own package. It returns 0 when no such
 * resource exists.
 */
package com.chinamobile.ots.engine.support;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
