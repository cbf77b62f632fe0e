/*
 * Supplies screen measurements in pixels and dp. The display's longer and shorter sides, its
 * smallest width in dp and the status bar height are cached in static fields after the first call
 * that needs them.
 */
package com.ixdatix.culturebd.components.MT;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

public class Pc
{
    private static int screenSw = -1;
    private static int maxSide = -1;
    private static int minSide = -1;
    private static int StatusBarHeight = -1;

    private static void initSizes(Context context)
    {
        // A value of -1 marks the cache as unset. Taking the max and min of width and height gives
        // the same values in portrait and landscape.
        if(maxSide < 0 || minSide < 0 || screenSw < 0)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;

            maxSide = Math.max(heightPixels, widthPixels);
            minSide = Math.min(heightPixels, widthPixels) ;
            float scalef = metrics.density;
            // Smallest width in dp: a 1080x1920 display with density 3.0 gives minSide 1080 and
            // screenSw 360, so is480sw, is600sw and is720sw all return false.
            screenSw =  Math.round(minSide / scalef);
        }
    }

    public static int getMinSide(Context context)
    {
        initSizes(context);
        return minSide;
    }

    public static int getMaxSide(Context context)
    {
        initSizes(context);
        return maxSide;
    }

    public static int DpToPx(Context context, int dp)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At density 2.5, 16 dp gives 40.0, which rounds to 40 px.
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return Math.round(fpixels);
    }

    public static boolean is720sw(Context context)
    {
        initSizes(context);
        return (screenSw >= 720);
    }

    public static boolean is600sw(Context context)
    {
        initSizes(context);
        return (screenSw >= 600);
    }

    public static boolean is480sw(Context context)
    {
        initSizes(context);
        return (screenSw >= 480);
    }

    public static int  getStatusBarHeight(Activity activity)
    {
        if(StatusBarHeight <= 0)
        {
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top edge of the window's visible display frame is stored. A result of 0 is not
            // cached, so a later call measures again.
            StatusBarHeight = rectangle.top;
        }

        return StatusBarHeight;
    }
}
