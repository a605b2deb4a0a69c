package j.a.property;

import android.support.annotation.MainThread;

import app.runtime.App;
import app.runtime.event.Signal;
import app.thread.DeferredFunction;

/**
 * Holds a value whose validation is deferred and then reported through onChange.
 */
public class Property<T> {

    public Signal onChange = new Signal();

    private Runnable validate = new ValidateRunnable(this);

    protected T myData;

    private DeferredFunction myValidateAction;
    private boolean myMainThreadProtectionEnabled;

    public Property() {
        this(null);
    }

    public Property(T data) {
        super();
        myData = data;
        myValidateAction = new DeferredFunction(validate, this + ".validate()");
    }
    
    public void apply(){
        // apply, cancel and invalidate throw unless called on the thread of the main thread
        // controller.
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        }
        
        // Runs validation immediately instead of waiting for the deferred run.
        myValidateAction.runNow();
    }

    public void cancel(){
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        }
        
        myValidateAction.cancel();
    }
    /**
     * Disposes of this instance of the Property and its resources.
     */
    public void dispose() {
        // After dispose, apply, cancel, invalidate and a second dispose fail on the null action.
        myValidateAction.dispose();
        myValidateAction = null;
    }

    public void enableMainThreadProtection() {
        myMainThreadProtectionEnabled = true;
    }

    public T getData() {
        return myData;
    }

    /**
     * Invalidate the value of this property: doValidate() will be ran later on.
     * 
     * @return This instance for method chaining.
     */
    public Property<T> invalidate() {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        }
        
        // Repeated invalidations go to a single deferred action.
        myValidateAction.defer();

        return this;
    }

    @MainThread
    public void setData(T data) {
        // The thread check applies only after enableMainThreadProtection.
        if (myMainThreadProtectionEnabled) {
            if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
                throw new RuntimeException("Not main thread");
            }
        }
        myData = data;
    }

    /**
     * Sets the value with no thread check even when protection is enabled.
     */
    public void setDataNoAssert(T data) {
        myData = data;
    }

    /***
     * Validate the data of this property.
     */
    protected void doValidate() {
    }
}
