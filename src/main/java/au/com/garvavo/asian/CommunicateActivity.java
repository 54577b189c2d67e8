/*
 * Shows one conversation by chaining two background requests. The first loads the other person's
 * profile into Utils.currentCommunicatePerson, and only when it finishes does the second fetch the
 * message history, so the adapter is built after the profile is in place. The history is flattened
 * into three parallel lists with one entry per drawn row, and a date row is inserted whenever the
 * UTC day changes between consecutive messages. Both tasks show a loading dialog the user cannot
 * dismiss while they run. The list gets its adapter only when the history request answered 200;
 * otherwise a toast reports a network error.
 */
package au.com.garvavo.asian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import au.com.garvavo.asian.customlistview.CustomCommunicateListView;
import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation between the user (fromaccount_id) and another person (toaccount_id): the
 * messages of both, a day row wherever the day changes, drawn by CustomCommunicateListView.
 */
public class CommunicateActivity extends AppCompatActivity {

    Button communicate_btn_leftarrow;
    ListView listView_communicate;
    CustomCommunicateListView adapter;

    private String fromaccount_id = "";
    private String toaccount_id = "";
    /**
     * Response code of the history request. It stays 0 when the request fails before any response
     * arrives, and onPostExecute treats anything but 200 as a network error.
     */
    private int httpResult = 0;

    // The adapter's three parallel lists: the kind of each row, its text and its picture
    private ArrayList<String> contentTypeArray = new ArrayList<String>();
    private ArrayList<String> contentArray = new ArrayList<String>();
    private ArrayList<Bitmap> contentBitMapArray = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate);

        communicate_btn_leftarrow = (Button) findViewById(R.id.communicate_btn_leftarrow);
        communicate_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back starts a new MessageContactedListActivity rather than finishing this
                // screen.
                Intent intent = new Intent(CommunicateActivity.this, MessageContactedListActivity.class);
                startActivity(intent);
            }
        });

        listView_communicate = (ListView) findViewById(R.id.listView_communicate);

        // Both ids must be read before the first task starts, because the background requests
        // build their URLs from them.
        fromaccount_id = getIntent().getStringExtra("fromaccount_id");
        toaccount_id = getIntent().getStringExtra("toaccount_id");

        // Starts the chain: getDatingPersonInfo runs first and then starts GetMessageHistory from
        // its onPostExecute.
        new getDatingPersonInfo().execute();
    }

    private void addRow(String contentType, String content, Bitmap bitmap) {
        contentTypeArray.add(contentType);
        contentArray.add(content);
        contentBitMapArray.add(bitmap);
    }

    /**
     * Fills Utils.currentCommunicatePerson with the other person, whose profile the adapter shows,
     * then loads the messages.
     */
    private class getDatingPersonInfo extends AsyncTask<URL, Integer, Long> {
        /**
         * The dialog is built with the activity as its context when the task object is created,
         * which happens on the UI thread.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(CommunicateActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The custom layout is set after show(), because ProgressDialog installs its own
            // layout when it is first shown and would replace one set earlier.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            // A transparent window background lets only the loading layout's own content show.
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                // The path carries the other person's id, followed by the user's latitude and
                // longitude from the Utils globals.
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/getDatingPersonInfo/" + toaccount_id + "/"
                        + Utils.globalLatitude + "/" + Utils.globalLongitude;
                HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                conn.setRequestMethod("GET");
                // Only the connect phase is limited, to 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();

                // Each get() throws if its key is missing, which stops the filling at that field
                // and leaves the remaining fields as they were.
                JSONObject j = new JSONObject(Utils.convertStreamToUTF8String(conn.getInputStream()));
                Utils.currentCommunicatePerson.setFirstname(j.get("firstname").toString());
                Utils.currentCommunicatePerson.setLastname(j.get("lastname").toString());
                Utils.currentCommunicatePerson.setSex(j.get("sex").toString());
                Utils.currentCommunicatePerson.setAge(j.get("age").toString());
                Utils.currentCommunicatePerson.setJob(j.get("job").toString());
                Utils.currentCommunicatePerson.setAddress(j.get("address").toString());
                Utils.currentCommunicatePerson.setAboutme(j.get("aboutme").toString());
                // The distance is truncated to whole kilometres and 0 is shown as 1. For example,
                // 0.4 gives intValue 0 and "1km away", and 12.9 gives "12km away".
                int int_distance = Float.valueOf(j.get("distance").toString()).intValue();
                Utils.currentCommunicatePerson.setDistance(String.valueOf(int_distance == 0 ? 1 : int_distance) + "km away");
                // The picture value from the reply is turned into a Bitmap here, on the worker
                // thread.
                Utils.currentCommunicatePerson.setProfilePictureBitmap(ImageHelper.getBitmap(j.get("picture").toString()));
            } catch (Exception e) {
                // Failures are only logged; onPostExecute still runs and still starts the history
                // request.
                Log.d("getDatingPersonInfo", e.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Starting the history task here, on the UI thread after the profile request has
            // finished, is what guarantees the order of the two requests.
            new GetMessageHistory().execute();
        }
    }

    /**
     * Fetches every message between the two accounts, turns each one into rows in the three lists
     * on the worker thread, and attaches the adapter on the UI thread.
     */
    private class GetMessageHistory extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(CommunicateActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianMessageHistoryResource/GetMessageHistory/" + fromaccount_id + "/" + toaccount_id;
                HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();

                // The code is read before the body. For an error code, getInputStream throws and
                // the catch leaves httpResult holding that code.
                httpResult = conn.getResponseCode();
                JSONArray jsonArray = new JSONArray(Utils.convertStreamToUTF8String(conn.getInputStream()));

                // Days are shown in UTC, as the lists show them
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                // No formatted day is empty, so the first message always gets a date row.
                String lastDay = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject message = jsonArray.getJSONObject(i);
                    // createdtime is in seconds and Date takes milliseconds, hence the
                    // multiplication by 1000. Two messages sent at 23:59 and 00:01 UTC land on
                    // different days and get separate date rows.
                    String day = sdf.format(new Date(Long.valueOf(message.get("createdtime").toString()) * 1000));
                    // Only the previous message's day is compared. If a day reappears after a
                    // different day, it gets a second date row.
                    if (!day.equals(lastDay)) {
                        addRow("date", day, null);
                        lastDay = day;
                    }
                    // The user's own messages are drawn on the right, the other person's on the left
                    String side = message.get("fromaccount_id").toString().equalsIgnoreCase(fromaccount_id) ? "right" : "left";
                    String sms = message.get("sms").toString();
                    String phonesentpicture = message.get("phonesentpicture").toString();
                    String giftpicture = message.get("giftpicture").toString();
                    // Each non-empty part adds its own rows, so one message can yield up to five:
                    // a text row, an icon and picture pair, and an icon and gift pair.
                    if (sms.length() >= 1) {
                        addRow(side + "text", sms, null);
                    }
                    if (phonesentpicture.length() >= 1) {
                        // The icon row carries no text and no bitmap; it comes just before the
                        // picture row it belongs to.
                        addRow(side + "usericon", "", null);
                        addRow(side + "picture", "", ImageHelper.getBitmap(phonesentpicture));
                    }
                    if (giftpicture.length() >= 1) {
                        addRow(side + "usericon", "", null);
                        // The gift row keeps the gift string as its text and has no bitmap, unlike
                        // the picture row, which is decoded here.
                        addRow(side + "gift", giftpicture, null);
                    }
                }
            } catch (Exception e) {
                // If an exception occurs partway through the loop, the rows already added stay in
                // the lists.
                Log.d("GetMessageHistory", e.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // With a 200 response but a failed parse, the adapter still shows the rows collected
            // before the failure.
            if (httpResult == 200) {
                adapter = new CustomCommunicateListView(CommunicateActivity.this, contentTypeArray, contentArray, contentBitMapArray);
                listView_communicate.setAdapter(adapter);
                // Clearing the divider and setting its height to 0 removes the lines between rows,
                // so date, icon and message rows draw flush.
                listView_communicate.setDivider(null);
                listView_communicate.setDividerHeight(0);
            } else {
                Toast.makeText(CommunicateActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
