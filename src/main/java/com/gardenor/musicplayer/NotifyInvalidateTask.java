package com.gardenor.musicplayer;

class NotifyInvalidateTask implements Runnable {
    final DeferredTaskRunnable runnable;

    NotifyInvalidateTask(DeferredTaskRunnable delayedrunnable) {
        super();
        runnable = delayedrunnable;
    }

    @Override
    public void run() {
        // Does nothing while the parent has no list adapter.
        if(runnable.parent.categoryAdapter != null)
        	runnable.parent.categoryAdapter.notifyDataSetInvalidated();
    }
}
