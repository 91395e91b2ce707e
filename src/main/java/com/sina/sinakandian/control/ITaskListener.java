/*
 * Called by a task with a status code, itself and an optional result.
 */
package com.sina.sinakandian.control;

public interface ITaskListener {
    public void onTaskFinished(int statusCode, ATask task, Object returnObj);
}
