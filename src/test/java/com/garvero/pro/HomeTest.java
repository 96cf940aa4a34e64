/*
 * Robolectric tests for the Home screen, run against the server that ServerTest starts for each
 * test. They cover account and job display together with the active switch, the profile dialog
 * that changes phone and password, the behaviour when every request gets 503, and signing out from
 * the toolbar. Each test stores a signed-in state with signIn(), builds HomeActivity and polls
 * with waitUntil until the asynchronous replies have filled the views. Effects on the server are
 * checked by signing in again through api() with profile().
 */
package com.garvero.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.Login.LoginActivity;
import com.garvero.pro.Order.OrderActivity;
import com.garvero.pro.Rest.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: Home, profile, sign out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    /**
     * Returns only once the current-job list holds its single row, so callers start after that
     * reply has been bound.
     */
    private HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> rows(home, R.id.jobList) == 1);
        return home;
    }

    /** The profile that signing in with this pair gives, or null when it is refused. */
    private JSONObject profile(String password) throws Exception {
        // execute() runs the call synchronously on the test thread, not through the main-looper
        // executor. Any status other than "success" yields null.
        JSONObject reply = new JSONObject(api().doLogin("budi@example.com", password).execute().body().string());
        return reply.getString("status").equals("success") ? reply.getJSONArray("response").getJSONObject(0) : null;
    }

    @Test
    public void homeShowsAccountAndJobsAndGatesThemOnTheSwitch() throws Exception {
        signIn();
        HomeActivity home = home();
        TextView deposit = home.findViewById(R.id.deposit);
        TextView rating = home.findViewById(R.id.rating);
        Button newJob = home.findViewById(R.id.newjob);
        ImageView avatar = home.findViewById(R.id.avatar);
        // The views fill asynchronously, so all four conditions are polled together before
        // anything is asserted.
        waitUntil(() -> deposit.length() > 0 && rating.length() > 0 && avatar.getDrawable() != null
                && newJob.getText().toString().equals("New Job (2)"));
        // The pattern accepts an optional space after Rp and an optional ",00", so the check does
        // not depend on how the currency is formatted.
        assertTrue(deposit.getText().toString(), deposit.getText().toString().matches("Rp\\s?150\\.000(,00)?"));
        assertEquals("4.5", rating.getText().toString());
        assertEquals("INV-103", rowText(home, R.id.jobList, 0));

        clickRow(home, R.id.jobList, 0);
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The extra carries the job as JSON text, so the check looks for the invoice key and value
        // inside it.
        assertTrue(order.getStringExtra("jobDetail").contains("\"invoice\":\"INV-103\""));

        ((Switch) home.findViewById(R.id.actived)).setChecked(false);
        // Unchecking the switch must write false to preferences at once, without waiting on any
        // reply.
        assertFalse(new SharedPrefManager(home).getSPAktif());
        newJob.performClick();
        assertEquals("Status Inactive", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.more).performClick();
        clickRow(home, R.id.jobList, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Three toasts are expected, one each for the newjob tap, the more button and the row tap
        // while inactive; the row tap must start nothing.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /**
     * Opens the profile dialog by tapping the avatar, fills the three fields and presses send. The
     * dialog is returned so callers can read field errors.
     */
    private AlertDialog openProfile(HomeActivity home, String phone, String newPass, String rePass) {
        home.findViewById(R.id.avatar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.newpass)).setText(newPass);
        ((EditText) dialog.findViewById(R.id.repass)).setText(rePass);
        dialog.findViewById(R.id.send).performClick();
        return dialog;
    }

    @Test
    public void profileChangesPhoneAndPassword() throws Exception {
        SharedPrefManager prefs = signIn();
        HomeActivity home = home();
        openProfile(home, "089911112222", "baru123", "baru123");
        // A successful update is expected to start HomeActivity again and store the new phone
        // locally.
        assertEquals(HomeActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        assertEquals("089911112222", prefs.getSpPhone());
        // The server side is polled by actually signing in with the new password. BooleanSupplier
        // cannot throw checked exceptions, so failures are rethrown as AssertionError.
        waitUntil(() -> {
            try {
                return profile("baru123") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("089911112222", profile("baru123").getString("phone"));
        // The old password must now be refused.
        assertNull(profile("rahasia"));
    }

    @Test
    public void mismatchedPasswordsShowErrorAndSendNothing() throws Exception {
        SharedPrefManager prefs = signIn();
        HomeActivity home = home();
        AlertDialog dialog = openProfile(home, "089911112222", "baru123", "lain456");
        assertEquals("New password not match", ((EditText) dialog.findViewById(R.id.repass)).getError().toString());
        // There is no reply to wait for, so 300 ms of looper time is let pass before checking that
        // nothing was started or stored.
        long until = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("081234567890", prefs.getSpPhone());
        // The server still answers the old password with the old phone, which shows that no update
        // was sent.
        assertEquals("081234567890", profile("rahasia").getString("phone"));
    }

    @Test
    public void failedRequestsDismissSpinnerAndSaveNoProfile() throws Exception {
        SharedPrefManager prefs = signIn();
        // Every request from here on gets 503.
        serverUnavailable();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The spinner must close even though its requests failed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        openProfile(home, "089911112222", "baru123", "baru123");
        // settle() waits for the HTTP calls to end and runs their callbacks before anything is
        // checked.
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("081234567890", prefs.getSpPhone());
        assertEquals("password gagal diperbarui..", ShadowToast.getTextOfLatestToast());

        // With the server stopped and the base URL pointed back at it, requests cannot connect at
        // all, and a fresh Home must still close its spinner.
        server.stop();
        System.setProperty(ApiClient.BASE_URL_SETTING, base + "/");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolbarSignsOut() throws Exception {
        SharedPrefManager prefs = signIn();
        HomeActivity home = home();
        // On Home the user item signs out: Login starts, Home finishes, and the flag is cleared so
        // the launcher shows its form again.
        home.findViewById(R.id.user).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(prefs.getSPSudahLogin());
    }
}
