/*
 * Formats today's Chinese lunar date from android.icu's ChineseCalendar and three word tables.
 */
package com.zenbefen.android.factory.util;

import android.icu.util.ChineseCalendar;

public class DateLunarUtil {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Today's Chinese lunar date in words, such as "冬月初八" or "闰四月廿一".
     */
    public static String getNongLi() {
        ChineseCalendar calendar = new ChineseCalendar();
        int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        // Days 10 and 20 override the tens word, so with DIGITS[0] they read 初十 and 二十; day 21
        // gives 廿一 and day 30 gives 三十.
        String tens = day == 10 ? "初" : day == 20 ? "二" : TENS[day / 10];
        // MONTH counts from 0, so the first lunar month takes MONTHS[0].
        return leap + MONTHS[calendar.get(ChineseCalendar.MONTH)] + "月" + tens + DIGITS[day % 10];
    }
}
