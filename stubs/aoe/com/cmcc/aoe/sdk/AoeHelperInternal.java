/*
 * Push SDK stand-in (the push service is a host that no registry serves): (re)starts the shared
 * push service after older ones were closed.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;

import com.cmcc.aoe.util.AoeUtil;

public class AoeHelperInternal {
    private static final AoeHelperInternal instance = new AoeHelperInternal();

    public static AoeHelperInternal getInstance() {
        return instance;
    }

    public void startAOE(Context context) {
        AoeUtil.startAoeComponent(context, AoeUtil.getPublicAoePackage(context), AoeUtil.AOE_SERVICE);
    }
}
