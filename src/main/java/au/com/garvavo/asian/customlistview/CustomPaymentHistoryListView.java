/*
 * Shows the user's payment history, one row per PaymentHistory entry with amount, description and
 * creation date. Each getView call inflates a new row and fills it from the entry at that
 * position.
 */
package au.com.garvavo.asian.customlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.garvavo.asian.R;
import au.com.garvavo.asian.pojo.PaymentHistory;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CustomPaymentHistoryListView extends ArrayAdapter<String> {

	private final Activity context;

	private List<PaymentHistory> paymentHistoryList = new ArrayList<PaymentHistory>();

	public CustomPaymentHistoryListView(Activity context, List paymentHistoryList) {
		// The adapter keeps this list as its backing store, so its size is the row count. Resource
		// id 0 is unused because getView inflates its own layout.
		super(context, 0, paymentHistoryList);
		this.context = context;
		this.paymentHistoryList = paymentHistoryList;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.singlelistview_paymenthistory, parent, false);
		ViewGroup.LayoutParams params = rowView.getLayoutParams();
		rowView.setLayoutParams(params);

		TextView singlelistview_paymenthistory_amount = (TextView) rowView.findViewById(R.id.singlelistview_paymenthistory_amount);
		TextView singlelistview_paymenthistory_description = (TextView) rowView.findViewById(R.id.singlelistview_paymenthistory_description);
		TextView singlelistview_paymenthistory_createdtime = (TextView) rowView.findViewById(R.id.singlelistview_paymenthistory_createdtime);

		// The amount is an integer string in cents, so "1500" and "1999" show as AUD$15.00 and
		// AUD$19.99. A non-numeric amount throws NumberFormatException.
		singlelistview_paymenthistory_amount.setText("Payment AUD$" + new BigDecimal(paymentHistoryList.get(position).getAmount()).movePointLeft(2).toPlainString());
		singlelistview_paymenthistory_description.setText(paymentHistoryList.get(position).getMembershiporgiftorboost());
		
		// createdtime is a string of whole seconds since the epoch. It is multiplied by 1000 and
		// shown as a UTC date, so 86400 prints one day after the epoch date. A non-numeric value
		// throws NumberFormatException out of getView.
		Date createdtime = new Date(Long.valueOf(paymentHistoryList.get(position).getCreatedtime()).longValue() * 1000);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String date = format.format(createdtime);
		singlelistview_paymenthistory_createdtime.setText(date);

		return rowView;
	}

}
