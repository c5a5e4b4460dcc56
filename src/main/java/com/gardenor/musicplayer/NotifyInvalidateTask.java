package com.gardenor.musicplayer;

class NotifyInvalidateTask implements Runnable {
    final DelayedRunnable runnable;

    NotifyInvalidateTask(DelayedRunnable delayedrunnable) {
        super();
        runnable = delayedrunnable;
    }

    @Override
    public void run() {
        // Does nothing while the parent has no list adapter.
        if(runnable.parent.listAdapter != null)
        	runnable.parent.listAdapter.notifyDataSetInvalidated();
    }
}
