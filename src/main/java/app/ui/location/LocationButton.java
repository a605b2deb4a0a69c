/*
 * Button content that shows a location name as one full text or as a primary line with an optional
 * secondary line, next to a geolocation icon and an optional search icon. The setters switch
 * between these modes and invalidate. doContentLayout then truncates the labels to the width the
 * icons leave and positions everything, mirrored for right-to-left locales. The labels are created
 * when the button first joins a stage, so layout and updateColors depend on that.
 */
package app.ui.location;

import app.runtime.AppLog;
import app.display.TexturedQuad;
import lib.display.widget.TextLabel;
import app.locale.RsLocale;
import app.ui.control.ContentControl;
import app.ui.control.Skin;
import app.ui.control.UiManager;
import rs.lib.util.GeneralUtils;

public class LocationButton extends ContentControl {
    public TexturedQuad geoLocationIcon;
    public TexturedQuad searchIcon;
    private TextLabel primaryLabel;
    private TextLabel secondaryLabel;
    private String primaryText;
    private String secondaryText;
    private String fullText;
    /**
     * Text width left after padding and icons, recomputed on each layout. It is NaN until the
     * first layout, and wrapTextToField logs NaN as an error.
     */
    public float textMaxWidth = Float.NaN;
    private final ForecastNavigationBar owner;

    public LocationButton(ForecastNavigationBar owner) {
        super(null);
        this.owner = owner;
    }

    /**
     * Setting secondary text does not clear the full text, so the secondary line shows only once
     * full text is null.
     */
    public void setSecondaryText(String secondaryText) {
        if (!GeneralUtils.equalsNullSafe(this.secondaryText, secondaryText)) {
            this.secondaryText = secondaryText;
            this.invalidate();
        }
    }

    /**
     * Non-null full text clears both primary and secondary text, switching to single-label mode;
     * null leaves them unchanged.
     */
    public void setFullText(String fullText) {
        if (!GeneralUtils.equalsNullSafe(this.fullText, fullText)) {
            this.fullText = fullText;
            if (fullText != null) {
                this.primaryText = null;
                this.secondaryText = null;
            }

            this.invalidate();
        }
    }

    /**
     * Non-null primary text clears the full text, while null leaves it in place. An unchanged
     * value returns early, so no relayout is triggered.
     */
    public void setPrimaryText(String primaryText) {
        if (!GeneralUtils.equalsNullSafe(this.primaryText, primaryText)) {
            this.primaryText = primaryText;
            if (primaryText != null) {
                this.fullText = null;
            }

            this.invalidate();
        }
    }

    @Override
    protected void doContentLayout() {
        // Layout is skipped while the width is zero, for example before a size has been set.
        if (this.getWidth() != 0.0F) {
            boolean rtl = RsLocale.ourRightToLeft;
            float scale = this.stage.getKeyHandler().scale;
            float gap = 8.0F * scale;
            // Example at scale 2, width 300, padding 10, a 40-wide search icon and a visible
            // 30-wide geo icon: gap is 16 and the margin 24. That gives 290 - (40 + 48) = 202,
            // then 202 - 30 - 16 = 156 for text.
            float maxWidth = this.getWidth() - this.paddingLeft;
            float x = 12.0F * scale;
            if (this.searchIcon != null) {
                maxWidth -= this.searchIcon.getWidth() + x * 2.0F;
            }

            // geoLocationIcon is used here without a null check, so it must be assigned before
            // layout runs.
            if (this.geoLocationIcon.isVisible()) {
                maxWidth = maxWidth - this.geoLocationIcon.getWidth() - gap;
            }

            this.textMaxWidth = maxWidth;
            // Below 10 pixels, the widths involved are logged for analytics and layout carries on.
            if (maxWidth < 10.0F) {
                AppLog.logAnalyticsAssert("LocationButton.maxWidth is small", "maxWidth=" + maxWidth + ", getIconWidth()=" + this.getWidth() + ", gap=" + gap + ", searchIcon=" + (this.searchIcon != null ? this.searchIcon.getWidth() : "null") + ", geoLocationIcon=" + (this.geoLocationIcon != null ? this.geoLocationIcon.getWidth() : "null, paddingLeft=" + this.paddingLeft));
            }

            // In right-to-left mode, x runs negative from the padding, so items are placed by
            // first subtracting their width.
            float leftX = this.paddingLeft;
            if (rtl) {
                leftX = -leftX;
            }

            float centerY = this.getHeight() / 2.0F;
            TexturedQuad geoIcon = this.geoLocationIcon;
            if (geoIcon.isVisible()) {
                if (rtl) {
                    leftX -= geoIcon.getWidth();
                }

                geoIcon.setX(leftX);
                if (rtl) {
                    leftX -= gap;
                } else {
                    leftX += geoIcon.getWidth() + gap;
                }
            }

            // Full text and a lone primary line rely on the label's own max width; only two-line
            // mode truncates by hand with an ellipsis.
            if (this.fullText != null) {
                this.primaryLabel.setMaxWidth(maxWidth);
                this.primaryLabel.setText(this.fullText);
                this.secondaryLabel.setVisible(false);
            } else {
                boolean showSecondary = this.secondaryText != null;
                this.secondaryLabel.setVisible(showSecondary);
                if (showSecondary) {
                    this.wrapTextToField(this.primaryLabel, this.primaryText, this.textMaxWidth);
                    this.wrapTextToField(this.secondaryLabel, this.secondaryText, this.textMaxWidth);
                } else {
                    this.primaryLabel.setMaxWidth(maxWidth);
                    this.primaryLabel.setText(this.primaryText);
                }
            }

            if (rtl) {
                leftX -= this.primaryLabel.getWidth();
            }

            this.primaryLabel.setX(leftX);
            if (this.secondaryLabel.isVisible()) {
                this.primaryLabel.setY(gap);
                float worldTop = gap + this.primaryLabel.getHeight() + 4.0F * scale;
                this.secondaryLabel.setY(worldTop);
                this.secondaryLabel.setX(leftX);
                if (geoIcon.isVisible()) {
                    geoIcon.setY(this.primaryLabel.getY() + this.primaryLabel.getHeight() / 2.0F - geoIcon.getHeight() / 2.0F);
                }
            } else {
                this.primaryLabel.setY(centerY - this.primaryLabel.getHeight() / 2.0F);
            }

            // This runs for any non-null geo icon and overrides the placement above. The icon's
            // centre goes half the primary line height below the label's top; a 25-pixel line
            // gives 12 by integer division.
            if (this.geoLocationIcon != null) {
                int primaryLineHeight = this.primaryLabel.getFormat().getLineHeight();
                this.geoLocationIcon.setY(this.primaryLabel.getY() + (float)(primaryLineHeight / 2) - this.geoLocationIcon.getHeight() / 2.0F);
            }

            // The search icon sits at the far edge, inside the 12-unit margin. For example, width
            // 300, icon 40 and margin 24 give x 236; right to left, it goes to minus the width
            // plus the margin.
            if (this.searchIcon != null) {
                TexturedQuad searchIcon = this.searchIcon;
                float searchX = this.getWidth() - searchIcon.getWidth() - x;
                searchIcon.setX(rtl ? -this.getWidth() + x : searchX);
                searchIcon.setY(centerY - searchIcon.getHeight() / 2.0F);
            }

        }
    }

    /**
     * The labels are built once from the skin's body and header layouts on the first stage add;
     * later adds reuse them.
     */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        if (this.primaryLabel == null) {
            Skin skin = this.stage.getKeyHandler().rootControl;
            this.primaryLabel = new TextLabel(skin.getBodyLayout());
            this.addChild(this.primaryLabel);
            this.secondaryLabel = new TextLabel(skin.getHeaderLayout());
            this.addChild(this.secondaryLabel);
            this.secondaryLabel.setVisible(false);
        }

    }

    /**
     * Shrinks text to fit maxWidth by removing one trailing character at a time and appending an
     * ellipsis. If "Springfield" is too wide, it tries "Springfiel...", then "Springfie...", and
     * stops at the first version that fits. If every character is removed, the label shows only
     * the ellipsis.
     */
    private void wrapTextToField(TextLabel label, String text, float maxWidth) {
        if (Float.isNaN(maxWidth)) {
            AppLog.analyticsAssert("LocationButton.wrapTextToField(), maxWidth is not NaN.");
        } else {
            // The max width is cleared first so the label reports its natural width for the
            // comparisons.
            label.setMaxWidth(Float.NaN);
            label.setText(text);
            if (text == null) {
                AppLog.analyticsAssert("text is null");
            } else if (label.getWidth() > maxWidth) {
                String truncatedText = text;

                int count;
                // At most 200 characters are removed; text still too wide after that keeps its
                // last truncation and is logged.
                for(count = 0; count < 200; ++count) {
                    if (truncatedText.length() == 0) {
                        break;
                    }

                    truncatedText = truncatedText.substring(0, truncatedText.length() - 1);
                    label.setText(truncatedText + "...");
                    if (label.getWidth() <= maxWidth) {
                        break;
                    }
                }

                if (count == 200) {
                    AppLog.analyticsAssert("LocationButton.wrapTextToField(), too many iterations.");
                }

            }
        }
    }

    /**
     * Applies the UI manager's color and alpha to both labels; the labels must exist, so the
     * button must already have joined a stage.
     */
    public void updateColors() {
        UiManager m = this.stage.getKeyHandler();
        int color = m.getIntProperty("color");
        float alpha = m.getFloatProperty("alpha");
        this.primaryLabel.setColor(color);
        this.primaryLabel.setAlpha(alpha);
        this.secondaryLabel.setColor(color);
        this.secondaryLabel.setAlpha(alpha);
    }
}
