/*
 * Drives a two-row cover flow whose scroll state is kept in units of 1000 per column, each column
 * holding two items (index / 2 gives the column). Drag deltas from the renderer move
 * scrollPosition in applyFling, computeTargetPosition picks the column to settle on from the
 * release velocity, and animateScroll eases toward it on each call until it snaps and sets the
 * renderer to FLOW_OFF. A separate fadeValue from 0 to 1000 drives a highlighted item's turn into
 * the selection view. drawFrame and drawAllItems lay out and draw only the items within about five
 * columns of the current one.
 */
package com.gardenor.musicplayer.coverflow;

public class CoverFlowAnimator {
	/**
	 * Current scroll offset; item i rests at (i / 2) * 1000, so 2500 lies halfway between columns
	 * 2 and 3.
	 */
	private int scrollPosition; 
	/**
	 * Column-aligned position that animateScroll eases toward; always a multiple of 1000 once
	 * computeTargetPosition has run.
	 */
	private int targetPosition; 
	
	/**
	 * Selection fade progress from 0 (flat in the flow) to 1000 (fully turned into the selection
	 * view).
	 */
	private int fadeValue; 
	/**
	 * Index of the highlighted item last drawn by drawItem, or -1; animateFadeOut uses it to clear
	 * that item's highlight.
	 */
	private int selectedIndex; 
	final CWCoverFlowRenderer renderer;
	
	public CoverFlowAnimator(final CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
		
		scrollPosition = 0;
		targetPosition = 0;
		fadeValue = 0;
		selectedIndex = -1;
	}

	//==========================================================
	// Scroll Animation
	//==========================================================
	public void applyFling() {
		// Portrait screens scroll on vertical drags and landscape ones on horizontal drags; the
		// delta is scaled by 7 and subtracted, so dragging left or up moves toward later items,
		// and the int field drops the fraction.
		if(renderer.mHeight > renderer.mWidth)
			this.scrollPosition -= renderer.getDeltaY() * 7.0f;
		else
			this.scrollPosition -= renderer.getDeltaX() * 7.0f;
		
		// One or two items pin the flow to 0 and three items to 1000, so dragging has no effect;
		// with more items the range is 0 to (size / 2 - 1) * 1000, e.g. 10 items give 0 to 4000.
		if (renderer.items.size() <= 3) {
			if(renderer.items.size() == 1)
				this.scrollPosition = 0;
			else if(renderer.items.size() == 2)
				this.scrollPosition = 0;
			else if(renderer.items.size() == 3)
				this.scrollPosition = 1000;
		}
		else {
			// check bounds: preventing "running out of coverflow"
			this.scrollPosition = Math.max(0, Math.min((renderer.items.size() / 2 - 1) * 1000, this.scrollPosition));
		}
	}
	
	/**
	 * Projects the release forward by subtracting twice the velocity, then rounds to the nearest
	 * column by adding 500 before integer division; e.g. scroll 2300 with velocity -200 gives 2300
	 * + 400 + 500 = 3200, so the target is 3000.
	 */
	public void computeTargetPosition() {
		// target position (nearest position slot)
		if(renderer.mHeight > renderer.mWidth)
			this.targetPosition = (int) (this.scrollPosition - renderer.getVelocityY() * 2.0f + 500) / 1000 * 1000;
		else
			this.targetPosition = (int) (this.scrollPosition - renderer.getVelocityX() * 2.0f + 500) / 1000 * 1000;
		// Folder이 1개 또는 2개일 때, 포지션 제한
		if (renderer.items.size() <= 3) {
			// Same pinning as applyFling, so the target always matches the position a small flow
			// is held at.
			if(renderer.items.size() == 1)
				targetPosition = 0;
			else if(renderer.items.size() == 2)
				targetPosition = 0;
			else if(renderer.items.size() == 3)
				targetPosition = 1000;
		}
		else {
			// check bounds: preventing "running out of coverflow"
			targetPosition = Math.max(0, Math.min((renderer.items.size() / 2 - 1) * 1000, targetPosition));
		}
	}
	
	/**
	 * Covers 20% of the remaining distance per call, so motion slows near the end: 0 toward 1000
	 * goes 200, 360, 488 and so on. Returns true while still moving and false once snapped.
	 */
	public boolean animateScroll() {
		float distance = this.targetPosition - this.scrollPosition;
		
		this.scrollPosition += distance * 0.2f;
		
		// Snap - if close to destination, snap there
		if (Math.abs(this.scrollPosition - this.targetPosition) < 20) {
			// Within 20 units the scroll ends: the position jumps onto the target and the renderer
			// leaves the flowing state.
			renderer.state = CWCoverFlowRenderer.STATE.FLOW_OFF;
			this.scrollPosition = this.targetPosition;
			
			return false;
		}
		
		return true;
	}
	
	
	//==========================================================
	// Fade Animation
	//==========================================================
	public boolean animateFade() {
		// fadeValue rises by the renderer's frame delta each call and is capped at 1000, so the
		// fade lasts about 1000 delta units in total.
		float frameDelta = renderer.getFrameDelta();
	
		this.fadeValue = (int)Math.min(1000, this.fadeValue + frameDelta * 1.0f);

		// Within 2 of 1000 the fade snaps to full and reports it is finished by returning false.
		if ((Math.abs(this.fadeValue - 1000)) < 2) {
			this.fadeValue = 1000;
			
			return false;
		}
				
		return true;
	}
	
	
	/**
	 * Lowers fadeValue by the frame delta down to 0 and returns false without changing anything
	 * while the renderer is not loaded. On reaching 0 it un-highlights the item drawItem recorded
	 * and clears selectedIndex, so the next fade starts from a flat flow.
	 */
	public boolean animateFadeOut() {
		if(renderer.loaded == false)
			return false;
		float frameDelta = renderer.getFrameDelta();
		
		this.fadeValue = Math.max(0, (int)(this.fadeValue - frameDelta * 1.0f));
		
		if ((Math.abs(this.fadeValue)) < 2) {
			this.fadeValue = 0;
			
			// Reset selected cover
			if (this.selectedIndex >= 0) { 
				((CoverItem) renderer.items.get(this.selectedIndex)).setHighlighted(false);
			}
			
			this.selectedIndex = -1;
			
			return false;
		}
		
		return true;
	}

	/**
	 * Drops the fade at once; unlike animateFadeOut it leaves any highlighted item highlighted.
	 */
	public void resetFade() {
		this.fadeValue = 0;
		this.selectedIndex = -1;
	}

	//==========================================================
	// Rendering
	//==========================================================
	public void requestVisibleCovers() {
		// Cover requests are made with the renderer in high-quality mode, switched back off once
		// the window is requested.
		renderer.highQuality = true;
		
		// Fewer than three items always use column 0 and exactly three use column 1, matching the
		// positions applyFling pins them to.
		int position = this.scrollPosition;
		if (renderer.items.size() < 3)
			position = 0;
		else if (renderer.items.size() < 4) {
			position = 1000;
		}
		
		int columnIndex = position / 1000;
		
		// The window is given in item indexes, five columns either side: column 3 gives start
		// max(0, 6 - 10) = 0 and end 8 + 10 = 18, both clamped to the item count.
		int start = Math.min(renderer.items.size(), Math.max(0, columnIndex * 2 - 5 * 2));
		int end = Math.min(renderer.items.size(), Math.max(0, (columnIndex + 1) * 2 + (5 * 2)));
		
		// The loop runs past both ends of the list, but only indexes in [start, end) are
		// requested.
		for (int i = start - 4 ; i < renderer.items.size() + 4; i++) {
			if (i >= start && i < end) {
				renderer.requestItemCover(i);
			}
		}

		renderer.highQuality = false;
	}
	
	/**
	 * Draws the window of items in their resting layout with no selection fade, requesting each
	 * one's cover first; every other valid index is passed to updateItemCover with true. Always
	 * returns true.
	 */
	public boolean drawAllItems() {
		int position = this.scrollPosition;
		if (renderer.items.size() < 3)
			position = 0;
		else if (renderer.items.size() < 4) {
			position = 1000;
		}
		
		int columnIndex = position / 1000;
		
		int start = Math.min(renderer.items.size(), Math.max(0, columnIndex * 2 - 5 * 2));
		int end = Math.min(renderer.items.size(), Math.max(0, (columnIndex + 1) * 2 + (5 * 2)));
		
		// Start rendering
		renderer.applyAspectRatio();
		
		try {
			// loading covers per row 
			for (int i = start - 4 ; i < renderer.items.size() + 4; i++) {
				if (i >= start && i < end){
					renderer.requestItemCover(i);
					drawItemStatic(i, position);
				}
				else if  (i >= 0 && i < renderer.items.size() ){
					// Items outside the window still reach the renderer, so it can act on covers
					// that are no longer visible.
					renderer.updateItemCover(i, true);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// the item list changed while drawing; skip the remaining items
		}
		
		// Stop rendering		
		renderer.endDraw();

		return true;
	}

	
	/**
	 * Draws only the window, passing the current fadeValue so a highlighted item appears partway
	 * through its turn; unlike drawAllItems it requests no covers. Always returns true.
	 */
	public boolean drawFrame() {
		int position = this.scrollPosition;
		if (renderer.items.size() < 3)
			position = 0;
		else if (renderer.items.size() < 4) {
			position = 1000;
		}
		
		int progress = this.fadeValue;
		
		int columnIndex = position / 1000;
		
		int start = Math.min(renderer.items.size(), Math.max(0, columnIndex * 2 - 5 * 2));
		int end = Math.min(renderer.items.size(), Math.max(0, (columnIndex + 1) * 2 + (5 * 2)));
		
		// Start rendering
		renderer.applyAspectRatio();
		// loading covers per row 
		for (int i = start; i < end; i++) {			
			drawItem(i, position, progress);
		}
	
		
		// Stop rendering		
		renderer.endDraw();

		return true;
	}
	
	/**
	 * Places and draws one item at the given scroll position, returning false when the renderer is
	 * not loaded or the list is empty. It rotates the item by 22.5 degrees per column of distance
	 * from the position; e.g. index 5 at position 1000 gives focus (2000 - 1000) / 1000 = 1, a
	 * turn of -22.5 degrees.
	 */
	public boolean drawItem(final int index, int position, int progress) {
		if(renderer.loaded == false)
			return false;
		int row;
		if(renderer.items.size() > 0){
			CoverItem item = (CoverItem) renderer.items.get(index);
	
			float focus;
			
			item.reset();
			
			focus = ((index / 2) * 1000 + (-position)) / 1000.0f;
	
			// Odd indexes (row 1) sit in the higher row at y 1.5, even ones at y -0.5.
			row = 1 - index % 2;
			
			if(row < 1)
				row = 1;
			else 
				row = 0;			
		
			// move items forward (closer to screen)
			if(renderer.items.size() < 4)
			{
				item.translate(0.0f, 0.0f, -5.28f);
				item.rotate(-((-position + index * 1000)/ 1000.0f) * 22.5f, 0, 1, 0);
				item.translate(0.0f, 0.0f, 5.28f);
	
				item.translate(0.0f, 0.0f, -7.0f);
			}
			else
			{
				// The rotation sits between a -5.28 and a +5.28 z shift, so the turn pivots about
				// a point off the item's center.
				item.translate(0.0f, 0.0f, -5.28f);
				item.rotate(-focus * 22.5f, 0, 1, 0);
				item.translate(0.0f, 0.0f, 5.28f);
				
				if (row != 0) { 
					item.translate(0.0f, 1.5f, -10.8f);
				} else {
					item.translate(0.0f, -0.5f, -10.8f);
				}
			}
			
			// Highlight selected item
			if (item.isHighlighted()) {
				// Recording the index here is how animateFadeOut later knows which item to
				// un-highlight.
				this.selectedIndex = index;
				
				int fadeProgress = progress;
				// The item is interpolated toward a half turn at z -3.18 by fadeValue / 1000; at
				// exactly 0 or 1000 only the opaque pass is drawn, and in between the blended pass
				// is drawn first.
				item.setProgress(fadeProgress / 1000.0f);
				
				// Rotate and translate to selection view
				item.rotateTarget(180.0f,  0, 1, 0);
				item.translateTarget(0.0f, 0.0f, -3.18f);
				item.applyInterpolation();
				
	
				item.onUpdate();
				
				if (fadeProgress % 1000 != 0) {
					item.drawBlended(row == 0);
					item.drawOpaque();
				} else {
					item.drawOpaque();
				}
			} else {
				// Non-selected item
				item.onUpdate();
				item.drawBlended(row == 0);
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Same placement as drawItem but with no selection interpolation, so every item, highlighted
	 * or not, gets only the blended pass.
	 */
	public boolean drawItemStatic( final int index, int position) {
		int row;
		
		if(renderer.loaded == false)
			return false;
		
		if(renderer.items.size() > 0){
			CoverItem item = (CoverItem) renderer.items.get(index);
	
			float focus;
			
			item.reset();
			
			focus = ((index / 2) * 1000 + (-position)) / 1000.0f;
	
			row = 1 - index % 2;
			
			if(row < 1)
				row = 1;
			else 
				row = 0;			
		
			// move items forward (closer to screen)
			if(renderer.items.size() < 4)
			{
				item.translate(0.0f, 0.0f, -5.28f);
				item.rotate(-((-position + index * 1000)/ 1000.0f) * 22.5f, 0, 1, 0);
				item.translate(0.0f, 0.0f, 5.28f);
	
				item.translate(0.0f, 0.0f, -7.0f);
			}
			else
			{
				item.translate(0.0f, 0.0f, -5.28f);
				item.rotate(-focus * 22.5f, 0, 1, 0);
				item.translate(0.0f, 0.0f, 5.28f);
				
				if (row != 0) { 
					item.translate(0.0f, 1.5f, -10.8f);
				} else {
					item.translate(0.0f, -0.5f, -10.8f);
				}
			}

			item.onUpdate();
			item.drawBlended(row == 0);
		} else {
			return false;
		}
		
		return true;
	}
	//==========================================================
	// Misc
	//==========================================================
	public int getCurrentColumn() {
		// Integer division truncates, so 2999 is still column 2.
		return this.scrollPosition / 1000;
	}

	/**
	 * Jumps straight to the column holding index, e.g. index 7 gives 3000, and sets the target to
	 * match so animateScroll has nothing left to do. With three or fewer items only the target is
	 * pinned and the given index is ignored.
	 */
	public void setCurrentIndex(final int index) {
		
		if (renderer.items.size() <= 3) {
			if(renderer.items.size() <= 3) {
				if(renderer.items.size() == 1)
					targetPosition = 0;
				else if(renderer.items.size() == 2)
					targetPosition = 0;
				else if(renderer.items.size() == 3)
					targetPosition = 1000;
			}
		}
		else {
			this.scrollPosition = index / 2 * 1000;
			this.targetPosition = this.scrollPosition;
		}
	}
}
