/*
 * Switches one looping cricket track on or off at each update and sets its volume. The track is
 * created once and registered with the shared sound context, and update decides from weather and
 * sun elevation whether it plays.
 */
package yo.lib.sound;

import app.audio.StreamingSound;

/**
 * Produces crickets sound.
 */
public class CricketSoundController extends MultiSoundController {

    private StreamingSound myCricketsPlayer;

    public CricketSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
        UniversalSoundContext sc = soundContext;

        StreamingSound sound = new StreamingSound(sc.soundManager, "yolib/crickets_loop_1");
        sound.setLooping(true);
        myCricketsPlayer = sound;
        mySoundContext.add(myCricketsPlayer);
    }

    public void update() {
        float effect = Float.NaN;
        UniversalSoundContext sc = mySoundContext;

        // Crickets stay silent in winter, while the sun is rising, in any rain, under an overcast
        // sky, or at 5 degrees or below. An unknown (NaN) temperature does not silence them.
        if (!sc.isWinterOrNaked() && !sc.isSunRising && sc.rainIntensity == null && !sc.weather.sky.isOvercast() && (Float.isNaN(sc.tem) || sc.tem > 5)) {
            effect = SoundControllerUtil.findDawnVolumeFactor(sc.sunElevation);
        }

        StreamingSound player = myCricketsPlayer;
        // A NaN factor means off: the dawn factor is NaN when the sun elevation is unknown or
        // above 10. For example, a factor of 1 gives volume 0.04.
        boolean enabled = !Float.isNaN(effect);
        player.setPlayRequested(enabled);
        if (enabled) {
            player.setVolume(effect * 0.01f * 4);
        }
    }
}
