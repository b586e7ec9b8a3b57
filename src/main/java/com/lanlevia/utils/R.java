package com.lanlevia.utils;

public final class R {

    public static final class drawable {

        public static final int ic_choose_pic = 2131231238;
        public static final int ic_shoudiantong_off = 2131231272;
        public static final int ic_shoudiantong_on = 2131231273;
        private drawable() {
        }
    }
}
