/*
 * Lists the black or white list chosen by the "type" extra (1 when absent), one row per entry,
 * showing the phone and name separated by two spaces. The add button and a tap on a row both open
 * addBWActivity with the type; a tap also passes that entry's phone and name.
 */
package callfilter.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import callfilter.app.ui.bwlist.addBWActivity;
import storage.BwEntry;
import storage.BwListStore;

// The black (extra "type" 1) or white (2) list
public class BlackList extends AppCompatActivity {
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        type = getIntent().getIntExtra("type", 1);
        // Any type other than 1 gets the white-list title.
        setTitle(type == 1 ? R.string.sRecentBlackList : R.string.sRecentWhiteList);
        findViewById(R.id.addButton).setOnClickListener(v ->
                startActivity(new Intent(this, addBWActivity.class).putExtra("type", type)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded in onResume, so entries added or edited in addBWActivity appear on
        // return.
        List<BwEntry> entries = new BwListStore(this).entries(type);
        List<String> rows = new ArrayList<>();
        for (BwEntry e : entries) rows.add(e.getPhone() + "  " + e.getName());
        ListView list = findViewById(R.id.bwList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // tapping an entry opens it in edit mode
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, addBWActivity.class)
                .putExtra("type", type).putExtra("phone", entries.get(position).getPhone())
                .putExtra("name", entries.get(position).getName())));
    }
}
