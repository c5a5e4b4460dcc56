/*
 * One listener type that takes both a view's clicks and touches.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.View;

public interface ClickTouchListener extends View.OnClickListener, View.OnTouchListener{

	
}
