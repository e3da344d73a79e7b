/*
 * Holds one DNS lookup entry parsed from configuration: a key string in url0 and the list of
 * string values found under it.
 */
package com.evrerel.ots.plugin.dns.utils;

import java.util.ArrayList;

public class DNSURLInfo {

    private String url0;

    private ArrayList<String> url1List;

    /**
     * url0 starts as "" while the list stays null until set.
     */
    public DNSURLInfo() {
        this.url0 = "";
    }

    public String getUrl0() {
        return url0;
    }

    public void setUrl0(String url0) {
        this.url0 = url0;
    }

    public ArrayList<String> getUrl1List() {
        return url1List;
    }

    public void setUrl1List(ArrayList<String> url1List) {
        this.url1List = url1List;
    }
}
