package com.syvonex.player.ui.createEvent;

import android.os.Looper;

import com.syvonex.player.StartApp;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.createEvent.picker.date_time_picker.DateTimeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's times on the create-event details step, as the date picker confirms them: a start
 * gives the end the usual length of the sport and event type (EventDurationCalculator), an end
 * before the start is refused, a start before a valid end keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTimesTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/createevent/create-event-data.json");

    @Test
    public void endFollowsTheStartByTheUsualLength() throws Exception {
        CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CreateEventDetailsFragment details = StartApp.fragment(activity, CreateEventDetailsFragment.class);
        EventData data = details.getEventData();
        data.setSportType(SportType.SOCCER);
        data.setEventType(EventType.GAME);
        long start = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        long soccerGame = TimeUnit.MINUTES.toMillis(105);

        details.onDateConfirmed(R.id.field_start_time, new Date(start));
        assertEquals(start + soccerGame, data.getEndTime().getTime());
        assertEquals(DateTimeDialog.formatDate(data.getEndTime()), details.getFieldEndTime().getText().toString());

        details.onDateConfirmed(R.id.field_end_time, new Date(start - 1));
        assertEquals(start + soccerGame, data.getEndTime().getTime());
        assertTrue(details.getFieldEndTime().isActivated());

        details.onDateConfirmed(R.id.field_start_time, new Date(start + 60000));
        assertEquals(start + soccerGame, data.getEndTime().getTime());
        assertFalse(details.getFieldEndTime().isActivated());

        // Without a sport the length is the 15 minutes of "other".
        data.setSportType(null);
        long later = start + TimeUnit.HOURS.toMillis(3);
        details.onDateConfirmed(R.id.field_start_time, new Date(later));
        assertEquals(later + TimeUnit.MINUTES.toMillis(15), data.getEndTime().getTime());
    }
}
