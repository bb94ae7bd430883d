/*
 * Bottom tab built in code. The private constructor lays out the icon and the label, and newItem
 * fills in the two resource ids and the title. setChecked, the BaseTabItem override, then swaps
 * between the two looks.
 */
package com.dalsanex.tsm.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * A bottom tab of the main screen: an icon over a label. The checked tab shows its second icon
 * and a red label.
 */
public class TabItem extends BaseTabItem {

    private final ImageView icon;
    private final TextView title;
    private int drawable;
    private int checkedDrawable;

    private TabItem(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        layout.addView(icon);
        layout.addView(title);
        // The vertical layout fills the whole tab, and its centre gravity keeps the icon and label
        // centred together whatever the tab's size.
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static TabItem newItem(Context context, int drawable, int checkedDrawable, String title) {
        TabItem item = new TabItem(context);
        item.drawable = drawable;
        item.checkedDrawable = checkedDrawable;
        item.title.setText(title);
        // The ids are stored before setChecked(false) because setChecked reads them; every new tab
        // therefore starts with the unchecked look.
        item.setChecked(false);
        return item;
    }

    @Override
    public void setChecked(boolean checked) {
        icon.setImageResource(checked ? checkedDrawable : drawable);
        title.setTextColor(checked ? Color.parseColor("#ed3a50") : Color.GRAY);
    }
}
