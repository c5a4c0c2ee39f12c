/*
 * Declares loading the library config for a device from a URL, and setting or reading the held
 * config.
 */
package com.garlavo.nlservices;

import com.garlavo.nlservices.bean.NLLibConfigItem;

public interface INLLibConfig {

    public NLLibConfigItem loadConfig(String configUrl, String deviceUid);

    public void setLibConfig(NLLibConfigItem config);

    public NLLibConfigItem getLibConfig();
}
