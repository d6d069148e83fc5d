package com.telvito.live.android.glassradar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.activity.AdvertActivity;
import com.telvito.live.android.glassradar.activity.LocationScreenActivity;
import com.telvito.live.android.glassradar.activity.OnSaleActivity;
import com.telvito.live.android.glassradar.activity.OnSoldActivity;
import com.telvito.live.android.glassradar.activity.PriceHistoryActivity;
import com.telvito.live.android.glassradar.activity.VRMSearchScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSummeryScreen;
import com.telvito.live.android.glassradar.asynctask.LoginAsyncTask;
import com.telvito.live.android.glassradar.listener.LoginTaskListener;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;
import com.valnerix.Globals;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Application subclass that keeps a static reference to itself so static helpers can reach a
 * Context. It also holds the auto-login task built for the screen that checked last.
 */
public class GlassRadarApp extends Application {

    private static GlassRadarApp glassRadarApp;
    private static final String TAG = GlassRadarApp.class.getSimpleName();
    private static LoginAsyncTask loginAsyncTask = null;


    /**
     * Both test flags are cleared before initParams runs, so parameters are always set up for the
     * non-test mode.
     */
    public GlassRadarApp() {
        glassRadarApp = this;
        AppConstants.isTest = false;
        Globals.isTest = false;
        Globals.setCredentials();
        AppConstants.initParams();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        glassRadarApp = this;
        // Flurry Api Key which helps for tracking user interaction between an app and their Flurry Analytics account
        FlurryAgent.init(this, AppConstants.FLURRY_ID);
    }

    /**
     * Creates an instance directly only if none exists yet. initParams is re-run on every call,
     * not just the first.
     */
    public static GlassRadarApp getApp() {
        if (glassRadarApp == null) {
            glassRadarApp = new GlassRadarApp();
        }
        AppConstants.initParams();
        return glassRadarApp;
    }

    /**
     * Returns null until the application object has been constructed.
     */
    public static Context getAppContext() {
        return glassRadarApp;
    }

    /**
     * Method to detecting whether your application is brought to Background or not.
     * @return if foreground then returns false else true.
     */
    public static boolean isApplicationBroughtToBackground() {
        // Only the top task is requested. The app counts as backgrounded only when that task's top
        // activity belongs to another package. An empty list gives false.
        ActivityManager am = (ActivityManager) glassRadarApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(glassRadarApp.getPackageName())) {
                // Dropping the task lets go of the screen it was built for.
                loginAsyncTask = null;
                return true;
            }
        }
        return false;
    }

    public static boolean checkLoginStatus() {
        return Preferences.getLoginStatus();
    }


    /**
     * Method for checking user Authentication for secured pages.
     * Process Flow as follows.
     * If summary details loaded in app then take a look on when it was loaded, if not loaded today then
     * return back to Search screen else Check for user login validation for just 1 day, if not then do auto login.
     * @param activity - current activity
     * @param taskListener - final task listener for gives back functionality to caller class
     * @return returns status
     */
    public static boolean chekForAuthentication(final Activity activity, final LoginTaskListener taskListener) {
        // Every early return yields false. True comes only from the final line.
        boolean status = false;
        // With no summary loaded, the summary-based screens return false. So does the location
        // screen when it was opened from one of them. Any other activity goes on to the auto-login
        // check.
        if (!Preferences.getSummaryStatus()) {
            if (activity instanceof LocationScreenActivity) {
                if (Header.preActivity != null && (Header.preActivity instanceof VRMSummeryScreen || Header.preActivity instanceof OnSaleActivity || Header.preActivity instanceof OnSoldActivity)) {
                    return status;
                }
            } else if ((activity instanceof VRMSummeryScreen || activity instanceof OnSaleActivity || activity instanceof OnSoldActivity || activity instanceof PriceHistoryActivity || activity instanceof AdvertActivity)) {
                return status;
            }
        } else if (Preferences.getSummaryDate() != null && !Preferences.getSummaryDate().equalsIgnoreCase("")) {
            String prefDate = Preferences.getSummaryDate();
            String CurDate = Utils.getCurrentDate();

            // Only the part before the first space is used, read as year-month-day. The deprecated
            // Date(int,int,int) takes years since 1900 and a zero-based month, so year 2000
            // becomes 100 and month 12 becomes 11. Time is midnight, so the comparison is by day
            // only.
            Date todayDate = new Date(Integer.parseInt(CurDate.split(" ")[0].split("-")[0]) - 1900, Integer.parseInt(CurDate.split(" ")[0].split("-")[1]) - 1, Integer.parseInt(CurDate.split(" ")[0].split("-")[2]));
            Date summaryDate = new Date(Integer.parseInt(prefDate.split(" ")[0].split("-")[0]) - 1900, Integer.parseInt(prefDate.split(" ")[0].split("-")[1]) - 1, Integer.parseInt(prefDate.split(" ")[0].split("-")[2]));

            // Summary details loaded on an earlier day are cleared
            if (summaryDate.compareTo(todayDate) != 0) {
                // A summary from an earlier day is wiped: date, status, price-history flag and
                // stored vehicle. A failure clearing the vehicle is only logged.
                Preferences.setSummaryDate(null);
                Preferences.setSummaryStatus(false);
                Preferences.setSalePriceHistryLoad(false);
                try {
                    Preferences.setVehicleBean(null);
                } catch (IOException e) {
                    AndroidLog.e(TAG, e.getStackTrace().toString());
                }
                // Matched by simple class name, ignoring case. Only screens that need a summary
                // are sent back to search.
                if (activity.getClass().getSimpleName().equalsIgnoreCase(VRMSummeryScreen.class.getSimpleName()) || activity.getClass().getSimpleName().equalsIgnoreCase(OnSaleActivity.class.getSimpleName()) || activity.getClass().getSimpleName().equalsIgnoreCase(OnSoldActivity.class.getSimpleName()) || activity.getClass().getSimpleName().equalsIgnoreCase(PriceHistoryActivity.class.getSimpleName()) || activity.getClass().getSimpleName().equalsIgnoreCase(AdvertActivity.class.getSimpleName())) {
                    Intent upIntent = new Intent(activity, VRMSearchScreenActivity.class);
                    activity.startActivity(upIntent);
                    activity.finish();
                    // Finishes screens still held in static fields so they are not left on the
                    // back stack: OnSale under PriceHistory, and both OnSale and PriceHistory
                    // under Advert.
                    if (activity instanceof PriceHistoryActivity && OnSaleActivity.onSaleActivity != null) {
                        OnSaleActivity.onSaleActivity.finish();
                    }
                    if (activity instanceof AdvertActivity) {
                        if (OnSaleActivity.onSaleActivity != null) {
                            OnSaleActivity.onSaleActivity.finish();
                        }
                        if (PriceHistoryActivity.priceHistoryActivity != null) {
                            PriceHistoryActivity.priceHistoryActivity.finish();
                        }
                    }
                    activity.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                    return status;
                }
                // After a stale summary is cleared, every activity gets false and the auto-login
                // step is skipped.
                return status;
            }
        }

        // Auto Sign in validation once per day
        if (Preferences.getLoginStatus() && Preferences.getLoginRequestStatus()) {
            // Built for each check, so its alerts and taskListener belong to the screen that asks.
            // Its listener clears the request flag before forwarding to taskListener.
            loginAsyncTask = new LoginAsyncTask(activity, new LoginTaskListener() {

                @Override
                public void onLoginTaskCompelted() {
                    Preferences.setLoginRequsetStatus(false);
                    if (taskListener != null)
                        taskListener.onLoginTaskCompelted();
                }
            });
            // With no stored login date, no login runs and taskListener is never called.
            if (Preferences.getLoginDate() != null) {
                String prefDate = Preferences.getLoginDate();
                String CurDate = Utils.getCurrentDate();
                Date todayDate = new Date(Integer.parseInt(CurDate.split(" ")[0].split("-")[0]) - 1900, Integer.parseInt(CurDate.split(" ")[0].split("-")[1]) - 1, Integer.parseInt(CurDate.split(" ")[0].split("-")[2]));
                Date loginDate = new Date(Integer.parseInt(prefDate.split(" ")[0].split("-")[0]) - 1900, Integer.parseInt(prefDate.split(" ")[0].split("-")[1]) - 1, Integer.parseInt(prefDate.split(" ")[0].split("-")[2]));
                // A new login runs only on a different day. On the same day the listener is called
                // directly and the request flag stays set.
                if (loginDate.compareTo(todayDate) != 0) {
                    loginAsyncTask.executeRequest();
                } else if (taskListener != null) {
                    taskListener.onLoginTaskCompelted();
                }
            }
        }
        // True once the summary check passes, whether or not a login was started.
        return true;
    }
}
