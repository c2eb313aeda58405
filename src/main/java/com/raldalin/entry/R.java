package com.raldalin.entry;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int joyfwres_fpp_prize_icon=0x7f020001;
        public static final int joyfwres_prize_btnbg_coins=0x7f020002;
        public static final int joyfwres_prize_btnbg_coins_active=0x7f020003;
        public static final int joyfwres_prize_btnbg_gcbg=0x7f020004;
        public static final int joyfwres_prize_btnbg_gcbg_active=0x7f020005;
        public static final int joyfwres_prize_btnbg_get=0x7f020006;
        public static final int joyfwres_prize_btnbg_get_active=0x7f020007;
        public static final int joyfwres_prize_close_btn=0x7f020008;
        public static final int joyfwres_prize_count_down_bg=0x7f020009;
        public static final int joyfwres_prize_download=0x7f02000a;
        public static final int joyfwres_prize_giftimg_off=0x7f02000b;
        public static final int joyfwres_prize_giftimg_on=0x7f02000c;
        public static final int joyfwres_prize_giftimg_on1=0x7f02000d;
        public static final int joyfwres_prize_giftimg_on2=0x7f02000e;
        public static final int joyfwres_prize_giftimg_on3=0x7f02000f;
        public static final int joyfwres_prize_giftimg_on4=0x7f020010;
        public static final int joyfwres_prize_header_cbg=0x7f020011;
        public static final int joyfwres_prize_header_lbg=0x7f020012;
        public static final int joyfwres_prize_header_rbg=0x7f020013;
        public static final int joyfwres_prize_icon=0x7f020014;
        public static final int joyfwres_prize_icon1=0x7f020015;
        public static final int joyfwres_prize_icon1_active=0x7f020016;
        public static final int joyfwres_prize_icon2=0x7f020017;
        public static final int joyfwres_prize_icon2_active=0x7f020018;
        public static final int joyfwres_prize_icon3=0x7f020019;
        public static final int joyfwres_prize_icon3_active=0x7f02001a;
        public static final int joyfwres_prize_icon_active=0x7f02001b;
        public static final int joyfwres_prize_icon_tip=0x7f02001c;
        public static final int joyfwres_prize_more_game=0x7f02001d;
        public static final int joyfwres_prize_number_0=0x7f02001e;
        public static final int joyfwres_prize_number_0_active=0x7f02001f;
        public static final int joyfwres_prize_number_1=0x7f020020;
        public static final int joyfwres_prize_number_1_active=0x7f020021;
        public static final int joyfwres_prize_number_2=0x7f020022;
        public static final int joyfwres_prize_number_2_active=0x7f020023;
        public static final int joyfwres_prize_number_3=0x7f020024;
        public static final int joyfwres_prize_number_3_active=0x7f020025;
        public static final int joyfwres_prize_number_4=0x7f020026;
        public static final int joyfwres_prize_number_4_active=0x7f020027;
        public static final int joyfwres_prize_number_5=0x7f020028;
        public static final int joyfwres_prize_number_5_active=0x7f020029;
        public static final int joyfwres_prize_number_6=0x7f02002a;
        public static final int joyfwres_prize_number_6_active=0x7f02002b;
        public static final int joyfwres_prize_number_7=0x7f02002c;
        public static final int joyfwres_prize_number_7_active=0x7f02002d;
        public static final int joyfwres_prize_number_8=0x7f02002e;
        public static final int joyfwres_prize_number_8_active=0x7f02002f;
        public static final int joyfwres_prize_number_9=0x7f020030;
        public static final int joyfwres_prize_number_9_active=0x7f020031;
    }
    public static final class id {
        public static final int action_settings=0x7f08001f;
        public static final int closePrize=0x7f08001d;
        public static final int closebanner=0x7f080019;
        public static final int gainCoins=0x7f08001e;
        public static final int gameexit=0x7f080015;
        public static final int gamegift=0x7f080016;
        public static final int gamemore=0x7f08001a;
        public static final int gamepause=0x7f080017;
        public static final int gamescore=0x7f08001b;
        public static final int gamestart=0x7f080014;
        public static final int joyfwres_prize_close_btn=0x7f080013;
        public static final int joyfwres_prize_content=0x7f080005;
        public static final int joyfwres_prize_count_down=0x7f08000a;
        public static final int joyfwres_prize_dashedline=0x7f080010;
        public static final int joyfwres_prize_download=0x7f080012;
        public static final int joyfwres_prize_gallery=0x7f08000f;
        public static final int joyfwres_prize_give_coins_btn=0x7f08000b;
        public static final int joyfwres_prize_give_coins_btn_active=0x7f08000d;
        public static final int joyfwres_prize_give_coins_num=0x7f08000c;
        public static final int joyfwres_prize_give_coins_num_active=0x7f08000e;
        public static final int joyfwres_prize_header=0x7f080006;
        public static final int joyfwres_prize_header_cbg=0x7f080009;
        public static final int joyfwres_prize_header_lbg=0x7f080007;
        public static final int joyfwres_prize_header_rbg=0x7f080008;
        public static final int joyfwres_prize_icon=0x7f080003;
        public static final int joyfwres_prize_icon_tip=0x7f080004;
        public static final int joyfwres_prize_more_game=0x7f080011;
        public static final int joyfwres_prize_more_game_close_btn=0x7f080001;
        public static final int joyfwres_prize_more_game_webview=0x7f080000;
        public static final int joyfwres_prize_timer=0x7f080002;
        public static final int showPrize=0x7f08001c;
        public static final int showbanner=0x7f080018;
    }
    public static final class layout {
        public static final int joyfwres_prize_more_game_activity=0x7f030000;
        public static final int joyfwres_prize_timer=0x7f030001;
        public static final int joyfwres_prize_timer_activity=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f05000b;
        public static final int app_name=0x7f05000a;
        public static final int hello_world=0x7f05000c;
        public static final int joyfwres_notice_delay_hour=0x7f050008;
        public static final int joyfwres_notice_each_hour_coins=0x7f050009;
        public static final int joyfwres_prize_dragable=0x7f050001;
        public static final int joyfwres_prize_each_delay_second=0x7f050007;
        public static final int joyfwres_prize_enable=0x7f050000;
        public static final int joyfwres_prize_give_coins_number=0x7f050004;
        public static final int joyfwres_prize_max_start_second=0x7f050006;
        public static final int joyfwres_prize_min_start_second=0x7f050005;
        public static final int joyfwres_prize_position=0x7f050003;
        public static final int joyfwres_prize_show_toast=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
