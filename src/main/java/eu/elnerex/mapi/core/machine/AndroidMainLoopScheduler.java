/*
 * Runs a callback on the Android main thread when the class android.os.Build can be loaded, by
 * posting it through a Handler bound to the main Looper; on any other platform it runs the
 * callback at once on the calling thread. instance() hands out one shared scheduler, created on
 * first call.
 */
package eu.elnerex.mapi.core.machine;

import android.os.Handler;
import android.os.Looper;

public class AndroidMainLoopScheduler {

    private static AndroidMainLoopScheduler instance;
    private Handler handler;

    public static AndroidMainLoopScheduler instance() {
        if (instance == null) {
            instance = new AndroidMainLoopScheduler();
        }
        return instance;
    }

    public void execute(Executable executable) {
        if (PLATFORM.ANDROID.equals(platform())) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // On Android, execute returns before the callback runs, because the callback is queued
            // behind whatever the main thread already has pending.
            handler.post(executable::execute);
        } else {
            executable.execute();
        }
    }

    // Android is detected by the presence of android.os.Build on the classpath
    private PLATFORM platform() {
        try {
            Class.forName("android.os.Build");
            return PLATFORM.ANDROID;
        } catch (ClassNotFoundException e) {
            return PLATFORM.OTHER;
        }
    }

    enum PLATFORM {
        ANDROID,
        OTHER
    }

    public interface Executable {
        void execute();
    }
}
