/*
 * Shows game records as rows inflated from one layout, filling each child whose id is in mTo with
 * a logo, name, score, activity text or rank, while the start button and the whole row share one
 * click handler. A click plays the game through MarketAPI.play and PlayActivity when a user id is
 * set, and otherwise opens LoginActivity with the game id. With a LazyloadListener set, drawing
 * the fourth row from the end asks for the next page, which comes back through addData.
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
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.PlayActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Row adapter whose row fields are bound by view id from mTo. It registers with the Session and
 * redraws whenever the Session notifies its observers, while a list shows it.
 */
public class ListSearchAdapter extends BaseAdapter implements Observer,ApiRequestListener {

	/**
	 * The caller's list is kept as is, not copied, so addData appends to that same list; null
	 * means zero rows.
	 */
	private ArrayList<GameInfoSerializable> mDataSource;
	private int mResource;
	/**
	 * View ids looked up in each row; an id that matches none of the cases in getView is found but
	 * left untouched.
	 */
	private int[] mTo;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Logo size in pixels, set once in the constructor from the screen width.
	 */
	private int width = 0;
	private int height = 0;
	private Session mSession;
	private float width_10 = 0;
	private boolean mIsLazyLoad = false;
    private LazyloadListener mLazyloadListener;
	
	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			final int position = (Integer) v.getTag();
	
			switch (tag) {
			case R.id.tv_start:
			case R.id.ll_item:
				// An empty user id means nobody is signed in.
				if (!MarketAPI.getUid().equals("")) {//已登录
				MarketAPI.play(mContext,ListSearchAdapter.this,getItem(position).getGameId());
				Intent intent=new Intent(mContext,PlayActivity.class);
				Utils mUtils = new Utils();
                // PlayActivity receives the game's URL with the Utils.PlayUrl suffix appended,
                // under the key "played".
                String play_url=getItem(position).g_url+mUtils.PlayUrl();
				intent.putExtra("played", play_url);
				mContext.startActivity(intent);
				} else {//未登录
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					intent.putExtra("gid", getItem(position).getGameId());
					mContext.startActivity(intent);
				}
				break;
			}
		}
	};

	public ListSearchAdapter(Context context,
			ArrayList<GameInfoSerializable> data, int resource, int[] to) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width_10 = context.getResources().getDimension(R.dimen.width_10);
		// The cast applies before the division, so a 1080 px screen with width_10 of 10 px gives
		// (1080 - 20) / 4 = 265.
		width = (int) (wm.getDefaultDisplay().getWidth() - width_10 * 2) / 4;
		// Taking off three more gaps leaves 265 - 30 = 235 px, and height copies it so the logo is
		// square.
		width = (int) (width - width_10 * 3);
		height = width;
		mDataSource = data;
		mContext = context;
		mResource = resource;
		mTo = to;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSession = Session.get(mContext);
		// From here on the Session keeps a reference to this adapter, until its list lets it go.
		mSession.addObserver(this);
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	/**
	 * Setting a listener also turns lazy loading on, and nothing in this class turns it off.
	 */
	public void setLazyloadListener(LazyloadListener listener) {
		mIsLazyLoad = true;
        this.mLazyloadListener=listener;
	}

	/**
	 * Null or empty input changes nothing and sends no redraw; otherwise rows are appended in
	 * order, creating the list if there was none.
	 */
	public void addData(ArrayList<GameInfoSerializable> data) {
		if(data==null){
			return;
		}
		if(data.size()==0){
			return;
		}
		if(mDataSource==null){
			mDataSource=new ArrayList<GameInfoSerializable>();
		}
		for(int i = 0 ; i < data.size() ; i++){
			mDataSource.add(data.get(i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public GameInfoSerializable getItem(int position) {
		// A position at or past the end gives null rather than throwing.
		return mDataSource != null && position < getCount() ? mDataSource
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// request the next page when the list nears its end
		if(mIsLazyLoad&& position == getCount() - 4){
			// With 20 rows this fires when row 16 is drawn; the listener is asked to load only if
			// it has not reached the end and its previous load is over.
			if(!mLazyloadListener.isEnd()){
				synchronized(this){
					if(mLazyloadListener.isLoadOver()){
						mLazyloadListener.lazyload();
					}
				}
			}
			
		}
			// A new row is inflated on every call; parent supplies only its layout parameters, and
			// the row is not attached to it.
			v = mInflater.inflate(mResource, parent, false);
			final View[] holder = new View[mTo.length];
			for(int i=0;i<mTo.length;i++){
				holder[i] = v.findViewById(mTo[i]);
			
				if(mTo[i] == R.id.sv_g_logo){
					setImageView((SimpleDraweeView)holder[i],mDataSource.get(position).getG_logo().toString());
				}else if(mTo[i] == R.id.tv_g_name){
					setText((TextView)holder[i],mDataSource.get(position).getG_name().toString());
				}else if(mTo[i] == R.id.rb_g_score){
					// The score text is parsed as a whole number, so a value such as "4.5" throws
					// NumberFormatException out of getView.
					setViewRating((RatingBar)holder[i], Integer.parseInt(mDataSource.get(position).getG_score()));
    	        }else if(mTo[i] == R.id.tv_g_active){
					setText((TextView)holder[i],mDataSource.get(position).getG_active().toString());
	             }else if (mTo[i] == R.id.tv_start) {
	            	((TextView) holder[i]).setTag(position);
	 				((TextView) holder[i]).setOnClickListener(listener);
	 			}else if(mTo[i] == R.id.tv_rank_num){
	 				// Positions 0 to 2 are the top three and are drawn red; the shown rank is
	 				// position + 1, so position 0 reads "1".
	 				if(position<=2){
	 				((TextView)holder[i]).setTextColor(mContext.getResources().getColor(R.color.red));
	 				}
 	 				setText((TextView)holder[i], position+1+"");
 	 			}else if(mTo[i] == R.id.ll_item){
 	 				((LinearLayout)holder[i]).setTag(position);
 	 				((LinearLayout)holder[i]).setOnClickListener(listener);
 	 			}
			}
			v.setTag(holder);
		
		return v;
	}
	
	/**
	 * Only an Integer sets the bar; any other object leaves its rating as it was.
	 */
	private void setViewRating(RatingBar v, Object rating) {
	    if (rating instanceof Integer) {
	      float ratingLevel = (Integer) rating;
	      v.setRating(ratingLevel);
	    }
	  }
	
	
	void setText(TextView tv, String text) {
		tv.setText(text);
	}
       
	/**
	 * Resizes the image view to the square computed in the constructor before loading the URL into
	 * it.
	 */
	void setImageView(SimpleDraweeView tv,String url) {		
		ViewGroup.LayoutParams para;
		para = tv.getLayoutParams();
		para.width = width;
		para.height = height;
		tv.setLayoutParams(para);
		tv.setImageURI(Uri.parse(url));
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any Session notification redraws every visible row, whatever data it carries.
		this.notifyDataSetChanged();
	}

	/**
	 * A list hands its observer back when it leaves the window, as when its screen is destroyed:
	 * the Session then lets go of this adapter, and takes it again if the list comes back.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// java.util.Observable ignores an observer it already holds, so this call and the
		// constructor's leave a single entry.
		mSession.addObserver(this);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mSession.deleteObserver(this);
	}

	@Override
	public void onSuccess( int method, Object obj) {
	}

	@Override
	public void onError(int method, int statusCode) {
		
	}

}
