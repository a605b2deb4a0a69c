/*
 * Keeps MovieClipPlayer tracks keyed by their own names and shows at most one of them, since only
 * the current track's movie clip is added as a child. Selecting by name stops and detaches the old
 * clip, then attaches the new one. A name may be selected before its track exists, and addTrack
 * then attaches that track when it arrives. removeAll detaches the current clip, disposes every
 * track and drops the map.
 */
package app.ui.box;

import app.runtime.AppLog;
import app.display.AnimatedSprite;
import app.display.DisplayContainer;
import app.display.DisplayObject;

import java.util.HashMap;

import rs.lib.util.GeneralUtils;

/**
 * Animated sprite composite of several tracks controlled by name
 */
public class TrackStack extends DisplayContainer {

    private boolean myIsDisposed = false;

	private String currentName;
    private HashMap<String, MovieClipPlayer> tracks;

	
	public TrackStack(AnimatedSprite[] aSpriteList)
	{
		super();
        tracks = new HashMap<String, MovieClipPlayer>();
        if (aSpriteList != null)
            addTracks(aSpriteList);
	}


	/**
	 * Wraps each sprite in a MovieClipPlayer filed under the player's own name; addTrack rejects
	 * nameless or duplicate ones.
	 */
	public void addTracks(AnimatedSprite[] aSpriteList) {
        for (int i=0; i<aSpriteList.length; i++) {
            AnimatedSprite sprite = aSpriteList[i];
            MovieClipPlayer track = new MovieClipPlayer(sprite);
            addTrack(track);
        }
	}

    public void selectTrack(MovieClipPlayer track) {
        selectTrackByName(track.getName());
    }

    protected void doBeforeChildrenDispose() {
        removeAll();
    }

	public void removeAll() {
        if (tracks == null) {
            AppLog.error("TrackStack.removeAll(), myNameToTrack==null");
            return;
        }
        // The current clip is detached first, because the loop below only disposes the players.
        MovieClipPlayer track = getCurrentTrack();
        if (track!=null)
            removeChild(track.getMovieClip());

        for (String name : tracks.keySet()) {
            MovieClipPlayer t = tracks.get(name);
            if (t==null) continue;
            DisplayObject mc = t.getMovieClip();
            t.dispose();
            mc.setThread(getThread());
        }
        tracks.clear();
        tracks = null;
    }


	/**
	 * Puts the named track on and shows it from its start; null when there is no such track.
	 */
	public MovieClipPlayer play(String aName) {
		MovieClipPlayer track = selectTrackByName(aName);
		return track == null ? null : track.reset();
	}

	public MovieClipPlayer selectTrackByName(String aName){

        if(myIsDisposed)
            return null;

        // Re-selecting the current name changes nothing; it returns that track, or null when no
        // track has that name yet.
        if(GeneralUtils.equalsNullSafe(currentName, aName))
            return tracks.get(currentName);

        String oldTrackName = currentName;

		if(oldTrackName != null){
			MovieClipPlayer track = tracks.get(oldTrackName);
            // If the old track is missing from the map, the selection stays unchanged and null is
            // returned.
            if (track == null) {
                AppLog.error("TrackStack.selectTrackByName(), not found, name="+currentName);
                return null;
            }
			track.setRunning(false);
			removeChild(track.getMovieClip());
		}

		// The name is kept even when no such track exists, so a later addTrack with this name
		// shows that track.
		currentName = aName;

        if(aName != null) {
            MovieClipPlayer currentTrack = tracks.get(currentName);
            if (currentTrack==null) {
                return null;
            }
            addChild(currentTrack.getMovieClip());
            return currentTrack;
        }

        return null;
	}

    public void addTrack(MovieClipPlayer track) {
        if (track == null) {
            AppLog.error("TrackStack.add(), track missing");
            return;
        }
        String name = track.getName();
        if (name == null) {
            AppLog.error("TrackStack.add(), name missing, track.mc="+track.getMovieClip());
            return;
        }
        // Duplicate names are refused, so the first track added under a name stays.
        if (tracks.get(name)!=null) {
            AppLog.error("TrackStack.add(), track is already added, name="+name);
            return;
        }
        tracks.put(name, track);
        // Shows a track whose name was selected before the track was added.
        if(GeneralUtils.equalsNullSafe(currentName, name)) {
            addChild(track.getMovieClip());
        }
    }

    public MovieClipPlayer getCurrentTrack() {
        if (currentName == null)
            return null;
        return tracks.get(currentName);
    }

    public MovieClipPlayer getTrack(String name) {
        return tracks.get(name);
    }

}
