/*
 * Drives the payment history screen, opened from Ann's main screen, against backend data loaded
 * first. The test checks the remaining membership, boost and coin texts, then the payment list,
 * then the two price dialogs. The load has to come before the screen opens so that the backend
 * already holds Ann's account and payments. Each dialog check acts on the dialog that its button
 * has just opened.
 */
package au.com.garvavo.asian;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest extends AppTestBase {

    @Test
    public void showsWhatIsLeftThePaymentsNewestFirstAndThePricePickers() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // Ann's membership ends 90000 seconds from now, about 1.04 days, and the screen is
        // expected to say 2 days, so a started day counts as a whole one. Her boost ended 10
        // seconds ago and must read 0. Two of the three payments are hers.
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F").replace("}", ",membershipexpirationtime:'" + (now + 90000)
                + "',boostexpirationtime:'" + (now - 10) + "'}") + "," + person("2", "bob@example.com", "Bob", "M") + "],"
                + "payments:[{account_id:'1',membershiporgiftorboost:'1 Month Membership',createdtime:'1700000000',amount:'1999'},"
                + "{account_id:'2',membershiporgiftorboost:'Boost 1 time',createdtime:'1700050000',amount:'100'},"
                + "{account_id:'1',membershiporgiftorboost:'Buy 5 Gift Coins',createdtime:'1700100000',amount:'100'}]}");
        PaymentHistoryActivity history = (PaymentHistoryActivity) open(mainScreen("ann@example.com"), R.id.main_btn_paymenthistory, PaymentHistoryActivity.class);
        View screen = history.getWindow().getDecorView();
        assertEquals("Member: 2 days left", text(screen, R.id.paymenthistory_txt_memeber));
        assertEquals("Boost: 0 day left", text(screen, R.id.paymenthistory_txt_boost));
        assertEquals("Gift Coins: 2 left", text(screen, R.id.paymenthistory_txt_coins));

        // Only Ann's two payments appear, newest first. The one at 1700100000 (100 cents, shown as
        // AUD$1.00, dated 2023-11-16) comes before the one at 1700000000 (1999 cents, shown as
        // AUD$19.99). Bob's payment is left out.
        List<View> rows = rows((ListView) history.findViewById(R.id.listView_paymenthistory), 2);
        assertEquals(2, rows.size());
        assertEquals("Payment AUD$1.00", text(rows.get(0), R.id.singlelistview_paymenthistory_amount));
        assertEquals("Buy 5 Gift Coins", text(rows.get(0), R.id.singlelistview_paymenthistory_description));
        assertEquals("2023-11-16", text(rows.get(0), R.id.singlelistview_paymenthistory_createdtime));
        assertEquals("Payment AUD$19.99", text(rows.get(1), R.id.singlelistview_paymenthistory_amount));
        assertTrue(visible(screen, R.id.headerpanel_paymenthistory));

        // Confirming with no coins plan chosen must only give a toast and keep the dialog open;
        // the close button is what dismisses it.
        click(screen, R.id.paymenthistory_btn_coins);
        click(dialog(), R.id.dialog_giftprices_btn_confirm);
        waitForToast("Please choose a coins plan.");
        click(dialog(), R.id.dialog_giftprices_btn_close);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(screen, R.id.paymenthistory_btn_member);
        View plans = dialog();
        click(plans, R.id.dialog_membershipprices_btn_confirm);
        waitForToast("Please choose a membership plan.");
        // Picking the 9 dollar plan turns its text white, while the unpicked 2 dollar plan keeps
        // its green text. Confirming once a plan is picked closes the dialog.
        click(plans, R.id.dialog_membershipprices_btn_9dollar);
        assertEquals(Color.WHITE, ((Button) plans.findViewById(R.id.dialog_membershipprices_btn_9dollar)).getCurrentTextColor());
        assertEquals(Color.parseColor("#86D861"), ((Button) plans.findViewById(R.id.dialog_membershipprices_btn_2dollar)).getCurrentTextColor());
        click(plans, R.id.dialog_membershipprices_btn_confirm);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
