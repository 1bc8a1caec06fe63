/*
 * Gathers static UI helpers: toolbar scroll flags that relayout only on change, duration strings
 * in one chosen unit, and tinted or plain vector drawables. Two of the drawable helpers reuse
 * instances from the application's shared memory cache, keyed by resource ids, while the others
 * build a fresh mutated drawable on each call.
 */
package com.syvonex.player.auth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import com.syvonex.player.DrawableCache;
import com.syvonex.player.SyvonexApplication;

import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

public class UiUtils {

    /**
     * Shared cache taken from the application once, when the class loads. The tinted getter keys
     * it by both ids and the plain getter by the drawable id alone.
     */
    private static final DrawableCache appSettings = SyvonexApplication.getInstance2().getMemoryCache();

    /**
     * A null toolbar is ignored. The toolbar's layout params must be AppBarLayout.LayoutParams, or
     * the cast throws.
     */
    public static void setScrollFlags(final Toolbar toolbar, final int scrollFlags) {
        if (toolbar != null) {
            final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // Equal flags return early, so repeated calls with the same value trigger no layout.
            if (layoutParams.getScrollFlags() != scrollFlags) {
                layoutParams.setScrollFlags(scrollFlags);
                if (!toolbar.isInLayout()) {
                    toolbar.requestLayout();
                } else {
                    // A layout pass is running; request the new layout after it.
                    toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.requestLayout();
                        }
                    });
                }
            }
        }
    }

    public static String formatDuration(Context context, TimeUnit sourceUnit, long duration, TimeUnit targetUnit) {
        // TimeUnit.convert truncates; 90 seconds into MINUTES gives 1, so "1 min" style text drops
        // the remaining 30 seconds.
        long value = targetUnit.convert(duration, sourceUnit);
        switch (targetUnit) {
            case HOURS:
                return context.getString(R.string.format_hour, value);
            case MINUTES:
                return context.getString(R.string.format_min, value);
            case SECONDS:
                return context.getString(R.string.format_sec, value);
            // Any target other than hours, minutes or seconds, such as DAYS, throws instead of
            // formatting.
            default:
                throw new IllegalArgumentException("There is no implementation for the desired unit.");
        }
    }

    public static synchronized VectorDrawableCompat getCachedTintedDrawable(Context context, int colorResId, int drawableId) {
        // The key is the two ids joined as decimal text, so color 12 and drawable 345 give
        // "12345".
        String key = String.valueOf(colorResId) + String.valueOf(drawableId);
        // A cache hit returns the same instance to every caller, so changing its bounds or tint
        // affects all users.
        final VectorDrawableCompat cachedDrawable = (VectorDrawableCompat) appSettings.get(key);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        Resources res = context.getResources();
        final VectorDrawableCompat drawable = VectorDrawableCompat
                .create(res, drawableId, context.getTheme());

        // Mutated before tinting so the tint stays on this instance and does not reach other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setTintList(res.getColorStateList(colorResId));
        appSettings.put(key, drawable);
        return drawable;
    }

    /**
     * Same construction as the cached variant, but a new instance on each call that is never
     * stored.
     */
    public static synchronized VectorDrawableCompat createTintedDrawable(Context context, int colorResId, int drawableId) {
        Resources res = context.getResources();
        final VectorDrawableCompat drawable = VectorDrawableCompat
                .create(res, drawableId, context.getTheme());

        drawable.mutate();
        drawable.setTintList(res.getColorStateList(colorResId));
        return drawable;
    }

    public static synchronized VectorDrawableCompat createDrawable(Context context, int drawableId) {
        final VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
        drawable.mutate();
        return drawable;
    }

    /**
     * Keyed by the drawable id alone and not mutated; the cached instance is shared by every
     * caller.
     */
    public static VectorDrawableCompat getCachedDrawable(Context context, int drawableId) {
        String key = String.valueOf(drawableId);
        final VectorDrawableCompat cachedDrawable = (VectorDrawableCompat) appSettings.get(key);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        final VectorDrawableCompat drawable = VectorDrawableCompat
                .create(context.getResources(), drawableId, context.getTheme());

        appSettings.put(key, drawable);
        return drawable;
    }

    public static Drawable tintDrawable(final Context context, int resColor, final Drawable drawable) {
        // Wrapping and then mutating gives a drawable whose tint does not spill to other users of
        // the same state.
        Drawable mutate = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(mutate, context.getResources().getColor(resColor));
        return mutate;
    }

    /**
     * Loads through Resources.getDrawable and returns a new tinted wrapper on each call; nothing
     * is cached.
     */
    public static Drawable loadTintedDrawable(final Context context, final int resColor, final int resId) {
        final Drawable drawable = context.getResources().getDrawable(resId);
        return tintDrawable(context, resColor, drawable);
    }
}
