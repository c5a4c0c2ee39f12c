package com.garlavo.android.adobepass.crypto;

import java.security.cert.Certificate;

/**
 * Implement certificate information
 *
 */
public interface ICertificateInfo {
	/**
	 * Key store type name for PKCS12 containers; as an interface field it is implicitly public
	 * static final.
	 */
	String S_KEYSTORE_PKCS12="PKCS12";
	/**
	 * @return the certificateChain
	 */
	Certificate[] getCertificateChain();

	/**
	 * @return the certificate
	 */
	Certificate getCertificate();

	/**
	 * Is the certificate valid
	 * @return true for valid certificate otherwise false
	 */
	boolean isValid();
}
