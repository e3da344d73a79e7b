/*
 * Holds the license file path and its public key path in one lazily created shared instance. The
 * setters store values without checking them, and the getters return them, null until set.
 */
package com.chinamobile.ots.saga.license.util;

/**
 * Where the license file and the public key that signs it are stored.
 */
public class LicenseMetaData {

	private static LicenseMetaData instance;

	private String license_file_path;
	private String public_key_for_license_file_path;

	private LicenseMetaData() {
	}

	/**
	 * The second null check, under the lock, keeps two threads that both saw null from creating
	 * two instances.
	 */
	public static LicenseMetaData getInstance() {
		if (instance == null) {
			synchronized (LicenseMetaData.class) {
				if (instance == null) {
					instance = new LicenseMetaData();
				}
			}
		}
		return instance;
	}

	public String getLicense_file_path() {
		return license_file_path;
	}

	public void setLicense_file_path(String license_file_path) {
		this.license_file_path = license_file_path;
	}

	public String getPublic_key_for_license_file_path() {
		return public_key_for_license_file_path;
	}

	public void setPublic_key_for_license_file_path(String public_key_for_license_file_path) {
		this.public_key_for_license_file_path = public_key_for_license_file_path;
	}
}
