package io.requery.android.sqlite;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837628;
        public static final int fontProviderAuthority = 2130837630;
        public static final int fontProviderCerts = 2130837631;
        public static final int fontProviderFetchStrategy = 2130837632;
        public static final int fontProviderFetchTimeout = 2130837633;
        public static final int fontProviderPackage = 2130837634;
        public static final int fontProviderQuery = 2130837635;
        public static final int fontStyle = 2130837636;
        public static final int fontWeight = 2130837637;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968646;
        public static final int notification_icon_bg_color = 2130968647;
        public static final int ripple_material_light = 2130968658;
        public static final int secondary_text_default_material_light = 2130968660;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034188;
        public static final int compat_button_inset_vertical_material = 2131034189;
        public static final int compat_button_padding_horizontal_material = 2131034190;
        public static final int compat_button_padding_vertical_material = 2131034191;
        public static final int compat_control_corner_material = 2131034192;
        public static final int notification_action_icon_size = 2131034202;
        public static final int notification_action_text_size = 2131034203;
        public static final int notification_big_circle_margin = 2131034204;
        public static final int notification_content_margin_start = 2131034205;
        public static final int notification_large_icon_height = 2131034206;
        public static final int notification_large_icon_width = 2131034207;
        public static final int notification_main_column_padding_top = 2131034208;
        public static final int notification_media_narrow_margin = 2131034209;
        public static final int notification_right_icon_size = 2131034210;
        public static final int notification_right_side_padding_top = 2131034211;
        public static final int notification_small_icon_background_padding = 2131034212;
        public static final int notification_small_icon_size_as_large = 2131034213;
        public static final int notification_subtext_size = 2131034214;
        public static final int notification_top_pad = 2131034215;
        public static final int notification_top_pad_large_text = 2131034216;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099758;
        public static final int notification_bg = 2131099759;
        public static final int notification_bg_low = 2131099760;
        public static final int notification_bg_low_normal = 2131099761;
        public static final int notification_bg_low_pressed = 2131099762;
        public static final int notification_bg_normal = 2131099763;
        public static final int notification_bg_normal_pressed = 2131099764;
        public static final int notification_icon_background = 2131099765;
        public static final int notification_template_icon_bg = 2131099766;
        public static final int notification_template_icon_low_bg = 2131099767;
        public static final int notification_tile_bg = 2131099768;
        public static final int notify_panel_notification_icon_bg = 2131099769;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165219;
        public static final int blocking = 2131165223;
        public static final int chronometer = 2131165229;
        public static final int forever = 2131165245;
        public static final int icon = 2131165250;
        public static final int icon_group = 2131165251;
        public static final int info = 2131165255;
        public static final int italic = 2131165257;
        public static final int line1 = 2131165260;
        public static final int line3 = 2131165261;
        public static final int normal = 2131165270;
        public static final int notification_background = 2131165271;
        public static final int notification_main_column = 2131165272;
        public static final int notification_main_column_container = 2131165273;
        public static final int right_icon = 2131165282;
        public static final int right_side = 2131165283;
        public static final int text = 2131165316;
        public static final int text2 = 2131165317;
        public static final int time = 2131165320;
        public static final int title = 2131165321;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296286;
        public static final int notification_action_tombstone = 2131296287;
        public static final int notification_template_custom_big = 2131296294;
        public static final int notification_template_icon_group = 2131296295;
        public static final int notification_template_part_chronometer = 2131296299;
        public static final int notification_template_part_time = 2131296300;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131492938;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558650;
        public static final int TextAppearance_Compat_Notification_Info = 2131558651;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558653;
        public static final int TextAppearance_Compat_Notification_Time = 2131558656;
        public static final int TextAppearance_Compat_Notification_Title = 2131558658;
        public static final int Widget_Compat_NotificationActionContainer = 2131558764;
        public static final int Widget_Compat_NotificationActionText = 2131558765;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130837630, 2130837631, 2130837632, 2130837633, 2130837634, 2130837635};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130837628, 2130837636, 2130837637};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;

        private styleable() {
        }
    }
}
