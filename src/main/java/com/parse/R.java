package com.parse;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int font = 2130903391;
        public static final int fontProviderAuthority = 2130903393;
        public static final int fontProviderCerts = 2130903394;
        public static final int fontProviderFetchStrategy = 2130903395;
        public static final int fontProviderFetchTimeout = 2130903396;
        public static final int fontProviderPackage = 2130903397;
        public static final int fontProviderQuery = 2130903398;
        public static final int fontStyle = 2130903400;
        public static final int fontWeight = 2130903402;

        private attr() {
        }
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131034289;
        public static final int notification_icon_bg_color = 2131034290;
        public static final int ripple_material_light = 2131034301;
        public static final int secondary_text_default_material_light = 2131034303;

        private color() {
        }
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int notification_action_icon_size = 2131099955;
        public static final int notification_action_text_size = 2131099956;
        public static final int notification_big_circle_margin = 2131099957;
        public static final int notification_content_margin_start = 2131099958;
        public static final int notification_large_icon_height = 2131099959;
        public static final int notification_large_icon_width = 2131099960;
        public static final int notification_main_column_padding_top = 2131099961;
        public static final int notification_media_narrow_margin = 2131099962;
        public static final int notification_right_icon_size = 2131099963;
        public static final int notification_right_side_padding_top = 2131099964;
        public static final int notification_small_icon_background_padding = 2131099965;
        public static final int notification_small_icon_size_as_large = 2131099966;
        public static final int notification_subtext_size = 2131099967;
        public static final int notification_top_pad = 2131099968;
        public static final int notification_top_pad_large_text = 2131099969;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int notification_action_background = 2131165350;
        public static final int notification_bg = 2131165351;
        public static final int notification_bg_low = 2131165352;
        public static final int notification_bg_low_normal = 2131165353;
        public static final int notification_bg_low_pressed = 2131165354;
        public static final int notification_bg_normal = 2131165355;
        public static final int notification_bg_normal_pressed = 2131165356;
        public static final int notification_icon_background = 2131165357;
        public static final int notification_template_icon_bg = 2131165358;
        public static final int notification_template_icon_low_bg = 2131165359;
        public static final int notification_tile_bg = 2131165360;
        public static final int notify_panel_notification_icon_bg = 2131165361;

        private drawable() {
        }
    }

    public static final class id {

        public static final int action_container = 2131230782;
        public static final int action_divider = 2131230784;
        public static final int action_image = 2131230785;
        public static final int action_text = 2131230791;
        public static final int actions = 2131230792;
        public static final int async = 2131230802;
        public static final int blocking = 2131230813;
        public static final int chronometer = 2131230844;
        public static final int forever = 2131230914;
        public static final int icon = 2131230930;
        public static final int icon_group = 2131230931;
        public static final int info = 2131230941;
        public static final int italic = 2131230943;
        public static final int line1 = 2131230960;
        public static final int line3 = 2131230961;
        public static final int normal = 2131231007;
        public static final int notification_background = 2131231008;
        public static final int notification_main_column = 2131231009;
        public static final int notification_main_column_container = 2131231010;
        public static final int right_icon = 2131231047;
        public static final int right_side = 2131231048;
        public static final int tag_transition_group = 2131231130;
        public static final int text = 2131231136;
        public static final int text2 = 2131231137;
        public static final int time = 2131231150;
        public static final int title = 2131231151;

        private id() {
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296278;

        private integer() {
        }
    }

    public static final class layout {

        public static final int notification_action = 2131427405;
        public static final int notification_action_tombstone = 2131427406;
        public static final int notification_template_custom_big = 2131427413;
        public static final int notification_template_icon_group = 2131427414;
        public static final int notification_template_part_chronometer = 2131427418;
        public static final int notification_template_part_time = 2131427419;

        private layout() {
        }
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131755158;

        private string() {
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131820898;
        public static final int TextAppearance_Compat_Notification_Info = 2131820899;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820901;
        public static final int TextAppearance_Compat_Notification_Time = 2131820904;
        public static final int TextAppearance_Compat_Notification_Title = 2131820906;
        public static final int Widget_Compat_NotificationActionContainer = 2131821140;
        public static final int Widget_Compat_NotificationActionText = 2131821141;

        private style() {
        }
    }

    public static final class styleable {

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398,
                2130903399};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903391,
                2130903400, 2130903401, 2130903402, 2130903857};

        private styleable() {
        }
    }
}
