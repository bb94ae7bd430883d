// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), a bottom tab bar library
// that Maven Central does not serve. See PageBottomTabLayout.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One tab of the bar. The bar calls setChecked when the selection moves to or away from it.
 */
public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);
}
