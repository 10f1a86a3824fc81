/*
 * Holds 108 named int constants, each a distinct positive value, listed in alphabetical order with
 * values that rise along with the names. Nothing here computes or checks anything at run time:
 * callers read the fields by name and pass the numbers on. Every field is a static final int set
 * to a literal, so the compiler copies each value into any class that reads it, and a changed
 * number only reaches callers once they are recompiled too.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; it carries only static constants, and no instance is
 * needed to read them.
 */
public final class DrawableIds {

    /**
     * First of a run of 40 consecutive values, 2131231082 up to 2131231121 at
     * abc_ic_voice_search_api_material, each exactly one above the line before.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231082;
    public static final int abc_action_bar_item_background_material = 2131231083;
    public static final int abc_btn_borderless_material = 2131231084;
    public static final int abc_btn_check_material = 2131231085;
    public static final int abc_btn_check_material_anim = 2131231086;
    /**
     * The digits ending a name bear no arithmetic tie to the value: the _000 and _015 entries sit
     * on adjacent values 2131231087 and 2131231088, so an id cannot be derived from a name suffix.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231087;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231088;
    public static final int abc_btn_colored_material = 2131231089;
    public static final int abc_btn_default_mtrl_shape = 2131231090;
    public static final int abc_btn_radio_material = 2131231091;
    public static final int abc_btn_radio_material_anim = 2131231092;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231093;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231094;
    /**
     * Likewise _00001 and _00012 map to 2131231095 and 2131231096, adjacent despite the wider
     * spread of their suffixes.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231095;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231096;
    public static final int abc_cab_background_internal_bg = 2131231097;
    public static final int abc_cab_background_top_material = 2131231098;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231099;
    public static final int abc_control_background_material = 2131231100;
    public static final int abc_dialog_material_background = 2131231101;
    public static final int abc_edit_text_material = 2131231102;
    public static final int abc_ic_ab_back_material = 2131231103;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231104;
    public static final int abc_ic_clear_material = 2131231105;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231106;
    public static final int abc_ic_go_search_api_material = 2131231107;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231108;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231109;
    public static final int abc_ic_menu_overflow_material = 2131231110;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231111;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231112;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231113;
    public static final int abc_ic_search_api_material = 2131231114;
    public static final int abc_ic_star_black_16dp = 2131231115;
    public static final int abc_ic_star_black_36dp = 2131231116;
    public static final int abc_ic_star_black_48dp = 2131231117;
    public static final int abc_ic_star_half_black_16dp = 2131231118;
    public static final int abc_ic_star_half_black_36dp = 2131231119;
    public static final int abc_ic_star_half_black_48dp = 2131231120;
    public static final int abc_ic_voice_search_api_material = 2131231121;
    /**
     * The run breaks here: 2131231122 and 2131231123 are assigned to no name in this class, so
     * adding an offset to a known id, such as 2131231121 + 1, does not yield another constant from
     * this list.
     */
    public static final int abc_item_background_holo_dark = 2131231124;
    public static final int abc_item_background_holo_light = 2131231125;
    public static final int abc_list_divider_material = 2131231126;
    public static final int abc_list_divider_mtrl_alpha = 2131231127;
    public static final int abc_list_focused_holo = 2131231128;
    public static final int abc_list_longpressed_holo = 2131231129;
    public static final int abc_list_pressed_holo_dark = 2131231130;
    public static final int abc_list_pressed_holo_light = 2131231131;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231132;
    public static final int abc_list_selector_background_transition_holo_light = 2131231133;
    public static final int abc_list_selector_disabled_holo_dark = 2131231134;
    public static final int abc_list_selector_disabled_holo_light = 2131231135;
    public static final int abc_list_selector_holo_dark = 2131231136;
    public static final int abc_list_selector_holo_light = 2131231137;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231138;
    public static final int abc_popup_background_mtrl_mult = 2131231139;
    public static final int abc_ratingbar_indicator_material = 2131231140;
    public static final int abc_ratingbar_material = 2131231141;
    public static final int abc_ratingbar_small_material = 2131231142;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231143;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231144;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231145;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231146;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231147;
    /**
     * The thumb, tick mark and track entries take three adjacent values, 2131231148 to 2131231150,
     * matching their alphabetical order.
     */
    public static final int abc_seekbar_thumb_material = 2131231148;
    public static final int abc_seekbar_tick_mark_material = 2131231149;
    public static final int abc_seekbar_track_material = 2131231150;
    public static final int abc_spinner_mtrl_am_alpha = 2131231151;
    public static final int abc_spinner_textfield_background_material = 2131231152;
    public static final int abc_switch_thumb_material = 2131231153;
    public static final int abc_switch_track_mtrl_alpha = 2131231154;
    public static final int abc_tab_indicator_material = 2131231155;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231156;
    public static final int abc_text_cursor_material = 2131231157;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131231158;
    public static final int abc_text_select_handle_left_mtrl_light = 2131231159;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131231160;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131231161;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131231162;
    public static final int abc_text_select_handle_right_mtrl_light = 2131231163;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231164;
    public static final int abc_textfield_default_mtrl_alpha = 2131231165;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231166;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231167;
    public static final int abc_textfield_search_material = 2131231168;
    /**
     * Ends the second run of 46 consecutive values that began at 2131231124.
     */
    public static final int abc_vector_test = 2131231169;
    /**
     * After a jump of 18 from 2131231169, the 17 values in between are unused here; this group
     * then fills eight consecutive values up to 2131231194, alternating each state entry with its
     * transition entry.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231187;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231188;
    public static final int btn_checkbox_unchecked_mtrl = 2131231189;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231190;
    public static final int btn_radio_off_mtrl = 2131231191;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231192;
    public static final int btn_radio_on_mtrl = 2131231193;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231194;
    /**
     * The largest gap in the class: nothing here is assigned from 2131231195 to 2131231283, a span
     * of 89 values, before this group starts its run of 12.
     */
    public static final int notification_action_background = 2131231284;
    public static final int notification_bg = 2131231285;
    public static final int notification_bg_low = 2131231286;
    public static final int notification_bg_low_normal = 2131231287;
    public static final int notification_bg_low_pressed = 2131231288;
    public static final int notification_bg_normal = 2131231289;
    public static final int notification_bg_normal_pressed = 2131231290;
    public static final int notification_icon_background = 2131231291;
    public static final int notification_template_icon_bg = 2131231292;
    public static final int notification_template_icon_low_bg = 2131231293;
    public static final int notification_tile_bg = 2131231294;
    /**
     * notify_ sorts after every notification_ name, so the rising order keeps it last in that run
     * at 2131231295.
     */
    public static final int notify_panel_notification_icon_bg = 2131231295;
    /**
     * A further jump skips the 26 values from 2131231296 to 2131231321.
     */
    public static final int tooltip_frame_dark = 2131231322;
    /**
     * Highest value in the class and last by name, so both orderings end on this field.
     */
    public static final int tooltip_frame_light = 2131231323;

}
