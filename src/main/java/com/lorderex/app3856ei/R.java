package com.lorderex.app3856ei;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int ic_launcher_background = 0x7f05006d;
        public static final int purple_200 = 0x7f050281;
        public static final int purple_500 = 0x7f050282;
        public static final int purple_700 = 0x7f050283;
        public static final int statusBar = 0x7f05028a;
        public static final int teal_200 = 0x7f050291;
        public static final int teal_700 = 0x7f050292;
        public static final int white = 0x7f050295;

        private color() {}
    }

    public static final class drawable {
        public static final int app_icon_512 = 0x7f070077;
        public static final int baseline_arrow_back_24 = 0x7f07007a;
        public static final int baseline_content_copy_24 = 0x7f07007b;
        public static final int baseline_settings_24 = 0x7f07007c;
        public static final int ic_stat_name = 0x7f0700af;
        public static final int splash = 0x7f0700fa;

        private drawable() {}
    }

    public static final class id {
        public static final int gif_img_view = 0x7f0800dc;
        public static final int ibtn_settings = 0x7f0800ea;
        public static final int ted_fcm_token = 0x7f0801db;
        public static final int til_fcm_token = 0x7f0801ec;
        public static final int toolbar = 0x7f0801f2;
        public static final int web_view_container = 0x7f08020c;

        private id() {}
    }

    public static final class layout {
        public static final int activity_settings = 0x7f0b001c;
        public static final int activity_web_view = 0x7f0b001d;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f10001c;
        public static final int app_update_btn_title = 0x7f10001d;
        public static final int app_update_later_btn_title = 0x7f10001e;
        public static final int app_update_title = 0x7f10001f;
        public static final int channel_description = 0x7f100028;
        public static final int channel_name = 0x7f100029;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f10002e;
        public static final int default_web_client_id = 0x7f100042;
        public static final int fatal_error_button_positive = 0x7f10004b;
        public static final int fatal_error_message = 0x7f10004c;
        public static final int fatal_error_title = 0x7f10004d;
        public static final int fcm_token = 0x7f10004f;
        public static final int gcm_defaultSenderId = 0x7f100050;
        public static final int google_api_key = 0x7f100051;
        public static final int google_app_id = 0x7f100052;
        public static final int google_crash_reporting_api_key = 0x7f100053;
        public static final int google_storage_bucket = 0x7f100054;
        public static final int notification_permission_button_negative = 0x7f1000b9;
        public static final int notification_permission_button_positive = 0x7f1000ba;
        public static final int notification_permission_message = 0x7f1000bb;
        public static final int notification_permission_title = 0x7f1000bc;
        public static final int project_id = 0x7f1000c2;
        public static final int update_webview_button = 0x7f1000ca;
        public static final int update_webview_message = 0x7f1000cb;
        public static final int update_webview_title = 0x7f1000cc;
        public static final int web_view_missing_message = 0x7f1000cd;
        public static final int web_view_missing_negative = 0x7f1000ce;
        public static final int web_view_missing_positive = 0x7f1000cf;
        public static final int web_view_missing_title = 0x7f1000d0;

        private string() {}
    }

    public static final class style {
        public static final int Theme_App_Starting = 0x7f110217;
        public static final int Theme_LordeRexTradingDemo = 0x7f11027f;

        private style() {}
    }

    public static final class xml {
        public static final int data_extraction_rules = 0x7f130000;

        private xml() {}
    }
}
