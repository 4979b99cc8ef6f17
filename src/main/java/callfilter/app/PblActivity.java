/*
 * Downloads a public list, named in a text field, through a ListManager that holds this activity.
 * onListLoaded sets Settings "clOffline". onListFailed, reached through UiThreadUpdate on the UI
 * thread, clears that setting and shows the list name in the status text.
 */
package callfilter.app;

import android.os.Bundle;
import android.os.StrictMode;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listloader.ListManager;
import databinding.FragmentHomeBinding;

// Loads a public list by name; a loaded list is used for screening (Settings "clOffline")
public class PblActivity extends AppCompatActivity {
    FragmentHomeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbl);
        binding = new FragmentHomeBinding(findViewById(R.id.statusText));
        EditText listName = findViewById(R.id.listName);
        findViewById(R.id.loadButton).setOnClickListener(v -> {
            // Lifts StrictMode thread checks for the current thread from here on, so blocking work
            // started from this click is not flagged.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            // The name is trimmed, so surrounding spaces do not change which list is requested.
            new ListManager(this, listName.getText().toString().trim(), this, binding).downloadLists();
        });
    }

    public void onListLoaded() {
        getSharedPreferences("Settings", 0).edit().putBoolean("clOffline", true).apply();
    }

    public void onListFailed(String name) {
        getSharedPreferences("Settings", 0).edit().putBoolean("clOffline", false).apply();
        binding.statusText.setText(getString(R.string.sPblFailed, name));
    }
}
