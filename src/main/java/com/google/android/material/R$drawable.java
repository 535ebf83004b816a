/*
 * Declares integer identifiers for drawable resources, one public static final int per name, with
 * no methods and no state beyond these constants. Each value is a constant expression, so code can
 * use these names in switch case labels. No call order matters, because nothing here runs beyond
 * plain field initialisation.
 */
package com.google.android.material;

/**
 * The class is final and holds only static constants. Java copies constant-expression values such
 * as these into every class that reads them, so a changed value here reaches a user class only
 * after that class is rebuilt too.
 */
public final class R$drawable {
    /**
     * The constants are in alphabetical name order, and their values rise strictly from first to
     * last. Every value begins with the same high 16 bits, 0x7f08, and each value is distinct, so
     * one number names one drawable.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08004a;
    public static final int abc_action_bar_item_background_material = 0x7f08004b;
    public static final int abc_btn_borderless_material = 0x7f08004c;
    public static final int abc_btn_check_material = 0x7f08004d;
    public static final int abc_btn_check_material_anim = 0x7f08004e;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08004f;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080050;
    public static final int abc_btn_colored_material = 0x7f080051;
    public static final int abc_btn_default_mtrl_shape = 0x7f080052;
    public static final int abc_btn_radio_material = 0x7f080053;
    public static final int abc_btn_radio_material_anim = 0x7f080054;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080055;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080056;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080057;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080058;
    public static final int abc_cab_background_internal_bg = 0x7f080059;
    public static final int abc_cab_background_top_material = 0x7f08005a;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08005b;
    public static final int abc_control_background_material = 0x7f08005c;
    public static final int abc_dialog_material_background = 0x7f08005d;
    public static final int abc_edit_text_material = 0x7f08005e;
    public static final int abc_ic_ab_back_material = 0x7f08005f;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080060;
    public static final int abc_ic_clear_material = 0x7f080061;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080062;
    public static final int abc_ic_go_search_api_material = 0x7f080063;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080064;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080065;
    public static final int abc_ic_menu_overflow_material = 0x7f080066;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080067;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080068;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080069;
    public static final int abc_ic_search_api_material = 0x7f08006a;
    public static final int abc_ic_voice_search_api_material = 0x7f08006b;
    public static final int abc_item_background_holo_dark = 0x7f08006c;
    public static final int abc_item_background_holo_light = 0x7f08006d;
    public static final int abc_list_divider_material = 0x7f08006e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08006f;
    public static final int abc_list_focused_holo = 0x7f080070;
    public static final int abc_list_longpressed_holo = 0x7f080071;
    public static final int abc_list_pressed_holo_dark = 0x7f080072;
    public static final int abc_list_pressed_holo_light = 0x7f080073;
    /**
     * These two names differ only in their dark or light suffix. Their values are neighbours,
     * 0x7f080074 and 0x7f080075, as in the other dark and light pairs nearby.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080074;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080075;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080076;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080077;
    public static final int abc_list_selector_holo_dark = 0x7f080078;
    public static final int abc_list_selector_holo_light = 0x7f080079;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08007a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08007b;
    public static final int abc_ratingbar_indicator_material = 0x7f08007c;
    public static final int abc_ratingbar_material = 0x7f08007d;
    public static final int abc_ratingbar_small_material = 0x7f08007e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080080;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080081;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080082;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080083;
    public static final int abc_seekbar_thumb_material = 0x7f080084;
    public static final int abc_seekbar_tick_mark_material = 0x7f080085;
    public static final int abc_seekbar_track_material = 0x7f080086;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080087;
    public static final int abc_spinner_textfield_background_material = 0x7f080088;
    public static final int abc_star_black_48dp = 0x7f080089;
    public static final int abc_star_half_black_48dp = 0x7f08008a;
    public static final int abc_switch_thumb_material = 0x7f08008b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08008c;
    public static final int abc_tab_indicator_material = 0x7f08008d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08008e;
    public static final int abc_text_cursor_material = 0x7f08008f;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080090;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080091;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080092;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080093;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080094;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080095;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080096;
    public static final int abc_textfield_search_material = 0x7f080097;
    public static final int abc_vector_test = 0x7f080098;
    /**
     * The values are not contiguous, so one ID cannot be worked out from another by adding an
     * offset. For example, abc_vector_test is 0x7f080098 and this entry is 0x7f080121, a gap of
     * 0x89 (137) rather than 1.
     */
    public static final int avd_hide_password = 0x7f080121;
    public static final int avd_show_password = 0x7f080122;
    public static final int btn_checkbox_checked_mtrl = 0x7f080129;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08012a;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08012b;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08012c;
    /**
     * Value 0x7f08012d is skipped between the checkbox entries and this one, so no constant in
     * this class has that number.
     */
    public static final int btn_radio_off_mtrl = 0x7f08012e;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08012f;
    public static final int btn_radio_on_mtrl = 0x7f080130;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080131;
    public static final int design_fab_background = 0x7f08018c;
    public static final int design_ic_visibility = 0x7f08018d;
    public static final int design_ic_visibility_off = 0x7f08018e;
    public static final int design_password_eye = 0x7f08018f;
    public static final int design_snackbar_background = 0x7f080190;
    /**
     * The ic_ names spread unevenly from 0x7f0801bb to 0x7f08027c, with gaps of several hundred
     * values. Each ID must be used by its name, not computed from its position in the list.
     */
    public static final int ic_arrow_back_black_24 = 0x7f0801bb;
    public static final int ic_clear_black_24 = 0x7f0801c7;
    public static final int ic_clock_black_24dp = 0x7f0801c8;
    public static final int ic_keyboard_black_24dp = 0x7f0801ec;
    /**
     * These three m3 chip icons take the consecutive values 0x7f0801ed through 0x7f0801ef,
     * directly after ic_keyboard_black_24dp at 0x7f0801ec.
     */
    public static final int ic_m3_chip_check = 0x7f0801ed;
    public static final int ic_m3_chip_checked_circle = 0x7f0801ee;
    public static final int ic_m3_chip_close = 0x7f0801ef;
    /**
     * The mtrl chip and circle icons run consecutively from 0x7f080277 to 0x7f08027a.
     * ic_search_black_24 then jumps to 0x7f08027c, leaving 0x7f08027b unused here.
     */
    public static final int ic_mtrl_checked_circle = 0x7f080277;
    public static final int ic_mtrl_chip_checked_black = 0x7f080278;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080279;
    public static final int ic_mtrl_chip_close_circle = 0x7f08027a;
    public static final int ic_search_black_24 = 0x7f08027c;
    /**
     * The m3_ block is contiguous from 0x7f0802b7 to 0x7f0802c1, which is 0x0a + 1 = 11 entries,
     * one per name that follows.
     */
    public static final int m3_appbar_background = 0x7f0802b7;
    public static final int m3_avd_hide_password = 0x7f0802b8;
    public static final int m3_avd_show_password = 0x7f0802b9;
    public static final int m3_password_eye = 0x7f0802ba;
    public static final int m3_popupmenu_background_overlay = 0x7f0802bb;
    public static final int m3_radiobutton_ripple = 0x7f0802bc;
    public static final int m3_selection_control_ripple = 0x7f0802bd;
    public static final int m3_tabs_background = 0x7f0802be;
    public static final int m3_tabs_line_indicator = 0x7f0802bf;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0802c0;
    public static final int m3_tabs_transparent_background = 0x7f0802c1;
    /**
     * Value 0x7f0802c2 is skipped, so the material_ block starts at 0x7f0802c3 and runs without
     * gaps to 0x7f0802cc.
     */
    public static final int material_cursor_drawable = 0x7f0802c3;
    public static final int material_ic_calendar_black_24dp = 0x7f0802c4;
    public static final int material_ic_clear_black_24dp = 0x7f0802c5;
    public static final int material_ic_edit_black_24dp = 0x7f0802c6;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802c7;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802c8;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802c9;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802ca;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802cb;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802cc;
    /**
     * The mtrl_ block is contiguous from 0x7f080372 to 0x7f080396. That is 0x24 + 1 = 37 values,
     * matching the 37 names from here through mtrl_tabs_default_indicator.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f080372;
    /**
     * The checkbox button names come in single-state and two-state forms, each with its own ID.
     * Code that holds one of them cannot derive another by arithmetic, since alphabetical order,
     * not state, sets the spacing.
     */
    public static final int mtrl_checkbox_button = 0x7f080373;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f080374;
    public static final int mtrl_checkbox_button_icon = 0x7f080375;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080376;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080377;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080378;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080379;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08037a;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08037b;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08037c;
    public static final int mtrl_dialog_background = 0x7f08037d;
    public static final int mtrl_dropdown_arrow = 0x7f08037e;
    public static final int mtrl_ic_arrow_drop_down = 0x7f08037f;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080380;
    public static final int mtrl_ic_cancel = 0x7f080381;
    public static final int mtrl_ic_check_mark = 0x7f080382;
    public static final int mtrl_ic_checkbox_checked = 0x7f080383;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f080384;
    public static final int mtrl_ic_error = 0x7f080385;
    public static final int mtrl_ic_indeterminate = 0x7f080386;
    public static final int mtrl_navigation_bar_item_background = 0x7f080387;
    public static final int mtrl_popupmenu_background = 0x7f080388;
    public static final int mtrl_popupmenu_background_overlay = 0x7f080389;
    /**
     * The switch thumb names cover single states and state pairs. Each pair in either order, such
     * as checked_unchecked and unchecked_checked, gets its own distinct value.
     */
    public static final int mtrl_switch_thumb = 0x7f08038a;
    public static final int mtrl_switch_thumb_checked = 0x7f08038b;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f08038c;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f08038d;
    public static final int mtrl_switch_thumb_pressed = 0x7f08038e;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f08038f;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080390;
    public static final int mtrl_switch_thumb_unchecked = 0x7f080391;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080392;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080393;
    public static final int mtrl_switch_track = 0x7f080394;
    public static final int mtrl_switch_track_decoration = 0x7f080395;
    public static final int mtrl_tabs_default_indicator = 0x7f080396;
    /**
     * After the mtrl_ block the values jump from 0x7f080396 to 0x7f0803ab. The navigation and
     * notification entries then run consecutively up to 0x7f0803b3.
     */
    public static final int navigation_empty_icon = 0x7f0803ab;
    public static final int notification_action_background = 0x7f0803ac;
    public static final int notification_bg = 0x7f0803ad;
    public static final int notification_bg_low = 0x7f0803ae;
    public static final int notification_bg_low_normal = 0x7f0803af;
    public static final int notification_bg_low_pressed = 0x7f0803b0;
    public static final int notification_bg_normal = 0x7f0803b1;
    public static final int notification_bg_normal_pressed = 0x7f0803b2;
    public static final int notification_icon_background = 0x7f0803b3;
    /**
     * Values 0x7f0803b4 through 0x7f0803b7 are skipped here, so the notification_template entries
     * start at 0x7f0803b8.
     */
    public static final int notification_template_icon_bg = 0x7f0803b8;
    public static final int notification_template_icon_low_bg = 0x7f0803b9;
    public static final int notification_tile_bg = 0x7f0803ba;
    public static final int notify_panel_notification_icon_bg = 0x7f0803bb;
    /**
     * The final three entries sit at 0x7f08040c through 0x7f08040e, the highest values in the
     * class. Any new name that sorts after tooltip_frame_light would keep the ascending order only
     * with a larger value.
     */
    public static final int test_level_drawable = 0x7f08040c;
    public static final int tooltip_frame_dark = 0x7f08040d;
    public static final int tooltip_frame_light = 0x7f08040e;
}
