/*
 * Carries the home screen's statusText view in a public, mutable field.
 */
package databinding;

import android.widget.TextView;

public final class FragmentHomeBinding {
    public TextView statusText;

    public FragmentHomeBinding(TextView statusText) {
        this.statusText = statusText;
    }
}
