/*
 * Lets a signed-in user set a new password. The save button checks the two entry fields on the UI
 * thread, then starts a background task that posts Utils.globalEmail, a fixed account type and the
 * encoded new password as JSON to the account service's changePassword endpoint. The task leaves
 * the HTTP status in the activity's httpResult field, which onPostExecute reads once the call
 * ends. Only a 200 moves on to the login screen. The back arrow picks its target from
 * Utils.globalActivityNameFrom.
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

public class ChangePasswordActivity extends AppCompatActivity {

    private Button changepassword_btn_leftarrow, changepassword_btn_save;
    private EditText changepassword_editext_password1, changepassword_editext_password2;

    /**
     * Status of the last request. doInBackground writes it on the worker thread and onPostExecute
     * reads it on the UI thread; 0 means no response code was read.
     */
    private int httpResult = 0;

    private String message = "";

    // Json object, jsonobject's items
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        changepassword_btn_leftarrow = (Button) findViewById(R.id.changepassword_btn_leftarrow);
        changepassword_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores letter case, so "loginactivity" also returns to
                // LoginActivity; any other value goes to ProfileActivity.
                if (Utils.globalActivityNameFrom.equalsIgnoreCase("LoginActivity")) {
                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                    startActivity(intent);

                }else {
                    Intent intent = new Intent(ChangePasswordActivity.this, ProfileActivity.class);
                    startActivity(intent);

                }
            }
        });

        changepassword_editext_password1 = (EditText) findViewById(R.id.changepassword_editext_password1);
        changepassword_editext_password2 = (EditText) findViewById(R.id.changepassword_editext_password2);

        changepassword_btn_save = (Button) findViewById(R.id.changepassword_btn_save);
        changepassword_btn_save.setOnClickListener(new View.OnClickListener() {
            // Each field must hold at least two characters after trimming, so " a " trims to "a"
            // (length 1) and counts as missing. The match check compares the untrimmed texts, so
            // "abc " and "abc" are reported as not matching.
            @Override
            public void onClick(View v) {

                //Check the input information on the UI, like empty data, wrong format data
                if (changepassword_editext_password1.getText().toString().trim().length() <= 1 ||
                        changepassword_editext_password2.getText().toString().trim().length() <= 1) {
                    Toast.makeText(getApplicationContext(), "Password is required.", Toast.LENGTH_LONG).show();

                } else if (!changepassword_editext_password1.getText().toString().equals(
                        changepassword_editext_password2.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Two passwords don't match.", Toast.LENGTH_LONG).show();

                } else {
                    // A task instance can run only once, so each accepted tap builds a new one.
                    new changePassword().execute();
                }
            }
        });
    }


    /**
     * The URL parameters and the Long result are not used; the outcome travels through httpResult
     * instead.
     */
    private class changePassword extends AsyncTask<URL, Integer, Long> {
        //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
        private ProgressDialog mProgressDialog = new ProgressDialog(ChangePasswordActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");

            //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // show() runs first so that the dialog's own layout is already built; the loading
            // layout then replaces it rather than being overwritten when the dialog creates its
            // view.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            // A transparent window background leaves only the loading layout visible.
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset so that a status from an earlier run is never read as this run's result.
            httpResult = 0;

            try {

                //Set the http URL parameter
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/changePassword";
                URL url = new URL(strUrl);

                //Adjust the configuration parameters
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Only the connect timeout is set (10 s); getResponseCode waits as long as the
                // default read timeout allows.
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                //Write body text into http content
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email",Utils.globalEmail);
                jsonObject.put("accounttype", "CupidDatingAsian");
                // The raw field text is encoded, not the trimmed text, so any spaces around the
                // password are part of what is sent.
                jsonObject.put("loginpassword", Utils.encodePlainText(changepassword_editext_password1.getText().toString()));

                // Without a charset argument, the writer uses the platform default encoding for
                // the JSON body.
                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                os.write(jsonObject.toString());
                os.flush();
                os.close();

                // getResponseCode blocks until the server replies. If any step above throws,
                // httpResult stays at the 0 set above.
                httpResult = conn.getResponseCode();
                Log.d("_HttpResult", String.valueOf(httpResult));

            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or a JSON error, is only logged, and
                // the UI then reports it through httpResult.
                Log.d("Login with FaceBook", e.toString());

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

            // Only exactly 200 counts as success; other 2xx codes and the 0 left by a failure both
            // show "Network Error".
            if (httpResult == 200) {
                Toast.makeText(ChangePasswordActivity.this, "Password is changed successfully.", Toast.LENGTH_LONG).show();

                // After a change the user is sent to sign in again.
                Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                startActivity(intent);

            } else {
                Toast.makeText(ChangePasswordActivity.this, "Network Error", Toast.LENGTH_LONG).show();

            }

        }

    }
}
