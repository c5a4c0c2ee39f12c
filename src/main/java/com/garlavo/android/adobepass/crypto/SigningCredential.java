/*
 * Loads a PKCS#12 keystore once, at construction, and keeps the private key and chain of the first
 * alias that is a key entry; the getters only hand these back. SignatureGenerator calls isValid
 * before each signing. isValid checks the leaf certificate's dates against the current time on
 * every call, so a credential can turn invalid while the app runs.
 */
package com.garlavo.android.adobepass.crypto;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The private key and certificate chain of the first key entry in a PKCS#12 keystore.
 */
public class SigningCredential implements ICertificateInfo, IKeyInfo {

	private final PrivateKey mPrivateKey;
	private final Certificate[] mCertificateChain;

	/**
	 * A keystore that can't be read or opened with the password, or that holds no key, throws.
	 */
	public SigningCredential(InputStream pkcs12, String password) throws AccessEnablerException {
		// Both stay null until a key entry is found. The loop condition tests key, so the first
		// key entry wins and later aliases are never looked at.
		PrivateKey key = null;
		Certificate[] chain = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(S_KEYSTORE_PKCS12);
			// The same password opens the store and then the key entry. A null password throws
			// NullPointerException, which the catch turns into an AccessEnablerException.
			keyStore.load(pkcs12, password.toCharArray());
			for (Enumeration<String> aliases = keyStore.aliases(); key == null && aliases.hasMoreElements(); ) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
					// The chain can be null; getCertificate and isValid both allow for that.
					chain = keyStore.getCertificateChain(alias);
				}
			}
		} catch (Exception e) {
			throw new AccessEnablerException("Cannot read the signing credential.", e);
		}
		if (key == null) {
			throw new AccessEnablerException("No private key in the keystore.", null);
		}
		mPrivateKey = key;
		mCertificateChain = chain;
	}

	@Override
	public Certificate[] getCertificateChain() {
		return mCertificateChain;
	}

	@Override
	public Certificate getCertificate() {
		// The leaf certificate is the chain's first entry; a null or empty chain gives null.
		return mCertificateChain == null || mCertificateChain.length == 0 ? null : mCertificateChain[0];
	}

	@Override
	public PrivateKey getPrivateKey() {
		return mPrivateKey;
	}

	/**
	 * Valid while there is a key and its certificate is within its validity dates.
	 */
	@Override
	public boolean isValid() {
		Certificate certificate = getCertificate();
		if (mPrivateKey == null || !(certificate instanceof X509Certificate)) {
			return false;
		}
		try {
			((X509Certificate) certificate).checkValidity();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
