/*
 * A WelcomeGuide with no behaviour of its own, kept as a separate type.
 */
package yo.activity.guide;

/**
 * The egg hunt welcome asked for by a message.
 */
public class EasterEggHuntGuide extends WelcomeGuide {

    public EasterEggHuntGuide(GuideManager manager) {
        super(manager);
    }
}
