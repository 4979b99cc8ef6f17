package actionmode;

import android.view.MenuItem;

import menu.ActionMenu;

public interface ActionModeCallback {
    boolean onCreateActionMode(CompatActionMode mode, ActionMenu menu);

    boolean onPrepareActionMode(CompatActionMode mode, ActionMenu menu);

    boolean onActionItemClicked(CompatActionMode mode, MenuItem item);

    void onDestroyActionMode(CompatActionMode mode);
}
