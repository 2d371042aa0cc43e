package com.example.threelibrary.util;

import java.util.regex.Pattern;

/** Checks of the phone numbers typed on the login screens (mainland China mobile numbers). */
public final class PhoneUtils {
    /** 11 digits: a 1, then 3 to 9, then nine more digits, for example 13812345678. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private PhoneUtils() {
    }

    /** True when the text, as typed, is a mobile number; null, blanks or spaces give false. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
