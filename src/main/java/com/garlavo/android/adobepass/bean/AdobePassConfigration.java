/*
 * Holds the settings for the pass service: production and staging service hosts, and flags for
 * enabling it, for staging, HTTPS and logging. It also holds the requestor with the production
 * credential pair, a separate staging pair, and MVPD-related server locations with a whitelist.
 * The constructor sets only the requestor and the production pair. Every other field keeps the
 * default given here, or null or zero, until a setter runs. The inherited toString lists all of
 * these fields by reflection.
 */
package com.garlavo.android.adobepass.bean;

public class AdobePassConfigration extends AdobePassBeanBase {
	private static final long serialVersionUID = 595054841040876184L;
	/**
	 * eg: "sp.auth.adobe.com/adobe-services"
	 */
	private String serviceUrl = "sp.auth.adobe.com/adobe-services";
	private String stagingUrl = "sp.auth-staging.adobe.com/adobe-services";
	/**
	 * Defaults are enabled, production, HTTPS and no logging.
	 */
	private boolean isEnableAdobePass = true;
	private boolean isUsingStaging = false;
	private boolean isUseHttps = true;
	private boolean isUseLog = false;

	private String password;
	private String requestor;
	private int credentialId;

	/**
	 * The staging pair is stored apart from password and credentialId, so setting it never changes
	 * the production values.
	 */
	private String stagingPassword;
	private int stagingCredentialId;

	// MVPD
	private String locMVPDImgServer;
	/**
	 * Null until set; the getter hands back this same array, so edits made by a caller show up in
	 * this configuration.
	 */
	private NLMvpd[] mvpdWhiteList;
	private String locValidateTokenServer;

	/**
	 * stagingCredentialId stays 0 and stagingPassword stays null until setStaging or their setters
	 * run.
	 */
	public AdobePassConfigration(String requestor, String password, int credentialId) {
		super();
		this.requestor = requestor;
		this.password = password;
		this.credentialId = credentialId;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getStagingUrl() {
		return stagingUrl;
	}

	public void setStagingUrl(String stagingUrl) {
		this.stagingUrl = stagingUrl;
	}

	public boolean isEnableAdobePass() {
		return isEnableAdobePass;
	}

	/**
	 * Setter names drop the "is" of the field, so setEnableAdobePass writes isEnableAdobePass.
	 */
	public void setEnableAdobePass(boolean isEnableAdobePass) {
		this.isEnableAdobePass = isEnableAdobePass;
	}

	public boolean isUseHttps() {
		return isUseHttps;
	}

	public void setUseHttps(boolean isUseHttps) {
		this.isUseHttps = isUseHttps;
	}

	public boolean isUsingStaging() {
		return isUsingStaging;
	}

	public void setUsingStaging(boolean isUsingStaging) {
		this.isUsingStaging = isUsingStaging;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCredentialId() {
		return credentialId;
	}

	public void setCredentialId(int credentialId) {
		this.credentialId = credentialId;
	}

	public String getLocMVPDImgServer() {
		return locMVPDImgServer;
	}

	public void setLocMVPDImgServer(String locMVPDImgServer) {
		this.locMVPDImgServer = locMVPDImgServer;
	}

	public String getLocValidateTokenServer() {
		return locValidateTokenServer;
	}

	public void setLocValidateTokenServer(String locValidateTokenServer) {
		this.locValidateTokenServer = locValidateTokenServer;
	}

	public boolean isUseLog() {
		return isUseLog;
	}

	public void setUseLog(boolean isUseLog) {
		this.isUseLog = isUseLog;
	}

	public NLMvpd[] getMvpdWhiteList() {
		return mvpdWhiteList;
	}

	public void setMvpdWhiteList(NLMvpd[] mvpdWhiteList) {
		this.mvpdWhiteList = mvpdWhiteList;
	}

	public String getStagingPassword() {
		return stagingPassword;
	}

	public void setStagingPassword(String stagingPassword) {
		this.stagingPassword = stagingPassword;
	}

	public int getStagingCredentialId() {
		return stagingCredentialId;
	}

	public void setStagingCredentialId(int stagingCredentialId) {
		this.stagingCredentialId = stagingCredentialId;
	}
	
	/**
	 * Sets both staging values at once through their individual setters; the two are independent,
	 * so the order does not matter.
	 */
	public void setStaging(int stagingCredentialId, String stagingPassword) {
		this.setStagingCredentialId(stagingCredentialId);
		this.setStagingPassword(stagingPassword);
	}

}
