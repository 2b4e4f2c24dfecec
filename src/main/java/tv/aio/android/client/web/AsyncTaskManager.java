/*
 * Keeps one process-wide list of running web tasks and a list of status listeners.
 * executeNewWebTask builds an AioModelWebTask when given a model factory, or a WebTask for a raw
 * string reply. It tags the task and hands it to addWebTask, which registers this manager as the
 * task's progress receiver, stores it and starts it. Reports for a stored task arrive in
 * onTaskProgressUpdate, which tells all listeners, forwards progress, errors and results to the
 * task's WebTaskDetails, and drops the task once it is FINISHED or CANCELED. The clear methods
 * cancel tasks by tag or all at once.
 */
package tv.aio.android.client.web;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import tv.aio.android.client.model.AioModelStatusCode;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.factory.BaseAioModelFactory;

public class AsyncTaskManager implements WebTaskItem.TaskProgressUpdate {

    private static final String LOG_TAG = "AioModelWebTaskManager";

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and only once, by JVM class initialization.
     */
    private static class SingletonHolder {
        public static final AsyncTaskManager INSTANCE = new AsyncTaskManager();
    }

    private List<WebTaskItem> mTaskList;
    private ArrayList<TaskStatusUpdateListener> mListeners;

    private AsyncTaskManager() {
        super();
        this.mTaskList = new ArrayList<WebTaskItem>();
        this.mListeners = new ArrayList<TaskStatusUpdateListener>();
    }

    public static AsyncTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The tag is required: addWebTask ignores a task whose tag is null, so a null taskTag means
     * the request is never sent.
     */
    public void executeNewWebTask(WebTaskItemTags taskTag, WebTaskDetails details, BaseAioModelFactory aioModelFactory) {
        Log.d(LOG_TAG, "Adding new AioModel Web Task");
        WebTaskItem awt = new AioModelWebTask(aioModelFactory, details);
        awt.setTag(taskTag);
        addWebTask(awt);
    }

    public void executeNewWebTask(WebTaskItemTags taskTag, WebTaskDetails details) {
        Log.d(LOG_TAG, "Adding new AioModel Web Task");
        WebTaskItem<WebTaskDetails, Integer, String> awt = new WebTask(details);
        awt.setTag(taskTag);
        addWebTask(awt);
    }

    /**
     * The task is stored before executeTask because onTaskProgressUpdate ignores any task not in
     * the list. A task already in the list is not started again.
     */
    private void addWebTask(WebTaskItem taskItem) {
        Log.d(LOG_TAG, "Adding new Task");
        if (taskItem != null && !this.mTaskList.contains(taskItem) && taskItem.getTag() != null) {
            taskItem.setTaskProgressUpdate(this);
            this.mTaskList.add(taskItem);
            taskItem.executeTask(taskItem.getTaskDetails());

        }
    }

    /**
     * Tasks are removed here at once, so the CANCELED reports they make later find nothing in the
     * list and reach no listener.
     */
    public void clearAllTasks() {
        Log.d(LOG_TAG, "Clearing All Tasks");
        for (int index = 0; index < this.mTaskList.size(); index++) {
            WebTaskItem taskItem = this.mTaskList.get(index);
            taskItem.cancel(true);
        }
        this.mTaskList.clear();
    }

    /**
     * Matching tasks stay listed after cancel and are removed when their CANCELED report reaches
     * onTaskProgressUpdate. Tags are enum values, so the identity comparison is exact.
     */
    public void clearTasksByTag(WebTaskItemTags tag) {
        Log.d(LOG_TAG, "Clearing Tasks by Tag");
        for (int index = 0; index < this.mTaskList.size(); index++) {
            WebTaskItem taskItem = this.mTaskList.get(index);
            if (taskItem.getTag() == tag) {
                taskItem.cancel(true);
            }
        }
    }

    /**
     * A null set cancels nothing; otherwise this works like clearTasksByTag for every tag in the
     * set.
     */
    public void clearTasksByTags(EnumSet<WebTaskItemTags> tagFlags) {
        if (tagFlags != null) {
            for (int index = 0; index < this.mTaskList.size(); index++) {
                WebTaskItem taskItem = this.mTaskList.get(index);
                if (tagFlags.contains(taskItem.getTag())) {
                    taskItem.cancel(true);
                }
            }
        }
    }

    /**
     * Duplicates are skipped; a null listener may be stored once, and the send loops pass over it.
     */
    public void addListener(TaskStatusUpdateListener listener) {
        if (!this.mListeners.contains(listener)) {
            this.mListeners.add(listener);
        }
    }

    public void clearListeners() {
        this.mListeners.clear();
    }

    public void removeListener(TaskStatusUpdateListener listener) {
        if (this.mListeners.contains(listener)) {
            this.mListeners.remove(listener);
        }
    }

    /**
     * Listeners hear every status first; then the case acts on the task's own details. For RUNNING
     * the first value is the task's step, 1 to 4 or -1 for an AioModelWebTask. For FINISHED the
     * values are the task's result elements, e.g. the single SESSION_EXPIRED model from
     * AioModelWebTask, which also triggers onSessionExpired. onComplete receives the values even
     * when they are null, and removal follows it.
     */
    @Override
    public void onTaskProgressUpdate(WebTaskItem taskItem, WebTaskItemStatus taskStatus, Object... progressValues) {
        if (this.mTaskList.contains(taskItem)) {
            sendMessage(taskItem, taskStatus);
            switch (taskStatus) {
                case CANCELED:
                    this.mTaskList.remove(taskItem);
                    break;

                case ERROR:
                    if (progressValues != null && progressValues.length > 0 && progressValues[0] instanceof Throwable) {
                        taskItem.getTaskDetails().onError((Throwable)progressValues[0]);
                    }
                    break;
                case PENDING:
                    break;

                case RUNNING:
                    //Get the percent running
                    if (progressValues != null && progressValues.length > 0 && progressValues[0] instanceof Integer) {
                        taskItem.getTaskDetails().onProgressUpdate((Integer) progressValues[0]);
                    }
                    break;

                case FINISHED:
                    if(progressValues != null && progressValues.length > 0 && progressValues[0] instanceof BaseAioModel) {
                        BaseAioModel m = (BaseAioModel)progressValues[0];
                        if (m.getAioModelStatusCode() == AioModelStatusCode.SESSION_EXPIRED) {
                            sendSessionExpired();
                        }

                    }
                    taskItem.getTaskDetails().onComplete(progressValues);
                    this.mTaskList.remove(taskItem);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendMessage (WebTaskItem taskItem, WebTaskItemStatus taskStatus) {
        for(int x = 0; x < this.mListeners.size(); x++) {
            TaskStatusUpdateListener l = this.mListeners.get(x);
            if (l != null) {
                l.onTaskStatusUpdate(taskItem, taskStatus);
            }
        }
    }

    private void sendSessionExpired() {
        for(int x = 0; x < this.mListeners.size(); x++) {
            TaskStatusUpdateListener l = this.mListeners.get(x);
            if (l != null) {
                l.onSessionExpired();
            }
        }
    }

    /**
     * Counts stored tasks whose tag is in the set and whose current status equals the given one,
     * e.g. two RUNNING tasks of a listed tag give 2.
     */
    private int getNumberOfTaskByTagAndStatus(EnumSet<WebTaskItemTags> tags, WebTaskItemStatus status) {
        int result = 0;

        for (int index = 0; index < this.mTaskList.size(); index++) {
            WebTaskItem taskItem = this.mTaskList.get(index);
            if (tags.contains(taskItem.getTag())) {
                if (taskItem.getTaskStatus() == status) {
                    result++;
                }
            }

        }

        return result;
    }

    /**
     * onTaskStatusUpdate is called for each report about a stored task; onSessionExpired is called
     * only after a FINISHED report whose first value is a model marked SESSION_EXPIRED.
     */
    public interface TaskStatusUpdateListener {
        public void onTaskStatusUpdate(WebTaskItem task, WebTaskItemStatus status);
        public void onSessionExpired();
    }
}
