package pt.cytafen.core.ggutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Some utils reused in day to day work.
 *
 * String SHA1(String);     // SHA-1 hash as lowercase hex.
 * String MD5(String);      // MD5 hash as lowercase hex.
 * Integer bool2int(..);    // Transforms boolean into an integer to be stored in a data base, if null keeps it.
 * Boolean int2bool(..);    // Inverts the bool2int function.
 * getSQLStr(..);           // Quotes a string as an SQL literal.
 *
 * Methods to generate a default representation from a value that may be null
 * String getRepresentation(String);                // creates a String representation called on null string and on empty string
 * String getRepresentation(Integer);               // creates a String representation called on null int
 * String getRepresentation(Float);               // creates a String representation called on null float
 */

public class GGUtils {

    /**
     * Looks up a string resource by its name; when none exists, the name itself is returned
     * unchanged.
     */
    public static String getStringResourceByName(Context aContext, String aString) {
        int resId = aContext.getResources()
                .getIdentifier(aString, "string", aContext.getPackageName());
        if (resId == 0)
            return aString;
        else
            return aContext.getString(resId);
    }



    /**
     * Get IMEI number of Device.
     * @deprecated Requires the READ_PHONE_STATE permission
     * @param aContext  Android application context
     * @return String with IMEI, or null when it cannot be read
     */
    @Deprecated
    public static String getImei(Context aContext) {
        TelephonyManager mngr = null;

        // Null is returned when the permission is missing or no telephony service is available.
        if (ActivityCompat.checkSelfPermission(aContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mngr = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (mngr != null)
                return mngr.getDeviceId();
        }
        // GGLogger discards this message.
        GGLogger.log_e("******* GGUtils.ERROR", "Requires READ_PHONE_STATE permission");

        return null;
    }

    /**
     * Get Unique Id in Android.
     * @param aContext  Android application context
     * @return String with id
     */
    public static String getAndroidID(Context aContext) {
        return Settings.Secure.getString(aContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Creates a String representation where null not is possible
     * @param aValue Value to represent
     * @return String representation
     */
    public static String getRepresentation(String aValue) {
        // Null and "" both give "", so only non-empty text passes through.
        return (aValue != null && !aValue.equals("")) ? aValue : "";
    }


    /**
     * Creates a String representation where null not is possible
     * @param aValue Value to represent
     * @return String representation
     */
    public static String getRepresentation(Integer aValue) {
        // Example: 5 gives "5"; null gives "".
        return (aValue != null) ? aValue + "" : "";
    }


    /**
     * Creates a String representation where null not is possible
     * @param aValue Value to represent
     * @return String representation
     */
    public static String getRepresentation(Float aValue) {
        return (aValue != null) ? aValue + "" : "";
    }



    /**
     * Converts Integer to Boolean, true when greater than 0
     * @param aInteger Integer to be converted
     * @return True or False
     */
    public static Boolean int2bool(Integer aInteger){
        // Any positive value is true; zero and negatives are false; null stays null.
        return (aInteger == null) ? null : aInteger > 0;
    }


    /**
     * Converts T or F and null to T 1 or F 0 and null
     * @param aBoolean boolean to be converted
     * @return Integer equal to True or False
     */
    public static Integer bool2int(Boolean aBoolean){
        // True gives 1, false gives 0, and null stays null, matching int2bool.
        return (aBoolean == null) ? null : (aBoolean) ? 1 : 0;
    }


    /**
     * Wraps a string in single quotes for SQL, doubling any single quote inside it
     * and replacing "\r\n" with "\n". A null string gives the literal null.
     * @param aString       String to scape
     * @return              String scaped
     */
    public static String getSQLStr(String aString) {
        // Example: O'Neil gives 'O''Neil'. Null gives the unquoted SQL keyword null.
        return (aString == null) ? "null" : "'" + aString.replace("'", "''").replace("\r\n", "\n") + "'";

    }


    /**
     * MD5 hash of a string, or null on error.
     * @param aStr String to make a MD5 hash from
     * @return hash from string
     */
    public static String MD5(String aStr) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // ISO-8859-1 uses one byte per character, so aStr.length() spans the whole byte array.
            // A null aStr throws.
            md.update(aStr.getBytes("iso-8859-1"), 0, aStr.length());
            // 16 digest bytes give 32 lowercase hex characters.
            return convertToHex(md.digest());

        } catch (NoSuchAlgorithmException e) {
            GGLogger.log_e("******* GGUtils.ERROR", "NoSuchAlgorithmException: " + e.getMessage());

        } catch (UnsupportedEncodingException e) {
            GGLogger.log_e("******* GGUtils.ERROR", "UnsupportedEncodingException: " + e.getMessage());
        }
        return null;
    }



    public static String SHA1(String aStr) {

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Same steps as MD5; 20 digest bytes give 40 hex characters.
            md.update(aStr.getBytes("iso-8859-1"), 0, aStr.length());
            return convertToHex(md.digest());

        } catch (NoSuchAlgorithmException e) {
            GGLogger.log_e("******* GGUtils.ERROR", "NoSuchAlgorithmException: " + e.getMessage());

        } catch (UnsupportedEncodingException e) {
            GGLogger.log_e("******* GGUtils.ERROR", "UnsupportedEncodingException: " + e.getMessage());
        }
        return null;
    }


    private static String convertToHex(byte[] data)  {
        // Each byte becomes two lowercase hex digits, high nibble first.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // high nibble: '0'-'9' for 0-9, 'a'-'f' for 10-15
            int x = (data[i] >>> 4) & 0xf;
            // The mask keeps x in 0..15. For example, 0xAB gives 10 + 87 = 'a', then 11 + 87 =
            // 'b'.
            if (x >= 0 && x <= 9)
                x += 48;
            else
                x += 87;
            buf.append((char) x);

            // low nibble
            x = data[i] & 0xf;
            if (x >= 0 && x <= 9)
                x += 48;
            else
                x += 87;
            buf.append((char) x);
        }
        return buf.toString();
    }


    // ---------------------------------------------------------- location tools

    public static String formatLatLon(double aLatitude, double aLongitude)
    {
        // The hemisphere letter carries the sign; each coordinate is written without one.
        return formatCoordinate(aLatitude) + (aLatitude < 0 ? "S" : "N") + "   " + formatCoordinate(aLongitude) + (aLongitude < 0 ? "W" : "E");
    }


    private static String formatCoordinate(double coordinate)
    {
        // Rounded to whole seconds before splitting, e.g. 12.6 gives "13''", and 59.99 carries into
        // the minutes instead of showing "60''".
        long seconds = Math.round(Math.abs(coordinate) * 3600);
        return String.format("%d" + "\u00BA" +" %d' %d''", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
