/*
 * Asks the server to email a password reminder. The save button accepts the email field only if it
 * contains "@", then a background task posts that address and a fixed account type as JSON to the
 * account service's forgotPassword endpoint. The HTTP status is passed to onPostExecute through
 * the httpResult field. A 200 returns the user to LoginActivity, and anything else shows "Network
 * Error". The back arrow also leads to LoginActivity.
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private Button forgotpassword_btn_leftarrow, forgotpassword_btn_save;
    private EditText forgotpassword_editext_email;

    /**
     * Written on the worker thread and read on the UI thread after the task ends; 0 means no
     * response code was read.
     */
    private int httpResult = 0;

    // Json object, jsonobject's items
    JSONArray jsonArray;
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        forgotpassword_btn_leftarrow = (Button) findViewById(R.id.forgotpassword_btn_leftarrow);
        forgotpassword_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        forgotpassword_editext_email = (EditText) findViewById(R.id.forgotpassword_editext_email);

        forgotpassword_btn_save = (Button) findViewById(R.id.forgotpassword_btn_save);
        forgotpassword_btn_save.setOnClickListener(new View.OnClickListener() {
            // The only format rule is the presence of "@": "a@" passes and "user.example" fails.
            // Surrounding spaces are neither trimmed nor rejected.
            @Override
            public void onClick(View v) {

                //Check the input information on the UI, like empty data, wrong format data
                if(!forgotpassword_editext_email.getText().toString().contains("@")) {
                    Toast.makeText(getApplicationContext(), "Email format is incorrect.", Toast.LENGTH_LONG).show();

                }else{
                    // A task instance runs once only, so each accepted tap creates a new one; the
                    // modal dialog prevents overlapping requests from further taps.
                    new forgotPassword().execute();
                }

            }
        });

    }

    /**
     * Its URL parameters and Long result are not used; the outcome is carried in httpResult.
     */
    private class forgotPassword extends AsyncTask<URL, Integer, Long> {
        //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
        private ProgressDialog mProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");

            //ProgressDialog for AsyncTask onPreExecute() and onPostExecute()
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // Applied after show() so that the loading layout replaces the dialog's own view
            // rather than being replaced by it.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset so a status from an earlier attempt cannot count as this one's.
            httpResult = 0;

            try {

                //Set the http URL parameter
                String strUrl = Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/forgotPassword";
                URL url = new URL(strUrl);

                //Adjust the configuration parameters
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // A 10 s limit applies to connecting only; reading the reply uses the default read
                // timeout.
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                //Write body text into http content
                JSONObject jsonObject = new JSONObject();
                // The address is read from the field at send time, untrimmed, exactly as typed.
                jsonObject.put("email",forgotpassword_editext_email.getText().toString());
                // The account type is fixed, so the request names the same account type as the
                // change-password screen.
                jsonObject.put("accounttype","CupidDatingAsian");

                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                os.write(jsonObject.toString());
                os.flush();
                os.close();

                // If an exception is thrown earlier, httpResult stays at the 0 set above.
                httpResult = conn.getResponseCode();
                Log.d("HttpResult", String.valueOf(httpResult));

            } catch (Exception e) {
                // Exceptions are logged and dropped; with httpResult still 0, the user sees
                // "Network Error".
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

            // Only exactly 200 is treated as success; every other code, and 0, takes the error
            // branch.
            if (httpResult == 200) {
                Toast.makeText(ForgotPasswordActivity.this, "Password sent to email successfully.", Toast.LENGTH_LONG).show();

                // On success the user is returned to sign in with the emailed password.
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(intent);

            } else {
                Toast.makeText(ForgotPasswordActivity.this, "Network Error", Toast.LENGTH_LONG).show();

            }

        }

    }
}
