package tv.aio.android.client.web;

import android.os.AsyncTask;

/**
 * This is a special implementation of an AsyncTask.
 * This is a way to pass a task along which should update the listener
 * of how task completion is going, both the status of the task and
 * the progress of the task
 */
public abstract class WebTaskItem<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * The status, tag and details are only stored here; nothing in this class sets them, so
     * subclasses or callers keep them current.
     */
    private WebTaskItemStatus mStatus;
    private WebTaskItemTags mTag;
    private WebTaskDetails mDetails;
    private TaskProgressUpdate mTaskProgressUpdate;

    public WebTaskItemStatus getTaskStatus() {
        return mStatus;
    }

    public void setTaskStatus(WebTaskItemStatus status) {
        this.mStatus = status;
    }

    public WebTaskItemTags getTag() {
        return mTag;
    }

    public void setTag(WebTaskItemTags tag) {
        this.mTag = tag;
    }

    public WebTaskDetails getTaskDetails() {
        return mDetails;
    }

    protected void setTaskDetails(WebTaskDetails details) {
        this.mDetails = details;
    }

    TaskProgressUpdate getTaskProgressUpdate() {
        return this.mTaskProgressUpdate;
    }

    /**
     * Subclasses start the work here and return the task so callers can chain calls or keep a
     * handle to it.
     */
    public abstract WebTaskItem executeTask(Params params);

    /**
     * Package-private, so only classes in this package can attach the progress listener.
     */
    void setTaskProgressUpdate(TaskProgressUpdate taskProgressUpdate) {
        this.mTaskProgressUpdate = taskProgressUpdate;
    }

    /**
     * Does nothing until a listener is attached. The task argument is passed on as given, so it
     * need not be this task.
     */
    public void updateTaskProgress(WebTaskItem task, WebTaskItemStatus taskStatus, Object... params) {
        if (this.mTaskProgressUpdate != null) {
            this.mTaskProgressUpdate.onTaskProgressUpdate(task, taskStatus, params);
        }
    }

    /**
     * This interface is the callback that the task wrapper uses to let anything listening know of
     * the progress.
     * so that it can in turn either update the status of the web request or the progress about
     * the web request
     */
    public interface TaskProgressUpdate {
        public void onTaskProgressUpdate(WebTaskItem task, WebTaskItemStatus taskStatus, Object... obj);
    }

}
