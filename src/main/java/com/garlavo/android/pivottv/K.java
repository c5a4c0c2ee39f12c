/*
 * Groups the app's extra keys into nested enums that each implement ExtraKey, so callers name an
 * extra by constant, as PivotAdobeAccount does with Extras.key(K.ADOBEPASS.IS_FROM_SPLASH) when it
 * starts the login activity. Each nested enum gathers the keys of one area, and the constants
 * carry no values of their own.
 */
package com.garlavo.android.pivottv;

import com.garlavo.common.application.extra.ExtraKey;

public final class K {
	public static enum TWITTER implements ExtraKey {
		TWITTER_STATUS_CHANGED
	}

	public static enum DIALOG implements ExtraKey {
		MESSAGE
	}

	public static enum ADOBEPASS implements ExtraKey {
		LOGIN, LOGOUT, IS_FROM_SPLASH
	}

	public static enum DETAIL implements ExtraKey {
		ONDEMANDITEM
	}

	public static enum LIVE implements ExtraKey {
		CHILD
	}

	public static enum PARAMS implements ExtraKey {
		PAGE
	}

	public static enum PLAYER implements ExtraKey {
		VIDEO_PARAMS, AUTO_PLAY, FULLSCREEN, SHOW_FULLSCREEN_BTN
	}
	
    public static enum BROADCAST implements ExtraKey {
        TAKEACTION_REFRESH, REMOVE_NOTIFICATION,KEY_TAKEACTION_URL
    }
    
    public static enum VIDEO implements ExtraKey{
    	VIDEO_REQUEST
    }
}
