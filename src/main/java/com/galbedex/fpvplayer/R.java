package com.galbedex.fpvplayer;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int fpvplayer_ic_open_in_full = 2131230843;
        public static final int fpvplayer_shape_bg_quarter_circle_leftbottom = 2131230844;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int fpvplayer_touchview_layout_size = 2131165348;
        public static final int fpvplayer_touchview_padding = 2131165349;
        public static final int fpvplayer_touchview_size = 2131165350;
    }
}
