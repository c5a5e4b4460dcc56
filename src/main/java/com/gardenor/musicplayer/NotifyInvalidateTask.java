package com.gardenor.musicplayer;

class NotifyInvalidateTask implements Runnable {
    final DeferredTaskRunnable runnable;

    NotifyInvalidateTask(DeferredTaskRunnable delayedrunnable) {
        super();
        runnable = delayedrunnable;
    }

    @Override
    public void run() {
        // Does nothing while the browser has no list adapter.
        if(runnable.browser.categoryAdapter != null)
        	runnable.browser.categoryAdapter.notifyDataSetInvalidated();
    }
}
