/*
 * Stores the application context statically in onCreate; AppRouter falls back to it before a root
 * is attached.
 */
package cn.fenbedex.fensib;

import android.app.Application;
import android.content.Context;

public class WaApplication extends Application {

    public static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }
}
