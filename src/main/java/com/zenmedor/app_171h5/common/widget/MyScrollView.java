package com.zenmedor.app_171h5.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.zenmedor.app_171h5.common.listenter.LazyloadListener;

/**
 * A ScrollView that asks its LazyloadListener for more once it is scrolled to the bottom, unless
 * the list has ended or a load is still running.
 */
public class MyScrollView extends ScrollView {
	private LazyloadListener mLazyloadListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLazyloadListener(LazyloadListener listener) {
		mLazyloadListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (mLazyloadListener == null || child == null) {
			return;
		}
		// 滑动到底部
		if (t + getHeight() >= child.getHeight() && !mLazyloadListener.isEnd()
				&& mLazyloadListener.isLoadOver()) {
			mLazyloadListener.lazyload();
		}
	}
}
