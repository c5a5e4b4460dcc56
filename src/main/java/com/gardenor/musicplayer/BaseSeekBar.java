package com.gardenor.musicplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar that MySeekBar builds on: progress between 0 and max, shown as the level
 * of the progress drawable, and the A-B repeat markers. Attributes come from StyleableIds.attrIds.
 */
public class BaseSeekBar extends View {
	int mMinWidth;
	int mMaxWidth;
	int mMinHeight;
	int mMaxHeight;
	PendingUpdateRunnable pendingUpdate;
	private int mMax;
	private int mProgress;
	private Drawable mProgressDrawable;
	private int mRepeatStart = -1;
	private int mRepeatEnd = -1;
	private final Paint mMarkerPaint = new Paint();

	public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs,
				StyleableIds.attrIds, defStyle, 0);
		mMax = 100;
		setProgressDrawable(array.getDrawable(6));
		mMinWidth = array.getDimensionPixelSize(9, 24);
		mMaxWidth = array.getDimensionPixelSize(10, 48);
		mMinHeight = array.getDimensionPixelSize(11, 24);
		mMaxHeight = array.getDimensionPixelSize(12, 48);
		setMax(array.getInt(0, mMax));
		setProgress(array.getInt(1, 0));
		array.recycle();
		mMarkerPaint.setColor(Color.WHITE);
	}

	public void setProgressDrawable(Drawable d) {
		if (d != null) {
			d.setCallback(this);
		}
		mProgressDrawable = d;
		invalidate();
	}

	public Drawable getProgressDrawable() {
		return mProgressDrawable;
	}

	Drawable getCurrentDrawable() {
		return mProgressDrawable;
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		if (max != mMax) {
			mMax = max;
			if (mProgress > max) {
				mProgress = max;
			}
			refreshProgress(android.R.id.progress, mProgress, false);
		}
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	public synchronized void setProgress(int progress) {
		setProgress(progress, false);
	}

	synchronized void setProgress(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		if (progress != mProgress) {
			mProgress = progress;
			refreshProgress(android.R.id.progress, mProgress, fromUser);
		}
	}

	/**
	 * Off the UI thread the update is posted, reusing the last PendingUpdateRunnable.
	 */
	private synchronized void refreshProgress(int id, int progress, boolean fromUser) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			applyUpdate(id, progress, fromUser);
		} else {
			PendingUpdateRunnable r = pendingUpdate;
			if (r != null) {
				pendingUpdate = null;
				r.setup(id, progress, fromUser);
			} else {
				r = new PendingUpdateRunnable(this, id, progress, fromUser);
			}
			post(r);
		}
	}

	/**
	 * Sets the level (0..10000) of the drawable's layer with this id, or of the whole drawable if
	 * it has none, and reports the new scale.
	 */
	synchronized void applyUpdate(int id, int progress, boolean fromUser) {
		float scale = mMax > 0 ? (float) progress / (float) mMax : 0.0F;
		Drawable d = mProgressDrawable;
		if (d != null) {
			Drawable layer = null;
			if (d instanceof LayerDrawable) {
				layer = ((LayerDrawable) d).findDrawableByLayerId(id);
			}
			(layer != null ? layer : d).setLevel((int) (scale * 10000));
		}
		invalidate();
		onProgressRefresh(scale, fromUser);
	}

	/**
	 * Called after each progress change; subclasses place their thumb and tell their listener.
	 */
	void onProgressRefresh(float scale, boolean fromUser) {
	}

	/**
	 * The A-B points in the same unit as the progress; -1 leaves a point unmarked.
	 */
	public void setRepeatMarkers(int start, int end) {
		mRepeatStart = start;
		mRepeatEnd = end;
		invalidate();
	}

	private void drawMarker(Canvas canvas, int position) {
		if (position >= 0 && mMax > 0) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			float x = getPaddingLeft() + (float) width * position / mMax;
			canvas.drawRect(x - 1, getPaddingTop(), x + 1, getHeight() - getPaddingBottom(),
					mMarkerPaint);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = mProgressDrawable;
		if (d != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			d.draw(canvas);
			canvas.restore();
		}
		drawMarker(canvas, mRepeatStart);
		drawMarker(canvas, mRepeatEnd);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
			mProgressDrawable.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mProgressDrawable || super.verifyDrawable(who);
	}
}
