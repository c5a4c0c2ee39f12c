/*
 * Abstract base for skin install tasks that fixes the BaseThemeTask type arguments and defines the
 * error codes, numbered from 200, that such tasks report through onError.
 */
package com.garlavo.theme.skin.task;

import com.garlavo.theme.task.BaseThemeTask;

public abstract class BaseInstallTask extends BaseThemeTask<Void, Integer, Void, Void> {
    /** 压缩包不存在 **/
    public static final int S_ZIP_NOTFOUND = 200;
    /** 解压资源错误 **/
    public static final int S_STORAGE_ERROR = 201;
    /** 匹配MD5值错误 **/
    public static final int S_MD5_NOT_MATCHING = 202;
    /** 保存皮肤信息时皮肤未找到 */
    public static final int S_SKIN_NOTFOUND = 203;

}
