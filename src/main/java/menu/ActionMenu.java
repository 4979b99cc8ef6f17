package menu;

import androidx.core.internal.view.SupportMenu;

public interface ActionMenu extends SupportMenu {
}
