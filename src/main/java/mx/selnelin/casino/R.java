package mx.selnelin.casino;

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

    public static final int color_on_primary = 0x7F050030;

    public static final int ic_launcher_background = 0x7F05006C;

    public static final int white = 0x7F050274;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int ic_launcher_background = 0x7F0700A1;

    public static final int logo_codere = 0x7F0700AE;

    public static final int splash_icon = 0x7F0700F4;
  }

  public static final class id {
    private id() {
    }

    public static final int WebViewFragment = 0x7F09000E;

    public static final int circularProgressBar = 0x7F090084;

    public static final int enableLocationFragment = 0x7F0900C4;

    public static final int internetConnectionLostFragment = 0x7F0900FD;

    public static final int locationOutOfMexicoFragment = 0x7F090112;

    public static final int locationPermissionFragment = 0x7F090113;

    public static final int locationPermissionToSettingsFragment = 0x7F090114;

    public static final int lottieAnimationView = 0x7F090118;

    public static final int nav_graph = 0x7F090156;

    public static final int nav_host_fragment_content_main = 0x7F090158;

    public static final int slowConnectionAbout = 0x7F0901B6;

    public static final int slowConnectionMain = 0x7F0901B7;

    public static final int splashVideo = 0x7F0901C0;

    public static final int urlTextView = 0x7F090210;

    public static final int webview = 0x7F09021B;
  }

  public static final class layout {
    private layout() {
    }

    public static final int casino_activity_main = 0x7F0C001C;

    public static final int fragment_casino_web_view = 0x7F0C002F;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static final int ic_launcher = 0x7F0F0000;

    public static final int ic_launcher_foreground = 0x7F0F0001;

    public static final int ic_launcher_round = 0x7F0F0002;
  }

  public static final class navigation {
    private navigation() {
    }

    public static final int nav_graph = 0x7F100001;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 0x7F130020;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7F130031;

    public static final int default_web_client_id = 0x7F130047;

    public static final int facebook_application_id = 0x7F130057;

    public static final int fcm_sender_id = 0x7F130059;

    public static final int gcm_defaultSenderId = 0x7F13005A;

    public static final int google_api_key = 0x7F130062;

    public static final int google_app_id = 0x7F130063;

    public static final int google_crash_reporting_api_key = 0x7F130064;

    public static final int google_storage_bucket = 0x7F130065;

    public static final int notification_general_channel_desc = 0x7F1300CE;

    public static final int notification_general_channel_name = 0x7F1300CF;

    public static final int project_id = 0x7F1300DC;

    public static final int register_cookie_data_if_mexos_data_invalid = 0x7F1300E2;

    public static final int register_cookie_data_if_mexos_data_is_null = 0x7F1300E3;

    public static final int register_cookie_data_if_organic_install = 0x7F1300E4;

    public static final int splashSlowConnectionAbout = 0x7F1300EC;

    public static final int splashSlowConnectionName = 0x7F1300ED;

    public static final int xtreme_push_api_key = 0x7F130104;
  }

  public static final class style {
    private style() {
    }

    public static final int CasinoTheme = 0x7F140112;
  }

  public static final class xml {
    private xml() {
    }

    public static final int remote_config_defaults = 0x7F160002;
  }
}
