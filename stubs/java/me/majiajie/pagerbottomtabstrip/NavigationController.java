// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), a bottom tab bar library
// that Maven Central does not serve. See PageBottomTabLayout.
package me.majiajie.pagerbottomtabstrip;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Keeps which tab is selected and tells the listeners when that changes.
 */
public class NavigationController {

    public interface OnTabItemSelectedListener {
        void onSelected(int index, int old);
    }

    private final List<BaseTabItem> items;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<OnTabItemSelectedListener>();
    private int selected = -1;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        if (!items.isEmpty()) {
            selected = 0;
            items.get(0).setChecked(true);
        }
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Selecting the tab that is already selected does nothing.
     */
    public void setSelect(int index) {
        if (index == selected || index < 0 || index >= items.size()) {
            return;
        }
        int old = selected;
        if (old >= 0) {
            items.get(old).setChecked(false);
        }
        items.get(index).setChecked(true);
        selected = index;
        for (OnTabItemSelectedListener listener : new ArrayList<OnTabItemSelectedListener>(listeners)) {
            listener.onSelected(index, old);
        }
    }

    public int getSelected() {
        return selected;
    }
}
