package com.evvofen.market;

public final class R {
	public static final class string {
		public static final int common_google_play_services_unknown_issue=
				0x7f060000;
		public static final int common_google_play_services_enable_button=
				0x7f060001;
		public static final int common_google_play_services_enable_text=
				0x7f060002;
		public static final int common_google_play_services_enable_title=
				0x7f060003;
		public static final int common_google_play_services_install_button=
				0x7f060004;
		public static final int common_google_play_services_install_text=
				0x7f060005;
		public static final int common_google_play_services_install_title=
				0x7f060006;

		public static final int common_google_play_services_notification_ticker=
				0x7f060007;

		public static final int common_google_play_services_unsupported_text=
				0x7f060008;

		public static final int common_google_play_services_update_button=
				0x7f060009;
		public static final int common_google_play_services_update_text=
				0x7f06000a;
		public static final int common_google_play_services_update_title=
				0x7f06000b;
		public static final int common_google_play_services_updating_text=
				0x7f06000c;
		public static final int common_google_play_services_wear_update_text=
				0x7f06000d;
		public static final int common_open_on_phone=
				0x7f06000e;
		public static final int common_signin_button_text=
				0x7f06000f;
		public static final int common_signin_button_text_long=
				0x7f060010;
		public static final int app_id=
				0x7f060011;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = {
			0x7f010000, 0x7f010001, 0x7f010002
	};
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_circleCrop = 2;

		public static final int[] SignInButton = {
			0x7f010003, 0x7f010004, 0x7f010005
	};

		public static final int SignInButton_buttonSize = 0;

		public static final int SignInButton_colorScheme = 1;

		public static final int SignInButton_scopeUris = 2;

	}
	public static final class integer {
		public static final int google_play_services_version=
				0x7f050000;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone=
				0x7f02006f;

		public static final int common_google_signin_btn_icon_dark=
				0x7f020070;

		public static final int common_google_signin_btn_icon_dark_disabled=
				0x7f020071;

		public static final int common_google_signin_btn_icon_dark_focused=
				0x7f020072;

		public static final int common_google_signin_btn_icon_dark_normal=
				0x7f020073;

		public static final int common_google_signin_btn_icon_dark_pressed=
				0x7f020074;

		public static final int common_google_signin_btn_icon_light=
				0x7f020075;

		public static final int common_google_signin_btn_icon_light_disabled=
				0x7f020076;

		public static final int common_google_signin_btn_icon_light_focused=
				0x7f020077;

		public static final int common_google_signin_btn_icon_light_normal=
				0x7f020078;

		public static final int common_google_signin_btn_icon_light_pressed=
				0x7f020079;

		public static final int common_google_signin_btn_text_dark=
				0x7f02007a;

		public static final int common_google_signin_btn_text_dark_disabled=
				0x7f02007b;

		public static final int common_google_signin_btn_text_dark_focused=
				0x7f02007c;

		public static final int common_google_signin_btn_text_dark_normal=
				0x7f02007d;

		public static final int common_google_signin_btn_text_dark_pressed=
				0x7f02007e;

		public static final int common_google_signin_btn_text_light=
				0x7f02007f;

		public static final int common_google_signin_btn_text_light_disabled=
				0x7f020080;

		public static final int common_google_signin_btn_text_light_focused=
				0x7f020081;

		public static final int common_google_signin_btn_text_light_normal=
				0x7f020082;

		public static final int common_google_signin_btn_text_light_pressed=
				0x7f020083;

		public static final int ic_plusone_medium_off_client=
				0x7f020084;

		public static final int ic_plusone_small_off_client=
				0x7f020085;

		public static final int ic_plusone_standard_off_client=
				0x7f020086;

		public static final int ic_plusone_tall_off_client=
				0x7f020087;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark=
				0x7f070070;

		public static final int common_google_signin_btn_text_dark_default=
				0x7f070000;

		public static final int common_google_signin_btn_text_dark_disabled=
				0x7f070001;

		public static final int common_google_signin_btn_text_dark_focused=
				0x7f070002;

		public static final int common_google_signin_btn_text_dark_pressed=
				0x7f070003;

		public static final int common_google_signin_btn_text_light=
				0x7f070071;

		public static final int common_google_signin_btn_text_light_default=
				0x7f070004;

		public static final int common_google_signin_btn_text_light_disabled=
				0x7f070005;

		public static final int common_google_signin_btn_text_light_focused=
				0x7f070006;

		public static final int common_google_signin_btn_text_light_pressed=
				0x7f070007;

	}
	public static final class attr {
		public static final int imageAspectRatioAdjust=
				0x7f010000;
		public static final int imageAspectRatio=
				0x7f010001;
		public static final int circleCrop=
				0x7f010002;
		public static final int buttonSize=
				0x7f010003;
		public static final int colorScheme=
				0x7f010004;
		public static final int scopeUris=
				0x7f010005;

	}
	public static final class id {
		public static final int auto=
				0x7f0b000f;
		public static final int dark=
				0x7f0b0010;
		public static final int light=
				0x7f0b0011;
		public static final int standard=
				0x7f0b000d;
		public static final int wide=
				0x7f0b000e;
		public static final int adjust_width=
				0x7f0b000a;

		public static final int adjust_height=
				0x7f0b0009;

		public static final int none=
				0x7f0b000b;

		public static final int icon_only=
				0x7f0b000c;

	}
}
