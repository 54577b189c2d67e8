/*
 * Main menu screen: onCreate links each of seven buttons to its own screen through opens, and
 * every press starts a new instance of that screen.
 */
package au.com.garvavo.asian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The main screen: the hub every back arrow returns to, with one button for each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        opens(R.id.main_btn_profile, ProfileActivity.class);
        opens(R.id.main_btn_latestjoined, LatestJoinedActivity.class);
        opens(R.id.main_btn_viewedby, ViewedByActivity.class);
        opens(R.id.main_btn_messages, MessageContactedListActivity.class);
        opens(R.id.main_btn_paymenthistory, PaymentHistoryActivity.class);
        opens(R.id.main_btn_settings, SettingsActivity.class);
        opens(R.id.main_btn_feedback, FeedbackActivity.class);
    }

    /**
     * The button is looked up in the layout set by setContentView, so this must run after that
     * call. activity is final so the anonymous listener can capture it.
     */
    private void opens(int buttonId, final Class<?> activity) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }
}
