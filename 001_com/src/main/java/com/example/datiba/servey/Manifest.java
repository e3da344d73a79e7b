/*
 * Declares one custom permission name as a string constant.
 */
package com.example.datiba.servey;

public final class Manifest {
    public static final class permission {
        public static final String crazyfrog="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.kw.crazyfrog";
    }
}
