/*
 * Static date and time helpers built on SimpleDateFormat and Calendar in the device's default time
 * zone: pattern constants, conversions between strings, Calendars, Dates and epoch numbers, and
 * countdown and duration text. Numeric timestamps pass through date2long, which reads a 13-digit
 * value as milliseconds and any other length as seconds, so most numeric methods take either unit.
 * Parse failures are handed to LogUtils and turned into a fallback result, such as zero, an empty
 * string, the current time or the unchanged input, instead of being thrown. Every call builds its
 * own formatter, so no formatter state is shared between threads.
 */
package com.galbedex.camerafpv.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ISO8601 {

    private ISO8601() {
    }

    public static final String ISO = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    public static final String YYMMDDHHMM = "yyMMddHHmm";
    /**
     * The offset is quoted literal text, so this pattern prints the same offset whatever zone the
     * formatter uses.
     */
    public static final String UTC = "yyyy-MM-dd'T'HH:mm:ss'+08:00'";
    /**
     * Z matches offsets such as +0800; utcToGMT parses with this pattern.
     */
    public static final String UTC_1 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String TYPE_ONE_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String TYPE_THREE_YYYY_MM_DD_HH_MM_SS = "yyyy/M/d HH:mm:ss";
    public static final String TYPE_TWO_YYYY_MM_DD_HH_MM_SS = "yyyy/MM/dd HH:mm:ss";
    public static final String TYPE_FOUR_YYYY_MM_DD_HH_MM_SS = "yyyy/M/d   HH:mm:ss";
    public static final String TYPE_ONE_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String TYPE_TWO_YYYY_MM_DD_HH_MM = "yyyy/MM/dd HH:mm";
    public static final String TYPE_THREE_YYYY_MM_DD = "yyyy/MM/dd";
    /**
     * Same pattern string as TYPE_THREE_YYYY_MM_DD.
     */
    public static final String TYPE_TWO_YYYY_MM_DD = "yyyy/MM/dd";
    public static final String TYPE_ONE_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String TYPE_FOUR_YYYY_MM_DD = "yyyy.MM.dd";
    public static final String YYYY_M_D = "yyyy/M/d";
    public static final String TYPE_HH_MM_SS = "HH:mm:ss";
    public static final String yyyy_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TYPE_TIME1 = "HHmmss";
    public static final String TYPE_TIME2 = "ddMMyy";
    public static final String yyyy_MM_ddEE_HH_mm = "yyyy/MM/ddEE HH:mm";
    public static final String YYYY_M_D_HH_MM = "yyyy/M/d HH:mm";
    /**
     * 一般格式
     */
    public static String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss.S";

    public static final String YEAR = "yyyy";
    public static final String MONTH = "M";
    public static final String MONTH_MONTH = "MM";
    public static final String DAY = "dd";
    public static final String HH_MM = "HH:mm";
    public static final String MM_DD_HH_MM = "MM-dd HH:mm";
    public static final String YYYY_MM = "yyyy-MM";
    public static final String TYPE_ONE_MM_DD = "MM-dd";
    public static final String TYPE_TWO_MM_DD = "MM/dd";
    public static final String TYPE_THREE_MM_DD = "MM:dd";

    /**
     * Z prints an offset like +0800 at the end of a 24-character string; inserting a colon before
     * its last two digits, at index 22, turns it into +08:00. This relies on a four-digit year
     * keeping that length.
     */
    public static String fromCalendar(final Calendar calendar) {
        Date date = calendar.getTime();
        String formatted = new SimpleDateFormat(ISO).format(date);
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }

    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }

    /**
     * Strings longer than 20 characters are cut to their first 19, dropping a fraction or offset
     * so the pattern without zone can parse them; parse also ignores trailing text. A null input
     * or a parse failure leaves the Calendar at the current time, never null.
     */
    public static Calendar toFcCalendar(String timeString) {
        if (timeString != null && timeString.length() > 20) {
            timeString = timeString.substring(0, 19);
        }
        Calendar calendar = Calendar.getInstance();
        if (timeString == null) {
            return calendar;
        }
        Date date = null;
        try {
            date = new SimpleDateFormat(yyyy_MM_DD_T_HH_MM_SS).parse(timeString);
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }


    /**
     * 此方法用于将时间转化为指定格式
     *
     * @return
     */
    public static String formLongToSpecialPattern(long time) {
        Calendar currentCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        // The value goes through date2long, so seconds or 13-digit milliseconds both work; dates
        // in the current year print as MM/dd, others as yyyy/MM/dd.
        otherCal.setTimeInMillis(date2long(time + ""));
        SimpleDateFormat sdf;
        if (currentCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)) {
            sdf = new SimpleDateFormat(TYPE_TWO_MM_DD);
        } else {
            sdf = new SimpleDateFormat(TYPE_TWO_YYYY_MM_DD);
        }
        return sdf.format(otherCal.getTime());
    }


    /**
     * 此方法用于格式化时间
     *
     * @param date    时间
     * @param pattern 转化规则
     * @return
     */
    public static String fromDateToPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 此方法用于格式化时间,原时间为iso形式返回指定的格式
     *
     * @param time
     * @param pattern
     * @return
     */
    public static String fromIsoToPattern(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // An unparseable but non-empty time yields the current time in the requested pattern.
        Calendar calendar = toFcCalendar(time);
        if (calendar == null) {
            return "";
        }
        return fromDateToPattern(calendar.getTime(), pattern);
    }


    /**
     * 此方法用于格式化时间
     *
     * @param milliSecond 毫秒时间戳
     * @param pattern     转化规则
     * @return
     */
    public static String fromMilliSecondToPattern(long milliSecond, String pattern) {
        // Whatever the parameter name says, a value whose decimal form is not 13 digits is taken
        // as seconds and multiplied by 1000.
        Date date = new Date(date2long(milliSecond + ""));
        return fromDateToPattern(date, pattern);
    }

    /**
     * 此方法用于格式化时间
     *
     * @param second  秒时间戳
     * @param pattern 转化规则
     * @return
     */
    public static String fromSecondToPattern(long second, String pattern) {
        // A 13-digit value is treated as milliseconds, any other as seconds.
        Date date = new Date(date2long(second + ""));
        return fromDateToPattern(date, pattern);
    }


    /**
     * 此方法用于格式化时间
     *
     * @param calendar 时间
     * @param pattern  转化规则
     * @return
     */
    public static String fromCalendarToPattern(Calendar calendar, String pattern) {
        // Millisecond values for present-day dates have 13 digits, so date2long passes them
        // through unchanged.
        long time = calendar.getTimeInMillis();
        return fromMilliSecondToPattern(time, pattern);
    }

    /**
     * 此方法用于指定格式的时间转换为秒级时间戳
     *
     * @param dateString
     * @return
     */
    public static long fromStringToSecond(String dateString, String pattern) {
        // Truncates to whole seconds; a parse failure returns 0, which cannot be told apart from
        // the epoch itself.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        long second = 0;
        try {
            date = format.parse(dateString);
            second = date.getTime() / 1000;
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return second;
    }

    /**
     * 此方法用于指定格式的时间转换为毫秒级时间戳
     *
     * @param dateString
     * @return
     */
    public static long fromStringToMilliSecond(String dateString, String pattern) {
        // Same as fromStringToSecond but keeps milliseconds; 0 on a parse failure.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        long second = 0;
        try {
            date = format.parse(dateString);
            second = date.getTime();
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return second;
    }


    /**
     * 此方法用于指定格式的时间转换为Calendar
     * @param dateString
     * @param pattern
     * @return
     */
    public static Calendar fromStringToCalendar(String dateString, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        // On any exception the Calendar keeps the current time.
        Calendar calendar = Calendar.getInstance();
        try {
            date = format.parse(dateString);
            calendar.setTime(date);
        } catch (Exception e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return calendar;
    }


    /**
     * 此方法用于指定时间格式转化为指定格式
     *
     * @param dateString
     * @param from
     * @param to
     * @return
     */
    public static String fromPatternToPattern(String dateString, String from, String to) {
        SimpleDateFormat formatFrom = new SimpleDateFormat(from);
        SimpleDateFormat formatTo = new SimpleDateFormat(to);
        // If parsing or formatting fails, the input string is returned as given.
        try {
            dateString = formatTo.format(formatFrom.parse(dateString));
        } catch (Exception e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return dateString;
    }

    /**
     * 根据指定格式返回当前时间
     *
     * @param pattern
     * @return
     */
    public static String getNowFromPattern(String pattern) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(calendar.getTime());
    }

    /**
     * 时间戳转换成指定格式时间
     *
     * @param timestamp 秒级
     * @param pattern
     * @return
     */
    public static String getPatternByTimestamp(long timestamp, String pattern) {
        // DateFormat.format accepts a Number and treats it as milliseconds since the epoch, so the
        // autoboxed long formats directly.
        timestamp = date2long(timestamp + "");
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String datetime = format.format(timestamp);
        return datetime;
    }

    /**
     * 此方法用于将秒级的时间戳转换为Date
     *
     * @param timestamp
     * @return
     */
    public static Date fromLongToDate(long timestamp) {
        // The seconds-or-milliseconds rule of date2long applies, so a 13-digit value is used as
        // milliseconds.
        return new Date(date2long(timestamp + ""));
    }

    /**
     * Milliseconds to seconds, truncated; the cast keeps only the low 32 bits if the quotient
     * exceeds int range.
     */
    public static int long2int(long value) {
        return (int) (value / 1000);
    }

    public static long int2long(long value) {
        return value * 1000;
    }

    public static long int2long(int value) {
        return value * 1000L;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current time in whole epoch seconds.
     */
    public static int getCurrentSecond() {
        long time = Calendar.getInstance().getTimeInMillis();
        return long2int(time);
    }


    /**
     * 从指定格式的时间字符串中取出小时(两位)
     *
     * @param date
     * @return
     */
    public static String getHourFromPatternDate(String date, String pattern) {
        // Zero-pads to two digits, so hour 7 becomes 07; a parse failure returns an empty string.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String houeString = "";
        Date utilDate = null;
        try {
            utilDate = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(utilDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 10) {
                houeString = "0" + String.valueOf(hour);
            } else {
                houeString = String.valueOf(hour);
            }
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return houeString;
    }

    /**
     * 从指定格式的时间字符串中取出分钟(两位)
     *
     * @param date
     * @return
     */
    public static String getMinuteFromPatternDate(String date, String pattern) {
        // Zero-pads to two digits, so minute 5 becomes 05; a parse failure returns an empty
        // string.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String minuteString = "";
        Date utilDate = null;
        try {
            utilDate = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(utilDate);
            int minute = calendar.get(Calendar.MINUTE);
            if (minute < 10) {
                minuteString = "0" + String.valueOf(minute);
            } else {
                minuteString = String.valueOf(minute);
            }
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return minuteString;
    }

    /**
     * 比较两个对应格式的时间大小,返回毫秒级的差值
     *
     * @param stringA
     * @param stringB
     * @param patternA
     * @param patternB
     * @return
     */
    public static long CompareStrTime(String stringA, String stringB, String patternA, String patternB) {
        // Result is positive when A is later than B; each string uses its own pattern, and a parse
        // failure returns 0, the same as equal times.
        SimpleDateFormat sdf1 = new SimpleDateFormat(patternA);
        SimpleDateFormat sdf2 = new SimpleDateFormat(patternB);
        Date dateA = null;
        Date dateB = null;
        long time = 0;
        try {
            dateA = sdf1.parse(stringA);
            dateB = sdf2.parse(stringB);
            time = dateA.getTime() - dateB.getTime();
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return time;
    }


    public static String ChangeTimeToDay(long milliSecond) {
        // 86400000 ms is one day: whole days print with no decimals, 172800000 giving 2, others
        // with two places, 129600000 giving 1.50. The division is done in float, so very large
        // values lose precision.
        if (milliSecond % 86400000L == 0) {
            DecimalFormat df = new DecimalFormat("0");
            return df.format(milliSecond / 86400000L);
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(milliSecond / 8.64E07F);
        }
    }

    public static String ChangeTimeToDayOf8Hour(long milliSecond) {
        // Counts each whole day as 8 hours and rounds leftover minutes to half hours: exactly 30
        // adds 0.5, more than 30 adds a full hour, fewer are dropped, and seconds are ignored.
        // E.g. 1 day 3 h 45 min gives 8 + 3 + 1 = 12, while 1 day 3 h 30 min gives 11.5.
        long day = milliSecond / 86400000L;
        long hour = (milliSecond - day * 86400000L) / 3600000L;
        long minute = (milliSecond - day * 86400000L - hour * 3600000L) / 60000L;
        if (minute == 30) {
            return String.valueOf(day * 8 + (hour + 0.5));
        }
        if (minute > 30) {
            return String.valueOf(day * 8 + hour + 1);
        }
        return String.valueOf(day * 8 + hour);
    }


    /**
     * A 13-character string is read as milliseconds; any other length is read as seconds and
     * multiplied by 1000, so 60 becomes 60000. Empty or unparsable input gives 0.
     */
    public static long date2long(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return 0;
        }
        long longTime = 0;
        if (timeString.length() == 13) {
            try {
                longTime = Long.parseLong(timeString);
            } catch (Exception e) {
                LogUtils.INSTANCE.exceptionCatch(e);
            }
        } else {
            //此处是秒
            try {
                longTime = Long.parseLong(timeString) * 1000;
            } catch (Exception e) {
                LogUtils.INSTANCE.exceptionCatch(e);
            }
        }

        return longTime;
    }

    /**
     * Parses endTime in local time and returns the remaining span split by formatTime; an end
     * already passed or an unparsable string yields an empty list.
     */
    public static List<String> getDateList(String endTime) {
        List<String> timeList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(yyyy_MM_DD_T_HH_MM_SS);
        try {
            Date date = format.parse(endTime);
            long time = date.getTime() - calendar.getTime().getTime();
            if (time > 0) {
                timeList = formatTime(time);
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return timeList;
    }

    /**
     * Empty or unparsable input counts as ended; only an end strictly in the future returns false.
     */
    public static boolean isEnd(String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(yyyy_MM_DD_T_HH_MM_SS);
        try {
            Date date = format.parse(endTime);
            long time = calendar.getTime().getTime() - date.getTime();
            if (time < 0) {
                return false;
            }
        } catch (ParseException e) {
            LogUtils.INSTANCE.exceptionCatch(e);
        }
        return true;
    }

    public static boolean isEnd(long time) {
        // date2long accepts seconds or milliseconds; zero or negative values count as ended.
        time = ISO8601.date2long(time + "");
        if (time <= 0) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        Date curDate = calendar.getTime();
        long leftTime = curDate.getTime() - time;
        if (leftTime < 0) {
            return false;
        }
        return true;
    }


    /**
     * Splits a millisecond span into day, hour, minute, second and millisecond strings in that
     * order, each padded to at least two digits, so 5 ms shows as 05 but 123 stays 123. E.g.
     * 90061001 ms gives 01, 01, 01, 01, 01.
     */
    public static List<String> formatTime(long ms) {
        List<String> list = new ArrayList<>();
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day; // 天
        String strHour = hour < 10 ? "0" + hour : "" + hour;// 小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分钟
        String strSecond = second < 10 ? "0" + second : "" + second;// 秒
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;// 毫秒

        list.add(strDay);
        list.add(strHour);
        list.add(strMinute);
        list.add(strSecond);
        list.add(strMilliSecond);

        return list;
    }

    /**
     * 此方法用于返回时间差
     *
     * @param timestamp
     * @return
     */
    public static long getDifferenceTime(long timestamp) {
        // Whole days until a millisecond timestamp; a timestamp at or before now, or less than one
        // full day ahead, gives 0.
        long time = timestamp - System.currentTimeMillis();
        if (time <= 0) {
            return 0;
        }
        return time / 86400000;
    }

    /**
     * 秒到时间
     *
     * @param time
     * @return
     */
    public static String secondToTime(long time) {
        // Leading zero units are left out: 3725 seconds prints 1小时2分5秒, and 45 prints 45秒.
        long days = time / 86400;
        long hours = (time % 86400) / 3600;
        long minutes = (time % 3600) / 60;
        long seconds = time % 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        } else if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        } else {
            return seconds + "秒";
        }
    }


    /**
     * 秒到时间
     *
     * @param time
     * @return
     */
    public static String secondToTime2(long time) {
        // Seconds are dropped, so anything under a minute prints 0分.
        long days = time / 86400;
        long hours = (time % 86400) / 3600;
        long minutes = (time % 3600) / 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分";
        } else {
            return minutes + "分";
        }
    }

    /**
     * 秒到时间,格式例如 22:28:20
     *
     * @param time
     * @return
     */
    public static String secondToTime3(long time) {
        // Days are folded into hours, so 90061 seconds gives 25:01:01; hours above 99 print with
        // more digits.
        long days = time / 86400;
        long hours = (time % 86400) / 3600;
        long minutes = (time % 3600) / 60;
        long seconds = time % 60;
        //小时数要加上天数
        hours = days * 24 + hours;

        String strHour = hours < 10 ? "0" + hours : "" + hours;// 小时
        String strMinute = minutes < 10 ? "0" + minutes : "" + minutes;// 分钟
        String strSecond = seconds < 10 ? "0" + seconds : "" + seconds;// 秒
        return strHour + ":" + strMinute + ":" + strSecond;
    }


    /**
     * 得到当前时区
     *
     * @return
     */
    public static String getCurrentTimeZone() {
        // Short name of the default zone in its standard-time form, since false asks for no
        // daylight name.
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获得当天开始时间
     *
     * @return
     */
    public static Date getDayBegin() {
        // Midnight at the start of today in the default zone.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 获得当天结束时间
     *
     * @return
     */
    public static Date getDayEnd() {
        // Milliseconds keep their current value, so the result falls somewhere within the day's
        // last second.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();

    }

    /**
     * The offset in v decides the parsed instant, which is then printed in the default zone as
     * yyyy-MM-dd HH:mm:ss. The ParsePosition form returns null rather than throwing, which gives
     * an empty string on a mismatch.
     */
    public static String utcToGMT(String v) {
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(ISO8601.UTC_1);
        // 设置时区
        formatter.setTimeZone(TimeZone.getDefault());
        Date date = formatter.parse(v, new ParsePosition(0));
        if (date == null) {
            return "";
        }
        formatter.applyPattern(TYPE_ONE_YYYY_MM_DD_HH_MM_SS);
        return formatter.format(date);
    }

    /**
     * 获取星期表达,1:一....7:日
     *
     * @param num
     * @return
     */
    public static String getWeekStr(int num) {
        // Maps 1 through 7 to the Chinese weekday characters for Monday through Sunday; any other
        // number gives an empty string.
        String[] array = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        return num >= 1 && num <= 7 ? array[num - 1] : "";
    }


    /**
     * 此方法用于获取指定时间当天的最后一秒
     *
     * @param nowTime
     * @return
     */
    public static long getDayLastSecond(long nowTime) {
        //毫秒的时间戳
        String time = ISO8601.fromMilliSecondToPattern(nowTime, ISO8601.TYPE_THREE_YYYY_MM_DD);
        // Appends 23:59:59 to the day and parses it back, giving that day's local end in
        // milliseconds with a zero millisecond part. nowTime goes through date2long in
        // fromMilliSecondToPattern, so seconds also work.
        String newTime = time + " 23:59:59";
        long dayLastTime = ISO8601.fromStringToMilliSecond(newTime, TYPE_TWO_YYYY_MM_DD_HH_MM_SS);
        return dayLastTime;
    }
}
