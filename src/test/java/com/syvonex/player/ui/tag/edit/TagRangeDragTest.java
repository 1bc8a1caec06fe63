package com.syvonex.player.ui.tag.edit;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.player.StartApp;
import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag editor's seek bar as EditTagPresenter.setupTimeline builds it: a tag at 10 s of a 30 s
 * video, 5 s before and after it, a minimum range of 4 s. Dragging a thumb far past its limits
 * leaves the range at the limit (the video's ends, the tag time, the minimum range), and the
 * presenter's range listener gets the range.
 */
@RunWith(RobolectricTestRunner.class)
public class TagRangeDragTest {

    private final int[] reported = new int[2];

    @Test
    public void draggingAThumbKeepsTheRangeWithinItsConstraints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTagControls controls = new EditTagControls(activity);
        activity.setContentView(controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Tag tag = new Tag(SportType.SOCCER, new ActionType("goal", "Goal", R.drawable.highlight_settings_tip), 10000,
                null, null, null, null, false, 5000, 5000);
        controls.setRangeListener(range -> {
            reported[0] = range.getLower();
            reported[1] = range.getUpper();
            return kotlin.Unit.INSTANCE;
        });
        controls.addSegment(tag, 30000, 4000, 60000);
        shadowOf(Looper.getMainLooper()).idle();
        View left = controls.getLayout().findViewById(R.id.left_thumb);
        View right = controls.getLayout().findViewById(R.id.right_thumb);

        StartApp.drag(left, -1000);   // to the video's start
        assertRange(0, 15000);
        StartApp.drag(right, 1000);   // to the video's end
        assertRange(0, 30000);
        StartApp.drag(left, 1000);    // not past the tag time
        assertRange(10000, 30000);
        StartApp.drag(right, -1000);  // not closer than the minimum range
        assertRange(10000, 14000);
    }

    private void assertRange(int lower, int upper) {
        assertEquals("lower", lower, reported[0]);
        assertEquals("upper", upper, reported[1]);
    }
}
