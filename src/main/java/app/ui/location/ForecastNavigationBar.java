/*
 * Navigation bar control that stretches a content widget across its whole area, places a previous
 * and a next button at the end edge (right, or left for right-to-left locales), and fits an
 * optional title into the space left over. The constructor creates the two buttons and keeps them
 * in navButtons, setContent and setTitle attach the other children, and doLayout positions
 * everything, mirroring the placement for right-to-left locales. setInteractive passes the
 * interactive flag down to the buttons.
 */
package app.ui.location;

import app.MainAppController;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayObject;
import app.display.text.LayoutRegion;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import lib.ui.control.Button;
import app.ui.control.Control;

public class ForecastNavigationBar extends Control {
    public LayoutRegion icon;
    private DisplayObject contentWidget;
    private Control title;
    public float edgeInset = 0.0F;
    /**
     * Button width in pixels is 48 scaled units, or 70 on tablets: at scale 2 that is 96, or 140
     * on a tablet.
     */
    public int buttonWidth;
    public Button prevButton;
    public Button nextButton;
    public Button[] navButtons;
    private Button leadingButton;

    public ForecastNavigationBar(MainAppController context) {
        float scale = context.getStageHolder().debugView.stage.getKeyHandler().scale;
        this.buttonWidth = (int)(48.0F * scale);
        if (DeviceConfig.isTablet) {
            this.buttonWidth = (int)(scale * 70.0F);
        }

        this.prevButton = new Button();
        this.prevButton.name = "yo-transparent-button";
        this.addChild(this.prevButton);
        this.nextButton = new Button();
        this.nextButton.name = "yo-transparent-button";
        this.addChild(this.nextButton);
        // Order matters: doLayout walks this array from the end, so the last entry sits nearest
        // the bar's edge.
        this.navButtons = new Button[]{this.prevButton, this.nextButton};
    }

    /**
     * The content is inserted at child index 0 so it stays beneath the buttons and title. Any
     * previous content widget is removed first, so only one is attached.
     */
    public void setContent(DisplayObject widget) {
        if (this.contentWidget != null) {
            this.removeChild(this.contentWidget);
        }

        this.contentWidget = widget;
        this.addChildAt(widget, 0);
        this.invalidate();
    }

    @Override
    protected void doInit() {
    }

    @Override
    protected void doLayout() {
        // Layout needs the stage's scale, so nothing is positioned until the bar is on a stage.
        if (this.stage == null) {
            return;
        }

        boolean rtl = RsLocale.ourRightToLeft;
        float scale = this.stage.getKeyHandler().scale;
        if (this.contentWidget != null) {
            this.contentWidget.setX(0.0F);
            this.contentWidget.setY(0.0F);
            DisplayUtil.setSize(this.contentWidget, this.getWidth(), this.getHeight());
        }

        float rtlFactor = rtl ? -1.0F : 1.0F;
        // Start position for the leading button is the inset from the left edge, or from the right
        // edge for right-to-left. For example, width 400 and inset 8 gives 392.
        int x = (int)(rtl ? this.getWidth() - this.edgeInset : Math.floor(this.edgeInset));
        Button leadingButton = this.leadingButton;
        if (leadingButton != null && leadingButton.isVisible()) {
            leadingButton.validate();
            leadingButton.setHeight(this.getHeight());
            leadingButton.setX(x);
            leadingButton.setY((float) Math.floor(this.getHeight() / 2.0F - leadingButton.getHeight() / 2.0F));
        }

        // leftX marks where the title starts, and rightX is the moving cursor for the buttons;
        // both swap edges in right-to-left mode.
        int rightX;
        int leftX;
        if (rtl) {
            leftX = (int)this.getWidth();
        } else {
            leftX = 0;
        }

        if (rtl) {
            rightX = 0;
        } else {
            rightX = (int)this.getWidth();
        }

        // This evaluates to zero at any scale, so adjacent buttons touch.
        int buttonSpacing = (int)(scale * 0.0F);
        int i = 0;

        int length;
        Button button;
        // buttons are placed from the far edge inwards, last button first
        for(length = this.navButtons.length; i < length; ++i) {
            // Example, left to right, width 400, two visible buttons 50 wide: next goes to x 350
            // and previous to 300, leaving rightX at 300. Right to left: next goes to 0 and
            // previous to 50, leaving rightX at 100. Hidden or null buttons take no space.
            button = this.navButtons[length - 1 - i];
            if (button != null && button.isVisible()) {
                button.validate();
                button.setHeight(this.getHeight());
                // Left to right, the cursor moves left by the width before placing, so the button
                // ends at the cursor. Right to left, the button is placed first and the cursor
                // then moves right past it.
                if (!rtl) {
                    rightX = (int)(rightX - button.getWidth());
                }

                button.setX(rightX);
                if (rtl) {
                    rightX = (int)(rightX + button.getWidth());
                }

                rightX = (int)(rightX - buttonSpacing * rtlFactor);
                button.setY(0.0F);
            }
        }

        Control titleWidget = this.title;
        if (titleWidget != null) {
            titleWidget.validate();
            // The title spans from its start edge to the button cursor, which is 300 in both
            // examples above. It is validated again after sizing, so its height reflects the new
            // width before it is centred vertically.
            titleWidget.setWidth(Math.abs(rightX - leftX));
            titleWidget.setHeight(this.getHeight());
            titleWidget.validate();
            titleWidget.setX(leftX);
            titleWidget.setY((float) Math.floor(this.getHeight() / 2.0F - titleWidget.getHeight() / 2.0F));
        }

    }

    @Override
    public void setInteractive(boolean isInteractive) {
        // The leading button, when set, and each nav button follow the bar's own interactive
        // state.
        super.setInteractive(isInteractive);
        if (this.leadingButton != null) {
            this.leadingButton.setInteractive(isInteractive);
        }

        int i = 0;

        for(int n = this.navButtons.length; i < n; ++i) {
            this.navButtons[i].setInteractive(isInteractive);
        }

    }

    /**
     * A title can be set only once; a second call logs an error and keeps the first title.
     */
    public void setTitle(Control control) {
        if (this.title != null) {
            AppLog.error("title is already added");
        } else {
            this.title = control;
            this.addChild(control);
            this.invalidate();
        }
    }
}
