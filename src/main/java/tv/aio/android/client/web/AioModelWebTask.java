/*
 * Runs one web request off the UI thread and turns the JSON reply into BaseAioModel objects
 * through the factory given at construction. The constructor stores the WebTaskDetails and reports
 * PENDING. executeTask starts the AsyncTask, and doInBackground fetches and parses the reply. Each
 * publishProgress step comes back through onProgressUpdate as a RUNNING report. The result array,
 * or null, is reported as FINISHED from onPostExecute or as CANCELED from onCancelled, passed as
 * the varargs values so the receiver sees the models themselves.
 */
package tv.aio.android.client.web;

import android.util.Log;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import tv.aio.android.client.model.AioModelStatusCode;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.factory.BaseAioModelFactory;
import tv.aio.android.client.web.request.WebRequest;
import tv.aio.android.client.web.request.WebReturn;

class AioModelWebTask extends WebTaskItem<WebTaskDetails,Integer,BaseAioModel[]>  {

    private static final String LOG_TAG = "AIO_WEB_AIOMODELWEBTASK";

    /*
     * PHP_SESSION_ID is the name of the cookie that contains a session id.
     */
    private static final String PHP_SESSION_ID = "PHPSESSID";

    /**
     * Builds the models from the parsed reply; which of its three methods is used depends on the
     * JSON shape and on the list flag in the task details.
     */
    private BaseAioModelFactory mFactory;

    /**
     * Leaves the task details null until execution, when doInBackground replaces them with the
     * details passed to execute.
     */
    public AioModelWebTask(final BaseAioModelFactory aioModelFactory) {
        this(aioModelFactory, null);
    }

    public AioModelWebTask (final BaseAioModelFactory aioModelFactory, final WebTaskDetails taskDetails) {
        this.mFactory = aioModelFactory;
        setTaskDetails(taskDetails);
        //Finished setting the task details
        updateTaskProgress(this,WebTaskItemStatus.PENDING, 0);
    }

    @Override
    public WebTaskItem executeTask(WebTaskDetails taskDetails) {
        this.execute(taskDetails);
        return this;
    }

    /**
     * Overload that returns this task with its own type; AsyncTask allows one execute per
     * instance, so a task object cannot be rerun.
     */
    public AioModelWebTask execute(WebTaskDetails taskDetails) {
        super.execute(taskDetails);
        return this;
    }

    /**
     * Runs on a background thread. Progress values are step counters, not percentages: 1 before
     * building the request, 2 before sending it, 3 once a reply arrives and 4 after the models are
     * built. A full run reports 1, 2, 3, 4; a missing reply reports 1, 2, -1 and returns null.
     */
    @Override
    protected BaseAioModel[] doInBackground(WebTaskDetails... params) {
        BaseAioModel[] ret = null;
        int progress = 1;

        if (params.length > 0) {

            Log.i(LOG_TAG, "AioModelWebTask Starting");
            // The details given to execute replace those set in the constructor, so the request is
            // built from them.
            setTaskDetails(params[0]);
            WebTaskDetails currentTask = getTaskDetails();

            //update the progress
            publishProgress(progress++);
            WebRequest webRequest = new WebRequest();
            webRequest.setRequestMethod(currentTask.getRequestMethod());
            //update the progress
            publishProgress(progress++);
            WebReturn webReturn = webRequest.makeWebRequest(currentTask.getURL(), currentTask.getPostVars());

            if (webReturn == null) {
                publishProgress(-1);
            } else {

                //update the progress
                publishProgress(progress++);
                Object jsonObject = null;
                try {
                    // A reply that is not valid JSON is logged together with the raw reply and
                    // ends the task with a null result, without the last progress step.
                    JSONParser parser = new JSONParser(448);
                    jsonObject = parser.parse(webReturn.getContent());
                } catch (ParseException e) {
                    Log.e(LOG_TAG, "Could not parse JSON Content.\n" + e.getMessage() + "\nContent:\n" + webReturn,
                            e);
                    return null;
                }
                try {
                    // An object reply is first checked for the server's session messages;
                    // otherwise the list flag picks between listFromJSONObject and a one-element
                    // array from fromJSONObject. A top-level array always goes to
                    // listFromJSONArray, and any other top-level value leaves the result null.
                    if (jsonObject instanceof JSONObject) {
                        JSONObject aioObject = (JSONObject) jsonObject;
                        if (isSessionExpired(aioObject)) {
                            // A session failure becomes a single unsuccessful model marked
                            // SESSION_EXPIRED; AsyncTaskManager looks for this in the first
                            // FINISHED value to notify its listeners.
                            ret = new BaseAioModel[1];
                            BaseAioModel m = new BaseAioModel();
                            m.setAioModelStatusCode(AioModelStatusCode.SESSION_EXPIRED);
                            m.setSuccess(false);
                            ret[0] = m;
                        } else {
                            if (currentTask.getReturnIsList()) {
                                ret = mFactory.listFromJSONObject(aioObject);
                            } else {
                                ret = new BaseAioModel[1];
                                ret[0] = mFactory.fromJSONObject(aioObject);
                            }
                        }
                    } else if (jsonObject instanceof JSONArray) {
                        JSONArray aioArray = (JSONArray) jsonObject;
                        ret = mFactory.listFromJSONArray(aioArray);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error building BaseAioModel Object: ", e);
                }
                //update the progress
                publishProgress(progress++);
                Log.i(LOG_TAG, "AioModelWebTask Finished");
            }
        }
        return ret;
    }

    /**
     * Runs on the UI thread for each publishProgress call and forwards the step, including -1, as
     * a RUNNING report.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress.length > 0) {
            Log.i(LOG_TAG, "Progress updating, at point: " + progress[0]);
            updateTaskProgress(this, WebTaskItemStatus.RUNNING, progress[0]);
        }
    }

    @Override
    protected void onPostExecute(BaseAioModel[] result) {
        Log.i(LOG_TAG, "Reached Post Execute");
        updateTaskProgress(this, WebTaskItemStatus.FINISHED, (Object[])result);
    }

    /**
     * Called instead of onPostExecute once cancel has been requested; the result is reported as
     * CANCELED so the manager drops the task.
     */
    @Override
    protected void onCancelled(BaseAioModel[] result) {
        Log.i(LOG_TAG, "Task has been cancelled");
        updateTaskProgress(this, WebTaskItemStatus.CANCELED, (Object[])result);
    }

    /**
     * True only when message equals exactly Invalid Session or No Session, e.g. a reply whose
     * message is No Session; a missing or null message, or any other text, gives false.
     */
    private boolean isSessionExpired(JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject.containsKey("message") &&
                jsonObject.get("message") != null) {
            if ((jsonObject.get("message").equals("Invalid Session") ||
                    jsonObject.get("message").equals("No Session"))) {
                result = true;
            }
        }
        return result;
    }
}
