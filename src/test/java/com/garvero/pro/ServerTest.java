/*
 * Base for the Robolectric tests. Before each test it starts a StandInServer on a free port that
 * serves files under stubs/server, and it sets ApiClient's base URL setting so the next
 * getClient() call rebuilds Retrofit for that port. After each test it stops that server and any
 * 503 server. The helpers write a signed-in state straight into SharedPrefManager, give a
 * synchronous API, and advance the main looper while polling so that Retrofit callbacks posted
 * there run. signIn() runs after startServer, so the stored photo URL carries this test's port.
 */
package com.garvero.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.stub.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Starts a fresh stand-in server for each test and points the app's base URL setting at it. */
public abstract class ServerTest {
    protected StandInServer server;
    protected String base;
    /**
     * Set only by serverUnavailable() and null otherwise, which is why stopServer checks it.
     */
    private HttpServer unavailable;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and server.port() reports the one chosen.
        server = new StandInServer(0, Paths.get("stubs/server"));
        base = "http://localhost:" + server.port();
        // Retrofit requires the base URL to end in '/'.
        System.setProperty(ApiClient.BASE_URL_SETTING, base + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        if (unavailable != null) {
            unavailable.stop(0);
        }
    }

    /** Points the app at a server that answers every request with 503, as one down for maintenance does. */
    protected void serverUnavailable() throws Exception {
        unavailable = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        unavailable.createContext("/", exchange -> {
            // A length of -1 sends no body, so every path gets a bare 503.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        // Activities created before this call keep the ApiInterface they already built, so only
        // objects made afterwards reach the 503 server.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + unavailable.getAddress().getPort() + "/");
    }

    /** The state that a sign-in as member 7 leaves, with the active switch on. */
    protected SharedPrefManager signIn() {
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        prefs.saveSPString(SharedPrefManager.SP_UID, "7");
        prefs.saveSPString(SharedPrefManager.SP_USER, "Budi Santoso");
        prefs.saveSPString(SharedPrefManager.SP_EMAIL, "budi@example.com");
        prefs.saveSPString(SharedPrefManager.SP_PHONE, "081234567890");
        prefs.saveSPString(SharedPrefManager.SP_PHOTO, base + "/photo/7.png");
        prefs.saveSPBoolean(SharedPrefManager.SP_SUDAH_LOGIN, true);
        // SP_SUDAH_LOGIN lets LoginActivity skip its form, and SP_IS_ACTIVE is the switch state
        // that Home gates on.
        prefs.saveSPBoolean(SharedPrefManager.SP_IS_ACTIVE, true);
        return prefs;
    }

    protected ApiInterface api() {
        // Built from the current client on every call, so it follows the latest base URL setting.
        return ApiClient.getClient().create(ApiInterface.class);
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is ten seconds. Each pass runs what is due over 10 ms of looper time, then
        // sleeps 10 ms of real time so network threads can deliver.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits until no request is queued or running, then runs the callbacks that they posted. */
    protected static void settle() throws InterruptedException {
        // This is the dispatcher of the client getClient() returns now, so it counts only calls
        // made since the last base URL change. The cast holds because Retrofit uses an
        // OkHttpClient when no call factory is set.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitUntil(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0);
        // idle() runs the callbacks the finished calls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStart(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array instead of being
        // read a second time.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static int rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // An unset adapter counts as zero rows, so this can be polled before the first reply
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The invoice shown in a list_current_job row. */
    protected static String rowText(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Requires an adapter to be set already; a null convertView makes getView inflate a fresh
        // row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.refid)).getText().toString();
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // performItemClick calls the list's item listener as a tap would, with the position also
        // given as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
