/*
 * Runs the welcome screen shown before login: a four-page swipe pager with a dot indicator, a line
 * of text with two tappable phrases that each open a full-screen dialog of terms or privacy text,
 * and a start button. onCreate wires these in order: the text spans, then the pager and its
 * adapter, then the indicator bound to that pager, then the button. The inner adapter builds one
 * WelcomeStepFragment per page. Each time the pager asks it for the page count, it also shows or
 * hides the button, the terms text and the notice based on the pager's current page. Tapping the
 * button stores a first-use flag in private preferences and starts LoginActivity.
 */
package au.com.garvavo.asian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends FragmentActivity {

	/**
	 * Public and static, and set to each new instance in onCreate, so it keeps pointing at the
	 * most recently created WelcomeActivity; nothing in this class clears it.
	 */
	public static WelcomeActivity welcomeActivity;

	private Button welcome_btn_letusgetstarted;
	private TextView txt_never_publish;
	private TextView txt_termsofuse_privacypolicy;
	/**
	 * Page count returned by the adapter; getCount also counts back from it to find the last page
	 * (3) and the one before it (2), and WelcomeStepFragment has cases for exactly positions 0 to
	 * 3.
	 */
	private static final int NUM_PAGES = 4;
	CirclePageIndicator mPageIndicator;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		welcomeActivity = this;

		setContentView(R.layout.activity_welcome);

		txt_never_publish = (TextView)findViewById(R.id.txt_never_publish);

		txt_termsofuse_privacypolicy = (TextView)findViewById(R.id.txt_termsofuse_privacypolicy);

		// The span offsets set further down are character indexes into this exact string, so any
		// change to its wording must move them too.
		SpannableString ss = new SpannableString("By Start, you consent to TermsOfUse and PrivacyPolicy.");

		// Builds a new dialog on every tap; the dialog and its views are local to this call and
		// are reachable only through the close listener while it is shown.
		ClickableSpan clickableSpanTermsOfUse = new ClickableSpan() {
			@Override
			public void onClick(View textView) {

				// Translucent full-screen theme with no title bar; the background set next is dark
				// grey at alpha 220 of 255, so the welcome screen shows faintly through behind the
				// text.
				final Dialog nag = new Dialog(WelcomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
				// Window features must be requested before setContentView, and this dialog calls
				// setContentView only after its content is filled in.
				nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Being cancelable lets the back key close the dialog as well as the close icon
				// wired below.
				nag.setCancelable(true);

				// Inflated with no parent; the terms dialog and the privacy dialog both use this
				// layout and differ only in the title and HTML put into it.
				View termsofuse_privacypolicy_dialog = View.inflate(WelcomeActivity.this, R.layout.dialog_termsofuse_privacypolicy, null);

				TextView termsofuse_privacypolicy_title = (TextView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_title);
				termsofuse_privacypolicy_title.setText("Terms of Use");

				TextView termsofuse_privacypolicy_content = (TextView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_content);

				// The text is built as HTML: bold tags mark section headings, and paired br tags
				// leave a blank line between paragraphs; Html.fromHtml turns these tags into
				// styled text for the TextView.
				String content = "<b>" +"Agreement to Terms of Use"+ "</b>";
				content += "<br /><br />" + "Sample Match reserves the right, at its sole discretion, to change, modify, add or remove portions of these Terms of Use, at any time. It is your responsibility to check these Terms of Use periodically for changes. Your continued use of the Site following the posting of changes will mean that you accept and agree to the changes. As long as you comply with these Terms of Use, Sample Match grants you a personal, non-exclusive, non-transferable, limited privilege to enter and use the Site.";

				content += "<br /><br />" + "<b>" + "Content" + "</b>";
				content += "<br /><br />" + "All text, graphics, user interfaces, visual interfaces, photographs, trademarks, logos, sounds, music, artwork and computer code, including but not limited to the design, structure, selection, coordination, expression and arrangement of such Content, contained on the Site is owned, controlled or licensed by or to Sample Match, and is protected by trade dress, copyright, patent and trademark laws, and various other intellectual property rights and unfair competition laws.";

				content += "<br /><br />" + "<b>" + "Your Use of the Site" + "</b>";
				content += "<br /><br />" + "You may not use any automatic device, program, algorithm or methodology, or any similar or equivalent manual process, to access, acquire, copy or monitor any portion of the Site or any Content, or in any way reproduce or circumvent the navigational structure or presentation of the Site or any Content, to obtain or attempt to obtain any materials, documents or information through any means not purposely made available through the Site. Sample Match reserves the right to bar any such activity.";

				content += "<br /><br />" + "<b>" + "Other Terms and Conditions" + "</b>";
				content += "<br /><br />" + "Additional terms and conditions may apply to purchases of goods or services and to specific portions or features of the Site, including contests, promotions or other similar features, all of which terms are made a part of these Terms of Use by this reference. You agree to abide by such other terms and conditions, including where applicable representing that you are of sufficient legal age to use or participate in such service or feature. If there is a conflict between these Terms of Use and the terms posted for or applicable to a specific portion of the Site or for any service offered on or through the Site, the latter terms shall control with respect to your use of that portion of the Site or the specific service.";

				termsofuse_privacypolicy_content.setText(Html.fromHtml(content));

				nag.setContentView(termsofuse_privacypolicy_dialog);
				nag.show();

				// The close icon is looked up in the inflated view, which is now the dialog's
				// content, and dismissing through the final local nag closes exactly this dialog.
				ImageView termsofuse_privacypolicy_closebutton = (ImageView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_closebutton);

				termsofuse_privacypolicy_closebutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nag.dismiss();
					}
				});
			}

			// Runs when the span is drawn, not when it is tapped; super keeps the default link
			// styling, then the colour is replaced with a fixed one at alpha 225 and the underline
			// is forced on.
			@Override  
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				ds.setColor(Color.argb(225, 217, 202, 209));  
				ds.setUnderlineText(true);
			}
		};

		// Builds its dialog the same way as the terms span, with the privacy title and a longer
		// HTML body, so the two dialogs look the same only while both are edited together.
		ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
			@Override
			public void onClick(View textView) {

				final Dialog nag = new Dialog(WelcomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
				nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				nag.setCancelable(true);

				View termsofuse_privacypolicy_dialog = View.inflate(WelcomeActivity.this, R.layout.dialog_termsofuse_privacypolicy, null);

				TextView termsofuse_privacypolicy_title = (TextView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_title);
				termsofuse_privacypolicy_title.setText("Privacy Policy");

				TextView termsofuse_privacypolicy_content = (TextView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_content);

				// Built the same way as the terms text; the closing lines join with single br tags
				// so they sit together as one block.
				String content = "<b>" +"Sample Match PRIVACY POLICY FOR APP USERS"+ "</b>";
				content += "<br /><br />" + "Sample Match Inc. (\"Sample Match\") knows that you care about how your personal information is used and shared, and we take your privacy seriously. Please read the following to learn more about our privacy practices (\"Privacy Policy\"). By using a mobile application that incorporates or utilizes Sample Match' services (collectively, the \"Services\") you accept the practices outlined in this Privacy Policy.";

				content += "<br /><br />" + "<b>" + "WHAT DOES THIS PRIVACY POLICY COVER?" + "</b>";
				content += "<br /><br />" + "This Privacy Policy covers Sample Match' treatment of personally identifiable information (\"Personal Information\") that Sample Match gathers when you access or use the Services. As part of our Services, we provide mobile application developers (\"Developers\") with access to a development platform that they use to create mobile applications (\"Apps\"). Developers may optionally elect to collect certain information from you through their Apps using various features of the Service. When you use one of these Apps, we may collect certain Personal Information from you as part of this process, as further set forth in this Privacy Policy. This Privacy Policy does not cover (i) use of information by third parties we do not control (including Developers), or (ii) our collection or use of Personal Information collected other than through Apps (e.g., through use of our websites). Our collection and use of information via our Website is covered in our Website Privacy Policy.";

				content += "<br /><br />" + "<b>" + "WHAT PERSONAL INFORMATION DOES Sample Match COLLECT?" + "</b>";
				content += "<br /><br />" + "We collect the following types of information from you when you use one of our Developer's Apps: your IP address (including country of origin), App version, device operating system (including version), device make and model, UDID or other unique device identifier (only in anonymized form i.e., not associated with any other personally identifiable information), and the current time each time you launch an App. In addition, while you are using an App, we collect information regarding the various actions and paths you take when using that App (\"Events\"), including a timestamp associated with each Event.";
				content += "<br /><br />" + "Cookies/SessionIDs - Although the Services do not place cookies on your device when you use an App, each time you launch an App, we assign a unique session ID (a \"Session ID\") to that launch of the App which we associate with the other information that we collect during your use of the App during that launch session. We do not associate Session IDs with Personal Information.";



				content += "<br /><br />" + "<b>" + "HOW DOES Sample Match USE PERSONAL INFORMATION?" + "</b>";
				content += "<br /><br />" + "We only use your Personal Information (i) in aggregate, anonymized form for marketing purposes (e.g., to describe the total number of users who are using Apps which use the Service), (ii) to provide the Service to Developers and (iii) to further develop and improve our Services.";

				content += "<br /><br />" + "<b>" + "WILL Sample Match SHARE ANY OF THE PERSONAL INFORMATION IT RECEIVES?" + "</b>";
				content += "<br /><br />" + "Personal Information about our end users is an integral part of our business. We do not rent, sell or disclose your Personal Information to anyone (including Developers) - except for the following limited purposes:";
				content += "<br /><br />" + "Developers: all information (including Personal Information) which is collected through an App as part of the Services is made available to the Developer of that App.";
				content += "<br /><br />" + "Agents: We may employ other companies and people to perform tasks on our behalf - meaning they are helping us provide our Services. We may share your Personal Information with such companies/persons solely as necessary for them to help us provide the Services. Unless we tell you differently, Sample Match' agents do not have any right to use Personal Information we share with them beyond what is necessary to assist us.";
				content += "<br /><br />" + "Business Transfers: In some cases, we may choose to buy or sell assets. In these types of transactions, customer information is typically one of the business assets that are transferred. Moreover, if Sample Match, or substantially all of its assets were acquired, or in the unlikely event that Sample Match goes out of business or enters bankruptcy, customer information would be one of the assets that is transferred or acquired by a third party.";
				content += "<br /><br />" + "Protection of Sample Match and Others: We may release Personal Information when we believe in good faith that release is necessary to comply with the law; enforce or apply our conditions of use and other agreements; or protect the rights, property, or safety of Sample Match, our employees, our users, or others.";
				content += "<br /><br />" + "With Your Consent: Except as set forth above, you will be notified when your Personal Information may be shared with third parties, and will be able to prevent the sharing of this information.";

				content += "<br /><br />" + "<b>" + "CONDITIONS OF USE" + "</b>";
				content += "<br /><br />" + "If you decide to access or use the Services, any possible dispute over privacy is subject to this Privacy Policy and our Terms of Use, including limitations on damages, arbitration of disputes, and application of the law.";

				content += "<br /><br />" + "<b>" + "WHAT CHOICES DO I HAVE?" + "</b>";
				content += "<br /><br />" + "You may request deletion of your Personal Information by sending an e-mail to us. Please note that some information may remain in our records after deletion of your account.";

				content += "<br /><br />" + "<b>" + "CHANGES TO THIS PRIVACY POLICY" + "</b>";
				content += "<br /><br />" + "Sample Match may amend this Privacy Policy from time to time. Use of information we collect now is subject to the Privacy Policy in effect at the time such information is used. If we make changes in the way we use Personal Information, we will notify you by changing this document and posting on our website. Users are bound by any changes to the Privacy Policy when he or she uses the Services (including through any App) after such notice has been provided.";

				content += "<br /><br />" + "<b>" + "QUESTIONS OR CONCERNS" + "</b>";
				content += "<br /><br />" + "If you have any questions or concerns regarding privacy in connection with the Services, please send us a detailed message via email. We will make every effort to resolve your concerns.";

				content += "<br /><br />" + "Effective Date: September 1st, 2018";
				content += "<br />" + "Sample Match Inc.";
				content += "<br />" + "100 Example Street";
				content += "<br />" + "Exampletown, NSW 0000 Australian";

				termsofuse_privacypolicy_content.setText(Html.fromHtml(content));

				nag.setContentView(termsofuse_privacypolicy_dialog);
				nag.show();

				ImageView termsofuse_privacypolicy_closebutton = (ImageView) termsofuse_privacypolicy_dialog.findViewById(R.id.termsofuse_privacypolicy_closebutton);

				termsofuse_privacypolicy_closebutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nag.dismiss();
					}
				});
			}

			@Override  
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				ds.setColor(Color.argb(225, 217, 202, 209));  
				ds.setUnderlineText(true);
			}
		};

		// The offsets trace from the string: "By Start, you consent to " is 25 characters, so
		// TermsOfUse (10 characters) covers 25 to 35, with the end excluded; " and " fills 35 to
		// 40; PrivacyPolicy (13 characters) covers 40 to 53, stopping before the final period. The
		// exclusive flags keep text inserted at either edge outside the span.
		ss.setSpan(clickableSpanTermsOfUse, 25, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(clickableSpanPrivacyPolicy, 40, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_termsofuse_privacypolicy.setText(ss);
		// Without a link movement method the TextView ignores taps on ClickableSpans, so neither
		// dialog would open.
		txt_termsofuse_privacypolicy.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops the tapped phrase from showing a coloured selection box.
		txt_termsofuse_privacypolicy.setHighlightColor(Color.TRANSPARENT);

		mPager = (ViewPager) findViewById(R.id.welcome_pager);

		// Uses the support fragment manager because this adapter and WelcomeStepFragment come from
		// the support library.
		StepPagerAdapter stepPagerAdapter = new StepPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(stepPagerAdapter);

		mPageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_welcome);
		// The adapter is set first because the indicator draws its dots from the pager's adapter
		// and follows the pager's page changes.
		mPageIndicator.setViewPager(mPager);
		// The current page's dot is filled red, the other dots are light grey, and no dot has an
		// outline.
		mPageIndicator.setFillColor(Color.rgb(241, 100, 100));
		mPageIndicator.setStrokeColor(Color.TRANSPARENT);
		mPageIndicator.setPageColor(Color.rgb(218, 223, 230));

		welcome_btn_letusgetstarted = (Button) findViewById(R.id.welcome_btn_letusgetstarted);
		welcome_btn_letusgetstarted.setOnClickListener(
				new View.OnClickListener() {


					public void onClick(View view) {
						// Stored as the string "1", not a boolean, in the "settings" file in
						// private mode; anything that reads it must use getString with the same
						// key.
						SharedPreferences settings = WelcomeActivity.this.getSharedPreferences("settings", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();

						editor.putString("isAppUsedFirstTime", "1");
						// commit writes synchronously, so the flag is saved before LoginActivity
						// starts; this activity is not finished and stays on the back stack.
						editor.commit();

						Intent loginActivity = new Intent(WelcomeActivity.this, LoginActivity.class);
						WelcomeActivity.this.startActivity(loginActivity);
					}
				});
	}

	/**
	 * A state pager adapter may destroy the fragments of pages that are out of view, after saving
	 * their state, and calls getItem again whenever a page has to be built.
	 */
	private class StepPagerAdapter extends FragmentStatePagerAdapter {
		public StepPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call creates a new fragment, and the position passed in picks its image and
			// title.
			return WelcomeStepFragment.newInstance(position);
		}

		@Override
		public int getCount() {

			// Shows the start button and terms link on the last page, the notice on the page before it
			int currentNumber = mPager.getCurrentItem();

			// These checks run only when the pager asks for the count, not on every page change.
			// Pages 0 and 1 match neither branch, so they keep whatever visibility was set last.
			// The last page and the one before it are counted back from NUM_PAGES.
			if ( currentNumber == NUM_PAGES - 1 )
			{
				Log.d("", "");
				welcome_btn_letusgetstarted.setVisibility(View.VISIBLE);
				txt_termsofuse_privacypolicy.setVisibility(View.VISIBLE);
				txt_never_publish.setVisibility(View.GONE);
			}
			else if ( currentNumber == NUM_PAGES - 2 )
			{
				Log.d("", "");
				// On the second-to-last page the start button and terms text are set to GONE, so
				// they take no space, and the notice shows in their place.
				welcome_btn_letusgetstarted.setVisibility(View.GONE);
				txt_termsofuse_privacypolicy.setVisibility(View.GONE);
				txt_never_publish.setVisibility(View.VISIBLE);
			}

			// The count itself is fixed, so moving between pages never adds or removes pages; only
			// the visibility changes above depend on the current page.
			return NUM_PAGES;
		}
	}
}
