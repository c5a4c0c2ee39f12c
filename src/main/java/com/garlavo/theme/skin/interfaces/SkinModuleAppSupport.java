package com.garlavo.theme.skin.interfaces;

/**
 * @ClassName: SkinModuleAppSupport
 * @Description: 在Application中实现，用于管理各界面的刷新标记
 */
public interface SkinModuleAppSupport extends SkinSupport {
    /**
     * @Title: initRefreshFlagMap
     * @Description: 初始化刷新标记Map
     */
    public void initRefreshFlagMap();

    /**
     * @Title: removeRefreshFlag
     * @Description: 移除某一个key保存的刷新标记值
     */
    public void removeRefreshFlag(int key);

    /**
     * @Title: setRefreshFlag
     * @Description: 设置刷新标记
     */
    public void setRefreshFlag(int key, boolean flag);

    /**
     * @Title: getRefreshFlag
     * @Description: 获取刷新标记
     */
    public boolean getRefreshFlag(int key);

    /**
     * @Title: setAllRefreshFlagOpen
     * @Description: 将所有保存的刷新标记设为需要刷新
     */
    public void setAllRefreshFlagOpen();

}
