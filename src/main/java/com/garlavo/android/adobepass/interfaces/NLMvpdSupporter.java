package com.garlavo.android.adobepass.interfaces;

import java.io.Serializable;

/**
 * define the MVPD client need to implement method to getting logo url
 *
 */
public interface NLMvpdSupporter extends Serializable{

	/**
	 * Pieces for building logo file paths: separator, the "_l" marker and the ".png" extension.
	 */
	String S_SEPARATOR="/";
	String S_FILE_END=".png";
	String S_FILE_END_HEADER="_l";

	@Deprecated
	String getWhiteLogoUrl();

	@Deprecated
	String getBlackLogoUrl();

	/**
	 * Logo variant per background; the suffix is added to the logo file name, so changing it
	 * changes the url.
	 */
	enum NLMvpdLogoType {
		LIGHT_BG("_m_1"),
		DARK_BG("_m_2");

		private String suffix;

		NLMvpdLogoType(String sx) {
			suffix = sx;
		}

		public String getSuffix() {
			return suffix;
		}
	}

	/**
	 * get the logo url that for mvpd displays
	 *
	 * @param type
	 * 		logo background type
	 * @return
	 * 		the url of mvpd logo
	 */
	String getLogoUrl(NLMvpdLogoType type);

}
