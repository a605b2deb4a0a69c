/*
 * Batches calls for one controller's thread: add queues an entry and posts one apply task, which
 * runs pending entries in rounds until none remain, since a round's calls may add more. An entry
 * cancelled while its round runs is skipped; a still-pending one is removed. add and cancel must
 * run on the controller's thread unless it is in any-thread mode.
 */
package app.thread;

import app.runtime.AppLog;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class Deferrer {
    private ThreadController controller;
    private List<DeferrerEntry> pending = new ArrayList();
    private List<DeferrerEntry> running = new ArrayList();
    private boolean applying = false;
    /**
     * Package-visible so ApplyRunnable can clear it; while it or applying is set, add posts no
     * further apply task.
     */
    boolean applyScheduled = false;
    private Runnable applier = new ApplyRunnable(this);

    public Deferrer(ThreadController controller) {
        this.controller = controller;
    }

    private void runPending() {
        // A fresh pending list is swapped in before running, so entries added during this round go
        // to the next one; running holds the current round so cancel can mark its entries.
        List<DeferrerEntry> queue = this.pending;
        this.pending = new ArrayList();
        this.running = queue;

        for(DeferrerEntry e : queue) {
            if(!e.isCancelled()) {
                System.currentTimeMillis();
                Runnable r = e.getRunnable();
                r.run();
            }
        }

        this.running = new ArrayList();
    }

    final void applyAll() {
        this.applying = true;

        int n = 0;
        // n counts rounds and the loop stops after round 121; e.g. if every round adds one new
        // entry, the loop exits with n = 121.
        while(this.pending.size() != 0) {
            ++n;
            this.runPending();
            if(n > 120) {
                break;
            }
        }

        this.applying = false;
        // Leftovers get one more round and are reported; n above 120 is reported as too many
        // steps, and n from 6 to 120 as many steps.
        if(this.pending.size() != 0) {
            Crashlytics.logException(new IllegalStateException("Deferrer.apply(), myQueue is not empty in the end, myQueue.length=" + this.pending.size()));
            this.runPending();
            AppLog.debug("after fix, myQueue.length=" + this.pending.size());
        }

        if(n > 120) {
            Crashlytics.logException(new IllegalStateException("Deferrer.apply(), too many steps, program is unstable, n=" + n));
        } else if(n > 5) {
            Crashlytics.logException(new IllegalStateException("Deferrer.apply(), many steps, be careful, n=" + n));
        }

    }

    public void dispose() {
        this.pending.clear();
        this.pending = null;
        this.running = null;
        this.controller = null;
    }

    public void add(Runnable r, String name) {
        if(!this.controller.isAnyThread() && this.controller.getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Deferrer.add() wrong thread=" + Thread.currentThread() + ", my=" + this.controller.getThread());
        } else {
            DeferrerEntry e = new DeferrerEntry(r, name);
            this.pending.add(e);
            // While applyAll runs, a new entry joins the next round of its loop, so no apply task
            // is posted.
            if(!this.applyScheduled && !this.applying) {
                this.applyScheduled = true;
                this.controller.post(this.applier);
            }

        }
    }

    /**
     * Runs the pending calls now, on the controller's thread.
     */
    public void flush() {
        applyAll();
    }

    public void post(Runnable r) {
        this.controller.post(r);
    }

    public void cancel(Runnable r) {
        if(!this.controller.isAnyThread() && this.controller.getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Deferrer.cancel() wrong thread=" + Thread.currentThread() + ", my=" + this.controller.getThread());
        } else {
            // Only the first matching entry of the running round is marked, and it is skipped if
            // its turn has not come yet; then the first match in pending is removed.
            for(DeferrerEntry e : this.running) {
                if(r == e.getRunnable()) {
                    e.setCancelled(true);
                    break;
                }
            }

            List<DeferrerEntry> queue = this.pending;
            int index = -1;
            for(int i = 0; i < queue.size(); ++i) {
                if(r == queue.get(i).getRunnable()) {
                    index = i;
                    break;
                }
            }

            if(index != -1) {
                queue.remove(index);
            }
        }
    }

    public void scheduleApply() {
        this.controller.post(this.applier);
    }
}
