/*
 * Stores alarms and alarm instances as JSON inside the shared options, under an "alarmClock"
 * object holding "alarms" and "alarm_instances" objects keyed by decimal id. Every public call
 * wraps its work in an AlarmTask and hands it to runSynchronously, which runs it on the main
 * thread and blocks the caller until it ends, so all reads and writes of this JSON happen on one
 * thread. Writers create missing objects and call invalidate on the options, which needs the main
 * thread and needs modifications to be allowed. The counters "nextAlarmId" and
 * "nextAlarmInstanceId" start at 1.
 */
package yo.host.storage;

import android.os.ConditionVariable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.runtime.App;
import app.json.JsonUtil;

public class AlarmStorage {

    /**
     * Runnable that carries a value out of the main thread; the caller reads result only after
     * runSynchronously has returned.
     */
    abstract static class AlarmTask<T> implements Runnable {
        protected T result;

        public T getResult() {
            return this.result;
        }
    }

    /**
     * With autoCreate true the alarmClock and its "alarm_instances" object may be created and the
     * options are invalidated, which throws before modifications are allowed; with false it reads
     * the loaded options without creating anything.
     */
    public static JSONArray getAlarmInstances(boolean autoCreate) {
        AlarmTask<JSONArray> job = new AlarmTask<JSONArray>() {
            @Override
            public void run() {
                this.result = JsonUtil.getKeys(getAlarmClock(autoCreate), "alarm_instances", autoCreate);
                if (autoCreate) {
                    Options.getMainThreadInstance().invalidate();
                }
            }
        };
        runSynchronously(job);
        return job.getResult();
    }

    public static JSONArray getAlarms(boolean autoCreate) {
        AlarmTask<JSONArray> job = new AlarmTask<JSONArray>() {
            @Override
            public void run() {
                this.result = JsonUtil.getKeys(getAlarmClock(autoCreate), "alarms", autoCreate);
                if (autoCreate) {
                    Options.getMainThreadInstance().invalidate();
                }
            }
        };
        runSynchronously(job);
        return job.getResult();
    }

    /**
     * Called both directly and from inside other tasks; inside a task it is already on the main
     * thread, so its own runSynchronously runs inline instead of posting and then waiting on
     * itself.
     */
    private static JSONObject getAlarmClock(boolean autoCreate) {
        AlarmTask<JSONObject> job = new AlarmTask<JSONObject>() {
            @Override
            public void run() {
                Options options = Options.getInstance(autoCreate);
                this.result = JsonUtil.getOrCreateObject(options.getJson(), "alarmClock", autoCreate);
                if (autoCreate) {
                    Options.getMainThreadInstance().invalidate();
                }
            }
        };
        runSynchronously(job);
        return job.getResult();
    }

    public static long addAlarm(JSONObject alarmJson) {
        AlarmTask<Long> job = new AlarmTask<Long>() {
            @Override
            public void run() {
                // Reading, storing and incrementing happen in one main-thread task, so no two
                // calls can interleave and get the same id. Example: with no counter stored, the
                // alarm is saved under key "1" and nextAlarmId becomes 2.
                long alarmId = JsonUtil.getLongOrDefault(AlarmStorage.getAlarmClock(true), "nextAlarmId", 1L);
                JsonUtil.putObject(JsonUtil.getOrCreateObject(AlarmStorage.getAlarmClock(true), "alarms", true), Long.toString(alarmId), alarmJson);
                JsonUtil.putLong(AlarmStorage.getAlarmClock(true), "nextAlarmId", alarmId + 1);
                Options.getMainThreadInstance().invalidate();
                this.result = alarmId;
            }
        };
        runSynchronously(job);
        return job.getResult().longValue();
    }

    public static long addAlarmInstance(JSONObject alarmInstanceJson) {
        AlarmTask<Long> job = new AlarmTask<Long>() {
            @Override
            public void run() {
                // Same scheme as addAlarm with its own counter; fetching alarmClock once keeps all
                // three steps on the same object.
                JSONObject alarmClock = AlarmStorage.getAlarmClock(true);
                long instanceId = JsonUtil.getLongOrDefault(alarmClock, "nextAlarmInstanceId", 1L);
                JsonUtil.putObject(JsonUtil.getOrCreateObject(alarmClock, "alarm_instances", true), Long.toString(instanceId), alarmInstanceJson);
                JsonUtil.putLong(alarmClock, "nextAlarmInstanceId", instanceId + 1);
                Options.getMainThreadInstance().invalidate();
                this.result = instanceId;
            }
        };
        runSynchronously(job);
        return job.getResult().longValue();
    }

    /**
     * Reads with autoCreate false, so nothing is created or invalidated; the node at "alarms/<id>"
     * is cast to JSONObject.
     */
    public static JSONObject getAlarm(final long alarmId) {
        AlarmTask<JSONObject> job = new AlarmTask<JSONObject>() {
            @Override
            public void run() {
                this.result = (JSONObject) JsonUtil.getNode(AlarmStorage.getAlarmClock(false), "alarms/" + Long.toString(alarmId));
            }
        };
        runSynchronously(job);
        return job.getResult();
    }

    public static JSONObject getAlarmInstance(final long instanceId) {
        AlarmTask<JSONObject> job = new AlarmTask<JSONObject>() {
            @Override
            public void run() {
                this.result = (JSONObject) JsonUtil.getNode(AlarmStorage.getAlarmClock(false), "alarm_instances/" + Long.toString(instanceId));
            }
        };
        runSynchronously(job);
        return job.getResult();
    }

    /**
     * Overwrites any alarm already stored under the id; the returned 1 does not depend on the
     * outcome.
     */
    public static int putAlarm(final long alarmId, final JSONObject json) {
        runSynchronously(new AlarmTask<JSONObject>() {
            @Override
            public void run() {
                JsonUtil.putObject(JsonUtil.getOrCreateObject(AlarmStorage.getAlarmClock(true), "alarms", true), Long.toString(alarmId), json);
                Options.getMainThreadInstance().invalidate();
            }
        });
        return 1;
    }

    /**
     * Only reads the counter, but through getAlarmClock(true), so it may create alarmClock and it
     * invalidates the options.
     */
    public static long getNextAlarmId() {
        AlarmTask<Long> job = new AlarmTask<Long>() {
            @Override
            public void run() {
                this.result = JsonUtil.getLongOrDefault(AlarmStorage.getAlarmClock(true), "nextAlarmId", 1L);
            }
        };
        runSynchronously(job);
        return job.getResult().longValue();
    }

    public static int putAlarmInstance(final long instanceId, final JSONObject instanceJson) {
        runSynchronously(new AlarmTask() {
            @Override
            public void run() {
                JsonUtil.putObject(JsonUtil.getOrCreateObject(AlarmStorage.getAlarmClock(true), "alarm_instances", true), Long.toString(instanceId), instanceJson);
                Options.getMainThreadInstance().invalidate();
            }
        });
        return 1;
    }

    /**
     * Compares against the thread held by the app's mainThreadController.
     */
    private static boolean isOnMainThread() {
        return App.getInstance().mainThreadController.getThread() == Thread.currentThread();
    }

    public static long getNextAlarmInstanceId() {
        AlarmTask<Long> job = new AlarmTask<Long>() {
            @Override
            public void run() {
                this.result = JsonUtil.getLongOrDefault(AlarmStorage.getAlarmClock(true), "nextAlarmInstanceId", 1L);
            }
        };
        runSynchronously(job);
        return job.getResult().longValue();
    }

    /**
     * Removes the key from "alarms", creating that object first if it is missing.
     */
    public static int removeAlarm(final long alarmId) {
        runSynchronously(new AlarmTask() {
            @Override
            public void run() {
                JsonUtil.remove(JsonUtil.getOrCreateObject(AlarmStorage.getAlarmClock(true), "alarms", true), Long.toString(alarmId));
                Options.getMainThreadInstance().invalidate();
            }
        });
        return 1;
    }

    public static int removeAlarmInstance(final long alarmId) {
        runSynchronously(new AlarmTask() {
            @Override
            public void run() {
                JsonUtil.remove(JsonUtil.getOrCreateObject(AlarmStorage.getAlarmClock(true), "alarm_instances", true), Long.toString(alarmId));
                Options.getMainThreadInstance().invalidate();
            }
        });
        return 1;
    }

    // Runs the task on the main thread and blocks the caller until it is done
    private static void runSynchronously(final AlarmTask task) {
        // On the main thread the task runs inline; posting and then blocking here would wait on
        // the very thread that has to run it.
        if (isOnMainThread()) {
            task.run();
            return;
        }
        final ConditionVariable cv = new ConditionVariable();
        App.getInstance().mainThreadController.post(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    // Opening in finally wakes the blocked caller even if the task throws; result
                    // is then left unset.
                    cv.open();
                }
            }
        });
        // Blocks the calling thread until the posted task has run on the main thread.
        cv.block();
    }
}
