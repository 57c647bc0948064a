package mx.selnelin.common;

/**
 * Aapt-generated file with Android resource IDs.
 */
@SuppressWarnings("all")
public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static final int app_background_color = 0x7F05001D;

    public static final int black = 0x7F050022;

    public static final int codere_notification_icon_white = 0x7F05002F;

    public static final int color_on_primary = 0x7F050030;

    public static final int primary = 0x7F050257;

    public static final int primary_connection = 0x7F050258;

    public static final int primary_dark = 0x7F050259;

    public static final int primary_light = 0x7F05025C;

    public static final int secondary = 0x7F050265;

    public static final int secondary_dark = 0x7F050266;

    public static final int secondary_light = 0x7F050267;

    public static final int white = 0x7F050274;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int arrow_left = 0x7F070074;

    public static final int background_location_dialog = 0x7F070077;

    public static final int codere_notification_icon_green = 0x7F070080;

    public static final int codere_notification_icon_white = 0x7F070081;

    public static final int connection_is_not_available = 0x7F070095;

    public static final int ic_codere_logo = 0x7F07009E;

    public static final int ic_enable_location = 0x7F07009F;

    public static final int ic_launcher_foreground = 0x7F0700A2;

    public static final int ic_not_listed_location = 0x7F0700AA;

    public static final int ic_rayados_logo = 0x7F0700AB;

    public static final int ic_wrong_location = 0x7F0700AC;

    public static final int location_logo_settings = 0x7F0700AD;

    public static final int logo_codere = 0x7F0700AE;

    public static final int mexico_location_logo = 0x7F0700C1;

    public static final int splash_icon = 0x7F0700F4;

    public static final int transparent_bg = 0x7F0700F8;
  }

  public static final class font {
    private font() {
    }

    public static final int roboto = 0x7F080000;
  }

  public static final class id {
    private id() {
    }

    public static final int back_arrow_icon = 0x7F09005E;

    public static final int btn_location_activate = 0x7F09006E;

    public static final int btn_tryAgain = 0x7F09006F;

    public static final int circularProgressBar = 0x7F090084;

    public static final int common_nav_graph = 0x7F09008B;

    public static final int description_txt = 0x7F0900A4;

    public static final int enableLocationFragment = 0x7F0900C4;

    public static final int header = 0x7F0900E9;

    public static final int internetConnectionLostFragment = 0x7F0900FD;

    public static final int iv_noInternet = 0x7F090102;

    public static final int locationOutOfMexicoFragment = 0x7F090112;

    public static final int locationPermissionFragment = 0x7F090113;

    public static final int locationPermissionToSettingsFragment = 0x7F090114;

    public static final int location_fragment = 0x7F090116;

    public static final int location_img = 0x7F090117;

    public static final int title_txt = 0x7F0901FA;

    public static final int tv_connectionError_details = 0x7F09020A;

    public static final int tv_whoops = 0x7F09020B;
  }

  public static final class layout {
    private layout() {
    }

    public static final int connection_internet_not_avaliable = 0x7F0C001D;

    public static final int enable_location_explanation = 0x7F0C002E;

    public static final int location_fragments_header = 0x7F0C0030;

    public static final int location_out_of_mexico = 0x7F0C0031;

    public static final int location_permission_explanation = 0x7F0C0032;

    public static final int location_permission_go_to_settings = 0x7F0C0033;
  }

  public static final class navigation {
    private navigation() {
    }

    public static final int common_nav_graph = 0x7F100000;
  }

  public static final class raw {
    private raw() {
    }

    public static final int codere_logo_animation = 0x7F120001;

    public static final int firebase_testers = 0x7F120003;

    public static final int splash_casino_video = 0x7F120006;

    public static final int splash_sport_video = 0x7F120007;
  }

  public static final class string {
    private string() {
    }

    public static final int af_content_text = 0x7F13001B;

    public static final int af_currency_text = 0x7F13001C;

    public static final int af_revenue_text = 0x7F13001D;

    public static final int amount_text = 0x7F13001E;

    public static final int app_name = 0x7F130020;

    public static final int appsflyer_api_key = 0x7F130022;

    public static final int btn_enable_location = 0x7F130029;

    public static final int btn_first_location_permission_dialog = 0x7F13002A;

    public static final int btn_go_to_settings = 0x7F13002B;

    public static final int btn_try_again = 0x7F13002C;

    public static final int currency_text = 0x7F130045;

    public static final int data_text = 0x7F130046;

    public static final int deposit_type_text = 0x7F130048;

    public static final int deposits_text = 0x7F130049;

    public static final int details_enable_location_txt = 0x7F13004A;

    public static final int details_location_permission_first_dialog = 0x7F13004B;

    public static final int details_location_permission_to_settings = 0x7F13004C;

    public static final int details_out_of_mexico_error = 0x7F13004D;

    public static final int dialog_location_error_button = 0x7F13004E;

    public static final int dialog_location_error_message = 0x7F13004F;

    public static final int dialog_location_error_title = 0x7F130050;

    public static final int link_en_vivo = 0x7F13006A;

    public static final int link_jackpots = 0x7F13006B;

    public static final int link_promocions = 0x7F13006C;

    public static final int link_yak = 0x7F13006D;

    public static final int login_base_url = 0x7F130071;

    public static final int login_text = 0x7F130072;

    public static final int mail_to = 0x7F13007E;

    public static final int new_subdomain = 0x7F1300CD;

    public static final int notification_general_channel_desc = 0x7F1300CE;

    public static final int notification_general_channel_name = 0x7F1300CF;

    public static final int old_subdomain = 0x7F1300D0;

    public static final int pending_download = 0x7F1300DA;

    public static final int preference_location_key = 0x7F1300DB;

    public static final int register_base_url = 0x7F1300E1;

    public static final int register_cookie_data_if_mexos_data_invalid = 0x7F1300E2;

    public static final int register_cookie_data_if_mexos_data_is_null = 0x7F1300E3;

    public static final int register_cookie_data_if_organic_install = 0x7F1300E4;

    public static final int register_text = 0x7F1300E5;

    public static final int splash_low_internet_details = 0x7F1300EE;

    public static final int splash_low_internet_info = 0x7F1300EF;

    public static final int status_text = 0x7F1300F1;

    public static final int tel = 0x7F1300F2;

    public static final int title_enable_location = 0x7F1300F4;

    public static final int title_location_permission_first_dialog = 0x7F1300F5;

    public static final int title_location_permission_to_settings = 0x7F1300F6;

    public static final int title_out_of_mexico = 0x7F1300F7;

    public static final int tv_connection_text = 0x7F1300F8;

    public static final int tv_whoops = 0x7F1300F9;

    public static final int update_btn = 0x7F1300FA;

    public static final int update_downloaded = 0x7F1300FB;

    public static final int update_downloading = 0x7F1300FC;

    public static final int url_text = 0x7F1300FD;

    public static final int userid_text = 0x7F1300FE;

    public static final int username_text = 0x7F1300FF;

    public static final int whatsapp = 0x7F130103;

    public static final int xtremepush_endpoint = 0x7F130105;
  }

  public static final class style {
    private style() {
    }

    public static final int AppTheme = 0x7F140007;

    public static final int CodereAppTheme = 0x7F140113;

    public static final int RoundedCornerShape = 0x7F140137;
  }

  public static final class xml {
    private xml() {
    }

    public static final int file_paths = 0x7F160001;
  }
}
