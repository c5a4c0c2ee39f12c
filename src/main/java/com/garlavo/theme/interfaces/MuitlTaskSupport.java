/*
 * Contract for a task that can be started, cancelled and polled.
 */
package com.garlavo.theme.interfaces;

/**
 * 主题管理,多线程支持
 */
public interface MuitlTaskSupport
{
    public void execute();
    public void cancel();
    public boolean isRunning();
}
