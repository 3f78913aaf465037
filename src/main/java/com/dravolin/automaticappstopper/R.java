package com.dravolin.automaticappstopper;

public final class R {
    private R() {}

    public static final class color {
        public static final int background_button = 2131034141;
        public static final int black = 2131034146;
        public static final int button_fill_color = 2131034153;
        public static final int button_info_color = 2131034154;
        public static final int button_info_color_tint = 2131034155;
        public static final int card_color = 2131034158;
        public static final int checkbox_color = 2131034163;
        public static final int checkbox_unselected = 2131034165;
        public static final int checkbox_unselected_outer_ring = 2131034166;
        public static final int dialog_text_background_color = 2131034205;
        public static final int gradient_bottom = 2131034214;
        public static final int gradient_center_main = 2131034215;
        public static final int gradient_end = 2131034216;
        public static final int gradient_end_main = 2131034217;
        public static final int gradient_top = 2131034218;
        public static final int gradient_top_main = 2131034219;
        public static final int help_button_tint = 2131034220;
        public static final int ic_launcher_background = 2131034223;
        public static final int list_background_color = 2131034224;
        public static final int list_item_text_color = 2131034225;
        public static final int main_screen_button_color = 2131034226;
        public static final int progress_bar_colour = 2131034322;
        public static final int purple_200 = 2131034323;
        public static final int purple_500 = 2131034324;
        public static final int purple_700 = 2131034325;
        public static final int search_bar_colour = 2131034329;
        public static final int search_bar_colour_inside = 2131034330;
        public static final int teal_200 = 2131034341;
        public static final int teal_700 = 2131034342;
        public static final int top_label_color = 2131034347;
        public static final int updating_tv_color = 2131034348;
        public static final int white = 2131034349;

        private color() {}
    }

    public static final class drawable {
        public static final int checkbox_selector = 2131165280;
        public static final int close_icon = 2131165281;
        public static final int close_icon_search = 2131165282;
        public static final int copy_icon = 2131165283;
        public static final int gradient_background = 2131165289;
        public static final int gradient_background_details = 2131165290;
        public static final int gradient_background_main_activity = 2131165291;
        public static final int ic_all_apps = 2131165292;
        public static final int ic_all_apps_new = 2131165293;
        public static final int ic_baseline_delete_outline_24 = 2131165294;
        public static final int ic_baseline_help_24 = 2131165295;
        public static final int ic_baseline_help_outline_24 = 2131165296;
        public static final int ic_baseline_info_24 = 2131165297;
        public static final int ic_baseline_settings_24 = 2131165298;
        public static final int ic_checkbox_checked = 2131165299;
        public static final int ic_checkbox_unchecked = 2131165300;
        public static final int ic_checkmark = 2131165301;
        public static final int ic_downloaded_apps = 2131165303;
        public static final int ic_gearwheel = 2131165304;
        public static final int ic_launchable = 2131165306;
        public static final int ic_launcher_background = 2131165307;
        public static final int ic_launcher_foreground = 2131165308;
        public static final int ic_menu_overflow = 2131165309;
        public static final int ic_not_launchable = 2131165314;
        public static final int ic_search = 2131165315;
        public static final int ic_system_app = 2131165316;
        public static final int ic_toggle_off = 2131165317;
        public static final int ic_toggle_on = 2131165318;
        public static final int info_icon = 2131165319;
        public static final int rounded_rectangle = 2131165353;
        public static final int rounded_rectangle_clean = 2131165354;
        public static final int rounded_rectangle_white = 2131165355;
        public static final int share_icon = 2131165356;

        private drawable() {}
    }

    public static final class string {
        public static final int activities = 2131689499;
        public static final int allow = 2131689500;
        public static final int allow_permission_toast = 2131689501;
        public static final int app_name = 2131689503;
        public static final int app_package_name = 2131689504;
        public static final int apps_installed_on_your_device = 2131689506;
        public static final int apps_name = 2131689507;
        public static final int battery_permission = 2131689508;
        public static final int battery_permission_explanation = 2131689509;
        public static final int cancel = 2131689512;
        public static final int cancel_dialog_button = 2131689513;
        public static final int cant_launch_this_activity = 2131689514;
        public static final int checkbox = 2131689518;
        public static final int class_not_found = 2131689520;
        public static final int copied_to_clipboard = 2131689522;
        public static final int copy_button = 2131689523;
        public static final int copy_full_activity_name = 2131689524;
        public static final int create_shortcut = 2131689525;
        public static final int creating_shortcuts = 2131689526;
        public static final int details_dialog_header = 2131689527;
        public static final int details_package_name = 2131689528;
        public static final int downloaded_apps_header = 2131689529;
        public static final int failed_to_close = 2131689534;
        public static final int filterHint = 2131689535;
        public static final int first_run_dialog_title = 2131689536;
        public static final int first_run_info = 2131689537;
        public static final int interval_in_minutes = 2131689540;
        public static final int interval_min = 2131689541;
        public static final int launchable = 2131689543;
        public static final int no_activities_found = 2131689599;
        public static final int no_app_found = 2131689600;
        public static final int no_apps_selected_service = 2131689601;
        public static final int non_exported_acyivity_toast = 2131689602;
        public static final int not_allow_permission_toast = 2131689603;
        public static final int nothing_found_toast = 2131689604;
        public static final int nothing_selected = 2131689605;
        public static final int notification_title = 2131689606;
        public static final int number_picker_title = 2131689607;
        public static final int number_picker_title_dialog = 2131689608;
        public static final int off_indicator = 2131689609;
        public static final int on_indicator = 2131689610;
        public static final int package_name = 2131689611;
        public static final int packages_name = 2131689612;
        public static final int screens_details = 2131689618;
        public static final int selected_apps_header = 2131689620;
        public static final int service_stopped_toast = 2131689621;
        public static final int set_interval_dialog_button = 2131689622;
        public static final int share_button = 2131689623;
        public static final int share_via = 2131689624;
        public static final int something_went_wrong = 2131689625;
        public static final int start_or_stop_button_content_description = 2131689626;
        public static final int start_service_toast = 2131689627;
        public static final int system_applications_header = 2131689629;
        public static final int unavailable_creating_shortcuts = 2131689630;
        public static final int unlaunchable = 2131689631;
        public static final int updating_application_list = 2131689632;

        private string() {}
    }

    public static final class dimen {
        public static final int button_element_padding = 2131099731;
        public static final int main_screen_margin = 2131099806;
        public static final int top_button_end_margin = 2131100072;

        private dimen() {}
    }

    public static final class style {
        public static final int CustomCheckbox02 = 2131755239;
        public static final int Theme_AutomaticAppStopper = 2131755420;

        private style() {}
    }

    public static final class id {
        public static final int action_copy_name = 2131230780;
        public static final int action_create_shortcut = 2131230781;
        public static final int activities_list_view = 2131230791;
        public static final int activityTv = 2131230792;
        public static final int activity_app_name = 2131230793;
        public static final int activity_title = 2131230795;
        public static final int all_apps_button = 2131230801;
        public static final int app_header = 2131230807;
        public static final int app_icon = 2131230808;
        public static final int app_image_view = 2131230809;
        public static final int app_info_dialog_details_app_icon = 2131230810;
        public static final int app_info_dialog_details_app_name = 2131230811;
        public static final int app_info_dialog_details_container = 2131230812;
        public static final int app_info_dialog_details_package_name = 2131230813;
        public static final int app_info_dialog_header = 2131230814;
        public static final int app_package = 2131230815;
        public static final int button_container = 2131230835;
        public static final int cancel_app_info_dialog_button = 2131230838;
        public static final int cancel_first_run_dialog_button = 2131230840;
        public static final int cancel_setting_interval_dialog_button = 2131230841;
        public static final int cardInfoConatiner = 2131230842;
        public static final int cardview = 2131230843;
        public static final int checkBox = 2131230851;
        public static final int copyAppNameButton = 2131230875;
        public static final int copyPackageNameButton = 2131230876;
        public static final int downloaded_apps_button = 2131230903;
        public static final int explanation_text = 2131230926;
        public static final int filter_search_view = 2131230932;
        public static final int filter_selected_apps_button = 2131230933;
        public static final int header_explanation = 2131230950;
        public static final int header_title_container = 2131230952;
        public static final int header_title_container_first_run_dialog = 2131230953;
        public static final int icon_explanation_container = 2131230960;
        public static final int imageViewCopyInfo = 2131230966;
        public static final int imageViewInfo = 2131230967;
        public static final int imageViewSettings = 2131230968;
        public static final int imageViewSettingsDetails = 2131230969;
        public static final int info_first_run_dialog_button = 2131230973;
        public static final int interval_tv = 2131230974;
        public static final int linear_layout_header = 2131230989;
        public static final int linear_layout_start_stop_button = 2131230990;
        public static final int list_app_name = 2131230992;
        public static final int number_picker_interval = 2131231066;
        public static final int number_picker_title = 2131231067;
        public static final int overflow_icon = 2131231073;
        public static final int packageNameButtonsLayout = 2131231075;
        public static final int progress_bar_main = 2131231090;
        public static final int progress_overlay = 2131231093;
        public static final int recycler_title = 2131231097;
        public static final int recycler_view = 2131231098;
        public static final int runnable_iv = 2131231106;
        public static final int running_indicator = 2131231107;
        public static final int shareAppNameButton = 2131231131;
        public static final int sharePackageNameButton = 2131231132;
        public static final int start_stop_button = 2131231164;
        public static final int system_apps_button = 2131231172;
        public static final int updating_tv = 2131231227;

        private id() {}
    }

    public static final class layout {
        public static final int activity_details = 2131427356;
        public static final int activity_list_item = 2131427357;
        public static final int activity_main2 = 2131427358;
        public static final int app_explanation_dialog = 2131427359;
        public static final int app_info_dialog = 2131427360;
        public static final int dialog_number_picker = 2131427377;
        public static final int installed_app_list_item = 2131427378;

        private layout() {}
    }

    public static final class menu {
        public static final int activity_item_menu = 2131492864;

        private menu() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {}
    }
}
