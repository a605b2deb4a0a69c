/*
 * start resets the flags and calls doStart. Tick calls then arrive while the ticker link is on,
 * until finish or cancel, both of which go through doFinish and end. Subclasses hook in through
 * the do* methods. TickerLink attaches ticks only while the script is running and playing.
 * Sub-scripts are tracked by identity, so one that was replaced or cancelled cannot report back.
 */
package app.runtime.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.time.Ticker;

/**
 * A piece of scene behaviour that runs from start() until it finishes or is cancelled, driven by
 * the ticker it is given while it plays. A script made with a delay is a pause: it finishes once
 * that many milliseconds of playing time have passed. A script may run one sub-script at a time,
 * which shares its ticker and play state and is cancelled with it. On the end, cancelled or not,
 * onFinishCallback is called and onFinishSignal dispatched.
 */
public class Script {

	/**
	 * Told when a script has ended.
	 */
	public interface FinishListener {
		void onEvent(Script script);
	}

	public static abstract class OnFinishCallback implements FinishListener {
	}

	public static abstract class ScriptListener implements FinishListener {
	}

	/**
	 * Carries the script that started or ended.
	 */
	public static class ScriptEvent extends Event {
		public Script script;

		public ScriptEvent(String type, Script script) {
			super(type);
			this.script = script;
		}
	}

	public Signal onStartSignal = new Signal();
	public Signal onFinishSignal = new Signal();
	public FinishListener onFinishCallback;

	/**
	 * True from start until end; cancel and finish do nothing while it is false.
	 */
	public boolean myIsRunning = false;
	protected boolean myIsCancelled = false;
	protected boolean myIsPlay = true;
	protected boolean myIsFinished = false;
	/**
	 * Set by the first start and kept after the script ends.
	 */
	protected boolean myStarted = false;

	/**
	 * -1 means no delay, and tick then never ends the script on its own.
	 */
	private long myDelay = -1;
	private float myElapsedMs;
	private Script mySubScript;
	private FinishListener mySubScriptListener;

	private final TickerLink myTickerLink = new TickerLink(new EventListener() {
		@Override
		public void onEvent(Event e) {
			tick(myTickerLink.getTicker().deltaMs);
		}
	});

	/**
	 * The identity check drops the end of a sub-script this script already replaced or cancelled,
	 * because those paths clear mySubScript first. The fields are cleared before the listener
	 * runs, so the listener can start the next sub-script (as ScriptGroup does) without that being
	 * wiped.
	 */
	private final FinishListener onSubScriptFinish = new FinishListener() {
		@Override
		public void onEvent(Script script) {
			if (script != mySubScript) {
				return;
			}
			FinishListener listener = mySubScriptListener;
			mySubScript = null;
			mySubScriptListener = null;
			if (listener != null) {
				listener.onEvent(script);
			}
		}
	};

	public Script() {
	}

	public Script(long delay) {
		myDelay = delay;
	}

	public void setDelay(long delay) {
		myDelay = delay;
	}

	public void setTicker(Ticker ticker) {
		myTickerLink.setTicker(ticker);
		if (mySubScript != null) {
			mySubScript.setTicker(ticker);
		}
	}

	public Ticker getTicker() {
		return myTickerLink.getTicker();
	}

	public void start() {
		if (myIsRunning) {
			return;
		}
		myIsRunning = true;
		myStarted = true;
		myIsCancelled = false;
		myIsFinished = false;
		myElapsedMs = 0;
		onStartSignal.dispatch(new ScriptEvent("start", this));
		doStart();
		// doStart may already have finished or cancelled the script (an empty ScriptGroup does
		// this); the ticker is then left off.
		if (myIsRunning) {
			myTickerLink.setOn(myIsPlay);
		}
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) {
			return;
		}
		myIsPlay = value;
		if (mySubScript != null) {
			mySubScript.setPlay(value);
		}
		if (myIsRunning) {
			myTickerLink.setOn(value);
			doPlay(value);
		}
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	/**
	 * True once the script has run to its end without being cancelled.
	 */
	public boolean isComplete() {
		return myIsFinished && !myIsCancelled;
	}

	public void cancel() {
		if (!myIsRunning) {
			return;
		}
		myIsCancelled = true;
		if (mySubScript != null) {
			Script sub = mySubScript;
			// Cleared before sub.cancel(), so onSubScriptFinish ignores the sub-script's end and
			// its listener is not told.
			mySubScript = null;
			mySubScriptListener = null;
			sub.cancel();
		}
		// Order is doCancel, then doFinish, then end, so a subclass has undone its own work before
		// finish listeners run.
		doCancel();
		// doFinish runs on a cancel too: scripts let go there and tell a cancel by isCancelled()
		doFinish();
		end();
	}

	public void finish() {
		if (!myIsRunning) {
			return;
		}
		doFinish();
		end();
	}

	private void end() {
		// Flags and ticker are switched off before the callback and signal, so listeners see a
		// stopped script and may start it again.
		myIsRunning = false;
		myIsFinished = true;
		myTickerLink.setOn(false);
		if (onFinishCallback != null) {
			onFinishCallback.onEvent(this);
		}
		onFinishSignal.dispatch(new ScriptEvent("finish", this));
	}

	public void runSubScript(Script script) {
		runSubScript(script, null);
	}

	/**
	 * Runs the script as this one's sub-script, cancelling the one before; the listener is told
	 * when it ends.
	 */
	public void runSubScript(Script script, FinishListener listener) {
		if (mySubScript != null) {
			Script old = mySubScript;
			// Cleared before the cancel for the same reason as in cancel: the old script's end
			// must not reach the new listener.
			mySubScript = null;
			old.cancel();
		}
		mySubScript = script;
		mySubScriptListener = listener;
		// The sub-script shares this script's ticker and play state; later setTicker and setPlay
		// calls pass on to it.
		script.setTicker(getTicker());
		script.setPlay(myIsPlay);
		script.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				onSubScriptFinish.onEvent(((ScriptEvent) e).script);
			}
		});
		script.start();
	}

	private void tick(float deltaMs) {
		if (!myIsRunning) {
			return;
		}
		doTick(deltaMs);
		// Checked again because doTick may have ended the script. Example: with delay 1000 and
		// ticks of 400 ms, elapsed goes 400, 800, 1200, so finish runs on the third tick, 200 ms
		// late. Paused time is not counted, because no ticks arrive while paused.
		if (myDelay == -1 || !myIsRunning) {
			return;
		}
		myElapsedMs += deltaMs;
		if (myElapsedMs >= myDelay) {
			finish();
		}
	}

	protected void doStart() {
	}

	protected void doFinish() {
	}

	protected void doCancel() {
	}

	protected void doPlay(boolean isPlay) {
	}

	protected void doTick(float deltaMs) {
	}

}
