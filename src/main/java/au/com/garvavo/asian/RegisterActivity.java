/*
 * Handles account sign-up: the save button checks the email and password fields locally, then
 * starts a task that POSTs them as JSON. The task writes the response status and the body's
 * "message" into fields on the background thread, and onPostExecute reads them. A 200 status whose
 * message reports a taken email shows a notice and stays on this screen; any other 200 goes to
 * LoginActivity. Any other status shows "Network Error".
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

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private Button createaccount_btn_leftarrow;
    private EditText createaccount_editext_email;
    private EditText createaccount_editext_password;
    private Button createaccount_btn_save;

    private JSONArray _jSONArray;
    private JSONObject _jSONObject;

    /**
     * Status of the last sign-up request; reset to 0 at the start of each attempt, so 0 means no
     * status was read.
     */
    private int _HttpResult=0;
    /**
     * The "message" field of the last response body, which is empty when none was read.
     */
    private String _message="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        createaccount_btn_leftarrow = (Button) findViewById(R.id.createaccount_btn_leftarrow);
        createaccount_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts LoginActivity as a new screen; this activity is not finished.
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });

        createaccount_editext_email = (EditText) findViewById(R.id.createaccount_editext_email);
        createaccount_editext_password = (EditText) findViewById(R.id.createaccount_editext_password);

        createaccount_btn_save = (Button) findViewById(R.id.createaccount_btn_save);
        createaccount_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only email check is that an "@" appears, so "a@" passes.
                if(createaccount_editext_email.getText().toString().contains("@") == false)
                {
                    Toast.makeText(getApplicationContext(),
                            "Email format is incorrect.", Toast.LENGTH_LONG)
                            .show();
                }
                else if(createaccount_editext_password.getText().toString().trim().length()  <=1 )
                {
                    Toast.makeText(getApplicationContext(),
                            "Password is required.", Toast.LENGTH_LONG)
                            .show();
                }
                else {
                    // A new task per click, since an AsyncTask instance can run only once.
                    new signUpNewCupidDatingAccount().execute();
                }
            }
        });

    }

    private class signUpNewCupidDatingAccount extends AsyncTask<URL, Integer, Long> {

        private ProgressDialog mProgressDialog = new ProgressDialog(RegisterActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            _message = "";
            try {

                String URI =Utils.remoteRestApiAddressWithPort  + "rest/CupidDatingAsianAccountResource/signUpNewCupidDatingAsianAccount";
                URL url1 = new URL(URI);
                HttpURLConnection httpcon = (HttpURLConnection) url1.openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setConnectTimeout(10000);
                httpcon.setDoInput(true);
                httpcon.setDoOutput(true);
                httpcon.setUseCaches(false);
                httpcon.setRequestProperty("Content-Type", "application/json");
                // Connects before the body exists; the JSON is written through getOutputStream
                // below, and the status is read only after it is sent.
                httpcon.connect();


                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", createaccount_editext_email.getText().toString());
                jsonObject.put("accounttype", "CupidDatingAsian");
                // The password goes through Utils.encodePlainText before it is sent, not as typed.
                jsonObject.put("loginpassword", Utils.encodePlainText(createaccount_editext_password.getText().toString()));

                OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
                out.write(jsonObject.toString());
                /* close */
                out.flush();
                out.close();

                // Read before the body so that a failure while parsing the body still leaves the
                // real status for onPostExecute.
                _HttpResult = httpcon.getResponseCode();

                // An HTTP error status makes this throw, so _message stays empty and the error
                // status leads to "Network Error".
                InputStream istream = httpcon.getInputStream();
                String str = Utils.convertStreamToUTF8String(istream);
                _jSONObject = new JSONObject(str);
                // If the body cannot be read or has no "message", _message stays empty.
                _message = _jSONObject.get("message").toString();


                Log.d("_HttpResult", String.valueOf(_HttpResult));


            }catch (Exception ex){
                Log.d("Login with FaceBook",ex.toString());
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");

            mProgressDialog.dismiss();
            mProgressDialog =null;


            if (_HttpResult==200)
            {
                // Substring match on the server's message text.
                if(_message.contains("Email already exists"))
                {
                    Toast.makeText(RegisterActivity.this, "Email already exists.", Toast.LENGTH_LONG).show();
                }
                else {
                    // Any other 200 counts as success, e.g. a 200 body with no "message" key
                    // leaves _message empty and still lands here.
                    Toast.makeText(RegisterActivity.this, "Please activate account in email.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                    startActivity(intent );
                }
            }
            else
            {
                // Covers every non-200 status, and 0 when the request failed before a status was
                // read.
                Toast.makeText(RegisterActivity.this, "Network Error", Toast.LENGTH_LONG).show();
            }
        }
    }

}
