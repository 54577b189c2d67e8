/*
 * Sends free-text feedback to the server. The submit button rejects a blank box, copies the text
 * into content and starts a background task that posts content and Utils.globalId as JSON to the
 * feedback endpoint. The server's status lands in httpResult, which onPostExecute reads to choose
 * a thank-you or a failure toast. The screen stays open either way. The back arrow opens
 * MainActivity.
 */
package au.com.garvavo.asian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.com.garvavo.asian.tools.Utils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    Button feedback_btn_leftarrow, feedback_btn_submit;
    EditText feedback_content;

    /**
     * Written by doInBackground and read by onPostExecute; 0 means no response code was obtained.
     */
    private int httpResult = 0;

    /**
     * Text captured on the UI thread when submit is tapped, then read by the worker thread. It
     * must be set before execute() so the task sends the current entry.
     */
    String content = "";

    // Json object, jsonobject's items
    JSONArray jsonArray;
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedback_btn_leftarrow = (Button) findViewById(R.id.feedback_btn_leftarrow);
        feedback_content = (EditText) findViewById(R.id.feedback_content);

        feedback_btn_submit = (Button) findViewById(R.id.feedback_btn_submit);

        feedback_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });


        feedback_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of whitespace trims to length 0 and is rejected, but text that
                // passes is sent untrimmed.
                if ( feedback_content.getText().toString().trim().length() < 1 ) {
                    Toast.makeText(FeedbackActivity.this, "Please type a feedback.", Toast.LENGTH_SHORT).show();

                }else {
                    // Copied here so the background task reads a plain string rather than the
                    // view.
                    content = feedback_content.getText().toString();

                    // A task instance runs once only, so each submit creates a new one; the
                    // non-cancelable dialog blocks further taps while it is shown.
                    new addnewfeedback().execute();
                }


            }
        });

    }
    
    /**
     * The URL parameters and the Long result go unused; the outcome is passed through httpResult.
     */
    private class addnewfeedback extends AsyncTask<URL, Integer, Long> {
        //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
        private ProgressDialog mProgressDialog = new ProgressDialog(FeedbackActivity.this);

        @Override
        protected void onPreExecute() { 
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");

            //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The layout is set after show() so that it replaces the dialog's own view instead of
            // being overwritten when that view is created.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override 
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Cleared so that a status left by an earlier submit cannot be read as this one's.
            httpResult = 0;

            try {

                //Set the http URL parameter
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianFeedbackResource/addnewfeedback";
                URL url = new URL(strUrl);
                
                //Adjust the configuration parameters
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Only the connect timeout is bounded (10 s); waiting for the reply uses the
                // default read timeout.
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                
                //Write body text into http content
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content",content);
                
                // The id is taken from Utils.globalId at send time and stored as given.
                jsonObject.put("account_id",Utils.globalId);
                
                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                os.write(jsonObject.toString());
                os.flush();
                os.close();

                // If an exception is thrown earlier, httpResult stays at the 0 set above.
                httpResult = conn.getResponseCode();
                Log.d("HttpResult", String.valueOf(httpResult));

            } catch (Exception e) {
                // Errors are only logged; onPostExecute then shows the failure toast because
                // httpResult is not 200.
                Log.d("Checkout", e.toString());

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

            // Exactly 200 means success; any other code, or 0 after an exception, counts as
            // failure.
            if (httpResult == 200) {
                Toast.makeText(FeedbackActivity.this, "Thank you for your feedback.", Toast.LENGTH_LONG).show();

            } else {
                // The typed feedback stays in the box, so the user can submit again.
                Toast.makeText(FeedbackActivity.this, "Feedback sent failed.", Toast.LENGTH_LONG).show();

            }

        }

    }
}
