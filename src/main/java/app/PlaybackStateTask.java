/*
 * Records whether the debug view's stage is playing into owner.playing, then pauses it;
 * RestorePlayTask later reapplies that saved flag.
 */
package app;

import yo.lib.yogl.stage.YoStage;

class PlaybackStateTask implements Runnable {
    PlaybackStateTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        YoStage player = owner.host.getStageHolder().debugView.yoStage;
        owner.playing = player.isPlay();
        if (player.isPlay()) {
            player.setPlay(false);
        }
    }
}
