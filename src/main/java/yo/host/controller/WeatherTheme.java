/*
 * Builds the host's visual theme. The constructor reads the UI scale and registers one styler
 * object per control class, some under an extra style name such as "game-button" or "background".
 * It then loads texture regions from the current session's atlas and derives nine-slice specs and
 * font styles from that scale. Each styler's handle casts the control it is given and assigns
 * skins, fonts, sizes and paddings from the textures and font styles the enclosing theme holds.
 * Every private skin builder creates a new object on each call, so no two controls get the same
 * skin instance. Sizes are base units multiplied by the scale, chosen by the DeviceConfig phone,
 * tablet and large-screen flags.
 */
package yo.host.controller;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Quad;
import app.display.Rectangle;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.core.display.text.FontStyle;
import app.core.display.text.TextIcon;
import app.locale.RsLocale;
import app.ui.box.NineSliceImage;
import app.ui.box.ThreePartImage;
import lib.ui.control.Button;
import app.ui.control.ContentControl;
import app.ui.control.Control;
import app.ui.control.Skin;
import app.core.ui.control.StateSkin;
import app.ui.control.Tooltip;
import app.ui.control.TooltipContent;
import app.ui.control.UiManager;
import app.core.ui.texture.ImageSpec;
import app.core.ui.texture.NineSliceSpec;
import app.runtime.ui.texture.TextureAtlas;
import app2.ThreadSession;
import client.ui.weather.location.DefaultSkinnable;
import app.ui.location.ForecastNavigationBar;
import app.ui.location.LocationButton;
import scene.app.ui.location.LocationPanel;
import client.ui.weather.location.NotificationIcon;
import main.app.phone.bottom.BottomPanel;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.TimeIndicator;
import yo.lib.yogl.ui.TimeLabel;
import yo.lib.yogl.ui.crumbBar.CrumbBar;
import yo.lib.yogl.ui.forecastPanel.DayTile;
import yo.lib.yogl.ui.forecastPanel.DayTileSeparator;
import yo.lib.yogl.ui.forecastPanel.DayTileSkin;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.classic.ClassicInspector;
import yo.lib.yogl.ui.inspector.phone.PhoneInspector;
import yo.lib.yogl.ui.timeBar.TemperatureLayer;
import yo.lib.yogl.ui.timeBar.TimeBar;
import yo.lib.yogl.ui.timeBar.TimeBarCursor;
import yo.lib.yogl.ui.weather.WeatherStatePanel;
import yo.tv.ui.TvPanel;
import yo.wallpaper.render.WallpaperPanel;

/**
 * Theme that styles the host's controls: skins, font styles and sizes scaled by the UI scale.
 */
public class WeatherTheme extends Skin {
    /**
     * Shared mutable statics that are read when a control is styled, not when the theme is built.
     * getBackgroundFill, getFocusFill, ForecastPanelStyler and the phone inspector stylers read
     * them, so a change reaches only controls styled afterwards.
     */
    public static float backgroundAlpha = 0.55F;
    public static int backgroundColor = 8224125;
    public static int fillColor = 8224125;
    public static int lightFontColor = 16777215;
    /**
     * Multiplier for every size in this theme. The constructor overwrites the initial 1.0 with the
     * UiManager scale before anything reads it.
     */
    private float scale = 1.0F;
    /**
     * These textures are cached once by the constructor and reused by the stylers. Each styled
     * control gets new images or quads built over them, while the region or spec itself is shared.
     */
    private ImageSpec liveButtonTexture;
    private NineSliceSpec invertedTabTexture;
    private ImageSpec timeStripeTexture;
    private TextureRegion cursorTexture;
    private TextureRegion cursorShadowTexture;
    private TextureRegion cursorDotTexture;
    private TextureRegion cursorGlowTexture;

    /**
     * Registering only hands over styler instances. The stylers read the texture and font fields
     * assigned further down when their handle runs, so those fields hold values only if styling
     * happens after this constructor returns.
     */
    public WeatherTheme(UiManager uiManager) {
        this.scale = uiManager.scale;
        this.register(new WeatherTheme.BackgroundButtonStyler(), Button.class);
        this.register(new WeatherTheme.GameButtonStyler(), Button.class, "game-button");
        this.register(new WeatherTheme.AlarmPromptButtonStyler(), Button.class, "alarm-prompt-button");
        this.register(new WeatherTheme.LiveButtonStyler(), Button.class, "yo-live-button");
        this.register(new WeatherTheme.TransparentButtonStyler(), Button.class, "yo-transparent-button");
        this.register(new WeatherTheme.TvButtonStyler(), Button.class, "tv-button");
        this.register(new WeatherTheme.TooltipStyler(), Tooltip.class);
        this.register(new WeatherTheme.ButtonSkinStyler(), ContentControl.class);
        this.register(new WeatherTheme.ButtonInspectorStyler(), LocationButton.class);
        this.register(new WeatherTheme.LabelStyler(), ForecastNavigationBar.class);
        this.register(new WeatherTheme.TimeLabelStyler(), TimeLabel.class);
        this.register(new WeatherTheme.TimeIndicatorStyler(), TimeIndicator.class);
        this.register(new WeatherTheme.InspectorFolderStyler(), InspectorFolder.class);
        this.register(new WeatherTheme.TemperatureIndicatorStyler(), TemperatureIndicator.class);
        this.register(new WeatherTheme.PhoneInspectorStyler(), PhoneInspector.class);
        this.register(new WeatherTheme.PhoneInspectorBackgroundStyler(), PhoneInspector.class, "background");
        this.register(new WeatherTheme.ClassicInspectorStyler(), ClassicInspector.class);
        this.register(new WeatherTheme.ClassicInspectorBackgroundStyler(), ClassicInspector.class, "background");
        this.register(new WeatherTheme.CrumbBarStyler(), CrumbBar.class);
        this.register(new WeatherTheme.NotificationIconStyler(), NotificationIcon.class);
        this.register(new WeatherTheme.CrumbFontStyler(), BottomPanel.class);
        this.register(new WeatherTheme.TimeBarStyler(), TimeBar.class);
        this.register(new WeatherTheme.ForecastPanelStyler(), ForecastPanel.class);
        this.register(new WeatherTheme.DayTileStyler(), DayTile.class);
        this.register(new WeatherTheme.DayTileSeparatorStyler(), DayTileSeparator.class);
        this.register(new WeatherTheme.ButtonDefaultSkinStyler(), ContentControl.class);
        this.register(new WeatherTheme.WeatherStatePanelStyler(), WeatherStatePanel.class);
        this.register(new WeatherTheme.DefaultSkinStyler(), LocationPanel.class);
        this.register(new WeatherTheme.DefaultSkinStyler(), WallpaperPanel.class);
        this.register(new WeatherTheme.TvPanelStyler(), TvPanel.class);
        // The atlas comes from the session that is current on the constructing thread. Several
        // stylers look the atlas up again at styling time instead of reusing this one.
        TextureAtlas atlas = ThreadSession.current().worker;
        float unit = this.scale;
        // Both measures of the live button spec are multiplied by the scale. LiveButtonStyler
        // wraps this spec in two separate ThreePartImages, one for the up skin and one for the
        // focused skin.
        this.liveButtonTexture = new ImageSpec(atlas.getRegion("live-button-up"), 15.0F * unit, 2.0F * unit, ImageSpec.DEFAULT_FIT);
        TextureRegion region = atlas.getRegion("round-rect");
        float sliceUnit = this.scale;
        // The round-rect insets are scaled but not floored, so fractional scales keep their
        // fractions: at scale 1.5 they are 18, 18, 6 and 7.5. This spec becomes titleStyle, the
        // nine-slice behind most background skins.
        Rectangle slices = new Rectangle(sliceUnit * 12.0F, 12.0F * sliceUnit, 4.0F * sliceUnit, 5.0F * sliceUnit);
        this.titleStyle = new NineSliceSpec(region, slices);
        region = atlas.getRegion("round-tab");
        sliceUnit = this.scale;
        // The tab insets are floored to whole pixels. At scale 1.5, 6 and 16 become 9 and 24; at
        // scale 1.33 they become 7 and 21 rather than 7.98 and 21.28. This spec becomes bodyStyle,
        // the front half of the day tile skins.
        slices = new Rectangle((float) Math.floor(sliceUnit * 6.0F), (float) Math.floor(sliceUnit * 6.0F), (float) Math.floor(sliceUnit * 16.0F), (float) Math.floor(sliceUnit * 6.0F));
        this.bodyStyle = new NineSliceSpec(region, slices);
        region = atlas.getRegion("round-tab-inverted");
        sliceUnit = this.scale;
        // The inverted tab uses exactly the same floored insets as the regular tab. DayTileStyler
        // pairs the two as the back and front halves of a DayTileSkin.
        slices = new Rectangle((float) Math.floor(sliceUnit * 6.0F), (float) Math.floor(sliceUnit * 6.0F), (float) Math.floor(sliceUnit * 16.0F), (float) Math.floor(sliceUnit * 6.0F));
        this.invertedTabTexture = new NineSliceSpec(region, slices);
        region = atlas.getRegion("time-stripe-round");
        unit = this.scale;
        // The time stripe measures are 14 and 5 times the scale. sliceUnit is reused here only to
        // hold the second value.
        sliceUnit = unit * 5.0F;
        this.timeStripeTexture = new ImageSpec(region, unit * 14.0F, sliceUnit);
        // The four cursor regions are kept separately. TimeBarStyler wraps each one in a new
        // TexturedQuad for every time bar it styles.
        this.cursorTexture = atlas.getRegion("cursor");
        this.cursorShadowTexture = atlas.getRegion("cursor-shadow");
        this.cursorDotTexture = atlas.getRegion("cursor-dot");
        this.cursorGlowTexture = atlas.getRegion("cursor-glow");
        // Font styles are fixed here from the device flags and scale, so a later change to either
        // is not reflected. On a phone that is neither tablet nor large screen at scale 2, the
        // sizes are header 30, body 36, footer 58, side 32, overlay 24 and fallback 86.
        this.headerLayout = new FontStyle("sans-serif", this.getSmallFontSize());
        this.bodyLayout = new FontStyle("sans-serif", this.getMediumFontSize());
        this.footerLayout = new FontStyle("sans-serif-light", this.getWindFontSize());
        this.sideLayout = new FontStyle("sans-serif", this.getIconSize());
        this.overlayLayout = new FontStyle("sans-serif", this.getTinyFontSize());
        this.fallbackLayout = new FontStyle("sans-serif-light", this.getTemperatureFontSize());
    }

    /**
     * Builds a quad skin with alpha fixed at 1 and focus alpha 1, taking its color from the
     * "focusColor" property. It serves as the focused skin for TV buttons, TV panels, transparent
     * buttons and content controls.
     */
    private StateSkin getFocusedSkin() {
        Quad quad = new Quad();
        StateSkin skin = new StateSkin(quad);
        skin.name = "skin";
        skin.setAlpha(1.0F);
        skin.setColorProperty("focusColor");
        skin.setFocusAlpha(1.0F);
        return skin;
    }

    /**
     * Builds a quad skin that reads the dark background keys in its normal state and the regular
     * background keys in its dark state, the reverse of getBackgroundSkin. Day tiles, day tile
     * separators and the forecast navigation bar use it.
     */
    private DisplayObject getDarkBackgroundSkin() {
        Quad quad = new Quad();
        StateSkin skin = new StateSkin(quad);
        skin.name = "skin";
        skin.setAlphaProperty("darkBackgroundAlpha");
        skin.setColorProperty("darkBackgroundColor");
        skin.setDarkAlphaKey("backgroundAlpha");
        skin.setDarkColorKey("backgroundColor");
        return skin;
    }

    /**
     * Builds a StateSkin with no child display object and a starting alpha of 0, reading the dark
     * background keys in both normal and dark state. It is the default skin for transparent
     * buttons and location buttons.
     */
    private StateSkin getTransparentSkin() {
        StateSkin skin = new StateSkin();
        skin.setAlphaProperty("darkBackgroundAlpha");
        skin.setColorProperty("darkBackgroundColor");
        skin.setAlpha(0.0F);
        skin.setDarkAlphaKey("darkBackgroundAlpha");
        skin.setDarkColorKey("darkBackgroundColor");
        return skin;
    }

    /**
     * Wraps a titleStyle nine-slice in a StateSkin that reads "backgroundAlpha" and
     * "backgroundColor" and switches to the dark keys in dark state. The variable is reassigned
     * from the image to the wrapper, which is why the following lines cast to StateSkin.
     */
    private DisplayObject getBackgroundSkin() {
        DisplayObject skin = new NineSliceImage(this.titleStyle);
        skin = new StateSkin(skin);
        ((StateSkin) skin).setAlphaProperty("backgroundAlpha");
        ((StateSkin) skin).setColorProperty("backgroundColor");
        ((StateSkin) skin).setDarkAlphaKey("darkBackgroundAlpha");
        ((StateSkin) skin).setDarkColorKey("darkBackgroundColor");
        return skin;
    }

    /**
     * Builds a plain quad colored from fillColor and backgroundAlpha as they are at call time.
     * Unlike the StateSkin builders, it carries no property keys, so it does not follow theme
     * state changes.
     */
    private Quad getBackgroundFill() {
        Quad quad = new Quad();
        quad.setColor(fillColor);
        quad.setAlpha(backgroundAlpha);
        return quad;
    }

    /**
     * Builds the same fill as getBackgroundFill but returns it under the DisplayContainer type,
     * which is the type DayTileSeparatorStyler assigns as the selected skin.
     */
    private DisplayContainer getFocusFill() {
        Quad quad = new Quad();
        quad.setColor(fillColor);
        quad.setAlpha(backgroundAlpha);
        return quad;
    }

    /**
     * The phone flag is tested first, so a device flagged as both phone and large screen gets the
     * phone size. At scale 1.5 the results are 24 for phones, 39 for large screens and 48 for
     * other devices.
     */
    private int getIconSize() {
        if (DeviceConfig.isPhone) {
            return Math.round(this.scale * 16.0F);
        } else {
            return DeviceConfig.isLargeScreen ? Math.round(this.scale * 26.0F) : Math.round(this.scale * 32.0F);
        }
    }

    /**
     * Tablets and large screens use 21 units and all other devices 18. Math.round gives whole
     * sizes, so scale 1.25 yields 26 or 23, since 22.5 rounds up.
     */
    private int getMediumFontSize() {
        return !DeviceConfig.isTablet && !DeviceConfig.isLargeScreen ? Math.round(this.scale * 18.0F) : Math.round(this.scale * 21.0F);
    }

    /**
     * Phones use 15 units and other devices 17, so scale 2 gives 30 or 34.
     */
    private int getSmallFontSize() {
        return DeviceConfig.isPhone ? Math.round(this.scale * 15.0F) : Math.round(this.scale * 17.0F);
    }

    /**
     * Phones use 12 units and other devices 18, so scale 1.5 gives 18 or 27.
     */
    private int getTinyFontSize() {
        return DeviceConfig.isPhone ? Math.round(this.scale * 12.0F) : Math.round(this.scale * 18.0F);
    }

    /**
     * Temperature digits use 43 units on phones and 50 elsewhere. At scale 1.5 the phone value
     * 64.5 rounds up to 65, and the other value is 75.
     */
    private int getTemperatureFontSize() {
        return DeviceConfig.isPhone ? Math.round(this.scale * 43.0F) : Math.round(this.scale * 50.0F);
    }

    /**
     * The large-screen flag is checked before the phone flag and gives 35 units. Otherwise
     * non-phones get 42 and phones 29, so scale 2 gives 70, 84 or 58.
     */
    private int getWindFontSize() {
        if (DeviceConfig.isLargeScreen) {
            return Math.round(this.scale * 35.0F);
        } else {
            return !DeviceConfig.isPhone ? Math.round(this.scale * 42.0F) : Math.round(this.scale * 29.0F);
        }
    }

    /**
     * Sets base metrics shared by the background, game, alarm prompt, transparent and TV button
     * stylers. Each of them calls this first and then overrides selected values, so these are
     * defaults only. At scale 2 the paddings are 8, 8, 16 and 16, the corner radius is 12, the
     * minimum size is 66 and the minimum touch area is 88.
     */
    private void styleButton(Button button) {
        button.setPaddingLeft(this.scale * 4.0F);
        button.setPaddingTop(4.0F * this.scale);
        button.setPaddingRight(8.0F * this.scale);
        button.setPaddingBottom(8.0F * this.scale);
        button.setCornerRadius(6.0F * this.scale);
        button.setMinWidth(33.0F * this.scale);
        button.setMinHeight(33.0F * this.scale);
        button.minTouchWidth = 44.0F * this.scale;
        button.minTouchHeight = 44.0F * this.scale;
        button.fontStyle = this.bodyLayout;
        button.setAlphaProperty("alpha");
        button.setColorProperty("color");
    }

    /**
     * Nothing is rebuilt on reset, so the textures and font styles stay as the constructor
     * computed them.
     */
    @Override
    protected void onReset() {
    }

    /**
     * This styler is registered for both LocationPanel and WallpaperPanel, and both are cast to
     * DefaultSkinnable. Each styled panel gets its own background skin.
     */
    private class DefaultSkinStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ((DefaultSkinnable) control).setDefaultSkin(WeatherTheme.this.getBackgroundSkin());
        }
    }

    /**
     * Gives the panel the same background skin as other panels, but through WeatherStatePanel's
     * own setter.
     */
    private class WeatherStatePanelStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ((WeatherStatePanel) control).setDefaultSkin(WeatherTheme.this.getBackgroundSkin());
        }
    }

    private class DayTileSeparatorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // The default skin is the reversed dark background. The selected skin is a plain fill
            // that reads the static colors at styling time.
            DayTileSeparator separator = (DayTileSeparator) control;
            separator.setDefaultSkin(WeatherTheme.this.getDarkBackgroundSkin());
            separator.selectedSkin = WeatherTheme.this.getFocusFill();
        }
    }

    private class DayTileStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            DayTile tile = (DayTile) control;
            // An unselected tile gets the reversed dark background. A selected tile gets a
            // DayTileSkin that pairs a bodyStyle front with an inverted-tab back.
            tile.setDefaultSkin(WeatherTheme.this.getDarkBackgroundSkin());
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.bodyStyle);
            StateSkin frontSkin = new StateSkin(image);
            frontSkin.name = "front";
            frontSkin.setAlphaProperty("backgroundAlpha");
            frontSkin.setColorProperty("backgroundColor");
            // The front half keeps the regular background keys in its dark state too, so it does
            // not switch the way getBackgroundSkin does.
            frontSkin.setDarkAlphaKey("backgroundAlpha");
            frontSkin.setDarkColorKey("backgroundColor");
            image = new NineSliceImage(WeatherTheme.this.invertedTabTexture);
            StateSkin backSkin = new StateSkin(image);
            backSkin.name = "back";
            backSkin.setAlphaProperty("darkBackgroundAlpha");
            backSkin.setColorProperty("darkBackgroundColor");
            // The back half reads the dark background keys in both states.
            backSkin.setDarkAlphaKey("darkBackgroundAlpha");
            backSkin.setDarkColorKey("darkBackgroundColor");
            DisplayObject tileSkin = new DayTileSkin(frontSkin, backSkin);
            tileSkin.name = "skin";
            tile.setSelectedSkin(tileSkin);
            // The focused skin and focusedColor are assigned only when AppLog.disableFocusSkin is
            // false. Otherwise this styler leaves both untouched.
            if (!AppLog.disableFocusSkin) {
                image = new NineSliceImage(WeatherTheme.this.bodyStyle);
                StateSkin frontFocusedSkin = new StateSkin(image);
                frontFocusedSkin.name = "frontFocusedSkin";
                // In the focused version, the front switches to a fixed alpha with the
                // "focusColor" property.
                frontFocusedSkin.setAlpha(1.0F);
                frontFocusedSkin.setColorProperty("focusColor");
                frontFocusedSkin.setFocusAlpha(1.0F);
                image = new NineSliceImage(WeatherTheme.this.invertedTabTexture);
                StateSkin backFocusedSkin = new StateSkin(image);
                backFocusedSkin.name = "backFocusedSkin";
                // The back of the focused tile keeps the dark background properties and sets no
                // dark keys.
                backFocusedSkin.setAlphaProperty("darkBackgroundAlpha");
                backFocusedSkin.setColorProperty("darkBackgroundColor");
                tileSkin = new DayTileSkin(frontFocusedSkin, backFocusedSkin);
                tileSkin.name = "skin";
                tile.setFocusedSkin(tileSkin);
                tile.focusedColor = 16777215;
            }

            // Small tile text uses the header style and medium tile text uses the body style.
            tile.smallFontStyle = WeatherTheme.this.headerLayout;
            tile.mediumFontStyle = WeatherTheme.this.bodyLayout;
        }
    }

    private class ForecastPanelStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ForecastPanel panel = (ForecastPanel) control;
            // The forecast panel receives raw values from the statics rather than a skin object,
            // read at the moment it is styled.
            panel.background = WeatherTheme.backgroundColor;
            panel.backgroundAlpha = WeatherTheme.backgroundAlpha;
        }
    }

    private class TimeBarStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            TimeBar bar = (TimeBar) control;
            // Phone values are assigned first and replaced on other devices, and floor keeps them
            // on whole pixels. At scale 1.5 a phone bar is 96 high with a 37 margin, and any other
            // bar is 127 high with a 60 margin; both get a gap of 6.
            float height = (float) Math.floor(64.0F * WeatherTheme.this.scale);
            bar.sideMargin = (float) Math.floor(25.0F * WeatherTheme.this.scale);
            bar.gap = (float) Math.floor(WeatherTheme.this.scale * 4.0F);
            if (!DeviceConfig.isPhone) {
                height = (float) Math.floor(85.0F * WeatherTheme.this.scale);
                bar.sideMargin = (float) Math.floor(40.0F * WeatherTheme.this.scale);
                bar.gap = (float) Math.floor(WeatherTheme.this.scale * 4.0F);
            }

            bar.setHeight(height);
            // Each bar gets a new stripe image built from the shared stripe spec.
            ThreePartImage stripe = new ThreePartImage(WeatherTheme.this.timeStripeTexture);
            stripe.name = "timeStripe";
            bar.getTimeLayer().setStripe(stripe);
            // The time layer is 24 units high, or 15 on phones, without flooring, which gives 36
            // or 22.5 at scale 1.5.
            height = 24.0F * WeatherTheme.this.scale;
            height = DeviceConfig.isPhone ? 15.0F * WeatherTheme.this.scale : height;
            bar.getTimeLayer().setHeight(height);
            TimeBarCursor cursor = bar.getCursor();
            // Each cursor part gets its own new quad over the cached regions.
            cursor.setBody(new TexturedQuad(WeatherTheme.this.cursorTexture));
            cursor.setShadow(new TexturedQuad(WeatherTheme.this.cursorShadowTexture));
            cursor.setDot(new TexturedQuad(WeatherTheme.this.cursorDotTexture));
            cursor.setGlow(new TexturedQuad(WeatherTheme.this.cursorGlowTexture));
            TemperatureLayer temperatureLayer = bar.getTemperatureLayer();
            temperatureLayer.fontStyle = WeatherTheme.this.bodyLayout;
            // The temperature layer is 24 units high, or 21.5 on phones, which gives 36 or 32.25
            // at scale 1.5.
            height = 24.0F * WeatherTheme.this.scale;
            height = DeviceConfig.isPhone ? 21.5F * WeatherTheme.this.scale : height;
            temperatureLayer.setHeight(height);
            // The time layer uses the overlay (tiny) style, while the temperature layer uses the
            // body style.
            bar.getTimeLayer().fontStyle = WeatherTheme.this.overlayLayout;
        }
    }

    private class ClassicInspectorBackgroundStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // This is the "background" variant. It sets the same fonts as ClassicInspectorStyler
            // plus a titleStyle skin that reads the regular background keys but, unlike
            // getBackgroundSkin, sets no dark keys.
            ClassicInspector inspector = (ClassicInspector) control;
            inspector.fontStyle = WeatherTheme.this.bodyLayout;
            inspector.smallFontStyle = WeatherTheme.this.headerLayout;
            inspector.temperatureFontStyle = WeatherTheme.this.fallbackLayout;
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.name = "skin";
            inspector.skin = skin;
        }
    }

    private class ClassicInspectorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // Sets fonts only and leaves the inspector's skin as it is.
            ClassicInspector inspector = (ClassicInspector) control;
            inspector.fontStyle = WeatherTheme.this.bodyLayout;
            inspector.smallFontStyle = WeatherTheme.this.headerLayout;
            inspector.temperatureFontStyle = WeatherTheme.this.fallbackLayout;
        }
    }

    private class PhoneInspectorBackgroundStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // The phone variant uses the header style for both normal and small text and takes its
            // font color from the lightFontColor static. It adds the same background skin without
            // dark keys.
            PhoneInspector inspector = (PhoneInspector) control;
            inspector.fontStyle = WeatherTheme.this.headerLayout;
            inspector.smallFontStyle = WeatherTheme.this.headerLayout;
            inspector.temperatureFontStyle = WeatherTheme.this.fallbackLayout;
            inspector.windFontStyle = WeatherTheme.this.footerLayout;
            inspector.fontColor = WeatherTheme.lightFontColor;
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.name = "skin";
            inspector.skin = skin;
        }
    }

    private class PhoneInspectorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // Sets the same fonts and color as the phone background variant, but no skin.
            PhoneInspector inspector = (PhoneInspector) control;
            inspector.fontStyle = WeatherTheme.this.headerLayout;
            inspector.smallFontStyle = WeatherTheme.this.headerLayout;
            inspector.temperatureFontStyle = WeatherTheme.this.fallbackLayout;
            inspector.windFontStyle = WeatherTheme.this.footerLayout;
            inspector.fontColor = WeatherTheme.lightFontColor;
        }
    }

    private class TemperatureIndicatorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            TemperatureIndicator indicator = (TemperatureIndicator) control;
            // Non-phone sizes are scaled by a further 1.4, and the touch area is 40 units larger
            // in each dimension. At scale 1.5 a phone indicator is 210 by 67.5 with a 270 by 127.5
            // touch area; other devices get about 294 by 94.5 with a 354 by 154.5 touch area.
            float width = 140.0F * WeatherTheme.this.scale;
            float height = 45.0F * WeatherTheme.this.scale;
            if (!DeviceConfig.isPhone) {
                width *= 1.4F;
                height *= 1.4F;
            }

            indicator.setSize(width, height);
            indicator.minTouchHeight = height + 40.0F * WeatherTheme.this.scale;
            indicator.minTouchWidth = width + 40.0F * WeatherTheme.this.scale;
            indicator.fontStyle = WeatherTheme.this.fallbackLayout;
        }
    }

    private class InspectorFolderStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            InspectorFolder folder = (InspectorFolder) control;
            // Builds the same skin as getBackgroundSkin, but inline, and assigns it to the
            // folder's skin field instead of a default-skin setter.
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.setDarkAlphaKey("darkBackgroundAlpha");
            skin.setDarkColorKey("darkBackgroundColor");
            folder.skin = skin;
        }
    }

    private class CrumbFontStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ((BottomPanel) control).fontStyle = WeatherTheme.this.headerLayout;
        }
    }

    private class NotificationIconStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            NotificationIcon icon = (NotificationIcon) control;
            // The atlas is looked up from the session current on the styling thread, not the one
            // read by the constructor. Both icons get new quads.
            TextureAtlas atlas = ThreadSession.current().worker;
            TexturedQuad quad = new TexturedQuad(atlas.getRegion("ic_circle_container_24dp"));
            icon.containerIcon = quad;
            quad = new TexturedQuad(atlas.getRegion("ic_refresh_white_24dp"));
            icon.refreshIcon = quad;
        }
    }

    private class CrumbBarStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            CrumbBar bar = (CrumbBar) control;
            // The crumb textures are also looked up at styling time, and the regions are passed to
            // the bar without wrapping.
            TextureAtlas atlas = ThreadSession.current().worker;
            bar.setSelectedCrumbTexture(atlas.getRegion("android-crumb-selected"));
            bar.setCrumbTexture(atlas.getRegion("android-crumb"));
        }
    }

    private class ButtonDefaultSkinStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ((ContentControl) control).setDefaultSkin(WeatherTheme.this.getBackgroundSkin());
        }
    }

    /**
     * The indicator gets the standard background skin, and its transparent skin is cleared to
     * null.
     */
    private class TimeIndicatorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            TimeIndicator indicator = (TimeIndicator) control;
            indicator.setDefaultSkin(WeatherTheme.this.getBackgroundSkin());
            indicator.setTransparentSkin(null);
        }
    }

    private class TimeLabelStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            TimeLabel label = (TimeLabel) control;
            // The time text uses the footer (wind-size) style and the am/pm text uses the side
            // (icon-size) style. On a phone at scale 2 these are 58 and 32.
            label.fontStyle = WeatherTheme.this.footerLayout;
            label.ampmFontStyle = WeatherTheme.this.sideLayout;
        }
    }

    private class LabelStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ForecastNavigationBar bar = (ForecastNavigationBar) control;
            // The inset is 0 at any scale. The bar's content is the reversed dark background, and
            // it gets the body font style.
            bar.edgeInset = 0.0F * WeatherTheme.this.scale;
            bar.setContent(WeatherTheme.this.getDarkBackgroundSkin());
            bar.icon = WeatherTheme.this.bodyLayout;
        }
    }

    private class TvPanelStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            TvPanel panel = (TvPanel) control;
            // The panel gets its own alpha and color keys, a default skin equal to
            // getBackgroundSkin but built inline, and the shared focused skin.
            panel.setAlphaKey("alpha");
            panel.setColorKey("color");
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.setDarkAlphaKey("darkBackgroundAlpha");
            skin.setDarkColorKey("darkBackgroundColor");
            panel.setDefaultSkin(skin);
            panel.setFocusedSkin(WeatherTheme.this.getFocusedSkin());
        }
    }

    /**
     * Location buttons get the transparent skin as their default.
     */
    private class ButtonInspectorStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ((ContentControl) control).setDefaultSkin(WeatherTheme.this.getTransparentSkin());
        }
    }

    private class ButtonSkinStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            ContentControl contentControl = (ContentControl) control;
            // A content control's default skin is a plain fill read from the statics, and its
            // focused skin is the shared focus skin.
            contentControl.setDefaultSkin(WeatherTheme.this.getBackgroundFill());
            contentControl.setFocusedSkin(WeatherTheme.this.getFocusedSkin());
        }
    }

    private class TooltipStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            Tooltip tooltip = (Tooltip) control;
            // The pointer region is looked up at styling time. Its pivot X is set to half its
            // width, so it is placed around its horizontal center.
            TextureAtlas atlas = ThreadSession.current().worker;
            TextureRegion region = atlas.getRegion("tooltip-pointer");
            TexturedQuad pointer = new TexturedQuad(region);
            pointer.setPivotX(pointer.getWidth() / 2.0F);
            tooltip.setTooltipContent(new TooltipContent(pointer));
            tooltip.setFontStyle(WeatherTheme.this.bodyLayout);
            tooltip.setContentColor(6791472);
        }
    }

    private class TvButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // Starts from the base metrics, then replaces the 4, 4, 8, 8 padding with a uniform 4
            // units and the 33-unit minimum size with 53. The 44-unit touch minimum is kept, and
            // the button is made focusable.
            Button button = (Button) control;
            WeatherTheme.this.styleButton(button);
            float size = 4.0F * WeatherTheme.this.scale;
            button.setPaddingLeft(size);
            button.setPaddingTop(size);
            button.setPaddingRight(size);
            button.setPaddingBottom(size);
            size = 53.0F * WeatherTheme.this.scale;
            button.setMinWidth(size);
            button.setMinHeight(size);
            button.fontStyle = WeatherTheme.this.bodyLayout;
            button.setDefaultSkin(WeatherTheme.this.getBackgroundSkin());
            button.setFocusedSkin(WeatherTheme.this.getFocusedSkin());
            button.setFocusable(true);
        }
    }

    private class TransparentButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // Keeps the base metrics unchanged and adds the transparent default skin and the
            // shared focused skin.
            Button button = (Button) control;
            WeatherTheme.this.styleButton(button);
            button.setDefaultSkin(WeatherTheme.this.getTransparentSkin());
            button.setFocusedSkin(WeatherTheme.this.getFocusedSkin());
        }
    }

    private class AlarmPromptButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            Button button = (Button) control;
            WeatherTheme.this.styleButton(button);
            // All four paddings become 8 units, replacing the base 4, 4, 8, 8.
            float endPadding = 8.0F * WeatherTheme.this.scale;
            float startPadding = 8.0F * WeatherTheme.this.scale;
            button.setPaddingRight(endPadding);
            button.setPaddingBottom(endPadding);
            button.setPaddingLeft(startPadding);
            button.setPaddingTop(startPadding);
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            // The skin has a fixed alpha of 0.4 normally and 0.8 when focused, with the same color
            // constant in both states.
            skin.setAlpha(0.4F);
            skin.setColor(2236962);
            skin.setFocusAlpha(0.8F);
            skin.setFocusColor(2236962);
            button.setDefaultSkin(skin);
        }
    }

    private class LiveButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // The live button does not call styleButton and sets every metric itself. In
            // right-to-left locales, both skin images are mirrored with a scaleX of -1.
            Button button = (Button) control;
            button.supportsRtl = true;
            TextureAtlas atlas = ThreadSession.current().worker;
            DisplayObject image = new ThreePartImage(WeatherTheme.this.liveButtonTexture);
            if (RsLocale.ourRightToLeft) {
                image.setScaleX(-1.0F);
            }

            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.setDarkAlphaKey("darkBackgroundAlpha");
            skin.setDarkColorKey("darkBackgroundColor");
            // The button's alpha and color properties are set here directly, since styleButton is
            // not called.
            button.setAlphaProperty("alpha");
            button.setColorProperty("color");
            // This replaces the name "skin" set above, so the default skin is named "liveButton
            // upSkin" while the focused skin keeps the name "skin".
            skin.name = "liveButton upSkin";
            button.setDefaultSkin(skin);
            DisplayObject focusedImage = new ThreePartImage(WeatherTheme.this.liveButtonTexture);
            if (RsLocale.ourRightToLeft) {
                focusedImage.setScaleX(-1.0F);
            }

            skin = new StateSkin(focusedImage);
            skin.name = "skin";
            skin.setAlpha(1.0F);
            skin.setColorProperty("focusColor");
            skin.setFocusAlpha(1.0F);
            button.setFocusedSkin(skin);
            button.setFocusable(true);
            // The int casts truncate values: at scale 1.5 the corner radius is 18 and the
            // non-phone paddings are 15, 15, 30 and 30.
            button.setCornerRadius((int) (WeatherTheme.this.scale * 12.0F));
            float paddingRight;
            float paddingBottom;
            if (DeviceConfig.isPhone) {
                button.setPaddingLeft(WeatherTheme.this.scale * 0.0F);
                button.setPaddingTop(WeatherTheme.this.scale * 0.0F);
                paddingRight = 5.0F * WeatherTheme.this.scale;
                paddingBottom = 8.0F * WeatherTheme.this.scale;
            } else {
                button.setPaddingLeft((int) (WeatherTheme.this.scale * 10.0F));
                button.setPaddingTop((int) (WeatherTheme.this.scale * 10.0F));
                paddingRight = (int) (WeatherTheme.this.scale * 20.0F);
                paddingBottom = (int) (WeatherTheme.this.scale * 20.0F);
            }

            // Right-to-left swaps the right and bottom values, not left and right. A phone at
            // scale 2 gets right 16 and bottom 10 instead of 10 and 16.
            if (RsLocale.ourRightToLeft) {
                float swap = paddingBottom;
                paddingBottom = paddingRight;
                paddingRight = swap;
            }

            // The casts drop fractions from the phone branch: at scale 1.5, a right padding of 7.5
            // becomes 7.
            button.setPaddingRight((int) paddingRight);
            button.setPaddingBottom((int) paddingBottom);
            button.setTextIcon(new TextIcon(WeatherTheme.this.bodyLayout));
            // The minimum size of 70 by 35 units is truncated, while the touch minimums of 30 wide
            // by 75 high are not.
            button.setMinWidth((int) (WeatherTheme.this.scale * 70.0F));
            button.setMinHeight((int) (WeatherTheme.this.scale * 35.0F));
            button.minTouchWidth = 30.0F * WeatherTheme.this.scale;
            button.minTouchHeight = 75.0F * WeatherTheme.this.scale;
            // The rewind icon's pivot is moved 12 units forward and the icon mirrored in
            // right-to-left locales, or moved back 5 units otherwise. At scale 2 that is plus 24
            // or minus 10 from the existing pivot.
            TexturedQuad rewindIcon = new TexturedQuad(atlas.getRegion("live-rewind"));
            button.setIcon(rewindIcon);
            if (RsLocale.ourRightToLeft) {
                rewindIcon.setScaleX(-1.0F);
                rewindIcon.setPivotX(rewindIcon.getPivotX() + 12.0F * WeatherTheme.this.scale);
            } else {
                rewindIcon.setPivotX(rewindIcon.getPivotX() - 5.0F * WeatherTheme.this.scale);
            }

            button.setColor(16777215);
            button.setAlign(Button.ALIGN_CENTER);
        }
    }

    private class GameButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // After the base metrics, the touch height is raised to 60 units. The alpha and color
            // properties are then cleared to null, which must happen after styleButton sets them
            // to "alpha" and "color".
            Button button = (Button) control;
            WeatherTheme.this.styleButton(button);
            button.minTouchHeight = 60.0F * WeatherTheme.this.scale;
            button.setAlphaProperty(null);
            button.setColorProperty(null);
            TextIcon label = new TextIcon(WeatherTheme.this.bodyLayout);
            label.setColor(16777215);
            label.setAlpha(1.0F);
            button.setTextIcon(label);
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            // The skin uses fixed values: alpha 0.8 normally, 0.6 when focused, and the same color
            // constant in both states.
            skin.setAlpha(0.8F);
            skin.setColor(1130351);
            skin.setFocusColor(1130351);
            skin.setFocusAlpha(0.6F);
            button.setDefaultSkin(skin);
        }
    }

    private class BackgroundButtonStyler extends Skin.Styler {
        @Override
        public void handle(Control control) {
            // The default Button styler is registered without a style name. It applies the base
            // metrics plus a skin built inline that equals getBackgroundSkin.
            Button button = (Button) control;
            WeatherTheme.this.styleButton(button);
            NineSliceImage image = new NineSliceImage(WeatherTheme.this.titleStyle);
            StateSkin skin = new StateSkin(image);
            skin.name = "skin";
            skin.setAlphaProperty("backgroundAlpha");
            skin.setColorProperty("backgroundColor");
            skin.setDarkAlphaKey("darkBackgroundAlpha");
            skin.setDarkColorKey("darkBackgroundColor");
            button.setDefaultSkin(skin);
        }
    }
}
