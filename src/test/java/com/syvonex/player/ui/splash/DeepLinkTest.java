/*
 * Tests shared links opened by a signed-in user. The coach creates a clip link or event shares
 * over the API. signInOnPhone stores the fan's token in the app, as an earlier sign-in would.
 * openLink builds a Branch link from an action and one key and value pair and starts
 * SplashActivity with it. Each test checks the intent the splash starts; a screen that is then
 * shown must stay open or show its notice.
 */
package com.syvonex.player.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.BranchLinkData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Shared links opened on the phone of a signed-in user: the Branch link starts the splash screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

    /**
     * The rule serves the deep link data for each test, and signIn uses its apiUrl for each
     * account.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/deeplink/deeplink-data.json");
    /**
     * The application gives access to the app's auth storage and to the Branch link builder.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void sharedClipLinkOpensClipInPlayer() throws Exception {
        String coach = signIn("coach@riverside.test", "coach-pass");
        // A clip of event e1 from 0 to 5000; its id is needed both to request the link and to
        // match the opened clip.
        String clipId = StartApp.api("POST", "users/me/cutclips", coach,
                new JSONObject("{clipType: clip, targetId: e1, startTime: 0, endTime: 5000, name: 'Late winner'}")).getString("id");
        // The link's URL is read from data.sharedLink in the server's answer.
        String sharedLink = StartApp.api("POST", "clips/" + clipId + "/shared-link", coach, null).getJSONObject("data").getString("sharedLink");

        signInOnPhone("fan@riverside.test", "fan-pass");
        // The shared URL goes into the link under $canonical_url, with action clipSharing.
        Intent next = openLink("clipSharing", "$canonical_url", sharedLink);

        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // The clip arrives in the event extra as a PersonalClip.
        PersonalClip clip = next.getParcelableExtra("event");
        assertEquals(clipId, clip.getClipId());
        assertFalse("the player closed", showAndSettle(EventActivity.class, next).isFinishing());
    }

    @Test
    public void eventShareLinkAddsUserAndOpensEventOrNotice() throws Exception {
        String coach = signIn("coach@riverside.test", "coach-pass");
        // Two event shares: e1 has a stream to play, and e2 has nothing to play yet.
        String playable = StartApp.api("POST", "shares", coach, new JSONObject("{target: event, targetId: e1}")).getJSONObject("data").getString("id");
        String upcoming = StartApp.api("POST", "shares", coach, new JSONObject("{target: event, targetId: e2}")).getJSONObject("data").getString("id");
        String fan = signInOnPhone("fan@riverside.test", "fan-pass");

        // an event with a stream opens in the player, and the fan may see it from now on
        Intent next = openLink("sharing", "shareId", playable);
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Riverside cup final", ((Event) next.getParcelableExtra("event")).getName());
        // Loading e1 with the fan's own token shows that opening the link gave the fan access.
        assertEquals("e1", StartApp.api("GET", "events/e1", fan, null).getJSONObject("data").getString("id"));

        // an event with nothing to play yet opens the main screen with the "new event available" notice
        next = openLink("sharing", "shareId", upcoming);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The main screen receives navigateTo 7 with the event under extra_shared_event.
        assertEquals(7, next.getIntExtra("navigateTo", 0));
        assertEquals("Riverside training", ((Event) next.getParcelableExtra("extra_shared_event")).getName());
        showAndSettle(NavigationActivity.class, next);
        // The notice is the latest dialog, and its text is read through the platform's message id.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You have received access to the event Riverside training", notice.getText().toString());
    }

    /** What the user did earlier on this phone: signed in (token kept) and accepted the policy. */
    private String signInOnPhone(String email, String password) throws Exception {
        // The token comes from an API sign-in, not the app's form; storing it is what makes the
        // app signed in.
        String token = signIn(email, password);
        app.getComponent().getAuthStorage().setAccessToken(token);
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
        return token;
    }

    /** The user taps a Branch link with this data; Android starts the splash screen with it. */
    private Intent openLink(String action, String key, String value) throws Exception {
        // LinkedHashMap keeps insertion order, so action comes first in the link data.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("action", action);
        data.put(key, value);
        // setClass sends the view intent straight to SplashActivity instead of resolving it by its
        // data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BranchLinkData.makeLink(app, data))).setClass(app, SplashActivity.class);
        Activity splash = StartApp.show(Robolectric.buildActivity(SplashActivity.class, link));
        Intent next = StartApp.settle(splash);
        // A splash screen that starts nothing fails here with this message.
        assertNotNull("the splash screen opened nothing", next);
        return next;
    }

    /**
     * Shows the activity and settles it, so checks see it after its start-up work has run.
     */
    private static Activity showAndSettle(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = StartApp.show(Robolectric.buildActivity(type, intent));
        StartApp.settle(activity);
        return activity;
    }

    /**
     * Signs in over the server's API for a token and does not touch the app's stored state.
     */
    private String signIn(String email, String password) throws Exception {
        return StartApp.signIn(server.apiUrl(), email, password);
    }

}
