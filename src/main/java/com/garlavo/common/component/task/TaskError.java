/*
 * Failure kinds a Task reports to onError in place of a result.
 */
package com.garlavo.common.component.task;

public enum TaskError
{
DATA_NOT_FOUND, CONNECTION_ERROR, DATA_PARSE_ERROR
}
