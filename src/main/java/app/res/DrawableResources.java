/*
 * Maps drawable-related names to fixed int values held in 180 public static fields, with no
 * methods or instance state; callers read a field directly. Every value begins with 0x7f08, so
 * none equals a value in AnimationResources, whose values begin with 0x7f02. Fields are declared
 * in ascending ASCII order of name and their values rise strictly in that same order, so each
 * value is unique and comparing two values gives the same result as comparing their names. The
 * values are not contiguous, and the gaps are numbers no field here uses.
 */
package app.res;

/**
 * As in the animation class, the fields are static but not final: they are read at run time rather
 * than inlined, any code can reassign them, and none can be a switch case label.
 */
public final class DrawableResources {

    /**
     * The first 79 fields, up to abc_vector_test, use every value from 0x7f080034 through
     * 0x7f080082 with none skipped: 0x82 - 0x34 = 0x4e = 78, plus one.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080034;

    public static int abc_action_bar_item_background_material = 0x7f080035;

    public static int abc_btn_borderless_material = 0x7f080036;

    public static int abc_btn_check_material = 0x7f080037;

    public static int abc_btn_check_material_anim = 0x7f080038;

    public static int abc_btn_check_to_on_mtrl_000 = 0x7f080039;

    public static int abc_btn_check_to_on_mtrl_015 = 0x7f08003a;

    public static int abc_btn_colored_material = 0x7f08003b;

    public static int abc_btn_default_mtrl_shape = 0x7f08003c;

    public static int abc_btn_radio_material = 0x7f08003d;

    public static int abc_btn_radio_material_anim = 0x7f08003e;

    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003f;

    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080040;

    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080041;

    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080042;

    public static int abc_cab_background_internal_bg = 0x7f080043;

    public static int abc_cab_background_top_material = 0x7f080044;

    public static int abc_cab_background_top_mtrl_alpha = 0x7f080045;

    public static int abc_control_background_material = 0x7f080046;

    public static int abc_dialog_material_background = 0x7f080047;

    public static int abc_edit_text_material = 0x7f080048;

    public static int abc_ic_ab_back_material = 0x7f080049;

    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08004a;

    public static int abc_ic_clear_material = 0x7f08004b;

    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004c;

    public static int abc_ic_go_search_api_material = 0x7f08004d;

    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004e;

    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004f;

    public static int abc_ic_menu_overflow_material = 0x7f080050;

    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080051;

    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080052;

    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080053;

    public static int abc_ic_search_api_material = 0x7f080054;

    public static int abc_ic_voice_search_api_material = 0x7f080055;

    /**
     * abc_ic_voice_search_api_material (0x7f080055) precedes abc_item_background_holo_dark
     * (0x7f080056) because after the shared abc_i, 'c' sorts before 't'.
     */
    public static int abc_item_background_holo_dark = 0x7f080056;

    public static int abc_item_background_holo_light = 0x7f080057;

    public static int abc_list_divider_material = 0x7f080058;

    public static int abc_list_divider_mtrl_alpha = 0x7f080059;

    public static int abc_list_focused_holo = 0x7f08005a;

    public static int abc_list_longpressed_holo = 0x7f08005b;

    public static int abc_list_pressed_holo_dark = 0x7f08005c;

    public static int abc_list_pressed_holo_light = 0x7f08005d;

    public static int abc_list_selector_background_transition_holo_dark = 0x7f08005e;

    public static int abc_list_selector_background_transition_holo_light = 0x7f08005f;

    public static int abc_list_selector_disabled_holo_dark = 0x7f080060;

    public static int abc_list_selector_disabled_holo_light = 0x7f080061;

    public static int abc_list_selector_holo_dark = 0x7f080062;

    public static int abc_list_selector_holo_light = 0x7f080063;

    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080064;

    public static int abc_popup_background_mtrl_mult = 0x7f080065;

    public static int abc_ratingbar_indicator_material = 0x7f080066;

    public static int abc_ratingbar_material = 0x7f080067;

    public static int abc_ratingbar_small_material = 0x7f080068;

    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080069;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08006a;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006b;

    public static int abc_scrubber_primary_mtrl_alpha = 0x7f08006c;

    public static int abc_scrubber_track_mtrl_alpha = 0x7f08006d;

    public static int abc_seekbar_thumb_material = 0x7f08006e;

    public static int abc_seekbar_tick_mark_material = 0x7f08006f;

    public static int abc_seekbar_track_material = 0x7f080070;

    public static int abc_spinner_mtrl_am_alpha = 0x7f080071;

    public static int abc_spinner_textfield_background_material = 0x7f080072;

    public static int abc_star_black_48dp = 0x7f080073;

    public static int abc_star_half_black_48dp = 0x7f080074;

    public static int abc_switch_thumb_material = 0x7f080075;

    public static int abc_switch_track_mtrl_alpha = 0x7f080076;

    public static int abc_tab_indicator_material = 0x7f080077;

    public static int abc_tab_indicator_mtrl_alpha = 0x7f080078;

    /**
     * ASCII puts '_' (0x5F) before lowercase letters, so the abc_text_ names (0x7f080079 to
     * 0x7f08007c) come before the abc_textfield_ names, which start at 0x7f08007d.
     */
    public static int abc_text_cursor_material = 0x7f080079;

    public static int abc_text_select_handle_left_mtrl = 0x7f08007a;

    public static int abc_text_select_handle_middle_mtrl = 0x7f08007b;

    public static int abc_text_select_handle_right_mtrl = 0x7f08007c;

    public static int abc_textfield_activated_mtrl_alpha = 0x7f08007d;

    public static int abc_textfield_default_mtrl_alpha = 0x7f08007e;

    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007f;

    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080080;

    public static int abc_textfield_search_material = 0x7f080081;

    public static int abc_vector_test = 0x7f080082;

    /**
     * After abc_vector_test at 0x7f080082 the next value is 0x7f080089, so the six values
     * 0x7f080083 through 0x7f080088 belong to no field here.
     */
    public static int avd_hide_password = 0x7f080089;

    public static int avd_show_password = 0x7f08008a;

    /**
     * The btn_checkbox_ fields run 0x7f080093 to 0x7f080096, then 0x7f080097 is skipped before
     * btn_radio_off_mtrl.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f080093;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080094;

    public static int btn_checkbox_unchecked_mtrl = 0x7f080095;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080096;

    public static int btn_radio_off_mtrl = 0x7f080098;

    public static int btn_radio_off_to_on_mtrl_animation = 0x7f080099;

    public static int btn_radio_on_mtrl = 0x7f08009a;

    public static int btn_radio_on_to_off_mtrl_animation = 0x7f08009b;

    /**
     * The design_ fields fill 0x7f0800de through 0x7f0800e2 without gaps, 0x43 (67) above
     * btn_radio_on_to_off_mtrl_animation at 0x7f08009b.
     */
    public static int design_fab_background = 0x7f0800de;

    public static int design_ic_visibility = 0x7f0800df;

    public static int design_ic_visibility_off = 0x7f0800e0;

    public static int design_password_eye = 0x7f0800e1;

    public static int design_snackbar_background = 0x7f0800e2;

    /**
     * From here the ic_ values are spread out (0x7f0801f1, 0x7f080226, 0x7f08022b, 0x7f0802a4), so
     * neighbouring names can lie far apart in value while still keeping their order.
     */
    public static int ic_arrow_back_black_24 = 0x7f0801f1;

    public static int ic_clear_black_24 = 0x7f080226;

    public static int ic_clock_black_24dp = 0x7f08022b;

    public static int ic_keyboard_black_24dp = 0x7f0802a4;

    /**
     * '3' (0x33) sorts before 't', so the ic_m3_ names, 0x7f0802b6 to 0x7f0802b8, come before the
     * ic_mtrl_ names, 0x7f0802c8 to 0x7f0802cb.
     */
    public static int ic_m3_chip_check = 0x7f0802b6;

    public static int ic_m3_chip_checked_circle = 0x7f0802b7;

    public static int ic_m3_chip_close = 0x7f0802b8;

    public static int ic_mtrl_checked_circle = 0x7f0802c8;

    public static int ic_mtrl_chip_checked_black = 0x7f0802c9;

    public static int ic_mtrl_chip_checked_circle = 0x7f0802ca;

    public static int ic_mtrl_chip_close_circle = 0x7f0802cb;

    /**
     * This value lies 0x47 (71) above ic_mtrl_chip_close_circle at 0x7f0802cb.
     */
    public static int ic_search_black_24 = 0x7f080312;

    /**
     * The eleven m3_ fields fill 0x7f080358 through 0x7f080362 with no gaps.
     */
    public static int m3_appbar_background = 0x7f080358;

    public static int m3_avd_hide_password = 0x7f080359;

    public static int m3_avd_show_password = 0x7f08035a;

    public static int m3_password_eye = 0x7f08035b;

    public static int m3_popupmenu_background_overlay = 0x7f08035c;

    public static int m3_radiobutton_ripple = 0x7f08035d;

    public static int m3_selection_control_ripple = 0x7f08035e;

    public static int m3_tabs_background = 0x7f08035f;

    public static int m3_tabs_line_indicator = 0x7f080360;

    public static int m3_tabs_rounded_line_indicator = 0x7f080361;

    public static int m3_tabs_transparent_background = 0x7f080362;

    /**
     * m3_ sorts before material_ because '3' precedes 'a'; 0x7f080363 and 0x7f080364 sit between
     * the two runs and belong to no field. From here the values stay contiguous up to 0x7f08039c.
     */
    public static int material_cursor_drawable = 0x7f080365;

    public static int material_ic_calendar_black_24dp = 0x7f080366;

    public static int material_ic_clear_black_24dp = 0x7f080367;

    public static int material_ic_edit_black_24dp = 0x7f080368;

    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080369;

    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f08036a;

    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08036b;

    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f08036c;

    public static int material_ic_menu_arrow_down_black_24dp = 0x7f08036d;

    public static int material_ic_menu_arrow_up_black_24dp = 0x7f08036e;

    public static int mtrl_bottomsheet_drag_handle = 0x7f08036f;

    /**
     * The ten mtrl_checkbox_button fields take 0x7f080370 through 0x7f080379 in a row; the
     * _unchecked_checked name comes after all the _icon_ names because 'i' sorts before 'u'.
     */
    public static int mtrl_checkbox_button = 0x7f080370;

    public static int mtrl_checkbox_button_checked_unchecked = 0x7f080371;

    public static int mtrl_checkbox_button_icon = 0x7f080372;

    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080373;

    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080374;

    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080375;

    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080376;

    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080377;

    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080378;

    public static int mtrl_checkbox_button_unchecked_checked = 0x7f080379;

    public static int mtrl_dialog_background = 0x7f08037a;

    public static int mtrl_dropdown_arrow = 0x7f08037b;

    public static int mtrl_ic_arrow_drop_down = 0x7f08037c;

    public static int mtrl_ic_arrow_drop_up = 0x7f08037d;

    public static int mtrl_ic_cancel = 0x7f08037e;

    /**
     * mtrl_ic_check_mark (0x7f08037f) precedes mtrl_ic_checkbox_checked (0x7f080380) because '_'
     * sorts before 'b'.
     */
    public static int mtrl_ic_check_mark = 0x7f08037f;

    public static int mtrl_ic_checkbox_checked = 0x7f080380;

    public static int mtrl_ic_checkbox_unchecked = 0x7f080381;

    public static int mtrl_ic_error = 0x7f080382;

    public static int mtrl_ic_indeterminate = 0x7f080383;

    public static int mtrl_navigation_bar_item_background = 0x7f080384;

    public static int mtrl_popupmenu_background = 0x7f080385;

    public static int mtrl_popupmenu_background_overlay = 0x7f080386;

    /**
     * The ten mtrl_switch_thumb fields occupy 0x7f080387 through 0x7f080390 with none skipped.
     */
    public static int mtrl_switch_thumb = 0x7f080387;

    public static int mtrl_switch_thumb_checked = 0x7f080388;

    public static int mtrl_switch_thumb_checked_pressed = 0x7f080389;

    public static int mtrl_switch_thumb_checked_unchecked = 0x7f08038a;

    public static int mtrl_switch_thumb_pressed = 0x7f08038b;

    public static int mtrl_switch_thumb_pressed_checked = 0x7f08038c;

    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f08038d;

    public static int mtrl_switch_thumb_unchecked = 0x7f08038e;

    public static int mtrl_switch_thumb_unchecked_checked = 0x7f08038f;

    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f080390;

    public static int mtrl_switch_track = 0x7f080391;

    public static int mtrl_switch_track_decoration = 0x7f080392;

    public static int mtrl_tabs_default_indicator = 0x7f080393;

    public static int navigation_empty_icon = 0x7f080394;

    public static int notification_action_background = 0x7f080395;

    public static int notification_bg = 0x7f080396;

    public static int notification_bg_low = 0x7f080397;

    public static int notification_bg_low_normal = 0x7f080398;

    public static int notification_bg_low_pressed = 0x7f080399;

    public static int notification_bg_normal = 0x7f08039a;

    public static int notification_bg_normal_pressed = 0x7f08039b;

    public static int notification_icon_background = 0x7f08039c;

    /**
     * 0x7f08039d, between notification_icon_background and this field, belongs to no field here.
     */
    public static int notification_template_icon_bg = 0x7f08039e;

    public static int notification_template_icon_low_bg = 0x7f08039f;

    public static int notification_tile_bg = 0x7f0803a0;

    /**
     * The notification_ names sort before this one because, after the shared prefix notif, 'i'
     * precedes 'y'.
     */
    public static int notify_panel_notification_icon_bg = 0x7f0803a1;

    /**
     * This value jumps 0xb8 (184) past 0x7f0803a1 to 0x7f080459; the four values 0x7f08045a to
     * 0x7f08045d stay unused, and the two tooltip_frame_ fields that follow take the consecutive
     * values 0x7f08045e and 0x7f08045f.
     */
    public static int test_level_drawable = 0x7f080459;

    public static int tooltip_frame_dark = 0x7f08045e;

    public static int tooltip_frame_light = 0x7f08045f;

}
