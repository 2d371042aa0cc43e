package com.example.threelibrary.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Arithmetic helpers for the screens. */
public class MathUtils {
    /** number / divisor, rounded half-up to scale decimals: divide(480 * 1080, 1920, 2) = 270.0. */
    public static double divide(double number, int divisor, int scale) {
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
