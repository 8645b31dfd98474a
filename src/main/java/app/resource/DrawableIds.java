/*
 * Holds int identifiers for drawables as public static final fields, so other code can name a
 * drawable instead of writing its number. The fields take two forms. Those with a literal
 * initialiser are compile-time constants. Blank finals assigned in static blocks get their value
 * when this class is initialised. Each value is distinct, and the values rise in declaration
 * order, mostly by one but with a few jumps. No field can change after class initialisation, so
 * the class carries no mutable state.
 */
package app.resource;

// Android drawable 资源 Id 集合
public final class DrawableIds {

    /**
     * This blank final is assigned in the static block below, so it is not a constant variable. It
     * cannot be a switch case label or an annotation element value. Code in other classes reads it
     * from this class at run time rather than holding its own compiled-in copy of the number.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    static {
        // Static initialisers run in textual order while the class is initialised. Each blank
        // final must be assigned exactly once in its block, or the class fails to compile; a
        // second assignment is also a compile error.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
    }

    /**
     * With a literal initialiser this field is a compile-time constant. A class compiled against
     * it keeps 2131230727 in its own bytecode, so changing the number here has no effect there
     * until that class is recompiled.
     */
    public static final int abc_action_bar_item_background_material = 2131230727;

    public static final int abc_btn_borderless_material;
    static {
        abc_btn_borderless_material = 2131230728;
    }

    public static final int abc_btn_check_material;
    static {
        abc_btn_check_material = 2131230729;
    }

    public static final int abc_btn_check_material_anim;
    static {
        abc_btn_check_material_anim = 2131230730;
    }

    /**
     * The two forms are mixed freely. The field above holds 2131230730 through a static block,
     * while this one holds 2131230731 as a constant. So consecutive values can behave differently
     * in switch labels and across recompilation.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;

    public static final int abc_btn_colored_material;
    static {
        abc_btn_colored_material = 2131230733;
    }

    public static final int abc_btn_default_mtrl_shape;
    static {
        abc_btn_default_mtrl_shape = 2131230734;
    }

    public static final int abc_btn_radio_material;
    static {
        abc_btn_radio_material = 2131230735;
    }

    public static final int abc_btn_radio_material_anim;
    static {
        abc_btn_radio_material_anim = 2131230736;
    }

    /**
     * The numeric suffixes in these names do not drive the ids. The suffix _000 maps to 2131230737
     * and _015 maps to 2131230738, one apart.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;

    /**
     * Likewise _00001 and _00012 map to 2131230739 and 2131230740, consecutive despite the gap
     * between the suffixes.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;

    public static final int abc_cab_background_internal_bg;
    static {
        abc_cab_background_internal_bg = 2131230741;
    }

    public static final int abc_cab_background_top_material;
    static {
        abc_cab_background_top_material = 2131230742;
    }

    public static final int abc_cab_background_top_mtrl_alpha;
    static {
        abc_cab_background_top_mtrl_alpha = 2131230743;
    }

    /**
     * Back to the constant form between blank finals; the value 2131230744 still continues the run
     * by exactly one from 2131230743.
     */
    public static final int abc_control_background_material = 2131230744;

    public static final int abc_dialog_material_background;
    static {
        abc_dialog_material_background = 2131230745;
    }

    public static final int abc_edit_text_material;
    static {
        abc_edit_text_material = 2131230746;
    }

    public static final int abc_ic_ab_back_material;
    static {
        abc_ic_ab_back_material = 2131230747;
    }

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;

    public static final int abc_ic_clear_material = 2131230749;

    public static final int abc_ic_commit_search_api_mtrl_alpha;
    static {
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
    }

    public static final int abc_ic_go_search_api_material = 2131230751;

    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    static {
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
    }

    public static final int abc_ic_menu_cut_mtrl_alpha;
    static {
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
    }

    public static final int abc_ic_menu_overflow_material = 2131230754;

    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    static {
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
    }

    public static final int abc_ic_menu_selectall_mtrl_alpha;
    static {
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
    }

    public static final int abc_ic_menu_share_mtrl_alpha;
    static {
        abc_ic_menu_share_mtrl_alpha = 2131230757;
    }

    public static final int abc_ic_search_api_material = 2131230758;

    public static final int abc_ic_star_black_16dp = 2131230759;

    public static final int abc_ic_star_black_36dp = 2131230760;

    public static final int abc_ic_star_black_48dp = 2131230761;

    public static final int abc_ic_star_half_black_16dp = 2131230762;

    public static final int abc_ic_star_half_black_36dp = 2131230763;

    public static final int abc_ic_star_half_black_48dp = 2131230764;

    public static final int abc_ic_voice_search_api_material = 2131230765;

    public static final int abc_item_background_holo_dark = 2131230766;

    public static final int abc_item_background_holo_light = 2131230767;

    public static final int abc_list_divider_material = 2131230768;

    /**
     * Paired with the field above at 2131230768, this one holds 2131230769. Keeping the values in
     * step with declaration order lets a reader spot a misplaced value at a glance.
     */
    public static final int abc_list_divider_mtrl_alpha;
    static {
        abc_list_divider_mtrl_alpha = 2131230769;
    }

    public static final int abc_list_focused_holo = 2131230770;

    public static final int abc_list_longpressed_holo = 2131230771;

    public static final int abc_list_pressed_holo_dark = 2131230772;

    public static final int abc_list_pressed_holo_light = 2131230773;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230774;

    public static final int abc_list_selector_background_transition_holo_light = 2131230775;

    public static final int abc_list_selector_disabled_holo_dark = 2131230776;

    public static final int abc_list_selector_disabled_holo_light = 2131230777;

    public static final int abc_list_selector_holo_dark = 2131230778;

    public static final int abc_list_selector_holo_light = 2131230779;

    public static final int abc_menu_hardkey_panel_mtrl_mult;
    static {
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
    }

    public static final int abc_popup_background_mtrl_mult;
    static {
        abc_popup_background_mtrl_mult = 2131230781;
    }

    public static final int abc_ratingbar_indicator_material;
    static {
        abc_ratingbar_indicator_material = 2131230782;
    }

    public static final int abc_ratingbar_material;
    static {
        abc_ratingbar_material = 2131230783;
    }

    public static final int abc_ratingbar_small_material;
    static {
        abc_ratingbar_small_material = 2131230784;
    }

    /**
     * From here a run of constants, 2131230785 to 2131230789, sits between blank finals with no
     * break in the sequence.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230789;

    public static final int abc_seekbar_thumb_material;
    static {
        abc_seekbar_thumb_material = 2131230790;
    }

    public static final int abc_seekbar_tick_mark_material;
    static {
        abc_seekbar_tick_mark_material = 2131230791;
    }

    public static final int abc_seekbar_track_material;
    static {
        abc_seekbar_track_material = 2131230792;
    }

    public static final int abc_spinner_mtrl_am_alpha;
    static {
        abc_spinner_mtrl_am_alpha = 2131230793;
    }

    public static final int abc_spinner_textfield_background_material;
    static {
        abc_spinner_textfield_background_material = 2131230794;
    }

    public static final int abc_switch_thumb_material;
    static {
        abc_switch_thumb_material = 2131230795;
    }

    public static final int abc_switch_track_mtrl_alpha;
    static {
        abc_switch_track_mtrl_alpha = 2131230796;
    }

    public static final int abc_tab_indicator_material;
    static {
        abc_tab_indicator_material = 2131230797;
    }

    public static final int abc_tab_indicator_mtrl_alpha = 2131230798;

    public static final int abc_text_cursor_material;
    static {
        abc_text_cursor_material = 2131230799;
    }

    public static final int abc_text_select_handle_left_mtrl_dark;
    static {
        abc_text_select_handle_left_mtrl_dark = 2131230800;
    }

    public static final int abc_text_select_handle_left_mtrl_light;
    static {
        abc_text_select_handle_left_mtrl_light = 2131230801;
    }

    public static final int abc_text_select_handle_middle_mtrl_dark;
    static {
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
    }

    public static final int abc_text_select_handle_middle_mtrl_light;
    static {
        abc_text_select_handle_middle_mtrl_light = 2131230803;
    }

    public static final int abc_text_select_handle_right_mtrl_dark;
    static {
        abc_text_select_handle_right_mtrl_dark = 2131230804;
    }

    public static final int abc_text_select_handle_right_mtrl_light;
    static {
        abc_text_select_handle_right_mtrl_light = 2131230805;
    }

    public static final int abc_textfield_activated_mtrl_alpha;
    static {
        abc_textfield_activated_mtrl_alpha = 2131230806;
    }

    public static final int abc_textfield_default_mtrl_alpha;
    static {
        abc_textfield_default_mtrl_alpha = 2131230807;
    }

    public static final int abc_textfield_search_activated_mtrl_alpha;
    static {
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
    }

    public static final int abc_textfield_search_default_mtrl_alpha;
    static {
        abc_textfield_search_default_mtrl_alpha = 2131230809;
    }

    public static final int abc_textfield_search_material;
    static {
        abc_textfield_search_material = 2131230810;
    }

    /**
     * The sequence breaks after this field. It holds 2131230811, and the next field holds
     * 2131230826, a jump of 15. An id therefore cannot be found by adding an offset to a
     * neighbour's value; read each field by name.
     */
    public static final int abc_vector_test = 2131230811;

    public static final int btn_checkbox_checked_mtrl = 2131230826;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230827;

    public static final int btn_checkbox_unchecked_mtrl = 2131230828;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230829;

    public static final int btn_radio_off_mtrl = 2131230830;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230831;

    public static final int btn_radio_on_mtrl = 2131230832;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230833;

    /**
     * Another jump: the previous field holds 2131230833, and this one holds 2131230882, 49 higher.
     */
    public static final int notification_action_background = 2131230882;

    public static final int notification_bg = 2131230883;

    public static final int notification_bg_low = 2131230884;

    public static final int notification_bg_low_normal = 2131230885;

    public static final int notification_bg_low_pressed = 2131230886;

    public static final int notification_bg_normal = 2131230887;

    public static final int notification_bg_normal_pressed = 2131230888;

    public static final int notification_icon_background = 2131230889;

    public static final int notification_template_icon_bg = 2131230890;

    public static final int notification_template_icon_low_bg = 2131230891;

    public static final int notification_tile_bg = 2131230892;

    public static final int notify_panel_notification_icon_bg = 2131230893;

    /**
     * The last jump: 2131230893 above, 2131230916 here, 23 higher. The final two fields are again
     * consecutive.
     */
    public static final int tooltip_frame_dark = 2131230916;

    public static final int tooltip_frame_light = 2131230917;
}
