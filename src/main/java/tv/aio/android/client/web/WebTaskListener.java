/*
 * Holds up to four optional event handlers and forwards completion, progress, error and status
 * notifications to them. A notification whose handler is null is skipped without error. The
 * shorter constructors chain down to the four-argument one, filling each handler they omit with
 * null.
 */
package tv.aio.android.client.web;

import java.util.EventListener;

import tv.aio.android.client.model.events.BaseAioEvent;

public class WebTaskListener implements EventListener {

    private BaseAioEvent mOnComplete, mOnProgressUpdate, mOnError, mOnStatusUpdate;

    /**
     * With no arguments every handler is null, so all four notification methods do nothing.
     */
    public WebTaskListener() {
        this(null, null, null);
    }

    public WebTaskListener(BaseAioEvent onComplete) {
        this(onComplete, null, null);
    }

    public WebTaskListener(BaseAioEvent onComplete, BaseAioEvent onProgressUpdate) {
        this(onComplete, onProgressUpdate, null);
    }

    public WebTaskListener(BaseAioEvent onComplete, BaseAioEvent onProgressUpdate, BaseAioEvent onError) {
        this(onComplete, onProgressUpdate, onError, null);
    }

    public WebTaskListener(BaseAioEvent onComplete, BaseAioEvent onProgressUpdate, BaseAioEvent onError, BaseAioEvent onStatusUpdate) {
        this.mOnComplete = onComplete;
        this.mOnProgressUpdate = onProgressUpdate;
        this.mOnError = onError;
        this.mOnStatusUpdate = onStatusUpdate;
    }

    /**
     * The whole result array is handed to the handler as the event argument, and
     * InterruptedException is declared so it reaches the caller uncaught.
     */
    public void onComplete(Object[] itemList) throws InterruptedException {
        if (mOnComplete != null) {
            mOnComplete.onEvent(itemList);
        }
    }

    public void onProgressUpdate(int progress) throws InterruptedException {
        if (mOnProgressUpdate != null) {
            mOnProgressUpdate.onEvent(progress);
        }
    }

    public void onError(Throwable error) throws InterruptedException {
        if (mOnError != null) {
            mOnError.onEvent(error);
        }
    }

    public void onStatusUpdate(WebTaskItemStatus status) throws InterruptedException {
        if (mOnStatusUpdate != null) {
            mOnStatusUpdate.onEvent(status);
        }
    }

}
