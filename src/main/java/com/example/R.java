package com.example;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int charcoal_navy = 0x7F020008;
        public static int cream_background = 0x7F020009;
        public static int sand_header = 0x7F02000C;
        public static int terracotta_primary = 0x7F02000D;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_guidemate_emblem = 0x7F040006;
        public static int ic_launcher_background = 0x7F040007;
        public static int ic_launcher_foreground = 0x7F040008;
    }

    public static final class font {
        private font() {}

        public static int outfit = 0x7F050000;
        public static int plus_jakarta_sans = 0x7F050001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7F090000;
        public static int ic_launcher_round = 0x7F090001;
    }

    public static final class string {
        private string() {}

        public static int admin_base_url_hint = 0x7F0A0000;
        public static int admin_base_url_label = 0x7F0A0001;
        public static int admin_cache_cleared = 0x7F0A0002;
        public static int admin_change_pin_title = 0x7F0A0003;
        public static int admin_clear_cache_button = 0x7F0A0004;
        public static int admin_css_injection_desc = 0x7F0A0005;
        public static int admin_css_injection_title = 0x7F0A0006;
        public static int admin_new_pin_label = 0x7F0A0007;
        public static int admin_payment_mode_custom_tabs = 0x7F0A0008;
        public static int admin_payment_mode_title = 0x7F0A0009;
        public static int admin_payment_mode_webview = 0x7F0A000A;
        public static int admin_pin_error = 0x7F0A000B;
        public static int admin_pin_label = 0x7F0A000C;
        public static int admin_pin_subtitle = 0x7F0A000D;
        public static int admin_pin_title = 0x7F0A000E;
        public static int admin_pin_too_short = 0x7F0A000F;
        public static int admin_pin_unlock = 0x7F0A0010;
        public static int admin_pin_updated = 0x7F0A0011;
        public static int admin_reset_defaults = 0x7F0A0012;
        public static int admin_save_apply = 0x7F0A0013;
        public static int admin_settings_subtitle = 0x7F0A0014;
        public static int admin_settings_title = 0x7F0A0015;
        public static int admin_test_connection = 0x7F0A0016;
        public static int admin_testing = 0x7F0A0017;
        public static int admin_update_pin_button = 0x7F0A0018;
        public static int admin_url_invalid = 0x7F0A0019;
        public static int app_name = 0x7F0A001B;
        public static int brand_subtitle = 0x7F0A001C;
        public static int camera_permission_denied = 0x7F0A0024;
        public static int cd_brand_logo = 0x7F0A0025;
        public static int cd_close_dialog = 0x7F0A0026;
        public static int cd_navigate_back = 0x7F0A0027;
        public static int cd_open_cart = 0x7F0A0028;
        public static int cd_reload_page = 0x7F0A0029;
        public static int external_app_unavailable = 0x7F0A0030;
        public static int offline_message = 0x7F0A0071;
        public static int offline_retry_button = 0x7F0A0072;
        public static int offline_server_label = 0x7F0A0073;
        public static int offline_title = 0x7F0A0074;
        public static int splash_tagline = 0x7F0A0078;
        public static int support_contacts_label = 0x7F0A007D;
        public static int support_rules_label = 0x7F0A007E;
        public static int tab_dashboard = 0x7F0A0081;
        public static int tab_guides = 0x7F0A0082;
        public static int tab_home = 0x7F0A0083;
        public static int tab_messages = 0x7F0A0084;
        public static int tab_support = 0x7F0A0085;
        public static int upload_cancel = 0x7F0A0089;
        public static int upload_from_camera = 0x7F0A008A;
        public static int upload_from_camera_desc = 0x7F0A008B;
        public static int upload_from_gallery = 0x7F0A008C;
        public static int upload_from_gallery_desc = 0x7F0A008D;
        public static int upload_sheet_subtitle = 0x7F0A008E;
        public static int upload_sheet_title = 0x7F0A008F;
    }

    public static final class style {
        private style() {}

        public static int Theme_GuideMateWorld = 0x7F0B000A;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7F0D0000;
        public static int data_extraction_rules = 0x7F0D0001;
        public static int file_paths = 0x7F0D0002;
        public static int network_security_config = 0x7F0D0004;
    }
}
