package com.ralvalor.sdk.audioengine.musicgaming;

@SuppressWarnings("WeakerAccess")
public final class R {
  private R() {
    // Hide constructor
  }

  /**
   * Provides the resource ID of every string contained in the application.
   */
  public static final class string {
    public static int app_name = 2131886129;
    private string() {
      // Hide constructor
    }
  }
}
