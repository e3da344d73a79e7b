/*
 * Singleton front end for licence requests. applyLicense and applyLicenseForMos each build a
 * request object, serialise it to JSON and hand it, with a fresh message handler, to the shared
 * LicenseWrapper. checkLicenseState and queryLicenseGroup send the uid and probe ID held by
 * LicenseProxy, on which init installs the callback. The type set with setLicenseApplyType decides
 * how province and city are split into the dist and atrb fields. close shuts the state checker and
 * drops the singleton.
 */
package com.chinamobile.ots.saga.license;

import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.saga.license.callback.LicenseProxy;
import com.chinamobile.ots.saga.license.check.LicenseStateChecker;
import com.chinamobile.ots.saga.license.listener.LicenseApplyMsgHandler;
import com.chinamobile.ots.saga.license.listener.LicenseApplyMsgHandlerMos;
import com.chinamobile.ots.saga.license.listener.LicenseGroupMsgHandler;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.license.util.LicenseMetaData;
import com.chinamobile.ots.saga.license.wrapper.LicenseWrapper;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

public class LicenseManager {

	/**
	 * Apply-type values tested by the switch in applyLicense; any other value leaves both district
	 * fields null.
	 */
	public static final int LICENSEAPPLYBYCOUNTRY = 0;
	public static final int LICENSEAPPLYBYPROVINCE = 1;
	public static final int LICENSEAPPLYBYCITY = 2;

	/**
	 * Created lazily by getInstance and cleared by close.
	 */
	private static LicenseManager instance;

	/**
	 * Defaults to by-country, which sends the city as dist and the province as atrb.
	 */
	private int licenseApplyType = LICENSEAPPLYBYCOUNTRY;
	/**
	 * One wrapper per manager instance; every request this manager sends goes through it.
	 */
	private LicenseWrapper licenseWrapper = new LicenseWrapper();

	private LicenseManager() {

	}

	public static LicenseManager getInstance() {
		if (instance == null) {
			synchronized (LicenseManager.class) {
				if (instance == null) {
					instance = new LicenseManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Mixes probe identity from LicenseProxy with user data from register. register is also given
	 * to the handler that, together with licenseListener, receives the outcome.
	 */
	public void applyLicense(OTSRegister register,
			LicenseListener licenseListener) {
		String probeId = LicenseProxy.getInstance().getProbeId();
		String probever = LicenseProxy.getInstance().getProbever();
		String uid = LicenseProxy.getInstance().getUid();
		String description = register.getDescription();
		String projectCode = register.getProjectCode();
		String orgName = register.getOrgName();
		// With description "d", org "o" and project "p", this gives "d||o||p".
		description = description + "||" + orgName + "||" + projectCode;
		String proberev = LicenseProxy.getInstance().getProberev();
		String imei = register.getIMEI();
		// A null or empty IMEI on the register falls back to the device IMEI from LicenseProxy.
		if (TextUtils.isEmpty(imei)) {
			imei = LicenseProxy.getInstance().getImei();
		}

		String dist = null;
		String atrb = null;
		// For province "P" and city "C": by country gives dist "C" and atrb "P"; by city gives
		// dist "C" and atrb null; by province gives dist null and atrb "P".
		// LicenseRequest.toString writes null fields as empty strings.
		switch (getLicenseApplyType()) {
		case LICENSEAPPLYBYCOUNTRY:
			dist = register.getProvince();
			// falls through: the province moves to atrb, the city becomes dist
		case LICENSEAPPLYBYCITY:
			atrb = dist;
			dist = register.getCity();
			break;
		case LICENSEAPPLYBYPROVINCE:
			atrb = register.getProvince();
			break;
		}

		LicenseRequest licenseRequest = new LicenseRequest();
		licenseRequest.setCode(projectCode);
		licenseRequest.setDept(atrb);
		licenseRequest.setDesctiption(description);
		licenseRequest.setDistrictInfo(dist);
		licenseRequest.setImei(imei);
		licenseRequest.setOrgName(orgName);
		licenseRequest.setProbeid(probeId);
		licenseRequest.setProberev(proberev);
		licenseRequest.setProbever(probever);
		licenseRequest.setUid(uid);
		String request = licenseRequest.toString();

		LicenseApplyMsgHandler licenseApplyMsgHandler = new LicenseApplyMsgHandler(
				register);
		licenseApplyMsgHandler.setLicenseListener(licenseListener);
		OTSLog.e("", "111----applyLicense-->" + request);
		licenseWrapper.licenseAction(request, licenseApplyMsgHandler);
	}

	/**
	 * Unlike applyLicense, every request field comes from LicenseProxy and the apply type is
	 * ignored; register is only passed to LicenseApplyMsgHandlerMos.
	 */
	public void applyLicenseForMos(OTSRegister register,
			LicenseListener licenseListener) {
		String description = LicenseProxy.getInstance().getDescription();
		String model = LicenseProxy.getInstance().getModel();
		String memorytotal = LicenseProxy.getInstance().getMemorytotal();
		String mfr = LicenseProxy.getInstance().getMfr();
		String imei = LicenseProxy.getInstance().getImei();
		String cpu = LicenseProxy.getInstance().getCpu();
		String appid = LicenseProxy.getInstance().getAppid();
		String resolution = LicenseProxy.getInstance().getResolution();
		String imsi = LicenseProxy.getInstance().getImsi();
		String type = LicenseProxy.getInstance().getType();
		String phoneno = LicenseProxy.getInstance().getPhoneno();
		String toolsversion = LicenseProxy.getInstance().getToolsversion();
		String revision = LicenseProxy.getInstance().getRevision();
		String release = LicenseProxy.getInstance().getRelease();
		String driver = LicenseProxy.getInstance().getDriver();
		String code = LicenseProxy.getInstance().getCode();
		String licenseid = LicenseProxy.getInstance().getLicenseid();
		String org = LicenseProxy.getInstance().getOrg();
		String district = LicenseProxy.getInstance().getDistrict();
		String belonglocation = LicenseProxy.getInstance().getBelonglocation();

		LicenseRequestMos licenseRequest = new LicenseRequestMos();
		licenseRequest.setDescription(description);
		licenseRequest.setModel(model);
		licenseRequest.setMemorytotal(memorytotal);
		licenseRequest.setMfr(mfr);
		licenseRequest.setImei(imei);
		licenseRequest.setCpu(cpu);
		licenseRequest.setAppid(appid);
		licenseRequest.setResolution(resolution);
		licenseRequest.setImsi(imsi);
		licenseRequest.setType(type);
		licenseRequest.setPhoneno(phoneno);
		licenseRequest.setToolsversion(toolsversion);
		licenseRequest.setRevision(revision);
		licenseRequest.setRelease(release);
		licenseRequest.setDriver(driver);
		licenseRequest.setCode(code);
		licenseRequest.setLicenseid(licenseid);
		licenseRequest.setOrg(org);
		licenseRequest.setDistrict(district);
		licenseRequest.setBelonglocation(belonglocation);

		String request = licenseRequest.toString();
		LicenseApplyMsgHandlerMos licenseApplyMsgHandlerMos = new LicenseApplyMsgHandlerMos(
				register);
		licenseApplyMsgHandlerMos.setLicenseListener(licenseListener);
		OTSLog.e("", "111----applyLicense-->" + request);
		licenseWrapper.licenseAction(request, licenseApplyMsgHandlerMos);
	}

	/**
	 * Identity comes from LicenseProxy; any exception from LicenseStateChecker.check reaches the
	 * caller.
	 */
	public void checkLicenseState(String code) throws Exception {
		String probeId = LicenseProxy.getInstance().getProbeId();
		String uid = LicenseProxy.getInstance().getUid();

		LicenseStateChecker.getInstance().check(uid, probeId, code);
	}

	/**
	 * Because instance is cleared, the next getInstance builds a new manager, with the apply type
	 * back at by-country and a fresh LicenseWrapper.
	 */
	public void close() {
		LicenseStateChecker.getInstance().close();
		instance = null;
	}

	public int getLicenseApplyType() {
		return licenseApplyType;
	}

	/**
	 * Starts LicenseStateChecker, which the file-based overload does not. Returns the singleton
	 * rather than this.
	 */
	public LicenseManager init(ILicenseCallback callback) {
		LicenseProxy.getInstance().setCallback(callback);
		LicenseStateChecker.getInstance().init();
		return LicenseManager.getInstance();
	}

	/**
	 * Stores both paths in LicenseMetaData and passes them to LicenseHelper; LicenseStateChecker
	 * is not started here.
	 */
	public LicenseManager init(String licenseFilePath,
			String publicKeyFilePath, ILicenseCallback callback) {
		LicenseProxy.getInstance().setCallback(callback);
		LicenseMetaData.getInstance().setLicense_file_path(licenseFilePath);
		LicenseMetaData.getInstance().setPublic_key_for_license_file_path(
				publicKeyFilePath);
		LicenseHelper.getInstance().init(licenseFilePath, publicKeyFilePath);
		return LicenseManager.getInstance();
	}

	/**
	 * mHandler is wrapped in a LicenseGroupMsgHandler that receives the group reply for the uid
	 * and probe ID from LicenseProxy.
	 */
	public void queryLicenseGroup(LicenseListener mHandler) {
		LicenseGroupMsgHandler licenseListener = new LicenseGroupMsgHandler();
		licenseListener.setLicenseListener(mHandler);
		String probeId = LicenseProxy.getInstance().getProbeId();
		String uid = LicenseProxy.getInstance().getUid();
		licenseWrapper.licenseGroup(uid, probeId, licenseListener);
	}

	/**
	 * Not validated; values other than the three constants make applyLicense send empty dist and
	 * atrb.
	 */
	public void setLicenseApplyType(int licenseApplyType) {
		this.licenseApplyType = licenseApplyType;
	}
}
