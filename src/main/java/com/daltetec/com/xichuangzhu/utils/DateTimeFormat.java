/*
 * Turns dates into Chinese display text. fromTodayString, also reached through convertDataTime,
 * gives elapsed-time labels counted in seconds; dateFormat and dateToStr give calendar dates;
 * fromToday rounds a millisecond time to the minute by formatting and reparsing it, then getTime
 * chooses a pattern by comparing it with the start of today and yesterday. The interval constants
 * are in seconds and use 30-day months and 360-day years.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormat {
    private static final long ONE_MINUTE = 60;
    private static final long ONE_HOUR = 3600;
    private static final long ONE_DAY = 86400;
    /**
     * 2,592,000 seconds; ONE_YEAR is then 31,104,000 seconds, that is 360 days.
     */
    private static final long ONE_MONTH = 30 * ONE_DAY;
    private static final long ONE_YEAR = 12 * ONE_MONTH;
    public static String convertDataTime(Date cdate){
        return fromTodayString(cdate);

    }
    private static int isYesterday(Date date){
        Date todayDate = new Date();
        return (int) ((date.getTime()-todayDate.getTime())/(60*60*24*1000));
    }

    public static String dateFormat(Date date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // The year is shown only for dates in an earlier calendar year: such a date prints as
        // year, month and day, one from this year as month and day only; months are zero-based in
        // Calendar, hence the +1 above.
        if (year < Calendar.getInstance().get(Calendar.YEAR)) {
            return year + "年" + month + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        }else{
            return month + "月" +  calendar.get(Calendar.DAY_OF_MONTH)  + "日";
        }


    }
    
    public static String dateToStr(Date date){
        String str = "";
        // A null date gives the placeholder text instead of throwing.
        if(date == null) str = "未知";
        else if(date != null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            str = dateFormat.format(date);
        }
        return str;
    }

    public static String dateToStrLong(long dateL) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(dateL);
    }

    public static String fromToday(long dateL) {
        // Formatting to minutes and parsing back drops seconds and milliseconds, so 10:15:42.500
        // becomes 10:15:00.000 before getTime sees it.
        String currentTime=dateToStrLong(dateL);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date createTime = null;
        try {
            createTime = formatter.parse(currentTime);
            return getTime(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createTime);

            long createTimeL = createTime.getTime() / 1000;
            long currentTimeL = new Date().getTime() / 1000;

            long timeL = currentTimeL - createTimeL;
            if (timeL <= ONE_HOUR) {
                long minutes = timeL / ONE_MINUTE;
                if (minutes <= 0) {
                    return "刚刚";
                }
                return minutes + "分钟前";
            } else if (timeL <= ONE_DAY) {
                long hours = timeL / ONE_HOUR;
                long minutes = (timeL % ONE_HOUR) / ONE_MINUTE;

                return hours + "小时" + minutes + "分钟前";
            } else if (timeL <= 2 * ONE_DAY) {
                return "昨天"+calendar.get(Calendar.HOUR_OF_DAY)+"点"+calendar.get(Calendar.MINUTE)+"分";
            } else if (timeL <= 3 * ONE_DAY) {
                return "前天"+calendar.get(Calendar.HOUR_OF_DAY)+"点"+calendar.get(Calendar.MINUTE)+"分";
            } else if (timeL <= ONE_MONTH) {
                long days = timeL / ONE_DAY;
                return days + "天前"+calendar.get(Calendar.HOUR_OF_DAY)+"点"+calendar.get(Calendar.MINUTE)+"分";
            } else if (timeL <= ONE_YEAR) {
                long months = timeL / ONE_MONTH;
                long days = (timeL % ONE_MONTH) / ONE_DAY;
                return months + "个月" + days + "天前"+calendar.get(Calendar.HOUR_OF_DAY)+"点"+calendar.get(Calendar.MINUTE)+"分";
            } else { // > ONE_YEAR
                long years = timeL / ONE_YEAR;
                return years + "年前"+(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
            }

        }
    }
    public static String fromTodayString(Date dateL) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateL);

        long createTimeL = dateL.getTime() / 1000;
        long currentTimeL = new Date().getTime() / 1000;

        // A date in the future makes timeL negative, which falls into the first branch and reads
        // as 刚刚.
        long timeL = currentTimeL - createTimeL;
        // Example: 30 seconds gives 0 minutes and 刚刚; 150 seconds gives 2分钟前; exactly 3600 seconds
        // still counts here as 60分钟前.
        if (timeL <= ONE_HOUR) {
            long minutes = timeL / ONE_MINUTE;
            if (minutes <= 0) {
                return "刚刚";
            }
            return minutes + "分钟前";

        } else if (timeL <= ONE_DAY) {
            // Integer division truncates: 5400 seconds (1.5 hours) shows as 1小时前.
            long hours = timeL / ONE_HOUR;
            return hours + "小时前";

        } else if (timeL <= 2 * ONE_DAY) {
            // Chosen by elapsed time, not calendar day: anything between 24 and 48 hours ago is
            // 昨天.
            return "昨天";
        } else if (timeL <= ONE_MONTH) {
            // Covers 2 to 30 days; 200,000 seconds gives 2天前.
            long days = timeL / ONE_DAY;
            return days + "天前";
        } else if (timeL <= ONE_YEAR) {
            // Within 360 days the label switches to the date's own month and day rather than a
            // count.
            long months = calendar.get(Calendar.MONTH)+1;
            long days =  calendar.get(Calendar.DAY_OF_MONTH);
            return months + "月" + days + "日";
        } else { // > ONE_YEAR
            // 400 days (34,560,000 seconds) divided by the 360-day year gives 1年前.
            long years = timeL / ONE_YEAR;
            return years + "年前";
        }
    }
    /**
     * Picks the pattern by the date's position relative to today: after today's 00:00 gives time
     * only, after yesterday's 00:00 in the same year gives 昨天 plus time, and earlier dates in the
     * same year give month, day and time.
     */
    private static String getTime(Date createdAt) {
        Calendar createdAtCal = Calendar.getInstance();
        createdAtCal.setTime(createdAt);

        Date now = new Date();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(now);
        // Only hour and minute are zeroed; the seconds and milliseconds of now remain, so the
        // boundary sits a few seconds past midnight.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);

        SimpleDateFormat dateFormat = null;
        if (createdAtCal.after(todayCal)) {
            dateFormat = new SimpleDateFormat("HH:mm");
        } else if (createdAtCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            todayCal.add(Calendar.DATE, -1);
            if (createdAtCal.after(todayCal)) {
                // SimpleDateFormat treats only ASCII letters as pattern letters, so 昨天 is printed
                // literally before the time.
                dateFormat = new SimpleDateFormat("昨天 HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            }
        } else {
            todayCal.set(Calendar.YEAR, 0);
            if (createdAtCal.after(todayCal)) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            }
        }
        return dateFormat.format(createdAt);

    }
}
