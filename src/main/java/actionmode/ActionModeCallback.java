/*
 * Declares the four callbacks of an action mode's lifecycle; the create and prepare callbacks
 * receive the menu as a SupportMenu.
 */
package actionmode;

import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.core.internal.view.SupportMenu;

public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, SupportMenu menu);

    boolean onPrepareActionMode(ActionMode mode, SupportMenu menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);
}
