/*
 * Sets up process-wide state when the app starts: a static application context, an
 * uncaught-exception handler, crash reporting and activity lifecycle tracking. The lifecycle
 * callbacks keep a list of live activities and a count of started ones. When that count rises from
 * zero while a user ID is set and the saved "lock" flag is on, the app opens LockActivity. Static
 * fields hold the current user's ID, key and mobile for other code to read.
 */
package com.dorvonix.datacubeper.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.bugly.Bugly;
import com.dorvonix.datacubeper.ui.activity.LockActivity;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import java.util.ArrayList;

public class BaseApplication extends Application {

    private static Context context;

    /**
     * Started minus stopped activities; zero means none of the app's activities is visible.
     * Example: A starts (1), B starts (2), A stops (1), pressing Home stops B (0), and returning
     * starts B at 0, which runs the lock check.
     */
    private int stateNum = 0;
    private String TAG = BaseApplication.class.getSimpleName();

    /**
     * Holds each activity from creation until destruction, for finishActivity.
     */
    ArrayList<Activity> activities = new ArrayList<Activity>();

    private static String user_id;
    private static String key;
    private static String user_mobile;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        //异常处理
        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //页面切换计数
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                if (stateNum == 0) {//从后台返回Activity

                    if (getUser_id() != null && SaveDataUtil.gainStateWithKey("lock")) {

                        // Skipped when the returning activity is LockActivity itself, so the lock
                        // screen does not open over itself.
                        if (!(activity instanceof LockActivity)) {
                            SaveDataUtil.saveMess("password", "");
                            Intent intent = new Intent(activity, LockActivity.class);
                            // NEW_TASK is needed because startActivity is called on the
                            // Application, not on an activity; the lock screen is also kept out of
                            // the recents list.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }
                }
                // Incremented after the check, so the check sees the count from before this start.
                stateNum++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                stateNum--;
                if (stateNum == 0) {
                    Log.d(TAG, "onActivityStopped: " + "进入后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Finishes every tracked activity, then ends the process with killProcess on its own PID.
     */
    public void finishActivity() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    /**
     * 获取全局上下文
     *
     * @return Context
     */
    public static Context getContext() {
        // Set in onCreate, so it is null before that has run.
        return context;
    }

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getVersion() {
        try {
            // Needs the context from onCreate; flag 0 asks for no extra package details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A null user ID counts as logged out for the lock check in onActivityStarted.
     */
    public static String getUser_id() {
        return user_id;
    }

    public static void setUser_id(String user_id) {
        BaseApplication.user_id = user_id;
    }

    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        BaseApplication.key = key;
    }

    public static String getUser_mobile() {
        return user_mobile;
    }

    public static void setUser_mobile(String user_mobile) {
        BaseApplication.user_mobile = user_mobile;
    }
}
