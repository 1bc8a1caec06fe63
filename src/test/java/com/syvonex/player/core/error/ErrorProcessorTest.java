/*
 * Tests how ErrorProcessor turns a failed request into a message and reports it to a view. The
 * processor is an anonymous subclass whose two hooks return false, so each case reaches the base
 * class's own resolution. Its settings are the app's shared preferences, where the full-message
 * switch changes what a plain exception shows.
 */
package com.syvonex.player.core.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvonex.player.ResourceStringProvider;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.util.SharedPrefsSettings;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;
import syvonex.socialgoal.R;

/** Every failed request: which message the screen shows, and how often. */
@RunWith(RobolectricTestRunner.class)
public class ErrorProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPrefsSettings settings = SharedPrefsSettings.create(context);
    // AuthErrorHandler, the app's processor, is not in the build yet (it needs SyvonexApplication)
    private final ErrorProcessor processor = new ErrorProcessor(new ResourceStringProvider(context), settings) {
        @Override
        public boolean handleResponse(Response<?> response) {
            return false;
        }

        @Override
        public boolean handleThrowable(Throwable throwable) {
            return false;
        }
    };

    /**
     * Wraps a status code and body in a retrofit HttpException as a failed call throws it;
     * Response.error supplies the status message the fallback cases expect.
     */
    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void failuresBecomeTheServersOrTheAppsMessage() {
        // A 422 with schema errors yields only the first schema message, and a 404 yields the
        // details field rather than the title.
        assertEquals("name: is required", processor.resolveMessage(http(422,
                "{\"errors\": [{\"schemaErrors\": [{\"message\": \"name: is required\"}, {\"message\": \"other\"}]}]}")));
        assertEquals("Event not found", processor.resolveMessage(http(404,
                "{\"errors\": [{\"title\": \"Not Found\", \"details\": \"Event not found\", \"status\": \"404\"}]}")));
        // a body the app cannot read gives the HTTP status message
        assertEquals("Response.error()", processor.resolveMessage(http(422, "{\"errors\": []}")));
        // An empty errors array and a non-JSON body both fall back to the exception's status
        // message.
        assertEquals("Response.error()", processor.resolveMessage(http(500, "<html>")));

        // 401 gives the bad-token string, 410 no message, a failed host lookup the offline string
        // and a plain IOException the generic error.
        assertEquals(context.getString(R.string.error_unsuccessful_login_bad_token), processor.resolveMessage(http(401, "")));
        assertNull(processor.resolveMessage(http(410, "")));
        assertEquals(context.getString(R.string.error_network_not_available_message),
                processor.resolveMessage(new UnknownHostException("api")));
        assertEquals(context.getString(R.string.application_error), processor.resolveMessage(new IOException("reset")));
        // With full messages on, the same IOException is reported as its own text, starting with
        // the class name and message.
        settings.setFullMessage(true);
        assertTrue(processor.resolveMessage(new IOException("reset")).startsWith("java.io.IOException: reset"));
    }

    @Test
    public void theSameErrorIsShownOnceUnlessForced() {
        List<String> shown = new ArrayList<>();
        BaseView view = new BaseView() {
            @Override
            public void showError(String errorMessage) {
                shown.add(errorMessage);
            }

            @Override
            public void showEmpty() {
                shown.add("empty");
            }
        };
        // Every call shows empty first. The first 404 then shows the server's message and returns
        // false; the identical second 404 shows only empty, so a repeated message is held back.
        // The offline error shows once, and passing true as the last argument shows it again.
        assertFalse(processor.handleError(http(404, "{\"errors\": [{\"details\": \"Event not found\"}]}"), view, null, false));
        processor.handleError(http(404, "{\"errors\": [{\"details\": \"Event not found\"}]}"), view, null, false);
        processor.handleError(new UnknownHostException("api"), view, null, false);
        processor.handleError(new UnknownHostException("api"), view, null, true);
        String offline = context.getString(R.string.error_network_not_available_message);
        assertEquals(List.of("empty", "Event not found", "empty", "empty", offline, "empty", offline), shown);
    }
}
