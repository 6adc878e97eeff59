package com.ralvalor.kit.audiokit.assets;

public final class R {

  private R() {
  }
}
