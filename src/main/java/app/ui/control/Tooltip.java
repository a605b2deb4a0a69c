/*
 * Builds its content when added to a stage, using scaled padding, the stored text and max width,
 * and starts a hide timer if a delay was set. A motion event or the timer fades alpha to zero
 * through one reused tween. FadeOutListener then hides the tooltip, and finish removes it from its
 * parent and dispatches a TooltipEvent. doStageRemoved unhooks the listeners, cancels the tween
 * and also calls finish.
 */
package app.ui.control;

import app.display.Point2;
import app.display.Rectangle;
import app.core.display.text.TextFormat;
import app.display.skin.DisplaySkin;
import app.display.skin.SkinAdapter;
import app.tween.Tween;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.slider.layout.VerticalLayout;

import rs.lib.util.Timer;

/**
 * Tooltip that fades out on motion or after an optional timer delay and
 * removes itself from its parent once hidden.
 * 
 * <p>
 * Can be positioned above or below a given anchor rectangle.
 */
public class Tooltip extends ContentControl {
	public static int ALIGN_TOP = 1;
	public static int ALIGN_BOTTOM = 2;

	private TooltipContent content;
	private String text;
	private DisplaySkin skin;
	private TooltipLayout layout;
	/**
	 * Set only when a motion event starts the fade; the timer path leaves it unchanged.
	 */
	public boolean dismissed;
	private Rectangle anchor;
	private Tween alphaTween;
	private Timer timer;
	private EventListener dismissListener = new HideOnEventListener(this);
	private EventListener hideListener = new HideListener(this);

	/**
	 * A single event instance is reused for every dispatch.
	 */
	final private TooltipEvent event = new TooltipEvent();
	public Signal dispatcher = new Signal();

	public class TooltipEvent extends Event {
		public Tooltip owner = Tooltip.this;

		public TooltipEvent() {
			super("RsTooltip");
		}
	}

	private int align = ALIGN_BOTTOM;
	private int margin = 8;
	/**
	 * Minimum distance, before scaling, that positionNear keeps from the stage edges.
	 */
	private int edgeGap = 8;
	private int arrowGap = 2;
	private long fadeDuration = 1000;
	/**
	 * -1 means no automatic hide timer is created.
	 */
	private long timerDelay = -1;
	private Point2 metrics = new Point2();

	/**
	 * Detaching before the dispatch means listeners already see the tooltip out of its parent.
	 */
	final void finish() {
		if (parent != null) {
			parent.removeChild(this);
		}
		dispatcher.dispatch(event);
	}

	public void setEdgeGap(int edgeGap) {
		if (this.edgeGap == edgeGap)
			return;
		this.edgeGap = edgeGap;
		invalidate();
	}

	public void setContentColor(int color) {
		content.setColor(color);
	}

	public Tooltip() {
	}

	@Override
	protected void doInit() {
		super.doInit();
		// Starts hidden at alpha 0, because the overridden setVisible also sets alpha.
		setVisible(false);
		setInteractive(true);
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		float scaleF = stage.getKeyHandler().scale;
		SkinAdapter skinAdapter = new SkinAdapter(skin);
		layout = new TooltipLayout(skinAdapter);
		((VerticalLayout) layout.getLayout()).setPadding(margin * scaleF);
		// Text set before the tooltip reached a stage is applied here, because the layout only
		// exists from this point on.
		if (text != null)
			layout.setText(text);
		setContent(layout);
		if (!Float.isNaN(myMaxWidth))
			layout.getTxt().setMaxWidth(myMaxWidth - margin * 2 * scaleF);
		// The timer is created on each stage addition, so a delay change takes effect only at the
		// next addition.
		if (timerDelay != -1) {
			timer = new Timer(timerDelay, 1);
			timer.dispatcher.add(hideListener);
			timer.start();
		}
		onMotion.add(dismissListener);
	}

	@Override
	protected void doStageRemoved() {
		onMotion.removeListener(dismissListener);
		if (timer != null) {
			timer.dispatcher.removeListener(hideListener);
			timer = null;
		}
		if (alphaTween != null)
			alphaTween.cancel();
		super.doStageRemoved();
		finish();
	}

	@Override
	public void setVisible(boolean value) {
		super.setVisible(value);
		// Alpha follows visibility: true sets 1 and false sets 0.
		setAlpha(value ? 1 : 0);
	}

	/**
	 * The text format of the tooltip's text.
	 */
	public void setFontStyle(TextFormat style) {
		// Creates a skin on demand so that a format can be set before any skin is given; a later
		// setSkin replaces that skin, and the format with it.
		if (skin == null) {
			skin = new DisplaySkin();
		}
		skin.textFormat = style;
	}

	/**
	 * Custom skin overriding tooltip skin
	 */
	public void setSkin(DisplaySkin skin) {
		this.skin = skin;
	}

	public void setText(String text) {
		this.text = text;
		if (layout != null)
			layout.setText(text);
	}

	public void setTooltipContent(TooltipContent content) {
		this.content = content;
		setDefaultSkin(content);
	}

	/**
	 * Position tooltip above or below the anchor
	 */
	public void positionNear(Rectangle anchor) {
		// Requires a stage and a TooltipContent to be set, since both are read without checks.
		this.anchor = anchor;
		float scaleF = stage.getKeyHandler().scale;
		int edgeGap_ = (int) (edgeGap * scaleF);
		// Validating first makes getWidth and getHeight reflect the current text before centering.
		validate();
		// Centers on the anchor: anchor x 100, width 40 and tooltip width 80 give 100+20-40 = 80.
		int newX = (int) (anchor.x + anchor.width / 2 - getWidth() / 2);
		int newY;
		if (align == ALIGN_BOTTOM)
			// offset by the arrow height
			newY = (int) ((int) (anchor.y + anchor.height)
					+ (content.getBubble().getHeight() + arrowGap
							* scaleF));
		else if (align == ALIGN_TOP)
			newY = (int) ((int) (anchor.y - getHeight())
					- (content.getBubble().getHeight() + arrowGap * scaleF));
		else
			throw new Error("Unexpected align=" + align);
		// Clamps into the stage minus edgeGap on each side. The right and bottom clamps run last,
		// so they win on a stage too small for the tooltip plus two gaps.
		newX = newX < edgeGap_ ? edgeGap_ : newX;
		newX = newX > stage.getWidth() - getWidth() - edgeGap_ ? (int) (stage
				.getWidth() - getWidth() - edgeGap_) : newX;
		newY = newY < edgeGap_ ? edgeGap_ : newY;
		newY = newY > stage.getHeight() - getHeight() - edgeGap_ ? (int) (stage
				.getHeight() - getHeight() - edgeGap_) : newY;
		// The arrow offset is the anchor center relative to the final x, so the arrow still points
		// at the anchor after clamping; an anchor center of 20 and a clamped x of 8 give 12.
		content.setArrowOffset(anchor.x + anchor.width / 2 - newX);
		content.setAlign(align);
		setX(newX);
		setY(newY);
	}

	/**
	 * Only stored here; positionNear reads align when it is called, so call it again for the
	 * change to move the tooltip.
	 */
	public void setAlign(int align) {
		if (this.align == align)
			return;
		this.align = align;
		invalidate();
	}

	public void animateAlpha(boolean value) {
		// A fade-out is skipped when the tooltip is already hidden, while a fade-in always
		// proceeds.
		if (!isVisible() && !value)
			return;

		// The tween is created once and reused; a running fade is cancelled before it restarts
		// toward the new target.
		if (alphaTween == null) {
			alphaTween = Tween.to(this, "alpha", new float[0]);
			alphaTween.setDuration(fadeDuration);
			alphaTween.addListener(new FadeOutListener(this));
		}

		float alpha = value ? 1 : 0;
		alphaTween.setValues(new float[] { alpha });
		if (alphaTween.isRunning())
			alphaTween.cancel();
		if (value)
			setVisible(true);
		alphaTween.start();
	}

	/**
	 * Read only in doStageAdded, so it must be set before the tooltip is added to a stage.
	 */
	public void setTimerDelay(long delay) {
		if (this.timerDelay == delay)
			return;
		timerDelay = delay;
	}
}
