/*
 * Loader error type for engine tasks, built either from a code and message or around a caught
 * exception.
 */
package core.engine;

import app.runtime.LoaderError;

/**
 * Error of an engine task, told to Task2.errorFinish like any load error.
 */
public class TaskError extends LoaderError {

    public TaskError(String code, String message) {
        super(code, message);
    }

    public TaskError(Exception e) {
        super(e);
    }
}
