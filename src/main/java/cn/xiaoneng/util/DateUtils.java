/*
 * Date and time helpers for chat display. formatChatTime compares a message time with the current
 * time shifted by the server offset. It returns either a day-part label with hours and minutes or
 * a full date and minute. Times travel between the helpers as millisecond strings, and
 * SimpleDateFormat uses the device's default time zone.
 */
package cn.xiaoneng.util;

import android.annotation.SuppressLint;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

import cn.xiaoneng.leavemsg.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    /**
     * getInstance replaces this with a new object on every call.
     */
    public static DateUtils instance = null;

    public static DateUtils getInstance() {
        instance = new DateUtils();
        return instance;
    }

    /**
     * Places the cursor after the last character; text that is not Spannable is left alone.
     */
    public static void moveCursorToEnd(EditText et) {
        CharSequence text = et.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    /**
     * Adds the offset from AppUtil.serverTimeOffset to a local millisecond time, so 1000 plus an
     * offset of 250 gives "1250".
     */
    public String toServerTimeString(long l) {
        long serverOffsetTime = AppUtil.serverTimeOffset.getTimestamp();
        l += serverOffsetTime;
        return String.valueOf(l);
    }

    /**
     * Buckets by hour of day: 6 to 11 gets the morning label, 12 to 13 noon, 14 to 17 afternoon,
     * 18 to 23 evening and 0 to 5 early morning, each followed by HH:mm. A time on another day
     * gets yyyy-MM-dd HH:mm instead.
     */
    public String formatChatTime(Date serverTime) throws ParseException {

        if (isSameDay(serverTime, parseDate(getInstance().getServerTimeNow())))
        {
            if (serverTime.getHours() < 12 && serverTime.getHours() >= 6) {
                return "上午  " + formatHourMinute(String.valueOf(serverTime.getTime()));
            } else if (serverTime.getHours() >= 12 && serverTime.getHours() <= 13) {
                return "中午  " + formatHourMinute(String.valueOf(serverTime.getTime()));
            } else if (serverTime.getHours() < 18 && serverTime.getHours() > 13) {
                return "下午  " + formatHourMinute(String.valueOf(serverTime.getTime()));
            } else if (serverTime.getHours() < 24 && serverTime.getHours() >= 18) {
                return "晚上  " + formatHourMinute(String.valueOf(serverTime.getTime()));
            } else if (serverTime.getHours() < 6 && serverTime.getHours() >= 0) {
                return "凌晨  " + formatHourMinute(String.valueOf(serverTime.getTime()));
            }
        } else
            return formatDateMinute(String.valueOf(serverTime.getTime()));

        return formatDateMinute(String.valueOf(serverTime.getTime()));
    }

    /**
     * Formatting to whole seconds and parsing back drops the milliseconds, so "1500" yields the
     * Date at 1000 ms.
     */
    public Date parseDate(String millis) throws ParseException {

        Long time = Long.parseLong(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(sdf.format(time));
    }

    /**
     * Compares year, month and day of month in the default calendar; the time of day is ignored.
     */
    public boolean isSameDay(Date time, Date now) {

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        return (timeCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)

                && timeCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)

                && timeCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The format-and-parse round trip truncates now to whole seconds before the server offset is
     * added; the result is the millisecond string parseDate expects.
     */
    public String getServerTimeNow() throws ParseException {

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String timeStr = sdf.format(date);
        return toServerTimeString(sdf.parse(timeStr).getTime());

    }

    public String formatHourMinute(String millis) {
        Long time = Long.parseLong(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(new Date(time));

    }

    public String formatDateMinute(String millis) {
        Long time = Long.parseLong(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Blank input returns the current time. Shorter values are right-padded with zeros to 13
     * digits, so a 10-digit seconds value such as "1234567890" becomes "1234567890000". Longer
     * values pass unchanged.
     */
    public String padTimestamp(String ts) {
        if (ts == null || ts.trim().length() == 0) {
            ts = String.valueOf(System.currentTimeMillis());
            return ts;
        }

        if (ts.length() < 13) {
            int len = 13 - ts.length();
            String prefix = "";
            for (int i = 0; i < len; i++) {
                prefix = prefix + "0";
            }
            ts = ts + prefix;
        }
        return ts;
    }
}
