package com.peldetro.draw3d.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.peldetro.draw3d.model.AppsModel;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.model.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * State shared by the screens for the life of the process. Every list starts empty, never null.
 */
public class Share {
    /** Lessons of the list shown last; ImageGallery reads the lesson at "position". */
    public static ArrayList<ImageObject.dataobj> datalist = new ArrayList<>();
    /** Rows of the list shown last: lessons ("1"), other apps ("2"), titles ("3"). */
    public static ArrayList<common> all_list = new ArrayList<>();
    /** The other apps of the app list (Draw More), without this app. */
    public static ArrayList<AppsModel> al_appsModels = new ArrayList<>();
    /** The other apps listed after the lessons; filled from the same app list. */
    public static ArrayList<AppsModel> applicationlist = new ArrayList<>();

    public static int position;
    public static int current_item_position;
    /** Page of the video list, from 1. */
    public static int PAGE = 1;
    /** Navigation entry shown: 0 home, 1 draw more, 2 favourites. */
    public static int SELECTED = 0;
    public static int screenWidth = DisplayMetricsHandler.getScreenWidth();
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static boolean OPTION_MENU;
    public static boolean CHECK_BOX;
    public static boolean PROGRESS;

    public static String API = "";
    public static String API_KEY = "";
    public static String TITLE_OF_CATEGORY = "";
    public static String CATEGORY_NAME = "";
    public static String THUMB_URL = "";
    public static String VIDEO_ID = "";
    public static String VIDEO_NAME = "";
    public static String DESCRIPTION = "";
    public static String VIDEO_LINK = "";
    public static String VIDEO_LINK_SHARE = "";

    /**
     * Ads show until the removal of ads has been bought (IS_ADS_REMOVED stored true).
     */
    public static boolean isNeedToAdShow(Context context) {
        return !SharedPrefs.getBoolean(context, "IS_ADS_REMOVED");
    }

    /**
     * True when the app's state is intact and the screen may carry on. When the process was
     * recreated and the static lists were lost with it, the app starts again from its launcher
     * and this returns false.
     */
    public static boolean RestartApp(Activity activity) {
        if (!datalist.isEmpty() || !al_appsModels.isEmpty()) {
            return true;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }

    /**
     * The time from which the start screen shows the other apps: 1 January 2018, 00:00 UTC.
     */
    public static long time_date() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2018, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }
}
