/*
 * Holds int identifiers for layouts as public static final fields, in the same two forms as the
 * drawable ids. Literal-initialised fields are compile-time constants; blank finals are set in
 * static blocks when the class initialises. The values start at 2131492864, rise in declaration
 * order and are all distinct. They do not overlap the drawable or string ranges in this package.
 */
package app.resource;

// Android layout 资源 Id 集合
public final class LayoutIds {

    /**
     * A blank final set in the block below, so it cannot serve as a switch case label. Callers
     * read its value at run time.
     */
    public static final int abc_action_bar_title_item;
    static {
        abc_action_bar_title_item = 2131492864;
    }

    /**
     * Compile-time constant, so the value 2131492865 is copied into code compiled against it.
     */
    public static final int abc_action_bar_up_container = 2131492865;

    public static final int abc_action_menu_item_layout;
    static {
        abc_action_menu_item_layout = 2131492866;
    }

    public static final int abc_action_menu_layout;
    static {
        abc_action_menu_layout = 2131492867;
    }

    public static final int abc_action_mode_bar = 2131492868;

    public static final int abc_action_mode_close_item_material;
    static {
        abc_action_mode_close_item_material = 2131492869;
    }

    public static final int abc_activity_chooser_view = 2131492870;

    public static final int abc_activity_chooser_view_list_item = 2131492871;

    public static final int abc_alert_dialog_button_bar_material = 2131492872;

    public static final int abc_alert_dialog_material = 2131492873;

    public static final int abc_alert_dialog_title_material = 2131492874;

    public static final int abc_cascading_menu_item_layout;
    static {
        abc_cascading_menu_item_layout = 2131492875;
    }

    public static final int abc_dialog_title_material;
    static {
        abc_dialog_title_material = 2131492876;
    }

    public static final int abc_expanded_menu_layout;
    static {
        abc_expanded_menu_layout = 2131492877;
    }

    public static final int abc_list_menu_item_checkbox;
    static {
        abc_list_menu_item_checkbox = 2131492878;
    }

    public static final int abc_list_menu_item_icon;
    static {
        abc_list_menu_item_icon = 2131492879;
    }

    public static final int abc_list_menu_item_layout;
    static {
        abc_list_menu_item_layout = 2131492880;
    }

    public static final int abc_list_menu_item_radio;
    static {
        abc_list_menu_item_radio = 2131492881;
    }

    public static final int abc_popup_menu_header_item_layout;
    static {
        abc_popup_menu_header_item_layout = 2131492882;
    }

    public static final int abc_popup_menu_item_layout;
    static {
        abc_popup_menu_item_layout = 2131492883;
    }

    public static final int abc_screen_content_include = 2131492884;

    public static final int abc_screen_simple;
    static {
        abc_screen_simple = 2131492885;
    }

    public static final int abc_screen_simple_overlay_action_mode;
    static {
        abc_screen_simple_overlay_action_mode = 2131492886;
    }

    public static final int abc_screen_toolbar;
    static {
        abc_screen_toolbar = 2131492887;
    }

    public static final int abc_search_dropdown_item_icons_2line;
    static {
        abc_search_dropdown_item_icons_2line = 2131492888;
    }

    public static final int abc_search_view;
    static {
        abc_search_view = 2131492889;
    }

    public static final int abc_select_dialog_material = 2131492890;

    public static final int abc_tooltip;
    static {
        abc_tooltip = 2131492891;
    }

    /**
     * The run breaks here. The field above holds 2131492891, and this one holds 2131492896, 5
     * higher, so neighbouring values cannot be derived from one another.
     */
    public static final int custom_dialog = 2131492896;

    /**
     * A larger jump, from 2131492896 to 2131492953, 57 higher.
     */
    public static final int notification_action = 2131492953;

    public static final int notification_action_tombstone = 2131492954;

    /**
     * Another jump, from 2131492954 to 2131492962; the next jump, to 2131492967, follows two
     * fields later.
     */
    public static final int notification_template_custom_big = 2131492962;

    public static final int notification_template_icon_group = 2131492963;

    public static final int notification_template_part_chronometer = 2131492967;

    public static final int notification_template_part_time = 2131492968;

    /**
     * A jump from 2131492968 to 2131492985; the remaining fields are consecutive up to 2131492988.
     */
    public static final int select_dialog_item_material = 2131492985;

    public static final int select_dialog_multichoice_material = 2131492986;

    public static final int select_dialog_singlechoice_material = 2131492987;

    public static final int support_simple_spinner_dropdown_item;
    static {
        support_simple_spinner_dropdown_item = 2131492988;
    }
}
