package pt.cytafen.core.ggutils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date time formatting utils.
 */

public class GGDateTimeUtils {


    /**
     * Formats a date to User date format
     * @param aContext  To access app resurces
     * @param aDateTime Date to format
     * @return user date format
     */
    public static String getFormatedDate(Context aContext, Date aDateTime){
        // Medium date style following the device's locale settings.
        return DateFormat.getMediumDateFormat(aContext).format(aDateTime);
    }


    public static String getFormatedDate(java.text.DateFormat dateFormat, Date aDateTime){
        return dateFormat.format(aDateTime);
    }

    /**
     * Formats a time to User time format
     * @param aContext  To access app resurces
     * @param aDateTime Date to format
     * @return user time format
     */
    public static String getFormatedTime(Context aContext, Date aDateTime){
        // Follows the device's 12/24-hour setting.
        return DateFormat.getTimeFormat(aContext).format(aDateTime);
    }


    /**
     * Formats date & time to User date & time format
     * @param aContext  To access app resurces
     * @param aDateTime Date to format
     * @return user date & time format
     */
    public static String getFormatedDateTime(Context aContext, Date aDateTime){
        // just 1 space between date and time
        return getFormatedDate(aContext, aDateTime) + " " + getFormatedTime(aContext, aDateTime);
    }


    /**
     * Formats a date with a Java SimpleDateFormat pattern
     * @param aFormat SimpleDateFormat pattern
     * @param aDateTime Date time to format
     * @return formated date & time
     */
    public static String getFormatedDateTime(String aFormat, Date aDateTime) {
        // A new formatter per call, so no formatter state is shared between calls. An invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(aFormat, Locale.getDefault()).format(aDateTime);
    }


    /**
     * Example: 3725000 ms gives "1h 2m 5s " with a trailing space. Zero parts are left out, and
     * whole days are dropped by the % 24, so 90000000 ms (25 h) gives "1h ".
     */
    public static final String getFormatedTimeElapsed(long aMilis) {
        // Under one second, or any negative input, yields no positive part and so returns "".
        int seconds = (int) (aMilis / 1000) % 60 ;
        int minutes = (int) ((aMilis / (1000*60)) % 60);
        int hours   = (int) ((aMilis / (1000*60*60)) % 24);
        String toReturn = "";

        if (hours > 0)
            toReturn += String.format(Locale.US, "%dh ", hours);
        if (minutes > 0)
            toReturn += String.format(Locale.US, "%dm ", minutes);
        if (seconds > 0)
            toReturn += String.format(Locale.US, "%ds ", seconds);

        return toReturn;
    }
}
