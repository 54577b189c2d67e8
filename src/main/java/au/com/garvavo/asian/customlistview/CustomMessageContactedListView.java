/*
 * Lists the people the user has exchanged messages with, one row per DatingPeople entry, with a
 * rounded avatar, name, last login date and a red dot for unread messages. Tapping a row copies
 * that person's account ids and small avatar into shared Utils fields. It then starts a background
 * refresh of the user's own small avatar into Utils.globalPictureSmallBitmap and opens
 * CommunicateActivity. CustomCommunicateListView reads those same Utils values when drawing
 * conversation rows. The download task keeps a non-cancelable loading dialog up from its start
 * until its result is posted.
 */
package au.com.garvavo.asian.customlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.garvavo.asian.CommunicateActivity;
import au.com.garvavo.asian.LoginActivity;
import au.com.garvavo.asian.R;
import au.com.garvavo.asian.pojo.DatingPeople;
import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CustomMessageContactedListView extends ArrayAdapter<String> {

	private final Activity context;

	private List<DatingPeople> datingPeopleList = new ArrayList<DatingPeople>();

	int currentSelectedButtonDollarValue = 0;
	String paymentDescription = "";
	/**
	 * Overwritten by every getView call with "1" or "0" for the row just drawn, so after a pass it
	 * holds the value of whichever row was drawn last.
	 */
	String isNewFlag = "0";

	public CustomMessageContactedListView(Activity context, List datingPeopleList) {
		// The adapter keeps this list as its backing store, so its size is the row count. Resource
		// id 0 is unused because getView inflates its own layout.
		super(context, 0, datingPeopleList);
		this.context = context;
		this.datingPeopleList = datingPeopleList;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.singlelistview_messagecontactedlist, parent, false);
		ViewGroup.LayoutParams params = rowView.getLayoutParams();
		rowView.setLayoutParams(params);

		ImageView singlelistview_messagecontactedlist_profile_picture = (ImageView) rowView.findViewById(R.id.singlelistview_messagecontactedlist_profile_picture);
		TextView singlelistview_messagecontactedlist_fullname = (TextView) rowView.findViewById(R.id.singlelistview_messagecontactedlist_fullname);
		TextView singlelistview_messagecontactedlist_lastonlinetimestamp = (TextView) rowView.findViewById(R.id.singlelistview_messagecontactedlist_lastonlinetimestamp);
		ImageView singlelistview_messagecontactedlist_reddot = (ImageView) rowView.findViewById(R.id.singlelistview_messagecontactedlist_reddot);

		try {
			singlelistview_messagecontactedlist_profile_picture.setImageBitmap(ImageHelper.createRoundedRectBitmap(datingPeopleList.get(position).getProfilePictureBitmapSmall(), 25, 25, 25, 25));
		} catch (Exception e) {
			singlelistview_messagecontactedlist_profile_picture.setImageResource(R.drawable.no_image);
		}
		String fullname = "";
		// Names that are empty after trimming are skipped. The space is only added after a present
		// first name, so first name "X" with an empty last name gives "X " and an empty first name
		// gives just the last name.
		if(datingPeopleList.get(position).getFirstname().trim().length()<1){
			fullname="";
		}else{
			fullname=datingPeopleList.get(position).getFirstname()+" ";
		}
		if(datingPeopleList.get(position).getLastname().trim().length()<1){
			fullname+="";
		}else{
			fullname+=datingPeopleList.get(position).getLastname();
		}
		singlelistview_messagecontactedlist_fullname.setText(fullname);

		// The login time is a string of whole seconds since the epoch. It is multiplied by 1000
		// for milliseconds and printed as a UTC date, so 86400 shows one day after the epoch date.
		// A non-numeric value throws NumberFormatException out of getView.
		Date logintime = new Date(Long.valueOf(datingPeopleList.get(position).getLastestlogintime()).longValue() * 1000);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String date = format.format(logintime);
		singlelistview_messagecontactedlist_lastonlinetimestamp.setText("Latest login time: "+date);

		// A row is marked new only when the signed-in user (Utils.globalId) is the recipient and
		// the viewed flag is "0"; both checks ignore case.
		if (datingPeopleList.get(position).getToaccount_id().equalsIgnoreCase(Utils.globalId) && datingPeopleList.get(position).getIsviewedflag().equalsIgnoreCase("0")) {
			singlelistview_messagecontactedlist_reddot.setVisibility(View.VISIBLE);
			isNewFlag = "1";
		} else {
			singlelistview_messagecontactedlist_reddot.setVisibility(View.GONE);
			isNewFlag = "0";
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// execute returns at once, so the code below, including starting the activity,
				// runs while the download may still be going.
				new DownloadMyPictureSmallBitmapTask().execute();
				
				try {
					// The small avatar with corner radius 25 becomes the other person's avatar in
					// the conversation. A failure is only printed, leaving the previous value in
					// place.
					Utils.currentCommunicatePerson.setProfilePictureBitmapSmall(ImageHelper.createRoundedRectBitmap(datingPeopleList.get(position).getProfilePictureBitmapSmall(), 25, 25, 25, 25));
				} catch (Exception e) {
					e.printStackTrace();
				}

				Utils.contactedFromAccountId = datingPeopleList.get(position).getFromaccount_id();
				Utils.contactedToAccountId = datingPeopleList.get(position).getToaccount_id();
				Intent communicateActivity = new Intent (LoginActivity.loginActivity, CommunicateActivity.class);
				// If the signed-in user sent the message, the ids pass through unchanged.
				// Otherwise sender and recipient are swapped, so fromaccount_id carries the stored
				// recipient.
				if(Utils.globalId.equalsIgnoreCase(Utils.contactedFromAccountId)){
					communicateActivity.putExtra("fromaccount_id", Utils.contactedFromAccountId);
					communicateActivity.putExtra("toaccount_id", Utils.contactedToAccountId);
				}else{
					communicateActivity.putExtra("fromaccount_id", Utils.contactedToAccountId);
					communicateActivity.putExtra("toaccount_id", Utils.contactedFromAccountId);
				}
				
				// Started from the static LoginActivity.loginActivity rather than this adapter's
				// activity.
				LoginActivity.loginActivity.startActivity(communicateActivity);
			}

		});

		return rowView;
	}
	
	private class DownloadMyPictureSmallBitmapTask extends AsyncTask<URL, Integer, Long> {

		private ProgressDialog mProgressDialog;

		public DownloadMyPictureSmallBitmapTask(){
			// The dialog is built on the adapter's activity; the task is created from the click
			// handler on the UI thread.
			mProgressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.d("onPreExecute", "onPreExecute");
			
			
			mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The custom loading layout replaces the dialog's default content, and the transparent
            // window background leaves only that layout visible.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            
		}

		@Override
		protected Long doInBackground(URL... arg0) {

			Log.d("doInBackground", "doInBackground");

			try {
				// Runs off the UI thread. Any exception is logged and leaves
				// Utils.globalPictureSmallBitmap as it was; the returned 0 is not read by
				// onPostExecute.
				Utils.globalPictureSmallBitmap = ImageHelper.createRoundedRectBitmap(ImageHelper.getBitmap(Utils.globalPictureSmall), 25, 25, 25, 25);
			} catch (Exception e) {
				Log.d("Download Bitmap:", e.toString());
			}
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.d("onProgressUpdate", "onProgressUpdate");
		}

		protected void onPostExecute(Long result) {
			Log.d("onPostExecute", "onPostExecute");
			
            // Runs on the UI thread after doInBackground finishes, closing the loading dialog
            // whether or not the download succeeded.
            mProgressDialog.dismiss(); 
            mProgressDialog = null;
		}

	}

}
