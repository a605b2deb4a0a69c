/*
 * Keeps one shared snapshot of the stage model for a group of sound controllers, plus the sounds
 * and timer queue they register. The owner calls readStageModel to copy sun, season, time and
 * weather values into public fields, then the controllers read those fields to decide what to
 * play. Controllers register their looping effects, streaming players and pool players through the
 * add overloads. setPlay and dispose then act on the timer queue and every registered sound at
 * once, so a single call pauses, resumes or releases the whole group.
 */
package yo.lib.sound;

import astro.AngleMath;
import app.audio.SoundEffect;
import app.audio.StreamingSound;
import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;

import java.util.ArrayList;

import rs.lib.time.TimerQueue;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.model.YoStageModel;

public class UniversalSoundContext {
	public SoundManager soundManager;
	public TimerQueue timerQueue;
	public double sunElevation;
	public boolean isSunRising;
	public float tem;
	public float windSpeed;
	public float msGmt;
	public MomentWeather weather;
	public String seasonId;
	/**
	 * Each list stays null until its first add, so setPlay and dispose skip any kind of sound that
	 * was never registered.
	 */
	private ArrayList<SoundEffect> myLoops;
	private ArrayList<StreamingSound> myPlayers;
	private ArrayList<SoundPoolPlayer> myPools;
	public YoStageModel stageModel;
	public String rainIntensity;
	
	public UniversalSoundContext (SoundManager soundManager, YoStageModel stageModel) {
		this.soundManager  = soundManager;
		this.stageModel = stageModel;
	}
	
	public void add (SoundEffect sound) {
		if (myLoops == null) myLoops = new ArrayList<SoundEffect>();
		myLoops.add(sound);
	}
	
	/**
	 * The timer queue is disposed and nulled first, so a second call skips it; the sound lists are
	 * not cleared, so each registered sound is released again on a repeat call.
	 */
	public void dispose () {
		if (timerQueue != null) {
			timerQueue.dispose();
			timerQueue = null;
		}
		
		int size;
		if (myLoops != null) {
			size = myLoops.size();
			for (int i = 0; i < size; i++) {
				myLoops.get(i).release();
			}
		}
		
		if (myPlayers != null) {
			size = myPlayers.size();
			for (int i = 0; i < size; i++) {
				myPlayers.get(i).release();
			}
		}
		
		if (myPools != null) {
			size = myPools.size();
			for (int i = 0; i < size; i++) {
				myPools.get(i).release();
			}
		}
	}

	/**
	 * A null seasonId matches neither constant and gives false.
	 */
	public boolean isWinterOrNaked () {
		return SeasonMap.SEASON_WINTER.equals(seasonId) || SeasonMap.SEASON_NAKED.equals(seasonId) ;
	}

	/**
	 * Needs stageModel to be set and its weather to be present, since weather is dereferenced with
	 * no null check.
	 */
	public void readStageModel () {
		MomentModel momentModel = stageModel.momentModel;
		sunElevation = momentModel.astro.sunMoonState.sunCoord.altitude;
		seasonId = momentModel.day.getSeasonId();
		// True when the sun coordinate is in the eastern half of the sky, which is taken as the
		// sun rising.
		isSunRising = AngleMath.isEastHalf(momentModel.astro.sunMoonState.sunCoord);
		msGmt = stageModel.moment.getGmt();
		weather = stageModel.getWeather();
		tem = weather.temperature.value;
		windSpeed = weather.wind.speed.value;
		
		// Reset each read so a previous rain value does not survive into dry weather; it stays
		// null unless the precipitation is rain or hail.
		rainIntensity = null;
		Precipitation precipitation = weather.sky.precipitation;
		if (precipitation.isRain() || precipitation.isHail()) {
			rainIntensity = precipitation.intensity;
		}
	}
	
	public void setPlay (boolean value) {
		// Pausing also stops the timer queue, so timed sounds scheduled on it do not fire while
		// the group is muted.
		if (timerQueue != null) timerQueue.setRunning(value);

		int size;
		if (myLoops != null) {
			size = myLoops.size();
			for (int i = 0; i < size; i++) {
				myLoops.get(i).setEnabled(value);
			}
		}
		
		if (myPlayers != null) {
			size = myPlayers.size();
			for (int i = 0; i < size; i++) {
				myPlayers.get(i).setEnabled(value);
			}
		}
		
		if (myPools != null) {
			size = myPools.size();
			for (int i = 0; i < size; i++) {
				myPools.get(i).setEnabled(value);
			}
		}
	}

	public void add (StreamingSound player) {
		if (myPlayers == null) myPlayers = new ArrayList<StreamingSound>();
		myPlayers.add(player);
	}

	public void add (SoundPoolPlayer pool) {
		if (myPools == null) myPools = new ArrayList<SoundPoolPlayer>();
		myPools.add(pool);
	}
}
