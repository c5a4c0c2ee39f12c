/*
 * Describes one MVPD entry with an id, display name, link and status. It may be backed by an Mvpd
 * object whose id and display name fill in whichever of its own values are still null. Logo URLs
 * are built from locImagesServer, the id and a suffix, and the status string drives isEnable and
 * isHide.
 */
package com.garlavo.android.adobepass.bean;

import android.text.TextUtils;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;

public class NLMvpd extends AdobePassBeanBase implements NLMvpdSupporter {
	private static final long serialVersionUID = -8504391176824277174L;

	private String id;
	private String name;
	private String link;

	private Mvpd adobeMvpd;

	private String status;

	private String locImagesServer;

	public NLMvpd() {
	}

	public NLMvpd(Mvpd amvpd, String alocImagesServer) {
		this.locImagesServer = alocImagesServer;
		setAdobeMvpd(amvpd);
	}

	/**
	 * @see com.garlavo.android.adobepass.interfaces.NLMvpdSupporter#getLogoUrl
	 *      (com.garlavo.android.adobepass.interfaces.NLMvpdSupporter.NLMvpdLogoType)
	 */
	@Override
	@Deprecated
	public String getBlackLogoUrl() {
		// Only null is checked here, so an empty server or id still yields a URL, unlike
		// getLogoUrl, which uses TextUtils.isEmpty.
		if (locImagesServer == null || getId() == null) {
			return null;
		}

		// Example: server img and id abc give img/abc_l.png.
		return locImagesServer + "/" + getId() + "_l.png";
	}

	/**
	 * @see com.garlavo.android.adobepass.interfaces.NLMvpdSupporter#getLogoUrl
	 *      (com.garlavo.android.adobepass.interfaces.NLMvpdSupporter.NLMvpdLogoType)
	 */
	@Override
	@Deprecated
	public String getWhiteLogoUrl() {
		if (locImagesServer == null || getId() == null) {
			return null;
		}

		return locImagesServer + "/" + getId() + ".png";
	}

	@Override
	public String getLogoUrl(NLMvpdLogoType logoType) {
		if (TextUtils.isEmpty(locImagesServer) || TextUtils.isEmpty(getId())) {
			return null;
		}
		// The logo type's suffix goes between the id and .png.
		return locImagesServer + "/" + getId() + logoType.getSuffix() + ".png";
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Any non-empty status, including false, counts as enabled; isHide is true only for false in
	 * any letter case. So status FALSE gives both isEnable true and isHide true.
	 */
	public boolean isEnable() {
		return !TextUtils.isEmpty(status);
	}

	public boolean isHide() {
		return "false".equalsIgnoreCase(status);
	}

	public String getLocImagesServer() {
		return locImagesServer;
	}

	public void setLocImagesServer(String locImagesServer) {
		this.locImagesServer = locImagesServer;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Mvpd getAdobeMvpd() {
		return adobeMvpd;
	}

	/**
	 * Values that are already set win and only null ones are copied: setId("a") followed by
	 * setAdobeMvpd(m) keeps "a". A null argument clears the reference but leaves id and name.
	 */
	public void setAdobeMvpd(Mvpd adobeMvpd) {
		this.adobeMvpd = adobeMvpd;
		if (adobeMvpd != null) {
			if (getId() == null) {
				setId(adobeMvpd.getId());
			}
			if (getName() == null) {
				setName(adobeMvpd.getDisplayName());
			}
		}
	}
}
