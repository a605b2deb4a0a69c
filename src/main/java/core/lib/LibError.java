/*
 * Loader error subtype that lets library task failures be told apart by type, built from a code
 * and message or from an exception.
 */
package core.lib;

import app.runtime.LoaderError;

/**
 * Error of a landscape library task (import, class load), told to Task2.errorFinish.
 */
public class LibError extends LoaderError {

    public LibError(String code, String message) {
        super(code, message);
    }

    public LibError(Exception e) {
        super(e);
    }
}
