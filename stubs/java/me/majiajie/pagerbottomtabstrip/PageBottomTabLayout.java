// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), a bottom tab bar library
// that Maven Central does not serve. Only what AppUIHelper.initMainBottomTab and the main screen
// use: custom().addItem(..).build(), then selection through NavigationController.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * A horizontal row of equally wide tabs.
 */
public class PageBottomTabLayout extends LinearLayout {

    public PageBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public CustomBuilder custom() {
        return new CustomBuilder();
    }

    public class CustomBuilder {
        private final List<BaseTabItem> items = new ArrayList<BaseTabItem>();

        public CustomBuilder addItem(BaseTabItem item) {
            items.add(item);
            return this;
        }

        /**
         * Replaces the bar's children with the added tabs. The first tab starts selected.
         */
        public NavigationController build() {
            removeAllViews();
            final NavigationController controller = new NavigationController(items);
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                BaseTabItem item = items.get(i);
                addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        controller.setSelect(index);
                    }
                });
            }
            return controller;
        }
    }
}
