/*
 * Abstract gate for content that loads later; subclasses decide what loading means and when queued
 * runnables run.
 */
package app.runtime;

/**
 * Something screens wait for before they show content: tells whether it is loaded and runs code
 * once it is.
 */
public abstract class Translator {

    public abstract boolean isLoaded();

    /**
     * Runs the runnable now when loaded, otherwise once loading is done.
     */
    public abstract void runWhenLoaded(Runnable runnable);
}
