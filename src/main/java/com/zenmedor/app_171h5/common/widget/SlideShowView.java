/*
 * Turns a ViewPager into an endlessly looping banner carousel. initData takes the banner count
 * from a FlowIndicator and installs an adapter that reports Integer.MAX_VALUE pages, mapping each
 * position onto the banner list with position % mCount. playLoop starts a Timer that posts
 * ACTION_PLAY to a Handler every 3500 ms, and the handler moves one page forward; onPageSelected
 * keeps the indicator's focused dot in step. A drag clears mAutoSwitch, so the next tick is spent
 * re-arming it instead of switching. Tapping a page opens a link or starts a game. initData has to
 * run before pages are selected, because onPageSelected divides by mCount and calls
 * mFlowIndicator.
 */
package com.zenmedor.app_171h5.common.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.BannerInfo;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.PlayActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowView extends ViewPager implements ApiRequestListener{
    OnSingleTouchListener                   onSingleTouchListener;
    /**
     * Where the last ACTION_DOWN landed; ACTION_UP measures its distance from here to tell a tap
     * from a drag.
     */
    PointF                                  downPoint = new PointF();
    public void onSingleTouch(View v){
        if (onSingleTouchListener != null){
            onSingleTouchListener.onSingleTouch(v);
        }
    }
    boolean mAutoSwitch;
    final static int ACTION_PLAY = 0;
    final static int mDuration = 3500;
    Timer mtimer;
    Handler mHandler;

    /**
     * Number of real banners, copied from the indicator in initData; every virtual page position
     * is reduced modulo this value.
     */
    int mCount;

    public interface OnSingleTouchListener{
        public void onSingleTouch(View v);
    }

    FlowIndicator                           mFlowIndicator;
    public SlideShowPagerAdapter mAdapter;
    Context mContext;

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initHandler();
        setListener();
    }

    private void setListener() {
        setOnpagerChangeListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = evt.getX();
                downPoint.y = evt.getY();

                // With more than one page view attached, the parent is asked not to intercept, so
                // swipes reach the pager even inside a scrolling parent.
                if (getChildCount() > 1){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 1){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                mAutoSwitch = false;
                break;

            case MotionEvent.ACTION_UP:
                // Moving 3 px right and 2 px down gives a length of about 3.6, under 5, so it
                // counts as a tap and is consumed here; longer moves fall through to the pager's
                // own handling.
                float d = PointF.length(evt.getX() - downPoint.x, evt.getY()
                        - downPoint.y);

                // 移动距离很小时视为单击
                if (d < 5){
                    onSingleTouch(this);
                    return true;
                }
            default:
                break;
        }
        return super.onTouchEvent(evt);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    private void setOnpagerChangeListener() {
        this.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
            	// pos grows without bound across the virtual pages, so the modulo turns it into a
            	// dot index: page 9 with 4 banners focuses dot 1.
            	mFocus = pos % mCount;
            	mFlowIndicator.setFocus(mFocus);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initHandler() {
    	// The Handler is bound to the looper of the thread that builds the view, so ticks from the
    	// Timer thread are moved onto it before setCurrentItem runs.
    	mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_PLAY:
                        // A tick that arrives after a drag only re-arms the flag, so the page
                        // moves no sooner than the tick after it.
                        if (!mAutoSwitch) {
                            mAutoSwitch = true;
                            break;
                        }
                        int pos = getCurrentItem();
                        // Advances one virtual page; with the adapter's huge page count the end of
                        // the range is effectively never reached.
                        setCurrentItem(++pos);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void playLoop() {
        if (mtimer == null) {
            mtimer = new Timer();
        }
        // The first tick fires at once and then every mDuration ms on the Timer's own thread,
        // which is why page changes go through mHandler.
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 判断是否可以播放
            	if(mCount > 1){
            		mHandler.sendEmptyMessage(ACTION_PLAY);
            	}else{
            		// With one banner or none nothing is posted, so the single page stays still.
            		mAutoSwitch = false;
            	}
            }
        }, 0, mDuration);
    }

    public void stopPlay() {
        if (mtimer != null) {
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and the next
            // playLoop builds a fresh one.
            mtimer.cancel();
            mtimer = null;
        }
    }

    public void initData(FlowIndicator flowIndicator, ArrayList<BannerInfo> data) {
        mFlowIndicator = flowIndicator;
        
        // The count comes from the indicator, not from data.size(); they must agree, or position %
        // mCount can index past the end of the list.
        mCount = mFlowIndicator.getCount();
        mAdapter = new SlideShowPagerAdapter(data,mContext);
        setAdapter(mAdapter);
    }

    /**
     * 轮播适配器
     */
   public class SlideShowPagerAdapter extends PagerAdapter {
       ArrayList<BannerInfo> mData;
       Context context;
        public SlideShowPagerAdapter(ArrayList<BannerInfo> data,Context context) {
            mData = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // No banners gives an empty pager; otherwise a practically endless page range lets
            // swiping loop through the banners in both directions.
            return mCount == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView iv = new SimpleDraweeView(mContext);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Virtual page 7 with 3 banners shows banner 1.
            final String imagePath = mData.get(position % mCount).b_url;
            iv.setImageURI(Uri.parse(imagePath));
            container.addView(iv);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BannerInfo topItem = mData.get(position % mCount);
                    // Type "1" opens b_wurl as a web link; any other type is treated as a game.
                    if(topItem.b_type.equals("1")){
						String b_wurl = topItem.b_wurl;
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(b_wurl));
						// The stock browser is asked first; where it is not installed, any browser opens
						// the link.
						it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
						try {
							mContext.startActivity(it);
						} catch (ActivityNotFoundException e) {
							it.setComponent(null);
							mContext.startActivity(it);
						}
					}else{
						// An empty uid sends the tap to LoginActivity with the game id under
						// "gid"; otherwise the play is reported through MarketAPI.play with this
						// view as listener, and PlayActivity opens b_wurl joined with the suffix
						// from Utils.PlayUrl under "played".
						if(!MarketAPI.getUid().equals("")){
		                    MarketAPI.play(mContext, SlideShowView.this, topItem.b_gameId);
		                    Intent intent = new Intent(context, PlayActivity.class);
		                    Utils mUtils = new Utils();
		                    String play_url = topItem.b_wurl+mUtils.PlayUrl();
		                    intent.putExtra("played", play_url);
		                    context.startActivity(intent);
		                }else{
							Intent intent = new Intent(mContext,LoginActivity.class);
							intent.putExtra("gid", topItem.b_gameId);
							mContext.startActivity(intent);
		                }
					}
                    
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
	int mFocus;

	/**
	 * Results of the MarketAPI.play call are not used; both callbacks are empty.
	 */
	@Override
	public void onSuccess(int reqType, Object obj) {
	}

	@Override
	public void onError(int reqType, int status) {
	}

}
