/*
 * Shows a list of people who viewed the current account, one row each with a rounded thumbnail,
 * the name and view date, and a red dot while the view is still unseen. Tapping a row stores two
 * account ids in fields, hides the dot and starts a chain of background tasks: UpdateViewedByFlag
 * sends a GET to the server, and its onPostExecute starts getDatingPersonInfo, which loads the
 * viewer's profile into shared fields and opens a full-screen detail dialog. From that dialog a
 * text or a gift goes out through sendMessage, which posts JSON built from the sms, giftpicture
 * and phonesentpicture fields and then clears them. A picked image arriving in onActivityResult is
 * shrunk, uploaded by UploadProfilePictureTask and then sent as a picture message. The tasks pass
 * data through instance fields rather than parameters, so each step relies on the one before
 * having filled them.
 */
package au.com.garvavo.asian.customlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.garvavo.asian.R;
import au.com.garvavo.asian.pojo.DatingPeople;
import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The String type argument does not describe the rows: the raw list given to the constructor
 * supplies the count the base class reports, and getView reads its elements as DatingPeople.
 */
public class CustomViewedByListView extends ArrayAdapter<String> {

	/**
	 * Used to inflate rows and dialogs, build progress dialogs, show toasts and reach the content
	 * resolver.
	 */
	private final Activity context;
	/**
	 * The same list object is handed to the superclass, so the row count and the data read in
	 * getView stay in step.
	 */
	private List<DatingPeople> datingPeopleList = new ArrayList<DatingPeople>();
	/**
	 * Filled by getDatingPersonInfo on its background thread and read by its onPostExecute to
	 * populate the detail dialog.
	 */
	private String fullName = "", age = "", job = "", distance = "", aboutme = "",sex="",address="";
	int currentSelectedButtonDollarValue = 0;

	/**
	 * sms, giftpicture and phonesentpicture make up the sendMessage payload; which of them is
	 * non-empty decides the success toast, and sendMessage resets all three to "" when it
	 * finishes.
	 */
	String paymentDescription = "", giftpicture = "", sms = "",phonesentpicture="";
	
	
	
	
    /**
     * Holds the parsed body of the most recent sendMessage response.
     */
    private JSONObject _jSONObject;
    /**
     * Reset to 0 at the start of each sendMessage, so a request that fails before a response code
     * arrives leaves 0 and shows the failure toast.
     */
    private int _HttpResult;
	

	/**
	 * The list is raw; its elements are cast to DatingPeople only when getView reads them.
	 */
	public CustomViewedByListView(Activity context, List datingPeopleList) {
		super(context, 0, datingPeopleList);
		this.context = context;
		this.datingPeopleList = datingPeopleList;
	}

	/**
	 * A new row is inflated on every call and the recycled view argument is never used, which is
	 * why the ViewHolder lint check is suppressed.
	 */
	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater
				.inflate(R.layout.singlelistview_viewedby, parent, false);
		ViewGroup.LayoutParams params = rowView.getLayoutParams();
		rowView.setLayoutParams(params);
		
		final TextView singlelistview_viewedby_description = (TextView) rowView.findViewById(R.id.singlelistview_viewedby_description);

		
		final ImageView singlelistview_viewedby_profile_picture  = (ImageView) rowView
				.findViewById(R.id.singlelistview_viewedby_profile_picture);
		
		final ImageView singlelistview_viewedby_reddot	  = (ImageView) rowView
				.findViewById(R.id.singlelistview_viewedby_reddot);
		
		// Any exception while loading or rounding the small profile bitmap falls back to the
		// no_image drawable, so one bad picture cannot break the row.
		try {
			
			singlelistview_viewedby_profile_picture.setImageBitmap(ImageHelper.createRoundedRectBitmap(datingPeopleList
						.get(position).getProfilePictureBitmapSmall(),25,25,25,25));
			
		} catch (Exception e1) {
			singlelistview_viewedby_profile_picture.setImageResource(R.drawable.no_image);
		}

		// The server sends the literal string "null" for a missing name part. First "Anna" and
		// last "null" give "Anna " with its trailing space; first "null" and last "Lee" give
		// "Lee".
		String fullname = "";
		
		if (datingPeopleList.get(position).getFirstname().equalsIgnoreCase("null")) {
			fullname = "";
		} else {
			fullname = datingPeopleList.get(position).getFirstname() + " ";
		}
	
		if (datingPeopleList.get(position).getLastname().equalsIgnoreCase("null")) {
			fullname = "" + fullname;
		} else {
			fullname = fullname + datingPeopleList.get(position).getLastname();
		}
		
		// latestviewtime holds seconds since the epoch and Date needs milliseconds; "86400"
		// becomes 86400000 ms, one day after the epoch.
		Date date = new Date( Long.valueOf(datingPeopleList.get(position).getLatestviewtime()) * 1000L);  
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		// The date is formatted in UTC, not the device zone, so a view near midnight can show a
		// different day from the user's local calendar.
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));  
		String formatted = format.format(date);
		 
		singlelistview_viewedby_description.setText(fullname + " at " + formatted);
		
		// A flag of "0" means the view has not been seen yet, so the red dot is shown; any other
		// value hides it.
		if (datingPeopleList.get(position).getIsviewedflag().equalsIgnoreCase("0")) {
			singlelistview_viewedby_reddot.setVisibility(View.VISIBLE);
		} else {
			singlelistview_viewedby_reddot.setVisibility(View.GONE);
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both ids live in adapter fields; UpdateViewedByFlag, getDatingPersonInfo and
				// sendMessage read whatever these hold at the moment they run.
				myaccount_id =   Utils.globalId;
				viewedbyaccount_id =   datingPeopleList.get(position).getId();
				// The dot is hidden straight away, before the server has confirmed the update.
				singlelistview_viewedby_reddot.setVisibility(View.GONE);
				
				new UpdateViewedByFlag().execute();
				
			}
		});

		return rowView;

	}
	
	/**
	 * Marks the tapped view as seen on the server and then always opens the viewer's profile,
	 * whatever the request's outcome.
	 */
	private class UpdateViewedByFlag extends AsyncTask<URL, Integer, Long> {
		/**
		 * Created when the task is constructed, which happens on the UI thread inside the row's
		 * click handler.
		 */
		private ProgressDialog mProgressDialog = new ProgressDialog(context);

		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute");
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// closes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// The custom layout is set after show() because ProgressDialog installs its own
			// content when it is first created, which would replace a layout set earlier.
			mProgressDialog.setContentView(R.layout.dialog_progress_loading);
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

		}

		/**
		 * Builds the path from the current account id and the viewer's id. The body is never read,
		 * exceptions are only logged, and the method returns 0 on every path.
		 */
		protected Long doInBackground(URL... urls) {
			Log.d("doInBackground", "doInBackground");

			try {

				String urlStr = Utils.remoteRestApiAddressWithPort
						+ "rest/CupidDatingAsianViewedByResource/UpdateViewedByFlag/"
						+ myaccount_id +  "/" + viewedbyaccount_id;
				
			
				URL url = new URL(urlStr);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.connect();

				// Asking for the response code makes the request actually complete; the code
				// itself is discarded.
				conn.getResponseCode();

			} catch (Exception e) {
				Log.d("AnyUnreadMsg:", e.toString());
			}
			return 0L;

		}

		protected void onProgressUpdate(Integer... progress) {

			Log.d("onProgressUpdate", "onProgressUpdate");

		}

		/**
		 * The profile fetch starts whether or not the flag update reached the server.
		 */
		protected void onPostExecute(Long result) {
			Log.d("onPostExecute", "onPostExecute");
			
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			new getDatingPersonInfo().execute();

		}
	}
	
	/**
	 * Set by the row click handler before the task chain starts.
	 */
	private String myaccount_id, viewedbyaccount_id;
	
	
	/**
	 * Loads the viewer's profile into the adapter's fields in the background, then builds the
	 * detail dialog with the send-text, send-gift and picture controls.
	 */
	private class getDatingPersonInfo extends AsyncTask<URL, Integer, Long> {
		private ProgressDialog mProgressDialog = new ProgressDialog(context);

		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.dialog_progress_loading);
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

		}

		protected Long doInBackground(URL... urls) {
			Log.d("doInBackground", "doInBackground");

			try {

				// The current device latitude and longitude go into the path so the response's
				// distance is relative to this user.
				String urlStr = Utils.remoteRestApiAddressWithPort
						+ "rest/CupidDatingAsianAccountResource/getDatingPersonInfo/"+viewedbyaccount_id+"/"+Utils.globalLatitude+"/"+Utils.globalLongitude;
				URL url = new URL(urlStr);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.connect();

				conn.getResponseCode();

				InputStream istream = conn.getInputStream();
				String result = Utils.convertStreamToUTF8String(istream);

				JSONObject j = new JSONObject(result);
				
				// JSONObject.get throws for a missing key; the catch then logs it and returns 0,
				// which onPostExecute turns into a "Network Error" toast.
				fullName = j.get("firstname").toString() + " " + j.get("lastname").toString();
				age = j.get("age").toString();
				job = j.get("job").toString();
				aboutme = j.get("aboutme").toString();
				sex = j.get("sex").toString();
				address = j.get("address").toString();
				// The distance is parsed as a float and truncated, and 0 is shown as 1: "0.4"
				// becomes "1km away", while "12.9" becomes "12km away".
				int _distance =  Float.valueOf(j.get("distance").toString()).intValue();
				distance =String.valueOf(_distance == 0 ? 1 : _distance) + "km away";
				currentDatingPersonBitmap = ImageHelper.getBitmap(j.get("picture").toString());
				// 1 tells onPostExecute that every field was filled; every failure path ends with
				// 0.
				return 1L;

			} catch (Exception e) {
				Log.d("AnyUnreadMsg:", e.toString());
			}
			return 0L;

		}

		protected void onProgressUpdate(Integer... progress) {

			Log.d("onProgressUpdate", "onProgressUpdate");

		}

		protected void onPostExecute(Long result) {
			Log.d("onPostExecute", "onPostExecute");
			
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// On failure only a toast appears and no dialog is built.
			if (result == 0L) {
				Toast.makeText(context,"Network Error",Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A full-screen translucent dialog over a dark backdrop with alpha 220 of 255.
			final Dialog nag = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			
			nag.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.argb(220, 50, 50, 50)));
			// Window features have to be requested before any content is added, so this call must
			// come before setContentView.
			nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
			nag.setCancelable(true);
			View dialog_datingperson_detail = View.inflate(context,
					R.layout.dialog_datingperson_detail, null);
			nag.setContentView(dialog_datingperson_detail);
			nag.show();

			final ImageView profilepicture_dialog_datingperson_detail = (ImageView) dialog_datingperson_detail
					.findViewById(R.id.profilepicture_dialog_datingperson_detail);
			
			try {
				profilepicture_dialog_datingperson_detail.setImageBitmap(ImageHelper.createRoundedRectBitmap(
						currentDatingPersonBitmap,10,10,10,10));
			} catch (Exception e) {
				profilepicture_dialog_datingperson_detail
						.setImageResource(R.drawable.no_image);
			}
					
			final TextView namecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.namecontent_dialog_datingperson_detail);
		
			
			final TextView gender_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.gender_dialog_datingperson_detail);
			
			final TextView agecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.agecontent_dialog_datingperson_detail);
			
			
			final TextView jobcontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.jobcontent_dialog_datingperson_detail);
			
			final TextView distancecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.distancecontent_dialog_datingperson_detail);
			
			final TextView country_dialog_datingperson_detail = (TextView) dialog_datingperson_detail
					.findViewById(R.id.country_dialog_datingperson_detail);
					
			gender_dialog_datingperson_detail.setText(sex);
			

			final Button mainactivitydialog_btn_gift = (Button) dialog_datingperson_detail
					.findViewById(R.id.mainactivitydialog_btn_gift);
			
			final EditText mainactivitydialog_editext_sms = (EditText) dialog_datingperson_detail
					.findViewById(R.id.mainactivitydialog_editext_sms);
						
			final Button mainactivitydialog_btn_sms = (Button) dialog_datingperson_detail
					.findViewById(R.id.mainactivitydialog_btn_sms);
			
			final Button mainactivitydialog_btn_image = (Button) dialog_datingperson_detail
					.findViewById(R.id.mainactivitydialog_btn_image);
			
			// When the viewer is the current account itself, all sending controls are hidden.
			if (Utils.globalId.equalsIgnoreCase(viewedbyaccount_id)) {
				mainactivitydialog_btn_gift.setVisibility(View.GONE);
				mainactivitydialog_editext_sms.setVisibility(View.GONE);
				mainactivitydialog_btn_sms.setVisibility(View.GONE);
				mainactivitydialog_btn_image.setVisibility(View.GONE);
			}
			
			namecontent_dialog_datingperson_detail.setText(fullName);
			agecontent_dialog_datingperson_detail.setText(age);
			// A blank or whitespace-only job shows "N/A".
			jobcontent_dialog_datingperson_detail.setText(job.trim().length() >= 1 ? job : "N/A");
			distancecontent_dialog_datingperson_detail.setText(distance);

            try {

                // The text after the last comma is taken; with no comma, lastIndexOf gives -1 and
                // the whole address is used.
                int i = address.lastIndexOf(",");
                String _desireCountryName = address.substring(i + 1).trim();

                // Only when Utils.extractNumber returns something for the segment is it reduced to
                // a country name. For "Bangkok 10200 Thailand" with a non-empty result, the chain
                // yields "Thailand"; otherwise the segment is shown as it is.
                if (Utils.extractNumber(_desireCountryName).length() >= 1) {// filter out street


                    // The first match wins, so a segment containing both "China" and "Hong Kong"
                    // becomes "China".
                    if (_desireCountryName.indexOf("Ukraine") > -1) {
                        _desireCountryName = "Ukraine";
                    } else if (_desireCountryName.indexOf("Iran") > -1) {
                        _desireCountryName = "Iran";
                    } else if (_desireCountryName.indexOf("Russia") > -1) {
                        _desireCountryName = "Russia";
                    } else if (_desireCountryName.indexOf("Japan") > -1) {
                        _desireCountryName = "Japan";
                    } else if (_desireCountryName.indexOf("China") > -1) {
                        _desireCountryName = "China";
                    } else if (_desireCountryName.indexOf("Hong Kong") > -1) {
                        _desireCountryName = "Hong Kong";
                    } else if (_desireCountryName.indexOf("Singapore") > -1) {
                        _desireCountryName = "Singapore";
                    } else if (_desireCountryName.indexOf("Thailand") > -1) {
                        _desireCountryName = "Thailand";
                    } else if (_desireCountryName
                            .indexOf("United Arab Emirates") > -1) {
                        _desireCountryName = "United Arab Emirates";
                    } else if (_desireCountryName.indexOf("Morocco") > -1) {
                        _desireCountryName = "Morocco";
                    } else if (_desireCountryName.indexOf("Macau") > -1) {
                        _desireCountryName = "Macau";
                    } else if (_desireCountryName.indexOf("Taiwan") > -1) {
                        _desireCountryName = "Taiwan";
                    }


                }

                country_dialog_datingperson_detail.setText(_desireCountryName);

            } catch (Exception e) {
                // Any exception while extracting the country shows "N/A".
                country_dialog_datingperson_detail.setText("N/A");
            }
			
			ImageView closebutton_long = (ImageView) dialog_datingperson_detail
					.findViewById(R.id.closebutton_long);

			closebutton_long.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nag.dismiss();
				}

			});
			
			// Rejects empty or whitespace-only input. Otherwise the untrimmed text is stored in
			// sms and the box is cleared before sendMessage reads the field.
			mainactivitydialog_btn_sms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (mainactivitydialog_editext_sms.getText().toString().trim().length() < 1) {
						Toast.makeText(context,"Please type a message.",Toast.LENGTH_SHORT).show();
					} else {
						sms = mainactivitydialog_editext_sms.getText().toString();
						mainactivitydialog_editext_sms.setText("");
						new sendMessage().execute();
					}
				}
			});
			
			// Opens a second full-screen dialog with close and watch buttons; its local nag
			// shadows the detail dialog, so close dismisses only this one.
			mainactivitydialog_btn_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// getContext() returns the Activity passed to the adapter's constructor.
					final Dialog nag = new Dialog(getContext(),
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					
					nag.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.argb(220, 50, 50, 50)));
					nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
					nag.setCancelable(true);
					View dialog_watchadsforcoins = View.inflate(getContext(),
							R.layout.dialog_watchadsforcoins, null);
					nag.setContentView(dialog_watchadsforcoins);
					nag.show();
					
		
					final Button dialog_watchadsforcoins_btn_close = (Button) dialog_watchadsforcoins.findViewById(R.id.dialog_watchadsforcoins_btn_close);
					final Button dialog_watchadsforcoins_btn_watch = (Button) dialog_watchadsforcoins.findViewById(R.id.dialog_watchadsforcoins_btn_watch);
					
					dialog_watchadsforcoins_btn_close.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							nag.dismiss();

						}
					});
					
					dialog_watchadsforcoins_btn_watch.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

						}
					});
					
				}
		});
			
			
			// Opens the gift picker, where tapping an image selects a gift and send posts it
			// through sendMessage.
			mainactivitydialog_btn_gift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
							
							final Dialog nag = new Dialog(context,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							
							nag.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.argb(220, 50, 50, 50)));
							nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
							nag.setCancelable(true);
							View dialog_buygifts = View.inflate(context,
									R.layout.dialog_buygifts, null);
							nag.setContentView(dialog_buygifts);
							nag.show();
							
							final TextView dialog_buygifts_yourtotalcoins = (TextView) dialog_buygifts.findViewById(R.id.dialog_buygifts_yourtotalcoins);
							
							final ImageView dialog_buygifts_image_rose = (ImageView) dialog_buygifts.findViewById(R.id.dialog_buygifts_image_rose);
							final ImageView dialog_buygifts_image_wine = (ImageView) dialog_buygifts.findViewById(R.id.dialog_buygifts_image_wine);
							final ImageView dialog_buygifts_image_house = (ImageView) dialog_buygifts.findViewById(R.id.dialog_buygifts_image_house);
							
							final Button dialog_buygifts_btn_close = (Button) dialog_buygifts.findViewById(R.id.dialog_buygifts_btn_close);
							final Button dialog_buygifts_btn_send = (Button) dialog_buygifts.findViewById(R.id.dialog_buygifts_btn_send);
							final Button dialog_buygifts_btn_buy = (Button) dialog_buygifts.findViewById(R.id.dialog_buygifts_btn_buy);
							
							// Shows the coin balance currently held in Utils.globalGiftCoins.
							dialog_buygifts_yourtotalcoins.setText("Your Coins: " + Utils.globalGiftCoins);
							
							dialog_buygifts_btn_close
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {

											// Closing clears the selection, so a later send cannot
											// reuse a gift picked here.
											giftpicture = "";
											
											nag.dismiss();

										}
									});
							
							// Each image click stores its gift name and highlights only that
							// image, resetting the other two backgrounds.
							dialog_buygifts_image_rose
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									 
									giftpicture = "rose";
									
									dialog_buygifts_image_rose.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner_selected);
									dialog_buygifts_image_wine.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									dialog_buygifts_image_house.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									
								}
							});
									
							dialog_buygifts_image_wine
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
															
									giftpicture = "wine";
									
									
									dialog_buygifts_image_rose.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									dialog_buygifts_image_wine.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner_selected);
									dialog_buygifts_image_house.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									
								}
							});
							
							dialog_buygifts_image_house
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {

									giftpicture = "house";
									
									dialog_buygifts_image_rose.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									dialog_buygifts_image_wine.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner);
									dialog_buygifts_image_house.setBackgroundResource(R.drawable.xml_gray_round_corners_smallcorner_selected);
									
								}
							});
							
							dialog_buygifts_btn_send
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									
									// An empty giftpicture means nothing was chosen; every gift
									// name is longer than one character, so any selection passes
									// this check.
									if (giftpicture.length() <= 1) {
										Toast.makeText(context,"Please choose a gift.",Toast.LENGTH_SHORT).show();
									} else {
										// A balance of zero or less blocks sending and keeps the
										// dialog open.
										if (Integer.valueOf(Utils.globalGiftCoins)  <= 0) {
											Toast.makeText(context,"Please buy coins.",Toast.LENGTH_SHORT).show();
										} else {
											// The picker closes right after the task starts; the
											// task reads giftpicture when it runs, and the close
											// handler that clears it is not triggered by
											// dismiss().
											new sendMessage().execute();
											nag.dismiss();
										}
									}
									
								}
							});
							
							
							dialog_buygifts_btn_buy
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									
								}
							});
							

						}
				});
			
			final TextView dialog_datingperson_detail_aboutme = (TextView) dialog_datingperson_detail
					.findViewById(R.id.dialog_datingperson_detail_aboutme);

					// About-me text marks line breaks with literal "<BR>", which become newlines
					// here.
					dialog_datingperson_detail_aboutme.setText(aboutme.replaceAll("<BR>", "\n"));
					
										
		}
	}
	

	
	/**
	 * Posts one message as JSON and copies the account balances from the response into global
	 * Utils fields; onPostExecute reports the result and clears the payload fields.
	 */
	private class sendMessage extends AsyncTask<URL, Integer, Long> {
		private ProgressDialog mProgressDialog = new ProgressDialog(context);

		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.dialog_progress_loading);
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

		}

		protected Long doInBackground(URL... urls) {
			Log.d("doInBackground", "doInBackground");
			// Reset so the value left by an earlier send cannot be mistaken for this one's.
			_HttpResult = 0;

			try {

				String urlStr = Utils.remoteRestApiAddressWithPort
						+ "rest/CupidDatingAsianMessageHistoryResource/sendMessage";

				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(10 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/json");

				conn.connect();

				// All three content fields are always sent; the empty ones go as "", and the
				// non-empty one defines the message kind.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fromaccount_id", Utils.globalId);
				jsonObject.put("toaccount_id", viewedbyaccount_id);
				jsonObject.put("sms", sms);
				jsonObject.put("phonesentpicture", phonesentpicture);
				jsonObject.put("giftpicture", giftpicture);
				
						
				OutputStreamWriter out = new OutputStreamWriter(
						conn.getOutputStream());
				out.write(jsonObject.toString());
				out.flush();
				out.close();

				// Saved before the body is parsed, so if parsing fails after a 200, the success
				// toast still appears but the globals are not updated.
				_HttpResult = conn.getResponseCode();

				Log.d("HttpResult", String.valueOf(_HttpResult));

				InputStream istream = conn.getInputStream();
				String result = Utils.convertStreamToUTF8String(istream);
				_jSONObject = new JSONObject(result);
					 
				// The response carries the current coin balance and expiration times, which
				// replace the global copies, including the balance the gift dialog displays.
				Utils.globalGiftCoins = _jSONObject.get("giftcoins").toString();
				Utils.globalMembershipExpirationTime = _jSONObject.get("membershipexpirationtime").toString();
				Utils.globalBoostExpirationTime = _jSONObject.get("boostexpirationtime").toString();
                
			} catch (Exception e) {
				Log.d("Checkout", e.toString());
			}
			return 0L;

		}

		protected void onProgressUpdate(Integer... progress) {

			Log.d("onProgressUpdate", "onProgressUpdate");

		}

		protected void onPostExecute(Long result) {
			Log.d("onPostExecute", "onPostExecute");
			
			mProgressDialog.dismiss();
			mProgressDialog = null;

            // The toast follows the order sms, picture, gift. After a gift send, sms and
            // phonesentpicture are "", so the gift message shows; with none set, no toast appears.
            if (_HttpResult == 200) {

            	if (sms.length() >= 1) {
            		Toast.makeText(context,"Message sent successfully.",Toast.LENGTH_LONG).show();
            	} else if (phonesentpicture.length() >= 1) {
            		Toast.makeText(context,"Picture sent successfully.",Toast.LENGTH_LONG).show();
            	} else if (giftpicture.length() >= 1) {
            		Toast.makeText(context,"Gift sent successfully.",Toast.LENGTH_LONG).show();
            	}
           


            } else {
            	Toast.makeText(context,"Message sent failed.",Toast.LENGTH_LONG).show();
            }
            
            // Cleared whatever the outcome, so the next send starts from an empty payload.
            sms = "";
            phonesentpicture= "";
            giftpicture = "";
			
		}
	}
	
	/**
	 * Written in getDatingPersonInfo's background step and read by its onPostExecute.
	 */
	private Bitmap currentDatingPersonBitmap;
	private Uri fileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final String IMAGE_DIRECTORY_NAME = "userentity";
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private boolean profilePictureChanged = false;
	
	/**
	 * Stores fileUri under "file_uri"; onRestoreInstanceState reads the same key back.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("file_uri", fileUri);
	}

	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		fileUri = (Uri) savedInstanceState.getParcelable("file_uri");
	}
	
	/**
	 * Both picture names are copied from the Utils globals when the adapter is constructed and do
	 * not follow later changes to those globals.
	 */
	String userEntityId = "0", filePath = "";
	String S3_full_path_file_name = Utils.globalPicture;
	String S3_full_path_file_name_small = Utils.globalPictureSmall;


	/**
	 * Acts only on request code 2 with RESULT_OK and non-null data: it looks up the picked image's
	 * file path through the MediaStore DATA column, decodes and shrinks it, and starts the upload.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 2) {
		
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
				
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// Get the cursor
						Cursor cursor = context.getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						// Move to first row
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// RGB_565 uses two bytes per pixel instead of four and keeps no alpha
						// channel.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;

						bitmapToBeUploaded = BitmapFactory.decodeFile(picturePath, options);
						// The image is scaled and centre-cropped to 100x100; for a 400x300 picture
						// the central 300x300 square is kept and scaled down.
						bitmapToBeUploaded = ThumbnailUtils.extractThumbnail(bitmapToBeUploaded, 100, 100);
						// The upload task's onPostExecute then sends the uploaded picture as a
						// message.
						new UploadProfilePictureTask().execute();
										

				}
			}
		}
	}
	
	
	/**
	 * Shared between onActivityResult, which sets the bitmap, and the upload task, which writes it
	 * to the temp file and deletes that file afterwards.
	 */
	Bitmap bitmapToBeUploaded_Small;
	Bitmap bitmapToBeUploaded;
	String tempFilePathToBeUploaded_Then_Removed;
	File tempFile;
	
	
	/**
	 * Writes the bitmap as a JPEG temp file on the UI thread, uploads it as multipart form data in
	 * the background, then deletes the file and sends the returned location as a picture message.
	 */
	private class UploadProfilePictureTask extends AsyncTask<URL, Integer, Long> {
		private ProgressDialog mProgressDialog = new ProgressDialog(getContext());

		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute");
			
			try {

				// A fixed name at the root of external storage, so each upload overwrites the same
				// temp.jpg.
				tempFilePathToBeUploaded_Then_Removed = Environment.getExternalStorageDirectory()
						+ File.separator + "temp.jpg";

			    tempFile = new File(tempFilePathToBeUploaded_Then_Removed);
				 
				tempFile.createNewFile();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 gives the largest, least compressed JPEG.
				bitmapToBeUploaded.compress(Bitmap.CompressFormat.JPEG, 100,
						bos);
				byte[] bitmapdata = bos.toByteArray();

				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(bitmapdata);

				fos.flush();
				fos.close();
				
								
			} catch (Exception e) {
				// A failure writing the file is only printed; the dialog still appears and the
				// upload still runs.
				e.printStackTrace();
			}
			
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.dialog_progress_loading);
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

		}

		protected Long doInBackground(URL... urls) {
			Log.d("doInBackground", "doInBackground");
				
			
			// The multipart body is written by hand: an opening boundary line, a
			// Content-Disposition header whose filename is the full local path, a blank line, the
			// file bytes, then CRLF and the closing boundary.
			String pathToOurFile = tempFilePathToBeUploaded_Then_Removed;
			String urlServer = Utils.remoteRestApiAddressWithPort
					+ "rest/MeetMeAccountResource/uploadProfilePicture";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize = 1024 * 1024;

			try {
				FileInputStream fileInputStream = new FileInputStream(new File(
						pathToOurFile));

				URL url = new URL(urlServer);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream outputStream = new DataOutputStream(
						connection.getOutputStream());
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
								+ pathToOurFile + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);

				// Chunks are sized from available() and capped at 1 MiB. At end of file
				// available() returns 0, so the next read asks for zero bytes, returns 0 and ends
				// the loop.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];

				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);
                 
				// Reading the response code completes the upload and waits for the server's reply.
				Integer serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				
				Log.d("serverResponseCode", serverResponseCode.toString());
                Log.d("serverResponseMessage", serverResponseMessage);
                
			    String result = Utils.convertStreamToUTF8String(connection.getInputStream());
			    JSONObject j = new JSONObject(result);
			    
			    // The location the server reports for the stored picture becomes phonesentpicture,
			    // which sendMessage posts and onPostExecute checks.
			    phonesentpicture  = j.get("S3_full_path_file_name").toString(); 
			    Log.d("S3_full_path_file_name",phonesentpicture);
				
				fileInputStream.close();
				outputStream.flush();
				outputStream.close();
			} catch (Exception ex) {
				Log.d("Upload Picture", ex.toString());
			}
			
						
			
			return 0L;

		}

		protected void onProgressUpdate(Integer... progress) {

			Log.d("onProgressUpdate", "onProgressUpdate");

		}

		/**
		 * Deletes the temp file, then sends a picture message only when the upload returned a
		 * location; otherwise a failure toast is shown.
		 */
		protected void onPostExecute(Long result) {
			Log.d("onPostExecute", "onPostExecute");
			
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			try
			{   
				
				tempFile.delete();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (phonesentpicture.length() >= 1) {
				new sendMessage().execute();
			} else {
				Toast.makeText(context,"Message sent failed.",Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	
	
    
}
