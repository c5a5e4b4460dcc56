/*
 * Reloads the renderer's items, switches it to the flowing state with continuous rendering, then
 * requests covers for the visible window.
 */
package com.gardenor.musicplayer.coverflow;

class StartFlowTask implements Runnable {
   final CWCoverFlowRenderer renderer;
   StartFlowTask(final CWCoverFlowRenderer renderer) {
      this.renderer = renderer;
   }
   
   @Override 
   public void run() {
	   renderer.reloadItems();
      
      renderer.state = CWCoverFlowRenderer.STATE.FLOW_ON;
      renderer.enableContinuousRender();
      
      renderer.flow.requestVisibleCovers();
   }
}
