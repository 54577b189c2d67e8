/*
 * Edits the profile held in the Utils globals and saves it to the backend. onCreate copies the
 * globals into the form and starts a background download of the current picture. Picking a new
 * image shrinks it to a 100 by 100 thumbnail and uploads it at once, and the returned address
 * replaces picture and picturesmall. Save checks the birthday, sex and picture locally, then posts
 * everything as JSON. Only a 200 reply copies the server's stored values back into the globals and
 * returns to MainActivity.
 */
package au.com.garvavo.asian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Completes or edits the account's profile: name, birthday, sex, job, about me and picture. Login
 * opens it while the birthday or the picture is missing.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Any value works, as long as onActivityResult compares against this same constant to
     * recognise the picker's result.
     */
    private static final int PICK_PICTURE_REQUEST_CODE = 2;

    Button profile_btn_leftarrow, profile_btn_picture, profile_btn_save, profile_btn_changepassword;
    EditText profile_editext_firstname, profile_editext_lastname, profile_editext_birthday, profile_editext_job, profile_editext_aboutme;
    RadioButton profile_radio_male, profile_radio_female;
    ImageView profile_image_picture;

    /**
     * The picture address sent on save. It starts as Utils.globalPicture and is replaced only
     * after a successful upload; an empty value blocks saving.
     */
    private String picture = "";
    private String picturesmall = "";
    /**
     * Filled on a worker thread by DownloadPictureTask and read only in that task's onPostExecute.
     */
    private Bitmap pictureBitmap;
    /**
     * The thumbnail of the picked image. It is shown in the form only once its upload succeeds.
     */
    private Bitmap bitmapToBeUploaded;
    /**
     * The server's reply to a save. If the request fails it stays null or keeps an earlier reply,
     * and the non-200 check in onPostExecute stops it being used.
     */
    private JSONObject profile;
    private int httpResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        profile_btn_leftarrow = (Button) findViewById(R.id.profile_btn_leftarrow);
        profile_btn_leftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns to MainActivity without saving, so unsaved edits are
                // dropped.
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        profile_editext_firstname = (EditText) findViewById(R.id.profile_editext_firstname);
        profile_editext_lastname = (EditText) findViewById(R.id.profile_editext_lastname);
        profile_editext_birthday = (EditText) findViewById(R.id.profile_editext_birthday);
        profile_editext_job = (EditText) findViewById(R.id.profile_editext_job);
        profile_editext_aboutme = (EditText) findViewById(R.id.profile_editext_aboutme);
        profile_radio_male = (RadioButton) findViewById(R.id.profile_radio_male);
        profile_radio_female = (RadioButton) findViewById(R.id.profile_radio_female);
        profile_image_picture = (ImageView) findViewById(R.id.profile_image_picture);

        profile_editext_firstname.setText(Utils.globalFirstname);
        profile_editext_lastname.setText(Utils.globalLastname);
        profile_editext_birthday.setText(Utils.globalBirthday);
        profile_editext_job.setText(Utils.globalJob);
        profile_editext_aboutme.setText(Utils.globalAboutMe);
        // "M" or "F" is matched ignoring case. Any other value leaves both buttons unchecked, so
        // save will ask for a sex.
        profile_radio_male.setChecked(Utils.globalSex.equalsIgnoreCase("M"));
        profile_radio_female.setChecked(Utils.globalSex.equalsIgnoreCase("F"));
        picture = Utils.globalPicture;
        picturesmall = Utils.globalPictureSmall;

        profile_btn_picture = (Button) findViewById(R.id.profile_btn_picture);
        profile_btn_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPicture, PICK_PICTURE_REQUEST_CODE);
            }
        });

        profile_btn_changepassword = (Button) findViewById(R.id.profile_btn_changepassword);
        profile_btn_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores this screen's name in the shared global before ChangePasswordActivity
                // starts.
                Utils.globalActivityNameFrom = "ProfileActivity";
                Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        profile_btn_save = (Button) findViewById(R.id.profile_btn_save);
        profile_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Non-lenient parsing rejects impossible dates such as 2020-02-30. The round trip
                // through format also rejects "2020-1-5", which would become "2020-01-05", and
                // "2020-01-05x", whose trailing text parse ignores. An empty field throws.
                sdf.setLenient(false);
                String birthday = profile_editext_birthday.getText().toString();
                try {
                    if (!sdf.format(sdf.parse(birthday)).equals(birthday)) throw new ParseException(birthday, 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Birthday should be yyyy-MM-dd.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The checks run in order (birthday, then sex, then picture) and only the first
                // failure is shown.
                if (!profile_radio_male.isChecked() && !profile_radio_female.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please choose your sex.", Toast.LENGTH_LONG).show();
                } else if (picture.length() < 1) {
                    Toast.makeText(getApplicationContext(), "Please choose a picture.", Toast.LENGTH_LONG).show();
                } else {
                    new updateProfile().execute();
                }
            }
        });

        // Runs after picture was set from the global, so the download uses the stored address.
        new DownloadPictureTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or getting no data back, leaves both the picture and the form
        // unchanged.
        if (requestCode == PICK_PICTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                InputStream istream = getContentResolver().openInputStream(data.getData());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel with no alpha, instead of 4, which halves the
                // decoded size; dithering smooths the reduced colours.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                // extractThumbnail scales the shorter side to 100 and crops the centre. For
                // example, 400x300 is scaled to 133x100, then cropped to 100x100.
                bitmapToBeUploaded = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(istream, null, options), 100, 100);
                istream.close();
                // The upload starts as soon as the image is picked; picture changes only if the
                // upload succeeds.
                new UploadProfilePictureTask().execute();
            } catch (Exception e) {
                // If decoding or reading fails, the error is only logged and nothing is uploaded.
                Log.d("Pick Picture", e.toString());
            }
        }
    }

    private class DownloadPictureTask extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... urls) {
            // Fetched on the worker thread; the view is touched only in onPostExecute.
            pictureBitmap = ImageHelper.getBitmap(picture);
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // A null result keeps whatever image the layout already shows.
            if (pictureBitmap != null) {
                profile_image_picture.setImageBitmap(pictureBitmap);
            }
        }
    }

    /**
     * Uploads the chosen picture; the address it is served at becomes the picture and the small
     * picture.
     */
    private class UploadProfilePictureTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ProfileActivity.this);
        /**
         * Stays empty unless the reply is parsed, so an empty value marks a failed upload.
         */
        private String uploadedPicture = "";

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
            // The pieces of a multipart/form-data body. The boundary written in the body must
            // match the one declared in the Content-Type header.
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole JPEG (quality 100) is built in memory first, so it can be written as a
                // single part.
                bitmapToBeUploaded.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                URL url = new URL(Utils.remoteRestApiAddressWithPort + "rest/MeetMeAccountResource/uploadProfilePicture");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                // Body layout: an opening delimiter, the part header naming the field "file" and a
                // file name, a blank line, the JPEG bytes, then a closing delimiter that ends with
                // an extra "--".
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"profile.jpg\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.write(bos.toByteArray());
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                outputStream.flush();
                // The body must be complete and closed before the response is read.
                outputStream.close();

                String result = Utils.convertStreamToUTF8String(connection.getInputStream());
                // The reply's JSON gives the address under which the upload is served.
                uploadedPicture = new JSONObject(result).get("S3_full_path_file_name").toString();
            } catch (Exception ex) {
                Log.d("Upload Picture", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (uploadedPicture.length() >= 1) {
                picture = uploadedPicture;
                // picture and picturesmall both get the same uploaded address.
                picturesmall = uploadedPicture;
                profile_image_picture.setImageBitmap(bitmapToBeUploaded);
            } else {
                Toast.makeText(ProfileActivity.this, "Network Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class updateProfile extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ProfileActivity.this);
        /**
         * Built in onPreExecute, on the UI thread, because it reads the form's views, which
         * doInBackground must not touch from its worker thread.
         */
        private JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                jsonObject.put("id", Utils.globalId);
                jsonObject.put("firstname", profile_editext_firstname.getText().toString());
                jsonObject.put("lastname", profile_editext_lastname.getText().toString());
                jsonObject.put("birthday", profile_editext_birthday.getText().toString());
                // Male means "M" and anything else "F"; the save handler has already made sure one
                // of the two is checked.
                jsonObject.put("sex", profile_radio_male.isChecked() ? "M" : "F");
                jsonObject.put("job", profile_editext_job.getText().toString());
                jsonObject.put("aboutme", profile_editext_aboutme.getText().toString());
                jsonObject.put("picture", picture);
                jsonObject.put("picturesmall", picturesmall);
            } catch (Exception e) {
                // A failed put is only logged, and the request is still sent with whatever fields
                // were added.
                Log.d("updateProfile", e.toString());
            }
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset so that a 200 from an earlier save is never reused if this request fails.
            httpResult = 0;
            try {
                URL url = new URL(Utils.remoteRestApiAddressWithPort + "rest/CupidDatingAsianAccountResource/updateProfile");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                os.write(jsonObject.toString());
                os.flush();
                os.close();

                // Read after the body is written; for non-200 codes getInputStream throws and
                // profile is not replaced.
                httpResult = conn.getResponseCode();
                profile = new JSONObject(Utils.convertStreamToUTF8String(conn.getInputStream()));
            } catch (Exception e) {
                Log.d("updateProfile", e.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            mProgressDialog.dismiss();
            mProgressDialog = null;

            try {
                // A non-200 response goes to the same catch as a missing key or a null profile,
                // which shows the network error toast.
                if (httpResult != 200) {
                    throw new Exception("HTTP " + httpResult);
                }
                // The globals take the server's reply rather than the form's text, so they hold
                // what the server stored.
                Utils.globalFirstname = profile.get("firstname").toString();
                Utils.globalLastname = profile.get("lastname").toString();
                Utils.globalBirthday = profile.get("birthday").toString();
                Utils.globalSex = profile.get("sex").toString();
                Utils.globalJob = profile.get("job").toString();
                Utils.globalAboutMe = profile.get("aboutme").toString();
                Utils.globalPicture = profile.get("picture").toString();
                Utils.globalPictureSmall = profile.get("picturesmall").toString();

                // Leaving for MainActivity happens only after every global has been updated.
                Intent mainActivity = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(mainActivity);
            } catch (Exception e) {
                Toast.makeText(ProfileActivity.this, "Network Error", Toast.LENGTH_LONG).show();
            }
        }
    }
}
