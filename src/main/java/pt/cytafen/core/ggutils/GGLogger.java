/*
 * Offers static debug, info, warning, error and exception entry points that callers in this
 * package use to report failures; all arguments are accepted and dropped.
 */
package pt.cytafen.core.ggutils;

// Logging is disabled: every method is a no-op.
public class GGLogger {
    public static void log_d(String msg) {}
    public static void log_d(String tag, String msg) {}

    public static void log_i(String tag, String msg) {}
    public static void log_e(String tag, String msg) {}
    public static void log_exception(Class class_name, Exception e) {}
    public static void log_w(String tag, String msg) {}
}
