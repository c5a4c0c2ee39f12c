package com.garlavo.theme.skin.interfaces;

/**
 * @ClassName: SkinModuleActivitySupport
 * @Description: 需要在换肤时实时刷新的界面实现此接口
 */
public interface SkinModuleActivitySupport extends SkinSupport {
    /**
     * @Title: refresh
     * @Description: 额外刷新
     */
    public void refresh();

    /**
     * @Title: getNlClassLoader
     * @Description: 获取实例化class时使用的ClassLoader
     */
    public ClassLoader getNlClassLoader(ClassLoader systemLoader);
}
