/*
 * Outcome of one background run: each constructor sets one field and leaves the other null.
 */
package com.garlavo.common.component.task;

public class TaskResult<Result>
{

    public final Result result;

    public final TaskError error;

    public TaskResult(Result result)
    {
        this.result = result;
        error = null;
    }

    public TaskResult(TaskError error)
    {
        result = null;
        this.error = error;
    }

}
