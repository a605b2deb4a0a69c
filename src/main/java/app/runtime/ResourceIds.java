/*
 * Integer Android resource identifiers; DeviceConfig reads isTablet as a boolean resource.
 */
package app.runtime;

public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int isTablet = 2131034121;
}
