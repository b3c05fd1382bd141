package com.quanomex.Quanomex.verify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Check of a mainland China resident ID number (18 characters, or the old 15-digit form).
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** Province codes (first two digits). */
    private static final int[] AREAS = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /**
     * "" when id is a valid ID number, otherwise the reason it is not; a birth date that is no date throws.
     */
    public static String IDCardValidate(String id) throws ParseException {
        if (id == null) {
            return "身份证号码不能为空";
        }
        String s = id.trim().toLowerCase();
        String body;
        if (s.length() == 18) {
            body = s.substring(0, 17);
        } else if (s.length() == 15) {
            body = s.substring(0, 6) + "19" + s.substring(6, 15);
        } else {
            return "身份证号码长度应该为15位或18位";
        }
        if (!body.matches("\\d{17}")) {
            return s.length() == 18 ? "身份证号码除最后一位外都应为数字" : "身份证号码应该都为数字";
        }
        String birth = body.substring(6, 14);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setLenient(false);
        Date date = fmt.parse(birth);
        Calendar now = new GregorianCalendar();
        Calendar born = new GregorianCalendar();
        born.setTime(date);
        if (born.after(now) || now.get(Calendar.YEAR) - born.get(Calendar.YEAR) > 150) {
            return "身份证生日不在有效范围";
        }
        int area = Integer.parseInt(body.substring(0, 2));
        boolean knownArea = false;
        for (int a : AREAS) {
            if (a == area) {
                knownArea = true;
                break;
            }
        }
        if (!knownArea) {
            return "身份证地区编码错误";
        }
        if (s.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            if (s.charAt(17) != CHECK_CODES[sum % 11]) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
