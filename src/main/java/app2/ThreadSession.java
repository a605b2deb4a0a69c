/*
 * Keeps one session per thread in a shared static map, and each session holds UI helpers: a
 * weather icon picker, a weather UI and an optional texture atlas. create registers a session for
 * a thread, current finds the caller's session, and release unregisters it and disposes its
 * helpers. Static fields hold the app name and the landscape folder built from it.
 */
package app2;

import android.os.Environment;

import app.runtime.ui.texture.TextureAtlas;

import java.io.File;
import java.util.HashMap;

import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.lib.yogl.ui.weather.WeatherUi;

public class ThreadSession {
	public static String appName = "YoWindow";
	public static String landscapeDir = appName + "/landscape";
	private WeatherIconPicker iconPicker;
	/**
	 * Guarded by the class lock, which create, current and release all take before touching the
	 * map.
	 */
	private static HashMap<Thread, ThreadSession> instancesByThread = new HashMap<Thread, ThreadSession>();
	private Thread thread;
	public WeatherUi weatherUi = new WeatherUi();
	
	public TextureAtlas worker;
	
	private ThreadSession(Thread thread){
		this.thread = thread;
		
		this.iconPicker = new WeatherIconPicker();
	}
	
	/**
	 * landscapeDir is recomputed here because its initializer ran only once, with the default
	 * name.
	 */
	public static void setAppName(String name) {
		appName = name;
		landscapeDir = appName + "/landscape";
	}
	
	/**
	 * Returns null when the calling thread has no session, or when its session was released.
	 */
	public static synchronized ThreadSession current() {
		return instancesByThread.get(Thread.currentThread());
	}
	
	public static final boolean isDefaultApp(){
		return appName.equals("YoWindow");
	}
	
	public synchronized void release(){
		synchronized (ThreadSession.class) {
			instancesByThread.remove(thread);
		}
		thread = null;
		if(worker != null){
			worker.dispose();
			worker = null;
		}
		if(weatherUi != null){
			weatherUi.dispose();
			weatherUi = null;
		}
		if(iconPicker != null){
			iconPicker.dispose();
			iconPicker = null;
		}
	}	

	public WeatherIconPicker getIconPicker() {
		return iconPicker;
	}
	
	/**
	 * For example, with the app name "YoWindow" this gives the external storage root followed by
	 * /YoWindow/landscape.
	 */
	public static String getLandscapePath(){
		return Environment.getExternalStorageDirectory()
		+ File.separator + landscapeDir;
	}
	
	
	public static String getLandscapeDir(String appPackage){
		return Environment.getExternalStorageDirectory()
				+ File.separator + appPackage + File.separator + "landscape";
	}

	public static synchronized ThreadSession create(Thread thread) {
		ThreadSession result = new ThreadSession(thread);
		instancesByThread.put(thread, result);
		
		return result;
	}

}
