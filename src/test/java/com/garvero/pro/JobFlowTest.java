/*
 * Robolectric tests for history, order detail and finishing a job, run against the per-test server
 * from ServerTest. One helper builds HistoryActivity and waits until both of its lists reach given
 * row counts. Another opens the first current job from Home and passes the intent Home starts on
 * to OrderActivity, then waits for two additional-service rows. The last test switches to a 503
 * server and feeds OrderActivity a hand-altered job, then checks that nothing is filled, shown or
 * started.
 */
package com.garvero.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvero.pro.History.HistoryActivity;
import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.NewJob.JobActivity;
import com.garvero.pro.Order.OrderActivity;
import com.garvero.pro.Rest.ApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: history, order, finish. */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest extends ServerTest {

    /**
     * current and past are the expected row counts for history and history2. The helper times out
     * if either count never matches.
     */
    private HistoryActivity history(int current, int past) throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitUntil(() -> rows(history, R.id.history) == current && rows(history, R.id.history2) == past);
        return history;
    }

    /** Opens the first current job from Home, as a tap on its row does. */
    private OrderActivity order() throws Exception {
        // Going through Home means OrderActivity receives the extra exactly as Home writes it, not
        // a hand-made one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> rows(home, R.id.jobList) == 1);
        clickRow(home, R.id.jobList, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        waitUntil(() -> rows(order, R.id.addin) == 2);
        return order;
    }

    /**
     * A tap on a past row is expected to open an AlertDialog, and the latest one recorded is
     * returned.
     */
    private AlertDialog openPast(HistoryActivity history, int position) {
        clickRow(history, R.id.history2, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsBothListsAndDoneDialog() throws Exception {
        signIn();
        HistoryActivity history = history(1, 1);
        // The newjob count arrives from its own reply, so it is polled separately from the lists.
        waitUntil(() -> ((Button) history.findViewById(R.id.newjob)).getText().toString().equals("New Job (2)"));
        assertEquals("INV-103", rowText(history, R.id.history, 0));
        assertEquals("INV-104", rowText(history, R.id.history2, 0));

        AlertDialog dialog = openPast(history, 0);
        assertEquals("Done", text(dialog, R.id.stat));
        // A done job shows its feedback block with review and rating. The 0.01 tolerance absorbs
        // float rounding of the rating.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback).getVisibility());
        assertEquals("Quick and tidy", text(dialog, R.id.review));
        assertEquals(4.5f, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        clickRow(history, R.id.history, 0);
        Intent order = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("jobDetail").contains("\"invoice\":\"INV-103\""));

        // Here the user item goes Home and finishes, whereas on Home it signs out.
        history.findViewById(R.id.user).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void orderShowsJobAndStartsDirectionsCallAndText() throws Exception {
        signIn();
        OrderActivity order = order();
        assertEquals("Dewi", ((TextView) order.findViewById(R.id.member)).getText().toString());
        // The same currency pattern as the deposit check: optional space and optional cents.
        assertTrue(((TextView) order.findViewById(R.id.harga)).getText().toString().matches("Rp\\s?450\\.000(,00)?"));
        ListView addin = order.findViewById(R.id.addin);
        // getView is called directly with a null convertView to read the first additional-service
        // row.
        View row = addin.getAdapter().getView(0, null, addin);
        assertEquals("Sofa Cleaning", ((TextView) row.findViewById(R.id.serv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.rate)).getText().toString().matches("Rp\\s?75\\.000(,00)?"));

        order.findViewById(R.id.map).performClick();
        Intent map = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The destination is the job's coordinates, with the origin left to the device's current
        // location.
        assertEquals("https://maps.google.com/maps/dir/?api=1&origin=Current+Location&destination=-6.1754,106.8272",
                map.getDataString());
        order.findViewById(R.id.call).performClick();
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:081300000103", call.getDataString());
        order.findViewById(R.id.message).performClick();
        assertEquals("sms:081300000103", shadowOf(order).getNextStartedActivity().getDataString());
    }

    @Test
    public void finishMovesJobIntoHistoryAsDone() throws Exception {
        signIn();
        OrderActivity order = order();
        order.findViewById(R.id.finish).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStart(order).getComponent().getClassName());
        assertEquals("pekerjaan selesai", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());

        // After finishing, no current jobs remain, and the finished invoice is first of two past
        // rows, shown as Done.
        HistoryActivity history = history(0, 2);
        assertEquals("INV-103", rowText(history, R.id.history2, 0));
        AlertDialog dialog = openPast(history, 0);
        assertEquals("Done", text(dialog, R.id.stat));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback).getVisibility());
    }

    @Test
    public void errorRepliesAndPartialJobLeaveHistoryAndOrderOpenAndJobCurrent() throws Exception {
        signIn();
        // The job is taken from the working server as currentJob returns it, then turned back into
        // JSON with Gson so that fields can be removed or changed.
        JSONObject job = new JSONObject(new Gson().toJson(api().currentJob("7").execute().body().getListDataJob().get(0)));
        // Dropping maps and giving a fractional grand_total make a partial job that OrderActivity
        // must still open from the extra.
        job.remove("maps");
        job.put("grand_total", "450000.50");
        // From here every request gets 503, including the ones the three activities below send as
        // they are created.
        serverUnavailable();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Robolectric.buildActivity(JobActivity.class).setup();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("jobDetail", job.toString())).setup().get();
        order.findViewById(R.id.finish).performClick();
        settle();
        // All three lists stay unfilled when every reply is a 503.
        assertEquals(0, rows(history, R.id.history) + rows(history, R.id.history2) + rows(order, R.id.addin));
        assertNull(shadowOf(order).getNextStartedActivity());
        // The 503 from finish must produce neither a toast nor a new screen.
        assertEquals(0, ShadowToast.shownToastCount());
        // Calling still works because the number comes from the extra, not from the server.
        order.findViewById(R.id.call).performClick();
        assertEquals("tel:081300000103", shadowOf(order).getNextStartedActivity().getDataString());
        // Back on the working server, the job must still be current for uid 7, so the failed
        // finish changed nothing.
        System.setProperty(ApiClient.BASE_URL_SETTING, base + "/");
        assertEquals(1, api().currentJob("7").execute().body().getListDataJob().size());
    }
}
