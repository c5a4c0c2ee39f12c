package com.garlavo.theme.task;

import com.garlavo.theme.interfaces.MuitlTaskSupport;

/**
 * Base of the theme tasks: a task that runs off the main thread and reports back through the
 * callbacks below, with the value each one receives given by the type parameters.
 *
 * @param <Start>   passed to onStart
 * @param <Error>   the error passed to onError
 * @param <Success> the result passed to onSuccess
 * @param <Cancel>  passed to onCancelled
 */
public abstract class BaseThemeTask<Start, Error, Success, Cancel> implements MuitlTaskSupport {

    /**
     * Called on the main thread before the work starts.
     */
    protected abstract void onStart(Start input);

    /**
     * Called on the main thread when the task fails.
     */
    protected abstract void onError(Error errorId);

    /**
     * Called on the main thread when the task has finished its work.
     */
    protected abstract void onSuccess(Success output);

    /**
     * Called on the main thread when the task was cancelled.
     */
    protected abstract void onCancelled(Cancel cancelValue);
}
