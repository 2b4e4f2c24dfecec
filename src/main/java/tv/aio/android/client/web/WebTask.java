/*
 * Runs one web request on a background thread and reports the reply body as a plain string. Like
 * AioModelWebTask, it reports PENDING on construction and RUNNING for each progress step. It ends
 * with FINISHED or CANCELED and a one-element String array, which AsyncTaskManager passes on to
 * the task details' listeners.
 */
package tv.aio.android.client.web;

import android.util.Log;

import tv.aio.android.client.web.request.WebRequest;
import tv.aio.android.client.web.request.WebReturn;

class WebTask extends WebTaskItem<WebTaskDetails,Integer,String> {

    private static final String LOG_TAG = "AIO_WEB_WEBTASK";

    /*
     * PHP_SESSION_ID is the name of the cookie that contains a session id.
     */
    private static final String PHP_SESSION_ID = "PHPSESSID";

    public WebTask(WebTaskDetails taskDetails) {
        setTaskDetails(taskDetails);
        //Finished setting the task details
        updateTaskProgress(this,WebTaskItemStatus.PENDING,0);
    }

    /**
     * Steps are 1 before reading the details, 2 before sending and 3 once a reply arrives. With no
     * reply the result is null, and no further step or error is reported.
     */
    @Override
    protected String doInBackground(WebTaskDetails... params) {
        String webReturn = null;
        int progress = 1;

        if (params.length > 0) {
            Log.i(LOG_TAG, "AioModelWebTask Starting");
            publishProgress(progress++);
            setTaskDetails(params[0]);
            WebTaskDetails currentTask = getTaskDetails();

            WebRequest request = new WebRequest();
            publishProgress(progress++);
            WebReturn webResponse = request.makeWebRequest(currentTask.getURL(), currentTask.getPostVars());

            if (webResponse != null) {
                //update the progress
                publishProgress(progress++);
                Log.i(LOG_TAG, "AioModelWebTask Finished");
                webReturn = webResponse.getContent();
            }
        }
        return webReturn;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Forwards the step as RUNNING; every publishProgress call here passes exactly one value,
        // which progress[0] relies on.
        updateTaskProgress(this, WebTaskItemStatus.RUNNING, progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i(LOG_TAG, "Reached Post Execute");
        // Wrapping keeps the reply as the first value even when it is null, so listeners receive a
        // one-element array rather than null.
        String[] results = {result};
        updateTaskProgress(this, WebTaskItemStatus.FINISHED, (Object[]) results);
    }

    @Override
    protected void onCancelled(String result) {
        Log.i(LOG_TAG, "Task has been cancelled");
        String[] results = {result};
        updateTaskProgress(this, WebTaskItemStatus.CANCELED, (Object[]) results);
    }

    @Override
    public WebTaskItem executeTask(WebTaskDetails details) {
        this.execute(details);
        return this;
    }

    /**
     * Overload returning this task; AsyncTask allows only one execute per instance.
     */
    public WebTaskItem execute (WebTaskDetails details) {
        super.execute(details);
        return this;
    }
}
