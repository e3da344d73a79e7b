package com.example.datiba.servey;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.example.datiba.servey";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "m_datiba_cn";
	public static final int VERSION_CODE = 2018004019;
	public static final String VERSION_NAME = "3.8.2";
}
