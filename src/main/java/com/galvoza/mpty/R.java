package com.galvoza.mpty;

public final class R {

  private R() {
  }

  public static final class drawable {
    public static final int black_opacity = 0x7f08009a;

    private drawable() {
    }
  }

  public static final class string {
    public static final int app_name = 0x7f11001e;

    private string() {
    }
  }
}
