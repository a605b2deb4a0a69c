/*
 * Horizontal panel holding a non-interactive title button and a vertical column with Select and
 * Cancel buttons, shown according to the stage's landscapePreview flag. The constructor builds the
 * children and subscribes to the stage's landscape change notifier. update sets visibility from
 * the flag and lays the panel out again, and doDispose removes the subscription.
 */
package app.ui.location;

import app.runtime.event.EventListener;
import app.locale.RsLocale;
import lib.ui.control.Button;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.HorizontalLayout;
import app.ui.slider.layout.LayoutAlgorithm;
import app.ui.slider.layout.VerticalLayout;
import yo.lib.yogl.stage.YoStage;

public class LandscapePreviewPanel extends LayoutControl {
    private EventListener landscapeListener = new LandscapeChangeListener(this);
    private EventListener selectListener = new SelectClickListener(this);
    private EventListener cancelListener = new CancelClickListener(this);
    HudScreenBase hud;

    public LandscapePreviewPanel(HudScreenBase hudScreenBase) {
        // The layout comes from a static helper because the super call must come first, before
        // fields such as hud are assigned.
        super(createLayout(hudScreenBase));

        this.hud = hudScreenBase;
        YoStage stage = this.hud.yoStage;

        Button title = new Button();
        // The title is a Button used only as a label; turning interaction off keeps it from
        // reacting to taps.
        title.setInteractive(false);
        title.init();
        title.setText(RsLocale.translate("Landscape") + " - " + RsLocale.translate("Preview"));
        title.apply();
        addChild(title);

        float scale = this.hud.stage.getKeyHandler().scale;
        VerticalLayout actionsLayout = new VerticalLayout();
        // Items are spaced 20 scaled units apart, for example 40 pixels at scale 2.
        actionsLayout.setItemSpacing(20f * scale);
        actionsLayout.setJustify(2);
        LayoutControl actionsPanel = new LayoutControl(actionsLayout);
        addChild(actionsPanel);

        Button select = new Button();
        select.init();
        select.setText(RsLocale.translate("Select"));
        actionsPanel.addChild(select);
        select.onAction.add(this.selectListener);

        Button cancel = new Button();
        cancel.init();
        cancel.setText(RsLocale.translate("Cancel"));
        actionsPanel.addChild(cancel);
        cancel.onAction.add(this.cancelListener);

        // apply runs once both action buttons are in the column.
        actionsPanel.apply();

        stage.onLandscapeChange.add(this.landscapeListener);
    }

    /**
     * Visibility follows the stage's landscapePreview flag, and invalidate followed by apply lays
     * the panel out again immediately.
     */
    final void update() {
        YoStage stage = this.hud.yoStage;
        float scale = this.hud.stage.getKeyHandler().scale;
        setVisible(stage.landscapePreview);
        invalidate();
        apply();
    }

    /**
     * Removes the stage subscription added in the constructor before the base class disposes the
     * control.
     */
    @Override
    public void doDispose() {
        this.hud.yoStage.onLandscapeChange.remove(this.landscapeListener);
        super.doDispose();
    }

    /**
     * Runs update when the panel joins a stage, so its visibility matches the current preview
     * state from the start.
     */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();

        update();
    }

    /**
     * Builds a horizontal layout with 20 scaled units between the title and the action column.
     */
    private static LayoutAlgorithm createLayout(HudScreenBase hudScreenBase) {
        float scale = hudScreenBase.stage.getKeyHandler().scale;
        HorizontalLayout layout = new HorizontalLayout();
        layout.setItemSpacing(20f * scale);
        layout.setAlignment(5);
        return layout;
    }
}
