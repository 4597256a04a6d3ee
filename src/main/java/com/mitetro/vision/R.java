package com.mitetro.vision;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int zoom_modes = 2130903040;
    }

    public static final class color {
        private color() {}

        public static int button_start = 2131099689;

        public static int button_stop = 2131099690;

        public static int calibration_error = 2131099691;

        public static int calibration_success = 2131099692;

        public static int status_running = 2131100603;

        public static int status_stopped = 2131100604;

        public static int switch_thumb = 2131100605;

        public static int switch_track = 2131100612;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_rounded_light = 2131230841;

        public static int background_transparency_preview = 2131230842;

        public static int bg_button_access = 2131230843;

        public static int bg_button_settings = 2131230844;

        public static int bg_button_training = 2131230845;

        public static int bg_fab_circle = 2131230846;

        public static int bg_menu_button = 2131230847;

        public static int bg_menu_button_stop = 2131230848;

        public static int bg_menu_card = 2131230849;

        public static int bg_status_badge = 2131230850;

        public static int bg_toggle_card = 2131230851;

        public static int circle_green = 2131230860;

        public static int circle_red = 2131230861;

        public static int ic_arrow_down = 2131230868;

        public static int ic_arrow_up = 2131230869;

        public static int ic_auto_zoom = 2131230870;

        public static int ic_back_24dp = 2131230871;

        public static int ic_book = 2131230872;

        public static int ic_clip_off = 2131230880;

        public static int ic_clip_on = 2131230881;

        public static int ic_clip_on_small = 2131230882;

        public static int ic_complete = 2131230884;

        public static int ic_eyes_click = 2131230887;

        public static int ic_eyes_left_right = 2131230888;

        public static int ic_eyes_swipe = 2131230889;

        public static int ic_eyes_target = 2131230890;

        public static int ic_eyes_up_down = 2131230891;

        public static int ic_head = 2131230892;

        public static int ic_head_click = 2131230893;

        public static int ic_head_left_right = 2131230894;

        public static int ic_head_swipe = 2131230895;

        public static int ic_head_up_down = 2131230896;

        public static int ic_magnifier = 2131230901;

        public static int ic_menu = 2131230902;

        public static int ic_paralysis = 2131230908;

        public static int ic_position = 2131230909;

        public static int ic_pupil = 2131230910;

        public static int ic_settings = 2131230912;

        public static int ic_stabilizer = 2131230913;

        public static int ic_stop = 2131230914;

        public static int ic_target = 2131230915;

        public static int ic_zoom_in = 2131230916;

        public static int ic_zoom_out = 2131230917;

        public static int logo_icon_background = 2131230918;

        public static int ripple_toggle = 2131231051;

        public static int scrollbar_thumb = 2131231052;

        public static int scrollbar_track = 2131231053;

        public static int training_background = 2131231057;
    }

    public static final class id {
        private id() {}

        public static int accessibilityButton = 2131296272;

        public static int accessibilityIcon = 2131296273;

        public static int accessibilityLabel = 2131296274;

        public static int accessibilityStatus = 2131296275;

        public static int btnCameraTransparencyMinus = 2131296365;

        public static int btnCameraTransparencyPlus = 2131296366;

        public static int btnChangePos = 2131296367;

        public static int btnClickOffsetMinus = 2131296368;

        public static int btnClickOffsetPlus = 2131296369;

        public static int btnConfirmStopMinus = 2131296370;

        public static int btnConfirmStopPlus = 2131296371;

        public static int btnDwellConfirmationMinus = 2131296372;

        public static int btnDwellConfirmationPlus = 2131296373;

        public static int btnDwellTimeMinus = 2131296374;

        public static int btnDwellTimePlus = 2131296375;

        public static int btnGazeOffsetXMinus = 2131296376;

        public static int btnGazeOffsetXPlus = 2131296377;

        public static int btnGazeOffsetYMinus = 2131296378;

        public static int btnGazeOffsetYPlus = 2131296379;

        public static int btnHeadMovementScaleMinus = 2131296380;

        public static int btnHeadMovementScalePlus = 2131296381;

        public static int btnLongPressDurationMinus = 2131296382;

        public static int btnLongPressDurationPlus = 2131296383;

        public static int btnMagnifier = 2131296384;

        public static int btnMenuCloseTimeoutMinus = 2131296385;

        public static int btnMenuCloseTimeoutPlus = 2131296386;

        public static int btnPupilSensitivityMinus = 2131296387;

        public static int btnPupilSensitivityPlus = 2131296388;

        public static int btnRestartCamera = 2131296389;

        public static int btnScrollDown = 2131296390;

        public static int btnScrollUp = 2131296391;

        public static int btnSettings = 2131296392;

        public static int btnSmoothingMinus = 2131296393;

        public static int btnSmoothingPlus = 2131296394;

        public static int btnStop = 2131296395;

        public static int btnToggleClip = 2131296396;

        public static int btnZoomIn = 2131296397;

        public static int btnZoomOut = 2131296398;

        public static int calibrateHeadButton = 2131296401;

        public static int calibratePupilButton = 2131296402;

        public static int calibrationStatus = 2131296403;

        public static int cameraPreview = 2131296405;

        public static int cameraTransparencyBlock = 2131296406;

        public static int cameraTransparencySeekBar = 2131296407;

        public static int cameraTransparencyValue = 2131296408;

        public static int clickOffsetSeekBar = 2131296424;

        public static int clickOffsetValue = 2131296425;

        public static int clickTypeRadioGroup = 2131296426;

        public static int confirmStopSeekBar = 2131296434;

        public static int confirmStopValue = 2131296435;

        public static int controlModeRadioGroup = 2131296443;

        public static int cursorSizeExtraLarge = 2131296449;

        public static int cursorSizeLarge = 2131296450;

        public static int cursorSizeRadioGroup = 2131296451;

        public static int cursorSizeStandard = 2131296452;

        public static int debugDistanceText = 2131296457;

        public static int debugGazeText = 2131296458;

        public static int debugModeText = 2131296459;

        public static int debugPanel = 2131296460;

        public static int debugPointText = 2131296461;

        public static int debugProgressText = 2131296462;

        public static int debugStatusText = 2131296463;

        public static int debugTargetText = 2131296464;

        public static int divider = 2131296485;

        public static int dwellClickRadio = 2131296495;

        public static int dwellConfirmationSeekBar = 2131296496;

        public static int dwellConfirmationValue = 2131296497;

        public static int dwellProgress = 2131296498;

        public static int dwellTimeSeekBar = 2131296499;

        public static int dwellTimeValue = 2131296500;

        public static int faceMask = 2131296519;

        public static int gazeDot = 2131296540;

        public static int gazeOffsetXSeekBar = 2131296541;

        public static int gazeOffsetXValue = 2131296542;

        public static int gazeOffsetYSeekBar = 2131296543;

        public static int gazeOffsetYValue = 2131296544;

        public static int headControlRadio = 2131296554;

        public static int headMovementScaleSeekBar = 2131296555;

        public static int headMovementScaleValue = 2131296556;

        public static int helpCameraTransparency = 2131296558;

        public static int helpClickOffset = 2131296559;

        public static int helpClickType = 2131296560;

        public static int helpConfirmStop = 2131296561;

        public static int helpControlMode = 2131296562;

        public static int helpCursorSize = 2131296563;

        public static int helpDwellConfirmation = 2131296564;

        public static int helpDwellTime = 2131296565;

        public static int helpGazeOffsetX = 2131296566;

        public static int helpGazeOffsetY = 2131296567;

        public static int helpHeadMovementScale = 2131296568;

        public static int helpLongPressDuration = 2131296569;

        public static int helpMirroring = 2131296570;

        public static int helpPupilSensitivity = 2131296571;

        public static int helpShowCamera = 2131296572;

        public static int helpSmoothing = 2131296573;

        public static int helpSmoothingMethod = 2131296574;

        public static int hintText = 2131296578;

        public static int icon = 2131296584;

        public static int iconClip = 2131296585;

        public static int iconClipMenu = 2131296586;

        public static int iconMagnifier = 2131296587;

        public static int iconZoom = 2131296588;

        public static int instructionText = 2131296599;

        public static int labelClip = 2131296606;

        public static int labelMagnifier = 2131296607;

        public static int logoIcon = 2131296618;

        public static int longPressClickRadio = 2131296619;

        public static int longPressDurationBlock = 2131296620;

        public static int longPressDurationLabel = 2131296621;

        public static int longPressDurationSeekBar = 2131296622;

        public static int longPressDurationValue = 2131296623;

        public static int menuCloseTimeoutSeekBar = 2131296651;

        public static int menuCloseTimeoutValue = 2131296652;

        public static int menuContainer = 2131296653;

        public static int methodEMA = 2131296655;

        public static int methodKalman = 2131296656;

        public static int mirrorHeadCheckBox = 2131296659;

        public static int mirrorPupilCheckBox = 2131296660;

        public static int modeBlock = 2131296661;

        public static int modeIcon = 2131296662;

        public static int modeIndicator = 2131296663;

        public static int modeLabel = 2131296664;

        public static int modeStatus = 2131296665;

        public static int modeTitle = 2131296666;

        public static int modeValue = 2131296667;

        public static int progressBar = 2131296764;

        public static int pupilControlRadio = 2131296768;

        public static int pupilSensitivityBlock = 2131296769;

        public static int pupilSensitivitySeekBar = 2131296770;

        public static int pupilSensitivityValue = 2131296771;

        public static int resetCalibrationButton = 2131296776;

        public static int seekSize = 2131296805;

        public static int seekZoom = 2131296806;

        public static int settingsButton = 2131296810;

        public static int settingsIcon = 2131296811;

        public static int settingsLabel = 2131296812;

        public static int settingsScrollView = 2131296813;

        public static int showCameraPreviewCheckBox = 2131296817;

        public static int skipButton = 2131296822;

        public static int smoothingMethodRadioGroup = 2131296826;

        public static int smoothingSeekBar = 2131296827;

        public static int smoothingValue = 2131296828;

        public static int startButton = 2131296847;

        public static int statusClip = 2131296854;

        public static int statusClipMenu = 2131296855;

        public static int statusMagnifierMenu = 2131296856;

        public static int stepContainer = 2131296857;

        public static int stepDescription = 2131296858;

        public static int stepIcon = 2131296859;

        public static int stepInstruction = 2131296860;

        public static int stepTitle = 2131296861;

        public static int subtitleText = 2131296866;

        public static int switchBorder = 2131296868;

        public static int switchCrosshair = 2131296869;

        public static int switchMagnifier = 2131296870;

        public static int switchModeButton = 2131296871;

        public static int switchView = 2131296872;

        public static int targetDot = 2131296889;

        public static int title = 2131296907;

        public static int titleText = 2131296909;

        public static int toggleButton = 2131296912;

        public static int topBar = 2131296914;

        public static int trainingButton = 2131296918;

        public static int trainingIcon = 2131296919;

        public static int trainingLabel = 2131296920;

        public static int transparencyPreview = 2131296931;

        public static int tvSizeValue = 2131296933;

        public static int tvZoomLevel = 2131296934;

        public static int tvZoomValue = 2131296935;

        public static int zoomControlContainer = 2131296961;
    }

    public static final class layout {
        private layout() {}

        public static int activity_calibration = 2131492892;

        public static int activity_main = 2131492893;

        public static int activity_settings = 2131492894;

        public static int activity_training = 2131492895;

        public static int layout_toggle = 2131492914;

        public static int view_accessibility_menu = 2131492982;

        public static int view_magnifier = 2131492983;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int eye_mode_foreground = 2131623936;

        public static int head_mode_foreground = 2131623937;

        public static int ic_access_foreground = 2131623938;

        public static int ic_settings_foreground = 2131623939;

        public static int logo_icon_foreground = 2131623940;

        public static int logo_icon_round = 2131623941;

        public static int question_foreground = 2131623942;
    }

    public static final class string {
        private string() {}

        public static int accessibility_button = 2131755035;

        public static int accessibility_manual_message = 2131755036;

        public static int accessibility_manual_title = 2131755037;

        public static int accessibility_required_enable = 2131755038;

        public static int accessibility_required_message = 2131755039;

        public static int accessibility_required_title = 2131755040;

        public static int accessibility_service_description = 2131755041;

        public static int accessibility_status_off = 2131755042;

        public static int accessibility_status_on = 2131755043;

        public static int app_name = 2131755045;

        public static int calibrate_head = 2131755058;

        public static int calibrate_pupil = 2131755059;

        public static int calibration_align_eyes = 2131755060;

        public static int calibration_already_exists_warning = 2131755061;

        public static int calibration_debug_distance_placeholder = 2131755062;

        public static int calibration_debug_gaze = 2131755063;

        public static int calibration_debug_gaze_placeholder = 2131755064;

        public static int calibration_debug_mode_placeholder = 2131755065;

        public static int calibration_debug_point = 2131755066;

        public static int calibration_debug_point_placeholder = 2131755067;

        public static int calibration_debug_progress = 2131755068;

        public static int calibration_debug_progress_placeholder = 2131755069;

        public static int calibration_debug_status = 2131755070;

        public static int calibration_debug_status_looking = 2131755071;

        public static int calibration_debug_status_miss = 2131755072;

        public static int calibration_debug_status_move = 2131755073;

        public static int calibration_debug_status_placeholder = 2131755074;

        public static int calibration_debug_status_template = 2131755075;

        public static int calibration_debug_target = 2131755076;

        public static int calibration_debug_target_placeholder = 2131755077;

        public static int calibration_dialog_cancel = 2131755078;

        public static int calibration_dialog_start = 2131755079;

        public static int calibration_dialog_title = 2131755080;

        public static int calibration_error_camera_general = 2131755081;

        public static int calibration_head = 2131755082;

        public static int calibration_head_instruction_full = 2131755083;

        public static int calibration_instruction = 2131755084;

        public static int calibration_instruction_center = 2131755085;

        public static int calibration_point_bottom_left = 2131755086;

        public static int calibration_point_bottom_right = 2131755087;

        public static int calibration_point_center = 2131755088;

        public static int calibration_point_top_left = 2131755089;

        public static int calibration_point_top_right = 2131755090;

        public static int calibration_pupil = 2131755091;

        public static int calibration_pupil_instruction_full = 2131755092;

        public static int calibration_required_message = 2131755093;

        public static int calibration_required_settings = 2131755094;

        public static int calibration_required_title = 2131755095;

        public static int calibration_status = 2131755096;

        public static int calibration_status_full = 2131755097;

        public static int calibration_status_head = 2131755098;

        public static int calibration_status_pupil = 2131755099;

        public static int calibration_status_simple = 2131755100;

        public static int calibration_success = 2131755101;

        public static int calibration_success_head = 2131755102;

        public static int calibration_success_pupil = 2131755103;

        public static int camera_transparency = 2131755111;

        public static int camera_transparency_desc = 2131755112;

        public static int camera_transparency_value = 2131755113;

        public static int change_position_label = 2131755114;

        public static int click_offset_desc = 2131755119;

        public static int click_offset_title = 2131755120;

        public static int click_type = 2131755121;

        public static int click_type_blink = 2131755122;

        public static int click_type_desc = 2131755123;

        public static int click_type_dwell = 2131755124;

        public static int click_type_long_press = 2131755125;

        public static int click_type_smile = 2131755126;

        public static int confirm_stop = 2131755127;

        public static int confirm_stop_desc = 2131755128;

        public static int control_mode_desc = 2131755129;

        public static int control_mode_head = 2131755130;

        public static int control_mode_pupil = 2131755131;

        public static int control_mode_title = 2131755132;

        public static int current_value = 2131755133;

        public static int current_value_gain = 2131755134;

        public static int current_value_head_scale = 2131755135;

        public static int current_value_offset = 2131755136;

        public static int current_value_offset_px = 2131755137;

        public static int current_value_sec = 2131755138;

        public static int current_value_with_level = 2131755139;

        public static int cursor_size = 2131755140;

        public static int cursor_size_desc = 2131755141;

        public static int cursor_size_extra_large = 2131755142;

        public static int cursor_size_large = 2131755143;

        public static int cursor_size_standard = 2131755144;

        public static int cursor_started = 2131755145;

        public static int cursor_stopped = 2131755146;

        public static int dwell_confirmation = 2131755147;

        public static int dwell_confirmation_desc = 2131755148;

        public static int dwell_time = 2131755149;

        public static int dwell_time_desc = 2131755150;

        public static int error_calibration_points = 2131755152;

        public static int error_calibration_range = 2131755153;

        public static int error_camera_general = 2131755154;

        public static int error_camera_required = 2131755155;

        public static int error_camera_start = 2131755156;

        public static int error_model_load = 2131755158;

        public static int error_settings_open = 2131755159;

        public static int face_sensitivity = 2131755163;

        public static int face_sensitivity_desc = 2131755164;

        public static int face_sensitivity_high = 2131755165;

        public static int face_sensitivity_low = 2131755166;

        public static int face_sensitivity_max = 2131755167;

        public static int face_sensitivity_medium = 2131755168;

        public static int face_smoothing = 2131755169;

        public static int face_smoothing_desc = 2131755170;

        public static int face_smoothing_high = 2131755171;

        public static int face_smoothing_low = 2131755172;

        public static int face_smoothing_medium = 2131755173;

        public static int gaze_offset_x = 2131755174;

        public static int gaze_offset_x_desc = 2131755175;

        public static int gaze_offset_y = 2131755176;

        public static int gaze_offset_y_desc = 2131755177;

        public static int guidance_center_face = 2131755178;

        public static int guidance_move_down = 2131755179;

        public static int guidance_move_format = 2131755180;

        public static int guidance_move_left = 2131755181;

        public static int guidance_move_right = 2131755182;

        public static int guidance_move_up = 2131755183;

        public static int guidance_no_face = 2131755184;

        public static int guidance_perfect = 2131755185;

        public static int guidance_tilt_and_center = 2131755186;

        public static int guidance_tilt_format = 2131755187;

        public static int guidance_tilt_left = 2131755188;

        public static int guidance_tilt_right = 2131755189;

        public static int head_scale = 2131755190;

        public static int head_scale_desc = 2131755191;

        public static int head_scale_high = 2131755192;

        public static int head_scale_low = 2131755193;

        public static int head_scale_max = 2131755194;

        public static int head_scale_medium = 2131755195;

        public static int head_scale_very_high = 2131755196;

        public static int head_scale_very_low = 2131755197;

        public static int help_camera_transparency_text = 2131755198;

        public static int help_click_type_text = 2131755199;

        public static int help_click_type_title = 2131755200;

        public static int help_confirm_stop_text = 2131755201;

        public static int help_confirm_stop_title = 2131755202;

        public static int help_control_mode_text = 2131755203;

        public static int help_control_mode_title = 2131755204;

        public static int help_cursor_size_text = 2131755205;

        public static int help_cursor_size_title = 2131755206;

        public static int help_dialog_ok = 2131755207;

        public static int help_dwell_confirmation_text = 2131755208;

        public static int help_dwell_confirmation_title = 2131755209;

        public static int help_dwell_time_text = 2131755210;

        public static int help_dwell_time_title = 2131755211;

        public static int help_face_sensitivity_text = 2131755212;

        public static int help_face_sensitivity_title = 2131755213;

        public static int help_face_smoothing_text = 2131755214;

        public static int help_face_smoothing_title = 2131755215;

        public static int help_gaze_x_text = 2131755216;

        public static int help_gaze_x_title = 2131755217;

        public static int help_gaze_y_text = 2131755218;

        public static int help_gaze_y_title = 2131755219;

        public static int help_head_scale_text = 2131755220;

        public static int help_head_scale_title = 2131755221;

        public static int help_long_press_text = 2131755222;

        public static int help_long_press_title = 2131755223;

        public static int help_mirroring_text = 2131755224;

        public static int help_mirroring_title = 2131755225;

        public static int help_pupil_sensitivity_text = 2131755226;

        public static int help_pupil_sensitivity_title = 2131755227;

        public static int help_show_camera_text = 2131755228;

        public static int help_show_camera_title = 2131755229;

        public static int help_smoothing_method_text = 2131755230;

        public static int help_smoothing_method_title = 2131755231;

        public static int help_smoothing_text = 2131755232;

        public static int help_smoothing_title = 2131755233;

        public static int long_press_duration = 2131755237;

        public static int long_press_duration_desc = 2131755238;

        public static int magnifier_border = 2131755258;

        public static int magnifier_capturing = 2131755259;

        public static int magnifier_channel_description = 2131755260;

        public static int magnifier_channel_name = 2131755261;

        public static int magnifier_crosshair = 2131755262;

        public static int magnifier_enabled = 2131755263;

        public static int magnifier_off = 2131755264;

        public static int magnifier_on = 2131755265;

        public static int magnifier_size = 2131755266;

        public static int magnifier_title = 2131755267;

        public static int magnifier_toggle = 2131755268;

        public static int magnifier_zoom = 2131755269;

        public static int menu = 2131755297;

        public static int menu_auto_close_default = 2131755298;

        public static int menu_auto_close_desc = 2131755299;

        public static int menu_auto_close_title = 2131755300;

        public static int menu_close_timeout_value = 2131755301;

        public static int mirroring = 2131755302;

        public static int mirroring_desc = 2131755303;

        public static int mirroring_head = 2131755304;

        public static int mirroring_pupil = 2131755305;

        public static int mode = 2131755306;

        public static int mode_active = 2131755307;

        public static int mode_head = 2131755308;

        public static int mode_pupil = 2131755309;

        public static int notification_channel_description = 2131755384;

        public static int notification_channel_name = 2131755385;

        public static int notification_cursor_active = 2131755386;

        public static int opaque = 2131755387;

        public static int permission_camera_message = 2131755393;

        public static int permission_camera_title = 2131755394;

        public static int permission_close = 2131755395;

        public static int permission_settings = 2131755396;

        public static int position_hint = 2131755397;

        public static int pupil_sensitivity = 2131755398;

        public static int pupil_sensitivity_desc = 2131755399;

        public static int reset_button = 2131755400;

        public static int reset_cancel = 2131755401;

        public static int reset_confirm = 2131755402;

        public static int reset_confirmation_items = 2131755403;

        public static int reset_confirmation_message = 2131755404;

        public static int reset_confirmation_title = 2131755405;

        public static int reset_confirmation_warning = 2131755406;

        public static int reset_success = 2131755407;

        public static int restart_camera = 2131755408;

        public static int save_button = 2131755409;

        public static int settings_button = 2131755414;

        public static int settings_title = 2131755415;

        public static int show_camera = 2131755416;

        public static int show_camera_desc = 2131755417;

        public static int show_camera_enabled = 2131755418;

        public static int smoothing = 2131755421;

        public static int smoothing_desc = 2131755422;

        public static int smoothing_high = 2131755423;

        public static int smoothing_low = 2131755424;

        public static int smoothing_medium = 2131755425;

        public static int smoothing_method_desc = 2131755426;

        public static int smoothing_method_ema = 2131755427;

        public static int smoothing_method_kalman = 2131755428;

        public static int smoothing_method_title = 2131755429;

        public static int start_button = 2131755430;

        public static int status_off = 2131755432;

        public static int status_on = 2131755433;

        public static int stop_button = 2131755434;

        public static int stop_cursor_message = 2131755435;

        public static int stop_cursor_no = 2131755436;

        public static int stop_cursor_timeout = 2131755437;

        public static int stop_cursor_title = 2131755438;

        public static int stop_cursor_yes = 2131755439;

        public static int subtitle = 2131755440;

        public static int title = 2131755441;

        public static int toast_clicks_blocked = 2131755442;

        public static int toast_clicks_off = 2131755443;

        public static int toast_clicks_on = 2131755444;

        public static int toast_loupe_format = 2131755445;

        public static int toast_loupe_unavailable = 2131755446;

        public static int toast_mode_changed = 2131755447;

        public static int toast_restarting_camera = 2131755448;

        public static int toast_settings_saved = 2131755449;

        public static int toggle_clicks_label = 2131755450;

        public static int training_complete = 2131755451;

        public static int training_dialog_message = 2131755452;

        public static int training_dialog_skip = 2131755453;

        public static int training_dialog_start = 2131755454;

        public static int training_dialog_title = 2131755455;

        public static int training_head_mode = 2131755456;

        public static int training_hint = 2131755457;

        public static int training_mode_head_toast = 2131755458;

        public static int training_mode_pupil_toast = 2131755459;

        public static int training_mode_switched = 2131755460;

        public static int training_pupil_mode = 2131755461;

        public static int training_skip = 2131755462;

        public static int training_step_back_home_desc = 2131755463;

        public static int training_step_back_home_instruction = 2131755464;

        public static int training_step_back_home_title = 2131755465;

        public static int training_step_click_desc = 2131755466;

        public static int training_step_click_instruction = 2131755467;

        public static int training_step_click_title = 2131755468;

        public static int training_step_corners_desc = 2131755469;

        public static int training_step_corners_instruction = 2131755470;

        public static int training_step_corners_title = 2131755471;

        public static int training_step_finish_desc = 2131755472;

        public static int training_step_finish_instruction = 2131755473;

        public static int training_step_finish_title = 2131755474;

        public static int training_step_left_right_desc = 2131755475;

        public static int training_step_left_right_instruction = 2131755476;

        public static int training_step_left_right_title = 2131755477;

        public static int training_step_long_click_desc = 2131755478;

        public static int training_step_long_click_instruction = 2131755479;

        public static int training_step_long_click_title = 2131755480;

        public static int training_step_menu_desc = 2131755481;

        public static int training_step_menu_instruction = 2131755482;

        public static int training_step_menu_title = 2131755483;

        public static int training_step_swipe_desc = 2131755484;

        public static int training_step_swipe_down_desc = 2131755485;

        public static int training_step_swipe_down_instruction = 2131755486;

        public static int training_step_swipe_down_title = 2131755487;

        public static int training_step_swipe_instruction = 2131755488;

        public static int training_step_swipe_left_right_desc = 2131755489;

        public static int training_step_swipe_left_right_instruction = 2131755490;

        public static int training_step_swipe_left_right_title = 2131755491;

        public static int training_step_swipe_title = 2131755492;

        public static int training_step_swipe_up_desc = 2131755493;

        public static int training_step_swipe_up_instruction = 2131755494;

        public static int training_step_swipe_up_title = 2131755495;

        public static int training_step_system_corners_desc = 2131755496;

        public static int training_step_system_corners_instruction = 2131755497;

        public static int training_step_system_corners_title = 2131755498;

        public static int training_step_up_down_desc = 2131755499;

        public static int training_step_up_down_instruction = 2131755500;

        public static int training_step_up_down_title = 2131755501;

        public static int training_step_welcome_desc = 2131755502;

        public static int training_step_welcome_instruction = 2131755503;

        public static int training_step_welcome_title = 2131755504;

        public static int training_switch_mode = 2131755505;

        public static int training_title = 2131755506;

        public static int transparent = 2131755507;

        public static int zoom_info_head_tilt = 2131755508;

        public static int zoom_info_head_turn = 2131755509;

        public static int zoom_info_pupil_blinks = 2131755510;

        public static int zoom_info_pupil_corners = 2131755511;

        public static int zoom_level_format = 2131755512;

        public static int zoom_mode_head_tilt = 2131755513;

        public static int zoom_mode_head_turn = 2131755514;

        public static int zoom_mode_off = 2131755515;

        public static int zoom_mode_pupil_blinks = 2131755516;

        public static int zoom_mode_pupil_corners = 2131755517;

        public static int zoom_reset = 2131755518;

        public static int zoom_title = 2131755519;

        public static int zoom_toggle = 2131755520;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Vision = 2131820671;

        public static int CircleShapeAppearance = 2131820847;

        public static int Theme_Vision = 2131821394;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_service_config = 2131951616;

        public static int backup_rules = 2131951617;

        public static int data_extraction_rules = 2131951618;
    }
}
