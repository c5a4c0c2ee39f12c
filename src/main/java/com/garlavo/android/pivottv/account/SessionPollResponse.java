/*
 * Holds the code field of a session poll reply for CommonParser's XML parsing.
 */
package com.garlavo.android.pivottv.account;

import com.garlavo.common.parser.CommonParser;

class SessionPollResponse implements CommonParser.IXMLObject {

	public String code;
}
