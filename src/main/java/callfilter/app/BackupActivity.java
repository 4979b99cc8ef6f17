/*
 * Two buttons share one JSON file. Backup writes every black (type 1) and white (type 2) entry as
 * an object with type, phone and name, overwriting the file. Restore reads that array back and
 * adds each entry through the store. Both buttons report a count in a toast.
 */
package callfilter.app;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.BwEntry;
import storage.BwListStore;

// Backs up the black and white lists (table bwDB) to a file in the app's external files folder
// and adds them back; entries already in the lists are skipped
public class BackupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        File file = new File(getExternalFilesDir(null), "bwlist-backup.json");
        BwListStore store = new BwListStore(this);
        findViewById(R.id.backupButton).setOnClickListener(v -> {
            JSONArray entries = new JSONArray();
            try {
                // Types run 1 then 2, so the file lists the black list before the white list.
                for (int type = 1; type <= 2; type++) {
                    for (BwEntry e : store.entries(type)) {
                        entries.put(new JSONObject().put("type", type).put("phone", e.getPhone()).put("name", e.getName()));
                    }
                }
            } catch (JSONException e) {
                // A JSON failure while building the backup becomes an unchecked crash rather than
                // a toast.
                throw new IllegalStateException(e);
            }
            FilesKt.writeText(file, entries.toString(), StandardCharsets.UTF_8);
            toast(getString(R.string.sBackupSaved, entries.length()));
        });
        findViewById(R.id.restoreButton).setOnClickListener(v -> {
            if (!file.exists()) {
                toast(getString(R.string.sBackupMissing));
                return;
            }
            int added = 0;
            try {
                JSONArray entries = new JSONArray(FilesKt.readText(file, StandardCharsets.UTF_8));
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject e = entries.getJSONObject(i);
                    // Only adds that return true are counted, so the restored count can be lower
                    // than the number of entries in the file.
                    if (store.add(new BwEntry(e.getInt("type"), e.getString("phone"), e.getString("name"), null), this)) added++;
                }
            } catch (JSONException e) {
                // A malformed file or a missing type, phone or name key stops the restore; entries
                // added before the bad one stay added.
                toast(getString(R.string.sBackupUnreadable));
                return;
            }
            toast(getString(R.string.sBackupRestored, added));
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
