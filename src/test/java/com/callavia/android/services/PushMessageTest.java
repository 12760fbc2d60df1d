/*
 * Robolectric tests for push handling and the simple message dialog. A data message to the
 * messaging service shows a dialog whose yes button starts the article screen. A new token is
 * expected at the server and in preferences only when a token was stored before it. The dialog
 * shows or hides its parts, calls its listeners, and keeps or drops itself across activity
 * recreation. Every helper first drains the main looper and then reads the fragment tagged
 * "dialog" from a fragment manager.
 */
package com.callavia.android.services;

import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.db.Prefs;
import com.callavia.android.fragments.DialogSimpleMessage;
import com.callavia.android.fragments.HomeTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushMessageTest extends TestSupport {

    /**
     * Each call builds a new service and runs its onCreate; the tests make one per message or
     * token rather than reusing one.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * The looper is drained first so that a pending show or dismiss is committed. With no fragment
     * tagged "dialog", the call on the null cast fails with a NullPointerException.
     */
    private static View shown(FragmentManager fm, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogSimpleMessage) fm.findFragmentByTag("dialog")).requireView().findViewById(id);
    }

    /**
     * Buttons are TextViews too, so this also reads button labels.
     */
    private static String text(FragmentManager fm, int id) {
        return ((TextView) shown(fm, id)).getText().toString();
    }

    /**
     * Returns only the HTTP status: the asserts expect 200 for a token the server knows and 404
     * for one it never got. The token is appended to the query unencoded.
     */
    private static int listed(String token) throws Exception {
        return ((HttpURLConnection) new URL("https://news-site.example/tncms/webservice/v1/app/notification?action=list&token=" + token)
                .openConnection()).getResponseCode();
    }

    @Test
    public void messageWithDataShowsDialogWhoseYesOpensArticle() {
        TabActivity activity = HomeTest.startApp();
        FragmentManager fm = activity.getSupportFragmentManager();
        // A message with no data must show nothing; the idle lets any posted show run before the
        // null check.
        service().onMessageReceived(new RemoteMessage(new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("dialog"));

        Bundle data = new Bundle();
        data.putString("asset_title", "Storm <b>update</b>");
        data.putString("asset_id", "a1b2c3d4-0001");
        service().onMessageReceived(new RemoteMessage(data));
        // The title is shown with its HTML tags removed: "Storm <b>update</b>" becomes "Storm
        // update".
        assertEquals("Storm update", text(fm, R.id.tvMessage));
        // Yes must both start the article screen and dismiss the dialog; the dismissal is seen
        // only after the looper is drained.
        shown(fm, R.id.bYes).performClick();
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("dialog"));
    }

    @Test
    public void newTokenIsRegisteredAndStoredOnlyAfterAnEarlierOne() throws Exception {
        // Order matters: this token arrives while no token is stored, so it must never reach the
        // server. The next one arrives after Prefs holds token-old.
        service().onNewToken("token-unsent");
        Prefs.setFirebaseToken("token-old");
        service().onNewToken("token-new");
        // Reads the raw "callavia" preferences file rather than Prefs; the "" default makes a
        // missing key compare unequal instead of giving null.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("callavia", Context.MODE_PRIVATE).getString("firebase_token", "").equals("token-new"));
        assertEquals(200, listed("token-new"));
        assertEquals(404, listed("token-unsent"));
    }

    @Test
    public void dialogShowsItsPartsAndEveryButtonCloses() {
        FragmentManager fm = Robolectric.buildActivity(TabActivity.class).setup().get().getSupportFragmentManager();
        List<String> heard = new ArrayList<>();
        // No no-label is set here, so the no button must be hidden.
        new DialogSimpleMessage.Builder().setTitle("Alert").setMessage("<i>Hi</i> there").setYesMessage("Go")
                .setYesListener(() -> heard.add("yes")).setDismissListener(() -> heard.add("dismiss")).show(fm);
        assertEquals("Alert", text(fm, R.id.tvHeader));
        assertEquals("Hi there", text(fm, R.id.tvMessage));
        assertEquals("Go", text(fm, R.id.bYes));
        assertEquals(View.GONE, shown(fm, R.id.bNo).getVisibility());
        // Closing by yes fires the yes listener before the dismiss listener, as the final list
        // order checks.
        shown(fm, R.id.bYes).performClick();

        new DialogSimpleMessage.Builder().setNoMessage("Later").setNoListener(() -> heard.add("no"))
                .setDismissListener(() -> heard.add("dismiss")).show(fm);
        assertEquals(View.GONE, shown(fm, R.id.tvHeader).getVisibility());
        assertEquals("Later", text(fm, R.id.bNo));
        shown(fm, R.id.bNo).performClick();

        // With only a dismiss listener and closed by cancel rather than a button, the dialog still
        // reports dismiss and removes its fragment.
        new DialogSimpleMessage.Builder().setDismissListener(() -> heard.add("dismiss")).show(fm);
        // Without this idle the show is not yet committed and findFragmentByTag returns null.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogSimpleMessage) fm.findFragmentByTag("dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("dialog"));
        // Five entries show that each close fires dismiss once, after that button's own listener.
        assertEquals(Arrays.asList("yes", "dismiss", "no", "dismiss", "dismiss"), heard);

        // a rotation keeps the dialog whole; made anew from saved state after the process ended, it closes
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        new DialogSimpleMessage.Builder().setMessage("Kept").setYesListener(() -> heard.add("kept")).show(controller.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as on a rotation; the rebuilt fragment
        // manager must still hold the dialog and its text.
        controller.recreate();
        FragmentManager rotated = controller.get().getSupportFragmentManager();
        assertEquals("Kept", text(rotated, R.id.tvMessage));
        Bundle state = new Bundle();
        // Stops the recreated activity to capture its saved state, then brings it back to resumed
        // so its buttons still respond below.
        controller.pause().stop().saveInstanceState(state).start().resume();
        FragmentManager restored = Robolectric.buildActivity(TabActivity.class).setup(state).get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.findFragmentByTag("dialog"));
        // The recreated dialog still calls the listener given before the recreate.
        shown(rotated, R.id.bYes).performClick();
        assertEquals("kept", heard.get(heard.size() - 1));
    }
}
