/*
 * Draws a horizontal row of mCount filled circles, painting the one at index mFocus in the focus
 * color and the rest in the normal color. Count, spacing, radius and both colors are read from XML
 * attributes in the constructor. setFocus stores the index and redraws at once. onMeasure sizes
 * the view to fit the row unless the parent fixes the size. SlideShowView reads getCount to learn
 * how many banners exist and calls setFocus as pages change.
 */
package com.zenmedor.app_171h5.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenmedor.app_171h5.R;

public class FlowIndicator extends View {
	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FlowIndicator);
		mCount = a.getInt(R.styleable.FlowIndicator_count, 4);// 默认数量是4
		mSpace = a.getDimensionPixelOffset(R.styleable.FlowIndicator_space, 5);// 默认间隔是5px
		mRadius = a.getDimensionPixelOffset(R.styleable.FlowIndicator_radius, 8);// 默认半径是8px

		mNormalColor = a.getColor(R.styleable.FlowIndicator_normal_color, 0x00ffffff);
		mFocusColor = a.getColor(R.styleable.FlowIndicator_focus_color, 0x00ffff07);

		a.recycle();
	}

	int mCount;// 总数量
	int mFocus;// 当前选择
	int mSpace;// 间隔
	int mRadius;// 半径

	int mNormalColor;// 一般情况颜色
	int mFocusColor;// 当前选择颜色

	public void setFocus(int pos) {
		mFocus = pos;
		invalidate();
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureHeight(int heightMeasureSpec) {
		final int MODE = MeasureSpec.getMode(heightMeasureSpec);

		final int SIZE = MeasureSpec.getSize(heightMeasureSpec);

		int height = SIZE;
		if (MODE == MeasureSpec.EXACTLY) {
			return SIZE;
		}

		// A non-exact spec gets one circle diameter plus the padding offsets, still capped at the
		// spec size.
		height = getTopPaddingOffset() + getBottomPaddingOffset() + mRadius * 2;// 高度
		return Math.min(height, SIZE);
	}

	private int measureWidth(int widthMeasureSpec) {
		final int MODE = MeasureSpec.getMode(widthMeasureSpec);
		final int SIZE = MeasureSpec.getSize(widthMeasureSpec);

		int width = SIZE;
		if (MODE == MeasureSpec.EXACTLY) {
			return SIZE;
		}

		// With the defaults (4 dots, radius 8, space 5) and no padding, width is 8*2*4 + 3*5 = 79
		// px, then capped at the spec size.
		width = getLeftPaddingOffset() + getRightPaddingOffset() + mRadius * 2
				* mCount + (mCount - 1) * mSpace;// 宽度
		return Math.min(width, SIZE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();

		paint.setAntiAlias(true);

		// left is the margin that centres the row: a 100 px wide view with the defaults gives (100
		// - 64 - 15) / 2 = 10, so the first circle's centre sits at 18.
		int left = (getWidth() - mCount * 2 * mRadius - (mCount - 1) * mSpace) / 2;

		for (int i = 0; i < mCount; i++) {
			paint.setColor(i == mFocus ? mFocusColor : mNormalColor);
			canvas.drawCircle(left + mRadius + (mRadius * 2 + mSpace) * i
					+ getLeftPaddingOffset(), getHeight() / 2, mRadius, paint);
		}
	}
}
