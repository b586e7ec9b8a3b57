package com.cyrelor.morris.media.player;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f060045;
        public static final int ic_launcher_background = 0x7f060090;
        public static final int purple_200 = 0x7f060340;
        public static final int purple_500 = 0x7f060341;
        public static final int purple_700 = 0x7f060342;
        public static final int teal_200 = 0x7f060351;
        public static final int teal_700 = 0x7f060352;
        public static final int white = 0x7f0603af;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_back = 0x7f0801fd;
        public static final int ic_download = 0x7f080209;
        public static final int ic_fast_forward = 0x7f08020c;
        public static final int ic_forward_10 = 0x7f08020d;
        public static final int ic_launcher_foreground = 0x7f080212;
        public static final int ic_lock = 0x7f080215;
        public static final int ic_lock_open = 0x7f080216;
        public static final int ic_pause = 0x7f080220;
        public static final int ic_pip = 0x7f080221;
        public static final int ic_play = 0x7f080222;
        public static final int ic_reward_10 = 0x7f080224;
        public static final int ic_rotation = 0x7f080225;
        public static final int ic_sunny = 0x7f08022d;
        public static final int ic_thumb = 0x7f08022e;
        public static final int ic_volume_down = 0x7f08022f;
        public static final int ic_volume_mute = 0x7f080230;
        public static final int ic_volume_up = 0x7f080231;
        public static final int player_tips_background = 0x7f08055c;
        public static final int progress_background = 0x7f08055e;
        public static final int tips_progress_background = 0x7f08059a;
    }

    public static final class id {
        private id() {}

        public static final int back = 0x7f090299;
        public static final int control_panel = 0x7f090371;
        public static final int current_time = 0x7f09037c;
        public static final int download = 0x7f0903a8;
        public static final int duration = 0x7f0903c3;
        public static final int loading_progressbar = 0x7f090960;
        public static final int lock = 0x7f090962;
        public static final int pip = 0x7f090ac2;
        public static final int play = 0x7f090ac4;
        public static final int play_url = 0x7f090ac5;
        public static final int player_history = 0x7f090ac3;
        public static final int player_view = 0x7f090ac6;
        public static final int progress_bar = 0x7f090ad5;
        public static final int render_view = 0x7f090ae4;
        public static final int rotate = 0x7f090b17;
        public static final int seek_bar = 0x7f090b48;
        public static final int speed = 0x7f090ba9;
        public static final int text_view = 0x7f090bf7;
        public static final int tips_container = 0x7f090c01;
        public static final int tips_icon = 0x7f090c02;
        public static final int title = 0x7f090c03;
        public static final int toolbar = 0x7f090c0c;
        public static final int video_progress_bar = 0x7f090c6d;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0c0020;
        public static final int activity_player = 0x7f0c0024;
        public static final int fragment_video_player = 0x7f0c0100;
        public static final int history_item_view = 0x7f0c0106;
        public static final int player_tips_view_container = 0x7f0c02ea;
        public static final int video_media_toolbar = 0x7f0c0323;
        public static final int video_progress_bar = 0x7f0c0324;
        public static final int view_media_controller = 0x7f0c0326;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0e0017;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f1100c7;
        public static final int button_back = 0x7f1100dd;
        public static final int button_cancel = 0x7f1100de;
        public static final int button_download = 0x7f1100df;
        public static final int button_forward_10 = 0x7f1100e0;
        public static final int button_ok = 0x7f1100e1;
        public static final int button_pause = 0x7f1100e2;
        public static final int button_pip = 0x7f1100e3;
        public static final int button_play = 0x7f1100e4;
        public static final int button_reward_10 = 0x7f1100e5;
        public static final int button_rotation = 0x7f1100e6;
        public static final int button_speed = 0x7f1100e7;
        public static final int dialog_hls_requirements_message = 0x7f110111;
        public static final int dialog_hls_requirements_title = 0x7f110112;
        public static final int dialog_notification_permission_message = 0x7f110113;
        public static final int dialog_notification_permission_title = 0x7f110114;
        public static final int dialog_storage_permission_message = 0x7f110115;
        public static final int dialog_storage_permission_title = 0x7f110116;
        public static final int download_notification_message = 0x7f110119;
        public static final int download_service_description = 0x7f11011a;
        public static final int download_service_name = 0x7f11011b;
        public static final int play_tips_fast_forward = 0x7f1102f8;
        public static final int storage_permission_denied_message = 0x7f11034f;
    }

    public static final class style {
        private style() {}

        public static final int FullscreenTheme = 0x7f120147;
        public static final int Theme_MediaPlayer = 0x7f1202ab;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f140005;
        public static final int data_extraction_rules = 0x7f140008;
        public static final int network_config = 0x7f140010;
    }
}
