/*
 * Lets ViewUtil read the resource id that a wrapped drawable was built from.
 */
package com.garlavo.theme.skin.widget;

/**
 * 重新包装的控件的标识接口
 * <br>作用：标识一个控件是某个资源的控件
 * <br>特点：<br>1.获取资源id接口
 */
public interface NLWidgetIdReadable {
	public int getId();
}
