package com.garlavo.android.adobepass.crypto;

import java.security.PrivateKey;

/**
 * Holder for a private key plus a validity check, so callers can test the key before use.
 */
public interface IKeyInfo {
	/**
	 * @return the privateKey
	 */
	PrivateKey getPrivateKey();

	/**
	 * Is the key a valid key or not
	 * @return true for a valid key otherwise false
	 */
	boolean isValid();
}
