/*
 * Shared state for a group of tasks: pause() holds back non-background refreshes, destroy() stops
 * every registered task and blocks further callbacks, and create() reopens it for reuse.
 */
package com.garlavo.common.component.task;

import android.os.Handler;

import java.util.HashSet;

public class TaskContext
{

    Handler handler;

    HashSet<Task<?>> refreshingTasks;

    boolean destroyed;

    boolean paused;

    public TaskContext()
    {
        create();
    }

    public void create()
    {
        destroyed = false;
        paused = false;
    }

    public void resume()
    {
        paused = false;
    }

    public void pause()
    {
        paused = true;
    }

    public void destroy()
    {
        destroyed = true;
        if (refreshingTasks != null)
        {
            for (Task<?> task : refreshingTasks)
            {
                // destroy(false) leaves removal to the clear() below, since removing from the set
                // while iterating it would fail.
                task.destroy(false);
            }
            refreshingTasks.clear();
        }
    }

}
