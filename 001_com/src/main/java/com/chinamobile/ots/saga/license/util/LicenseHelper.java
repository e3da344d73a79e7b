package com.chinamobile.ots.saga.license.util;

import com.chinamobile.ots.util.jcommon.Base64;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

/**
 * Reads a license file and checks it against the public key it is signed with.
 * <p>
 * The license file is a properties file with uid, probeid and state, and sign: the Base64
 * SHA256withRSA signature of "uid|probeid|state". The key file holds the X.509 encoded RSA public
 * key, in Base64 (PEM header lines are skipped).
 */
public class LicenseHelper {

	private static LicenseHelper instance;

	private String licenseFilePath;
	private String publicKeyFilePath;

	private LicenseHelper() {
	}

	public static LicenseHelper getInstance() {
		if (instance == null) {
			synchronized (LicenseHelper.class) {
				if (instance == null) {
					instance = new LicenseHelper();
				}
			}
		}
		return instance;
	}

	public void init(String licenseFilePath, String publicKeyFilePath) {
		this.licenseFilePath = licenseFilePath;
		this.publicKeyFilePath = publicKeyFilePath;
	}

	/**
	 * Throws unless the license file exists, its signature verifies with the public key, and it
	 * was issued for this uid, probe id and state.
	 */
	public void verify(String uid, String probeId, String state) throws Exception {
		if (TextUtils.isEmpty(licenseFilePath) || !new File(licenseFilePath).isFile()) {
			throw new Exception("license file not found: " + licenseFilePath);
		}
		if (TextUtils.isEmpty(publicKeyFilePath) || !new File(publicKeyFilePath).isFile()) {
			throw new Exception("license public key not found: " + publicKeyFilePath);
		}
		Properties license = new Properties();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(licenseFilePath), "UTF-8");
		try {
			license.load(reader);
		} finally {
			reader.close();
		}
		String content = license.getProperty("uid") + "|" + license.getProperty("probeid") + "|"
				+ license.getProperty("state");
		String sign = license.getProperty("sign");
		if (TextUtils.isEmpty(sign)) {
			throw new Exception("license is not signed");
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(readPublicKey());
		signature.update(content.getBytes("UTF-8"));
		if (!signature.verify(Base64.decode(sign, 0))) {
			throw new Exception("license signature invalid");
		}
		if (!content.equals(uid + "|" + probeId + "|" + state)) {
			throw new Exception("license issued for " + content);
		}
	}

	private PublicKey readPublicKey() throws Exception {
		StringBuilder key = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(publicKeyFilePath), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("-----")) {
					key.append(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key.toString(), 0)));
	}
}
