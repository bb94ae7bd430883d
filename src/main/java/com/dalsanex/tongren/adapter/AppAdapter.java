/*
 * Fills grid cells with an AppItem's icon and name, reusing cells through a holder kept in the
 * view tag. In edit mode a badge shows delete, already-chosen or add, picked from the type string
 * and each item's common flag. Outside edit mode the badge is hidden.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.AppItem;

import java.util.List;

public class AppAdapter extends BaseAdapter {
	private List<AppItem> aList;
	private Context context;
	private boolean isEdixt;
	private String typeStr;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Leaves edit mode off, so typeStr stays null, which is fine because it is only read in edit
	 * mode.
	 */
	public AppAdapter(Context context,List<AppItem> aList) {
		this.context = context;
		this.aList = aList;
	}
	
	public AppAdapter(Context context,List<AppItem> aList,boolean isEdixt,String type) {
		this.context = context;
		this.aList = aList;
		this.isEdixt = isEdixt;
		this.typeStr = type;
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// A new cell inflates the layout and caches its three views in a holder; a recycled cell
		// takes the holder back from its tag.
		if (convertView==null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.app_grid_items, null);
			hodler.log = (ImageView) convertView.findViewById(R.id.grid_item_icon);
			hodler.name = (TextView) convertView.findViewById(R.id.grid_item_text);
			hodler.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHodler) convertView.getTag();
		}
		AppItem applist = aList.get(position);
		String appName = applist.getAppName().toString();
		hodler.name.setText(appName);
		hodler.log.setImageResource(applist.getImageId());

		// Type "0" always shows delete; any other type shows choose for common items and add for
		// the rest, so typeStr must be non-null here.
		if(isEdixt){
			hodler.selectIcon.setVisibility(View.VISIBLE);
			if(typeStr.equals("0")){         //删除
				hodler.selectIcon.setImageResource(R.mipmap.allapp_delete);

			}else if(applist.isCommon())      //常用
				hodler.selectIcon.setImageResource(R.mipmap.allapp_choose);
			else                           //添加
				hodler.selectIcon.setImageResource(R.mipmap.allapp_add);

		}else {
			// A recycled cell can arrive with a visible badge, so it has to be hidden explicitly.
			hodler.selectIcon.setVisibility(View.GONE);

		}

		return convertView;
	}
	
	class ViewHodler{
		ImageView log;
		TextView name;
		ImageView selectIcon;
		
	}

}
