/*
 * Shows hot search keywords as text rows, reusing recycled rows through a ViewHolder kept in the
 * row's tag. The first keyword gets a highlight colour. Because getItem returns null and every id
 * is 0, a click handler must read the keyword from the text view's tag or from the list.
 */
package com.zenmedor.app_171h5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmedor.app_171h5.R;

import java.util.ArrayList;

public class HotTextAdapter extends BaseAdapter {

	ArrayList<String> keywords;
	Context context;
	
	public HotTextAdapter(ArrayList<String> list,Context context){
		keywords = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return keywords == null ? 0 : keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder {
		TextView tvHotText;
	}
	
	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder;
		// A null layout means no recycled row is available, so a new one is inflated and its
		// holder is stored for later reuse.
		if(layout == null){
			holder=new ViewHolder();
			layout=View.inflate(context, R.layout.search_item, null);
			holder.tvHotText = (TextView)layout.findViewById(R.id.tv_hot_search);
			layout.setTag(holder);
		}else{
			holder = (ViewHolder) layout.getTag();
		}
		// Position 0 is highlighted; a reused row gets the plain colour back.
		if(position == 0)
			holder.tvHotText.setTextColor(context.getResources().getColor(R.color.hot));
		else
			holder.tvHotText.setTextColor(context.getResources().getColor(R.color.text_main));
		holder.tvHotText.setText(keywords.get(position));
		// The keyword itself is the tag, so a tap handler can read it without knowing the
		// position.
		holder.tvHotText.setTag(keywords.get(position));
		return layout;
	}

}
