/*
 * Backs the main game list, where each row can show a logo, name, star rating, activity text, rank
 * number and start button, depending on the ids in mTo. Pages can replace the data with
 * refreshData or be appended with addData. Once setLazyloadListener has been called, drawing the
 * row four from the end asks the listener to load more. Taps on the row or the start button follow
 * the same play-or-login path as the horizontal strip, and Session notifications redraw the list.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.listenter.LazyloadListener;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.PlayActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ListAdapter extends BaseAdapter implements Observer,ApiRequestListener{
     private Context mContext;//上下文
     private ArrayList<GameInfo> mDataSource;
     private int mResource;//资源ID
     private int mTo[];//控件ID
     private int width = 0;//logo宽
     private int height = 0;
     private float width_10 = 0;
     /**
      * Turned on only by setLazyloadListener, and nothing here turns it off again.
      */
     private boolean mIsLazyLoad = false;
     private Session mSession;
     private LayoutInflater mInflater;
     private LazyloadListener mLazyloadListener;
     
     @Override
     public int getCount() {	 
    	 return mDataSource == null ? 0 : mDataSource.size();
     }
     
     public void setLazyloadListener(LazyloadListener lazyLoadListener){
    	 mIsLazyLoad = true;
    	 mLazyloadListener = lazyLoadListener;
     }
     
     public void refreshData(ArrayList<GameInfo> ds){
    	 if(ds != null && ds.size() !=0){
    		 mDataSource = ds;
    		 this.notifyDataSetChanged();
    	 }
     }
     
     /**
      * Items are appended one by one to the existing list, which is created if null; a null or
      * empty page changes nothing.
      */
     public void addData(ArrayList<GameInfo> ds){
    	 if(ds != null && ds.size() !=0){
    		 if(mDataSource == null)
    			 mDataSource = new ArrayList<GameInfo>();
    		 for (int i = 0; i <ds.size(); i++) {
    			 mDataSource.add(ds.get(i));
			}
    		 this.notifyDataSetChanged();
    	 }
     }
     
     @Override
     public GameInfo getItem(int position) {
         return mDataSource != null && position < getCount() ?
                 mDataSource.get(position) : null;
     }
     
     @Override
     public long getItemId(int position) {
         return position;
     }

     public ListAdapter(Context context,
			ArrayList<GameInfo> list, int resource, int[] to) {
		
		 WindowManager wm = (WindowManager) context  
                 .getSystemService(Context.WINDOW_SERVICE);  
		 width_10 = context.getResources().getDimension(R.dimen.width_10);
		 width = (int) ((wm.getDefaultDisplay().getWidth()-(width_10*2))/4);
		 // Three margins are taken off here instead of two: with a 1080 px screen and width_10 =
		 // 30, 255-90 gives 165 px logos.
		 width = (int) (width-(3*width_10));
		 height = width;
		 
         mDataSource = list;
         mContext = context; 
         mResource = resource; 
         mTo = to;

         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         mSession = Session.get(mContext);
         mSession.addObserver(this);
     }
     
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	 // With 20 items, drawing position 16 triggers a load, unless isEnd is true or isLoadOver
    	 // is false. With fewer than four items count-4 is negative, so lazy loading never starts.
    	 if(mIsLazyLoad && position == getCount()-4 && !mLazyloadListener.isEnd()){
    		 synchronized (this) {
    			 if(mLazyloadListener.isLoadOver()){
    				 mLazyloadListener.lazyload();
    			 }
    		 }    		 
    	 }
    	 // A new row is inflated on every call, so no state, such as the red rank colour, carries
    	 // over from another position.
    	 View v = mInflater.inflate(mResource, parent, false);

         int[] to = mTo;
         int count = to.length;
         View holder[] = new View[count];

         for (int i = 0; i < count; i++) {
        	 holder[i] = v.findViewById(to[i]);
             if(to[i] == R.id.sv_g_logo){
            	 setImageView((SimpleDraweeView)holder[i],mDataSource.get(position).g_logo.toString());        	     
         	 }
             else if(to[i] == R.id.tv_g_name){
            	 setText((TextView)holder[i],mDataSource.get(position).g_name.toString());
             }
             else if(to[i] == R.id.rb_g_score){
            	 // g_score must be a whole-number string; anything else makes parseInt throw while
            	 // the row is drawn.
            	 setViewRating((RatingBar)holder[i],Integer.parseInt(mDataSource.get(position).g_score));
             }
             else if (to[i] == R.id.tv_g_active) {
            	 setText((TextView)holder[i],mDataSource.get(position).g_active.toString());
            	 
             }else if (to[i] == R.id.tv_start) {
            	 ((TextView)holder[i]).setTag(position);
            	 ((TextView)holder[i]).setOnClickListener(listener);
			}
             else if (to[i] == R.id.tv_rank_num) {
            	 // Positions 0 to 2, the first three ranks, are drawn in red; the shown number is
            	 // position plus one, so position 0 reads "1".
            	 if(position<=2)
            		 ((TextView)holder[i]).setTextColor(mContext.getResources().getColor(R.color.red));
            	 setText((TextView)holder[i],""+(position+1));
			}
             else if (to[i] == R.id.ll_item) {
            	 ((LinearLayout)holder[i]).setTag(position);
            	 ((LinearLayout)holder[i]).setOnClickListener(listener);
			}
         }
         v.setTag(holder);
         return v;
     }
     
     private View.OnClickListener listener = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			int tagId = v.getId();
	  			int position = (Integer) v.getTag();
	  			switch(tagId)
	  			{
	  			case R.id.ll_item:
	  			case R.id.tv_start:
	  				if (!MarketAPI.getUid().equals("")) {
	  					MarketAPI.play(mContext, ListAdapter.this,getItem(position).gameId);
	  					Intent intent_play = new Intent(mContext, PlayActivity.class);
	  					Utils mUtils = new Utils();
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
    	 para = tv.getLayoutParams(); 
    	 para.width = width;//设置宽度 
    	 para.height = height;//设置高度 
    	 tv.setLayoutParams(para);
    	 tv.setImageURI(Uri.parse(text));
     }
     
     /**
      * The caller passes a boxed int, so the instanceof check passes for every rating drawn here,
      * and the rating is always a whole number of stars.
      */
     private void setViewRating(RatingBar v,Object data){
    	 if (data instanceof Integer) {
    		 float ratingLevel = (Integer) data;
    		 v.setRating(ratingLevel);
    	 }
     }


	@Override
	public void update(Observable observable, Object data) {
		// Any Session notification redraws every row.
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
