package com.selravik.goldenstb;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_exit=0x7f020000;
        public static final int btn_exit_change=0x7f020001;
        public static final int btn_exit_click=0x7f020002;
        public static final int btn_left=0x7f020003;
        public static final int btn_left_change=0x7f020004;
        public static final int btn_left_click=0x7f020005;
        public static final int btn_right=0x7f020006;
        public static final int btn_right_change=0x7f020007;
        public static final int btn_right_click=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int ic_tv=0x7f02000a;
        public static final int img_bg=0x7f02000b;
    }
    public static final class id {
        public static final int btn_cancel=0x7f050011;
        public static final int btn_next=0x7f05000d;
        public static final int btn_ok=0x7f050010;
        public static final int btn_previous=0x7f050009;
        public static final int edit_serial=0x7f05000f;
        public static final int imageView1=0x7f050002;
        public static final int linearLayout1=0x7f050000;
        public static final int linearLayout2=0x7f050005;
        public static final int linearLayout3=0x7f050007;
        public static final int linearLayout4=0x7f050001;
        public static final int linearLayout5=0x7f050003;
        public static final int linearLayout6=0x7f050008;
        public static final int linearLayout7=0x7f05000a;
        public static final int linearLayout8=0x7f05000c;
        public static final int list_chnnel=0x7f050006;
        public static final int textView1=0x7f05000e;
        public static final int textView_page=0x7f05000b;
        public static final int text_chname=0x7f050004;
        public static final int video_chnnel=0x7f050012;
        public static final int web_chnnel=0x7f050013;
    }
    public static final class layout {
        public static final int view_chnnel=0x7f030000;
        public static final int view_serial=0x7f030001;
        public static final int view_show_video_player=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int titleMessage=0x7f040004;
        public static final int tvExitApplocation=0x7f040002;
        public static final int tvFullScreen=0x7f040001;
        public static final int tvFullScreenExit=0x7f040003;
        public static final int tvInputSecretCodeError=0x7f040005;
        public static final int tvInputSecretCodeNull=0x7f040006;
    }
}
