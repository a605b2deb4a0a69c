/*
 * Called by DeferredTask on its build thread, once per start.
 */
package app.runtime.task;

import app.task.composite.Task2;

/**
 * Builds a task when it is needed.
 */
public abstract class TaskFactory {
    public abstract Task2 build();
}
