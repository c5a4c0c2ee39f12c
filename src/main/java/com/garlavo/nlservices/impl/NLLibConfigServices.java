/*
 * Keeps the most recently loaded library configuration, which NLLibConfigParser fetches for a URL
 * and device id.
 */
package com.garlavo.nlservices.impl;

import android.text.TextUtils;

import com.garlavo.nlservices.INLLibConfig;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.parser.NLLibConfigParser;

public class NLLibConfigServices implements INLLibConfig {

    private NLLibConfigItem mLibConfig;

    @Override
    public NLLibConfigItem loadConfig(String curi, String did) {
        if (TextUtils.isEmpty(curi)) {
            throw new NullPointerException("config url must not be empty");
        }
        NLLibConfigItem config = NLLibConfigParser.parse(curi, did);
        // Stored even when parsing failed and returned null, so a failed load clears the config
        // held before.
        setLibConfig(config);
        return config;
    }

    @Override
    public NLLibConfigItem getLibConfig() {
        return mLibConfig;
    }

    @Override
    public void setLibConfig(NLLibConfigItem configItem) {
        this.mLibConfig = configItem;
    }

}
