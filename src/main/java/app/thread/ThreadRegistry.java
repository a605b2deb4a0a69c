/*
 * Maps thread ids to their controllers under one lock so any thread can find the controller for
 * itself or another thread. Registering a second controller for the same thread replaces the
 * first, and current returns null for a thread with none.
 */
package app.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadRegistry {
    private static Map<Long, ThreadController> controllers = new HashMap();
    private static Object lock = new Object();

    public ThreadRegistry() {
    }

    public static void register(ThreadController controller) {
        synchronized (lock) {
            if (controller.getThread() == null) {
                throw new RuntimeException("RsThreadManager.registerThreadController(), the thread is null");
            } else {
                controllers.put(controller.getThread().getId(), controller);
            }

        }
    }

    public static void unregister(ThreadController controller) {
        synchronized (lock) {
            if (controller.getThread() == null) {
                // A controller without a thread cannot have been registered, since register throws
                // in that case, so there is nothing to remove.
                return;
            }

            controllers.remove(controller.getThread().getId());

        }
    }

    public static ThreadController current() {
        return forThread(Thread.currentThread());
    }

    public static ThreadController forThread(Thread t) {
        synchronized (lock) {
            return controllers.get(t.getId());
        }
    }

    public static Deferrer currentDeferrer() {
        // Throws NullPointerException when the calling thread has no registered controller.
        return current().getDeferrer();
    }
}
