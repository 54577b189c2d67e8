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

import au.com.garvavo.asian.customlistview.CustomViewedByListView;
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

public class ViewedByActivity extends AppCompatActivity implements AbsListView.OnScrollListener{
    ListView listView_viewedby;
    public static CustomViewedByListView adapter;
    private SwipeRefreshLayout swipeContainer_viewedby;

    List datingPeopleList;

    private int _HttpResult = 0;  // GET request's HTTP status
    JSONObject _jSONObject;
    JSONArray _jSONArray;

    private Integer currentPageNumber = 1;

    // left arrow button
    Button viewedby_btn_leftarrow;

    ImageView viewedby_oops_nomessagecontactedlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewed_by);

        // Left arrow
        viewedby_btn_leftarrow =(Button) findViewById(R.id.viewedby_btn_leftarrow);
        viewedby_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Go to Main Activity Page
                Intent mainActivity = new Intent(ViewedByActivity.this, MainActivity.class);
                startActivity(mainActivity);
            }
        });


        datingPeopleList = new ArrayList();
        // finding listview by id
        listView_viewedby = (ListView) findViewById(R.id.listView_viewedby);
        // set scroll listener
        listView_viewedby.setOnScrollListener(this);

        // reload
        swipeContainer_viewedby = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_viewedby);
        swipeContainer_viewedby.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                datingPeopleList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                currentPageNumber = 1;
                new ShowViewedByListTask().execute();
                swipeContainer_viewedby.setRefreshing(false);


            }
        });

        swipeContainer_viewedby.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        viewedby_oops_nomessagecontactedlist = (ImageView)findViewById(R.id.viewedby_oops_nomessagecontactedlist);
        new ShowViewedByListTask().execute();
    }


    // endless scroller
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            flag = true;
        }
        Log.i("Scroll State", "" + scrollState);
    }
    boolean flag;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == (totalItemCount - firstVisibleItem)) {
            if (flag) {
                flag = false;

                // reached the end of the list: load the next page
                Log.i("Scroll", "Ended");
                currentPageNumber++;

                new ShowViewedByListTask().execute();
            }
        }
    }



    // Running async process
    private class ShowViewedByListTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ViewedByActivity.this);
        // this page's rows, added to datingPeopleList on the UI thread
        private List pageRows = new ArrayList();

        // run on UI thread before starting background process
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // set loading widget
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

            //set layout for progressDialog
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }


        // run in background, do NOT editing the UI
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            try {
                URL url = new URL(Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianViewedByResource/GetViewedByList/" + Utils.globalId + "/" + String.valueOf(currentPageNumber));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.setConnectTimeout(10000); //milliseconds
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                _HttpResult = conn.getResponseCode();
                Log.d("_HttpResult", String.valueOf(_HttpResult));
                InputStream istream = conn.getInputStream();
                String result = Utils.convertStreamToUTF8String(istream);
                JSONArray _array = new JSONArray(result);

                for (int i = 0; i < _array.length(); i++) {
                    JSONObject item = new JSONObject(_array.getString(i));
                    DatingPeople d = new DatingPeople();
                    d.setId(item.get("id").toString());
                    d.setPicturesmall(item.get("picturesmall").toString());
                    d.setFirstname(item.get("firstname").toString());
                    d.setLastname(item.get("lastname").toString());

                    d.setLatestviewtime(item.get("latestviewtime").toString());

                    d.setIsviewedflag(item.get("isviewedflag").toString());


                    Bitmap _temp = ImageHelper.getBitmap(item.get("picturesmall").toString());
                    d.setProfilePictureBitmapSmall(_temp);

                    // only keep profiles whose picture could be loaded
                    if (_temp != null) {
                        pageRows.add(d);
                    }
                }
            } catch (Exception e) {
                Log.d("Error:", e.toString());}
            return 0L;
        } // doInBackground


        // run on UI thread during in background process
        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }


        // run on UI thread after the background process has finished
        // return list and show in this page
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            // dismiss the progress dialog after receiving data from API
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // Here on UI Thread
            if (_HttpResult == 200) {
                datingPeopleList.addAll(pageRows);
                if (datingPeopleList.size() >= 1) {
                    viewedby_oops_nomessagecontactedlist.setVisibility(View.GONE);
                } else {
                    viewedby_oops_nomessagecontactedlist.setVisibility(View.VISIBLE);
                }

                // first page: create the adapter
                if(currentPageNumber == 1) {
                    adapter = new CustomViewedByListView(ViewedByActivity.this, datingPeopleList);
                    //Set the adapter to populating the listview - redraw
                    listView_viewedby.setAdapter(adapter);
                    // no dividers
                    listView_viewedby.setDivider(null);
                    listView_viewedby.setDividerHeight(0);
                }else{
                    //updating the new data list in listview adapter
                    adapter.notifyDataSetChanged();
                }

            } else {
                // the failed page is asked for again by the next fling
                currentPageNumber--;
                Toast msg = Toast.makeText(ViewedByActivity.this, "Network Error", Toast.LENGTH_SHORT);
                msg.show();
            }
        } // onPostExecute

    }

}
