package com.obdetor.ylplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It keeps the open screens so that a logout or a role switch can close them all.
 */
public class App extends Application {
    private static App instance;
    private final List<Activity> activities = new ArrayList<>();
    private HttpProxyCacheServer proxy;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The video cache that the players play through. */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes every screen opened so far. */
    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
