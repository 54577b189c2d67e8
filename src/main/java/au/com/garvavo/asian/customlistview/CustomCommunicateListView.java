/*
 * Renders a chat conversation as list rows, one row per entry of three parallel lists: a type tag,
 * a text content and a bitmap. getView inflates a fresh row and uses the type tag to choose which
 * of the row's views to show and fill: date, text bubble, avatar, picture or gift. The avatars
 * come from the shared Utils.currentCommunicatePerson and Utils.globalPictureSmallBitmap, which
 * the contacted-list adapter's row click updates before opening a conversation. Tapping the other
 * person's avatar opens a full-screen dialog with that person's profile. Any exception while
 * building a row starts MessageContactedListActivity, and the partly filled row is still returned.
 */
package au.com.garvavo.asian.customlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.garvavo.asian.MessageContactedListActivity;
import au.com.garvavo.asian.R;
import au.com.garvavo.asian.tools.ImageHelper;
import au.com.garvavo.asian.tools.Utils;

import java.util.ArrayList;

public class CustomCommunicateListView extends ArrayAdapter<String>{

    private final Activity context;

    /**
     * Parallel lists read at the same position. contentTypeArray holds the row type tag,
     * contentArray the text, date or gift name, and contentBitMapArray the picture for picture
     * rows. The row count comes from contentArray alone, so the other two lists must be at least
     * as long.
     */
    private ArrayList<String> contentTypeArray = new ArrayList<String>();
    private ArrayList<String> contentArray = new ArrayList<String>();
    private ArrayList<Bitmap> contentBitMapArray = new ArrayList<Bitmap>();

    public CustomCommunicateListView(Activity context, ArrayList<String> contentTypeArray, ArrayList<String> contentArray, ArrayList<Bitmap> contentBitMapArray) {
        // Resource id 0 is never inflated because getView is overridden. The adapter keeps
        // contentArray as its backing list, so its size is the row count and the field and the
        // adapter share the same list object.
        super(context, 0, contentArray);
        this.context = context;
        this.contentArray = contentArray;
        this.contentTypeArray = contentTypeArray;
        this.contentBitMapArray = contentBitMapArray;
    }

    @SuppressLint({ "InflateParams", "ViewHolder" })
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is not used, so
        // nothing carries over from a previously drawn row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.singlelistview_communicate, parent, false);
        ViewGroup.LayoutParams params = rowView.getLayoutParams();
        rowView.setLayoutParams(params);

        // Every failure below lands in the catch at the end, which opens the contacted-people list
        // instead. This includes an index past the end of contentTypeArray or contentBitMapArray.
        try {
            TextView singlelistview_communicate_content_date = (TextView) rowView.findViewById(R.id.singlelistview_communicate_content_date);
            TextView singlelistview_communicate_content_lefttext = (TextView) rowView.findViewById(R.id.singlelistview_communicate_content_lefttext);
            TextView singlelistview_communicate_content_righttext = (TextView) rowView.findViewById(R.id.singlelistview_communicate_content_righttext);

            ImageView singlelistview_communicate_image_arrow_left_text = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_image_arrow_left_text);
            ImageView singlelistview_communicate_image_arrow_right_text = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_image_arrow_right_text);

            ImageView singlelistview_communicate_target_profile_picture = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_target_profile_picture);

            try {
                // Any exception here, such as when Utils.currentCommunicatePerson is null, shows
                // the no_image drawable instead.
                singlelistview_communicate_target_profile_picture.setImageBitmap(Utils.currentCommunicatePerson.getProfilePictureBitmapSmall());
            } catch (Exception e) {
                singlelistview_communicate_target_profile_picture.setImageResource(R.drawable.no_image);
            }

            // The listener is attached on every row, though the avatar is only made visible below
            // for lefttext and leftusericon rows.
            singlelistview_communicate_target_profile_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Full-screen translucent theme with a dark grey background at alpha 220 of
                    // 255, about 86% opaque, so the list stays faintly visible behind the profile.
                    final Dialog nag = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                    nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Cancelable, so the back key closes the dialog as well as the close button
                    // wired below.
                    nag.setCancelable(true);
                    View dialog_datingperson_detail = View.inflate(context, R.layout.dialog_datingperson_detail, null);
                    nag.setContentView(dialog_datingperson_detail);
                    nag.show();

                    final ImageView closebutton_long = (ImageView) dialog_datingperson_detail.findViewById(R.id.closebutton_long);
                    final ImageView profilepicture_dialog_datingperson_detail = (ImageView) dialog_datingperson_detail.findViewById(R.id.profilepicture_dialog_datingperson_detail);
                    TextView namecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.namecontent_dialog_datingperson_detail);
                    TextView gender_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.gender_dialog_datingperson_detail);
                    TextView agecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.agecontent_dialog_datingperson_detail);
                    TextView jobcontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.jobcontent_dialog_datingperson_detail);
                    TextView distancecontent_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.distancecontent_dialog_datingperson_detail);
                    TextView country_dialog_datingperson_detail = (TextView) dialog_datingperson_detail.findViewById(R.id.country_dialog_datingperson_detail);
                    TextView dialog_datingperson_detail_aboutme = (TextView) dialog_datingperson_detail.findViewById(R.id.dialog_datingperson_detail_aboutme);

                    Button mainactivitydialog_btn_gift = (Button) dialog_datingperson_detail.findViewById(R.id.mainactivitydialog_btn_gift);
                    EditText mainactivitydialog_editext_sms = (EditText) dialog_datingperson_detail.findViewById(R.id.mainactivitydialog_editext_sms);
                    Button mainactivitydialog_btn_sms = (Button) dialog_datingperson_detail.findViewById(R.id.mainactivitydialog_btn_sms);
                    Button mainactivitydialog_btn_image = (Button) dialog_datingperson_detail.findViewById(R.id.mainactivitydialog_btn_image);

                    closebutton_long.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            nag.dismiss();
                        }
                    });

                    try {
                        // Uses the full-size picture with corner radius 10 rather than the small
                        // avatar. Any failure falls back to no_image.
                        profilepicture_dialog_datingperson_detail.setImageBitmap(ImageHelper.createRoundedRectBitmap(Utils.currentCommunicatePerson.getProfilePictureBitmap(), 10, 10, 10, 10));
                    } catch (Exception e) {
                        profilepicture_dialog_datingperson_detail.setImageResource(R.drawable.no_image);
                    }
                    namecontent_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getFirstname() + " " + Utils.currentCommunicatePerson.getLastname());
                    gender_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getSex());
                    agecontent_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getAge());
                    // A job that is empty or only whitespace shows as N/A.
                    jobcontent_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getJob().trim().length() >= 1 ? Utils.currentCommunicatePerson.getJob() : "N/A");
                    distancecontent_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getDistance());
                    try {
                        // Takes the text after the last comma and the one character after it. For
                        // "Sydney, NSW, Australia" the last comma is at 11, so the substring
                        // starts at 13 and gives "Australia". A null address, or one ending in a
                        // comma, throws and shows N/A.
                        int index = Utils.currentCommunicatePerson.getAddress().lastIndexOf(",");
                        country_dialog_datingperson_detail.setText(Utils.currentCommunicatePerson.getAddress().substring(index + 2, Utils.currentCommunicatePerson.getAddress().length()));
                    } catch (Exception e) {
                        country_dialog_datingperson_detail.setText("N/A");
                    }
                    // <BR> markers in the stored text become line breaks. The pattern has no regex
                    // metacharacters, so replaceAll matches it literally.
                    dialog_datingperson_detail_aboutme.setText(Utils.currentCommunicatePerson.getAboutme().replaceAll("<BR>", "\n"));

                    // The dialog layout carries gift, message and image controls. They are hidden
                    // here so the dialog only shows the profile.
                    mainactivitydialog_btn_gift.setVisibility(View.GONE);
                    mainactivitydialog_editext_sms.setVisibility(View.GONE);
                    mainactivitydialog_btn_sms.setVisibility(View.GONE);
                    mainactivitydialog_btn_image.setVisibility(View.GONE);

                }
            });

            ImageView singlelistview_communicate_my_profile_picture = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_my_profile_picture);
            // Utils.globalPictureSmallBitmap is filled in the background by the contacted-list
            // adapter's download task, so the first rows drawn may not yet hold the new picture.
            singlelistview_communicate_my_profile_picture.setImageBitmap(Utils.globalPictureSmallBitmap);

            ImageView singlelistview_communicate_leftpicture_or_gift = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_leftpicture_or_gift);
            ImageView singlelistview_communicate_middle_giftpackagee = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_middle_giftpackagee);
            ImageView singlelistview_communicate_rightpicture_or_gift = (ImageView) rowView.findViewById(R.id.singlelistview_communicate_rightpicture_or_gift);

            // Only the views for this row's type are made visible; the rest keep the visibility
            // set in the layout. A date row with empty content matches none of the later branches,
            // since none of them test for "date", so nothing is made visible.
            if (contentTypeArray.get(position).equalsIgnoreCase("date") && contentArray.get(position).length()>=1) {
                singlelistview_communicate_content_date.setVisibility(View.VISIBLE);
                singlelistview_communicate_content_date.setText(contentArray.get(position));
            } else if (contentTypeArray.get(position).equalsIgnoreCase("lefttext")) {
                singlelistview_communicate_content_lefttext.setVisibility(View.VISIBLE);
                singlelistview_communicate_image_arrow_left_text.setVisibility(View.VISIBLE);
                singlelistview_communicate_target_profile_picture.setVisibility(View.VISIBLE);
                // The right-hand branch below mirrors this one, using the signed-in user's avatar
                // and the right arrow.
                singlelistview_communicate_content_lefttext.setText(contentArray.get(position).replaceAll("<BR>","\n"));
            } else if (contentTypeArray.get(position).equalsIgnoreCase("righttext")) {
                singlelistview_communicate_content_righttext.setVisibility(View.VISIBLE);
                singlelistview_communicate_image_arrow_right_text.setVisibility(View.VISIBLE);
                singlelistview_communicate_my_profile_picture.setVisibility(View.VISIBLE);
                singlelistview_communicate_content_righttext.setText(contentArray.get(position).replaceAll("<BR>","\n"));
            } else if (contentTypeArray.get(position).equalsIgnoreCase("leftusericon")) {
                singlelistview_communicate_target_profile_picture.setVisibility(View.VISIBLE);
            }else if (contentTypeArray.get(position).equalsIgnoreCase("leftpicture")) {
                singlelistview_communicate_leftpicture_or_gift.setVisibility(View.VISIBLE);
                singlelistview_communicate_leftpicture_or_gift.setImageBitmap(contentBitMapArray.get(position));
            } else if (contentTypeArray.get(position).equalsIgnoreCase("leftgift")) {
                singlelistview_communicate_middle_giftpackagee.setVisibility(View.VISIBLE);
                singlelistview_communicate_leftpicture_or_gift.setVisibility(View.VISIBLE);
                // Gift names match case-insensitively, so "Rose" and "ROSE" both pick gift_rose.
                // An unknown name makes the view visible but leaves the layout's own image in it.
                if(contentArray.get(position).equalsIgnoreCase("rose")){
                    singlelistview_communicate_leftpicture_or_gift.setImageResource(R.drawable.gift_rose);
                }else if(contentArray.get(position).equalsIgnoreCase("wine")){
                    singlelistview_communicate_leftpicture_or_gift.setImageResource(R.drawable.gift_redwine);
                }else if(contentArray.get(position).equalsIgnoreCase("house")){
                    singlelistview_communicate_leftpicture_or_gift.setImageResource(R.drawable.gift_lovehouse);
                }
            }  else if (contentTypeArray.get(position).equalsIgnoreCase("rightusericon")) {
                singlelistview_communicate_my_profile_picture.setVisibility(View.VISIBLE);
            } else if (contentTypeArray.get(position).equalsIgnoreCase("rightpicture")) {
                singlelistview_communicate_rightpicture_or_gift.setVisibility(View.VISIBLE);
                singlelistview_communicate_rightpicture_or_gift.setImageBitmap(contentBitMapArray.get(position));
            } else if (contentTypeArray.get(position).equalsIgnoreCase("rightgift")) {
                singlelistview_communicate_middle_giftpackagee.setVisibility(View.VISIBLE);
                singlelistview_communicate_rightpicture_or_gift.setVisibility(View.VISIBLE);
                if(contentArray.get(position).equalsIgnoreCase("rose")){
                    singlelistview_communicate_rightpicture_or_gift.setImageResource(R.drawable.gift_rose);
                }else if(contentArray.get(position).equalsIgnoreCase("wine")){
                    singlelistview_communicate_rightpicture_or_gift.setImageResource(R.drawable.gift_redwine);
                }else if(contentArray.get(position).equalsIgnoreCase("house")){
                    singlelistview_communicate_rightpicture_or_gift.setImageResource(R.drawable.gift_lovehouse);
                }
            }
        } catch (Exception e) {

            // Any exception while filling the row opens the contacted-people list using the
            // adapter's context. The row is still returned below with whatever was set before the
            // failure.
            Intent messageContactedListActivity = new Intent (getContext(), MessageContactedListActivity.class);
            getContext().startActivity(messageContactedListActivity);
        }

        return rowView;
    }

}
