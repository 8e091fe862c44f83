package com.example.weibo;

public final class R {
    public static final class color {
        public static final int com_sina_weibo_sdk_blue = 0x7f040004;
        public static final int com_sina_weibo_sdk_loginview_text_color = 0x7f040005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f05000e;
        public static final int activity_vertical_margin = 0x7f05000f;
        public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding = 0x7f050016;
        public static final int com_sina_weibo_sdk_loginview_padding = 0x7f050011;
        public static final int com_sina_weibo_sdk_loginview_padding_bottom = 0x7f050015;
        public static final int com_sina_weibo_sdk_loginview_padding_left = 0x7f050012;
        public static final int com_sina_weibo_sdk_loginview_padding_right = 0x7f050013;
        public static final int com_sina_weibo_sdk_loginview_padding_top = 0x7f050014;
        public static final int com_sina_weibo_sdk_loginview_text_size = 0x7f050010;
    }
    public static final class drawable {
        public static final int com_sina_weibo_sdk_button_blue = 0x7f02000e;
        public static final int com_sina_weibo_sdk_button_grey = 0x7f02000f;
        public static final int com_sina_weibo_sdk_login_button_with_account_text = 0x7f020010;
        public static final int com_sina_weibo_sdk_login_button_with_frame_logo = 0x7f020011;
        public static final int com_sina_weibo_sdk_login_button_with_original_logo = 0x7f020012;
        public static final int ic_com_sina_weibo_sdk_button_blue_focused = 0x7f020037;
        public static final int ic_com_sina_weibo_sdk_button_blue_normal = 0x7f020038;
        public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 0x7f020039;
        public static final int ic_com_sina_weibo_sdk_button_grey_focused = 0x7f02003a;
        public static final int ic_com_sina_weibo_sdk_button_grey_normal = 0x7f02003b;
        public static final int ic_com_sina_weibo_sdk_button_grey_pressed = 0x7f02003c;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 0x7f02003d;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 0x7f02003e;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 0x7f02003f;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 0x7f020040;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 0x7f020041;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 0x7f020042;
        public static final int ic_com_sina_weibo_sdk_login_with_text = 0x7f020043;
        public static final int ic_com_sina_weibo_sdk_logo = 0x7f020044;
        public static final int ic_launcher = 0x7f020045;
    }
    public static final class id {
        public static final int action_settings = 0x7f09006b;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class menu {
        public static final int main = 0x7f080000;
    }
    public static final class string {
        public static final int com_sina_weibo_sdk_login = 0x7f060079;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 0x7f060078;
        public static final int com_sina_weibo_sdk_logout = 0x7f06007a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int com_sina_weibo_sdk_loginview_default_style = 0x7f070005;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 0x7f070006;
    }
}
