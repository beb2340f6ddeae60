package tech.cyravio.alucard.util;

import java.time.Duration;

public final class TimeUtils {
  /**
   * Example: 2 s and 345678901 ns give 2 + 345/1000 = 2.345.
   */
  public static float toSeconds(Duration duration) {
    // nanoseconds are truncated to whole milliseconds
    return duration.getSeconds() + duration.getNano() / 1000000 / 1000.0F;
  }
}
