/*
 * Adapts an AppCompat ActionMode to the platform ActionMode through SupportActionModeWrapper, and
 * also exposes the wrapped mode in a public field.
 */
package actionmode;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

public class ActionModeWrapper extends SupportActionModeWrapper {
    public final ActionMode wrappedMode;

    public ActionModeWrapper(Context context, ActionMode mode) {
        super(context, mode);
        wrappedMode = mode;
    }
}
