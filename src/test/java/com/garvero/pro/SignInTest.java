/*
 * Robolectric tests for signing in, password reset and picking a new job, run against the per-test
 * server. The sign-in tests type into a fresh LoginActivity and press login, then check what it
 * starts, whether it finishes and what SharedPrefManager holds. The forgot-password tests fill
 * ForgetActivity and read the AlertDialog it shows. The last test picks the first offered job,
 * then checks that Home lists it as current and that the new-job count drops.
 */
package com.garvero.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garvero.pro.Forget.ForgetActivity;
import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.Login.LoginActivity;
import com.garvero.pro.NewJob.JobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 6: sign in, forgot password, new jobs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    /**
     * No signed-in flag is set here, so the form is shown. The reply is still pending when this
     * returns.
     */
    private LoginActivity typeSignIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void goodPairStoresProfileAndOpensHome() throws Exception {
        LoginActivity login = typeSignIn("budi@example.com", "rahasia");
        // The start comes from the asynchronous reply, so it is awaited rather than read at once.
        assertEquals(HomeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getSPSudahLogin());
        assertEquals("7", prefs.getSpUid());
        assertEquals("Budi Santoso", prefs.getSpUser());
        assertEquals("081234567890", prefs.getSpPhone());
        assertEquals(base + "/photo/7.png", prefs.getSpPhoto());

        // signed in: the launcher goes straight on to Home
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second launcher now starts Home inside onCreate, so the intent is present with no
        // waiting.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPairShowsMessageAndStays() throws Exception {
        LoginActivity login = typeSignIn("budi@example.com", "wrong");
        // The failure dialog is created in the reply callback, so it is polled for.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong email or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused pair must leave the flag false, so the next launch would show the form again.
        assertFalse(new SharedPrefManager(login).getSPSudahLogin());

        login.findViewById(R.id.forget).performClick();
        assertEquals(ForgetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private AlertDialog forget(String email, String phone) throws Exception {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.email)).setText(email);
        ((EditText) forget.findViewById(R.id.phone)).setText(phone);
        forget.findViewById(R.id.send).performClick();
        // The dialog appears only after the reply, so it is polled for.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forgotPasswordMatchingPairReturnsToLogin() throws Exception {
        AlertDialog dialog = forget("sari@example.com", "081298765432");
        assertEquals("Success", shadowOf(dialog).getTitle().toString());
        // The positive button of the Success dialog leads back to login. idle() runs what the
        // click posted, and the intent is read from the application's shadow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forgotPasswordWrongPairFails() throws Exception {
        // A phone that does not match the email gets a Failed dialog and no navigation.
        AlertDialog dialog = forget("sari@example.com", "081234567890");
        assertEquals("Failed", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pickedNewJobBecomesCurrentJob() throws Exception {
        signIn();
        JobActivity jobs = Robolectric.buildActivity(JobActivity.class).setup().get();
        // Two offered jobs are expected, with INV-101 first.
        waitUntil(() -> rows(jobs, R.id.jobList) == 2);
        assertEquals("INV-101", rowText(jobs, R.id.jobList, 0));
        clickRow(jobs, R.id.jobList, 0);
        // pick() starts Home from its reply, so the start is awaited, and the toast carries the
        // server's message.
        assertEquals(HomeActivity.class.getName(), waitForStart(jobs).getComponent().getClassName());
        assertEquals("Job INV-101 is yours", ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home now shows two current jobs with the picked one first, and the new-job count falls
        // from 2 to 1.
        waitUntil(() -> rows(home, R.id.jobList) == 2);
        assertEquals("INV-101", rowText(home, R.id.jobList, 0));
        waitUntil(() -> "New Job (1)".equals(((android.widget.Button) home.findViewById(R.id.newjob)).getText().toString()));
    }
}
