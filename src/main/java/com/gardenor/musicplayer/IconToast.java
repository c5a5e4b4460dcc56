package com.gardenor.musicplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * display the message with icon. 
 */
public class IconToast extends Toast {
	private TextView  messageView;
	private Context   mContext;
	private boolean   iconShown;
	private boolean   messagePending;

	/**
	 * the icon toast.
	 *
	 * @param context the context.
	 */
	public IconToast(Context context) {
		// The inflated layout replaces the default toast view. The toast is short and centred.
		super(context);
		mContext  = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.toast_with_icon, null);
		messageView = view.findViewById(R.id.TextViewToastIcon);
		this.setView(view);
		iconShown = false;
		messagePending = false;
		this.setDuration(Toast.LENGTH_SHORT);
		this.setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * set the icon for toast.
	 *
	 * @param iconType 0 or 1 shows an icon above the message, 2 shows none
	 */
	public void setIcon(int iconType) {
		// Any other value leaves the icon setting unchanged. Type 2 only clears the flag, and the
		// drawable is removed at show().
		switch (iconType) {
		case 0:
			Drawable icon = mContext.getResources().getDrawable(R.drawable.search_on);
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			messageView.setCompoundDrawablePadding(10);
			iconShown = true;
			break;
		case 1:
			Drawable icon2 = mContext.getResources().getDrawable(R.drawable.search_off);
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
			messageView.setCompoundDrawablePadding(10);
			iconShown = true;
			break;
		case 2:
			iconShown = false;
			break;
		}
	}

	/**
	 * set the message for toast.
	 *
	 * @param message the toast.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		messagePending = true;
	}

	/**{@inheritDoc} */
	@Override
	public void show() {
		// Shows only once per setMessage. An icon not set since the last show is cleared, and both
		// flags reset, so each icon applies to a single show.
		if (messagePending) {
			if (! iconShown) {
				messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			iconShown = false;
			messagePending = false;
			super.show();
		}
	}
}
