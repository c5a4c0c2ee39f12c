package com.garlavo.theme.skin.interfaces;

/**
 * @ClassName: SkinSupport
 * @Description: 接口函数，在此界面替换皮肤 需要实现此接口函数
 */
public interface SkinSupport {
}
