package com.galbedex.camerafpv;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int list_firmware_c01 = 2130903040;

    public static final int list_firmware_upgrade = 2130903041;
  }

  public static final class attr {
    private attr() {}

    public static final int sdp_arcWidth = 2130969974;

    public static final int sdp_dialIntervalDegree = 2130969975;

    public static final int sdp_dialWidth = 2130969976;

    public static final int sdp_titleSize = 2130969977;

    public static final int sdp_valueSize = 2130969978;
  }

  public static final class color {
    private color() {}

    public static final int bg_black_20 = 2131099696;

    public static final int bg_white = 2131099697;

    public static final int black = 2131099698;

    public static final int blue_238EFA = 2131099699;

    public static final int brown = 2131099706;

    public static final int colorAccent = 2131099714;

    public static final int color_vector_blue = 2131099715;

    public static final int color_vector_white = 2131099716;

    public static final int dialog_bg_secondary_text_color_60 = 2131099755;

    public static final int dialog_bg_transparent = 2131099756;

    public static final int dialog_text_color_white = 2131099757;

    public static final int fab_color = 2131099764;

    public static final int gray_dialog = 2131099767;

    public static final int gray_e5e5e5 = 2131099768;

    public static final int medium_grey = 2131100193;

    public static final int orange_FB6820 = 2131100247;

    public static final int purple_200 = 2131100256;

    public static final int purple_500 = 2131100257;

    public static final int purple_700 = 2131100258;

    public static final int red = 2131100260;

    public static final int secondary_text_color = 2131100263;

    public static final int teal_200 = 2131100274;

    public static final int teal_700 = 2131100275;

    public static final int text_color_666666 = 2131100280;

    public static final int text_color_black = 2131100281;

    public static final int text_color_white = 2131100282;

    public static final int text_white = 2131100285;

    public static final int transparent = 2131100289;

    public static final int transparent_60 = 2131100290;

    public static final int transparent_70 = 2131100291;

    public static final int transparent_90 = 2131100292;

    public static final int uxsdk_background = 2131100293;

    public static final int uxsdk_black = 2131100294;

    public static final int uxsdk_black_10_percent = 2131100295;

    public static final int uxsdk_black_20_percent = 2131100296;

    public static final int uxsdk_black_30_percent = 2131100297;

    public static final int uxsdk_black_40_percent = 2131100298;

    public static final int uxsdk_black_47_percent = 2131100299;

    public static final int uxsdk_black_50_percent = 2131100300;

    public static final int uxsdk_black_60_percent = 2131100301;

    public static final int uxsdk_black_70_percent = 2131100302;

    public static final int uxsdk_black_80_percent = 2131100303;

    public static final int uxsdk_black_90_percent = 2131100304;

    public static final int uxsdk_black_95_percent = 2131100305;

    public static final int uxsdk_transparent = 2131100306;

    public static final int uxsdk_white = 2131100307;

    public static final int uxsdk_white_0_percent = 2131100308;

    public static final int uxsdk_white_10_percent = 2131100309;

    public static final int uxsdk_white_20_percent = 2131100310;

    public static final int uxsdk_white_30_percent = 2131100311;

    public static final int uxsdk_white_33_percent = 2131100312;

    public static final int uxsdk_white_40_percent = 2131100313;

    public static final int uxsdk_white_45_percent = 2131100314;

    public static final int uxsdk_white_47_percent = 2131100315;

    public static final int uxsdk_white_50_percent = 2131100316;

    public static final int uxsdk_white_60_percent = 2131100317;

    public static final int uxsdk_white_70_percent = 2131100318;

    public static final int uxsdk_white_75_percent = 2131100319;

    public static final int uxsdk_white_80_percent = 2131100320;

    public static final int uxsdk_white_85_percent = 2131100321;

    public static final int uxsdk_white_95_percent = 2131100322;

    public static final int white = 2131100323;
  }

  public static final class dimen {
    private dimen() {}

    public static final int landscape_home_button_height_100dp = 2131165362;

    public static final int landscape_home_button_height_105dp = 2131165363;

    public static final int landscape_home_button_height_10dp = 2131165364;

    public static final int landscape_home_button_height_110dp = 2131165365;

    public static final int landscape_home_button_height_115dp = 2131165366;

    public static final int landscape_home_button_height_120dp = 2131165367;

    public static final int landscape_home_button_height_125dp = 2131165368;

    public static final int landscape_home_button_height_130dp = 2131165369;

    public static final int landscape_home_button_height_135dp = 2131165370;

    public static final int landscape_home_button_height_140dp = 2131165371;

    public static final int landscape_home_button_height_145dp = 2131165372;

    public static final int landscape_home_button_height_150dp = 2131165373;

    public static final int landscape_home_button_height_155dp = 2131165374;

    public static final int landscape_home_button_height_15dp = 2131165375;

    public static final int landscape_home_button_height_160dp = 2131165376;

    public static final int landscape_home_button_height_165dp = 2131165377;

    public static final int landscape_home_button_height_170dp = 2131165378;

    public static final int landscape_home_button_height_175dp = 2131165379;

    public static final int landscape_home_button_height_180dp = 2131165380;

    public static final int landscape_home_button_height_185dp = 2131165381;

    public static final int landscape_home_button_height_190dp = 2131165382;

    public static final int landscape_home_button_height_195dp = 2131165383;

    public static final int landscape_home_button_height_200dp = 2131165384;

    public static final int landscape_home_button_height_20dp = 2131165385;

    public static final int landscape_home_button_height_210dp = 2131165386;

    public static final int landscape_home_button_height_220dp = 2131165387;

    public static final int landscape_home_button_height_230dp = 2131165388;

    public static final int landscape_home_button_height_240dp = 2131165389;

    public static final int landscape_home_button_height_250dp = 2131165390;

    public static final int landscape_home_button_height_25dp = 2131165391;

    public static final int landscape_home_button_height_260dp = 2131165392;

    public static final int landscape_home_button_height_270dp = 2131165393;

    public static final int landscape_home_button_height_280dp = 2131165394;

    public static final int landscape_home_button_height_290dp = 2131165395;

    public static final int landscape_home_button_height_300dp = 2131165396;

    public static final int landscape_home_button_height_30dp = 2131165397;

    public static final int landscape_home_button_height_310dp = 2131165398;

    public static final int landscape_home_button_height_320dp = 2131165399;

    public static final int landscape_home_button_height_330dp = 2131165400;

    public static final int landscape_home_button_height_340dp = 2131165401;

    public static final int landscape_home_button_height_350dp = 2131165402;

    public static final int landscape_home_button_height_35dp = 2131165403;

    public static final int landscape_home_button_height_360dp = 2131165404;

    public static final int landscape_home_button_height_370dp = 2131165405;

    public static final int landscape_home_button_height_380dp = 2131165406;

    public static final int landscape_home_button_height_390dp = 2131165407;

    public static final int landscape_home_button_height_400dp = 2131165408;

    public static final int landscape_home_button_height_40dp = 2131165409;

    public static final int landscape_home_button_height_410dp = 2131165410;

    public static final int landscape_home_button_height_420dp = 2131165411;

    public static final int landscape_home_button_height_430dp = 2131165412;

    public static final int landscape_home_button_height_440dp = 2131165413;

    public static final int landscape_home_button_height_450dp = 2131165414;

    public static final int landscape_home_button_height_45dp = 2131165415;

    public static final int landscape_home_button_height_460dp = 2131165416;

    public static final int landscape_home_button_height_470dp = 2131165417;

    public static final int landscape_home_button_height_480dp = 2131165418;

    public static final int landscape_home_button_height_490dp = 2131165419;

    public static final int landscape_home_button_height_500dp = 2131165420;

    public static final int landscape_home_button_height_50dp = 2131165421;

    public static final int landscape_home_button_height_510dp = 2131165422;

    public static final int landscape_home_button_height_520dp = 2131165423;

    public static final int landscape_home_button_height_530dp = 2131165424;

    public static final int landscape_home_button_height_540dp = 2131165425;

    public static final int landscape_home_button_height_550dp = 2131165426;

    public static final int landscape_home_button_height_55dp = 2131165427;

    public static final int landscape_home_button_height_600dp = 2131165428;

    public static final int landscape_home_button_height_60dp = 2131165429;

    public static final int landscape_home_button_height_65dp = 2131165430;

    public static final int landscape_home_button_height_70dp = 2131165431;

    public static final int landscape_home_button_height_75dp = 2131165432;

    public static final int landscape_home_button_height_80dp = 2131165433;

    public static final int landscape_home_button_height_85dp = 2131165434;

    public static final int landscape_home_button_height_90dp = 2131165435;

    public static final int landscape_home_button_height_95dp = 2131165436;

    public static final int landscape_home_button_width_100dp = 2131165437;

    public static final int landscape_home_button_width_105dp = 2131165438;

    public static final int landscape_home_button_width_10dp = 2131165439;

    public static final int landscape_home_button_width_110dp = 2131165440;

    public static final int landscape_home_button_width_115dp = 2131165441;

    public static final int landscape_home_button_width_120dp = 2131165442;

    public static final int landscape_home_button_width_125dp = 2131165443;

    public static final int landscape_home_button_width_130dp = 2131165444;

    public static final int landscape_home_button_width_135dp = 2131165445;

    public static final int landscape_home_button_width_140dp = 2131165446;

    public static final int landscape_home_button_width_145dp = 2131165447;

    public static final int landscape_home_button_width_150dp = 2131165448;

    public static final int landscape_home_button_width_155dp = 2131165449;

    public static final int landscape_home_button_width_15dp = 2131165450;

    public static final int landscape_home_button_width_160dp = 2131165451;

    public static final int landscape_home_button_width_165dp = 2131165452;

    public static final int landscape_home_button_width_170dp = 2131165453;

    public static final int landscape_home_button_width_175dp = 2131165454;

    public static final int landscape_home_button_width_180dp = 2131165455;

    public static final int landscape_home_button_width_185dp = 2131165456;

    public static final int landscape_home_button_width_190dp = 2131165457;

    public static final int landscape_home_button_width_195dp = 2131165458;

    public static final int landscape_home_button_width_20dp = 2131165459;

    public static final int landscape_home_button_width_25dp = 2131165460;

    public static final int landscape_home_button_width_30dp = 2131165461;

    public static final int landscape_home_button_width_35dp = 2131165462;

    public static final int landscape_home_button_width_40dp = 2131165463;

    public static final int landscape_home_button_width_45dp = 2131165464;

    public static final int landscape_home_button_width_50dp = 2131165465;

    public static final int landscape_home_button_width_55dp = 2131165466;

    public static final int landscape_home_button_width_60dp = 2131165467;

    public static final int landscape_home_button_width_65dp = 2131165468;

    public static final int landscape_home_button_width_70dp = 2131165469;

    public static final int landscape_home_button_width_75dp = 2131165470;

    public static final int landscape_home_button_width_80dp = 2131165471;

    public static final int landscape_home_button_width_85dp = 2131165472;

    public static final int landscape_home_button_width_90dp = 2131165473;

    public static final int landscape_home_button_width_95dp = 2131165474;

    public static final int landscape_home_float_app_height_180dp = 2131165475;

    public static final int landscape_home_float_app_height_185dp = 2131165476;

    public static final int landscape_home_float_app_height_240dp = 2131165477;

    public static final int landscape_home_float_app_height_270dp = 2131165478;

    public static final int landscape_home_float_app_height_300dp = 2131165479;

    public static final int landscape_home_float_app_height_360dp = 2131165480;

    public static final int landscape_home_float_app_height_480dp = 2131165481;

    public static final int landscape_home_float_app_width_160dp = 2131165482;

    public static final int landscape_home_float_app_width_170dp = 2131165483;

    public static final int landscape_home_float_app_width_300dp = 2131165484;

    public static final int landscape_home_float_app_width_320dp = 2131165485;

    public static final int landscape_home_float_app_width_325dp = 2131165486;

    public static final int landscape_home_float_app_width_400dp = 2131165487;

    public static final int landscape_home_float_app_width_480dp = 2131165488;

    public static final int landscape_home_float_app_width_500dp = 2131165489;

    public static final int landscape_home_float_app_width_520dp = 2131165490;

    public static final int landscape_home_float_app_width_560dp = 2131165491;

    public static final int landscape_home_float_app_width_580dp = 2131165492;

    public static final int landscape_home_float_app_width_600dp = 2131165493;

    public static final int landscape_home_float_app_width_620dp = 2131165494;

    public static final int landscape_home_float_app_width_640dp = 2131165495;

    public static final int landscape_home_font_size_10dp = 2131165496;

    public static final int landscape_home_font_size_12dp = 2131165497;

    public static final int landscape_home_font_size_14dp = 2131165498;

    public static final int landscape_home_font_size_16dp = 2131165499;

    public static final int landscape_home_font_size_18dp = 2131165500;

    public static final int landscape_home_font_size_1dp = 2131165501;

    public static final int landscape_home_font_size_20dp = 2131165502;

    public static final int landscape_home_font_size_22dp = 2131165503;

    public static final int landscape_home_font_size_24dp = 2131165504;

    public static final int landscape_home_font_size_26dp = 2131165505;

    public static final int landscape_home_font_size_28dp = 2131165506;

    public static final int landscape_home_font_size_2dp = 2131165507;

    public static final int landscape_home_font_size_30dp = 2131165508;

    public static final int landscape_home_font_size_3dp = 2131165509;

    public static final int landscape_home_font_size_4dp = 2131165510;

    public static final int landscape_home_font_size_5dp = 2131165511;

    public static final int landscape_home_font_size_6dp = 2131165512;

    public static final int landscape_home_font_size_7dp = 2131165513;

    public static final int landscape_home_font_size_8dp = 2131165514;

    public static final int landscape_home_font_size_9dp = 2131165515;

    public static final int landscape_home_title_height_100dp = 2131165516;

    public static final int landscape_home_title_height_65dp = 2131165517;

    public static final int landscape_home_title_height_70dp = 2131165518;

    public static final int landscape_home_title_height_75dp = 2131165519;

    public static final int landscape_home_title_height_80dp = 2131165520;

    public static final int landscape_home_title_height_85dp = 2131165521;

    public static final int landscape_home_title_height_90dp = 2131165522;

    public static final int landscape_home_title_height_95dp = 2131165523;

    public static final int landscape_interval_size_1px = 2131165524;

    public static final int landscape_margin_bottom_size_10dp = 2131165525;

    public static final int landscape_margin_bottom_size_1dp = 2131165526;

    public static final int landscape_margin_bottom_size_5dp = 2131165527;

    public static final int landscape_margin_end_10dp = 2131165528;

    public static final int landscape_margin_end_1dp = 2131165529;

    public static final int landscape_margin_end_5dp = 2131165530;

    public static final int landscape_margin_left_size_10dp = 2131165531;

    public static final int landscape_margin_left_size_1dp = 2131165532;

    public static final int landscape_margin_left_size_5dp = 2131165533;

    public static final int landscape_margin_right_size_10dp = 2131165534;

    public static final int landscape_margin_right_size_1dp = 2131165535;

    public static final int landscape_margin_right_size_5dp = 2131165536;

    public static final int landscape_margin_start_size_10dp = 2131165537;

    public static final int landscape_margin_start_size_1dp = 2131165538;

    public static final int landscape_margin_start_size_5dp = 2131165539;

    public static final int landscape_margin_top_size_10dp = 2131165540;

    public static final int landscape_margin_top_size_1dp = 2131165541;

    public static final int landscape_margin_top_size_5dp = 2131165542;

    public static final int landscape_padding_bottom_size_10dp = 2131165543;

    public static final int landscape_padding_bottom_size_5dp = 2131165544;

    public static final int landscape_padding_end_10dp = 2131165545;

    public static final int landscape_padding_end_5dp = 2131165546;

    public static final int landscape_padding_left_size_10dp = 2131165547;

    public static final int landscape_padding_left_size_5dp = 2131165548;

    public static final int landscape_padding_right_size_10dp = 2131165549;

    public static final int landscape_padding_right_size_5dp = 2131165550;

    public static final int landscape_padding_start_size_10dp = 2131165551;

    public static final int landscape_padding_start_size_5dp = 2131165552;

    public static final int landscape_padding_top_size_10dp = 2131165553;

    public static final int landscape_padding_top_size_5dp = 2131165554;

    public static final int landscape_radius_size_10dp = 2131165555;

    public static final int landscape_radius_size_12dp = 2131165556;

    public static final int landscape_radius_size_14dp = 2131165557;

    public static final int landscape_radius_size_16dp = 2131165558;

    public static final int landscape_radius_size_18dp = 2131165559;

    public static final int landscape_radius_size_1dp = 2131165560;

    public static final int landscape_radius_size_20dp = 2131165561;

    public static final int landscape_radius_size_22dp = 2131165562;

    public static final int landscape_radius_size_24dp = 2131165563;

    public static final int landscape_radius_size_26dp = 2131165564;

    public static final int landscape_radius_size_28dp = 2131165565;

    public static final int landscape_radius_size_2dp = 2131165566;

    public static final int landscape_radius_size_30dp = 2131165567;

    public static final int landscape_radius_size_3dp = 2131165568;

    public static final int landscape_radius_size_4dp = 2131165569;

    public static final int landscape_radius_size_5dp = 2131165570;

    public static final int landscape_radius_size_6dp = 2131165571;

    public static final int landscape_radius_size_7dp = 2131165572;

    public static final int landscape_radius_size_8dp = 2131165573;

    public static final int landscape_radius_size_9dp = 2131165574;

    public static final int landscape_zero_0dp = 2131165575;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_shape_circle_black_48dp = 2131230810;

    public static final int bg_shape_circle_red_48dp = 2131230811;

    public static final int bg_shape_transparent_70 = 2131230812;

    public static final int button_choose_blue = 2131230825;

    public static final int button_choose_red = 2131230826;

    public static final int common_bg_button = 2131230827;

    public static final int common_bg_card_white = 2131230828;

    public static final int floating_action_button_fpv_action_stop_tracking_white = 2131230835;

    public static final int floating_action_button_key_bottom = 2131230836;

    public static final int floating_action_button_key_center = 2131230837;

    public static final int floating_action_button_key_yaw = 2131230838;

    public static final int floating_action_button_key_yaw2 = 2131230839;

    public static final int floating_action_button_test = 2131230840;

    public static final int floating_action_button_test_blue = 2131230841;

    public static final int floating_action_button_test_white = 2131230842;

    public static final int ic_baseline_add_24 = 2131230846;

    public static final int ic_baseline_crop_free_24_red = 2131230847;

    public static final int ic_baseline_square_foot_24 = 2131230848;

    public static final int ic_baseline_video_settings_24 = 2131230849;

    public static final int ic_focal_add = 2131230851;

    public static final int ic_focal_add_blue = 2131230852;

    public static final int ic_focal_reduce = 2131230853;

    public static final int ic_focal_reduce_blue = 2131230854;

    public static final int ic_menu_calc = 2131230859;

    public static final int ic_test = 2131230864;

    public static final int icon_suspend = 2131230868;

    public static final int line = 2131230869;

    public static final int newui_bg_gear_seek_bar = 2131230899;

    public static final int newui_yuandian_ok_15 = 2131230900;

    public static final int newui_yuandian_ok_20 = 2131230901;

    public static final int progress_white = 2131230914;

    public static final int radius3_solid_gray_stroke1 = 2131230915;

    public static final int radius5_solid4white = 2131230916;

    public static final int select_bg = 2131230917;

    public static final int selector_checkbox = 2131230918;

    public static final int selector_focus_add = 2131230919;

    public static final int selector_focus_reduce = 2131230920;

    public static final int selector_zoom_add = 2131230921;

    public static final int selector_zoom_reduce = 2131230922;

    public static final int switch_camera = 2131230923;

    public static final int transparency_70_circle = 2131230928;

    public static final int uxsdk_ic_gimbal_control_arrow = 2131230929;

    public static final int uxsdk_ic_gimbal_control_move = 2131230930;

    public static final int uxsdk_ic_gimbal_control_point = 2131230931;
  }

  public static final class id {
    private id() {}

    public static final int btnContent = 2131296390;

    public static final int btnFocusAdd = 2131296391;

    public static final int btnFocusReduce = 2131296392;

    public static final int btnSend = 2131296393;

    public static final int btnZoomAdd = 2131296394;

    public static final int btnZoomReduce = 2131296395;

    public static final int btn_ai_gimbal_stop_tracking = 2131296396;

    public static final int btn_check_update = 2131296398;

    public static final int btn_reset_frame_get = 2131296399;

    public static final int btn_reset_frame_set = 2131296400;

    public static final int btn_temp_calc_now = 2131296401;

    public static final int btn_test_clear = 2131296402;

    public static final int btn_test_on = 2131296403;

    public static final int btn_test_read = 2131296404;

    public static final int btn_upgrade_now = 2131296407;

    public static final int buttonClose = 2131296408;

    public static final int buttonSave = 2131296410;

    public static final int cameraControlButtons = 2131296413;

    public static final int cb_dc = 2131296416;

    public static final int checkboxFlip = 2131296426;

    public static final int checkboxShowOsd = 2131296427;

    public static final int checkboxShowVersion = 2131296428;

    public static final int checkbox_ai_gimbal_tacking = 2131296429;

    public static final int checkbox_centering_roller = 2131296430;

    public static final int checkbox_enable = 2131296431;

    public static final int checkbox_enable_aifollow = 2131296432;

    public static final int checkbox_enable_gesture = 2131296433;

    public static final int checkbox_enable_joystick = 2131296434;

    public static final int checkbox_enable_rc = 2131296435;

    public static final int checkbox_enable_tracker = 2131296436;

    public static final int checkbox_imagetransmissionswitch = 2131296437;

    public static final int checkbox_mediacodec = 2131296439;

    public static final int checkbox_rtsp_tcp = 2131296440;

    public static final int checkbox_videoswitch = 2131296441;

    public static final int clear = 2131296451;

    public static final int contentPanel = 2131296463;

    public static final int detection_target_view = 2131296487;

    public static final int etBitRate = 2131296520;

    public static final int etData = 2131296521;

    public static final int etFrameRate = 2131296522;

    public static final int etGOP = 2131296523;

    public static final int etGateway = 2131296524;

    public static final int etIp = 2131296525;

    public static final int etPath = 2131296526;

    public static final int et_gateway_3 = 2131296527;

    public static final int et_gateway_4 = 2131296528;

    public static final int et_input = 2131296529;

    public static final int et_ip_3 = 2131296530;

    public static final int et_ip_4 = 2131296531;

    public static final int et_passwd = 2131296532;

    public static final int et_reset_frame = 2131296533;

    public static final int flight_data_new_test = 2131296549;

    public static final int floating_action_address = 2131296552;

    public static final int floating_action_adjust = 2131296553;

    public static final int floating_action_aim = 2131296554;

    public static final int floating_action_down = 2131296555;

    public static final int floating_action_guide = 2131296556;

    public static final int floating_action_led = 2131296557;

    public static final int floating_action_magongtest = 2131296558;

    public static final int floating_action_mid = 2131296559;

    public static final int floating_action_photograph = 2131296560;

    public static final int floating_action_pid = 2131296561;

    public static final int floating_action_pip = 2131296562;

    public static final int floating_action_ranging = 2131296563;

    public static final int floating_action_reconnect = 2131296564;

    public static final int floating_action_settings = 2131296565;

    public static final int floating_action_switch = 2131296566;

    public static final int floating_action_up = 2131296567;

    public static final int floating_action_video = 2131296568;

    public static final int floating_focus_add = 2131296569;

    public static final int floating_focus_reduce = 2131296570;

    public static final int floating_x_add = 2131296571;

    public static final int floating_x_reduce = 2131296572;

    public static final int floating_y_add = 2131296573;

    public static final int floating_y_reduce = 2131296574;

    public static final int floating_z_add = 2131296575;

    public static final int floating_z_reduce = 2131296576;

    public static final int floating_zoom_add = 2131296577;

    public static final int floating_zoom_reduce = 2131296578;

    public static final int fpv_direction_view = 2131296580;

    public static final int fpv_interaction_widget = 2131296581;

    public static final int fr_new_test = 2131296582;

    public static final int gimbal_control_arrow = 2131296589;

    public static final int gimbal_control_move = 2131296590;

    public static final int gimbal_control_point = 2131296591;

    public static final int host_input = 2131296607;

    public static final int item_accelerate_mode = 2131296627;

    public static final int item_adjust = 2131296628;

    public static final int item_adjustment = 2131296629;

    public static final int item_ai_gimbal = 2131296630;

    public static final int item_ai_serial_diagnosis = 2131296631;

    public static final int item_angle_control = 2131296632;

    public static final int item_aurora = 2131296633;

    public static final int item_auto = 2131296634;

    public static final int item_backto_middle_down = 2131296635;

    public static final int item_black_hot = 2131296636;

    public static final int item_blc = 2131296637;

    public static final int item_bmb = 2131296638;

    public static final int item_button_0 = 2131296639;

    public static final int item_button_1 = 2131296640;

    public static final int item_button_10 = 2131296641;

    public static final int item_button_11 = 2131296642;

    public static final int item_button_12 = 2131296643;

    public static final int item_button_13 = 2131296644;

    public static final int item_button_14 = 2131296645;

    public static final int item_button_15 = 2131296646;

    public static final int item_button_2 = 2131296647;

    public static final int item_button_3 = 2131296648;

    public static final int item_button_4 = 2131296649;

    public static final int item_button_5 = 2131296650;

    public static final int item_button_6 = 2131296651;

    public static final int item_button_7 = 2131296652;

    public static final int item_button_8 = 2131296653;

    public static final int item_button_9 = 2131296654;

    public static final int item_calibrate = 2131296655;

    public static final int item_calibration_thermal = 2131296656;

    public static final int item_camera_para = 2131296657;

    public static final int item_camera_record = 2131296658;

    public static final int item_camera_takephoto = 2131296659;

    public static final int item_camera_update = 2131296660;

    public static final int item_center = 2131296661;

    public static final int item_controls_suspend_ball = 2131296662;

    public static final int item_day_night_mode = 2131296663;

    public static final int item_default = 2131296664;

    public static final int item_delete = 2131296665;

    public static final int item_down = 2131296666;

    public static final int item_encoding_format_h264 = 2131296667;

    public static final int item_encoding_format_h265 = 2131296668;

    public static final int item_filter = 2131296669;

    public static final int item_flip = 2131296670;

    public static final int item_flip_horizontal = 2131296671;

    public static final int item_flip_horizontal_vertical = 2131296672;

    public static final int item_flip_none = 2131296673;

    public static final int item_flip_vertical = 2131296674;

    public static final int item_gimbal_down = 2131296675;

    public static final int item_gimbal_mid = 2131296676;

    public static final int item_gimbal_mode_follow = 2131296677;

    public static final int item_gimbal_mode_fpv = 2131296678;

    public static final int item_gimbal_mode_lock = 2131296679;

    public static final int item_gimbal_pitch = 2131296680;

    public static final int item_gimbal_pitch_reverse = 2131296681;

    public static final int item_gimbal_top = 2131296682;

    public static final int item_gimbal_yaw = 2131296683;

    public static final int item_gimbal_yaw_reverse = 2131296684;

    public static final int item_glory_hot = 2131296685;

    public static final int item_hdr = 2131296686;

    public static final int item_high_contrast = 2131296687;

    public static final int item_high_light = 2131296688;

    public static final int item_hoisting_mode = 2131296689;

    public static final int item_home = 2131296690;

    public static final int item_horizontal = 2131296691;

    public static final int item_installation_angle = 2131296692;

    public static final int item_inversion_model = 2131296693;

    public static final int item_ironbow = 2131296694;

    public static final int item_jungle = 2131296695;

    public static final int item_led = 2131296696;

    public static final int item_left = 2131296697;

    public static final int item_linear = 2131296698;

    public static final int item_local_firmware = 2131296699;

    public static final int item_low_contrast = 2131296700;

    public static final int item_low_temp = 2131296701;

    public static final int item_manual = 2131296702;

    public static final int item_medical = 2131296703;

    public static final int item_night = 2131296704;

    public static final int item_none = 2131296705;

    public static final int item_outdoors = 2131296706;

    public static final int item_patrol = 2131296707;

    public static final int item_rainbow = 2131296708;

    public static final int item_red_hot = 2131296709;

    public static final int item_rescue = 2131296710;

    public static final int item_reserve1 = 2131296711;

    public static final int item_reserve2 = 2131296712;

    public static final int item_reserve3 = 2131296713;

    public static final int item_reserve4 = 2131296714;

    public static final int item_resolution_1080p = 2131296715;

    public static final int item_resolution_3m = 2131296716;

    public static final int item_resolution_720p = 2131296717;

    public static final int item_resolution_960p = 2131296718;

    public static final int item_right = 2131296719;

    public static final int item_sepia = 2131296720;

    public static final int item_serialport_baudrate_115200 = 2131296721;

    public static final int item_set_speed_gear = 2131296722;

    public static final int item_shut = 2131296723;

    public static final int item_speed = 2131296724;

    public static final int item_temp_cal = 2131296725;

    public static final int item_temp_calc_now = 2131296726;

    public static final int item_temp_measure = 2131296727;

    public static final int item_thermal_palette = 2131296728;

    public static final int item_thermal_scene = 2131296729;

    public static final int item_tripod_ctrls = 2131296731;

    public static final int item_uniform_speed_model = 2131296732;

    public static final int item_up = 2131296733;

    public static final int item_up_backto_middle_down = 2131296734;

    public static final int item_update = 2131296735;

    public static final int item_urban = 2131296736;

    public static final int item_vertical = 2131296737;

    public static final int item_video_cfg = 2131296738;

    public static final int item_video_suspend_windows = 2131296739;

    public static final int item_white_hot = 2131296740;

    public static final int item_work_pattern = 2131296741;

    public static final int item_x = 2131296742;

    public static final int item_y = 2131296743;

    public static final int item_z = 2131296744;

    public static final int ivClose = 2131296745;

    public static final int ivCloseControl = 2131296746;

    public static final int ivEnlarge = 2131296747;

    public static final int ivLeft = 2131296748;

    public static final int ivRecord = 2131296749;

    public static final int ivRight = 2131296750;

    public static final int ivSnapshot = 2131296751;

    public static final int iv_close = 2131296753;

    public static final int iv_enlarge = 2131296756;

    public static final int iv_product = 2131296759;

    public static final int iv_record = 2131296760;

    public static final int iv_snapshot = 2131296761;

    public static final int joystick_left = 2131296763;

    public static final int layout_ai_gimbal_tracker = 2131296768;

    public static final int layout_blc_area = 2131296769;

    public static final int layout_dc_strength = 2131296770;

    public static final int layout_debug = 2131296771;

    public static final int layout_debug2 = 2131296772;

    public static final int layout_debug2_btns = 2131296773;

    public static final int layout_end_x = 2131296774;

    public static final int layout_end_y = 2131296775;

    public static final int layout_gateway = 2131296776;

    public static final int layout_isp_strength = 2131296777;

    public static final int layout_order = 2131296778;

    public static final int layout_reset_frame = 2131296779;

    public static final int layout_roi_center_w = 2131296780;

    public static final int layout_roi_neighbor_w0 = 2131296781;

    public static final int layout_roi_neighbor_w1 = 2131296782;

    public static final int layout_start_x = 2131296783;

    public static final int layout_start_y = 2131296784;

    public static final int lineMain = 2131296791;

    public static final int line_video_path2 = 2131296792;

    public static final int llAccelerateSpeedGear = 2131296796;

    public static final int llUniformSpeedGear = 2131296797;

    public static final int menu = 2131296828;

    public static final int more_rc_settings = 2131296838;

    public static final int myVideoView = 2131296864;

    public static final int my_new_test_button = 2131296865;

    public static final int pb_update = 2131296901;

    public static final int processBar = 2131296907;

    public static final int processLayout = 2131296908;

    public static final int processhint = 2131296909;

    public static final int radioStyle = 2131296913;

    public static final int radio_group_left_control = 2131296914;

    public static final int radio_left_control_pitch = 2131296915;

    public static final int radio_left_control_yaw = 2131296916;

    public static final int rbAccelerateSpeed = 2131296918;

    public static final int rbBright = 2131296919;

    public static final int rbCustom = 2131296920;

    public static final int rbFlamboyant = 2131296921;

    public static final int rbStandard = 2131296922;

    public static final int rbUniformSpeed = 2131296923;

    public static final int rb_auto = 2131296924;

    public static final int rb_day = 2131296925;

    public static final int rb_night = 2131296926;

    public static final int rg_day_night_mode = 2131296933;

    public static final int rl_test = 2131296938;

    public static final int rv_button_config = 2131296941;

    public static final int sb_dc_strength = 2131296945;

    public static final int sb_isp_strength = 2131296946;

    public static final int scrollView = 2131296952;

    public static final int seekBarA = 2131296965;

    public static final int seekBarAccelerateSpeedGear = 2131296966;

    public static final int seekBarAirspaceNoiseReduction = 2131296967;

    public static final int seekBarB = 2131296968;

    public static final int seekBarBrightness = 2131296969;

    public static final int seekBarC = 2131296970;

    public static final int seekBarContrastRatio = 2131296971;

    public static final int seekBarD = 2131296972;

    public static final int seekBarDetailEnhancer = 2131296973;

    public static final int seekBarE = 2131296974;

    public static final int seekBarF = 2131296975;

    public static final int seekBarG = 2131296976;

    public static final int seekBarGamma = 2131296977;

    public static final int seekBarH = 2131296978;

    public static final int seekBarP = 2131296979;

    public static final int seekBarR = 2131296980;

    public static final int seekBarSaturation = 2131296981;

    public static final int seekBarSharpness = 2131296982;

    public static final int seekBarShutter = 2131296983;

    public static final int seekBarTimeDomainDenoising = 2131296984;

    public static final int seekBarTone = 2131296985;

    public static final int seekBarUniformSpeedGear = 2131296986;

    public static final int seekBarY = 2131296987;

    public static final int set_target_center_view = 2131296991;

    public static final int set_target_view = 2131296992;

    public static final int sightView = 2131296999;

    public static final int slider_dial_progress_bar = 2131297004;

    public static final int supportLineView = 2131297032;

    public static final int test = 2131297048;

    public static final int textview_title = 2131297069;

    public static final int tvA = 2131297086;

    public static final int tvAccelerateSpeedGear = 2131297087;

    public static final int tvAirspaceNoiseReduction = 2131297088;

    public static final int tvB = 2131297089;

    public static final int tvBrightness = 2131297090;

    public static final int tvC = 2131297091;

    public static final int tvCancel = 2131297092;

    public static final int tvConfirm = 2131297093;

    public static final int tvContrastRatio = 2131297094;

    public static final int tvD = 2131297095;

    public static final int tvDetailEnhancer = 2131297096;

    public static final int tvE = 2131297097;

    public static final int tvEncodingFormat = 2131297098;

    public static final int tvF = 2131297099;

    public static final int tvFlip = 2131297100;

    public static final int tvG = 2131297101;

    public static final int tvGamma = 2131297102;

    public static final int tvH = 2131297103;

    public static final int tvInfo = 2131297104;

    public static final int tvP = 2131297105;

    public static final int tvR = 2131297106;

    public static final int tvResolution = 2131297107;

    public static final int tvSDCard = 2131297108;

    public static final int tvSaturation = 2131297109;

    public static final int tvSelectFile = 2131297110;

    public static final int tvSerialPortBaudRate = 2131297111;

    public static final int tvSharpness = 2131297112;

    public static final int tvShutter = 2131297113;

    public static final int tvTempValue = 2131297114;

    public static final int tvTimeDomainDenoising = 2131297115;

    public static final int tvTitle = 2131297116;

    public static final int tvTone = 2131297117;

    public static final int tvUniformSpeedGear = 2131297118;

    public static final int tvVersion = 2131297119;

    public static final int tvY = 2131297120;

    public static final int tv_blc_area = 2131297122;

    public static final int tv_blc_bmb = 2131297123;

    public static final int tv_button_config_add = 2131297124;

    public static final int tv_cancel = 2131297125;

    public static final int tv_confirm = 2131297126;

    public static final int tv_current_values = 2131297127;

    public static final int tv_data_test = 2131297128;

    public static final int tv_dc_strength = 2131297129;

    public static final int tv_desc_path = 2131297131;

    public static final int tv_desc_path2 = 2131297132;

    public static final int tv_enable_test = 2131297134;

    public static final int tv_end_x = 2131297135;

    public static final int tv_end_y = 2131297136;

    public static final int tv_gateway = 2131297137;

    public static final int tv_gateway_1 = 2131297138;

    public static final int tv_gateway_2 = 2131297139;

    public static final int tv_get_debug2 = 2131297140;

    public static final int tv_get_rang = 2131297141;

    public static final int tv_gimbal_mode = 2131297142;

    public static final int tv_hide_debug2 = 2131297143;

    public static final int tv_host_bit = 2131297144;

    public static final int tv_ip1 = 2131297145;

    public static final int tv_ip_1 = 2131297146;

    public static final int tv_ip_2 = 2131297147;

    public static final int tv_isp_strength = 2131297148;

    public static final int tv_magong_info = 2131297152;

    public static final int tv_name = 2131297153;

    public static final int tv_roi_center_w = 2131297155;

    public static final int tv_roi_neighbor_w0 = 2131297156;

    public static final int tv_roi_neighbor_w1 = 2131297157;

    public static final int tv_set_debug2 = 2131297158;

    public static final int tv_start_x = 2131297159;

    public static final int tv_start_y = 2131297160;

    public static final int tv_switch_path = 2131297161;

    public static final int tv_switch_path2 = 2131297162;

    public static final int tv_temp_calc_data = 2131297163;

    public static final int tv_temp_data = 2131297164;

    public static final int tv_test_info = 2131297165;

    public static final int tv_tips = 2131297166;

    public static final int tv_title = 2131297167;

    public static final int tv_title_action = 2131297168;

    public static final int tv_title_chan = 2131297169;

    public static final int tv_upadte_data = 2131297170;

    public static final int tv_update_progress = 2131297172;

    public static final int tv_upgrade_remind = 2131297174;

    public static final int tv_value = 2131297175;

    public static final int tv_video = 2131297176;

    public static final int tv_video2 = 2131297177;

    public static final int video = 2131297186;

    public static final int video_size_backup = 2131297187;

    public static final int viewControl = 2131297188;

    public static final int viewFocus = 2131297189;

    public static final int viewX = 2131297190;

    public static final int viewY = 2131297191;

    public static final int viewZ = 2131297192;

    public static final int viewZoom = 2131297193;

    public static final int view_angle = 2131297194;

    public static final int view_button_config = 2131297195;

    public static final int view_cfg = 2131297196;

    public static final int view_encoding_mode = 2131297197;

    public static final int view_firmware_upgrade = 2131297198;

    public static final int view_gimbal_control = 2131297199;

    public static final int view_imagetransmissionswitch = 2131297200;

    public static final int view_line_encoding_mode = 2131297202;

    public static final int view_line_firmware_upgrade = 2131297203;

    public static final int view_line_reboot = 2131297204;

    public static final int view_line_set_ip = 2131297205;

    public static final int view_mediacodec = 2131297206;

    public static final int view_reboot = 2131297208;

    public static final int view_rtsp_tcp = 2131297209;

    public static final int view_set_ip = 2131297210;

    public static final int view_tv_aboutversion = 2131297215;

    public static final int view_video_path = 2131297216;

    public static final int view_video_path2 = 2131297217;

    public static final int view_videoswitch = 2131297218;

    public static final int viewpager = 2131297219;

    public static final int wd_edit_para_view_seekBar = 2131297222;

    public static final int yes_no_dont_show_checkbox = 2131297231;

    public static final int yes_no_message = 2131297232;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_c10_video = 2131492896;

    public static final int activity_c12_video = 2131492897;

    public static final int activity_c20_video = 2131492898;

    public static final int activity_select_devices = 2131492899;

    public static final int activity_setting = 2131492901;

    public static final int activity_temp_calc = 2131492902;

    public static final int activity_update_control = 2131492903;

    public static final int common_dialog_loading = 2131492906;

    public static final int common_dialog_loading_big = 2131492907;

    public static final int dialog_ai_gimbal = 2131492926;

    public static final int dialog_angle_control = 2131492927;

    public static final int dialog_button_config = 2131492928;

    public static final int dialog_camera_address = 2131492929;

    public static final int dialog_camera_c20_cfg = 2131492930;

    public static final int dialog_camera_c20_day_night_cfg = 2131492931;

    public static final int dialog_camera_cfg = 2131492932;

    public static final int dialog_camera_path = 2131492933;

    public static final int dialog_camera_temp = 2131492934;

    public static final int dialog_camera_temp_calc = 2131492935;

    public static final int dialog_camera_video_cfg = 2131492936;

    public static final int dialog_camera_video_cfg_c13t = 2131492937;

    public static final int dialog_edit_text = 2131492938;

    public static final int dialog_filter = 2131492939;

    public static final int dialog_gimbal_control_cfg = 2131492940;

    public static final int dialog_gimbal_speed = 2131492941;

    public static final int dialog_input_host = 2131492942;

    public static final int dialog_input_ip_gateway = 2131492943;

    public static final int dialog_input_passwd = 2131492944;

    public static final int dialog_magong_test = 2131492945;

    public static final int dialog_my_progress = 2131492946;

    public static final int dialog_pid = 2131492947;

    public static final int dialog_remote_control_pan_tilt = 2131492948;

    public static final int dialog_yes_no_content = 2131492949;

    public static final int float_app = 2131492951;

    public static final int float_suspend = 2131492952;

    public static final int fragment_devices = 2131492953;

    public static final int item_button_config = 2131492954;

    public static final int uxsdk_view_gimbal_control = 2131493032;

    public static final int uxsdk_widget_fpv_interaction = 2131493033;

    public static final int view_button_config = 2131493034;

    public static final int view_direction = 2131493035;

    public static final int view_window = 2131493039;

    public static final int view_zoom_focus = 2131493040;
  }

  public static final class menu {
    private menu() {}

    public static final int menu_button_config = 2131558403;

    public static final int menu_button_config_action = 2131558404;

    public static final int menu_c01_eptz = 2131558405;

    public static final int menu_c11_calibration = 2131558406;

    public static final int menu_c11_video = 2131558407;

    public static final int menu_c12_blc_area = 2131558408;

    public static final int menu_c12_blc_bmb = 2131558409;

    public static final int menu_c12_thermal_palette = 2131558410;

    public static final int menu_c12_video = 2131558411;

    public static final int menu_c13_thermal_scene = 2131558412;

    public static final int menu_c13_video = 2131558413;

    public static final int menu_c14_video = 2131558414;

    public static final int menu_c20_encoding_format = 2131558415;

    public static final int menu_c20_flipmode = 2131558416;

    public static final int menu_c20_resolution = 2131558417;

    public static final int menu_c20_serialport_baudrate = 2131558418;

    public static final int menu_c20_video_video = 2131558419;

    public static final int menu_calibration = 2131558420;

    public static final int menu_delete = 2131558421;

    public static final int menu_eptz_video = 2131558422;

    public static final int menu_gimbal_mode = 2131558423;

    public static final int menu_return_custom = 2131558424;

    public static final int menu_speed = 2131558425;

    public static final int menu_suspend = 2131558426;

    public static final int menu_temp_calc = 2131558427;

    public static final int menu_update = 2131558428;

    public static final int menu_video = 2131558429;

    public static final int menu_video_pid = 2131558430;

    public static final int menu_work_pattern = 2131558431;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_action_address = 2131623947;

    public static final int ic_action_adjust = 2131623948;

    public static final int ic_action_aim = 2131623949;

    public static final int ic_action_light = 2131623950;

    public static final int ic_action_pip = 2131623951;

    public static final int ic_action_record = 2131623952;

    public static final int ic_action_record_stop = 2131623953;

    public static final int ic_action_settings = 2131623954;

    public static final int ic_action_snapshot = 2131623955;

    public static final int ic_add = 2131623956;

    public static final int ic_close = 2131623960;

    public static final int ic_enlarge = 2131623963;

    public static final int ic_floating_action_bottom = 2131623964;

    public static final int ic_floating_action_left = 2131623965;

    public static final int ic_floating_action_right = 2131623966;

    public static final int ic_floating_action_top = 2131623967;

    public static final int ic_launcher = 2131623969;

    public static final int ic_more = 2131623970;

    public static final int ic_reduce = 2131623972;

    public static final int icon_background = 2131623974;

    public static final int icon_c10 = 2131623975;

    public static final int icon_c11 = 2131623976;

    public static final int icon_c12 = 2131623977;

    public static final int icon_c13 = 2131623978;

    public static final int icon_c14 = 2131623979;

    public static final int icon_c20 = 2131623980;

    public static final int icon_eptz = 2131623981;

    public static final int icon_focus_add = 2131623982;

    public static final int icon_focus_add_blue = 2131623983;

    public static final int icon_focus_reduce = 2131623984;

    public static final int icon_focus_reduce_blue = 2131623985;

    public static final int icon_guide = 2131623986;

    public static final int icon_left = 2131623987;

    public static final int icon_loading = 2131623988;

    public static final int icon_next_bg = 2131623989;

    public static final int icon_pid_control = 2131623990;

    public static final int icon_right = 2131623991;

    public static final int icon_switch = 2131623992;

    public static final int icon_switch_off = 2131623993;

    public static final int icon_switch_on = 2131623994;

    public static final int icon_zoom_add = 2131623995;

    public static final int icon_zoom_add_blue = 2131623996;

    public static final int icon_zoom_reduce = 2131623997;

    public static final int icon_zoom_reduce_blue = 2131623998;
  }

  public static final class string {
    private string() {}

    public static final int aboutversion = 2131755035;

    public static final int accelerate_mode = 2131755036;

    public static final int adjust = 2131755038;

    public static final int adjustment = 2131755039;

    public static final int ai_gimbal = 2131755040;

    public static final int ai_gimbal_serial_diagnosis = 2131755041;

    public static final int ai_gimbal_serial_diagnosis_err = 2131755042;

    public static final int ai_gimbal_serial_diagnosis_ing = 2131755043;

    public static final int ai_gimbal_serial_diagnosis_ok = 2131755044;

    public static final int ai_gimbal_tacking = 2131755045;

    public static final int ai_gimbal_tacking_start = 2131755046;

    public static final int ai_gimbal_tacking_stop = 2131755047;

    public static final int airspace_noise_reduction = 2131755048;

    public static final int app_name = 2131755050;

    public static final int app_public_continue_download = 2131755051;

    public static final int app_public_download = 2131755052;

    public static final int app_public_know = 2131755053;

    public static final int app_public_resume_download = 2131755054;

    public static final int app_public_tips = 2131755055;

    public static final int bit_rate = 2131755057;

    public static final int bright = 2131755060;

    public static final int brightness = 2131755061;

    public static final int calibrate = 2131755066;

    public static final int calibrate_PTZ_remind = 2131755067;

    public static final int calibrate_temp_remind = 2131755068;

    public static final int calibration_horizontal = 2131755069;

    public static final int calibration_thermal = 2131755070;

    public static final int calibration_vertical = 2131755071;

    public static final int camera_para = 2131755072;

    public static final int cancel = 2131755073;

    public static final int centering_roller = 2131755074;

    public static final int check_firmware_information = 2131755078;

    public static final int check_mode_failed = 2131755079;

    public static final int check_update = 2131755080;

    public static final int contrast_ratio = 2131755084;

    public static final int current_firmware_version = 2131755085;

    public static final int custom = 2131755086;

    public static final int day_night_mode = 2131755087;

    public static final int day_night_mode_auto = 2131755088;

    public static final int day_night_mode_day = 2131755089;

    public static final int day_night_mode_night = 2131755090;

    public static final int day_night_mode_tips = 2131755091;

    public static final int delete = 2131755094;

    public static final int demotion_now = 2131755096;

    public static final int demotion_remind = 2131755097;

    public static final int demotion_remind_bottom = 2131755098;

    public static final int demotion_successful = 2131755099;

    public static final int detail_enhancer = 2131755100;

    public static final int determine = 2131755101;

    public static final int device_hardware_information = 2131755102;

    public static final int device_information_cur = 2131755103;

    public static final int device_not_connected = 2131755104;

    public static final int distance = 2131755105;

    public static final int download_complete = 2131755106;

    public static final int download_failed = 2131755108;

    public static final int enable = 2131755110;

    public static final int enable_aifollow = 2131755111;

    public static final int enable_gesture = 2131755112;

    public static final int enable_joystick = 2131755113;

    public static final int enable_rc = 2131755114;

    public static final int enable_tracker = 2131755115;

    public static final int encoding_format = 2131755116;

    public static final int encoding_mode = 2131755117;

    public static final int enter = 2131755118;

    public static final int enter_correct_host_bit_please = 2131755119;

    public static final int failed_to_enter_upgrade_mode = 2131755124;

    public static final int firmware_download_failed = 2131755126;

    public static final int firmware_download_successful = 2131755127;

    public static final int firmware_start = 2131755128;

    public static final int firmware_transfer_success = 2131755129;

    public static final int firmware_transferring = 2131755130;

    public static final int firmware_upgrade = 2131755131;

    public static final int firmware_upgrade_c01 = 2131755132;

    public static final int firmware_upgrade_camera = 2131755133;

    public static final int firmware_upgrade_gimbal = 2131755134;

    public static final int firmware_upgrading = 2131755135;

    public static final int flamboyant = 2131755136;

    public static final int flip = 2131755137;

    public static final int flip_horizontal = 2131755138;

    public static final int flip_horizontal_vertical = 2131755139;

    public static final int flip_none = 2131755140;

    public static final int flip_vertical = 2131755141;

    public static final int floating_remind = 2131755142;

    public static final int floating_suspend = 2131755143;

    public static final int floating_x = 2131755144;

    public static final int floating_y = 2131755145;

    public static final int floating_z = 2131755146;

    public static final int fpv_camera_update = 2131755148;

    public static final int fpv_pan_tilt_enable_tracker_tip_operation_failed = 2131755149;

    public static final int fpv_pan_tilt_tracker_stop = 2131755150;

    public static final int fpv_pan_tilt_tracker_target_lost = 2131755151;

    public static final int fpv_pan_tilt_tracking_err_ir = 2131755152;

    public static final int fpv_pan_tilt_tracking_err_vis = 2131755153;

    public static final int fpv_pan_tilt_tracking_err_vis1 = 2131755154;

    public static final int fpv_update = 2131755155;

    public static final int frame_rate = 2131755156;

    public static final int gamma = 2131755157;

    public static final int gateway = 2131755158;

    public static final int gimbal_mode = 2131755159;

    public static final int gimbal_mode_follow = 2131755160;

    public static final int gimbal_mode_fpv = 2131755161;

    public static final int gimbal_mode_lock = 2131755162;

    public static final int global_requesting = 2131755163;

    public static final int hardware_decoding = 2131755164;

    public static final int hoisting_mode = 2131755166;

    public static final int host_bit = 2131755167;

    public static final int image_parameters = 2131755170;

    public static final int input_bit_rate_remind = 2131755171;

    public static final int input_frame_rate_remind = 2131755172;

    public static final int input_gateway_remind = 2131755173;

    public static final int input_gop_remind = 2131755174;

    public static final int input_ip_remind = 2131755175;

    public static final int input_password = 2131755176;

    public static final int installation_angle = 2131755178;

    public static final int inversion_model = 2131755179;

    public static final int is_flip = 2131755180;

    public static final int label_yes_no_dialog_dont_show = 2131755183;

    public static final int left_control_pitch = 2131755184;

    public static final int left_control_yaw = 2131755185;

    public static final int loading = 2131755186;

    public static final int local_firmware = 2131755187;

    public static final int menu_video_temp = 2131755223;

    public static final int menu_video_temp_calc = 2131755224;

    public static final int menu_video_temp_calc_cur_1 = 2131755225;

    public static final int menu_video_temp_calc_cur_2 = 2131755226;

    public static final int menu_video_temp_calc_cur_3 = 2131755227;

    public static final int menu_video_temp_calc_remind = 2131755228;

    public static final int menu_video_temp_calc_remind_2 = 2131755229;

    public static final int menu_video_temp_calc_remind_no = 2131755230;

    public static final int menu_video_temp_cur = 2131755231;

    public static final int menu_video_temp_query = 2131755232;

    public static final int message_tip_calc_completed = 2131755233;

    public static final int message_tip_calc_ing = 2131755234;

    public static final int message_tip_doing = 2131755235;

    public static final int message_tip_operation_failed = 2131755236;

    public static final int message_tip_operation_init = 2131755237;

    public static final int message_tip_operation_loading = 2131755238;

    public static final int message_tip_operation_succeed = 2131755239;

    public static final int message_tip_operation_timeout = 2131755240;

    public static final int msg_please_insert_sd_card = 2131755241;

    public static final int need_update = 2131755278;

    public static final int no = 2131755279;

    public static final int online_firmware_information = 2131755282;

    public static final int online_firmware_version = 2131755283;

    public static final int pan_tilt_rc_control = 2131755284;

    public static final int password_error = 2131755285;

    public static final int playback_failed = 2131755291;

    public static final int pref_transmission_data_digital_image = 2131755292;

    public static final int pref_transmission_data_digital_image_summary = 2131755293;

    public static final int ptz_zoom = 2131755294;

    public static final int rc_button_config_backto_middle_down = 2131755295;

    public static final int rc_button_config_camera_record = 2131755296;

    public static final int rc_button_config_camera_take_picture = 2131755297;

    public static final int rc_button_config_chan = 2131755298;

    public static final int rc_button_config_gimbal_down = 2131755299;

    public static final int rc_button_config_gimbal_mid = 2131755300;

    public static final int rc_button_config_gimbal_pitch = 2131755301;

    public static final int rc_button_config_gimbal_pitch_reverse = 2131755302;

    public static final int rc_button_config_gimbal_top = 2131755303;

    public static final int rc_button_config_gimbal_yaw = 2131755304;

    public static final int rc_button_config_gimbal_yaw_reverse = 2131755305;

    public static final int rc_button_config_led = 2131755306;

    public static final int rc_button_config_none = 2131755307;

    public static final int rc_button_config_title_action = 2131755308;

    public static final int rc_button_config_title_chan = 2131755309;

    public static final int rc_button_config_up_backto_middle_down = 2131755310;

    public static final int rc_control_settings = 2131755311;

    public static final int rc_control_settings_tisp = 2131755312;

    public static final int reboot_device = 2131755313;

    public static final int record_success = 2131755314;

    public static final int reset_trim = 2131755315;

    public static final int resolution_ratio = 2131755316;

    public static final int rtsp_tcp = 2131755317;

    public static final int saturation = 2131755318;

    public static final int sd_card_remaining_capacity = 2131755319;

    public static final int sd_card_total_capacity = 2131755320;

    public static final int selected = 2131755322;

    public static final int selected_err_check_firmware_version = 2131755323;

    public static final int selected_err_upgrade_file = 2131755324;

    public static final int serialport_baudrate = 2131755326;

    public static final int server_request_error = 2131755327;

    public static final int set_address = 2131755328;

    public static final int set_gateway_hint = 2131755329;

    public static final int set_gateway_tips = 2131755330;

    public static final int set_ip = 2131755331;

    public static final int set_ip_hint = 2131755332;

    public static final int set_ip_tips = 2131755333;

    public static final int set_speed_gear = 2131755334;

    public static final int set_speed_gear_unit = 2131755335;

    public static final int sharpness = 2131755336;

    public static final int show_osd = 2131755337;

    public static final int show_version = 2131755338;

    public static final int shutter = 2131755339;

    public static final int speed = 2131755340;

    public static final int standard = 2131755341;

    public static final int start_downloading = 2131755342;

    public static final int take_picture_success = 2131755345;

    public static final int thermal_palette = 2131755346;

    public static final int thermal_palette_aurora = 2131755347;

    public static final int thermal_palette_black_hot = 2131755348;

    public static final int thermal_palette_glory_hot = 2131755349;

    public static final int thermal_palette_ironbow = 2131755350;

    public static final int thermal_palette_jungle = 2131755351;

    public static final int thermal_palette_medical = 2131755352;

    public static final int thermal_palette_night = 2131755353;

    public static final int thermal_palette_rainbow = 2131755354;

    public static final int thermal_palette_red_hot = 2131755355;

    public static final int thermal_palette_sepia = 2131755356;

    public static final int thermal_palette_white_hot = 2131755357;

    public static final int thermal_scene = 2131755358;

    public static final int thermal_scene_default = 2131755359;

    public static final int thermal_scene_high_contrast = 2131755360;

    public static final int thermal_scene_high_light = 2131755361;

    public static final int thermal_scene_linear = 2131755362;

    public static final int thermal_scene_low_contrast = 2131755363;

    public static final int thermal_scene_low_temp = 2131755364;

    public static final int thermal_scene_manual = 2131755365;

    public static final int thermal_scene_outdoors = 2131755366;

    public static final int thermal_scene_patrol = 2131755367;

    public static final int thermal_scene_rescue = 2131755368;

    public static final int thermal_scene_reserve1 = 2131755369;

    public static final int thermal_scene_reserve2 = 2131755370;

    public static final int thermal_scene_reserve3 = 2131755371;

    public static final int thermal_scene_reserve4 = 2131755372;

    public static final int thermal_scene_temp_measure = 2131755373;

    public static final int thermal_scene_urban = 2131755374;

    public static final int time_domain_denoising = 2131755375;

    public static final int tips_camera_select_no_ok = 2131755376;

    public static final int tips_controls_suspend_ball = 2131755377;

    public static final int tips_video_suspend_windows = 2131755378;

    public static final int to_home = 2131755379;

    public static final int to_note = 2131755380;

    public static final int to_open = 2131755381;

    public static final int to_shut = 2131755382;

    public static final int to_sure = 2131755383;

    public static final int tone = 2131755385;

    public static final int tripod_ctrls = 2131755386;

    public static final int uniform_speed_model = 2131755387;

    public static final int update_remind = 2131755391;

    public static final int update_remind_camer = 2131755392;

    public static final int upgrade_now = 2131755394;

    public static final int upgrade_remind = 2131755395;

    public static final int upgrade_successful = 2131755396;

    public static final int version = 2131755397;

    public static final int video_address = 2131755398;

    public static final int video_stream_address = 2131755399;

    public static final int video_stream_address_left = 2131755400;

    public static final int video_stream_address_right = 2131755401;

    public static final int videoswitch = 2131755402;

    public static final int view_focus = 2131755403;

    public static final int view_zoom = 2131755404;

    public static final int work_pattern = 2131755405;

    public static final int yes = 2131755406;
  }

  public static final class style {
    private style() {}

    public static final int AlertDialogStyle = 2131820549;

    public static final int AppTheme = 2131820556;

    public static final int AppTheme2 = 2131820557;

    public static final int DialogPrgressLoading = 2131820824;

    public static final int Fab = 2131820826;

    public static final int Fab_FpvVideo = 2131820827;

    public static final int Fab_FpvVideo_Mini = 2131820828;

    public static final int Fab_FpvVideo_Normal = 2131820829;

    public static final int Fab_FpvVideo_Tripod = 2131820830;

    public static final int Fab_MyLocation = 2131820831;

    public static final int Fab_Polygon = 2131820832;

    public static final int MyPopupStyle = 2131820852;

    public static final int NewUISeekBarBlueStyle = 2131820853;

    public static final int Theme_GalbedexCameraFPV = 2131821167;

    public static final int circleImageButton = 2131821623;

    public static final int circleImageButton_new = 2131821624;

    public static final int dialog_20 = 2131821625;

    public static final int popmeuText = 2131821626;

    public static final int process_bar_style_white = 2131821627;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] sliding_dial_progress_field = { 2130969974, 2130969975, 2130969976, 2130969977, 2130969978 };

    public static final int sliding_dial_progress_field_sdp_arcWidth = 0;

    public static final int sliding_dial_progress_field_sdp_dialIntervalDegree = 1;

    public static final int sliding_dial_progress_field_sdp_dialWidth = 2;

    public static final int sliding_dial_progress_field_sdp_titleSize = 3;

    public static final int sliding_dial_progress_field_sdp_valueSize = 4;
  }
}
