/*
 * Tests the feedback form against a local stub server that appends each received body as one line
 * to a log file. It covers a successful send, the form's own empty-field checks, and a server
 * refusal. It also covers a failed connection, which must leave the form usable. Each sending test
 * taps Send and then polls the main looper until the send ends or a toast appears. Counting the
 * log lines first keeps earlier entries out of the checks.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stubserver.LocalServer;
import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    /**
     * The stub server's log path comes from a system property, with target/feedback.log as the
     * fallback.
     */
    private static final Path LOG = Paths.get(System.getProperty("stub.server.feedbackFile", "target/feedback.log"));

    /**
     * Builds a fresh, resumed form and fills both fields, so each test starts without earlier
     * input.
     */
    private static FeedActivity open(String title, String description) {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.TextTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.TextDescription)).setText(description);
        return activity;
    }

    private static String field(FeedActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps Send and waits (bounded) until the answer, or the failure, is handled on the main thread. */
    private static void send(FeedActivity activity) throws InterruptedException {
        activity.findViewById(R.id.SendEmail).performClick();
        // Stops after 20 seconds, once isSending turns false, or once any toast has been shown;
        // whichever comes first.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && activity.isSending && ShadowToast.getTextOfLatestToast() == null; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> log() throws Exception {
        // An absent log counts as empty, so the first send of a run still yields a size of 0 to
        // compare against.
        return Files.exists(LOG) ? Files.readAllLines(LOG) : List.of();
    }

    @Test
    public void sendsTheFeedbackFormAndShowsTheAnswer() throws Exception {
        LocalServer.start();
        FeedActivity activity = open("Crash", "It closes on save");
        // Lines already in the log from earlier sends are skipped by remembering the size before
        // this one.
        int sent = log().size();
        send(activity);

        assertEquals(sent + 1, log().size());
        // The posted body must match this exact JSON, key order and device values included; under
        // Robolectric the model is robolectric and sdk is 35.
        assertEquals("{\"app_name\":\"Couple Suit Editor\",\"package_name\":\"traditional.couple.suit.editor\",\"title\":\"Crash\","
                + "\"description\":\"It closes on save\",\"model\":\"robolectric\",\"sdk\":\"35\",\"version\":\"1.0\"}", log().get(sent));
        assertEquals("Feedback received", ShadowToast.getTextOfLatestToast());
        // Both fields are cleared after a successful send.
        assertEquals("", field(activity, R.id.TextTitle) + field(activity, R.id.TextDescription));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        // Each check fires before any network work, so no progress dialog is ever created; the
        // title is checked before the description.
        FeedActivity activity = open("", "text");
        activity.findViewById(R.id.SendEmail).performClick();
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.TextTitle)).setText("title");
        ((EditText) activity.findViewById(R.id.TextDescription)).setText("");
        activity.findViewById(R.id.SendEmail).performClick();
        assertEquals("Please enter a description.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.progressDialog);
    }

    @Test
    public void aRefusedAnswerKeepsTheFormAndSaysWhy() throws Exception {
        // Blank text passes the screen's own check; the server answers status false
        LocalServer.start();
        // A single space is not empty to the form, so the request goes out and the refusal comes
        // from the server.
        FeedActivity activity = open(" ", "details");
        send(activity);
        assertFalse(activity.isSending);
        assertFalse(activity.progressDialog.isShowing());
        // On a refusal the description is kept so the user can edit and resend, and the server's
        // message is shown.
        assertEquals("details", field(activity, R.id.TextDescription));
        assertEquals("title and description are required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureAsksForStoreFeedbackAndLetsTheUserTryAgain() throws Exception {
        // Starting and then stopping the server leaves nothing listening, so the connection fails;
        // finally restarts it for tests that follow.
        LocalServer.start().stop();
        try {
            FeedActivity activity = open("Crash", "details");
            send(activity);
            assertEquals("Please send feedback in playstore", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.progressDialog.isShowing());
            // Clearing the toast shows that the second send ran and failed on its own rather than
            // reusing the first message.
            ShadowToast.reset();
            send(activity);
            assertEquals("Please send feedback in playstore", ShadowToast.getTextOfLatestToast());
        } finally {
            LocalServer.start();
        }
    }
}
