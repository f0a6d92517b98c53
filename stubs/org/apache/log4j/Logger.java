// Stand-in for log4j's Logger: log4j 1.2 as served has no upload(). debug and error write to
// android.util.Log; upload() stands in for sending the log to the log server, which can't be had
// here, and only counts the uploads asked for.
package org.apache.log4j;

import android.util.Log;

public class Logger {
    public static int uploads;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void debug(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void error(Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static synchronized void upload() {
        uploads++;
        Log.i("Logger", "log upload requested");
    }
}
