/*
 * Shows the help layout with its text built by formatting the help-us string with the forum link
 * as its argument.
 */
package callfilter.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// How to help: reporting numbers on the forum
public class HelpUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.helpText)).setText(getString(R.string.sHelpUsText, getString(R.string.forum_link)));
    }
}
