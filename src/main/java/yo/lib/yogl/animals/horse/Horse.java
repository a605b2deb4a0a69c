/*
 * Builds the animation tracks for a horse or a cow actor from a texture atlas, and holds the
 * walking state that the horse scripts share. createHorseSource turns each TrackInfo entry into an
 * AnimatedSprite of atlas frames with a density-scaled pivot, and the resulting sprite tracks go
 * into a TrackStack when a Horse is constructed. Scripts read and write headDown and firstLeg to
 * choose which start, stop, graze or head track to play. createStopTrackScript picks the stop
 * track from those two fields and selects it on the stack at once.
 */
package yo.lib.yogl.animals.horse;

import app.runtime.DeviceConfig;
import app.display.AnimatedSprite;
import app.display.TextureRegion;
import app.runtime.ui.actor.Actor;
import app.ui.box.MovieClipPlayer;
import app.ui.box.MovieClipVectorSource;
import app.ui.box.TrackScript;
import app.ui.box.TrackStack;
import app.runtime.ui.texture.TextureAtlas;

import java.util.ArrayList;

import rs.lib.util.StringUtils;
import yo.lib.yogl.animals.horse.script.HorseStopScript;

public class Horse extends Actor {
	public static final int ROLE_HORSE = 0;
	public static final int ROLE_COW = 1;
	public static int ROLE_COUNT = 2;
	
	/**
	 * HorseFlyScript multiplies its speed in meters per second by this value to get a pixel
	 * offset.
	 */
	public static final float PIXELS_PER_METER = 20;
	
	public static final float BODY_TURN_WIDTH = 50;
	public static final float BODY_WIDTH = 50;
	
	/**
	 * Used only by the horse table; the cow table gives its walk lengths as literals.
	 */
	public static final int WALK_FRAME_COUNT = 33;
	public static final int WALK_HEAD_DOWN_FRAME_COUNT = 81;
	
	public static final String START_WALK_LEFT = "start_walk_left";
	public static final String START_WALK_RIGHT = "start_walk_right";
	public static final String START_WALK_HEAD_DOWN_LEFT = "start_walk_head_down_left";
	public static final String START_WALK_HEAD_DOWN_RIGHT = "start_walk_head_down_right";
	public static final String STOP_WALK_LEFT = "stop_walk_left";
	public static final String STOP_WALK_RIGHT = "stop_walk_right";
	public static final String STOP_WALK_HEAD_DOWN_LEFT = "stop_walk_head_down_left";
	public static final String STOP_WALK_HEAD_DOWN_RIGHT = "stop_walk_head_down_right";
	public static final String WALK = "walk";
	public static final String WALK_HEAD_DOWN = "walk_head_down";
	public static final String GRAZE_LEFT = "graze_left";
	public static final String GRAZE_RIGHT = "graze_right";
	public static final String HEAD_DOWN = "head_down";
	public static final String TURN = "turn";
	
	public static final String[] TRACK_NAMES = new String[]{
		WALK,
		WALK_HEAD_DOWN,
		TURN,
		START_WALK_LEFT,
		START_WALK_RIGHT,
		START_WALK_HEAD_DOWN_LEFT,
		START_WALK_HEAD_DOWN_RIGHT,
		STOP_WALK_LEFT,
		STOP_WALK_RIGHT,
		STOP_WALK_HEAD_DOWN_LEFT,
		STOP_WALK_HEAD_DOWN_RIGHT,
		GRAZE_LEFT,
		GRAZE_RIGHT,
		HEAD_DOWN,
	};
	
	/**
	 * The name serves both as the track name and as the prefix of its frame textures; nframes is
	 * how many frames are fetched.
	 */
	public static class TrackInfo {
		public String name;
		public int nframes;
		
		public TrackInfo(String name, int nframes){
			this.name = name;
			this.nframes = nframes;
		}
	}
		
	/**
	 * Each entry loads nframes regions named from the track name, an underscore and
	 * StringUtils.padTwoDigits of the index, starting at 0.
	 */
	public static final TrackInfo[] HORSE_TRACKS_INFO = new TrackInfo[]{
		new TrackInfo(GRAZE_LEFT, 81),
		new TrackInfo(GRAZE_RIGHT, 81),
		new TrackInfo(HEAD_DOWN, 21),
		new TrackInfo(START_WALK_HEAD_DOWN_LEFT, 25),
		new TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 24),
		new TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 25),
		new TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 25),
		new TrackInfo(START_WALK_LEFT, 16),
		new TrackInfo(START_WALK_RIGHT, 16),
		new TrackInfo(STOP_WALK_LEFT, 16),
		new TrackInfo(STOP_WALK_RIGHT, 15),
		new TrackInfo(TURN, 161),
		new TrackInfo(WALK, WALK_FRAME_COUNT),
		new TrackInfo(WALK_HEAD_DOWN, WALK_HEAD_DOWN_FRAME_COUNT),
	};

	public static final TrackInfo[] COW_TRACKS_INFO = new TrackInfo[]{
		new TrackInfo(GRAZE_LEFT, 51),
		new TrackInfo(GRAZE_RIGHT, 51),
		new TrackInfo(HEAD_DOWN, 21),
		new TrackInfo(START_WALK_HEAD_DOWN_LEFT, 31),
		new TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 31),
		new TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 31),
		new TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 31),
		new TrackInfo(START_WALK_LEFT, 15),
		new TrackInfo(START_WALK_RIGHT, 15),
		new TrackInfo(STOP_WALK_LEFT, 29),
		new TrackInfo(STOP_WALK_RIGHT, 29),
		new TrackInfo(TURN, 283),
		new TrackInfo(WALK, 49),
		new TrackInfo(WALK_HEAD_DOWN, 101),
	};
	
	private int myRole = ROLE_HORSE;	
	/**
	 * HorseHeadScript sets this when it finishes without being cancelled, and the scripts compare
	 * it with a requested head direction.
	 */
	public boolean headDown = false;
	/**
	 * 0 means standing with no stride under way, and the scripts add a stop step when it is
	 * nonzero; 1 selects the left-hand tracks and any other nonzero value selects the right-hand
	 * ones.
	 */
	public int firstLeg = 0;
	public float vectorScale = 1;
	public TextureRegion debugTexture;
			
	/**
	 * The track stack is built before myRole is set, so the role plays no part in how the stack is
	 * set up.
	 */
	public Horse(int role, AnimatedSprite[] tracks){
		super(createTrackStack(tracks));

		myRole = role;
	}

	public static MovieClipVectorSource createHorseSource(int role, TextureAtlas A){
		MovieClipVectorSource res = null;
		// A null atlas yields null and no source; callers must handle that.
		if (A == null) return null;;
		ArrayList<AnimatedSprite> animatedSprites = new ArrayList<AnimatedSprite>();
		
		TrackInfo[] tracksInfo = null;
		if (role == ROLE_HORSE) tracksInfo = HORSE_TRACKS_INFO;
		else if (role == ROLE_COW) tracksInfo = COW_TRACKS_INFO;
		
		int trackCount = tracksInfo.length;
		for (int i = 0; i < trackCount; i++){
			TrackInfo trackInfo = tracksInfo[i];
			int nframes = trackInfo.nframes;
			TextureRegion[] frames = new TextureRegion[nframes];
			for (int j = 0; j < nframes; j++){
				String textureName = trackInfo.name + "_" + StringUtils.padTwoDigits(j);
				frames[j] = A.getRegion(textureName);				
			}
			AnimatedSprite as = new AnimatedSprite(frames);
			as.name = trackInfo.name;
			
			// pivot is scaled by the texture density
			float K = 1;
			// The first frame's texture density is used for the whole track, so each track needs
			// at least one frame.
			int density = frames[0].getTexture().density;
			if (density != -1){
				// K is the ratio of this density's factor to the factor for density 1; a density
				// of -1 leaves K at 1.
				K = DeviceConfig.densityFactor(density) / DeviceConfig.densityFactor(1);
			}
			if (role == ROLE_HORSE){
				// With K = 1, S = 0.5 and the pivot is (57 * 0.5 / 2, 112 * 0.5 / 2) = (14.25,
				// 28); the turn track moves x by 5.5 to 19.75.
				float S = 0.5f * K;
				as.setPivotX(57f * S / 2);
				as.setPivotY(112f * S / 2);
				
				// The comparison is by reference; it matches because the table entries hold the
				// TURN constant itself.
				if (trackInfo.name == TURN) as.setPivotX(as.getPivotX() + 11f * S);				
			}
			else if(role == ROLE_COW){
				// With K = 1, S = 0.25 and the pivot is (14.75, 20); the turn track shifts it by
				// +8 in x and -0.5 in y, giving (22.75, 19.5).
				float S = K / 4;
				as.setPivotX(118f * S / 2);
				as.setPivotY(160f * S / 2);
				
				if (trackInfo.name == TURN){
					as.setPivotX(as.getPivotX() + 64f * S / 2);
					as.setPivotY(as.getPivotY() - 4f * S / 2);
				}
			}
			animatedSprites.add(as);
		}

		res = new MovieClipVectorSource(animatedSprites.toArray(new AnimatedSprite[animatedSprites.size()]));		
		return res;
	}

	private static TrackStack createTrackStack(AnimatedSprite[] animatedSprites){
		TrackStack res = new TrackStack(animatedSprites);
		res.name = "horse_track_stack";
		// The stack starts on the head-down track, which HorseHeadScript plays forward to lower
		// the head and backward to raise it.
		res.selectTrackByName(HEAD_DOWN);
		return res;
	}	
	
	public TrackScript createStopTrackScript(){
		TrackScript res = null;
		// For example, headDown true with firstLeg 2 gives STOP_WALK_HEAD_DOWN_RIGHT, and headDown
		// false with firstLeg 1 gives STOP_WALK_LEFT.
		String stopTrackName = headDown ? firstLeg == 1 ? STOP_WALK_HEAD_DOWN_LEFT : STOP_WALK_HEAD_DOWN_RIGHT : firstLeg == 1 ? STOP_WALK_LEFT : STOP_WALK_RIGHT;
		MovieClipPlayer movieClip = getTrackStack().selectTrackByName(stopTrackName);
		res = new TrackScript(movieClip);
		return res;
	}
	
	@Override
	protected void doBeforeChildrenDispose(){
		getTrackStack().dispose();
	}
	
	public int getRole(){
		return myRole;
	}
	
	public TrackStack getTrackStack(){
		// The cast assumes the actor's content is the TrackStack that was passed to the Actor
		// constructor.
		return (TrackStack)myContent;
	}
	
	public void stop(){
		runScriptSmooth(new HorseStopScript(this));
	}

	public static String getRoleName(int role){
		// Any role other than ROLE_HORSE is named "cow".
		return (role == ROLE_HORSE) ? "horse" : "cow";
	}
}
