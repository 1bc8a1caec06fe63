/*
 * Runs the app's core use cases for sign-in, events, event creation, tags and cut clips against a
 * ClubServer started from sample data before each test and stopped after it. setUp joins
 * ApiHelperImpl and PrefsAuthStorage over one SharedPrefsSettings and points the helper's URL at
 * the server's port. signIn logs in and stores the returned token, and each test builds its API
 * service with that token. await subscribes a use case and pumps the Robolectric main looper until
 * the use case ends, then returns its first value. The tests then map the results through the
 * app's mappers and compare them with what was sent.
 */
package com.syvonex.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.syvonex.player.core.api.ApiClientFactory;
import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.ClipsApi;
import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.PrefsAuthStorage;
import com.syvonex.player.core.api.TagApi;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.events.tag.TagEntityFull;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.cameras.EventsCounterUseCase;
import com.syvonex.player.core.cameras.EventsPageUseCase;
import com.syvonex.player.core.clips.ClipsPageUseCase;
import com.syvonex.player.core.clips.CutClipUseCase;
import com.syvonex.player.core.database.model.PersonalClipModel;
import com.syvonex.player.core.database.repository.RealmPersonalClipRepository;
import com.syvonex.player.core.e.profile.SaveUserInfoRequest;
import com.syvonex.player.core.model.TagModel;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.core.presentation.model.mapper.TagMapper;
import com.syvonex.player.core.subscriber.DefaultSchedulerProvider;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.tags.AddTagUseCase;
import com.syvonex.player.core.tags.GetTagsUseCase;
import com.syvonex.player.core.usecase.event.CreateEventUseCase;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.sdk.StreamType;

import clubserver.ClubServer;

import io.realm.Realm;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import retrofit2.Response;
import rx.Subscriber;

/**
 * The app's own core use cases for sign-in, the events page, create event, tag and cut clip,
 * against the club server stand-in (stubs/clubserver) started from its sample data, with the app
 * pointed at it through ApiHelperImpl's custom server URL.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendUseCasesTest {

    /**
     * Shared by the tag and clip use cases, which take schedulers from outside.
     */
    private final SchedulerProvider schedulers = new DefaultSchedulerProvider();
    private ClubServer server;
    private ApiHelper apiHelper;
    private AuthStorage authStorage;
    private ApiClientFactory factory;

    @Before
    public void setUp() throws IOException {
        CoreFixture.app();
        CoreFixture.realm().close();
        // Port 0 lets the server take any free port; the real port is read back through
        // server.port() when the URL is set.
        server = ClubServer.start(0, Paths.get("stubs/clubserver/sample-data.json"));
        // joined as AppComponent joins them
        SharedPrefsSettings settings = SharedPrefsSettings.create(RuntimeEnvironment.getApplication());
        // An empty map is passed as the second argument, and the custom URL set below decides
        // where requests go.
        apiHelper = new ApiHelperImpl(settings, Collections.emptyMap());
        authStorage = new PrefsAuthStorage(settings);
        factory = new ApiClientFactory(false);
        // as the About screen's custom server setting does
        apiHelper.setCustomUrl("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LoginPresenter.requestLogin at the path DefaultStartActivity builds: the v2/ url and the auth path. */
    private Response<UserInfoEntity> login(String email, String password) throws IOException {
        // Built with a null token, because login runs before any token is stored.
        UserApi api = factory.buildService(apiHelper, UserApi.class, null, GsonHolder.INSTANCE.getGson(), false);
        // The request goes to getUrl(false) followed by "auth/local", the same URL the helper
        // resolves for every other service.
        return api.login(apiHelper.getUrl(false) + "auth/local",
                new LoginData(email, password, new DeviceToken("device-1", "Robolectric"))).execute();
    }

    /** The session kept as the app's login code leaves it: the token is the id of included[0]. */
    private void signIn() throws IOException {
        // A login that fails, such as one with a wrong password, would have no body here, and this
        // line would throw instead of storing a token.
        authStorage.setAccessToken(login("coach@riverside.example", "coach-pass").body().getIncluded().get(0).getId());
    }

    /** Subscribes as the presenters do and runs the main looper until the use case ends. */
    @SuppressWarnings("unchecked")
    private static <T> T await(UseCase useCase) {
        // Arrays and a list hold the results because the anonymous subscriber can only capture
        // effectively final locals.
        List<Object> results = new ArrayList<>();
        Throwable[] failure = new Throwable[1];
        boolean[] done = new boolean[1];
        useCase.subscribe(new Subscriber<Object>() {
            @Override public void onNext(Object o) { results.add(o); }
            @Override public void onError(Throwable e) { failure[0] = e; done[0] = true; }
            @Override public void onCompleted() { done[0] = true; }
        });
        // At most 1000 rounds of a main-looper idle and a 10 ms sleep, about 10 seconds in all.
        // Idling runs whatever the use case posted to the main thread, so values and completion
        // can arrive.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // An error is rethrown with its cause before the timeout check, so a failing call is not
        // reported as a hang.
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertTrue("the use case did not end", done[0]);
        // Only the first onNext value is returned. If the use case completes with no value, get(0)
        // throws. A T that does not match fails with a ClassCastException at the caller.
        return (T) results.get(0);
    }

    @Test
    public void signInGivesTheSessionOfTheUserWhoseCredentialsWereSent() throws IOException {
        // The server answers a wrong password with 400, not with a body.
        assertEquals(400, login("coach@riverside.example", "wrong").code());

        Response<UserInfoEntity> response = login("coach@riverside.example", "coach-pass");
        assertEquals("coach@riverside.example", response.body().getData().getAttributes().getEmail());
        // Logs in again and stores that session's token for the profile call below.
        signIn();
        // LoginPresenter.subscribeToUserUpdates: the profile with the new token, saved to Realm
        UserApi api = factory.createService(apiHelper, UserApi.class, authStorage.getAccessToken(), GsonHolder.INSTANCE.getGson());
        UserInfoModel user = await(new SaveUserInfoRequest(api));
        // The saved profile's id matches the id of the user returned by the successful login.
        assertEquals(response.body().getData().getId(), user.getId());
        assertEquals("Alex Coach", user.getFullName());
        assertEquals("admin", user.getRole());
    }

    @Test
    public void eventsPageCountsAndPagesTheUsersEvents() throws IOException {
        signIn();
        // as EventsPresenter2 and EventsCounterPresenter build theirs
        EventApi api = factory.createApi(apiHelper, EventApi.class, authStorage.getAccessToken(), GsonHolder.INSTANCE.getGson());
        EventsCounter counter = await(new EventsCounterUseCase(api, EventLabel.UPCOMING));
        // The sample data holds two events for this user under UPCOMING: one live and one
        // upcoming.
        assertEquals(2, counter.eventsCount);

        // Page 0 with page size 1 puts one event on each page. The second page is fetched through
        // the first page's next link, and its null next link marks the end.
        GetEventsEntity first = await(new EventsPageUseCase(EventLabel.UPCOMING, LoadType.DEFAULT, 0, 1, null, api));
        GetEventsEntity second = await(new EventsPageUseCase(EventLabel.UPCOMING, first.getLinks().getPagination().getNext(), api));
        Event live = EventMapper.INSTANCE.fromServerApiToEvent(first.getData().get(0), EventLabel.UPCOMING);
        Event upcoming = EventMapper.INSTANCE.fromServerApiToEvent(second.getData().get(0), EventLabel.UPCOMING);
        assertEquals("Riverside vs Hilltop", live.getName());
        // An event fetched under the UPCOMING label can still map to the LIVE status.
        assertEquals(EventsLabelStatus.LIVE, live.getEventsLabelStatus());
        assertEquals("Riverside U19", live.getFirstTeam().getName());
        assertEquals("Riverside training", upcoming.getName());
        assertEquals(EventsLabelStatus.UPCOMING, upcoming.getEventsLabelStatus());
        assertNull(second.getLinks().getPagination().getNext());

        // other clubs' public videos are on their own tab
        GetEventsEntity other = await(new EventsPageUseCase(EventLabel.MORE_VIDEOS, LoadType.DEFAULT, 0, 10, null, api));
        assertEquals(1, other.getData().size());
        assertEquals("Hilltop basketball derby", other.getData().get(0).getAttributes().getName());
    }

    @Test
    public void createdEventComesBackAsSentAndJoinsTheFeed() throws IOException {
        signIn();
        EventApi api = factory.createApi(apiHelper, EventApi.class, authStorage.getAccessToken(), GsonHolder.INSTANCE.getGson());
        // Now, cut to whole seconds, plus one day. For example, 5,123 ms becomes 5 s, then 86,405
        // s, then 86,405,000 ms, so the date equality checks below do not depend on milliseconds.
        Date start = new Date((System.currentTimeMillis() / 1000 + 86400) * 1000);
        // 7,200,000 ms is two hours after the start.
        Date end = new Date(start.getTime() + 7200000);
        // The constructor takes the end date before the start date. Team ids t1 and t2 come back
        // as full teams, so t2 is checked as Hilltop U19.
        CreateUpdateEventData data = new CreateUpdateEventData("Riverside friendly", Payment.PAYMENT_FREE, Permission.CLUB,
                end, start, new ConnectedSystemData("s1", "Pitch 1"),
                new CreateUpdateEventData.GameInfo(false, SportType.SOCCER, EventType.GAME, "t1", "t2", null, null, null, false),
                "c1");

        CreateUpdateEventEntity created = await(new CreateEventUseCase(data, api));
        Event event = EventMapper.INSTANCE.fromServerApiToEvent(created.data, EventLabel.UPCOMING);
        assertEquals("Riverside friendly", event.getName());
        assertEquals(start, event.getStartDate());
        assertEquals(end, event.getEndDate());
        assertEquals("c1", event.getClubId());
        assertEquals(SportType.SOCCER, event.getSportType());
        assertEquals(EventType.GAME, event.getEventType());
        assertEquals("Hilltop U19", event.getSecondTeam().getName());
        assertEquals(EventsLabelStatus.UPCOMING, event.getEventsLabelStatus());
        // Three upcoming events now: the two from the sample data plus the one just created.
        assertEquals(3, ((EventsCounter) await(new EventsCounterUseCase(api, EventLabel.UPCOMING))).eventsCount);
    }

    @Test
    public void tagComesBackAsSentAndIsListed() throws IOException {
        signIn();
        // as TagsPresenter builds its services; the club admin's tags are public
        TagApi api = factory.createService(apiHelper, TagApi.class, authStorage.getAccessToken(), GsonHolder.INSTANCE.selectGson(false));
        // Tag time 754000 lies inside the window from 750000 to 760000, and each of the three
        // comes back unchanged.
        Tag tag = new Tag(SportType.SOCCER, new ActionType("goal", null, -1), 754000, "public", null, null, null, false, 750000, 760000);

        TagEntityFull created = await(new AddTagUseCase(tag, "e1", StreamType.HD, api, schedulers));
        Tag back = TagMapper.INSTANCE.fromServerApi(created.getData(), StreamType.HD.name(), SportType.SOCCER);
        assertEquals("goal", back.getType().key);
        assertEquals(754000, back.getTime());
        assertEquals("public", back.getPermission());
        assertEquals(Integer.valueOf(750000), back.getStartTime());
        assertEquals(Integer.valueOf(760000), back.getEndTime());

        // Page 0, size 50, public tags of event e1: only the tag just added is listed.
        MappedResponse<List<TagModel>> page = await(new GetTagsUseCase(api, "e1", 0, 50, "public", StreamType.HD, schedulers));
        assertEquals(1, page.mappedObject.size());
        assertEquals(created.getData().getId(), page.mappedObject.get(0).getId());
    }

    @Test
    public void cutClipComesBackAsSentAndIsInTheClipsList() throws IOException {
        signIn();
        // as CreateCutClipPresenter builds its service
        ClipsApi api = factory.createCachedServiceWithGson(apiHelper, ClipsApi.class, authStorage.getAccessToken(),
                GsonHolder.INSTANCE.selectGson(false));
        CutClipData data = new CutClipData("Opening goal", "e1", 10000, 40000, CutClipData.STREAM_NAME_HD,
                CutClipData.SOURCE_CLOUD, CutClipData.TYPE_CLIP);

        // The use case is given the io and main-thread schedulers, so await must pump the main
        // looper for its result.
        ClipEntity created = await(new CutClipUseCase(schedulers.io(), schedulers.mainThread(), api, data));
        PersonalClipModel clip = PersonalClipMapper.INSTANCE.toModel(created);
        assertEquals("Opening goal", clip.getName());
        assertEquals("e1", clip.getUniqueId());
        assertEquals(10000, clip.getStartOffset());
        assertEquals(40000, clip.getEndOffset());
        // A newly cut clip maps to the REMOTE_CLIPS label.
        assertEquals(EventLabel.REMOTE_CLIPS.getValue(), clip.getEventLabel());

        // the clips list as ClipsListFragment asks for it: its labels and cut statuses
        MappedResponse<List<PersonalClipModel>> page = await(new ClipsPageUseCase(schedulers.io(), schedulers.mainThread(), api,
                () -> new RealmPersonalClipRepository(Realm.getDefaultInstance(), "test"), 0, 10, null,
                Arrays.asList(EventLabel.REMOTE_CLIPS, EventLabel.PERSONAL_HIGHLIGHT, EventLabel.MY_CLIPS,
                        EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS),
                Arrays.asList("created", "failed", "creating")));
        // One clip is listed, and it has the id the cut returned.
        assertEquals(1, page.mappedObject.size());
        assertEquals(created.getId(), page.mappedObject.get(0).getClipId());
    }
}
