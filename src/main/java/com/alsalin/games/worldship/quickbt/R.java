package com.alsalin.games.worldship.quickbt;

public final class R {
	public static final class attr {
	}
	public static final class raw {
		public static final int skip_btn = 2130968576;
		public static final int skip_btn_a = 2130968577;
	}

	public static final class drawable {
		public static final int bg=2130837504;
		public static final int qk_game_load01=2130837507;
		public static final int qk_game_load02=2130837508;
		public static final int qk_game_load03=2130837509;
		public static final int qk_game_load04=2130837510;
		public static final int qk_game_load05=2130837511;
		public static final int qk_game_load06=2130837512;
		public static final int qk_game_load07=2130837513;
		public static final int qk_game_load08=2130837514;
		public static final int qk_game_loadbg=2130837515;
		public static final int qk_game_loading=2130837516;
		public static final int logo_com=2130837506;
		public static final int icon=2130837505;
	}
	public static final class id {
		public static final int qk_img_loading=2131165184;
		public static final int RelativeLayout1=2131165185;
		public static final int imageView1=2131165186;
	}
	public static final class layout {
		public static final int qk_game_view_loading=2130903040;
		public static final int splashscreen = 2130903041;
	}
	public static final class string {
		public static final int app_name=2131099648;
		public static final int sure=2131099649;
		public static final int quitContext=2131099650;
		public static final int relogin = 2131099651;
		public static final int yes = 2131099652;
		public static final int no = 2131099653;
		public static final int payError1018 = 2131099654;
		public static final int payError = 2131099655;
		public static final int paySuccess = 2131099656;
		public static final int sdk_init_error = 2131099657;
		public static final int sdk_exit_title = 2131099658;
		public static final int sdk_exit_msg = 2131099659;
		public static final int sdk_exit_cancel = 2131099660;
		public static final int system_alert_tip = 2131099661;
	}
	public static final class style {
		public static final int qk_game_style_loading=2131034112;
	}
}
