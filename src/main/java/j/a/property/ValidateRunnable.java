/*
 * Runs the owning Property's validation hook, then signals its onChange listeners with a null
 * event.
 */
package j.a.property;

class ValidateRunnable implements Runnable {
    final Property owner;

    ValidateRunnable(Property owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.doValidate();
        owner.onChange.dispatch(null);
    }
}
