package callfilter.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Shows whether Settings "isSubscribed" is set (nothing here sets it) and the subscriber switches
// "onlineMode" (on when absent) and "clOnline"
public class SubscriptionManagerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Read only in onCreate, so a change made elsewhere shows after the screen is reopened.
        boolean subscribed = getSharedPreferences("Settings", 0).getBoolean("isSubscribed", false);
        ((TextView) findViewById(R.id.subscriptionState)).setText(subscribed ? R.string.sSubscribed : R.string.sNotSubscribed);
        SettingSwitches.bind(this, R.id.onlineMode, R.id.clOnline);
    }
}
