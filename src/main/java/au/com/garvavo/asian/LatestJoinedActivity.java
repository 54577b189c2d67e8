/*
 * Shows a paged list of recently joined members, with up to five pages fetched from the
 * GetLatestJoin100 endpoint. Each ShowLatest100ListTask fetches the page named by
 * currentPageNumber and parses the JSON array into DatingPeople rows. It downloads each small
 * picture on the worker thread and passes the rows to onPostExecute, which appends them to
 * datingPeopleList and either builds or refreshes the shared adapter. The scroll callbacks drive
 * paging: a fling arms flag, and reaching the end of the list advances the page. Pull-to-refresh
 * empties the list and restarts at page 1.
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
import android.widget.ListView;
import android.widget.Toast;

import au.com.garvavo.asian.customlistview.CustomLatest100ListView;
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

public class LatestJoinedActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout swipeContainer_latest100;

    Button latest100_btn_leftarrow;

    ListView listView_latest100;

    /**
     * All rows shown, in page order. It is changed only on the UI thread, by clear() in onRefresh
     * and by addAll() in onPostExecute.
     */
    List datingPeopleList;
    /**
     * Static, so it is shared by every instance of this activity. It is created when page 1
     * succeeds and only notified for later pages.
     */
    public static CustomLatest100ListView adapter;

    // Json object, jsonobject's items
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * Armed by a fling and cleared once the end is reached, so one fling can trigger at most one
     * page load.
     */
    boolean flag;
    private int httpResult = 0;

    /**
     * The 1-based page to request. It is advanced before a load and stepped back on failure, and
     * doInBackground reads it on the worker thread.
     */
    private Integer currentPageNumber = 1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Other states leave flag unchanged.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            flag = true;
        Log.i("Scroll State", "" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int
            visibleItemCount, int totalItemCount) {

        // The end is reached when every remaining item is visible; for example, with first 12,
        // visible 8 and total 20, 8 == 20 - 12, so the next page is requested.
        if ((visibleItemCount == (totalItemCount - firstVisibleItem)) && flag) {
            flag = false;
            Log.i("Scroll", "Ended");
            // The number keeps rising past 5 on later flings at the end, but no request is sent
            // then; only a refresh brings it back to 1.
            currentPageNumber++;
            // Caps loading at five pages.
            if (currentPageNumber <= 5) {
                new ShowLatest100ListTask().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_joined);

        latest100_btn_leftarrow = (Button) findViewById(R.id.latest100_btn_leftarrow);
        latest100_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LatestJoinedActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        datingPeopleList = new ArrayList<>();

        listView_latest100 = (ListView) findViewById(R.id.listView_latest100);
        listView_latest100.setOnScrollListener(this);

        swipeContainer_latest100 = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_latest100);
        swipeContainer_latest100.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified first, so the view never shows rows
                // that are no longer in the list.
                datingPeopleList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // Back to page 1, so that a successful load builds a fresh adapter instead of
                // notifying the old one.
                currentPageNumber = 1;

                new ShowLatest100ListTask().execute();

                // The swipe spinner is hidden at once; the task's progress dialog shows the
                // loading instead.
                swipeContainer_latest100.setRefreshing(false);
            }
        });

        // Configure the refreshing colors
        swipeContainer_latest100.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Loads page 1 when the screen opens.
        new ShowLatest100ListTask().execute();
    }

    /**
     * Its URL parameters and Long result are unused; rows pass through pageRows and the status
     * through httpResult.
     */
    private class ShowLatest100ListTask extends AsyncTask<URL, Integer, Long> {
        //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
        private ProgressDialog mProgressDialog = new ProgressDialog(LatestJoinedActivity.this);
        // This page's rows, added to the shared list on the UI thread
        private List pageRows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");

            //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            // The loading layout is set after show() so that it replaces the dialog's own view,
            // and the transparent background leaves only that layout visible.
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Cleared so that a failure in this run is never masked by an earlier 200.
            httpResult = 0;

            try {
                // The page number is appended to the path; for page 3 the request ends in
                // "GetLatestJoin100/3".
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/GetLatestJoin100/" + String.valueOf(currentPageNumber);
                URL url = new URL(strUrl);

                // Initialize the connection
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(10000);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                // The status is read before the body. For error statuses, getInputStream throws,
                // so the catch runs and no rows are collected.
                httpResult = con.getResponseCode();
                Log.d("_HttpResult", String.valueOf(httpResult));

                //convert resultStream to String in UTF-8 code format
                InputStream resultStream = con.getInputStream();
                String resultJsonString = Utils.convertStreamToUTF8String(resultStream);

                    // The body must be a top-level JSON array. Each element is fetched with
                    // getString and parsed again, so it may be an object or a string holding one.
                    JSONArray jsonArray = new JSONArray(resultJsonString);

                    //convert json array to list for listview
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));

                        DatingPeople datingPeople = new DatingPeople();
                        // get() throws when a key is absent, which ends the loop early; rows
                        // already in pageRows are still shown, because httpResult is already 200.
                        datingPeople.setId(jsonObject.get("id").toString());
                        datingPeople.setPicturesmall(jsonObject.get("picturesmall").toString());
                        datingPeople.setFirstname(jsonObject.get("firstname").toString());
                        datingPeople.setLastname(jsonObject.get("lastname").toString());
                        datingPeople.setCreatedtime(jsonObject.get("createdtime").toString());

                        // The picture is downloaded here on the worker thread; a null result
                        // leaves the row without a bitmap.
                        Bitmap bitmap = ImageHelper.getBitmap(jsonObject.get("picturesmall").toString());
                        if (bitmap != null) {
                            datingPeople.setProfilePictureBitmapSmall(bitmap);
                        }

                        // Rows go to this task's own list, not the shared one, which is touched
                        // only on the UI thread.
                        pageRows.add(datingPeople);
                    }

            } catch (Exception e) {
                // Any parse or network error ends the page here; the rows collected so far are
                // kept.
                Log.d("Error:", e.toString());

            }

            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");

            //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == 200) {
                // Rows are appended on the UI thread, so the adapter and the list change together.
                datingPeopleList.addAll(pageRows);
                // Page 1 builds a new adapter, which also happens after each refresh; later pages
                // reuse the adapter built by an earlier page-1 success.
                if ( 1 == currentPageNumber){
                    adapter = new CustomLatest100ListView(LatestJoinedActivity.this, datingPeopleList);
                    listView_latest100.setAdapter(adapter);
                    listView_latest100.setDivider(null);
                    listView_latest100.setDividerHeight(0);
                }else{
                    adapter.notifyDataSetChanged();
                }

            } else {
                // The failed page is asked for again by the next fling
                currentPageNumber--;
                // A failure leaves the rows already shown in place.
                Toast.makeText(LatestJoinedActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
