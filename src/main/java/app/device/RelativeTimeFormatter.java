package app.device;

/**
 * How long ago something happened, in words ("3天前").
 */
public class RelativeTimeFormatter {
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Months are 30 days and years 365, so 360 to 364 days read "12个月前".
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /** time is in seconds since the epoch. */
    public static String formatRelativeTime(long time) {
        // A time in the future gives a negative difference, which reads "刚刚".
        long ago = System.currentTimeMillis() / 1000 - time;
        if (ago < MINUTE) return "刚刚";
        if (ago < HOUR) return ago / MINUTE + "分钟前";
        if (ago < DAY) return ago / HOUR + "小时前";
        if (ago < MONTH) return ago / DAY + "天前";
        if (ago < YEAR) return ago / MONTH + "个月前";
        return ago / YEAR + "年前";
    }
}
