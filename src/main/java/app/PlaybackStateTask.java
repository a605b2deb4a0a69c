package app;

import app.ui.box.LayoutBox;

class PlaybackStateTask implements Runnable {
    PlaybackStateTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        // Remembers whether playback was running so it can be restored after the dialog closes.
        LayoutBox player = owner.host.getStageHolder().context.player;
        owner.playing = player.isPlay();
        if (player.isPlay()) {
            player.setPlay(false);
        }
    }
}
