/*
 * Backs a horizontal strip of games in which each row shows a logo and a name, found in the
 * inflated layout by the ids in mTo. The logo is sized once in the constructor from the screen
 * width, so rows form a square grid of about four across. Tapping the logo or the name either
 * starts play, reporting the play through MarketAPI and opening PlayActivity with the game URL,
 * or, when MarketAPI has no uid, opens LoginActivity with the game id. The adapter observes
 * Session and redraws all rows on each notification, following the list's own observer
 * registration.
 */
package com.zenmedor.app_171h5.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.PlayActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HorizontalListAdapter extends BaseAdapter implements Observer,ApiRequestListener{
     private Context mContext;//上下文
     private ArrayList<GameInfo> mDataSource;
     private int mResource;//资源ID
     private int mTo[];//控件ID
     private int width = 0;//logo宽
     private int height = 0;
     private float width_10 = 0;
     private Session mSession;
     private LayoutInflater mInflater;
     
     @Override
     public int getCount() {	 
    	 return mDataSource == null ? 0 : mDataSource.size();
     }
     
     /**
      * A null or empty list is ignored and the old items stay; a non-empty list replaces the old
      * one by reference.
      */
     public void refreshData(ArrayList<GameInfo> ds){
    	 if(ds != null && ds.size() !=0){
    		 mDataSource = ds;
    		 this.notifyDataSetChanged();
    	 }
     }
     
     @Override
     public GameInfo getItem(int position) {
         // Positions at or past the count give null instead of throwing.
         return mDataSource != null && position < getCount() ?
                 mDataSource.get(position) : null;
     }
     
     @Override
     public long getItemId(int position) {
         return position;
     }

     public HorizontalListAdapter(Context context,
			ArrayList<GameInfo> list, int resource, int[] to) {
		
		 WindowManager wm = (WindowManager) context  
                 .getSystemService(Context.WINDOW_SERVICE);  
		 width_10 = context.getResources().getDimension(R.dimen.width_10);
		 // Screen width less two margins, split four ways, less two more margins: a 1080 px screen
		 // with width_10 = 30 gives (1080-60)/4 = 255, then 255-60 = 195, so logos are 195 by 195.
		 width = (int) ((wm.getDefaultDisplay().getWidth()-(width_10*2))/4);
		 width = (int) (width-(2*width_10));
		 height = width;
		 
         mDataSource = list;
         mContext = context; 
         mResource = resource; 
         mTo = to;

         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         mSession = Session.get(mContext);
         // Registering here and again in registerDataSetObserver is harmless, since
         // Observable.addObserver ignores an observer it already holds.
         mSession.addObserver(this);
     }
     
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	 // convertView is never reused, so every call inflates and binds a new row.
    	 View v = newView(position,parent);
         return v;
     }

     private View newView(int position,ViewGroup parent) {

         View v = mInflater.inflate(mResource, parent,false);

         int[] to = mTo;
         int count = to.length;
         View holder[] = new View[count];

         for (int i = 0; i < count; i++) {
        	 holder[i] = v.findViewById(to[i]);
        	 // Each bound view is tagged with its position so the one shared listener can tell
        	 // which game was tapped.
        	 if(to[i] == R.id.img_list_item){
        		 
        		 setImageView((SimpleDraweeView)holder[i],mDataSource.get(position).g_logo.toString());
        	     ((SimpleDraweeView)holder[i]).setTag(position);
        	     ((SimpleDraweeView)holder[i]).setOnClickListener(listener);
        	 }
        	 else if(to[i] == R.id.text_list_item){
        		 setText((TextView)holder[i],mDataSource.get(position).g_name.toString());
        		 ((TextView)holder[i]).setTag(position);
        		 ((TextView)holder[i]).setOnClickListener(listener);
        	 }
         }
         v.setTag(holder);
         return v;
     }
     
     private View.OnClickListener listener = new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			int tagId = v.getId();
 			// Only views given the listener in newView carry an Integer tag, so the cast holds for
 			// every view this listener handles.
 			int position = (Integer) v.getTag();
 			switch(tagId)
 			{
 			case R.id.img_list_item:
 			case R.id.text_list_item:
 				// An empty uid sends the user to LoginActivity, with the game id under the "gid"
 				// extra.
 				if (!MarketAPI.getUid().equals("")) {
 					// This adapter is passed as the request listener, and its onSuccess and
 					// onError do nothing, so the play call's result is not used here.
 					MarketAPI.play(mContext, HorizontalListAdapter.this,getItem(position).gameId);
 					Intent intent_play = new Intent(mContext, PlayActivity.class);
 					Utils mUtils = new Utils();
 					// The play URL is the game's g_url followed by Utils.PlayUrl(), handed to
 					// PlayActivity as the "played" extra.
 					String play_url = getItem(position).g_url+mUtils.PlayUrl();
 					intent_play.putExtra("played", play_url);
 					mContext.startActivity(intent_play);
					} 
 				else {
 					Intent intent_Login = new Intent(mContext, LoginActivity.class);
 					intent_Login.putExtra("gid", getItem(position).gameId);
 					mContext.startActivity(intent_Login);
 				}
 				break;
 			}
 		}
 	};

     void setText(TextView tv, String text) {
         tv.setText(text);
     }
     
     void setImageView(SimpleDraweeView tv, String text) {
    	 ViewGroup.LayoutParams para; 
    	 // Relies on the view already having layout params, which inflating with a parent
    	 // provides.
    	 para = tv.getLayoutParams(); 
    	 para.width = width;//设置宽度 
    	 para.height = height;//设置高度 
    	 tv.setLayoutParams(para);
    	 tv.setImageURI(Uri.parse(text));
     }


	/**
	 * Any Session notification redraws every row.
	 */
	@Override
	public void update(Observable observable, Object data) {
		this.notifyDataSetChanged();
	}

	/**
	 * A list hands its observer back when it leaves the window, as when its screen is destroyed:
	 * the Session then lets go of this adapter, and takes it again if the list comes back.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		mSession.addObserver(this);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mSession.deleteObserver(this);
	}
	
	@Override
	public void onSuccess(int method, Object obj) {
		
	}

	@Override
	public void onError(int method, int statusCode) {
		
	}

}
