package com.example.myapplication;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f04001e;
        public static final int purple_200 = 0x7f040047;
        public static final int purple_500 = 0x7f040048;
        public static final int purple_700 = 0x7f040049;
        public static final int teal_200 = 0x7f040056;
        public static final int teal_700 = 0x7f040057;
        public static final int white = 0x7f04005a;
    }
    public static final class id {
        private id() {}

        public static final int iv_image = 0x7f070065;
        public static final int web_view = 0x7f0700b6;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0a001c;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0b0000;
        public static final int ic_launcher_round = 0x7f0b0001;
        public static final int logo = 0x7f0b0002;
        public static final int logo1 = 0x7f0b0003;
        public static final int splash_bg = 0x7f0b0004;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0c001b;
        public static final int app_test = 0x7f0c001c;
    }
    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0d0005;
        public static final int AppTheme1 = 0x7f0d000a;
        public static final int AppTheme_AppBarOverlay = 0x7f0d0006;
        public static final int AppTheme_NoActionBar = 0x7f0d0007;
        public static final int AppTheme_PopupOverlay = 0x7f0d0008;
        public static final int AppTheme_Splash = 0x7f0d0009;
        public static final int ConfirmDialogStyle = 0x7f0d00a2;
        public static final int NormalDialog = 0x7f0d00a3;
        public static final int SplashTheme = 0x7f0d00bf;
        public static final int Theme_MyApplication = 0x7f0d010d;
    }
    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f0f0000;
        public static final int data_extraction_rules = 0x7f0f0001;
        public static final int file_paths = 0x7f0f0002;
        public static final int network_config = 0x7f0f0003;
    }
}
