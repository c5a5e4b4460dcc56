/*
 * Turns raw touch events into swipe callbacks for subclasses. A down event records the start point
 * and arms a pending click, moves report deltas, and an up event computes the release velocity.
 * onTouch always returns false, so the view's own touch handling, including its click, still runs;
 * onClick then calls onTap only if the click is still pending.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public abstract class SwipeTouchListener implements ClickTouchListener {
	private VelocityTracker mVelocityTracker;
	private int touchState;
	private float downX;
	private float downY;
	private float velocityX;
	private float velocityY;
	private float deltaX;
	private float deltaY;
	private boolean clickPending;
	
	public SwipeTouchListener() {
		touchState = 0;
		velocityX = 0.0f;
		velocityY = 0.0f;
		deltaX = 0.0f;
		deltaY = 0.0f;
		clickPending = false;
	}

	public abstract void onTouchDown(MotionEvent event);
	public abstract void onTouchUp(MotionEvent event);
	public abstract void onTouchMove(MotionEvent event);
	public abstract void onTap(View view);
	public float getVelocityX() {return velocityX;}
	public float getVelocityY() {return velocityY;}
	
	public float getDeltaX() {return deltaX;}
	public float getDeltaY() {return deltaY;}
	
	public float getDownX() {return downX;}
	public float getDownY() {return downY;}
	
	@Override
	public void finalize() {
		
	}
	
	@Override
	public void onClick(View view) {
		if (clickPending) {
			onTap(view);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mVelocityTracker == null) {
			// The tracker is obtained lazily here and recycled on each up event, so every gesture
			// starts with a fresh one.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clickPending = true;
				touchState = 1;
				deltaX = 0.0f;
				deltaY = 0.0f;
				downX = event.getX();
				downY = event.getY();
				this.onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
				touchState = 0;

				mVelocityTracker.computeCurrentVelocity(1000);	//pixeles por segundo
				velocityX = mVelocityTracker.getXVelocity();
				velocityY = mVelocityTracker.getYVelocity();

				mVelocityTracker.recycle();
				mVelocityTracker = null;
				this.onTouchUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// While a click is pending, deltas are measured from the down point; after that
				// the reference point moves to each reported event, so each delta is the step
				// since the last move, e.g. x 100 then 110 gives deltaX 10.
				deltaX = event.getX() - downX;
				deltaY = event.getY() - downY;
				
				// Only horizontal travel over 3 pixels cancels the click; vertical travel alone
				// never does, and until it is cancelled no move is reported.
				if (Math.abs(deltaX) > 3.0f) {	//pendiente click
					clickPending = false;
				}
				
				if (!clickPending) {
					this.downX = event.getX();
					this.downY = event.getY();
					this.onTouchMove(event);
				}
				break;
		}
		
		return false;
	}
}
