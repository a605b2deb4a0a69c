/*
 * Holds a flat table of named int constants that other code reads by name, with no methods or
 * state beyond these fields. Each field is public static final with a literal initializer, so it
 * is a compile-time constant: javac copies the value into every class that reads it, and a changed
 * value reaches those classes only after they are recompiled. Values rise strictly from top to
 * bottom with gaps between some neighbours, and no two fields share a value, so any mix of them
 * can serve as case labels in one switch statement.
 */
package app2;

/**
 * Declared final, so no subclass can exist; callers reach each constant through the class name, as
 * in DrawableIds.icon, and never need an instance.
 */
public final class DrawableIds {
  /**
   * Smallest value in the table; every later field is larger, which keeps the file sorted by value
   * as well as roughly by name.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

  public static final int abc_action_bar_item_background_material = 2131230727;

  public static final int abc_btn_borderless_material = 2131230728;

  public static final int abc_btn_check_material = 2131230729;

  /**
   * This field and the next hold consecutive values, 2131230730 and 2131230731, so the numeric
   * suffixes in the names say nothing about the gap between the values.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

  public static final int abc_btn_colored_material = 2131230732;

  public static final int abc_btn_default_mtrl_shape = 2131230733;

  public static final int abc_btn_radio_material = 2131230734;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

  public static final int abc_cab_background_internal_bg = 2131230739;

  public static final int abc_cab_background_top_material = 2131230740;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

  public static final int abc_control_background_material = 2131230742;

  public static final int abc_dialog_material_background = 2131230743;

  public static final int abc_edit_text_material = 2131230744;

  public static final int abc_ic_ab_back_material = 2131230745;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

  public static final int abc_ic_clear_material = 2131230747;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

  public static final int abc_ic_go_search_api_material = 2131230749;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

  public static final int abc_ic_menu_overflow_material = 2131230752;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

  public static final int abc_ic_search_api_material = 2131230756;

  public static final int abc_ic_star_black_16dp = 2131230757;

  public static final int abc_ic_star_black_36dp = 2131230758;

  public static final int abc_ic_star_black_48dp = 2131230759;

  public static final int abc_ic_star_half_black_16dp = 2131230760;

  public static final int abc_ic_star_half_black_36dp = 2131230761;

  public static final int abc_ic_star_half_black_48dp = 2131230762;

  public static final int abc_ic_voice_search_api_material = 2131230763;

  public static final int abc_item_background_holo_dark = 2131230764;

  public static final int abc_item_background_holo_light = 2131230765;

  public static final int abc_list_divider_material = 2131230766;

  public static final int abc_list_divider_mtrl_alpha = 2131230767;

  public static final int abc_list_focused_holo = 2131230768;

  public static final int abc_list_longpressed_holo = 2131230769;

  public static final int abc_list_pressed_holo_dark = 2131230770;

  public static final int abc_list_pressed_holo_light = 2131230771;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

  public static final int abc_list_selector_background_transition_holo_light = 2131230773;

  public static final int abc_list_selector_disabled_holo_dark = 2131230774;

  public static final int abc_list_selector_disabled_holo_light = 2131230775;

  public static final int abc_list_selector_holo_dark = 2131230776;

  public static final int abc_list_selector_holo_light = 2131230777;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

  public static final int abc_popup_background_mtrl_mult = 2131230779;

  public static final int abc_ratingbar_indicator_material = 2131230780;

  public static final int abc_ratingbar_material = 2131230781;

  public static final int abc_ratingbar_small_material = 2131230782;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

  public static final int abc_seekbar_thumb_material = 2131230788;

  public static final int abc_seekbar_tick_mark_material = 2131230789;

  public static final int abc_seekbar_track_material = 2131230790;

  public static final int abc_spinner_mtrl_am_alpha = 2131230791;

  public static final int abc_spinner_textfield_background_material = 2131230792;

  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

  public static final int abc_textfield_default_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

  public static final int abc_textfield_search_material = 2131230808;

  /**
   * The next field jumps from 2131230809 to 2131230814, so no field here holds 2131230810 through
   * 2131230813; a new constant placed in that range must not reuse a value already taken below.
   */
  public static final int abc_vector_test = 2131230809;

  public static final int avd_hide_password = 2131230814;

  public static final int avd_show_password = 2131230815;

  /**
   * Each _disabled field sits exactly one above its base field, here 2131230823 and 2131230824, a
   * pattern the later pencil and eraser pairs repeat.
   */
  public static final int blue_pencil_with_outline = 2131230823;

  public static final int blue_pencil_with_outline_disabled = 2131230824;

  public static final int btn_round_background = 2131230825;

  public static final int circle_bg = 2131230826;

  /**
   * After circle_bg at 2131230826, values 2131230827 to 2131230829 are unused before this field.
   */
  public static final int common_full_open_on_phone = 2131230830;

  public static final int common_google_signin_btn_icon_dark = 2131230831;

  public static final int common_google_signin_btn_icon_dark_focused = 2131230832;

  public static final int common_google_signin_btn_icon_dark_normal = 2131230833;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230834;

  public static final int common_google_signin_btn_icon_disabled = 2131230835;

  public static final int common_google_signin_btn_icon_light = 2131230836;

  public static final int common_google_signin_btn_icon_light_focused = 2131230837;

  public static final int common_google_signin_btn_icon_light_normal = 2131230838;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131230839;

  public static final int common_google_signin_btn_text_dark = 2131230840;

  public static final int common_google_signin_btn_text_dark_focused = 2131230841;

  public static final int common_google_signin_btn_text_dark_normal = 2131230842;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131230843;

  public static final int common_google_signin_btn_text_disabled = 2131230844;

  public static final int common_google_signin_btn_text_light = 2131230845;

  public static final int common_google_signin_btn_text_light_focused = 2131230846;

  public static final int common_google_signin_btn_text_light_normal = 2131230847;

  public static final int common_google_signin_btn_text_light_normal_background = 2131230848;

  /**
   * The step from 2131230848 to 2131230859 leaves ten values, 2131230849 through 2131230858,
   * unheld by any field.
   */
  public static final int design_bottom_navigation_item_background = 2131230859;

  public static final int design_fab_background = 2131230860;

  public static final int design_ic_visibility = 2131230861;

  public static final int design_ic_visibility_off = 2131230862;

  public static final int design_password_eye = 2131230863;

  public static final int design_snackbar_background = 2131230864;

  public static final int googleg_disabled_color_18 = 2131230874;

  public static final int googleg_standard_color_18 = 2131230875;

  public static final int horizon_bubble = 2131230877;

  public static final int ic_action_about = 2131230878;

  public static final int ic_action_accept = 2131230879;

  public static final int ic_action_back = 2131230880;

  public static final int ic_action_forward = 2131230881;

  public static final int ic_action_picture = 2131230882;

  /**
   * Skips 2131230883 and 2131230884 after ic_action_picture, so the table is not a dense run and
   * its values cannot be turned into array indexes by subtracting the first value.
   */
  public static final int ic_action_undo = 2131230885;

  public static final int ic_add_white_24dp = 2131230888;

  public static final int ic_arrow_back_white_24dp = 2131230898;

  public static final int ic_arrow_down_24dp = 2131230899;

  public static final int ic_autorenew_v = 2131230902;

  /**
   * The initializer wraps onto the next line, but it is still a single literal, so the field stays
   * a compile-time constant like the rest.
   */
  public static final int ic_blue_pencil_with_outline =
      2131230906;

  public static final int ic_close_grey = 2131230911;

  public static final int ic_close_white = 2131230912;

  public static final int ic_crosshairs_grey600_24dp = 2131230914;

  public static final int ic_crosshairs_grey600_36dp = 2131230915;

  public static final int ic_delete_white_24dp = 2131230918;

  public static final int ic_dots_vertical_grey600_24dp = 2131230919;

  public static final int ic_edit_24dp = 2131230920;

  public static final int ic_edit_24dp_blu = 2131230921;

  public static final int ic_edit_24dp_blu_v = 2131230922;

  public static final int ic_empty = 2131230923;

  public static final int ic_home_grey600_24dp = 2131230938;

  public static final int ic_home_grey600_36dp = 2131230939;

  public static final int ic_home_outline_white_36dp = 2131230940;

  public static final int ic_home_white_36dp = 2131230942;

  public static final int ic_info_grey600_36dp = 2131230943;

  public static final int ic_info_white = 2131230944;

  public static final int ic_magnify_grey600_36dp = 2131230953;

  public static final int ic_map_marker_blue = 2131230955;

  public static final int ic_map_marker_blue_light = 2131230956;

  public static final int ic_map_marker_grey = 2131230957;

  public static final int ic_map_marker_grey600_24dp = 2131230958;

  public static final int ic_map_white_24dp_v = 2131230959;

  public static final int ic_menu_grey600_24dp = 2131230961;

  public static final int ic_mtrl_chip_checked_black = 2131230964;

  public static final int ic_mtrl_chip_checked_circle = 2131230965;

  public static final int ic_mtrl_chip_close_circle = 2131230966;

  public static final int ic_navigate_next_back_arrow = 2131230968;

  public static final int ic_pause_circle_outline_white_v = 2131230977;

  public static final int ic_play_circle_outline_white_v = 2131230981;

  public static final int ic_preview = 2131230983;

  public static final int ic_radar_thumb_circle = 2131230985;

  public static final int ic_red_eraser_with_outline =
      2131230986;

  public static final int ic_red_pencil_with_outline =
      2131230987;

  public static final int ic_refresh_white_24dp_v = 2131230990;

  public static final int ic_remove_circle_with_outline = 2131230991;

  public static final int ic_rotate_left_24dp = 2131230994;

  public static final int ic_rotate_right_24dp = 2131230995;

  /**
   * Jumps from 2131230995 to 2131231009, leaving the thirteen values 2131230996 through 2131231008
   * unused.
   */
  public static final int ic_share_white = 2131231009;

  public static final int ic_threshold_thumb_circle =
      2131231022;

  public static final int ic_up = 2131231023;

  public static final int ic_yellow_pencil_with_outline =
      2131231027;

  public static final int icon = 2131231034;

  public static final int icon_drag_v2 = 2131231035;

  public static final int landscape_gallery_item_selector = 2131231039;

  public static final int landscape_organizer_active_item_backrgound = 2131231040;

  public static final int landscape_organizer_item_new_backrgound = 2131231041;

  /**
   * Follows 2131231041 with 2131231043, so 2131231042 is free between the two landscape_organizer
   * fields.
   */
  public static final int landscape_organizer_item_text_backrgound = 2131231043;

  public static final int landscape_organizer_selected_item_backrgound = 2131231044;

  public static final int landscape_thumb_placeholder = 2131231045;

  public static final int lb_action_bg = 2131231046;

  public static final int lb_action_bg_focused = 2131231047;

  public static final int lb_background = 2131231048;

  public static final int lb_card_foreground = 2131231049;

  public static final int lb_card_shadow_focused = 2131231050;

  public static final int lb_card_shadow_normal = 2131231051;

  public static final int lb_control_button_primary = 2131231052;

  public static final int lb_control_button_secondary = 2131231053;

  public static final int lb_headers_right_fading = 2131231054;

  public static final int lb_ic_actions_right_arrow = 2131231055;

  public static final int lb_ic_cc = 2131231056;

  public static final int lb_ic_fast_forward = 2131231057;

  public static final int lb_ic_fast_rewind = 2131231058;

  public static final int lb_ic_guidedactions_item_chevron = 2131231059;

  public static final int lb_ic_hq = 2131231060;

  public static final int lb_ic_in_app_search = 2131231061;

  public static final int lb_ic_loop = 2131231062;

  public static final int lb_ic_loop_one = 2131231063;

  public static final int lb_ic_more = 2131231064;

  public static final int lb_ic_nav_arrow = 2131231065;

  public static final int lb_ic_pause = 2131231066;

  public static final int lb_ic_pip = 2131231067;

  public static final int lb_ic_play = 2131231068;

  public static final int lb_ic_play_fit = 2131231069;

  public static final int lb_ic_playback_loop = 2131231070;

  public static final int lb_ic_replay = 2131231071;

  public static final int lb_ic_sad_cloud = 2131231072;

  public static final int lb_ic_search_mic = 2131231073;

  public static final int lb_ic_search_mic_out = 2131231074;

  public static final int lb_ic_shuffle = 2131231075;

  public static final int lb_ic_skip_next = 2131231076;

  public static final int lb_ic_skip_previous = 2131231077;

  public static final int lb_ic_stop = 2131231078;

  public static final int lb_ic_thumb_down = 2131231079;

  public static final int lb_ic_thumb_down_outline = 2131231080;

  public static final int lb_ic_thumb_up = 2131231081;

  public static final int lb_ic_thumb_up_outline = 2131231082;

  public static final int lb_in_app_search_bg = 2131231083;

  public static final int lb_in_app_search_shadow_focused = 2131231084;

  public static final int lb_in_app_search_shadow_normal = 2131231085;

  public static final int lb_onboarding_start_button_background = 2131231086;

  public static final int lb_playback_now_playing_bar = 2131231087;

  public static final int lb_playback_progress_bar = 2131231088;

  public static final int lb_search_orb = 2131231089;

  public static final int lb_selectable_item_rounded_rect = 2131231090;

  public static final int lb_speech_orb = 2131231091;

  public static final int lb_text_dot_one = 2131231092;

  public static final int lb_text_dot_one_small = 2131231093;

  public static final int lb_text_dot_two = 2131231094;

  public static final int lb_text_dot_two_small = 2131231095;

  /**
   * After lb_text_dot_two_small at 2131231095 the next value is 2131231101, leaving five unused
   * values.
   */
  public static final int mtrl_snackbar_background = 2131231101;

  public static final int mtrl_tabs_default_indicator = 2131231102;

  public static final int navigation_empty_icon = 2131231105;

  public static final int notification_action_background = 2131231107;

  public static final int notification_bg = 2131231109;

  public static final int notification_bg_low = 2131231110;

  public static final int notification_bg_low_normal = 2131231111;

  public static final int notification_bg_low_pressed = 2131231112;

  public static final int notification_bg_normal = 2131231113;

  public static final int notification_bg_normal_pressed = 2131231114;

  public static final int notification_icon_background = 2131231117;

  public static final int notification_template_icon_bg = 2131231118;

  public static final int notification_template_icon_low_bg = 2131231119;

  public static final int notification_tile_bg = 2131231120;

  public static final int notify_panel_notification_icon_bg = 2131231121;

  public static final int paris_original = 2131231124;

  public static final int preference_list_divider_material = 2131231127;

  public static final int preview = 2131231128;

  public static final int preview_disabled = 2131231129;

  public static final int radar_load_failed_tile = 2131231136;

  public static final int radar_load_progress_tile = 2131231137;

  public static final int radar_progress_backround = 2131231139;

  /**
   * This field and its _disabled partner below differ by one, 2131231140 and 2131231141, matching
   * the blue and yellow pencil pairs.
   */
  public static final int red_eraser_with_outline = 2131231140;

  public static final int red_eraser_with_outline_disabled = 2131231141;

  /**
   * Jumps from 2131231141 to 2131231143, skipping 2131231142, and again the value sits on its own
   * line after the name.
   */
  public static final int red_pencil_with_outline =
      2131231143;

  public static final int red_pencil_with_outline_disabled = 2131231144;

  public static final int selectable_bottom_button = 2131231147;

  public static final int semi_transparent_rect = 2131231148;

  /**
   * Largest gap in the table: after semi_transparent_rect at 2131231148 this field holds
   * 2131231356, so the 207 values 2131231149 through 2131231355 belong to no field.
   */
  public static final int toast_frame = 2131231356;

  public static final int toast_frame_no_color = 2131231357;

  public static final int tooltip_frame_dark = 2131231359;

  public static final int tooltip_frame_light = 2131231360;

  public static final int transparent = 2131231361;

  public static final int transparent_rect = 2131231362;

  public static final int undo = 2131231364;

  /**
   * Base value of the last pair; its _disabled partner below is one higher.
   */
  public static final int yellow_pencil_with_outline = 2131231416;

  /**
   * Largest and last value; Integer.MAX_VALUE is 2147483647, which leaves 16252230 more values
   * above it before an int literal would overflow and fail to compile.
   */
  public static final int yellow_pencil_with_outline_disabled = 2131231417;
}
