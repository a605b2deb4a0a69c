/*
 * Drives a wind sock sprite from a smoothly varying wind value. The constructor swaps the sprite
 * into its container, creates a looping player for it and configures a DynamicWindSpeedGenerator.
 * From then on each generator change, and each setWindSpeed call, flows through reflectWind, which
 * tilts the sprite, adjusts the flapping frame rate and syncs running state. The player only runs
 * while the generator is playing, so setPlay and reflectWind both end by calling validateSockPlay.
 */
package yo.lib.yogl.effects.windSock;

import app.runtime.AppLog;
import app.display.AnimatedSprite;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.MovieClipPlayer;

import rs.lib.util.MathUtils;

import yo.lib.yogl.stage.util.DynamicWindSpeedGenerator;

public class WindSock {
  private MovieClipPlayer myPlayer;
  private AnimatedSprite mySockMc;
  private float myWindSpeed = 0;

  public WindSock(DisplayContainer container, AnimatedSprite sockMc) {
    mySockMc = sockMc;
    myWindGenerator = new DynamicWindSpeedGenerator();
    myWindGenerator.setFps(25);
    myWindGenerator.onChange.add(onWindGeneratorChange);
    // An existing child named "sock_mc" is replaced at the same index, which keeps the new sprite
    // at the old one's depth.
    final DisplayObject oldSockMc = container.getChildByName("sock_mc");
    if (oldSockMc != null) {
      int index = container.children.indexOf(oldSockMc);
      container.removeChild(oldSockMc);
      container.addChildAt(sockMc, index);
      mySockMc.name = "sock_mc";
    }
    if (mySockMc != null) {
      mySockMc.stop();
    }
    myPlayer = new MovieClipPlayer(sockMc);
    myPlayer.setLooping(true);
    // The starting rate of 20 is scaled by AppLog.timeScale; reflectWind later replaces it.
    myPlayer.setFrameRate((int)(20 / AppLog.timeScale));
    updateWindGenerator();
    reflectWind();
    validateSockPlay();
  }

  private EventListener onWindGeneratorChange = new EventListener() {
    @Override
    public void onEvent(Event event) {
      reflectWind();
    }
  };

  private void reflectWind() {
    float wind = myWindGenerator.getValue();
    float max = 90;
    // Tilt grows with the square of the wind and caps at 90 degrees (at about |wind| 7.28); for
    // example, wind 5 gives 42.5 and wind -5 gives -42.5 after the sign flip.
    float rotation = Math.min(max, wind * wind * 1.7f);
    if (wind < 0) rotation *= -1;

    // The tilt is measured from vertical and converted to radians: rotation 42.5 gives 47.5
    // degrees, and -42.5 gives 132.5 degrees.
    mySockMc.setRotation((float)(Math.PI * (90 - rotation) / 180));

    int fps = (int)MathUtils.interpolate(Math.abs(myWindSpeed), 2, 12, 0, 100);
    // A frame rate of zero keeps the previous rate instead of setting zero.
    if (fps != 0) {
      myPlayer.setFrameRate((int)(fps / AppLog.timeScale));
    }

    validateSockPlay();
  }

  /**
   * The generator wanders around the base speed with a radius of one fifth of its size. For speed
   * 10 this gives radius 2 and an interpolation delta of (10+5)/10 = 1.5, so the functor gets
   * 0.375 and 1.5.
   */
  private void updateWindGenerator() {
    DynamicWindSpeedGenerator wg = myWindGenerator;
    float windSpeed = Math.abs(myWindSpeed);
    wg.setBaseValue(myWindSpeed);
    wg.setRadius(windSpeed / 5);
    float interpolationDelta = Math.abs((windSpeed + 5) / 10);
    wg.setInterpolationFunctor(new DynamicWindSpeedGenerator.SimpleInterpolationFunctor(interpolationDelta / 4, interpolationDelta));
  }

  private void validateSockPlay() {
    boolean isPlay = myWindGenerator.isPlay();
    myPlayer.setRunning(isPlay);
  }

  private DynamicWindSpeedGenerator myWindGenerator;

  public void dispose() {
    myWindGenerator.onChange.removeListener(onWindGeneratorChange);
    myWindGenerator.dispose();
    myPlayer.dispose();
  }

  public void setPlay(boolean value) {
    myWindGenerator.setPlay(value);
    validateSockPlay();
  }

  public void setWindSpeed(float value) {
    if (Float.isNaN(value)) {
      AppLog.error("Smoke.setWindSpeed(), windSpeed is Float.NaN");
      return;
    }
    // An unchanged speed skips reconfiguring the generator and redrawing.
    if (myWindSpeed == value) return;
    myWindSpeed = value;
    updateWindGenerator();
    reflectWind();
  }

}
