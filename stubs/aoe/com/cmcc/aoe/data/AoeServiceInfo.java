/*
 * Push SDK stand-in (the push service is a host that no registry serves): one installed push
 * service, by package and version name.
 */
package com.cmcc.aoe.data;

public class AoeServiceInfo {
    public String packageName;
    public String version;

    @Override
    public String toString() {
        return packageName + ":" + version;
    }
}
