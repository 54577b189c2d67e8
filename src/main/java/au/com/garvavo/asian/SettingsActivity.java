package au.com.garvavo.asian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import au.com.garvavo.asian.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {


    Button settings_btn_leftarrow;

    EditText settings_showages_input_from;
    EditText settings_showages_input_to;

    EditText settings_showdistance_input_from;
    EditText settings_showdistance_input_to;

    Button settings_btn_save;

    ImageView settings_showme_men_radio;
    ImageView settings_showme_women_radio;

    ImageView settings_showme_on_meetme_radio;

    private String showMeOnMobileAppFlag;

    private int HttpResult = 0;
    JSONObject jSONObject;
    JSONArray jSONArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // left arrow button
        settings_btn_leftarrow = (Button) findViewById(R.id.settings_btn_leftarrow);
        // radio button
        settings_showme_men_radio = (ImageView) findViewById(R.id.settings_showme_men_radio);
        settings_showme_women_radio = (ImageView) findViewById(R.id.settings_showme_women_radio);
        // edittext
        settings_showages_input_from=(EditText)findViewById(R.id.settings_showages_input_from);
        settings_showages_input_to=(EditText)findViewById(R.id.settings_showages_input_to);

        settings_showdistance_input_from=(EditText)findViewById(R.id.settings_showdistance_input_from);
        settings_showdistance_input_to=(EditText)findViewById(R.id.settings_showdistance_input_to);

        settings_showages_input_from.setSingleLine(true);
        settings_showages_input_to.setSingleLine(true);

        settings_showdistance_input_from.setSingleLine(true);
        settings_showdistance_input_to.setSingleLine(true);

        settings_showages_input_from.setImeOptions(EditorInfo.IME_ACTION_DONE);
        settings_showages_input_to.setImeOptions(EditorInfo.IME_ACTION_DONE);

        settings_showdistance_input_from.setImeOptions(EditorInfo.IME_ACTION_DONE);
        settings_showdistance_input_to.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // radio button
        settings_showme_on_meetme_radio = (ImageView) findViewById(R.id.settings_showme_on_meetme_radio);
        // save button
        settings_btn_save=(Button)findViewById(R.id.settings_btn_save);

        // get the filter settings values from shared preferences
        // if no values yet, then use default values
        final SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String setting_male = settings.getString("male", Utils.globalSex.equalsIgnoreCase("m")?"no":"yes");
        String setting_female = settings.getString("female", Utils.globalSex.equalsIgnoreCase("f")?"no":"yes");
        String setting_ageFrom = settings.getString("ageFrom", "18");
        String setting_ageTo = settings.getString("ageTo", "150");
        String setting_distanceFrom = settings.getString("distanceFrom", "0");
        String setting_distanceTo = settings.getString("distanceTo", "999");

        // show men radio
        if(setting_male.equalsIgnoreCase("yes")){
            settings_showme_men_radio.setTag("orangetag");
            settings_showme_men_radio.setImageResource(R.drawable.settings_radio_orange);
        } else{
            settings_showme_men_radio.setTag("graytag");
            settings_showme_men_radio.setImageResource(R.drawable.settings_radio_gray);
        }
        // show women radio
        if(setting_female.equalsIgnoreCase("yes")){
            settings_showme_women_radio.setTag("orangetag");
            settings_showme_women_radio.setImageResource(R.drawable.settings_radio_orange);
        } else{
            settings_showme_women_radio.setTag("graytag");
            settings_showme_women_radio.setImageResource(R.drawable.settings_radio_gray);
        }
        // filter settings page text area
        settings_showages_input_from.setText(setting_ageFrom);
        settings_showages_input_to.setText(setting_ageTo);
        settings_showdistance_input_from.setText(setting_distanceFrom);
        settings_showdistance_input_to.setText(setting_distanceTo);
        // show me on meetme radio
        if(Utils.globalShowFlag.equalsIgnoreCase("1")){
            settings_showme_on_meetme_radio.setTag("orangetag");
            settings_showme_on_meetme_radio.setImageResource(R.drawable.settings_radio_orange);
        } else{
            settings_showme_on_meetme_radio.setTag("graytag");
            settings_showme_on_meetme_radio.setImageResource(R.drawable.settings_radio_gray);
        }

        // Left arrow - Return to Main Activity Page
        settings_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Go to Main Activity Page
                Intent mainActivity = new Intent(SettingsActivity.this, MainActivity.class);
                startActivity(mainActivity);
            }
        });

        // Show men tag - click
        settings_showme_men_radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(String.valueOf(settings_showme_men_radio.getTag()).equalsIgnoreCase("orangetag")){
                    settings_showme_men_radio.setImageResource(R.drawable.settings_radio_gray);
                    settings_showme_men_radio.setTag("graytag");
                } else{
                    settings_showme_men_radio.setImageResource(R.drawable.settings_radio_orange);
                    settings_showme_men_radio.setTag("orangetag");
                }
            }
        });
        // Show women tag - click
        settings_showme_women_radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(String.valueOf(settings_showme_women_radio.getTag()).equalsIgnoreCase("orangetag")){
                    settings_showme_women_radio.setImageResource(R.drawable.settings_radio_gray);
                    settings_showme_women_radio.setTag("graytag");
                } else{
                    settings_showme_women_radio.setImageResource(R.drawable.settings_radio_orange);
                    settings_showme_women_radio.setTag("orangetag");
                }
            }
        });
        // Show me on meetme tag - click
        settings_showme_on_meetme_radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(String.valueOf(settings_showme_on_meetme_radio.getTag()).equalsIgnoreCase("orangetag")){
                    settings_showme_on_meetme_radio.setImageResource(R.drawable.settings_radio_gray);
                    settings_showme_on_meetme_radio.setTag("graytag");
                } else{
                    settings_showme_on_meetme_radio.setImageResource(R.drawable.settings_radio_orange);
                    settings_showme_on_meetme_radio.setTag("orangetag");
                }
            }
        });


        // Save Button Click Event
        settings_btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check and validate again (format)
                if(!Utils.isInteger(settings_showages_input_from.getText().toString()) || !Utils.isInteger(settings_showages_input_to.getText().toString())){
                    Toast.makeText(getApplicationContext(), "The age range should be Integer", Toast.LENGTH_LONG).show();
                } else if(!Utils.isInteger(settings_showdistance_input_from.getText().toString()) || !Utils.isInteger(settings_showdistance_input_to.getText().toString())){
                    Toast.makeText(getApplicationContext(), "The distance range should be Integer", Toast.LENGTH_LONG).show();
                } else{
                    // Save to shared preferences
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("male", settings_showme_men_radio.getTag().toString().equalsIgnoreCase("graytag")?"no":"yes");
                    editor.putString("female", settings_showme_women_radio.getTag().toString().equalsIgnoreCase("graytag")?"no":"yes");
                    editor.putString("ageFrom", settings_showages_input_from.getText().toString());
                    editor.putString("ageTo", settings_showages_input_to.getText().toString());
                    editor.putString("distanceFrom", settings_showdistance_input_from.getText().toString());
                    editor.putString("distanceTo", settings_showdistance_input_to.getText().toString());
                    editor.commit();
                    // Update ShowMeOnMobileApp switch on the server side (async task)
                    new ShowMeOnMobileApp_UpdateTask().execute();
                }
            }
        });
    }



    /**
    Send the user's "show me on app" flag to server in background process
     */
    private class ShowMeOnMobileApp_UpdateTask extends AsyncTask<URL, Integer, Long> {
        //display progress bar while saving
        private ProgressDialog mProgressDialog = new ProgressDialog(SettingsActivity.this);
        String oneOrZero = settings_showme_on_meetme_radio.getTag().toString().equalsIgnoreCase("graytag")?"0":"1";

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
            int result=0;
            try {
                URL url = new URL(Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/showMeOnApp/"
                        +Utils.globalId+"/"+oneOrZero);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000); //milliseconds
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();
                result = conn.getResponseCode();
                Log.d("HttpResult", String.valueOf(result));
            } catch (Exception e) {
                Log.d("AccountDetail:", e.toString());
            }
            return (long) result;
        } // doInBackground


        // run on UI thread during in background process
        protected void onProgressUpdate(Integer... progress) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }


        // run on UI thread after the background process has finished
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            // dismiss the progress dialog after receiving data from API
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // Here on UI Thread
            if (result != 200) {
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                return;
            }
            Utils.globalShowFlag = oneOrZero;
            Toast.makeText(getApplicationContext(), "Save Settings Successfully", Toast.LENGTH_LONG).show();
        } // onPostExecute

    }

}
