/*
 * Plays short one-shot asset sounds from one shared SoundPool of up to eight streams, caching one
 * Entry per path and per sample id. loadSound starts an asynchronous load and marks the entry
 * loading; PoolLoadListener later clears the flag and plays entries whose play was requested
 * meanwhile. Manager volume events and setEnabled pause or resume all streams together. Public
 * methods lock the player, and the load callback takes the same lock.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

import app.runtime.App;
import app.runtime.event.EventListener;

import rs.lib.util.PathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Player with {@link SoundPool} inside
 */
public class SoundPoolPlayer {
    private SoundManager manager;
    private EventListener eventListener = new PoolEventListener(this);
    private SoundPool.OnLoadCompleteListener loadListener = new PoolLoadListener(this);
    private int streamType = AudioManager.STREAM_MUSIC;
    private Map<String, Entry> entriesByPath;
    /**
     * Maps the SoundPool sample id to its entry, so the load-complete callback can find it.
     */
    SparseArray<Entry> entriesById;
    private boolean enabled = true;
    SoundPool soundPool;

    public SoundPoolPlayer(SoundManager manager) {
        this(manager, AudioManager.STREAM_MUSIC);
    }

    public SoundPoolPlayer(SoundManager manager, int streamType) {
        entriesByPath = new HashMap<>();
        entriesById = new SparseArray<>();
        this.manager = manager;
        this.streamType = streamType;
        manager.eventDispatcher.add(eventListener);

        // API 21 and later use the builder, with audio attributes taken from the legacy stream
        // type; older versions use the three-argument constructor.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(8);
            AudioAttributes.Builder audioAttr = new AudioAttributes.Builder();
            audioAttr.setLegacyStreamType(streamType);
            builder.setAudioAttributes(audioAttr.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(8, streamType, 0);
        }

        soundPool.setOnLoadCompleteListener(loadListener);
    }

    final void updatePlayback() {
        // autoPause and autoResume act on every active stream in the pool, not on single entries.
        boolean playback = enabled && manager.getVolume() > 0;
        if (playback) {
            soundPool.autoResume();
        } else {
            soundPool.autoPause();
        }
    }

    public synchronized void release() {
        setEnabled(false);
        soundPool.setOnLoadCompleteListener(null);
        soundPool.release();
        soundPool = null;
        entriesById.clear();
        entriesByPath.clear();
        manager.eventDispatcher.removeListener(eventListener);
        manager = null;
    }

    /**
     * Loads the sound if it is not yet cached; a sound still loading is marked to play when its
     * load completes, and a loaded one plays immediately if its load succeeded.
     */
    public synchronized void preload(String path) {
        if (!enabled) return;

        Entry entry = entriesByPath.get(path);
        if (entry == null) {
            entry = loadSound(path);
        }
        if (entry.loading) {
            entry.playRequested = true;
            return;
        }
        if (entry.loadStatus == 0) {
            entry.play();
        }
    }

    public synchronized void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        updatePlayback();
    }

    /**
     * Load selected resource {@link Entry}
     *
     * @param path to the resource to load
     * @return loaded resource entry
     */
    public synchronized Entry loadSound(String path) {
        if (path == null) return null;
        // No extension means .mp3 is appended, as in the other sound classes.
        path = PathUtil.getExtension(path) == null ? path + ".mp3" : path;

        // Repeated calls with the same path return the cached entry without a second load.
        Entry entry = entriesByPath.get(path);
        if (entry != null) return entry;

        // cache key is the path before the base path is prepended
        String key = path;
        AssetManager assetManager = App.getInstance().getAssets();
        AssetFileDescriptor afd = null;
        try {
            if (manager.getBasePath() != null) {
                path = manager.getBasePath() + "/" + path;
            }
            afd = assetManager.openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int soundId = soundPool.load(afd, 1);
        entry = new Entry(soundId);
        // The entry stores the path with the base prefix, which PoolLoadListener prints on
        // failure.
        entry.path = path;
        entry.loading = true;
        entriesByPath.put(key, entry);
        entriesById.put(soundId, entry);
        return entry;
    }

    public class Entry {
        private int soundId = -1;

        /**
         * 0 is center, -1 is left, (RIGHT) +1 is right
         */
        public float pan = 0;
        public float volume = 1;
        public int priority = 0;
        public int loop = 0;
        public float rate = 1;
        public String path;
        public boolean loading = false;
        public int loadStatus = -1;
        public boolean playRequested = false;

        public Entry(int soundId) {
            this.soundId = soundId;
        }

        public synchronized void play() {
            if (soundPool == null) return;

            // Manager volume scales only STREAM_MUSIC players; other stream types play at full
            // entry volume.
            float v = streamType == AudioManager.STREAM_MUSIC ? manager.getVolume() : 1;
            // Muted music plays nothing at all, rather than a silent stream.
            if (v == 0) return;

            // Calling play during loading defers it; the load callback plays the entry once its
            // status is 0.
            if (loading) {
                playRequested = true;
                return;
            }

            // For example, pan 0.5, volume 0.5 and v 1 give left 0.25 and right 0.75.
            float leftVolume = Math.max(0, (1 - pan) / 2 * volume) * 2 * v;
            float rightVolume = Math.max(0, (1 + pan) / 2 * volume) * 2 * v;
            soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
        }
    }
}
