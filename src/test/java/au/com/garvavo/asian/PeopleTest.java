/*
 * Exercises the people screens against accounts, views, messages and payments placed in the test
 * backend: latest joined, viewed by, the message list, the conversation and the person dialog. It
 * asserts both what the screens show and what the backend records. Most tests seed data first,
 * through load or by adding rows straight to the backend's lists, then open a screen from the main
 * screen and wait for its rows. Shared helpers cover the three-person setup, message rows,
 * counting shown person dialogs, and a network-down pass. A caller must run that pass on a person
 * dialog it has already opened, together with that person's list row.
 */
package au.com.garvavo.asian;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.garvavo.asian.tools.Utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends AppTestBase {

    /**
     * Moves Bob by replacing the coordinates -33.8688 and 151.2093, so it relies on person()
     * writing those exact numbers; the later 713km checks rest on this move. His createdtime of
     * 1700000000 makes him the newest joiner, shown as 2023-11-14.
     */
    private static final String BOB_IN_MELBOURNE = person("2", "bob@example.com", "Bob", "M")
            .replace("-33.8688", "-37.8136").replace("151.2093", "144.9631").replace("}", ",createdtime:'1700000000'}");

    /**
     * Ann joined at 1600000000 (2020-09-13), before Bob. Cat gets showflag '0', so she must be
     * absent from the latest-joined list, though other lists can still name her.
     */
    private void givenAnnBobAndAHiddenCat() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F").replace("}", ",createdtime:'1600000000'}") + ","
                + BOB_IN_MELBOURNE + "," + person("3", "cat@example.com", "Cat", "F").replace("}", ",showflag:'0'}") + "]}");
    }

    @Test
    public void latestJoinedListsShownPeopleAndTheDialogShowsTheirAgeDistanceAndCountry() throws Exception {
        givenAnnBobAndAHiddenCat();
        LatestJoinedActivity latest = (LatestJoinedActivity) open(mainScreen("ann@example.com"), R.id.main_btn_latestjoined, LatestJoinedActivity.class);
        List<View> rows = rows((ListView) latest.findViewById(R.id.listView_latest100), 2);
        assertEquals(2, rows.size());
        // The newest joiner comes first: Bob, then Ann. Hidden Cat is not counted, hence two rows.
        assertEquals("Bob Lee at 2023-11-14", text(rows.get(0), R.id.singlelistview_latest100_description));
        assertEquals("Ann Lee at 2020-09-13", text(rows.get(1), R.id.singlelistview_latest100_description));

        // Opening a person records one view in the backend, with Bob (2) as the one viewed and Ann
        // (1) as the viewer; the last two asserts check this.
        rows.get(0).performClick();
        waitUntil(() -> backend.views.size() == 1);
        View person = dialog();
        assertEquals("Bob Lee", text(person, R.id.namecontent_dialog_datingperson_detail));
        // The age is worked out from 1990-05-01 to today in UTC rather than written as a fixed
        // number, so the check stays right as years pass.
        int age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now(ZoneOffset.UTC)).getYears();
        assertEquals(String.valueOf(age), text(person, R.id.agecontent_dialog_datingperson_detail));
        assertEquals("M", text(person, R.id.gender_dialog_datingperson_detail));
        assertEquals("N/A", text(person, R.id.jobcontent_dialog_datingperson_detail));
        assertEquals("713km away", text(person, R.id.distancecontent_dialog_datingperson_detail));
        assertEquals("Australia", text(person, R.id.country_dialog_datingperson_detail));
        assertEquals("Hi\nthere", text(person, R.id.dialog_datingperson_detail_aboutme));
        assertEquals("2", backend.views.get(0).getString("myaccount_id"));
        assertEquals("1", backend.views.get(0).getString("viewedbyaccount_id"));
    }

    @Test
    public void latestJoinedLoadsAPageAFlingUpToPageFive() throws Exception {
        // Besides Ann, 119 accounts are added without an id, 120 in all. That is enough for more
        // than five pages of 20.
        StringBuilder accounts = new StringBuilder(person("1", "ann@example.com", "Ann", "F"));
        for (int i = 2; i <= 120; i++) {
            accounts.append(",{email:'p").append(i).append("@example.com',firstname:'P").append(i).append("',lastname:'Q'}");
        }
        load("{accounts:[" + accounts + "]}");
        LatestJoinedActivity latest = (LatestJoinedActivity) open(mainScreen("ann@example.com"), R.id.main_btn_latestjoined, LatestJoinedActivity.class);
        ListView list = (ListView) latest.findViewById(R.id.listView_latest100);
        assertEquals(20, rows(list, 20).size());
        // With the first visible row at 10, 5 rows visible and 20 in total, 10 + 5 = 15 is below
        // 20, so the end is not reached and this scroll must load nothing.
        latest.onScroll(list, 10, 5, 20);
        assertEquals(20, list.getAdapter().getCount());
        // The four awaited loads of 20 below must end at exactly 100, so the list has to hold 20
        // rows again after this helper.
        pageTwoAfterAFailureThenRefresh(latest, list, R.id.swipeContainer_latest100, 20);
        // Pages 2 to 5 each add 20 rows, taking the list to 40, 60, 80 and 100. The sixth fling is
        // not awaited, since no page may follow the fifth. count is taken fresh on each pass
        // because the lambda needs an effectively final value.
        for (int page = 2; page <= 6; page++) {
            int count = list.getAdapter().getCount();
            fling(latest, list);
            if (page <= 5) {
                waitUntil(() -> list.getAdapter().getCount() == count + 20);
            }
        }
        // Once no dialog is showing, the total must still be 100, which shows the sixth fling
        // added nothing.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, list.getAdapter().getCount());
    }

    @Test
    public void personDialogSendsMessagesAndGiftsWhileCoinsLast() throws Exception {
        givenAnnBobAndAHiddenCat();
        LatestJoinedActivity latest = (LatestJoinedActivity) open(mainScreen("ann@example.com"), R.id.main_btn_latestjoined, LatestJoinedActivity.class);
        View bob = rows((ListView) latest.findViewById(R.id.listView_latest100), 2).get(0);
        bob.performClick();
        waitUntil(() -> backend.views.size() == 1);
        View person = dialog();

        // A send with an empty box only gives a toast. The typed message then reaches the backend
        // as its first message, addressed to Bob (2).
        click(person, R.id.mainactivitydialog_btn_sms);
        waitForToast("Please type a message.");
        ((android.widget.EditText) person.findViewById(R.id.mainactivitydialog_editext_sms)).setText("Hello Bob");
        click(person, R.id.mainactivitydialog_btn_sms);
        waitForToast("Message sent successfully.");
        assertEquals("Hello Bob", backend.messages.get(0).getString("sms"));
        assertEquals("2", backend.messages.get(0).getString("toaccount_id"));
        sendAndViewWhileTheNetworkIsDown(person, bob);

        // Ann starts with 2 coins, so the rose and the house each spend one. They are stored as
        // messages at indexes 1 and 2, leaving 0 coins.
        click(person, R.id.mainactivitydialog_btn_gift);
        View gifts = dialog();
        assertEquals("Your Coins: 2", text(gifts, R.id.dialog_buygifts_yourtotalcoins));
        click(gifts, R.id.dialog_buygifts_btn_send);
        waitForToast("Please choose a gift.");
        // After each send the gift dialog is opened again from the person dialog, and gifts is
        // reassigned so that the next click goes to the new dialog.
        for (int gift : new int[]{R.id.dialog_buygifts_image_rose, R.id.dialog_buygifts_image_house}) {
            click(gifts, gift);
            click(gifts, R.id.dialog_buygifts_btn_send);
            waitForToast("Gift sent successfully.");
            click(person, R.id.mainactivitydialog_btn_gift);
            gifts = dialog();
        }
        assertEquals("house", backend.messages.get(2).getString("giftpicture"));
        assertEquals("0", backend.accounts.get("1").getString("giftcoins"));
        // With 0 coins the wine must be refused: a toast asks Ann to buy coins and the stored
        // message count stays at 3.
        click(gifts, R.id.dialog_buygifts_image_wine);
        click(gifts, R.id.dialog_buygifts_btn_send);
        waitForToast("Please buy coins.");
        assertEquals(3, backend.messages.size());

        // The image button opens the watch-ads dialog, and that dialog's close button dismisses
        // it.
        click(person, R.id.mainactivitydialog_btn_image);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(dialog(), R.id.dialog_watchadsforcoins_btn_close);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Counts every person dialog shown so far, recognised by its name field, so that a caller can
     * tell whether a click opened a new one.
     */
    private static long personDialogsShown() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.namecontent_dialog_datingperson_detail) != null).count();
    }

    /** A message sent, and the person viewed again, while the network is down, each fail. */
    private void sendAndViewWhileTheNetworkIsDown(View person, View row) throws Exception {
        // The count is taken before the network goes down so the failed row tap can be shown to
        // open no further person dialog.
        long dialogs = personDialogsShown();
        networkDown();
        ((android.widget.EditText) person.findViewById(R.id.mainactivitydialog_editext_sms)).setText("Are you there?");
        click(person, R.id.mainactivitydialog_btn_sms);
        waitForToast("Message sent failed.");
        // Tapping the list row again must end in a network error toast instead of a new dialog.
        row.performClick();
        waitForToast("Network Error");
        assertEquals(dialogs, personDialogsShown());
        // Sets the app's REST address back to the backend, so later steps of the calling test
        // reach it again.
        Utils.remoteRestApiAddressWithPort = backend.base();
    }

    @Test
    public void viewedByShowsUnseenViewsWithARedDotUntilTapped() throws Exception {
        givenAnnBobAndAHiddenCat();
        // Cat (3) viewed Ann at 1600000000 and is marked seen; Bob (2) viewed her later, at
        // 1700000000, and is unseen. Newest first puts Bob on top with the red dot. Cat is listed
        // here even though she is hidden from latest joined.
        backend.views.add(new JSONObject().put("myaccount_id", "1").put("viewedbyaccount_id", "3").put("latestviewtime", "1600000000").put("isviewedflag", "1"));
        backend.views.add(new JSONObject().put("myaccount_id", "1").put("viewedbyaccount_id", "2").put("latestviewtime", "1700000000").put("isviewedflag", "0"));
        ViewedByActivity viewedBy = (ViewedByActivity) open(mainScreen("ann@example.com"), R.id.main_btn_viewedby, ViewedByActivity.class);
        List<View> rows = rows((ListView) viewedBy.findViewById(R.id.listView_viewedby), 2);
        assertEquals("Bob Lee at 2023-11-14", text(rows.get(0), R.id.singlelistview_viewedby_description));
        assertTrue(visible(rows.get(0), R.id.singlelistview_viewedby_reddot));
        assertFalse(visible(rows.get(1), R.id.singlelistview_viewedby_reddot));
        assertFalse(visible(viewedBy.getWindow().getDecorView(), R.id.viewedby_oops_nomessagecontactedlist));

        // The red dot must disappear as soon as the row is tapped, checked before any wait. The
        // backend flag of Bob's view (index 1) is checked only after his dialog has opened.
        rows.get(0).performClick();
        assertFalse(visible(rows.get(0), R.id.singlelistview_viewedby_reddot));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.namecontent_dialog_datingperson_detail) != null);
        assertEquals("Bob Lee", text(dialog(), R.id.namecontent_dialog_datingperson_detail));
        assertEquals("1", backend.views.get(1).getString("isviewedflag"));

        View person = dialog();
        ((android.widget.EditText) person.findViewById(R.id.mainactivitydialog_editext_sms)).setText("Hi Bob");
        click(person, R.id.mainactivitydialog_btn_sms);
        waitForToast("Message sent successfully.");
        sendAndViewWhileTheNetworkIsDown(person, rows.get(0));
    }

    @Test
    public void listsLoadTheNextPageOnTheUiThreadAgainAfterAFailureAndRefresh() throws Exception {
        // Ann gets 25 entries in each list: people 2 to 26 each viewed her and each sent her one
        // message, and she has 25 boost payments. 25 rows make one full page of 20 and a second
        // page of 5, which is the 5 passed to each helper call below.
        StringBuilder accounts = new StringBuilder(person("1", "ann@example.com", "Ann", "F"));
        StringBuilder payments = new StringBuilder();
        for (int i = 2; i <= 26; i++) {
            accounts.append(",").append(person(String.valueOf(i), "p" + i + "@example.com", "P" + i, "M"));
            // The comma goes only between entries, so the first payment has none in front of it.
            payments.append(i == 2 ? "" : ",").append("{account_id:'1',membershiporgiftorboost:'Boost 1 time',createdtime:'1700000000',amount:'100'}");
            // Each view time is 1700000000 plus i, so every row has a distinct time to sort on.
            backend.views.add(new JSONObject().put("myaccount_id", "1").put("viewedbyaccount_id", String.valueOf(i))
                    .put("latestviewtime", String.valueOf(1700000000 + i)).put("isviewedflag", "1"));
            backend.messages.add(message(String.valueOf(i), "1", "Hi", "", "", 1700000000L + i, i));
        }
        load("{accounts:[" + accounts + "],payments:[" + payments + "]}");
        MainActivity main = mainScreen("ann@example.com");
        ViewedByActivity viewedBy = (ViewedByActivity) open(main, R.id.main_btn_viewedby, ViewedByActivity.class);
        pageTwoAfterAFailureThenRefresh(viewedBy, (ListView) viewedBy.findViewById(R.id.listView_viewedby), R.id.swipeContainer_viewedby, 5);
        MessageContactedListActivity messages = (MessageContactedListActivity) open(main, R.id.main_btn_messages, MessageContactedListActivity.class);
        pageTwoAfterAFailureThenRefresh(messages, (ListView) messages.findViewById(R.id.listView_messagecontactedlist),
                R.id.swipeContainer_messagecontactedlist, 5);
        PaymentHistoryActivity history = (PaymentHistoryActivity) open(main, R.id.main_btn_paymenthistory, PaymentHistoryActivity.class);
        pageTwoAfterAFailureThenRefresh(history, (ListView) history.findViewById(R.id.listView_paymenthistory),
                R.id.swipeContainer_paymenthistory, 5);
    }

    /**
     * Builds a message row with the backend's field names, holding the id and time as strings and
     * isviewedflag "0" for not yet seen.
     */
    private static JSONObject message(String from, String to, String sms, String picture, String gift, long time, int id) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("fromaccount_id", from).put("toaccount_id", to).put("sms", sms)
                .put("phonesentpicture", picture).put("giftpicture", gift).put("createdtime", String.valueOf(time)).put("isviewedflag", "0");
    }

    @Test
    public void messagesListOneRowAPersonAndOpenTheConversationOnBothSides() throws Exception {
        givenAnnBobAndAHiddenCat();
        // Bob's stored picture URL is reused as the picture of message 4, so the conversation has
        // a real image to load.
        String picture = backend.accounts.get("2").getString("picture");
        // Ann talks with Bob (messages 1 and 3 to 6) and with Cat (message 2). The contact list
        // keeps one row per person, newest first. Bob's last message is 6, incoming and unseen, so
        // he gets the red dot. Cat's last message is Ann's own message 2, which is expected to
        // show no dot even though its flag is 0.
        backend.messages.add(message("2", "1", "Hi Ann", "", "", 1700000000L, 1));
        backend.messages.add(message("1", "3", "Hey Cat", "", "", 1700000500L, 2));
        backend.messages.add(message("1", "2", "Hi Bob", "", "", 1700100000L, 3));
        backend.messages.add(message("2", "1", "", picture, "", 1700100001L, 4));
        backend.messages.add(message("1", "2", "", "", "house", 1700100002L, 5));
        backend.messages.add(message("2", "1", "", "", "rose", 1700100003L, 6));
        MessageContactedListActivity messages = (MessageContactedListActivity) open(mainScreen("ann@example.com"),
                R.id.main_btn_messages, MessageContactedListActivity.class);
        List<View> rows = rows((ListView) messages.findViewById(R.id.listView_messagecontactedlist), 2);
        assertEquals(2, rows.size());
        assertEquals("Bob Lee", text(rows.get(0), R.id.singlelistview_messagecontactedlist_fullname));
        assertTrue(visible(rows.get(0), R.id.singlelistview_messagecontactedlist_reddot));
        assertEquals("Cat Lee", text(rows.get(1), R.id.singlelistview_messagecontactedlist_fullname));
        assertFalse(visible(rows.get(1), R.id.singlelistview_messagecontactedlist_reddot));

        rows.get(0).performClick();
        // The conversation must carry Ann's id as fromaccount_id.
        CommunicateActivity conversation = (CommunicateActivity) next(LoginActivity.loginActivity, CommunicateActivity.class);
        assertEquals("1", conversation.getIntent().getStringExtra("fromaccount_id"));
        List<View> lines = rows((ListView) conversation.findViewById(R.id.listView_communicate), 10);
        assertEquals("2023-11-14", text(lines.get(0), R.id.singlelistview_communicate_content_date));
        assertEquals("Hi Ann", text(lines.get(1), R.id.singlelistview_communicate_content_lefttext));
        assertEquals("2023-11-16", text(lines.get(2), R.id.singlelistview_communicate_content_date));
        assertEquals("Hi Bob", text(lines.get(3), R.id.singlelistview_communicate_content_righttext));
        assertTrue(visible(lines.get(3), R.id.singlelistview_communicate_my_profile_picture));
        assertTrue(visible(lines.get(4), R.id.singlelistview_communicate_target_profile_picture));
        ImageView leftPicture = (ImageView) lines.get(5).findViewById(R.id.singlelistview_communicate_leftpicture_or_gift);
        assertTrue(leftPicture.getVisibility() == View.VISIBLE && leftPicture.getDrawable() != null);
        assertTrue(visible(lines.get(6), R.id.singlelistview_communicate_my_profile_picture));
        assertTrue(visible(lines.get(7), R.id.singlelistview_communicate_rightpicture_or_gift));
        assertTrue(visible(lines.get(7), R.id.singlelistview_communicate_middle_giftpackagee));
        assertTrue(visible(lines.get(9), R.id.singlelistview_communicate_leftpicture_or_gift));
        assertEquals(10, lines.size());
        // Loading the conversation marks Bob's last message to Ann, at index 5, as seen.
        assertEquals("1", backend.messages.get(5).getString("isviewedflag"));

        // Bob's profile picture on a conversation line opens the same person dialog the lists
        // open, with his distance and country.
        click(lines.get(1), R.id.singlelistview_communicate_target_profile_picture);
        assertEquals("Bob Lee", text(dialog(), R.id.namecontent_dialog_datingperson_detail));
        assertEquals("713km away", text(dialog(), R.id.distancecontent_dialog_datingperson_detail));
        assertEquals("Australia", text(dialog(), R.id.country_dialog_datingperson_detail));
    }

    @Test
    public void listsWithNothingShowTheirEmptyState() throws Exception {
        givenAnnBobAndAHiddenCat();
        // The main screen opens as Cat, and Utils.globalId is then set to her id "3". The three
        // lists opened next are therefore expected to ask for Cat's data, of which there is none.
        MainActivity main = mainScreen("cat@example.com");
        Utils.globalId = "3";
        View viewedBy = open(main, R.id.main_btn_viewedby, ViewedByActivity.class).getWindow().getDecorView();
        View messages = open(main, R.id.main_btn_messages, MessageContactedListActivity.class).getWindow().getDecorView();
        View payments = open(main, R.id.main_btn_paymenthistory, PaymentHistoryActivity.class).getWindow().getDecorView();
        // All three adapters must be set before the empty states are checked, so that each screen
        // has had its answer.
        waitUntil(() -> ((ListView) payments.findViewById(R.id.listView_paymenthistory)).getAdapter() != null
                && ((ListView) messages.findViewById(R.id.listView_messagecontactedlist)).getAdapter() != null
                && ((ListView) viewedBy.findViewById(R.id.listView_viewedby)).getAdapter() != null);
        assertTrue(visible(viewedBy, R.id.viewedby_oops_nomessagecontactedlist));
        assertTrue(visible(messages, R.id.messagecontactedlist_oops_nomessagecontactedlist));
        assertTrue(visible(payments, R.id.paymenthistory_oops_nomessagecontactedlist));
        // With no payments, the payment header is hidden as well as the list.
        assertFalse(visible(payments, R.id.headerpanel_paymenthistory));
    }
}
