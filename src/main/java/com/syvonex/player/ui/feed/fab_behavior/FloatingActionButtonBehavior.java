/*
 * Coordinator layout behavior that keeps the scrolling-view layout of its superclass and turns
 * vertical nested scrolls into FAB visibility messages. CoordinatorLayout first asks
 * onStartNestedScroll whether to follow a scroll. Accepted scrolls then reach onNestedScroll,
 * which posts a FabVisibilityEvent on the default EventBus so that any subscriber can show or hide
 * the button.
 */
package com.syvonex.player.ui.feed.fab_behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

public class FloatingActionButtonBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds every FloatingActionButton as a dependency on top of the superclass's own, so
     * CoordinatorLayout lays the child out after such buttons and reports their changes to this
     * behavior.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof FloatingActionButton;
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        // The superclass handles the scroll first, and only then is a visibility event posted.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Hide the FAB while scrolling down the list, show it while scrolling up.
        if ((dyUnconsumed > 0) || (dyConsumed > 0)) {
            // Reached when either delta is positive, even if the other is negative; e.g.
            // dyConsumed -3 with dyUnconsumed 4 still hides, and both zero posts nothing.
            EventBus.getDefault().post(new FabVisibilityEvent(false));
        } else if ((dyUnconsumed < 0) || (dyConsumed < 0)) {
            // Only a scroll with no positive delta gets here; e.g. dyConsumed 0 and dyUnconsumed
            // -5 shows the button.
            EventBus.getDefault().post(new FabVisibilityEvent(true));
        }
    }

    /**
     * Accepts a purely vertical axis even when the superclass would decline, so onNestedScroll
     * receives those scrolls; a combined axis mask is not equal to SCROLL_AXIS_VERTICAL and falls
     * back to the superclass answer.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        // No event is posted when a scroll stops, so the last posted visibility stands.
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }


}
