/*
 * Runnable that stops any animation running on the renderer's title label view.
 */
package com.gardenor.musicplayer.coverflow;

class ClearMiddleLabelAnimation implements Runnable {
	final CWCoverFlowRenderer renderer;
	   
   ClearMiddleLabelAnimation(final CWCoverFlowRenderer renderer) {
      this.renderer = renderer;
   }

   @Override
   public void run()
   {
      renderer.titleView.clearAnimation();
   }
}
