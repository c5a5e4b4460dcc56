/*
 * Seek bar on BaseSeekBar that adds a thumb drawable, touch and D-pad input and a SeekBarListener
 * callback. Touches and keys call setProgress(..., true). The onProgressRefresh override then
 * moves the thumb with layoutThumb and reports the progress to the listener with the fromTouch
 * flag. onSizeChanged centers the thumb and the progress drawable vertically against each other.
 * onDraw paints the thumb shifted by left padding minus thumbOffset; with the default offset of
 * half the thumb width, the thumb's center lands on the progress point from 0 to the full padded
 * width.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MySeekBar extends BaseSeekBar {

	private SeekBarListener seekBarChangeListener;
	private Drawable thumb;
	private int thumbOffset;
	/**
	 * Added to progress from touches inside the track; a touch clamped to either end ignores it.
	 */
	float mTouchProgressOffset;
	/**
	 * When false, onTouchEvent returns false for every event.
	 */
	boolean mIsUserSeekable = true;
	/**
	 * Step for D-pad keys; setMax may raise it so the full range takes about 20 presses.
	 */
	private int keyProgressIncrement = 1;
	/**
	 * Progress drawable alpha fraction while disabled: 0.5 gives (int) 127.5 = 127.
	 */
	private float disabledAlpha = 0.5F;

	public MySeekBar(Context context) {
		this(context, null);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 0 is read as the thumb drawable and index 1 as the offset. setThumb first sets the
		// offset to half the thumb width, which becomes the default that a styled offset
		// overrides.
		TypedArray array = context.obtainStyledAttributes(attrs,
				StyleableIds.extraAttrIds, defStyle, 0);
		setThumb(array.getDrawable(0));
		setThumbOffset(array.getDimensionPixelOffset(1, getThumbOffset()));
		array.recycle();
	}

	/**
	 * Places the thumb by scale in [0,1]. With a padded width of 200, thumb 20, offset 10 and
	 * scale 0.5, the left edge is (200-20+20)*0.5 = 100.
	 */
	private void layoutThumb(int width, Drawable thumb, float scale, int top) {
		int paddedWidth = width - getPaddingLeft() - getPaddingRight();
		int thumbWidth = thumb.getIntrinsicWidth();
		int thumbHeight = thumb.getIntrinsicHeight();
		int thumbLeft = (int) ((paddedWidth - thumbWidth + thumbOffset * 2)
				* scale);
		int thumbBottom;
		// Integer.MIN_VALUE keeps the thumb's current vertical bounds
		if (top == Integer.MIN_VALUE) {
			Rect bounds = thumb.getBounds();
			top = bounds.top;
			thumbBottom = bounds.bottom;
		} else
			thumbBottom = top + thumbHeight;
		thumb.setBounds(thumbLeft, top, thumbLeft + thumbWidth, thumbBottom);
	}

	/**
	 * Asks the parent chain not to intercept the rest of this gesture once a drag moves.
	 */
	private void disallowParentIntercept() {
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Left of the padding gives 0 and right of it gives max; otherwise the scale is the fraction
	 * of the padded width. E.g. padding 10, width 220, x 110 and max 1000 give scale 100/200 = 0.5
	 * and progress 500 plus the offset.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		int width = getWidth();
		int paddedWidth = width - getPaddingLeft() - getPaddingRight();
		int touchX = (int) event.getX();

		float scale, progressOffset;

		if (touchX < getPaddingLeft()) {
			scale = 0.0F;
			progressOffset = 0.0F;
		}else if (touchX > width - getPaddingRight()) {
			scale = 1.0F;
			progressOffset = 0.0F;
		} else {
			scale = (float) (touchX - getPaddingLeft()) / (float) paddedWidth;
			progressOffset = mTouchProgressOffset;
		}

		int progress = (int) (progressOffset + scale * getMax());
		setProgress(progress, true);
	}

	public void setSeekBarChangeListener(SeekBarListener listener) {
		seekBarChangeListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable progressDrawable = getProgressDrawable();
		// Dims the progress drawable while disabled and passes the view's drawable state to a
		// stateful thumb.
		if (progressDrawable != null)
			progressDrawable.setAlpha(!isEnabled() ? (int) (255F * disabledAlpha)
					: 255);
		
		if (thumb != null && thumb.isStateful()) {
			thumb.setState(getDrawableState());
		}
	}

	public int getThumbOffset() {
		return thumbOffset;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (thumb != null) {
			canvas.save();
			canvas.translate(getPaddingLeft() - thumbOffset, getPaddingTop());
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hook called after a key changes progress; empty here.
	 */
	void onKeyChange() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int progress = getProgress();

		// Left and right consume the key only when progress is not already at 0 or max; any other
		// key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (progress > 0) {
				setProgress(progress - keyProgressIncrement, true);
				onKeyChange();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (progress < getMax()) {
				setProgress(progress + keyProgressIncrement, true);
				onKeyChange();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Width is the progress drawable's intrinsic width clamped to mMinWidth..mMaxWidth. Height
		// is clamped the same way and raised to at least the thumb height. Padding is added
		// afterwards, so without a progress drawable only padding is measured.
		Drawable progressDrawable = getCurrentDrawable();
		int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
		int width = 0;
		int height = 0;
		if (progressDrawable != null) {
			width = Math.max(mMinWidth, Math.min(mMaxWidth,
					progressDrawable.getIntrinsicWidth()));
			height = Math.max(thumbHeight, Math.max(mMinHeight, Math.min(
					mMaxHeight, progressDrawable.getIntrinsicHeight())));
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	void onProgressRefresh(float scale, boolean fromTouch) {
		super.onProgressRefresh(scale, fromTouch);
		Drawable thumbDrawable = thumb;
		if (thumbDrawable != null) {
			// Only the horizontal position changes here; Integer.MIN_VALUE keeps the vertical
			// bounds set in onSizeChanged.
			layoutThumb(getWidth(), thumbDrawable, scale, Integer.MIN_VALUE);
			invalidate();
		}
		
		if (seekBarChangeListener != null)
			seekBarChangeListener.onProgressChanged(this, getProgress(),
					fromTouch);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		// When the thumb is taller than the bar, the thumb sits at top 0 and the progress drawable
		// is inset by half the difference. Otherwise the bar fills the padded area and the thumb
		// is centered. E.g. thumb 30 and bar 10 give an inset of (30-10)/2 = 10. A max of 0 or
		// less places the thumb at scale 0.
		Drawable progressDrawable = getCurrentDrawable();
		Drawable thumbDrawable = thumb;
		int thumbHeight = thumbDrawable != null ? thumbDrawable
				.getIntrinsicHeight() : 0;
		int progressHeight = Math.min(mMaxHeight, height - getPaddingTop()
				- getPaddingBottom());
		int max = getMax();
		float scale = max <= 0 ? 0.0F : (float) getProgress() / (float) max;
		if (thumbHeight > progressHeight) {
			int top;
			if (thumbDrawable != null)
				layoutThumb(width, thumbDrawable, scale, 0);
			top = (thumbHeight - progressHeight) / 2;
			if (progressDrawable != null)
				progressDrawable.setBounds(0, top, width - getPaddingRight()
						- getPaddingLeft(), height - getPaddingBottom() - top
						- getPaddingTop());
		} else {
			if (progressDrawable != null)
				progressDrawable.setBounds(0, 0, width - getPaddingRight()
						- getPaddingLeft(), height - getPaddingBottom()
						- getPaddingTop());
			int top = (progressHeight - thumbHeight) / 2;
			if (thumbDrawable != null)
				layoutThumb(width, thumbDrawable, scale, top);
		}
	}

	void onStartTrackingTouch() {
		if (seekBarChangeListener != null)
			seekBarChangeListener.onSeekStart(this);
	}

	void onStopTrackingTouch() {
		if (seekBarChangeListener != null)
			seekBarChangeListener.onSeekStop(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false when not seekable or disabled so the event passes on; otherwise every
		// action is consumed. Down starts tracking before the first update, up updates before
		// stopping, and cancel stops without moving.
		if (!mIsUserSeekable || !isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			setPressed(true);
			onStartTrackingTouch();
			updateProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateProgressFromTouch(event);
			disallowParentIntercept();
			break;
		case MotionEvent.ACTION_UP:
			updateProgressFromTouch(event);
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	public void setKeyProgressIncrement(int increment) {
		// Negative values are stored as their magnitude.
		keyProgressIncrement = increment >= 0 ? increment : -increment;
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		// Keeps about 20 key steps over the range: max 1000 with step 1 gives 1000/1 > 20, so the
		// step becomes round(50.0) = 50. A step of 0 is also replaced, never below 1.
		if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20)
			setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20F)));
	}

	public void setThumb(Drawable thumb) {
		// Registers this view as the drawable's callback and resets the offset to half its width;
		// a null thumb keeps the old offset.
		if (thumb != null) {
			thumb.setCallback(this);
			thumbOffset = thumb.getIntrinsicWidth() / 2;
		}
		this.thumb = thumb;
		invalidate();
	}

	public void setThumbOffset(int thumbOffset) {
		this.thumbOffset = thumbOffset;
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting the thumb lets its invalidations redraw this view.
		return who == thumb || super.verifyDrawable(who);
	}
}
