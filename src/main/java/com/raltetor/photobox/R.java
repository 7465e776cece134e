package com.raltetor.photobox;

public final class R {
	public static final class anim {
		/**
		 * Simple fade_out animation
		 */
		public static final int fade_out_fast = 0x7f040000;

		/**
		 * Exit animation for iToast
		 */
		public static final int feather_itoast_exit = 0x7f040001;

		/**
		 * Slide down animation for the Edit Panels
		 */
		public static final int feather_push_down_out = 0x7f040002;

		/**
		 * Slide up animation for the cannister
		 */
		public static final int feather_push_up_cannister = 0x7f040003;

		/**
		 * Slide up animation for the Edit Panels
		 */
		public static final int feather_push_up_in = 0x7f040004;

		/**
		 * Slide up animation for the Edit Panels
		 */
		public static final int feather_push_up_out = 0x7f040005;

		/**
		 * Slide in from the left
		 */
		public static final int feather_slide_in_left = 0x7f040006;

		/**
		 * Slide out from the right
		 */
		public static final int feather_slide_out_right = 0x7f040007;

		/**
		 * Slide up animation
		 */
		public static final int push_up_in = 0x7f040008;

		public static final int push_up_out = 0x7f040009;

		/**
		 * Slide in animation
		 */
		public static final int search_push_up_in = 0x7f04000a;
	}

	public static final class array {
		public static final int feather_brush_sizes = 0x7f0a0005;

		public static final int feather_crop_names = 0x7f0a0002;

		public static final int feather_crop_values = 0x7f0a0003;

		public static final int feather_default_colors = 0x7f0a0004;

		public static final int feather_text_fill_colors = 0x7f0a0000;

		public static final int feather_text_stroke_colors = 0x7f0a0001;

		public static final int filters_list = 0x7f0a0006;
	}

	public static final class attr {
		/**
		 * Color of the indicator when the value is big
		 */
		public static final int bigIndicatorColor = 0x7f010005;

		/**
		 * Resource of the number of big ticks
		 */
		public static final int bigTicks = 0x7f010003;

		/**
		 * The button background drawable [reference]
		 */
		public static final int buttonIcon = 0x7f010007;

		/**
		 * The button text [string]
		 */
		public static final int buttonText = 0x7f010008;

		/**
		 * The button state [boolean]
		 */
		public static final int checked = 0x7f010009;

		/**
		 * Resource id of the checked button.
		 */
		public static final int checkedButton = 0x7f01000a;

		/**
		 * Color of the indicator
		 */
		public static final int valueIndicatorColor = 0x7f010004;

		/**
		 * Color of the indicator
		 */
		public static final int smallIndicatorColor = 0x7f010006;

		public static final int smallTicks = 0x7f010002;

		public static final int ticks = 0x7f010000;

		public static final int numRotations = 0x7f010001;

		/**
		 * Typeface style name [string]
		 */
		public static final int fontname = 0x7f01000e;

		/**
		 * Resource id of the center button
		 */
		public static final int centerButton = 0x7f01000c;

		/**
		 * Resource id of the last button
		 */
		public static final int lastButton = 0x7f01000d;

		/**
		 * Resource id of the first visible button
		 */
		public static final int firstButton = 0x7f01000b;

		/**
		 * Resource indicator id
		 */
		public static final int indicatorId = 0x7f01000f;

		/**
		 * The index of the default screen [reference]
		 */
		public static final int defaultScreen = 0x7f010010;

		/**
		 * The default scroll overlap used for non snap.
		 */
		public static final int overscroll = 0x7f010011;

		/**
		 * The default padding in pixels for the start padding.
		 */
		public static final int startPadding = 0x7f010012;

		/**
		 * The default padding in pixels of the end padding.
		 */
		public static final int endPadding = 0x7f010013;

		/**
		 * The default padding in pixels of the top padding.
		 */
		public static final int topPadding = 0x7f010014;

		/**
		 * The default padding in pixels of the bottom padding.
		 */
		public static final int bottomPadding = 0x7f010015;

		/**
		 * The default padding in pixels of the horizontal children cells padding.
		 */
		public static final int horizontalPadding = 0x7f010016;

		/**
		 * The default padding in pixels of the vertical children cells padding.
		 */
		public static final int verticalPadding = 0x7f010017;

		/**
		 * The number of cells in all the columns.
		 */
		public static final int cells = 0x7f010018;

		/**
		 * The number of rows that span across the full grid.
		 */
		public static final int rows = 0x7f010019;

		/**
		 * Orientation
		 */
		public static final int orientation = 0x7f01001a;
	}

	public static final class color {
		public static final int belowColor = 0x7f090020;

		public static final int black = 0x7f090019;

		public static final int blue = 0x7f09001d;

		public static final int feather_crop_adapter_background_normal = 0x7f090002;

		public static final int feather_crop_adapter_background_selected = 0x7f090003;

		public static final int feather_crop_adapter_border_normal = 0x7f090004;

		public static final int feather_crop_adapter_border_selected = 0x7f090005;

		public static final int feather_crop_highlight = 0x7f090006;

		public static final int feather_crop_highlight_down = 0x7f090007;

		public static final int feather_crop_highlight_outside = 0x7f090008;

		public static final int feather_crop_highlight_outside_down = 0x7f090009;

		/**
		 * Options panel: default background color
		 */
		public static final int feather_default_panel_color = 0x7f090014;

		public static final int feather_drawable_highlight_down = 0x7f090010;

		public static final int feather_drawable_highlight_focus = 0x7f09000f;

		public static final int feather_effect_text_color_selector = 0x7f09002a;

		/**
		 * Infoscreen - Button text color selector
		 */
		public static final int feather_infoscreen_button_textcolor_selector = 0x7f09002b;

		/**
		 * Color used for the inline progress for saving etc..
		 */
		public static final int feather_inline_loading_color = 0x7f090013;

		public static final int feather_option_panel_text_selector = 0x7f09002c;

		public static final int feather_panel_bottom_line_color = 0x7f090016;

		public static final int feather_panel_top_line_color = 0x7f090015;

		public static final int feather_primary_text_dark = 0x7f090011;

		public static final int feather_secondary_text_dark = 0x7f090012;

		public static final int feather_sticker_highlight_outline = 0x7f09000c;

		public static final int feather_sticker_highlight_outline_down = 0x7f09000d;

		public static final int feather_sticker_highlight_stroke = 0x7f09000a;

		public static final int feather_sticker_highlight_stroke_down = 0x7f09000b;

		/**
		 * Default text selector for Sticker packs
		 */
		public static final int feather_stickers_pack_text_color_selector = 0x7f09002d;

		public static final int feather_text_highlight_stroke = 0x7f090000;

		public static final int feather_text_highlight_stroke_down = 0x7f090001;

		/**
		 * Default text selector for the Toolbar buttons
		 */
		public static final int feather_tool_text_color_selector = 0x7f09002e;

		/**
		 * Default color used for the text on the toolbar button
		 */
		public static final int feather_toolbar_button = 0x7f09002f;

		/**
		 * Default toolbar color
		 */
		public static final int feather_toolbar_color = 0x7f09000e;

		public static final int friend_list_header_ = 0x7f090026;

		public static final int friend_list_header_2 = 0x7f090027;

		public static final int friend_list_header_title = 0x7f090024;

		public static final int friend_list_header_title_2 = 0x7f090025;

		public static final int friend_list_hint_color = 0x7f090029;

		public static final int friend_list_search_bar_bg = 0x7f090028;

		public static final int green = 0x7f09001a;

		public static final int grey = 0x7f09001e;

		public static final int lite_blue = 0x7f09001c;

		public static final int loginbg = 0x7f090018;

		public static final int orange = 0x7f09001b;

		public static final int red1 = 0x7f090022;

		public static final int red2 = 0x7f090023;

		public static final int transparent = 0x7f09001f;

		public static final int view_divider = 0x7f090021;

		public static final int white = 0x7f090017;

	}

	public static final class dimen {
		public static final int feather_crop_button_text_size = 0x7f060007;

		public static final int feather_default_panel_checkbox_padding_bottom = 0x7f060012;

		public static final int feather_default_panel_checkbox_width = 0x7f060011;

		public static final int feather_filter_text_size = 0x7f06000c;

		public static final int feather_inline_progress_text_size = 0x7f060013;

		public static final int feather_options_button_text_size = 0x7f06000d;

		/**
		 * Default option panel height without shadow
		 */
		public static final int feather_options_panel_height = 0x7f06000e;

		/**
		 * Default options panel height if the shadow must be added
		 */
		public static final int feather_options_panel_height_shadow = 0x7f06000f;

		/**
		 * Default option panel height with the shadow included
		 */
		public static final int feather_options_panel_height_with_shadow = 0x7f060010;

		/**
		 * Options panel: bottombar line height
		 */
		public static final int feather_panel_bottom_line_height = 0x7f060015;

		/**
		 * Options panel: topbar line height
		 */
		public static final int feather_panel_top_line_height = 0x7f060014;

		public static final int feather_sticker_pack_text_size = 0x7f060008;

		public static final int feather_tool_text_size = 0x7f06000b;

		/**
		 * Main toolbar - Toolbar height
		 */
		public static final int feather_toolbar_height = 0x7f06000a;

		/**
		 * Main Toolbar - Toolbar default font size used with all the toolbar buttons
		 */
		public static final int feather_toolbar_text_size = 0x7f060009;

		/**
		 * Workspace - Bottom padding
		 */
		public static final int feather_workspace_bottom_padding = 0x7f060004;

		/**
		 * Workspace - Horizontal padding between cells
		 */
		public static final int feather_workspace_cell_horizontal_padding = 0x7f060005;

		/**
		 * Workspace - Vertical padding between cells
		 */
		public static final int feather_workspace_cell_vertical_padding = 0x7f060006;

		/**
		 * Workspace - End padding
		 */
		public static final int feather_workspace_end_padding = 0x7f060002;

		/**
		 * Workspace - Viewport height
		 */
		public static final int feather_workspace_height = 0x7f060000;

		/**
		 * Workspace - Start padding
		 */
		public static final int feather_workspace_start_padding = 0x7f060001;

		/**
		 * Workspace - Top padding
		 */
		public static final int feather_workspace_top_padding = 0x7f060003;
	}

	public static final class drawable {
		public static final int arrow_l = 0x7f020000;

		public static final int aviary_logo_big = 0x7f020001;

		public static final int aviary_logo_small = 0x7f020002;

		public static final int bac = 0x7f020003;

		public static final int black_gradient_round_background = 0x7f020004;

		public static final int blue_gradient_round_background = 0x7f020005;

		public static final int btn_black_selector = 0x7f020006;

		public static final int btn_blue_selector = 0x7f020007;

		public static final int btn_check_enable = 0x7f020008;

		public static final int btn_check_on_disable = 0x7f020009;

		public static final int btn_menu_selector = 0x7f02000a;

		public static final int btn_red_selector = 0x7f02000b;

		public static final int btn_top_black_selector = 0x7f02000c;

		public static final int btn_translucent_selector = 0x7f02000d;

		public static final int btns_translucent_selector = 0x7f02000e;

		public static final int button_bg = 0x7f02000f;

		public static final int button_bg_black = 0x7f020010;

		public static final int button_bg_hover = 0x7f020011;

		public static final int button_bg_red = 0x7f020012;

		public static final int button_blue = 0x7f020013;

		public static final int button_collect = 0x7f020014;

		public static final int button_like_comment = 0x7f020015;

		public static final int button_long = 0x7f020016;

		public static final int button_long_light = 0x7f020017;

		public static final int button_long_red = 0x7f020018;

		public static final int button_refresh_photo_grid = 0x7f020019;

		public static final int button_share = 0x7f02001a;

		public static final int button_tag = 0x7f02001b;

		public static final int button_untag = 0x7f02001c;

		public static final int button_untag_gray = 0x7f02001d;

		public static final int camera_h = 0x7f02001e;

		public static final int camera_h_pressed = 0x7f02001f;

		public static final int checkbox = 0x7f020020;

		public static final int close = 0x7f020021;

		public static final int cloud_h = 0x7f020022;

		public static final int comment_content_bg = 0x7f020023;

		public static final int default_bg = 0x7f020024;

		public static final int delete_notes = 0x7f020025;

		public static final int display = 0x7f020026;

		public static final int effect_image_background_gradient = 0x7f020027;

		public static final int f_icon = 0x7f020028;

		public static final int facebook_icon = 0x7f020029;

		public static final int fb_connect_btn = 0x7f02002a;

		public static final int fb_defaultphoto = 0x7f02002b;

		public static final int feather_center_button_background = 0x7f02002c;

		public static final int feather_center_button_background_normal = 0x7f02002d;

		public static final int feather_center_button_background_pressed = 0x7f02002e;

		public static final int feather_color_mask_shape = 0x7f02002f;

		public static final int feather_crop_checkbox_selected = 0x7f020030;

		public static final int feather_crop_checkbox_unselected = 0x7f020031;

		public static final int feather_default_button_background = 0x7f020032;

		public static final int feather_default_button_background_normal = 0x7f020033;

		public static final int feather_default_button_background_pressed = 0x7f020034;

		public static final int feather_default_tool_background_normal = 0x7f020035;

		public static final int feather_default_tool_background_pressed = 0x7f020036;

		public static final int feather_default_tool_selector = 0x7f020037;

		public static final int feather_draw_panel_hline = 0x7f020038;

		public static final int feather_draw_rubber = 0x7f020039;

		public static final int feather_film_center = 0x7f02003a;

		public static final int feather_film_left = 0x7f02003b;

		public static final int feather_flip_horizontal = 0x7f02003c;

		public static final int feather_flip_vertical = 0x7f02003d;

		public static final int feather_h_line_light = 0x7f02003e;

		public static final int feather_hidden_edit_text = 0x7f02003f;

		public static final int feather_hidden_textfield = 0x7f020040;

		public static final int feather_highlight_crop_handle = 0x7f020041;

		public static final int feather_highlight_delete_button = 0x7f020042;

		public static final int feather_icon_backlight_enhance = 0x7f020043;

		public static final int feather_icon_balance_enhance = 0x7f020044;

		public static final int feather_icon_brightness_big = 0x7f020045;

		public static final int feather_icon_brightness_small = 0x7f020046;

		public static final int feather_icon_contrast_big = 0x7f020047;

		public static final int feather_icon_contrast_small = 0x7f020048;

		public static final int feather_icon_enhance = 0x7f020049;

		public static final int feather_icon_night_enhance = 0x7f02004a;

		public static final int feather_icon_saturation_big = 0x7f02004b;

		public static final int feather_icon_saturation_small = 0x7f02004c;

		public static final int feather_icon_sharpness_big = 0x7f02004d;

		public static final int feather_icon_sharpness_small = 0x7f02004e;

		public static final int feather_infoscreen_background = 0x7f02004f;

		public static final int feather_left_button_background = 0x7f020050;

		public static final int feather_left_button_background_normal = 0x7f020051;

		public static final int feather_left_button_background_pressed = 0x7f020052;

		public static final int feather_lens_button_background_normal = 0x7f020053;

		public static final int feather_lens_button_background_pressed = 0x7f020054;

		public static final int feather_lens_button_background_selector = 0x7f020055;

		public static final int feather_lens_button_selector = 0x7f020056;

		public static final int feather_lens_normal = 0x7f020057;

		public static final int feather_loading_background = 0x7f020058;

		public static final int feather_main_background_tile = 0x7f020059;

		public static final int feather_main_image_background_repeater = 0x7f02005a;

		public static final int feather_overscroll_glow = 0x7f02005b;

		public static final int feather_panel_bottom_indicator = 0x7f02005c;

		public static final int feather_panel_top_indicator = 0x7f02005d;

		public static final int feather_plugin_filter_andy_thumb = 0x7f02005e;

		public static final int feather_plugin_filter_aqua_thumb = 0x7f02005f;

		public static final int feather_plugin_filter_edgewood_thumb = 0x7f020060;

		public static final int feather_plugin_filter_indiglow_thumb = 0x7f020061;

		public static final int feather_plugin_filter_joecool_thumb = 0x7f020062;

		public static final int feather_plugin_filter_sancarmen_thumb = 0x7f020063;

		public static final int feather_plugin_filter_singe_thumb = 0x7f020064;

		public static final int feather_plugin_filter_softfocus_thumb = 0x7f020065;

		public static final int feather_plugin_filter_thresh_thumb = 0x7f020066;

		public static final int feather_plugin_filter_undefined_thumb = 0x7f020067;

		public static final int feather_plugin_filter_vivid_thumb = 0x7f020068;

		public static final int feather_right_button_background = 0x7f020069;

		public static final int feather_right_button_background_normal = 0x7f02006a;

		public static final int feather_right_button_background_pressed = 0x7f02006b;

		public static final int feather_rotate_left = 0x7f02006c;

		public static final int feather_rotate_right = 0x7f02006d;

		public static final int feather_rounded_black_shape = 0x7f02006e;

		public static final int feather_shadow_down = 0x7f02006f;

		public static final int feather_shadow_up = 0x7f020070;

		public static final int feather_spinner_white_76 = 0x7f020071;

		public static final int feather_sticker_pack_background = 0x7f020072;

		public static final int feather_sticker_pack_background_free_more = 0x7f020073;

		public static final int feather_sticker_pack_background_more = 0x7f020074;

		public static final int feather_sticker_paper_center_1 = 0x7f020075;

		public static final int feather_sticker_paper_center_2 = 0x7f020076;

		public static final int feather_sticker_paper_left_edge = 0x7f020077;

		public static final int feather_stickers_big_right_paper = 0x7f020078;

		public static final int feather_stickers_panel_background_lower = 0x7f020079;

		public static final int feather_stickers_panel_background_upper = 0x7f02007a;

		public static final int feather_stickers_panel_shadow_left = 0x7f02007b;

		public static final int feather_stickers_panel_shadow_right = 0x7f02007c;

		public static final int feather_stickers_panel_shadow_top = 0x7f02007d;

		public static final int feather_tool_icon_adjust = 0x7f02007e;

		public static final int feather_tool_icon_blemish = 0x7f02007f;

		public static final int feather_tool_icon_brightness = 0x7f020080;

		public static final int feather_tool_icon_contrast = 0x7f020081;

		public static final int feather_tool_icon_crop = 0x7f020082;

		public static final int feather_tool_icon_draw = 0x7f020083;

		public static final int feather_tool_icon_effects = 0x7f020084;

		public static final int feather_tool_icon_enhance = 0x7f020085;

		public static final int feather_tool_icon_meme = 0x7f020086;

		public static final int feather_tool_icon_redeye = 0x7f020087;

		public static final int feather_tool_icon_saturation = 0x7f020088;

		public static final int feather_tool_icon_sharpen = 0x7f020089;

		public static final int feather_tool_icon_stickers = 0x7f02008a;

		public static final int feather_tool_icon_text = 0x7f02008b;

		public static final int feather_tool_icon_whiten = 0x7f02008c;

		public static final int feather_toolbar_background = 0x7f02008d;

		public static final int feather_toolbar_button = 0x7f02008e;

		public static final int feather_toolbar_button_normal = 0x7f02008f;

		public static final int feather_toolbar_button_pressed = 0x7f020090;

		public static final int feather_top_success_checkmark = 0x7f020091;

		public static final int feather_wheel_background_bottom = 0x7f020092;

		public static final int feather_wheel_background_top = 0x7f020093;

		public static final int feather_wheel_radio_background = 0x7f020094;

		public static final int feather_workspace_indicator = 0x7f020095;

		public static final int feather_workspace_page_background_normal = 0x7f020096;

		public static final int feather_workspace_page_background_selected = 0x7f020097;

		public static final int folder = 0x7f020098;

		public static final int friend_cell = 0x7f020099;

		public static final int friend_cell_arrow = 0x7f02009a;

		public static final int friend_cell_head = 0x7f02009b;

		public static final int friend_cell_overlay = 0x7f02009c;

		public static final int friend_item_bg = 0x7f02009d;

		public static final int friends = 0x7f02009e;

		public static final int friends_b = 0x7f02009f;

		public static final int ic_filters = 0x7f0200a0;

		public static final int ic_filters_free_more = 0x7f0200a1;

		public static final int ic_filters_more = 0x7f0200a2;

		public static final int ic_menu_close_clear_cancel = 0x7f0200a3;

		public static final int ic_menu_premium = 0x7f0200a4;

		public static final int ic_menu_revert = 0x7f0200a5;

		public static final int ic_menu_save = 0x7f0200a6;

		public static final int ic_pulltorefresh_arrow = 0x7f0200a7;

		public static final int ic_stickers = 0x7f0200a8;

		public static final int icon = 0x7f0200a9;

		public static final int icon_about = 0x7f0200aa;

		public static final int icon_exit = 0x7f0200ab;

		public static final int icon_settings = 0x7f0200ac;

		public static final int list_item_selector = 0x7f0200ad;

		public static final int list_item_taggedphoto_selector = 0x7f0200ae;

		public static final int local = 0x7f0200af;

		public static final int local_b = 0x7f0200b0;

		public static final int login_button = 0x7f0200b1;

		public static final int logo = 0x7f0200b2;

		public static final int me = 0x7f0200b3;

		public static final int menu_h = 0x7f0200b4;

		public static final int menu_h_pressed = 0x7f0200b5;

		public static final int mine = 0x7f0200b6;

		public static final int mine_b = 0x7f0200b7;

		public static final int mypage = 0x7f0200b8;

		public static final int mypage_b = 0x7f0200b9;

		public static final int new_button = 0x7f0200ba;

		public static final int new_button_pressed = 0x7f0200bb;

		public static final int normal_bg = 0x7f0200bc;

		public static final int ok = 0x7f0200bd;

		public static final int photo_comment_send_button_layout = 0x7f0200be;

		public static final int photofeed = 0x7f0200bf;

		public static final int plus_h = 0x7f0200c0;

		public static final int profile_corner_border = 0x7f0200c1;

		public static final int public_activity_bg = 0x7f0200c2;

		public static final int pull_to_refresh_header_background = 0x7f0200c3;

		public static final int red_gradient_round_background = 0x7f0200c4;

		public static final int search2x = 0x7f0200c5;

		public static final int search_background = 0x7f0200c6;

		public static final int searchbar2x = 0x7f0200c7;

		public static final int smallflower_bw = 0x7f0200c8;

		public static final int smallflower_flame = 0x7f0200c9;

		public static final int smallflower_more = 0x7f0200ca;

		public static final int smallflower_org = 0x7f0200cb;

		public static final int smallflower_sepia = 0x7f0200cc;

		public static final int smallflower_tahoe = 0x7f0200cd;

		public static final int smooth_wall = 0x7f0200ce;

		public static final int spinner_white_16 = 0x7f0200cf;

		public static final int tab_bg = 0x7f0200d0;

		public static final int tab_bg_current = 0x7f0200d1;

		public static final int tag_label_background = 0x7f0200d2;

		public static final int tagged_blue_h = 0x7f0200d3;

		public static final int tagged_blue_h_pressed = 0x7f0200d4;

		public static final int tagged_blue_shadow = 0x7f0200d5;

		public static final int title_background_shape = 0x7f0200d6;

		public static final int title_jianbian_layout = 0x7f0200d7;

		public static final int titlebar_background = 0x7f0200d8;

		public static final int top_bg = 0x7f0200d9;

		public static final int top_button_bar_bg = 0x7f0200da;

		public static final int white_gradient_round_background = 0x7f0200db;

		public static final int whites_gradient_round_background = 0x7f0200dc;

		public static final int x = 0x7f0200dd;
	}

	public static final class id {
		public static final int RelativeLayout01 = 0x7f050060;

		public static final int ScrollView01 = 0x7f050095;

		public static final int about_btn_AlbumsD = 0x7f050007;

		public static final int about_btn_BytesD = 0x7f050010;

		public static final int about_btn_CachedD = 0x7f05000e;

		public static final int about_btn_CachedE = 0x7f05000d;

		public static final int about_btn_DiskSU = 0x7f05000b;

		public static final int about_btn_EmailA = 0x7f050005;

		public static final int about_btn_PhotosD = 0x7f050009;

		public static final int about_btn_PhotosDown = 0x7f05000f;

		public static final int about_btn_ResetD = 0x7f050011;

		public static final int about_btn_VisitAW = 0x7f050006;

		public static final int about_done = 0x7f050003;

		public static final int about_version = 0x7f050004;

		public static final int accessTokenButton = 0x7f05008c;

		public static final int album_view_info = 0x7f0500b1;

		public static final int album_view_menu = 0x7f0500b3;

		public static final int albums_list_item_info = 0x7f0500bc;

		public static final int albums_number = 0x7f050117;

		public static final int all = 0x7f050104;

		public static final int apiOutput = 0x7f050134;

		public static final int apiOutputLabel = 0x7f050133;

		public static final int arrowImageView = 0x7f0500a4;

		public static final int aviary_infoscreen_submit = 0x7f05004e;

		public static final int aviary_logo = 0x7f05006a;

		public static final int backBtn = 0x7f0500a5;

		public static final int backParentButton = 0x7f050094;

		public static final int background = 0x7f050065;

		public static final int blank = 0x7f050042;

		public static final int bottombar_view_flipper = 0x7f05005a;

		public static final int button = 0x7f05003c;

		public static final int button1 = 0x7f050034;

		public static final int button2 = 0x7f050035;

		public static final int button3 = 0x7f050036;

		public static final int button4 = 0x7f050037;

		public static final int button_apply = 0x7f05006c;

		public static final int button_collect = 0x7f0500eb;

		public static final int button_like_comment = 0x7f0500ef;

		public static final int button_refresh = 0x7f0500fd;

		public static final int button_share = 0x7f0500ec;

		public static final int button_tag = 0x7f0500ed;

		public static final int button_untag_gray = 0x7f0500ee;

		public static final int cancleBtn = 0x7f050111;

		public static final int cannister_container = 0x7f050062;

		public static final int color_mask = 0x7f05003d;

		public static final int comment_delete_button = 0x7f0500da;

		public static final int comment_more = 0x7f0500e1;

		public static final int comment_text = 0x7f0500d8;

		public static final int comment_time = 0x7f0500d9;

		public static final int comment_user_info = 0x7f0500d6;

		public static final int comment_user_name = 0x7f0500d7;

		public static final int comment_user_photo = 0x7f0500d5;

		public static final int comments_pgbar = 0x7f0500dc;

		public static final int connection_name = 0x7f050012;

		public static final int connections_list = 0x7f050079;

		public static final int container = 0x7f05004b;

		public static final int content = 0x7f050063;

		public static final int creat_album_description = 0x7f050015;

		public static final int creat_album_name = 0x7f050014;

		public static final int create_album_upload = 0x7f050013;

		public static final int crop_image_view = 0x7f050040;

		public static final int customGalleryHead = 0x7f050099;

		public static final int customGalleryTitle = 0x7f05009a;

		public static final int delete_notes = 0x7f050116;

		public static final int delete_post_button = 0x7f050136;

		public static final int disable_status = 0x7f050045;

		public static final int display_photo = 0x7f05010e;

		public static final int dowanload = 0x7f050103;

		public static final int download_noresult = 0x7f05002a;

		public static final int download_pgbar = 0x7f050026;

		public static final int download_row = 0x7f050102;

		public static final int download_search = 0x7f050029;

		public static final int download_search_bar = 0x7f050027;

		public static final int download_searchbar = 0x7f050028;

		public static final int drawing_view_container = 0x7f050057;

		public static final int edit_cancel = 0x7f050141;

		public static final int edit_premium = 0x7f050140;

		public static final int edit_reset = 0x7f05013f;

		public static final int edit_room_name = 0x7f05001e;

		public static final int edit_save = 0x7f050142;

		public static final int effect_bw_image = 0x7f0500e9;

		public static final int effect_flame_image = 0x7f0500e6;

		public static final int effect_more_image = 0x7f0500ea;

		public static final int effect_org_image = 0x7f0500e5;

		public static final int effect_sepia_image = 0x7f0500e7;

		public static final int effect_tahoe_image = 0x7f0500e8;

		public static final int egg_info_view = 0x7f050046;

		public static final int egg_view = 0x7f050048;

		public static final int email = 0x7f050108;

		public static final int et_say_something = 0x7f0500f8;

		public static final int extended_permissions_list = 0x7f0500d4;

		public static final int feather_meme_dumb = 0x7f05005c;

		public static final int fieldsAndConnectionsButton = 0x7f050092;

		public static final int fields_checkbox = 0x7f05007a;

		public static final int fields_info = 0x7f05007b;

		public static final int fields_layout = 0x7f050076;

		public static final int fields_list = 0x7f050078;

		public static final int flipper = 0x7f050066;

		public static final int folderinfo = 0x7f0500a1;

		public static final int friend_list = 0x7f050089;

		public static final int friend_list_search_bar = 0x7f050082;

		public static final int friend_permissions_list = 0x7f0500d3;

		public static final int friends_head_photo = 0x7f05007c;

		public static final int friends_head_photo_border = 0x7f05007d;

		public static final int friends_name = 0x7f05007e;

		public static final int friends_name_first_textview = 0x7f050088;

		public static final int friends_pgbar = 0x7f050086;

		public static final int gallery = 0x7f050041;

		public static final int gallery_color = 0x7f050044;

		public static final int gallery_image = 0x7f0500f4;

		public static final int gallery_imageview = 0x7f0500f3;

		public static final int gallery_item = 0x7f0500f1;

		public static final int gallery_progressbar = 0x7f0500f2;

		public static final int gallery_text = 0x7f0500f7;

		public static final int gallery_textview = 0x7f0500f6;

		public static final int get_fields_button = 0x7f050077;

		public static final int get_permissions_button = 0x7f0500d1;

		public static final int graphDomain = 0x7f05008d;

		public static final int grid_pgbar = 0x7f0500ff;

		public static final int grid_photos_number = 0x7f050098;

		public static final int gridview = 0x7f050100;

		public static final int hom = 0x7f050101;

		public static final int home_small_progress = 0x7f050051;

		public static final int horizontal = 0x7f050000;

		public static final int icard_search = 0x7f050084;

		public static final int icon_big = 0x7f050074;

		public static final int icon_small = 0x7f050072;

		public static final int image = 0x7f050032;

		public static final int imageButton_camera = 0x7f050080;

		public static final int imageButton_menu = 0x7f050081;

		public static final int image_container = 0x7f050056;

		public static final int image_loading_view = 0x7f050058;

		public static final int image_wall_gallery = 0x7f0500e2;

		public static final int img = 0x7f0500a0;

		public static final int info = 0x7f0500a3;

		public static final int inputId = 0x7f05008e;

		public static final int invisible_text = 0x7f050068;

		public static final int invisible_text_1 = 0x7f05005b;

		public static final int invisible_text_2 = 0x7f05005d;

		public static final int itemCheckBox = 0x7f05008b;

		public static final int lens_button = 0x7f050043;

		public static final int listFoldersHead = 0x7f050110;

		public static final int list_item_delete = 0x7f050030;

		public static final int ll = 0x7f0500fb;

		public static final int llToast = 0x7f05009b;

		public static final int llToastContent = 0x7f05009c;

		public static final int loading_pgbar = 0x7f05009d;

		public static final int login_facebook = 0x7f0500ab;

		public static final int login_title = 0x7f0500aa;

		public static final int logo_login = 0x7f0500a9;

		public static final int main_api_item = 0x7f0500b0;

		public static final int main_bottomBar = 0x7f0500ad;

		public static final int main_bottom_img = 0x7f0500ae;

		public static final int main_bottom_tv = 0x7f0500af;

		public static final int main_container = 0x7f0500ac;

		public static final int main_content = 0x7f050054;

		public static final int main_flipper = 0x7f050055;

		public static final int mask = 0x7f05013b;

		public static final int masked = 0x7f05013a;

		public static final int meButton = 0x7f05008f;

		public static final int menu_about = 0x7f05013d;

		public static final int menu_exit = 0x7f05013e;

		public static final int menu_settings = 0x7f05013c;

		public static final int message = 0x7f05001f;

		public static final int mine_album_searchbar = 0x7f0500c2;

		public static final int mine_search_edittext = 0x7f0500c3;

		public static final int mine_search_list = 0x7f0500c4;

		public static final int mine_searchbar = 0x7f0500be;

		public static final int minephotos_album_cover = 0x7f0500b9;

		public static final int minephotos_album_name = 0x7f0500ba;

		public static final int minephotos_album_picnumber = 0x7f0500bb;

		public static final int minephotos_download_button = 0x7f0500bd;

		public static final int minephotos_download_icon = 0x7f0500c1;

		public static final int minephotos_list = 0x7f050097;

		public static final int minephotos_profilepicture = 0x7f0500bf;

		public static final int my_album_noresult = 0x7f0500b7;

		public static final int my_album_search = 0x7f0500b6;

		public static final int my_album_search_bar = 0x7f0500b4;

		public static final int my_album_searchbar = 0x7f0500b5;

		public static final int my_friend_noresult = 0x7f050085;

		public static final int my_pages_noresult = 0x7f0500cc;

		public static final int myalbums_pgbar = 0x7f0500b8;

		public static final int mypages_imageButton_camera = 0x7f0500c7;

		public static final int mypages_imageButton_menu = 0x7f0500c8;

		public static final int mypages_title = 0x7f0500c6;

		public static final int nextBtn = 0x7f0500a6;

		public static final int nonblank = 0x7f05003b;

		public static final int none = 0x7f050105;

		public static final int notesBtn = 0x7f050113;

		public static final int notes_content = 0x7f050115;

		public static final int numbersOfAlbumsOnDevice = 0x7f050008;

		public static final int numbersOfDiskSapceUsed = 0x7f05000c;

		public static final int numbersOfPhotosOnDevice = 0x7f05000a;

		public static final int output = 0x7f050096;

		public static final int overlay = 0x7f05005e;

		public static final int pages_list = 0x7f0500ce;

		public static final int pages_list_search_bar = 0x7f0500c9;

		public static final int pages_pgbar = 0x7f0500cd;

		public static final int pages_search = 0x7f0500cb;

		public static final int pages_searchbar_bg = 0x7f0500ca;

		public static final int permission_checkbox = 0x7f0500cf;

		public static final int permission_detail = 0x7f0500d0;

		public static final int photo_comment_content = 0x7f0500de;

		public static final int photo_comment_content_send_button = 0x7f0500e0;

		public static final int photo_comment_content_text = 0x7f0500df;

		public static final int photo_comment_listview = 0x7f0500dd;

		public static final int photo_comment_title = 0x7f0500db;

		public static final int photo_effect_button = 0x7f0500e3;

		public static final int photo_flip_view_buttom = 0x7f0500e4;

		public static final int photo_notes = 0x7f050114;

		public static final int photo_title = 0x7f0500fe;

		public static final int progress = 0x7f050064;

		public static final int progress_text = 0x7f050052;

		public static final int public_button_1 = 0x7f050120;

		public static final int public_button_2 = 0x7f050121;

		public static final int public_button_3 = 0x7f050122;

		public static final int public_button_4 = 0x7f050123;

		public static final int public_button_cancel = 0x7f050124;

		public static final int public_button_red_1 = 0x7f05011f;

		public static final int public_title = 0x7f05011d;

		public static final int public_top_bar = 0x7f05011e;

		public static final int pull_to_refresh_image = 0x7f05011a;

		public static final int pull_to_refresh_progress = 0x7f050119;

		public static final int pull_to_refresh_text = 0x7f05011b;

		public static final int pull_to_refresh_updated_at = 0x7f05011c;

		public static final int radio = 0x7f05004a;

		public static final int radio_group = 0x7f050017;

		public static final int radio_group_button1 = 0x7f050018;

		public static final int radio_group_button2 = 0x7f050019;

		public static final int radio_group_button3 = 0x7f05001a;

		public static final int radio_group_button4 = 0x7f05001b;

		public static final int radio_group_button5 = 0x7f05001c;

		public static final int radio_group_view = 0x7f050016;

		public static final int refresh_button = 0x7f050130;

		public static final int roll_open_container = 0x7f050061;

		public static final int room_detail_photo_imageview = 0x7f05010f;

		public static final int rooms_list_item_info = 0x7f050118;

		public static final int rooms_list_item_name = 0x7f0500c0;

		public static final int rubber = 0x7f05003e;

		public static final int save_all = 0x7f05010a;

		public static final int save_delete = 0x7f050109;

		public static final int save_download_row = 0x7f050106;

		public static final int save_none = 0x7f05010b;

		public static final int save_to_phone = 0x7f050107;

		public static final int saved_albums_number = 0x7f0500c5;

		public static final int saved_searchbar = 0x7f050031;

		public static final int savedphotos_album_cover = 0x7f05002c;

		public static final int savedphotos_album_name = 0x7f05002d;

		public static final int savedphotos_album_picnumber = 0x7f05002e;

		public static final int savedphotos_arrow = 0x7f05002f;

		public static final int savedphotos_list = 0x7f05002b;

		public static final int say_something_dialog_cancel = 0x7f0500f9;

		public static final int say_something_dialog_ok = 0x7f0500fa;

		public static final int searchbar_bg = 0x7f050083;

		public static final int select_album_list = 0x7f05012b;

		public static final int select_album_new = 0x7f050125;

		public static final int select_album_noresult = 0x7f050129;

		public static final int select_album_pgbar = 0x7f05012a;

		public static final int select_album_search = 0x7f050128;

		public static final int select_album_search_bar = 0x7f050126;

		public static final int select_album_searchbar = 0x7f050127;

		public static final int select_title = 0x7f0500fc;

		public static final int selectedImage = 0x7f05010d;

		public static final int shadow_up = 0x7f050033;

		public static final int size_preview = 0x7f05004f;

		public static final int size_preview_image = 0x7f050050;

		public static final int smallPhotoImage = 0x7f05010c;

		public static final int stickers_bottombar = 0x7f050067;

		public static final int submitButton = 0x7f050091;

		public static final int switcher = 0x7f05005f;

		public static final int tabHost = 0x7f050075;

		public static final int tagWebViewContainer = 0x7f0500f0;

		public static final int tag_label_container = 0x7f0500f5;

		public static final int tag_photo_button = 0x7f050138;

		public static final int text = 0x7f05003f;

		public static final int textDeleteButton = 0x7f050090;

		public static final int three_first = 0x7f050020;

		public static final int three_second = 0x7f050021;

		public static final int three_third = 0x7f050022;

		public static final int thumbImage = 0x7f05008a;

		public static final int thumbImageGrid = 0x7f0500a7;

		public static final int tip_label = 0x7f050131;

		public static final int title = 0x7f0500a2;

		public static final int title_album_name = 0x7f0500b2;

		public static final int title_message = 0x7f05001d;

		public static final int title_row = 0x7f050023;

		public static final int title_text = 0x7f0500a8;

		public static final int tokenEdit = 0x7f05012d;

		public static final int tokenExpiresEdit = 0x7f05012f;

		public static final int tokenExpiresLabel = 0x7f05012e;

		public static final int tokenLabel = 0x7f05012c;

		public static final int tool_image = 0x7f050047;

		public static final int tool_text = 0x7f050049;

		public static final int toolbar = 0x7f050053;

		public static final int toolbar_content_panel = 0x7f05006d;

		public static final int toolbar_main_panel = 0x7f050069;

		public static final int toolbar_title = 0x7f05006e;

		public static final int top_indicator_main = 0x7f05006b;

		public static final int top_indicator_panel = 0x7f05006f;

		public static final int top_shadow = 0x7f05004c;

		public static final int tvImageToast = 0x7f05009e;

		public static final int tvTextToast = 0x7f05009f;

		public static final int unused = 0x7f050059;

		public static final int uploadBtn = 0x7f050112;

		public static final int uploadedPhoto = 0x7f050139;

		public static final int usefulTip = 0x7f050132;

		public static final int user_permissions_list = 0x7f0500d2;

		public static final int version_text = 0x7f05004d;

		public static final int vertical = 0x7f050001;

		public static final int view_friend_relative = 0x7f050087;

		public static final int view_friends_title = 0x7f05007f;

		public static final int view_info = 0x7f050024;

		public static final int view_menu = 0x7f050025;

		public static final int view_photo_button = 0x7f050137;

		public static final int view_post_button = 0x7f050135;

		public static final int viewURLButton = 0x7f050093;

		public static final int view_profile_title = 0x7f050002;

		public static final int wheel = 0x7f050073;

		public static final int wheel_parent = 0x7f050071;

		public static final int wheel_radio = 0x7f050070;

		public static final int workspace = 0x7f050039;

		public static final int workspace_container = 0x7f050038;

		public static final int workspace_indicator = 0x7f05003a;
	}

	public static final class integer {
		/**
		 * The animation time
		 */
		public static final int feather_adjust_tool_anim_time = 0x7f070000;

		/**
		 * The animation time
		 */
		public static final int feather_adjust_tool_reset_anim_time = 0x7f070001;

		/**
		 * Activate or deactivate the 3d flip animation
		 */
		public static final int feather_adjust_tool_enable_3d_flip = 0x7f070002;

		/**
		 * Minimum text size
		 */
		public static final int feather_text_minSize = 0x7f070003;

		/**
		 * Default font size used when adding text
		 */
		public static final int feather_text_defaultSize = 0x7f070004;

		/**
		 * Padding of the selected text
		 */
		public static final int feather_text_padding = 0x7f070005;

		/**
		 * The default width of the selected text
		 */
		public static final int feather_text_highlight_stroke_width = 0x7f070006;

		/**
		 * The default ellipse size of the selected text
		 */
		public static final int feather_text_highlight_ellipse = 0x7f070007;

		/**
		 * The default color used for the selected text
		 */
		public static final int feather_text_selected_color = 0x7f070008;

		/**
		 * Live Preview updated in Brightness operation
		 */
		public static final int feather_brightness_live_preview = 0x7f070009;

		/**
		 * Initial minimum size of the crop resizable area
		 */
		public static final int feather_crop_min_size = 0x7f07000a;

		/**
		 * allow inverse crop values in case the initial crop window is smaller than the min allowed size
		 */
		public static final int feather_crop_allow_inverse = 0x7f07000b;

		/**
		 * Default Crop highlight stroke width
		 */
		public static final int feather_crop_highlight_stroke_width = 0x7f07000c;

		/**
		 * Default value in pixels of the internal stroke width
		 */
		public static final int feather_crop_highlight_internal_stroke_width = 0x7f07000d;

		/**
		 * Default value of the alpha channel of the internal stroke
		 */
		public static final int feather_crop_highlight_internal_stroke_alpha = 0x7f07000e;

		/**
		 * Default value of the alpha channel of the internal stroke (while pressing)
		 */
		public static final int feather_crop_highlight_internal_stroke_alpha_down = 0x7f07000f;

		/**
		 * Default text style of buttons in the panel
		 */
		public static final int feather_crop_button_text_style = 0x7f070010;

		/**
		 * Default selected crop value
		 */
		public static final int feather_crop_selected_value = 0x7f070011;

		/**
		 * softness of the brush
		 */
		public static final int feather_brush_softValue = 0x7f070012;

		/**
		 * sticker minimum size
		 */
		public static final int feather_sticker_highlight_minsize = 0x7f070013;

		/**
		 * sticker highlight padding
		 */
		public static final int feather_sticker_highlight_padding = 0x7f070014;

		/**
		 * sticker highlight stroke width
		 */
		public static final int feather_sticker_highlight_stroke_width = 0x7f070015;

		/**
		 * sticker highlight ellipse width
		 */
		public static final int feather_sticker_highlight_ellipse = 0x7f070016;

		/**
		 * Animation time used by the CannisterView for the in animation
		 */
		public static final int feather_cannister_in_animation_duration = 0x7f070017;

		/**
		 * Default width of the Filter (toolbar) pack panel cells
		 */
		public static final int feather_filter_cell_width = 0x7f070018;

		/**
		 * Default duration in ms of the Options panels animations
		 */
		public static final int feather_config_bottom_animTime = 0x7f070019;

		/**
		 * Default duration in ms of the show/hide infoscreen animation
		 */
		public static final int feather_config_infoscreen_animTime = 0x7f07001c;

		/**
		 * Default duration in ms of the medium animations
		 */
		public static final int feather_config_mediumAnimTime = 0x7f07001d;

		/**
		 * Default duration in ms of a short animation
		 */
		public static final int feather_config_shortAnimTime = 0x7f07001e;

		/**
		 * Default number of rows in the Main toolbar when displayed in portrait mode
		 */
		public static final int feather_config_portraitRows = 0x7f07001f;

		public static final int feather_bottombar_close_offset = 0x7f07001a;

		public static final int feather_bottombar_open_offset = 0x7f07001b;

		public static final int is_filter = 0x7f070021;

		public static final int is_sticker = 0x7f070020;

		public static final int is_tool = 0x7f070022;
	}

	public static final class layout {
		public static final int about_layout = 0x7f030000;

		public static final int connection_item = 0x7f030001;

		public static final int creat_album_layout = 0x7f030002;

		public static final int custom_dialog = 0x7f030003;

		public static final int downloaded_layout = 0x7f030004;

		public static final int downloaded_list_album_item_layout = 0x7f030005;

		public static final int downloaded_list_search_item_layout = 0x7f030006;

		public static final int feather_adjust_content = 0x7f030007;

		public static final int feather_adjust_panel = 0x7f030008;

		public static final int feather_bottombar = 0x7f030009;

		public static final int feather_checkbox_button = 0x7f03000a;

		public static final int feather_color_button = 0x7f03000b;

		public static final int feather_crop_button = 0x7f03000c;

		public static final int feather_crop_content = 0x7f03000d;

		public static final int feather_crop_panel = 0x7f03000e;

		public static final int feather_default_blank_gallery_item = 0x7f03000f;

		public static final int feather_drawing_content = 0x7f030010;

		public static final int feather_drawing_panel = 0x7f030011;

		public static final int feather_egg_info_view = 0x7f030012;

		public static final int feather_egg_view = 0x7f030013;

		public static final int feather_enhance_panel = 0x7f030014;

		public static final int feather_filter_pack = 0x7f030015;

		public static final int feather_filter_thumb = 0x7f030016;

		public static final int feather_full_shadow = 0x7f030017;

		public static final int feather_image_radiobutton = 0x7f030018;

		public static final int feather_infoscreen = 0x7f030019;

		public static final int feather_itoast_layout = 0x7f03001a;

		public static final int feather_loading_view = 0x7f03001b;

		public static final int feather_main = 0x7f03001c;

		public static final int feather_meme_content = 0x7f03001d;

		public static final int feather_meme_panel = 0x7f03001e;

		public static final int feather_native_effects_content = 0x7f03001f;

		public static final int feather_native_effects_panel = 0x7f030020;

		public static final int feather_native_range_effects_content = 0x7f030021;

		public static final int feather_option_panel_content = 0x7f030022;

		public static final int feather_pixelbrush_content = 0x7f030023;

		public static final int feather_pixelbrush_panel = 0x7f030024;

		public static final int feather_progress_view = 0x7f030025;

		public static final int feather_spotdraw_content = 0x7f030026;

		public static final int feather_sticker_pack = 0x7f030027;

		public static final int feather_sticker_thumb = 0x7f030028;

		public static final int feather_stickers_content = 0x7f030029;

		public static final int feather_stickers_panel = 0x7f03002a;

		public static final int feather_text_content = 0x7f03002b;

		public static final int feather_text_panel = 0x7f03002c;

		public static final int feather_toolbar = 0x7f03002d;

		public static final int feather_toolbar_title_text = 0x7f03002e;

		public static final int feather_top_indicator = 0x7f03002f;

		public static final int feather_wheel_panel = 0x7f030030;

		public static final int feather_workspace_screen = 0x7f030031;

		public static final int fields_connections_list = 0x7f030032;

		public static final int fields_item = 0x7f030033;

		public static final int friend_list_item_layout = 0x7f030034;

		public static final int friend_list_layout = 0x7f030035;

		public static final int friendsphotos_layout = 0x7f030036;

		public static final int galleryitem = 0x7f030037;

		public static final int graph_explorer = 0x7f030038;

		public static final int gridphotofooter = 0x7f030039;

		public static final int header_of_list_folders = 0x7f03003a;

		public static final int likelayout = 0x7f03003b;

		public static final int list_folders_contain_images = 0x7f03003c;

		public static final int list_thumb_images = 0x7f03003d;

		public static final int login_layout = 0x7f03003e;

		public static final int main = 0x7f03003f;

		public static final int main_bottom_layout = 0x7f030040;

		public static final int main_list_item = 0x7f030041;

		public static final int minephotos_layout = 0x7f030042;

		public static final int minephotos_list_album_item_layout = 0x7f030043;

		public static final int minephotos_list_search_item_layout = 0x7f030044;

		public static final int minephotos_list_taggedphoto_item_layout = 0x7f030045;

		public static final int minephotos_search_layout = 0x7f030046;

		public static final int minephotos_search_noresult_item_layout = 0x7f030047;

		public static final int mypages_layout = 0x7f030048;

		public static final int permission_item = 0x7f030049;

		public static final int permissions_list = 0x7f03004a;

		public static final int photo_comment_item_layout = 0x7f03004b;

		public static final int photo_comment_layout = 0x7f03004c;

		public static final int photo_comment_more_layout = 0x7f03004d;

		public static final int photo_gallery = 0x7f03004e;

		public static final int photo_gallery_item = 0x7f03004f;

		public static final int photo_gallery_share_say_something = 0x7f030050;

		public static final int photo_grid = 0x7f030051;

		public static final int photo_grid_item = 0x7f030052;

		public static final int photo_slected4uploading_diaplay = 0x7f030053;

		public static final int photobox_login_layout = 0x7f030054;

		public static final int public_pull_to_refresh_footer = 0x7f030055;

		public static final int public_pull_to_refresh_header = 0x7f030056;

		public static final int public_rating_dialog = 0x7f030057;

		public static final int public_savedphotos_list_footer = 0x7f030058;

		public static final int public_tansparent_activity_layout = 0x7f030059;

		public static final int select_album_layout = 0x7f03005a;

		public static final int token_refresh = 0x7f03005b;

		public static final int update_post_response = 0x7f03005c;

		public static final int upload_photo_response = 0x7f03005d;
	}

	public static final class menu {
		public static final int customer_menu = 0x7f0c0000;

		public static final int menu = 0x7f0c0001;
	}

	public static final class string {
		/**
		 * key of about the author
		 */
		public static final int About_the_Author = 0x7f0800c9;

		/**
		 * key of Albums on Device
		 */
		public static final int Albums_on_Device = 0x7f0800cb;

		/**
		 * key of Bytes Downloaded
		 */
		public static final int Bytes_Downloaded = 0x7f0800d1;

		/**
		 * key of cached data
		 */
		public static final int Cached_Data = 0x7f0800cf;

		/**
		 * key of Cached Entries
		 */
		public static final int Cached_Entries = 0x7f0800ce;

		/**
		 * key of Disk Space Used
		 */
		public static final int Disk_Space_Used = 0x7f0800cd;

		/**
		 * key of send email to the author
		 */
		public static final int Email_Author = 0x7f0800ca;

		public static final int Graph_FQL_msg = 0x7f0800fe;

		public static final int Graph_FQL_title = 0x7f0800fd;

		/**
		 * key of no route to host exception
		 */
		public static final int NoRouteToHostException = 0x7f0800d4;

		/**
		 * key of no signal double check ur network
		 */
		public static final int NoSignalException = 0x7f0800c8;

		/**
		 * key of Photos Downloaded
		 */
		public static final int Photos_Downloaded = 0x7f0800d0;

		/**
		 * key of Photos on Device
		 */
		public static final int Photos_on_Device = 0x7f0800cc;

		/**
		 * key of reset download stats
		 */
		public static final int Reset_Download_Stats = 0x7f0800d2;

		/**
		 * key of visit website
		 */
		public static final int Visit_Website = 0x7f08012e;

		public static final int about_num_pf = 0x7f0800d3;

		public static final int about_right = 0x7f0800bf;

		public static final int about_usage = 0x7f080065;

		public static final int about_we = 0x7f08012d;

		public static final int access_token = 0x7f0800e4;

		public static final int access_token_expires_label = 0x7f08012c;

		public static final int access_token_label = 0x7f08012b;

		public static final int adjust = 0x7f080002;

		public static final int alert_sd_unavailable = 0x7f0800d9;

		public static final int api_response = 0x7f0800f0;

		public static final int apn_is_wrong1_setnet = 0x7f0800d6;

		public static final int app_action = 0x7f0800dd;

		public static final int app_desc = 0x7f0800dc;

		public static final int app_name = 0x7f080003;

		public static final int app_version = 0x7f080058;

		public static final int apply = 0x7f080004;

		public static final int attention = 0x7f080005;

		public static final int auto_enhance_label = 0x7f080006;

		public static final int back_enhance_label = 0x7f080007;

		public static final int back_parent = 0x7f08011a;

		public static final int balance_enhance_label = 0x7f080008;

		public static final int blemish = 0x7f080009;

		public static final int brightness = 0x7f08000a;

		public static final int btn_about = 0x7f080060;

		public static final int btn_all = 0x7f080078;

		public static final int btn_btach_upload_photo = 0x7f08005c;

		public static final int btn_cancel = 0x7f080059;

		public static final int btn_choose_album = 0x7f08007b;

		public static final int btn_choose_photo = 0x7f08005b;

		public static final int btn_create_album = 0x7f08007d;

		public static final int btn_create_album_af = 0x7f080082;

		public static final int btn_create_album_description = 0x7f080087;

		public static final int btn_create_album_description_hint = 0x7f080089;

		public static final int btn_create_album_details = 0x7f08007f;

		public static final int btn_create_album_ff = 0x7f080084;

		public static final int btn_create_album_name = 0x7f080086;

		public static final int btn_create_album_name_hint = 0x7f080088;

		public static final int btn_create_album_nf = 0x7f080083;

		public static final int btn_create_album_privacy = 0x7f080080;

		public static final int btn_create_album_public = 0x7f080081;

		public static final int btn_create_album_self = 0x7f080085;

		public static final int btn_create_album_upload = 0x7f08007e;

		public static final int btn_create_new_album = 0x7f08007c;

		public static final int btn_delete = 0x7f080077;

		public static final int btn_delete_album = 0x7f080067;

		public static final int btn_delete_photo = 0x7f08006f;

		public static final int btn_download_photo = 0x7f080073;

		public static final int btn_email = 0x7f080076;

		public static final int btn_email_photo = 0x7f080070;

		public static final int btn_export_album = 0x7f080068;

		public static final int btn_logout_facebook = 0x7f08005d;

		public static final int btn_menu_exit = 0x7f080062;

		public static final int btn_menu_setting = 0x7f080061;

		public static final int btn_new_album = 0x7f08008b;

		public static final int btn_none = 0x7f080079;

		public static final int btn_ok = 0x7f080066;

		public static final int btn_quick_upload = 0x7f08007a;

		public static final int btn_rate_this_app = 0x7f08005f;

		public static final int btn_select_album = 0x7f08008a;

		public static final int btn_select_all_photo = 0x7f080074;

		public static final int btn_select_none_photo = 0x7f080075;

		public static final int btn_share_this_app = 0x7f08005e;

		public static final int btn_take_photo = 0x7f08005a;

		public static final int can_post_on_wall = 0x7f080100;

		public static final int can_post_on_wall_title = 0x7f0800ff;

		public static final int check_in_at = 0x7f08011f;

		public static final int check_in_title = 0x7f080118;

		public static final int checkin = 0x7f080109;

		public static final int confirm = 0x7f08000b;

		public static final int confirm_quit_message = 0x7f08000c;

		public static final int connections = 0x7f080108;

		public static final int contrast = 0x7f08000d;

		public static final int crop = 0x7f08000e;

		public static final int current_location_button = 0x7f080113;

		public static final int custom = 0x7f08000f;

		public static final int delete = 0x7f0800e1;

		public static final int delete_post = 0x7f0800f3;

		public static final int dialog_btn_cancel = 0x7f0800c5;

		public static final int dialog_btn_ok = 0x7f0800c4;

		public static final int dialog_btn_prompt = 0x7f0800c2;

		public static final int dialog_creat_message_invalid = 0x7f0800c7;

		public static final int dialog_creat_name = 0x7f0800c6;

		public static final int dialog_message_exit = 0x7f0800c3;

		public static final int down_to_folder = 0x7f080069;

		public static final int draw = 0x7f080010;

		public static final int edit_bottom_text = 0x7f080011;

		public static final int edit_top_text = 0x7f080012;

		public static final int edit_your_photo = 0x7f080013;

		public static final int effect_loading_message = 0x7f080014;

		public static final int effects = 0x7f080015;

		public static final int effet_loading_title = 0x7f080016;

		public static final int enable_gps = 0x7f080124;

		public static final int enable_gps_title = 0x7f080123;

		public static final int enhance = 0x7f080017;

		public static final int enter_text_here = 0x7f080018;

		public static final int error = 0x7f0800ee;

		public static final int error_download_image_message = 0x7f080019;

		public static final int error_network_disable = 0x7f0800d5;

		public static final int exception = 0x7f0800ec;

		public static final int exit = 0x7f0800d7;

		public static final int explorer_message = 0x7f080115;

		public static final int extended = 0x7f08010c;

		public static final int facebook_error = 0x7f0800ef;

		public static final int feather_activity_not_found = 0x7f08001a;

		public static final int feather_close = 0x7f08001b;

		public static final int feather_crash_toast_text = 0x7f08001c;

		public static final int feather_effects_error_loading_pack = 0x7f08001d;

		public static final int feather_effects_error_update_editor = 0x7f08001e;

		public static final int feather_effects_error_update_pack = 0x7f08001f;

		public static final int feather_effects_unknown_error = 0x7f080020;

		public static final int feather_error_saving_aviary_folder = 0x7f080021;

		public static final int feather_error_saving_image = 0x7f080022;

		public static final int feather_image_saved_in = 0x7f080023;

		public static final int feather_meme_default_font = 0x7f080001;

		public static final int feather_plugin_filter_andy_name = 0x7f080024;

		public static final int feather_plugin_filter_aqua_name = 0x7f080025;

		public static final int feather_plugin_filter_edgewood_name = 0x7f080026;

		public static final int feather_plugin_filter_indiglow_name = 0x7f080027;

		public static final int feather_plugin_filter_joecool_name = 0x7f080028;

		public static final int feather_plugin_filter_sancarmen_name = 0x7f080029;

		public static final int feather_plugin_filter_singe_name = 0x7f08002a;

		public static final int feather_plugin_filter_softfocus_name = 0x7f08002b;

		public static final int feather_plugin_filter_thresh_name = 0x7f08002c;

		public static final int feather_plugin_filter_undefined_name = 0x7f08002d;

		public static final int feather_plugin_filter_vivid_name = 0x7f08002e;

		public static final int feather_save_progress = 0x7f08002f;

		public static final int feather_text_default_font = 0x7f080000;

		public static final int feather_update = 0x7f080030;

		public static final int feather_view_file = 0x7f080031;

		public static final int fetching_current_permissions = 0x7f080114;

		public static final int fetching_location = 0x7f08011e;

		public static final int fields = 0x7f080107;

		public static final int fields_and_connections = 0x7f08011b;

		public static final int filter_name = 0x7f080032;

		public static final int filter_pack_updated = 0x7f080033;

		public static final int fql_button = 0x7f0800fa;

		public static final int fqlquery = 0x7f080122;

		public static final int friend = 0x7f08010b;

		public static final int friend_list_content_description = 0x7f0800a0;

		public static final int friend_list_header_search = 0x7f08009c;

		public static final int friend_list_header_text = 0x7f08009d;

		public static final int friend_list_pull_to_refresh_footer_friend = 0x7f08009f;

		public static final int friend_list_pull_to_refresh_footer_friends = 0x7f08009e;

		public static final int gallery_button = 0x7f08010f;

		public static final int gallery_remote_msg = 0x7f08010e;

		public static final int gallery_remote_title = 0x7f08010d;

		public static final int generic_error_title = 0x7f080034;

		public static final int get_default_or_new_location = 0x7f080112;

		public static final int get_fields = 0x7f080106;

		public static final int get_location = 0x7f080111;

		public static final int get_more = 0x7f080035;

		public static final int get_permissions = 0x7f0800e3;

		public static final int gps_settings = 0x7f080125;

		public static final int graph_button = 0x7f0800f9;

		public static final int graph_domain = 0x7f0800e5;

		public static final int hide_description = 0x7f08006e;

		public static final int hide_photo = 0x7f0800f7;

		public static final int hide_tags = 0x7f08006b;

		public static final int infoscreen_bottom_button = 0x7f080036;

		public static final int infoscreen_submit = 0x7f080037;

		public static final int infoscreen_text = 0x7f080038;

		public static final int keep_editing = 0x7f080039;

		public static final int label_output = 0x7f0800e7;

		public static final int loading_image = 0x7f08003a;

		public static final int login_prompt = 0x7f080092;

		public static final int main_bottom_img = 0x7f0800bb;

		public static final int meme = 0x7f08003b;

		public static final int menu_cancel = 0x7f08003c;

		public static final int menu_premium = 0x7f08003d;

		public static final int menu_reset = 0x7f08003e;

		public static final int mine_login_button = 0x7f0800bd;

		public static final int mine_login_img = 0x7f0800bc;

		public static final int mirror = 0x7f08003f;

		public static final int nearby_places = 0x7f080116;

		public static final int night_enhance_label = 0x7f080040;

		public static final int no = 0x7f080104;

		public static final int no_login = 0x7f0800e2;

		public static final int open_in = 0x7f08012f;

		public static final int original = 0x7f080041;

		public static final int permission_detail = 0x7f08011d;

		public static final int permission_source_tag = 0x7f0800fc;

		public static final int permissions = 0x7f080119;

		public static final int permissions_request = 0x7f08011c;

		public static final int photo_comment_already_refreshing = 0x7f0800b6;

		public static final int photo_comment_content_hint = 0x7f0800a5;

		public static final int photo_comment_content_send = 0x7f0800a6;

		public static final int photo_comment_delete_fail = 0x7f0800b2;

		public static final int photo_comment_delete_text = 0x7f0800b0;

		public static final int photo_comment_deleting = 0x7f0800b1;

		public static final int photo_comment_fail = 0x7f0800ae;

		public static final int photo_comment_fail_photo = 0x7f0800af;

		public static final int photo_comment_info_comment_text = 0x7f0800a8;

		public static final int photo_comment_info_name_text = 0x7f0800a7;

		public static final int photo_comment_info_time_text = 0x7f0800a9;

		public static final int photo_comment_just_now = 0x7f0800b8;

		public static final int photo_comment_me = 0x7f0800ad;

		public static final int photo_comment_more_comments_loading = 0x7f0800b7;

		public static final int photo_comment_more_comments_text = 0x7f0800b5;

		public static final int photo_comment_new_comment = 0x7f0800b4;

		public static final int photo_comment_post_posting = 0x7f0800ac;

		public static final int photo_comment_showtext_comment = 0x7f0800aa;

		public static final int photo_comment_showtext_likes = 0x7f0800ab;

		public static final int photo_comment_title_string = 0x7f0800a4;

		public static final int photo_comment_wait = 0x7f0800b3;

		public static final int photo_notes_hint = 0x7f080130;

		public static final int photo_tip = 0x7f080121;

		public static final int please_wait = 0x7f0800f5;

		public static final int post = 0x7f0800e0;

		public static final int post_on_wall = 0x7f080102;

		public static final int post_on_wall_title = 0x7f080101;

		public static final int post_tip = 0x7f080120;

		public static final int pull_to_refresh_img = 0x7f0800be;

		public static final int pull_to_refresh_last_update = 0x7f080094;

		public static final int pull_to_refresh_pull_label = 0x7f080095;

		public static final int pull_to_refresh_refreshing_label = 0x7f080097;

		public static final int pull_to_refresh_release_label = 0x7f080096;

		public static final int pull_to_refresh_tap_label = 0x7f080093;

		public static final int red_eye = 0x7f080042;

		public static final int refresh_button = 0x7f080127;

		public static final int refresh_button_pending = 0x7f080128;

		public static final int refresh_token_binding_error = 0x7f08012a;

		public static final int refresh_token_tip = 0x7f080129;

		public static final int refresh_token_title = 0x7f080126;

		public static final int remote_button = 0x7f080110;

		public static final int remove = 0x7f080043;

		public static final int request = 0x7f0800de;

		public static final int request_message = 0x7f0800db;

		public static final int reset = 0x7f080105;

		public static final int revert_dialog_message = 0x7f080044;

		public static final int revert_dialog_title = 0x7f080045;

		public static final int rotate = 0x7f080046;

		public static final int saturation = 0x7f080047;

		public static final int save = 0x7f080048;

		public static final int save_to_albums = 0x7f08006a;

		public static final int say_something = 0x7f080072;

		public static final int search_button_img = 0x7f0800c1;

		public static final int share_on_facebook = 0x7f080071;

		public static final int sharpen = 0x7f080049;

		public static final int show_description = 0x7f08006d;

		public static final int show_metadata = 0x7f0800e8;

		public static final int show_picture = 0x7f0800e9;

		public static final int show_tags = 0x7f08006c;

		public static final int source_code = 0x7f0800f4;

		public static final int source_tag = 0x7f0800fb;

		public static final int square = 0x7f08004a;

		public static final int sticker_delete_message = 0x7f08004b;

		public static final int sticker_name = 0x7f08004c;

		public static final int sticker_pack_updated_1 = 0x7f08004d;

		public static final int sticker_pack_updated_2 = 0x7f08004e;

		public static final int sticker_pack_updated_3 = 0x7f08004f;

		public static final int stickers = 0x7f080050;

		public static final int submit = 0x7f0800e6;

		public static final int sure_exit = 0x7f0800d8;

		public static final int tag_photo = 0x7f0800f8;

		public static final int target_url = 0x7f0800eb;

		public static final int text = 0x7f080051;

		public static final int times_square_button = 0x7f080117;

		public static final int tip_label = 0x7f0800ed;

		public static final int title_button_img = 0x7f0800c0;

		public static final int tool = 0x7f080052;

		public static final int tool_leave_question = 0x7f080053;

		public static final int tool_name = 0x7f080054;

		public static final int upload = 0x7f0800df;

		public static final int user = 0x7f08010a;

		public static final int view_about_app = 0x7f080064;

		public static final int view_about_done = 0x7f080063;

		public static final int view_feedphotos = 0x7f080091;

		public static final int view_friends_tabbar = 0x7f08009a;

		public static final int view_friends_title = 0x7f08009b;

		public static final int view_loaded_tabbar = 0x7f0800b9;

		public static final int view_mine_albums = 0x7f08008f;

		public static final int view_mine_pages = 0x7f0800a3;

		public static final int view_mine_photos = 0x7f08008e;

		public static final int view_mine_searchbar = 0x7f080098;

		public static final int view_mine_searchresult = 0x7f080099;

		public static final int view_mine_tabbar = 0x7f08008c;

		public static final int view_mine_title = 0x7f08008d;

		public static final int view_pages_tabbar = 0x7f0800a1;

		public static final int view_pages_title = 0x7f0800a2;

		public static final int view_photo = 0x7f0800f6;

		public static final int view_post = 0x7f0800f2;

		public static final int view_room_detail_savesuc = 0x7f0800da;

		public static final int view_select_photos = 0x7f0800ba;

		public static final int view_source = 0x7f0800f1;

		public static final int view_taggedphotos = 0x7f080090;

		public static final int view_url = 0x7f0800ea;

		public static final int whiten = 0x7f080055;

		public static final int yes = 0x7f080103;

		public static final int yes_leave = 0x7f080056;

		public static final int zoom_mode = 0x7f080057;
	}

	public static final class style {
		/**
		 * Default Animations style
		 */
		public static final int Animations = 0x7f0b002d;

		/**
		 * iToast Animation
		 */
		public static final int Animations_iToast = 0x7f0b002e;

		public static final int FeatherCellLayout = 0x7f0b0002;

		public static final int FeatherDefault = 0x7f0b0000;

		public static final int FeatherDefaultTheme = 0x7f0b002f;

		public static final int FeatherHiddenEditText = 0x7f0b001c;

		public static final int FeatherInfoScreen = 0x7f0b0017;

		public static final int FeatherInfoScreen_Version = 0x7f0b0018;

		public static final int FeatherOptionPanel = 0x7f0b0005;

		public static final int FeatherOptionPanelButton = 0x7f0b0013;

		public static final int FeatherOptionPanelImageButton = 0x7f0b000e;

		public static final int FeatherOptionPanelImageButtons = 0x7f0b000f;

		public static final int FeatherOptionPanelImageButtons_Center = 0x7f0b0012;

		public static final int FeatherOptionPanelImageButtons_Left = 0x7f0b0010;

		public static final int FeatherOptionPanelImageButtons_Right = 0x7f0b0011;

		public static final int FeatherOptionPanelTextButton = 0x7f0b0014;

		public static final int FeatherOptionPanelWheel = 0x7f0b0009;

		public static final int FeatherOptionPanelWheel_Background = 0x7f0b000a;

		public static final int FeatherOptionPanel_Background = 0x7f0b0006;

		public static final int FeatherOptionPanel_BottomLine = 0x7f0b0008;

		public static final int FeatherOptionPanel_TopLine = 0x7f0b0007;

		public static final int FeatherPanelCropCheckbox = 0x7f0b0019;

		public static final int FeatherPanelCropCheckbox_Text = 0x7f0b001a;

		public static final int FeatherRadioButton = 0x7f0b0023;

		public static final int FeatherRadioButtonGroup = 0x7f0b0022;

		public static final int FeatherRadioButton_Auto = 0x7f0b0024;

		public static final int FeatherRadioButton_Back = 0x7f0b0026;

		public static final int FeatherRadioButton_Balance = 0x7f0b0027;

		public static final int FeatherRadioButton_Night = 0x7f0b0025;

		public static final int FeatherStickerPack = 0x7f0b0021;

		public static final int FeatherStickersIndicator = 0x7f0b0020;

		public static final int FeatherStickersWorkspace = 0x7f0b001f;

		public static final int FeatherTool = 0x7f0b0015;

		public static final int FeatherToolText = 0x7f0b001b;

		public static final int FeatherTool_Info = 0x7f0b0016;

		public static final int FeatherToolbar = 0x7f0b0001;

		public static final int FeatherToolbarButton = 0x7f0b0004;

		public static final int FeatherToolbarTitle = 0x7f0b0003;

		public static final int FeatherToolsIndicator = 0x7f0b000d;

		public static final int FeatherToolsWorkspace = 0x7f0b000c;

		public static final int FeatherWheel = 0x7f0b001d;

		public static final int FeatherWheelRadio = 0x7f0b001e;

		public static final int FeatherWorkspaceContainer = 0x7f0b000b;

		public static final int TextAppearance = 0x7f0b0028;

		public static final int TextAppearance_StickersPack = 0x7f0b0029;

		public static final int TextAppearance_ToolText = 0x7f0b002a;

		public static final int TextAppearance_Toolbar = 0x7f0b002b;

		public static final int TextAppearance_Toolbar_Button = 0x7f0b002c;

		public static final int Theme_IOSched = 0x7f0b0031;

		public static final int button = 0x7f0b0035;

		public static final int button_of_translucent_activity = 0x7f0b0032;

		public static final int buttons_of_translucent_activity = 0x7f0b0033;

		public static final int cbutton_of_translucent_activity = 0x7f0b0036;

		public static final int dialog = 0x7f0b003b;

		public static final int font_room_list_item_info = 0x7f0b0034;

		public static final int font_title = 0x7f0b0030;

		public static final int font_title_friends_list = 0x7f0b0037;

		public static final int translucentActivity = 0x7f0b0038;

		public static final int translucentNoTitleActivity = 0x7f0b0039;

		public static final int push_in_out = 0x7f0b003a;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CellLayout.
		 */
		public static final int[] CellLayout = { 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019 };

		/**
		 * The padding in pixels of the bottom side
		 */
		public static final int CellLayout_bottomPadding = 3;

		/**
		 * The number of cells
		 */
		public static final int CellLayout_cells = 6;

		/**
		 * The padding in pixels to the end side
		 */
		public static final int CellLayout_endPadding = 1;

		/**
		 * The padding in pixels between cells.
		 */
		public static final int CellLayout_horizontalPadding = 4;

		/**
		 * The number of rows
		 */
		public static final int CellLayout_rows = 7;

		/**
		 * The padding in pixels for the start side
		 */
		public static final int CellLayout_startPadding = 0;

		/**
		 * The padding in pixels of the top side
		 */
		public static final int CellLayout_topPadding = 2;

		/**
		 * The padding in pixels between cells vertically
		 */
		public static final int CellLayout_verticalPadding = 5;

		/**
		 * Attributes that can be used with a ImageButtonRadioGroup.
		 */
		public static final int[] ImageButtonRadioGroup = { 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01001a };

		/**
		 * Resource id of the center button
		 */
		public static final int ImageButtonRadioGroup_centerButton = 2;

		/**
		 * Resource id of the checked button.
		 */
		public static final int ImageButtonRadioGroup_checkedButton = 0;

		/**
		 * Resource id of the first visible button
		 */
		public static final int ImageButtonRadioGroup_firstButton = 1;

		/**
		 * Resource id of the last button
		 */
		public static final int ImageButtonRadioGroup_lastButton = 3;

		/**
		 * Orientation
		 */
		public static final int ImageButtonRadioGroup_orientation = 4;

		/**
		 * Attributes that can be used with a ImageRadioButton.
		 */
		public static final int[] ImageRadioButton = { 0x7f010007, 0x7f010008, 0x7f010009 };

		/**
		 * The button background drawable [reference]
		 */
		public static final int ImageRadioButton_buttonIcon = 0;

		/**
		 * The button text [string]
		 */
		public static final int ImageRadioButton_buttonText = 1;

		/**
		 * The button state [boolean]
		 */
		public static final int ImageRadioButton_checked = 2;

		/**
		 * Attributes that can be used with a ToolbarView.
		 */
		public static final int[] ToolbarView = { 0x7f01000e };

		/**
		 * Typeface style name [string]
		 */
		public static final int ToolbarView_fontname = 0;

		/**
		 * Attributes that can be used with a Wheel.
		 */
		public static final int[] Wheel = { 0x7f010000, 0x7f010001 };

		public static final int Wheel_numRotations = 1;

		public static final int Wheel_ticks = 0;

		/**
		 * Attributes that can be used with a WheelRadio.
		 */
		public static final int[] WheelRadio = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };

		/**
		 * Color of the indicator when the value is big
		 */
		public static final int WheelRadio_bigIndicatorColor = 3;

		/**
		 * Resource of the number of big ticks
		 */
		public static final int WheelRadio_bigTicks = 1;

		/**
		 * Color of the indicator
		 */
		public static final int WheelRadio_smallIndicatorColor = 4;

		public static final int WheelRadio_smallTicks = 0;

		/**
		 * Color of the indicator
		 */
		public static final int WheelRadio_valueIndicatorColor = 2;

		/**
		 * Attributes that can be used with a Workspace.
		 */
		public static final int[] Workspace = { 0x7f010010, 0x7f010011 };

		/**
		 * The index of the default screen [reference]
		 */
		public static final int Workspace_defaultScreen = 0;

		/**
		 * The default scroll overlap used for non snap.
		 */
		public static final int Workspace_overscroll = 1;

		/**
		 * Attributes that can be used with a WorkspaceIndicator.
		 */
		public static final int[] WorkspaceIndicator = { 0x7f01000f };

		/**
		 * Resource indicator id
		 */
		public static final int WorkspaceIndicator_indicatorId = 0;
	};
}
