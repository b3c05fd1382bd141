/*
 * String helpers for emptiness checks, keyword coloring, formatting amounts given in hundredths,
 * and simple name and URL pattern checks.
 */
package com.gardeno.tool;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    public static boolean isEmpty(@Nullable CharSequence str) {
        // Besides null and zero length, the text "null" in any letter case counts as empty.
        return str == null || str.length() == 0 || String.valueOf(str).toLowerCase().equals("null");
    }

    public static boolean isNotEmpty(@Nullable CharSequence str) {
        return !isEmpty(str);
    }


    public static String StringValueOf(@Nullable Object obj) {
        if(obj == null)
            return "";
        return String.valueOf(obj);
    }

    /**
     * 将某些关键词显示不同颜色
     */
    public static SpannableString setKeyWordColor(String content, String keyword, @ColorInt int color) {
        SpannableString spannableString = new SpannableString(content);
        // 循环把内容处理成相应颜色字体
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static String format2Digits(float number) {
        // Uses the default locale, so grouping and decimal marks vary; exactly two decimals are
        // always shown, so 3 gives 3.00 where the decimal mark is a point.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return nf.format(number);
    }

    public static String get2Digits(int n) {
        // n is in hundredths and is always written with exactly two decimals: 150 gives "1.50",
        // 123 gives "1.23".
        String money = BigDecimal.valueOf(n, 2).toPlainString();
        if (money.indexOf(".") + 3 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money;
    }

    public static String get1Digits(int n) {
        // Truncates rather than rounds: 150 gives "1.5" and is kept, while 123 gives "1.23" and
        // loses its last character to become "1.2".
        String money = n / 100.0f + "";
        if (money.indexOf(".") + 2 < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        return money;
    }

    public static boolean isName(String name) {
        try {
            // Accepts one or more ASCII letters, digits or CJK ideographs from U+4E00 to U+9FA5
            // and nothing else; a null name makes matcher throw, which is caught and yields false.
            Pattern pat = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5]+");
            Matcher mat = pat.matcher(name);
            return mat.matches();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isUrl(String url) {
        try {
            String regex = "http(s)?://(.*)?";
            Pattern pat = Pattern.compile(regex);
            Matcher mat = pat.matcher(url);
            return mat.matches();
        } catch (Exception e) {
        }
        return false;
    }
}
