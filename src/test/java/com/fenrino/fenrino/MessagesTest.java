/*
 * Tests the readings list, a reading's detail page, rating, deleting, follow-up questions and
 * notification taps against the backend. order buys credit and places a reading or question
 * through the backend directly, and can post a reply as a reader would. detail reads an order back
 * from the backend to check what the page stored, and row lays out the list so its row views
 * exist. Several tests stop the backend mid-way to check failure alerts and that loading
 * indicators stop.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    /** Orders a reading and returns its id; a reader replies when a reply is given. */
    static String order(String endpoint, String reply) throws Exception {
        // Buys six credits first so the order can be paid for.
        call("buycredit.php", "cr", "6", "uuid", DEVICE_ID);
        call(endpoint, "uuid", DEVICE_ID, "name", "Ayşe", "surname", "Yılmaz", "gender", "Kadın",
                "relationship", "Evli", "dateofbirth", "01-01-1990", "question", "MESLEK Öğrenci Aşk?");
        // The newest order comes first, so index 0 is the one just placed.
        String id = orders().getJSONObject(0).getString("orderid");
        if (reply != null) {
            // Posting a reply marks the order as answered, as the reader's side does.
            call("reply.php", "orderid", id, "reply", reply);
        }
        return id;
    }

    static JSONObject detail(String id) {
        try {
            // The detail answer is an array; its first element is the order.
            return new JSONArray(call("getfortunedetail.php", "orderid", id, "uuid", DEVICE_ID)).getJSONObject(0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static MessageDetailsPage details(String id, int isQuestion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailsPage.class)
                .putExtra("ORDERID", id).putExtra("isQuestion", isQuestion);
        MessageDetailsPage page = Robolectric.buildActivity(MessageDetailsPage.class, intent).setup().get();
        // The rating area becomes visible once the detail has loaded, so the returned page is
        // ready to use.
        waitFor(() -> page.rating_layout.getVisibility() == View.VISIBLE);
        return page;
    }

    static View row(MessagePage page, int position) {
        RecyclerView list = page.recyclerView;
        // RecyclerView creates row views only after measure and layout; a 1080 × 1920 area fits
        // the rows these tests need, so getChildAt finds them by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void readingsListMarksWaitingRepliedAndQuestionRows() throws Exception {
        // Three orders in this sequence, so the list shows the question first and the waiting
        // reading last.
        String waiting = order("sendfortune.php", null);
        String replied = order("sendfortune.php", "Yolun açık.");
        String question = order("sendfortunequestion.php", "Evet.");
        MessagePage page = open(MessagePage.class);
        waitFor(() -> page.recyclerView.getAdapter() != null && page.recyclerView.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, page.loadingAnim.getVisibility());

        View first = row(page, 0);
        View last = row(page, 2);
        assertEquals(question, ((android.widget.TextView) first.findViewById(R.id.order_id)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.fortune_star).getVisibility());
        assertEquals(waiting, ((android.widget.TextView) last.findViewById(R.id.order_id)).getText().toString());
        // A reading still waiting for a reply is labelled, drawn at half opacity and opens nothing
        // when tapped.
        assertTrue(((android.widget.TextView) last.findViewById(R.id.create_date)).getText().toString().endsWith(" - Cevaplanıy..."));
        assertEquals(0.5f, last.getAlpha(), 0);
        last.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        row(page, 1).findViewById(R.id.see_button).performClick();
        Intent open = next(page);
        assertEquals("MessageDetailsPage", pageOf(open));
        assertEquals(replied, open.getStringExtra("ORDERID"));

        // A fourth order must appear after a refresh, and the refresh spinner must stop.
        order("sendfortune.php", null);
        page.onRefresh();
        waitFor(() -> page.recyclerView.getAdapter().getItemCount() == 4);
        assertFalse(page.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void emptyViewGivesWayToReadingsAndFailedLoadsStopSpinning() throws Exception {
        MessagePage page = open(MessagePage.class);
        // With no orders the empty view shows and the list hides; an order turns that around.
        waitFor(() -> page.no_messages.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.recyclerView.getVisibility());

        order("sendfortune.php", null);
        page.onRefresh();
        waitFor(() -> page.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, page.recyclerView.getVisibility());
        assertEquals(View.GONE, page.no_messages.getVisibility());

        // With the server stopped the refresh fails: the spinner stops and the load-failed alert
        // shows.
        backend.stop(0);
        page.mSwipeRefreshLayout.setRefreshing(true);
        page.onRefresh();
        waitFor(() -> !page.mSwipeRefreshLayout.isRefreshing());
        assertEquals(LOAD_FAILED, alertMessage());
        MessagePage offline = open(MessagePage.class);
        waitFor(() -> offline.loadingAnim.getVisibility() == View.GONE);
    }

    @Test
    public void replyIsShownReadAndRated() throws Exception {
        String id = order("sendfortune.php", "Yolun açık.");
        MessageDetailsPage page = details(id, 0);
        assertEquals("Yolun açık.", page.fortune_details.getText().toString());
        assertEquals(View.VISIBLE, page.special_layout_from_details.getVisibility());
        // Opening a replied reading marks it read in the backend.
        assertEquals(1, detail(id).getInt("isRead"));

        // A rating of zero is refused with an alert and nothing is sent.
        page.sendRating.performClick();
        assertEquals("En az 1 puan vermelisiniz. Lütfen tekrar deneyin :)", alertMessage());

        page.ratingBar.setRating(5);
        page.rating_comment.setText("Harika");
        page.sendRating.performClick();
        // Rating a reading sets showRating, hides the send button and stores the stars but an
        // empty comment.
        assertTrue(prefs().getBoolean("showRating", false));
        assertEquals(View.GONE, page.sendRating.getVisibility());
        waitFor(() -> detail(id).optInt("rating") == 5);
        assertEquals("", detail(id).getString("comment"));

        // Reopened, a rated reading shows its rating as an indicator only.
        MessageDetailsPage rated = details(id, 0);
        assertTrue(rated.ratingBar.isIndicator());
        assertEquals(View.GONE, rated.sendRating.getVisibility());
    }

    @Test
    public void questionRatingsCarryTheComment() throws Exception {
        String id = order("sendfortunequestion.php", "Evet.");
        // For a question (isQuestion 1) the comment is stored and showRating is not set.
        MessageDetailsPage page = details(id, 1);
        page.ratingBar.setRating(3);
        page.rating_comment.setText("Teşekkürler");
        page.sendRating.performClick();
        waitFor(() -> detail(id).optString("comment").equals("Teşekkürler"));
        assertFalse(prefs().getBoolean("showRating", true));
    }

    @Test
    public void deletingAfterConfirmClosesThePage() throws Exception {
        String id = order("sendfortune.php", "Yolun açık.");
        MessageDetailsPage page = details(id, 0);
        page.delete_fortune.performClick();
        // Confirming the alert deletes the order and closes the page.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        assertEquals(0, orders().length());

        backend.stop(0);
        // Offline, the page stops its loading animation and shows the load-failed alert.
        MessageDetailsPage offline = open(MessageDetailsPage.class, "ORDERID", id);
        waitFor(() -> offline.loadingAnim.getVisibility() == View.GONE);
        assertEquals(LOAD_FAILED, alertMessage());
    }

    @Test
    public void followUpQuestionGoesWithTheReading() throws Exception {
        String id = order("sendfortune.php", "Yolun açık.");
        MessageDetailsPage page = details(id, 0);
        page.send_special_from_details.performClick();
        // The follow-up page receives the reading's id as fortuneid.
        Intent ask = next(page);
        assertEquals(id, ask.getStringExtra("fortuneid"));

        AskQuestion question = Robolectric.buildActivity(AskQuestion.class, ask).setup().get();
        // The form is usable only after the profile name and credit have loaded.
        waitFor(() -> "Ayşe".equals(question.firstname) && "6".equals(question.sharedCredit));
        question.spinner_job.setSelection(2);
        question.ask_que_area.setText("Ya sonra?");
        question.send_question.performClick();
        assertEquals("SuccessPage", pageOf(next(question)));
        // The new order records the reading it follows.
        assertEquals(id, orders().getJSONObject(0).getString("follows"));

        call("buycredit.php", "cr", "6", "uuid", DEVICE_ID);
        AskQuestion offline = Robolectric.buildActivity(AskQuestion.class, ask).setup().get();
        waitFor(() -> "Ayşe".equals(offline.firstname) && "6".equals(offline.sharedCredit));
        // Stopped after the form loaded, so only sending fails: the not-sent alert shows and no
        // page starts.
        backend.stop(0);
        offline.spinner_job.setSelection(2);
        offline.ask_que_area.setText("Ya sonra?");
        offline.send_question.performClick();
        waitFor(() -> NOT_SENT.equals(alertMessage()));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void notificationOpensItsReadingAndBackGoesHome() throws Exception {
        String id = order("sendfortune.php", "Yolun açık.");
        // A notification without chatid opens nothing; with chatid it opens that order's detail
        // page.
        OneSignal.handleNotificationOpen(new JSONObject().put("other", "1"), null);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        OneSignal.handleNotificationOpen(new JSONObject().put("chatid", id), null);
        settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("ORDERID"));
        MessageDetailsPage page = Robolectric.buildActivity(MessageDetailsPage.class, open).setup().get();
        waitFor(() -> page.fortune_details.getText().toString().equals("Yolun açık."));
        page.back_btn.performClick();
        // Back from a page opened by a notification goes to the main page and finishes this one.
        assertEquals("MainActivity", pageOf(next(page)));
        assertTrue(page.isFinishing());
    }
}
