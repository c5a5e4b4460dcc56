/*
 * Asks the renderer for another frame, but only once its loaded flag is set.
 */
package com.gardenor.musicplayer.coverflow;

class RequestRenderTask implements Runnable {
  final CWCoverFlowRenderer renderer;
  
  RequestRenderTask(final CWCoverFlowRenderer renderer) {
     this.renderer = renderer;
  }
  
  @Override 
  public void run()
  {
     if (renderer.loaded)
     {
        renderer.requestRender();
     }
  }
}
