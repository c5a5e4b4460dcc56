package com.gardenor.musicplayer;

/**
 * Runs the owner's browser setup, building the category adapter before restoring the saved state.
 */
class RefreshTask implements Runnable {
	final InitialLoadCallback owner;

	RefreshTask(InitialLoadCallback parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		owner.browser.setupCategoryAdapter();
		owner.browser.restoreState(owner.savedState);
	}
}
