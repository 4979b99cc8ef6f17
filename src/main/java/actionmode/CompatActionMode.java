package actionmode;

import androidx.appcompat.view.ActionMode;

public abstract class CompatActionMode extends ActionMode {
}
