package com.avos.avospush;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int font = 2130903307;
      public static final int fontProviderAuthority = 2130903309;
      public static final int fontProviderCerts = 2130903310;
      public static final int fontProviderFetchStrategy = 2130903311;
      public static final int fontProviderFetchTimeout = 2130903312;
      public static final int fontProviderPackage = 2130903313;
      public static final int fontProviderQuery = 2130903314;
      public static final int fontStyle = 2130903315;
      public static final int fontWeight = 2130903317;

      private attr() {
      }
   }

   public static final class bool {
      public static final int abc_action_bar_embed_tabs = 2130968576;

      private bool() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131034287;
      public static final int notification_icon_bg_color = 2131034288;
      public static final int notification_material_background_media_default_color = 2131034289;
      public static final int primary_text_default_material_dark = 2131034306;
      public static final int ripple_material_light = 2131034313;
      public static final int secondary_text_default_material_dark = 2131034314;
      public static final int secondary_text_default_material_light = 2131034315;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131099734;
      public static final int compat_button_inset_vertical_material = 2131099735;
      public static final int compat_button_padding_horizontal_material = 2131099736;
      public static final int compat_button_padding_vertical_material = 2131099737;
      public static final int compat_control_corner_material = 2131099738;
      public static final int notification_action_icon_size = 2131099872;
      public static final int notification_action_text_size = 2131099873;
      public static final int notification_big_circle_margin = 2131099874;
      public static final int notification_content_margin_start = 2131099875;
      public static final int notification_large_icon_height = 2131099876;
      public static final int notification_large_icon_width = 2131099877;
      public static final int notification_main_column_padding_top = 2131099878;
      public static final int notification_media_narrow_margin = 2131099879;
      public static final int notification_right_icon_size = 2131099880;
      public static final int notification_right_side_padding_top = 2131099881;
      public static final int notification_small_icon_background_padding = 2131099882;
      public static final int notification_small_icon_size_as_large = 2131099883;
      public static final int notification_subtext_size = 2131099884;
      public static final int notification_top_pad = 2131099885;
      public static final int notification_top_pad_large_text = 2131099886;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131166063;
      public static final int notification_bg = 2131166064;
      public static final int notification_bg_low = 2131166065;
      public static final int notification_bg_low_normal = 2131166066;
      public static final int notification_bg_low_pressed = 2131166067;
      public static final int notification_bg_normal = 2131166068;
      public static final int notification_bg_normal_pressed = 2131166069;
      public static final int notification_icon_background = 2131166072;
      public static final int notification_template_icon_bg = 2131166073;
      public static final int notification_template_icon_low_bg = 2131166074;
      public static final int notification_tile_bg = 2131166075;
      public static final int notify_panel_notification_icon_bg = 2131166107;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action0 = 2131230747;
      public static final int action_container = 2131230755;
      public static final int action_divider = 2131230757;
      public static final int action_image = 2131230758;
      public static final int action_text = 2131230764;
      public static final int actions = 2131230765;
      public static final int async = 2131230846;
      public static final int blocking = 2131230916;
      public static final int cancel_action = 2131230953;
      public static final int chronometer = 2131231037;
      public static final int end_padder = 2131231210;
      public static final int forever = 2131231284;
      public static final int icon = 2131231376;
      public static final int icon_group = 2131231377;
      public static final int info = 2131231404;
      public static final int italic = 2131231423;
      public static final int line1 = 2131231483;
      public static final int line3 = 2131231484;
      public static final int media_actions = 2131231535;
      public static final int normal = 2131231643;
      public static final int notification_background = 2131231651;
      public static final int notification_main_column = 2131231652;
      public static final int notification_main_column_container = 2131231653;
      public static final int right_icon = 2131231957;
      public static final int right_side = 2131231960;
      public static final int status_bar_latest_event_content = 2131232118;
      public static final int text = 2131232203;
      public static final int text2 = 2131232204;
      public static final int time = 2131232222;
      public static final int title = 2131232227;

      private id() {
      }
   }

   public static final class integer {
      public static final int cancel_button_image_alpha = 2131296261;
      public static final int status_bar_notification_info_maxnum = 2131296271;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131427695;
      public static final int notification_action_tombstone = 2131427696;
      public static final int notification_media_action = 2131427697;
      public static final int notification_media_cancel_action = 2131427698;
      public static final int notification_template_big_media = 2131427699;
      public static final int notification_template_big_media_custom = 2131427700;
      public static final int notification_template_big_media_narrow = 2131427701;
      public static final int notification_template_big_media_narrow_custom = 2131427702;
      public static final int notification_template_custom_big = 2131427703;
      public static final int notification_template_icon_group = 2131427704;
      public static final int notification_template_lines_media = 2131427705;
      public static final int notification_template_media = 2131427706;
      public static final int notification_template_media_custom = 2131427707;
      public static final int notification_template_part_chronometer = 2131427708;
      public static final int notification_template_part_time = 2131427709;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131755439;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131820864;
      public static final int TextAppearance_Compat_Notification_Info = 2131820865;
      public static final int TextAppearance_Compat_Notification_Info_Media = 2131820866;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131820867;
      public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820868;
      public static final int TextAppearance_Compat_Notification_Media = 2131820869;
      public static final int TextAppearance_Compat_Notification_Time = 2131820870;
      public static final int TextAppearance_Compat_Notification_Time_Media = 2131820871;
      public static final int TextAppearance_Compat_Notification_Title = 2131820872;
      public static final int TextAppearance_Compat_Notification_Title_Media = 2131820873;
      public static final int Widget_Compat_NotificationActionContainer = 2131821044;
      public static final int Widget_Compat_NotificationActionText = 2131821045;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] FontFamily = new int[]{2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314};
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903307, 2130903315, 2130903316, 2130903317, 2130903737};
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;

      private styleable() {
      }
   }
}
