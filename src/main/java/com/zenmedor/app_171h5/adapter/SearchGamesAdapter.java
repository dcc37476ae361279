/*
 * Shows searched games as rows with a logo and a name, reusing recycled rows through a ViewHolder.
 * Tapping the logo or the name plays the game through MarketAPI.play and PlayActivity when a user
 * id is set, and otherwise opens LoginActivity with the game id.
 */
package com.zenmedor.app_171h5.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.PlayActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SearchGamesAdapter extends BaseAdapter implements
		ApiRequestListener {
	ArrayList<GameInfo> searchgames;
	Context context;

	public SearchGamesAdapter(ArrayList<GameInfo> searchgames, Context context) {
		this.searchgames = searchgames;
		this.context = context;		
	}

	@Override
	public int getCount() {
		return searchgames == null ? 0 : searchgames.size();
	}

	@Override
	public GameInfo getItem(int position) {
		// A position at or past the end gives null rather than throwing.
		return searchgames != null && position < getCount() ? searchgames
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the lookups by id run only
		// when a row is first inflated.
		if (layout == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout parameters of the item layout's root are not
			// applied.
			layout = View.inflate(context, R.layout.main_horizontal_item, null);

			holder.img_list_item = (SimpleDraweeView) layout
					.findViewById(R.id.img_list_item);
			
			holder.text_list_item = (TextView) layout
					.findViewById(R.id.text_list_item);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		setImageView(holder.img_list_item, searchgames.get(position).g_logo.toString());
		setText(holder.text_list_item, searchgames.get(position).g_name
				.toString());
		// The position is set again on every call because a recycled row still holds the position
		// it was last drawn for.
		holder.img_list_item.setTag(position);
		holder.img_list_item.setOnClickListener(listener);
		
		holder.text_list_item.setTag(position);
		holder.text_list_item.setOnClickListener(listener);
		return layout;
	}

	void setText(TextView tv, String text) {
		tv.setText(text);
	}
	
	void setImageView(SimpleDraweeView tv,String url) {		
		tv.setImageURI(Uri.parse(url));
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = v.getId();
			// The position comes from the tag set in getView, and the view's id picks the case.
			final int position = (Integer) v.getTag();
			
			switch (tag) {
			case R.id.img_list_item:
			case R.id.text_list_item:	
				// An empty user id means nobody is signed in; the play URL is the game's URL plus
				// the Utils.PlayUrl suffix.
				if (!MarketAPI.getUid().equals("")) {// 已登录
					MarketAPI.play(context, SearchGamesAdapter.this,
						getItem(position).gameId);
					Intent intent = new Intent(context, PlayActivity.class);
					Utils mUtils = new Utils();
	                String play_url=getItem(position).g_url+mUtils.PlayUrl();
					intent.putExtra("played", play_url);
					context.startActivity(intent);
				} else {// 未登录
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("gid", getItem(position).gameId);
					context.startActivity(intent);
				}
				break;
			}
		}
	};

	class ViewHolder {
		SimpleDraweeView img_list_item;
		TextView text_list_item;
	}

	@Override
	public void onSuccess(int method, Object obj) {
		
	}

	@Override
	public void onError(int method, int statusCode) {
		
	}

}
