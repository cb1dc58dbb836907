/*
 * Draws text with an outline by keeping a second, internal TextView, built from the same
 * attributes, whose paint strokes the glyph edges in black. It copies this view's layout params,
 * text, measure specs and bounds, and is drawn onto the same canvas just before this view's own
 * text, so the filled letters sit on top of the stroke. The stroke width comes from a styleable
 * attribute and defaults to 1 pixel.
 */
package com.tencent.midas.oversea.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.midas.oversea.comm.APCommMethod;

/** 带描边的Text。
 * 实现方法很简单，就是增加一个不可见的处于底层的TextView用来实现描边效果，真正显示的TextView在其之上
 *
 */
public class StrokeTextView extends TextView {

	/**
	 * Never added to a parent; it is only measured, laid out and drawn by hand from this view's
	 * callbacks.
	 */
	private TextView mOutlineTextView = null;

	/** 描边笔触宽度 */
	private int mStrokeWidth;

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Created before init because init sets up its paint; the same attrs give it the same text
		// size, typeface and padding as this view.
		mOutlineTextView = new TextView(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		TypedArray a = null;
		try {
			a = context.obtainStyledAttributes(attrs, APCommMethod.getStyleableIntArray(context, "StrokeTextView"), 0, defStyle);
			// The index is looked up by name at runtime; when the attribute is absent the width
			// falls back to 1 px.
			mStrokeWidth = a.getDimensionPixelOffset(APCommMethod.getStyleableIntArrayIndex(context, "StrokeTextView_stroke_width"), 1);
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
		TextPaint tp = mOutlineTextView.getPaint();
		tp.setStrokeWidth(mStrokeWidth);// 描边宽度
		tp.setStyle(Paint.Style.STROKE);// 描边种类
		// Replaces any text colour taken from attrs, so the outline is always black.
		mOutlineTextView.setTextColor(0xff000000);// 描边颜色
		mOutlineTextView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Keeps both views under the same params so they take the same size.
		mOutlineTextView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 设置文字
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		CharSequence outlineText = mOutlineTextView.getText();
		// Copies the text only when it differs, so repeated measure passes do not reset it and
		// redraw each time.
		if (outlineText == null || !outlineText.equals(getText())) {
			mOutlineTextView.setText(getText());
			postInvalidate();
		}

		mOutlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mOutlineTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Order matters: the outline is drawn first so this view's fill covers the inner half of
		// the stroke.
		mOutlineTextView.draw(canvas);
		super.onDraw(canvas);
	}
}
