package com.gardeno.tool;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class ValidateUtil {

    /** Mainland China mobile number: 11 digits starting with 1[3-9]. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
