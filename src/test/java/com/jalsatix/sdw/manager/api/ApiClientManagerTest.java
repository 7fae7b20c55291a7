/*
 * Drives ApiClientManager's calls against the mock server and checks both the HTTP requests it
 * sends and the listener callbacks it makes. Each test first fixes the device id and push token,
 * so push bodies are known in advance. Replies arrive on the main looper, so tests poll with await
 * and record callbacks in heard. The cases cover success and HTTP error codes for subscribe and
 * unsubscribe, a null listener, a dropped connection, the location PUT, and log posts that pick up
 * the current cookie on each call.
 */
package com.jalsatix.sdw.manager.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.jalsatix.sdw.ReachServerTest;
import com.jalsatix.sdw.SDWApplication;
import com.jalsatix.sdw.listener.OnSubscribeListener;
import com.jalsatix.sdw.listener.OnUnsubscribeListener;
import com.jalsatix.sdw.manager.SharedPreferencesManager;
import com.jalsatix.sdw.manager.api.models.LogMobile;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ApiClientManagerTest extends ReachServerTest {
    private static final String IDENTITY = "Reach-Mobile-Identity-Token";
    /**
     * Callback names in arrival order, filled by Listener and read by the assertions.
     */
    private final List<String> heard = new ArrayList<>();
    private final Listener listener = new Listener();
    private final SharedPreferencesManager preferences = new SharedPreferencesManager(SDWApplication.getAppContext());
    private ApiClientManager manager;

    /**
     * One listener serves both push calls; a failure records the HTTP status code, for example
     * "subscribe failed 404".
     */
    private class Listener implements OnSubscribeListener, OnUnsubscribeListener {
        public void onSubscribeSucceed() {
            heard.add("subscribed");
        }

        public void onSubscribeFailed(int code) {
            heard.add("subscribe failed " + code);
        }

        public void onUnsubscribeSucceed() {
            heard.add("unsubscribed");
        }

        public void onUnsubscribeFailed(int code) {
            heard.add("unsubscribe failed " + code);
        }
    }

    @Before
    public void setUp() {
        // Sets the ANDROID_ID and push token that end up in the subscription body.
        Settings.Secure.putString(SDWApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        preferences.savePushToken("token-1");
        manager = new ApiClientManager();
    }

    /**
     * Runs a push call against a 200 and then a 404 reply and returns what the listener heard.
     */
    private List<String> pushCall(Runnable call, String path) throws Exception {
        // Queued in order: the first call gets a 200 and reports success, and the second gets a
        // 404 and reports failure with that code.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(404));
        for (int i = 1; i <= 2; i++) {
            call.run();
            RecordedRequest request = take();
            assertEquals(path, request.getPath());
            assertEquals("{\"subscription\":{\"deviceId\":\"device-1\",\"pushToken\":\"token-1\"}}", request.getBody().readUtf8());
            // Push calls carry no identity header, unlike the config and log calls.
            assertNull(request.getHeader(IDENTITY));
            // Copies the index into an effectively final local for the lambda; the wait ends once
            // the i-th callback has arrived, for example two entries after the 404.
            int count = i;
            await(() -> heard.size() == count);
        }
        return heard;
    }

    @Test
    public void subscribeReportsStatus() throws Exception {
        assertEquals(List.of("subscribed", "subscribe failed 404"),
                pushCall(() -> manager.subscribe(listener), "/reach/api/push/mobile/subscribe"));
    }

    @Test
    public void unsubscribeReportsStatus() throws Exception {
        assertEquals(List.of("unsubscribed", "unsubscribe failed 404"),
                pushCall(() -> manager.unsubscribe(listener), "/reach/api/push/mobile/unsubscribe"));
    }

    @Test
    public void nullListenerAndTransportFailureCallNoListener() throws Exception {
        server.enqueue(new MockResponse());
        // On a successful reply, a null listener has to be skipped without throwing.
        manager.subscribe(null);
        take();
        // The stage build's request log tells when the reply has been read
        await(() -> ShadowLog.getLogsForTag("OkHttp").stream().anyMatch(log -> log.msg.startsWith("<-- END HTTP")));
        // Drains the subscribe callback so it does not run during the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped, the next call fails in transport and reaches onFailure rather
        // than getting a status code.
        server.shutdown();
        manager.unsubscribe(listener);
        // The failure is logged under the ApiClientManager tag, and that log is the only sign that
        // it happened.
        await(() -> !ShadowLog.getLogsForTag("ApiClientManager").isEmpty());
        assertEquals("unsubscribe onFailure", ShadowLog.getLogsForTag("ApiClientManager").get(0).msg);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the null listener nor the transport failure produced a callback.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void updateLocationPutsCoordinates() throws Exception {
        server.enqueue(new MockResponse());
        manager.updateLocation(52.5, 13.25);
        RecordedRequest request = take();
        // Checking the whole request line pins down both the PUT method and the path.
        assertEquals("PUT /reach/api/location HTTP/1.1", request.getRequestLine());
        assertEquals("{\"latitude\":52.5,\"longitude\":13.25}", request.getBody().readUtf8());
        // No cookie was saved, so the Cookie header is sent empty rather than left out.
        assertEquals("", request.getHeader("Cookie"));
        assertNull(request.getHeader(IDENTITY));
    }

    @Test
    public void sendLogPostsEntryWithCookieReadEachTime() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        preferences.saveCookie("session=1");
        manager.sendLog(new LogMobile("opened"));
        RecordedRequest request = take();
        assertEquals("POST /reach/api/mobile/logs HTTP/1.1", request.getRequestLine());
        assertEquals("{\"message\":\"opened\"}", request.getBody().readUtf8());
        // Log posts carry the identity token, as the config call does.
        assertEquals("YOUR_IDENTITY_TOKEN", request.getHeader(IDENTITY));
        assertEquals("session=1", request.getHeader("Cookie"));
        // The changed cookie must appear in the next request, so the cookie is read for each
        // request.
        preferences.saveCookie("session=2");
        manager.sendLog(new LogMobile("closed"));
        assertEquals("session=2", take().getHeader("Cookie"));
    }
}
