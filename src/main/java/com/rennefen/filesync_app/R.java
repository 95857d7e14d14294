package com.rennefen.filesync_app;

public final class R {

    private R() {
    }

    public static final class bool {
        public static int cloud_provider_enabled = 2131034114;

        private bool() {
        }
    }

    public static final class drawable {
        public static int ic_widget_send = 2131230840;
        public static int launch_background = 2131230841;
        public static int widget_bg = 2131230859;

        private drawable() {
        }
    }

    public static final class id {
        public static int widget_root = 2131296509;

        private id() {
        }
    }

    public static final class layout {
        public static int widget_send_clipboard = 2131492935;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int gcm_defaultSenderId = 2131689561;
        public static int google_api_key = 2131689565;
        public static int google_app_id = 2131689566;
        public static int google_crash_reporting_api_key = 2131689567;
        public static int google_storage_bucket = 2131689568;
        public static int project_id = 2131689572;
        public static int tap_service_description = 2131689577;
        public static int widget_send_clipboard_description = 2131689587;
        public static int widget_send_clipboard_hint = 2131689588;
        public static int widget_send_clipboard_label = 2131689589;
        public static int widget_send_clipboard_title = 2131689590;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131755170;
        public static int NormalTheme = 2131755171;
        public static int SendToPcTheme = 2131755230;

        private style() {
        }
    }

    public static final class xml {
        public static int apduservice = 2131886080;
        public static int clipboard_widget_info = 2131886081;
        public static int network_security_config = 2131886086;
        public static int share_paths = 2131886087;

        private xml() {
        }
    }
}
