package com.evrobex.billing.sdk;

public final class R {
  private R() {}

  public static final class bool {
    public static final int dialog_wallet_install_has_image = 0x7f04003c;

    private bool() {}
  }

  public static final class color {
    public static final int btn_end_gradient_color = 0x7f0500bc;
    public static final int btn_start_gradient_color = 0x7f0500bd;
    public static final int dialog_wallet_install_download_button_text_color = 0x7f0500be;
    public static final int transparent = 0x7f0500bb;
    public static final int white = 0x7f0500bf;

    private color() {}
  }

  public static final class drawable {
    public static final int background_card = 0x7f070130;
    public static final int dialog_wallet_install_download_button_background = 0x7f070131;
    public static final int dialog_wallet_install_empty_image = 0x7f070132;
    public static final int dialog_wallet_install_graphic = 0x7f070133;
    public static final int dialog_wallet_install_icon = 0x7f070134;
    public static final int dialog_wallet_install_parent_background = 0x7f070135;
    public static final int dialog_wallet_install_shape_color_normal = 0x7f070136;
    public static final int dialog_wallet_install_shape_color_pressed = 0x7f070137;
    public static final int gradient_progress = 0x7f070138;

    private drawable() {}
  }

  public static final class id {
    public static final int dialog_wallet_install_button_cancel = 0x7f080188;
    public static final int dialog_wallet_install_button_download = 0x7f080189;
    public static final int dialog_wallet_install_image_graphic = 0x7f08018a;
    public static final int dialog_wallet_install_image_icon = 0x7f08018b;
    public static final int dialog_wallet_install_text_message = 0x7f08018c;
    public static final int loading_dialog_install = 0x7f0a007f;

    public static final int progressBar = 0x7f08018e;

    private id() {}
  }

  public static final class layout {
    public static final int install_dialog_activity = 0x7f0a007e;
    public static final int loading_dialog_install = 0x7f0a007f;
    public static final int wallet_install_dialog = 0x7f0a0080;

    private layout() {}
  }

  public static final class string {
    public static final int app_wallet_install = 0x7f0d0109;

    public static final int app_wallet_install_wallet_from_ads = 0x7f0d010a;

    public static final int app_wallet_install_wallet_from_iab = 0x7f0d010b;

    public static final int app_wallet_skip = 0x7f0d010c;

    public static final int app_wallet_wallet_missing = 0x7f0d010d;

    private string() {}
  }
}
