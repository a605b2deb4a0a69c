/*
 * Animator callbacks for the live button's slide: the button becomes visible when an animation
 * starts and takes the controller's liveVisible value when it ends. As a result it stays on screen
 * while sliding out and hides only once it arrives.
 */
package app.ui.location;

import lib.core.animation.Animator;

class LiveButtonAnimationListener implements Animator.Listener {
    final LiveButtonController controller;

    LiveButtonAnimationListener(LiveButtonController c) {
        this.controller = c;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.controller.liveButton.setVisible(this.controller.liveVisible);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.controller.liveButton.setVisible(true);
    }
}
