/*
 * Produces the requestor signature. It checks the credential, signs the UTF-8 bytes of the given
 * text with SHA-256 and RSA using the credential's private key, and returns the result as one
 * Base64 string.
 */
package com.garlavo.android.adobepass.crypto;

import android.util.Base64;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

/**
 * Signs the requestor id with the credential's key, for AccessEnabler.setRequestor.
 */
public class SignatureGenerator {

	/**
	 * The name given to Signature.getInstance; it needs an RSA private key from the credential.
	 */
	private static final String S_ALGORITHM = "SHA256withRSA";

	private final SigningCredential mCredential;

	public SignatureGenerator(SigningCredential credential) {
		mCredential = credential;
	}

	/**
	 * The Base64 signature of the data; an invalid credential or a failed signing throws.
	 */
	public String generateSignature(String data) throws AccessEnablerException {
		if (!mCredential.isValid()) {
			throw new AccessEnablerException("The signing credential is not valid.", null);
		}
		try {
			Signature signature = Signature.getInstance(S_ALGORITHM);
			signature.initSign(mCredential.getPrivateKey());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the Base64 on a single line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, a null data string included, becomes an AccessEnablerException with the
			// cause attached.
			throw new AccessEnablerException("Cannot sign the requestor id.", e);
		}
	}
}
