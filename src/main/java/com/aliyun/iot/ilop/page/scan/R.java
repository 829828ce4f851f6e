package com.aliyun.iot.ilop.page.scan;

public final class R {
    private R(){}

    public static final class string {
        private string(){}

        public static final int scan_module_name = 2131756413;
        public static final int nofoundbarcode = 2131756252;

        public static final int app_name = 2131755466;
        public static final int ilop_page_scan_title = 2131755945;
        public static final int ilop_page_scan_hint_text = 2131755943;
        public static final int ilop_page_scan_nobarcode_in_pic = 2131755944;
        public static final int ilop_page_scan_type_range_tip = 2131755946;
    }
    public static final class raw {
        private raw(){}

        public static final int beep = 2131689473;
    }
    public static final class layout {
        private layout(){}
        public static final int scan_activity = 2131493328;
        public static final int view_showalbumpic = 2131493373;
        public static final int scan_frgment = 2131493329;
    }
    public static final class id {
        private id(){}
        public static final int imageview_resultview_view = 2131297232;
        public static final int scanactivity_album_textview = 2131297834;
        public static final int scanactivity_topbar_linearlayout = 2131297836;
        public static final int textview_resultview_des = 2131298091;

        public static final int scan_fragment = 2131297829;
        public static final int scan_preview_surfaceview = 2131297831;
        public static final int scanactivity_back_linearlayout = 2131297835;
    }

    public static final class drawable {
        private drawable(){}

        public static final int rect_round_white_bg = 2131231727;
        public static final int scan_back_arrow_svg_white = 2131231766;
        public static final int scan_backarrow_white = 2131231767;
        public static final int scan_rect_tranblack_bg = 2131231769;
    }


    public static final class style {
        private style(){}
        public static final int AppTheme = 2131820561;

        public static final int ScanAppTheme = 2131820845;
    }

    public static final class color {
        private color(){}
        public static final int scancolor = 2131100005;
        public static final int scan_text_white = 2131100004;
        public static final int color_white = 2131099808;
        public static final int color_gray = 2131099805;
        public static final int color_tranblack = 2131099807;
        public static final int color_white_gray = 2131099809;
        public static final int contents_text = 2131099845;
        public static final int encode_view = 2131099873;
        public static final int possible_result_points = 2131099985;
        public static final int result_minor_text = 2131099996;
        public static final int result_points = 2131099997;
        public static final int result_text = 2131099998;
        public static final int result_view = 2131099999;
        public static final int status_text = 2131100014;
        public static final int transparent = 2131100042;
        public static final int viewfinder_laser = 2131100077;
        public static final int viewfinder_mask = 2131100078;

    }
}
