package com.ralvalor.beatmakerpro.assets;

public final class R {

  private R() {
  }

  public static final class drawable {

    private drawable() {
    }

    public static int local_notif_icon_large = 0x7f080162;
    public static int local_notif_icon_small = 0x7f080163;
  }

  public static final class xml {

    private xml() {
    }

    public static int network_security_config = 0x7f150005;
  }
}
