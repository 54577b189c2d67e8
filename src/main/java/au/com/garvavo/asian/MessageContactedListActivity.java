/*
 * Shows the people the signed-in account has exchanged messages with, as a list that loads one
 * page at a time from a REST endpoint. onCreate wires the back button, the scroll listener and
 * pull-to-refresh, then starts loading page 1. A fling that reaches the last row moves
 * currentPageNumber forward and starts another ShowMessageContactedListTask, and a refresh clears
 * the list and goes back to page 1. Each task fetches and parses its page off the UI thread, then
 * on the UI thread appends the rows to the shared datingPeopleList, which the adapter also holds.
 * _HttpResult carries the response status from the background step to onPostExecute.
 */
package au.com.garvavo.asian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.garvavo.asian.customlistview.CustomMessageContactedListView;
import au.com.garvavo.asian.pojo.DatingPeople;
import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageContactedListActivity extends AppCompatActivity implements AbsListView.OnScrollListener {


    JSONArray _jSONArray;
    JSONObject _jSONObject;
    /**
     * Status of the latest page request, written in doInBackground and read in onPostExecute; 0
     * means no response code was read.
     */
    private int _HttpResult = 0;

    ListView listView_messagecontactedlist;
    CustomMessageContactedListView adapter;
    /**
     * The one list instance handed to the adapter: refresh clears it, and each successful page is
     * appended to it.
     */
    List datingPeopleList;

    ImageView messagecontactedlist_oops_nomessagecontactedlist;

    private SwipeRefreshLayout swipeContainer_messagecontactedlist;

    /**
     * One-based page index sent as the last URL segment; it goes back to 1 on refresh.
     */
    private Integer currentPageNumber = 1;

    /**
     * Set only by a fling, and consumed when the end of the list is reached, so slow drags never
     * load a page.
     */
    boolean flag;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            flag=true;
        }

        Log.i("Scroll State", scrollState + "");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last row is on screen, e.g. 20 rows, first visible 14, 6 visible: 6 == 20
        // - 14. With an empty list all three are 0, so this also holds.
        if(visibleItemCount==totalItemCount-firstVisibleItem && flag)
        {
            // Cleared before the task starts, so the further onScroll calls of the same fling do
            // not start a second load.
            flag = false;
            Log.i("Scroll", "Ended");

            currentPageNumber++;
            new ShowMessageContactedListTask().execute();
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_contacted_list);





        Button messagecontactedlist_btn_leftarrow = (Button) findViewById(R.id.messagecontactedlist_btn_leftarrow);
        messagecontactedlist_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageContactedListActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });


        datingPeopleList = new ArrayList<DatingPeople>();

        listView_messagecontactedlist = (ListView) findViewById(R.id.listView_messagecontactedlist);
        listView_messagecontactedlist.setOnScrollListener(this);



        swipeContainer_messagecontactedlist = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_messagecontactedlist);
        // Setup refresh listener which triggers new data loading
        swipeContainer_messagecontactedlist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {



                                                                     @Override
                                                                     public void onRefresh() {
                                                                         // The rows are cleared and the adapter notified
                                                                         // first, so stale rows vanish at once; with the page
                                                                         // back at 1, onPostExecute builds a new adapter.
                                                                         datingPeopleList.clear();
                                                                         if (adapter != null) adapter.notifyDataSetChanged();
                                                                         currentPageNumber = 1;
                                                                         new ShowMessageContactedListTask().execute();



                                                                         // The swipe spinner stops as soon as the task is
                                                                         // started; the task's modal dialog shows the load
                                                                         // instead.
                                                                         swipeContainer_messagecontactedlist.setRefreshing(false);



                                                                     }
                                                                 }
        );
        // Configure the refreshing colors
        swipeContainer_messagecontactedlist.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        messagecontactedlist_oops_nomessagecontactedlist = (ImageView) findViewById(R.id.messagecontactedlist_oops_nomessagecontactedlist);

        // First load, for page 1.
        new ShowMessageContactedListTask().execute();


    }

    /**
     * Loads one page; the URL parameters, progress updates and Long result go unused. An AsyncTask
     * runs once, so each load creates a new instance.
     */
    private class ShowMessageContactedListTask extends AsyncTask<URL, Integer, Long> {

        /**
         * Built when the task is constructed, which happens on the UI thread where execute is
         * called.
         */
        private ProgressDialog mProgressDialog =
                new ProgressDialog(MessageContactedListActivity.this);
        // This page's rows, added to datingPeopleList on the UI thread
        private List pageRows = new ArrayList<DatingPeople>();

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The custom loading layout replaces the dialog's content after show(), and the window
            // background is made transparent around it.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;

            try {

                // For page 2 the path ends in "/" + Utils.globalId + "/2".
                String URI = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianMessageContactedListResource/GetMessageContactListForMainPage/" + Utils.globalId + "/" + String.valueOf(currentPageNumber);
                URL url1 = new URL(URI);
                HttpURLConnection httpcon = (HttpURLConnection) url1.openConnection();
                httpcon.setRequestMethod("GET");
                // 10-second limit for opening the connection.
                httpcon.setConnectTimeout(10000);
                httpcon.setDoInput(true);
                httpcon.setUseCaches(false);
                httpcon.setRequestProperty("Content-Type", "application/json");

                httpcon.connect();
                // Read before the body; onPostExecute shows rows only when this is 200. It is reset
                // to 0 above, so a load that fails before a response shows "Network Error".
                _HttpResult = httpcon.getResponseCode();
                Log.d("_HttpResult", String.valueOf(_HttpResult));


                // For an HTTP error status getInputStream throws, so the catch logs it and
                // pageRows stays empty while _HttpResult keeps that status.
                InputStream istream = httpcon.getInputStream();
                String str = Utils.convertStreamToUTF8String(istream);

                JSONArray _array = new JSONArray(str);


                for (int i = 0; i < _array.length(); i++) {
                    // Any missing key in c.get makes the JSON call throw, ending the loop; rows
                    // already added stay in the page.
                    JSONObject c = new JSONObject(_array.getString(i));
                    DatingPeople entityDatingPeople = new DatingPeople();


                    entityDatingPeople.setId(c.get("id").toString());
                    entityDatingPeople.setFromaccount_id(c.get("fromaccount_id").toString());
                    entityDatingPeople.setToaccount_id(c.get("toaccount_id").toString());
                    entityDatingPeople.setPicturesmall(c.get("picturesmall").toString());
                    entityDatingPeople.setFirstname(c.get("firstname").toString());
                    entityDatingPeople.setLastname(c.get("lastname").toString());
                    entityDatingPeople.setLastestlogintime(c.get("lastestlogintime").toString());
                    entityDatingPeople.setIsviewedflag(c.get("isviewedflag").toString());

                    // The small picture is downloaded right here, one per row on this background
                    // thread; if no bitmap is returned, the row keeps no bitmap.
                    Bitmap bitmap1 = ImageHelper.getBitmap(c.get("picturesmall").toString());
                    if (bitmap1 != null) {
                        entityDatingPeople.setProfilePictureBitmapSmall(bitmap1);
                    }

                    pageRows.add(entityDatingPeople);


                }


            } catch (Exception ex) {
                Log.d("Error:", ex.toString());
            }

            // Always 0; onPostExecute decides by _HttpResult alone.
            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");

            mProgressDialog.dismiss();
            // The dialog reference is dropped after dismissal; the task instance is not reused.
            mProgressDialog = null;


            // A 200 response still adds whatever rows were parsed before any JSON error.
            if (_HttpResult == 200) {
                datingPeopleList.addAll(pageRows);


                //================ Test If there are any Message Record Found ================
                if (datingPeopleList.size() >= 1) {
                    messagecontactedlist_oops_nomessagecontactedlist.setVisibility(View.GONE);
                } else {
                    messagecontactedlist_oops_nomessagecontactedlist.setVisibility(View.VISIBLE);

                }
                //================ Test If there are any Message Record Found ================

                if (currentPageNumber == 1) {

                    // Built on page 1, including after a refresh, and bound to the shared list.
                    adapter = new CustomMessageContactedListView(MessageContactedListActivity.this, datingPeopleList);
                    listView_messagecontactedlist.setAdapter(adapter);
                    listView_messagecontactedlist.setDivider(null);
                    listView_messagecontactedlist.setDividerHeight(0);

                } else {
                    // The adapter holds the same list instance that the page was appended to, so
                    // a change notification is enough after page 1.
                    adapter.notifyDataSetChanged();
                }

            } else {
                // The failed page is asked for again by the next fling
                currentPageNumber--;
                // Shown for any non-200 outcome, including a status of 0 when no response was
                // read.
                Toast.makeText(MessageContactedListActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
