/*
 * Shows the signed-in account's payment history as a paged list loaded from a REST endpoint. The
 * header shows the remaining membership days, boost count and gift coins, and three buttons open
 * price-picker dialogs. onCreate fills the header, wires the dialogs and list, and starts a
 * ShowPaymentHistoryListTask for page 1. That task fetches page currentPageNumber off the UI
 * thread, buffers the rows, then appends them to paymentHistoryList and creates or refreshes the
 * adapter. A fling that reaches the list's end loads the next page, and swipe-to-refresh clears
 * the list and reloads from page 1. The three dialogs share the currentSelectedButtonDollarValue
 * and paymentDescription fields.
 */
package au.com.garvavo.asian;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.garvavo.asian.customlistview.CustomPaymentHistoryListView;
import au.com.garvavo.asian.pojo.PaymentHistory;
import au.com.garvavo.asian.tools.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnScrollListener itself so that onScrollStateChanged and onScroll, registered on the
 * list in onCreate, can trigger loading the next page.
 */
public class PaymentHistoryActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    /**
     * Stays null until page 1 loads with HTTP 200; onRefresh checks for null before notifying it,
     * and later pages only call notifyDataSetChanged on it.
     */
    CustomPaymentHistoryListView adapter;
    ListView listView_paymenthistory;
    private SwipeRefreshLayout swipeContainer_paymenthistory;
    /**
     * Raw list of PaymentHistory rows gathered across all loaded pages; the adapter is built over
     * this same instance, so it is changed in place (cleared, appended) and never replaced.
     */
    List paymentHistoryList;
    /**
     * Status of the latest fetch; it stays 0 when the request fails before a response code is
     * read, which sends onPostExecute to its error branch.
     */
    private int _HttpResult = 0;
    Button paymenthistory_btn_leftarrow, paymenthistory_btn_member, paymenthistory_btn_boost, paymenthistory_btn_coins;
    TextView paymenthistory_txt_memeber, paymenthistory_txt_boost, paymenthistory_txt_coins;
    ImageView paymenthistory_oops_nomessagecontactedlist;
    RelativeLayout headerpanel_paymenthistory;
    JSONArray _jSONArray;
    JSONObject _jSONObject;
    /**
     * Set by a fling and consumed by onScroll, so one fling that ends at the bottom starts one
     * page load rather than one per scroll callback while the last row is visible.
     */
    boolean flag;
    /**
     * One-based page index sent as the last path segment of the request; it is raised before a
     * load and lowered again if that load fails.
     */
    private Integer currentPageNumber = 1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling arms the page load; a slow drag to the bottom leaves flag false and loads
        // nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            flag = true;

        Log.i("Scroll State", "" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen, e.g. total 20, first visible 15, visible 5 gives 5
        // == 20 - 15; an empty list (0 == 0 - 0) also passes.
        if (visibleItemCount == totalItemCount - firstVisibleItem) {
            if (flag) {
                flag = false;
                Log.i("Scroll", "Ended");
                // Incremented before the task starts because doInBackground reads it for the URL
                // and onPostExecute reads it to choose between building and refreshing the
                // adapter.
                currentPageNumber++;
                new ShowPaymentHistoryListTask().execute();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        paymenthistory_btn_leftarrow = (Button) findViewById(R.id.paymenthistory_btn_leftarrow);
        paymenthistory_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go back to the main page
                Intent mainActivity = new Intent(PaymentHistoryActivity.this, MainActivity.class);
                // Starts MainActivity on top without calling finish(), so this activity stays in
                // the back stack.
                startActivity(mainActivity);

            }
        });


        paymenthistory_txt_memeber = (TextView) findViewById(R.id.paymenthistory_txt_memeber);
        paymenthistory_txt_boost = (TextView) findViewById(R.id.paymenthistory_txt_boost);
        paymenthistory_txt_coins = (TextView) findViewById(R.id.paymenthistory_txt_coins);

        paymenthistory_btn_member = (Button) findViewById(R.id.paymenthistory_btn_member);
        paymenthistory_btn_boost = (Button) findViewById(R.id.paymenthistory_btn_boost);
        paymenthistory_btn_coins = (Button) findViewById(R.id.paymenthistory_btn_coins);

        // The expiration value is compared with the current time in whole seconds, so it is taken
        // as Unix seconds; a past expiry shows 0.
        if (Long.valueOf(Utils.globalMembershipExpirationTime) < System.currentTimeMillis() / 1000L) {
            paymenthistory_txt_memeber.setText("Member: " + "0" + " day left");
        } else {
            // The cast applies to the seconds difference before the divisions, so the difference
            // must fit in an int; the +1 counts a partial day as a whole one, e.g. 90000 s left
            // gives 90000/86400 = 1, plus 1 = 2 days.
            int _days = (int) (Long.valueOf(Utils.globalMembershipExpirationTime) - System.currentTimeMillis() / 1000L) / 24 / 60 / 60 + 1;
            paymenthistory_txt_memeber.setText("Member: " + _days + " days left");
        }

        if (Long.valueOf(Utils.globalBoostExpirationTime) < System.currentTimeMillis() / 1000L) {
            paymenthistory_txt_boost.setText("Boost: " + "0" + " day left");
        } else {
            // Uses the same day arithmetic as membership on the boost expiration time, with the
            // result labelled as times left.
            int _times = (int) (Long.valueOf(Utils.globalBoostExpirationTime) - System.currentTimeMillis() / 1000L) / 24 / 60 / 60 + 1;
            paymenthistory_txt_boost.setText("Boost: " + _times + " times left");
        }

        // The coin count is shown exactly as stored in Utils, with no formatting.
        paymenthistory_txt_coins.setText("Gift Coins: " + Utils.globalGiftCoins + " left");

        // Opens a full-screen membership price dialog; the selection it makes lives in the
        // activity fields, not in the dialog.
        paymenthistory_btn_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //summons the dialog_membershipprices
                final Dialog nag = new Dialog(PaymentHistoryActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                // Alpha 220 of 255 dims the screen behind the dialog with a mostly opaque dark
                // grey.
                nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                // Window features must be requested before setContentView, otherwise Android
                // throws, so this line has to stay above the next ones.
                nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nag.setCancelable(true);
                View dialog_membershipprices = View.inflate(PaymentHistoryActivity.this, R.layout.dialog_membershipprices, null);
                nag.setContentView(dialog_membershipprices);
                // The buttons are looked up from the inflated view after show(); they belong to
                // dialog_membershipprices, not to the activity layout.
                nag.show();

                final Button dialog_membershipprices_btn_close = (Button) dialog_membershipprices.findViewById(R.id.dialog_membershipprices_btn_close);
                final Button dialog_membershipprices_btn_2dollar = (Button) dialog_membershipprices.findViewById(R.id.dialog_membershipprices_btn_2dollar);
                final Button dialog_membershipprices_btn_9dollar = (Button) dialog_membershipprices.findViewById(R.id.dialog_membershipprices_btn_9dollar);
                final Button dialog_membershipprices_btn_16dollar = (Button) dialog_membershipprices.findViewById(R.id.dialog_membershipprices_btn_16dollar);
                final Button dialog_membershipprices_btn_confirm = (Button) dialog_membershipprices.findViewById(R.id.dialog_membershipprices_btn_confirm);

                dialog_membershipprices_btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //close dialog_membershipprices
                        currentSelectedButtonDollarValue = 0;
                        // Resetting the shared fields makes the next confirm in any dialog demand
                        // a fresh choice; dismissing by back or an outside tap skips this listener
                        // and leaves the old choice set.
                        paymentDescription = "";
                        nag.dismiss();
                    }
                });

                dialog_membershipprices_btn_2dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option writes its value and description, draws itself filled
                        // white-on-green and redraws the other two as green outlines, so exactly
                        // one option looks selected; the sibling handlers mirror this.
                        currentSelectedButtonDollarValue = 2;
                        paymentDescription = "1 Month Membership";
                        dialog_membershipprices_btn_2dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_membershipprices_btn_2dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_membershipprices_btn_9dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_9dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_membershipprices_btn_16dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_16dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_membershipprices_btn_9dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 9;
                        paymentDescription = "6 Months Membership";
                        dialog_membershipprices_btn_9dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_membershipprices_btn_9dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_membershipprices_btn_2dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_2dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_membershipprices_btn_16dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_16dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_membershipprices_btn_16dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 16;
                        paymentDescription = "1 Year Membership";
                        dialog_membershipprices_btn_16dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_membershipprices_btn_16dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_membershipprices_btn_2dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_2dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_membershipprices_btn_9dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_membershipprices_btn_9dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });


                dialog_membershipprices_btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Zero means no option was picked in this dialog or the last one closed;
                        // any nonzero value dismisses the dialog and leaves the selection stored
                        // in the fields.
                        if (currentSelectedButtonDollarValue == 0) {
                            Toast.makeText(PaymentHistoryActivity.this, "Please choose a membership plan.", Toast.LENGTH_SHORT).show();
                        } else {
                            nag.dismiss();
                        }
                    }
                });

            }
        });


        // Same dialog pattern as membership, with the boost layout and its own three options.
        paymenthistory_btn_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //summons the dialog_boostprices
                final Dialog nag = new Dialog(PaymentHistoryActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nag.setCancelable(true);
                View dialog_boostprices = View.inflate(PaymentHistoryActivity.this, R.layout.dialog_boostprices, null);
                nag.setContentView(dialog_boostprices);
                nag.show();

                final Button dialog_boostprices_btn_close = (Button) dialog_boostprices.findViewById(R.id.dialog_boostprices_btn_close);
                final Button dialog_boostprices_btn_1time = (Button) dialog_boostprices.findViewById(R.id.dialog_boostprices_btn_1time);
                final Button dialog_boostprices_btn_5time = (Button) dialog_boostprices.findViewById(R.id.dialog_boostprices_btn_5time);
                final Button dialog_boostprices_btn_10time = (Button) dialog_boostprices.findViewById(R.id.dialog_boostprices_btn_10time);
                final Button dialog_boostprices_btn_confirm = (Button) dialog_boostprices.findViewById(R.id.dialog_boostprices_btn_confirm);

                dialog_boostprices_btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //close dialog_boostprices
                        currentSelectedButtonDollarValue = 0;
                        paymentDescription = "";
                        nag.dismiss();
                    }
                });

                dialog_boostprices_btn_1time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored value only has to be nonzero for confirm to pass; the three
                        // boost options store 1, 4 and 6.
                        currentSelectedButtonDollarValue = 1;
                        paymentDescription = "Boost 1 time";
                        dialog_boostprices_btn_1time.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_boostprices_btn_1time.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_boostprices_btn_5time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_5time.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_boostprices_btn_10time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_10time.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_boostprices_btn_5time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 4;
                        paymentDescription = "Boost 5 times";
                        dialog_boostprices_btn_5time.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_boostprices_btn_5time.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_boostprices_btn_1time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_1time.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_boostprices_btn_10time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_10time.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_boostprices_btn_10time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 6;
                        paymentDescription = "Boost 10 times";
                        dialog_boostprices_btn_10time.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_boostprices_btn_10time.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_boostprices_btn_5time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_5time.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_boostprices_btn_1time.setTextColor(Color.parseColor("#86D861"));
                        dialog_boostprices_btn_1time.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });


                dialog_boostprices_btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirm passes on any stored nonzero value, including one left from an
                        // earlier dialog closed by back.
                        if (currentSelectedButtonDollarValue == 0) {
                            Toast.makeText(PaymentHistoryActivity.this, "Please choose a boost plan.", Toast.LENGTH_SHORT).show();
                        } else {
                            nag.dismiss();
                        }
                    }
                });

            }
        });


        // Same pattern again for gift coins, using nagGiftPrices and the dialog_giftsprices
        // layout.
        paymenthistory_btn_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //summons the dialog_giftsprices
                final Dialog nagGiftPrices = new Dialog(PaymentHistoryActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagGiftPrices.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                nagGiftPrices.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagGiftPrices.setCancelable(true);
                View dialog_giftsprices = View.inflate(PaymentHistoryActivity.this, R.layout.dialog_giftsprices, null);
                nagGiftPrices.setContentView(dialog_giftsprices);
                nagGiftPrices.show();

                final Button dialog_giftprices_btn_close = (Button) dialog_giftsprices.findViewById(R.id.dialog_giftprices_btn_close);
                final Button dialog_giftprices_btn_1dollar = (Button) dialog_giftsprices.findViewById(R.id.dialog_giftprices_btn_1dollar);
                final Button dialog_giftprices_btn_5dollar = (Button) dialog_giftsprices.findViewById(R.id.dialog_giftprices_btn_5dollar);
                final Button dialog_giftprices_btn_10dollar = (Button) dialog_giftsprices.findViewById(R.id.dialog_giftprices_btn_10dollar);
                final Button dialog_giftprices_btn_confirm = (Button) dialog_giftsprices.findViewById(R.id.dialog_giftprices_btn_confirm);

                dialog_giftprices_btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //close dialog_giftsprices
                        currentSelectedButtonDollarValue = 0;
                        paymentDescription = "";
                        nagGiftPrices.dismiss();
                    }
                });

                dialog_giftprices_btn_1dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gift options store 1, 5 and 10 with descriptions of 5, 25 and 50
                        // coins.
                        currentSelectedButtonDollarValue = 1;
                        paymentDescription = "Buy 5 Gift Coins";
                        dialog_giftprices_btn_1dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_giftprices_btn_1dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_giftprices_btn_5dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_5dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_giftprices_btn_10dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_10dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_giftprices_btn_5dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 5;
                        paymentDescription = "Buy 25 Gift Coins";
                        dialog_giftprices_btn_5dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_giftprices_btn_5dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_giftprices_btn_1dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_1dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_giftprices_btn_10dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_10dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });

                dialog_giftprices_btn_10dollar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectedButtonDollarValue = 10;
                        paymentDescription = "Buy 50 Gift Coins";
                        dialog_giftprices_btn_10dollar.setTextColor(Color.parseColor("#FFFFFF"));
                        dialog_giftprices_btn_10dollar.setBackgroundResource(R.drawable.xml_fullgreenbg_round_corners_60);

                        dialog_giftprices_btn_5dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_5dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);

                        dialog_giftprices_btn_1dollar.setTextColor(Color.parseColor("#86D861"));
                        dialog_giftprices_btn_1dollar.setBackgroundResource(R.drawable.xml_green_round_corners_60);
                    }
                });


                dialog_giftprices_btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentSelectedButtonDollarValue == 0) {
                            Toast.makeText(PaymentHistoryActivity.this, "Please choose a coins plan.", Toast.LENGTH_SHORT).show();
                        } else {
                            nagGiftPrices.dismiss();
                        }
                    }
                });

            }
        });


        // Created before any load so the task can append to it and the adapter can be built over
        // it later.
        paymentHistoryList = new ArrayList();
        listView_paymenthistory = (ListView) findViewById(R.id.listView_paymenthistory);
        listView_paymenthistory.setOnScrollListener(this);

        swipeContainer_paymenthistory = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_paymenthistory);
        // Setup refresh listener which reloads the list from the first page
        swipeContainer_paymenthistory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter told at once so the old rows vanish while
                // page 1 reloads; adapter is null if no page 1 load has succeeded yet.
                paymentHistoryList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // Resetting to 1 makes onPostExecute build a new adapter over the cleared list
                // instead of appending to the old one.
                currentPageNumber = 1;

                //obtain the payment history
                new ShowPaymentHistoryListTask().execute();

                // The swipe spinner is hidden straight away, before the task finishes; the task's
                // own progress dialog shows the wait.
                swipeContainer_paymenthistory.setRefreshing(false);
            }
        });
        // Configure the refreshing colors
        swipeContainer_paymenthistory.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The empty-state image and the list header are switched against each other in
        // onPostExecute depending on whether any rows exist.
        paymenthistory_oops_nomessagecontactedlist = (ImageView) findViewById(R.id.paymenthistory_oops_nomessagecontactedlist);
        headerpanel_paymenthistory = (RelativeLayout) findViewById(R.id.headerpanel_paymenthistory);

        //obtain the payment history
        new ShowPaymentHistoryListTask().execute();

    } //END onCreate



    /**
     * Each AsyncTask instance runs once, so every load creates a new one; execute() is called with
     * no arguments and the request address is built from Utils fields and currentPageNumber.
     */
    private class ShowPaymentHistoryListTask extends AsyncTask<URL, Integer, Long> {

        /**
         * Constructed with the task, which happens on the UI thread in onCreate, onScroll or
         * onRefresh.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(PaymentHistoryActivity.this);
        // This page's rows, added to paymentHistoryList on the UI thread
        private List pageRows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // Neither back nor an outside tap closes it, so the screen is blocked until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // Content and background are set after show(), replacing the default progress look
            // with dialog_progress_loading on a transparent window.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset per run so a status left by an earlier task cannot make a failed request look
            // successful.
            _HttpResult = 0;
            try {
                // The base address is joined with no separator, so it has to end with '/'; for
                // page 3 the path ends in showPaymentHistory/<globalId>/3.
                String paymentHistoryQueryURL = Utils.remoteRestApiAddressWithPort +
                        "rest/CupidDatingAsianPaymentHistoryResource/showPaymentHistory" + "/" +
                        Utils.globalId + "/" + String.valueOf(currentPageNumber);

                URL url = new URL(paymentHistoryQueryURL);

                //create a HTTP connection to the URL
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //set the connection method to GET
                conn.setRequestMethod("GET");
                //setting timeout to 10 seconds
                conn.setConnectTimeout(10000);
                //use the connection for input
                conn.setDoInput(true);
                //disable the cache
                conn.setUseCaches(false);
                //set the HTTP request header
                conn.setRequestProperty("Content-Type", "application/json");
                // Only a connect timeout is set here, so the wait to read the body is not limited
                // by this code.
                conn.connect();

                //便于侦错使用
                _HttpResult = conn.getResponseCode();
                Log.d("_HttpResult", String.valueOf(_HttpResult));

                //read back the result from server
                InputStream istream = conn.getInputStream();
                // The whole body is read into one string and decoded as UTF-8 before parsing.
                String result = Utils.convertStreamToUTF8String(istream);

                JSONArray jsonarray = null;
                JSONObject json = null;

                // The body must be a JSON array; anything else throws into the catch with
                // _HttpResult still 200, so the page counts as loaded with no rows.
                jsonarray = new JSONArray(result);

                for (int i = 0; i < jsonarray.length(); i++) {
                    // Each array element is read as a string and parsed again as an object. A
                    // missing key throws and ends the loop, so rows already added from this page
                    // stay in it.
                    json = new JSONObject(jsonarray.getString(i));

                    PaymentHistory payment = new PaymentHistory();
                    // Every field is kept as its string form, numbers included, via toString on
                    // the raw JSON value.
                    payment.setId(json.get("id").toString());
                    payment.setAccount_id(json.get("account_id").toString());
                    payment.setMembershiporgiftorboost(json.get("membershiporgiftorboost").toString());
                    payment.setCreatedtime(json.get("createdtime").toString());
                    payment.setAmount(json.get("amount").toString());

                    // pageRows is touched only on the background thread here and read in
                    // onPostExecute, which AsyncTask runs after doInBackground, so the shared list
                    // is never changed off the UI thread.
                    pageRows.add(payment);
                }

            } catch (Exception e) {
                // Every exception is logged and swallowed; success or failure is decided
                // afterwards only by _HttpResult.
                Log.d("Error:", e.toString());
            }
            // The constant result is not read by onPostExecute.
            return 0L;
        }

        /**
         * publishProgress is not called in this class, so this callback does not run from the
         * shown code.
         */
        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            // Dismissed first so the progress dialog closes on both the success and the error
            // branch.
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Only status 200 counts as success; any other status, or 0 from a failed connection,
            // goes to the error branch.
            if (_HttpResult == 200) {
                paymentHistoryList.addAll(pageRows);

                // Emptiness is judged on all loaded rows, so an empty later page keeps the earlier
                // rows and header on screen.
                if (paymentHistoryList.size() >= 1) {
                    paymenthistory_oops_nomessagecontactedlist.setVisibility(View.GONE);
                    headerpanel_paymenthistory.setVisibility(View.VISIBLE);
                } else {
                    paymenthistory_oops_nomessagecontactedlist.setVisibility(View.VISIBLE);
                    headerpanel_paymenthistory.setVisibility(View.GONE);
                }
                // Page 1 (first load or after refresh) gets a new adapter over the shared list,
                // with list dividers removed.
                if (currentPageNumber == 1) {
                    adapter = new CustomPaymentHistoryListView(PaymentHistoryActivity.this, paymentHistoryList);
                    listView_paymenthistory.setAdapter(adapter);
                    listView_paymenthistory.setDivider(null);
                    listView_paymenthistory.setDividerHeight(0);
                } else {
                    // Later pages only notify, since the adapter already wraps the list that
                    // addAll just grew.
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The failed page is asked for again by the next fling
                currentPageNumber--;
                Toast.makeText(PaymentHistoryActivity.this,
                        "Network Error",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Selection shared by all three price dialogs; 0 means nothing chosen, and close handlers
     * reset it to 0.
     */
    int currentSelectedButtonDollarValue = 0;
    /**
     * Text paired with currentSelectedButtonDollarValue, set by the same option handlers and
     * cleared to an empty string by the close handlers.
     */
    String paymentDescription = "";
    String giftpicture = "";
    String sms = "";
    String phonesentpicture = "";

}
