package com.gardenor.musicplayer;

/**
 * Runs the owner's host setup, building the category adapter before restoring the saved state.
 */
class RefreshTask implements Runnable {
	final InitialLoadCallback owner;

	RefreshTask(InitialLoadCallback parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		owner.host.setupCategoryAdapter();
		owner.host.restoreState(owner.savedState);
	}
}
