/*
 * Looks up the settings screen's two buttons and four switches from a root view once, at
 * construction.
 */
package s1;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import callfilter.app.R;

public final class SettingsBinding {
    public final View root;
    public final Button clearCacheButton;
    public final Button securityButton;
    public final CompoundButton[] switches;

    public SettingsBinding(View root) {
        this.root = root;
        clearCacheButton = root.findViewById(R.id.clearCacheButton);
        securityButton = root.findViewById(R.id.securityButton);
        // switches keeps a fixed order, block hidden, notify, ignore contacts, not ask, so callers
        // index it 0 to 3; an id missing under root leaves a null slot.
        switches = new CompoundButton[] {root.findViewById(R.id.switchBlockHidden), root.findViewById(R.id.switchNotify),
                root.findViewById(R.id.switchIgnoreContacts), root.findViewById(R.id.switchNotAsk)};
    }
}
