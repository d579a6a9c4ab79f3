/*
 * Shows short or long Toast messages from either a plain string or a string resource id; each call
 * creates and shows a new Toast at once, and nothing is kept between calls.
 */
package pt.cytafen.core.ggutils;

import android.content.Context;
import android.widget.Toast;

@Deprecated // thin wrappers over Toast.makeText
public class GGScreenMsgs {
    public static void ToastLongMsg(Context _context, String aMsg) {
        Toast.makeText(_context, aMsg, Toast.LENGTH_LONG).show();
    }
    public static void ToastLongMsg(Context _context, int aMsgID) {
        Toast.makeText(_context, aMsgID, Toast.LENGTH_LONG).show();
    }

    public static void ToastShortMsg(Context _context, String aMsg) {
        Toast.makeText(_context, aMsg, Toast.LENGTH_SHORT).show();
    }
    public static void ToastShortMsg(Context _context, int aMsgID) {
        Toast.makeText(_context, aMsgID, Toast.LENGTH_SHORT).show();
    }
}
