package com.garlavo.framework;

import com.garlavo.common.application.extra.ExtraKey;

/**
 * 定义在框架中通用的Key
 */
public final class K {

    /**
     * 用于应用程序中的扩展参数
     */
    public enum PARAMS implements ExtraKey {
        /**
         * 需要展示的页面
         */
        PAGE
    }

    /**
     * 定义用于备份的额外数据的Key
     */
    public enum BACKUP implements ExtraKey {
        /**
         * 自定义Parcelable数据的键
         */
        CUSTOM_DATA_PARCELABLE,

        /**
         * 自定义Serializable数据的键
         */
        CUSTOM_DATA_SERIALIZABLE,

        /**
         * 服务器配置
         */
        SERVER_CONFIG
    }


}
