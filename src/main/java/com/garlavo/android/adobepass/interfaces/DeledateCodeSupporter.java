package com.garlavo.android.adobepass.interfaces;

/**
 * Garlavo has a interface for Adobepass library, for Adobepass's callback
 * {@link com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate},
 * the parameter has a type for {@link com.adobe.adobepass.accessenabler.models.Event},
 * role at garlavo:
 * a. would use Adobepass's {@link com.adobe.adobepass.accessenabler.models.Event} in
 * further modification for some platform before commerce the service
 *
 *
 */
public interface DeledateCodeSupporter {

	/**
	 * Bundle key for the message text; the op code below is carried as an integer under its own
	 * key.
	 */
	String S_KEY_MESSAGE = "message";
	//the key that from android osMessage is a integer
	String S_KEY_OP_CODE = "op_code";
	
	/**
	 * Op codes for delegate callbacks; each value must stay distinct, since a receiver tells
	 * callbacks apart only by this number.
	 */
	int S_SET_REQUESTOR_COMPLETE = 0;
	int S_SET_AUTHN_STATUS = 1;
	int S_SET_TOKEN = 2;
	int S_TOKEN_REQUEST_FAILED = 3;
	int S_SELECTED_PROVIDER = 4;
	int S_DISPLAY_PROVIDER_DIALOG = 5;
	int S_NAVIGATE_TO_URL = 6;
	int S_SEND_TRACKING_DATA = 7;
	int S_SET_METADATA_STATUS = 8;
	int S_PREAUTHORIZED_RESOURCES = 9;
}
