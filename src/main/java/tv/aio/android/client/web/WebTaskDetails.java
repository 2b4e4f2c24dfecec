/*
 * Holds what one web task needs: the URL, the request parameters, the request method, whether a
 * JSON object reply is read as a list, and an ordered list of WebTaskListener objects. The task
 * classes read the request fields. AsyncTaskManager and ImageWebTask call the on methods, which
 * fan out to every listener in list order.
 */
package tv.aio.android.client.web;

import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

import tv.aio.android.client.web.request.RequestParams;
import tv.aio.android.client.web.request.WebRequest;

public class WebTaskDetails {

    private Uri mURL;
    private RequestParams mPostVars;
    private boolean mReturnIsList = false;
    /**
     * Always a non-null LinkedList after construction. Null listeners are never added, but the
     * same listener can be added twice and is then called twice.
     */
    private List<WebTaskListener> mListener;

    /**
     * Stays null unless setRequestMethod is called; AioModelWebTask passes it to WebRequest as it
     * is.
     */
    private WebRequest.RequestMethod mRequestMethod;

    /**
     * Starts with Uri.EMPTY, an empty RequestParams and no listeners.
     */
    public WebTaskDetails()
    {
        this(Uri.EMPTY, new RequestParams(), null);
    }

    public WebTaskDetails (Uri url, RequestParams postVars)
    {
        this(url, postVars, null);
    }

    public WebTaskDetails (Uri url, RequestParams postVars, WebTaskListener listener) {
        this(url, postVars, false, listener);
    }

    public WebTaskDetails (Uri url, RequestParams postVars, boolean isList, WebTaskListener listener)
    {
        this.mURL = url;
        this.mPostVars = postVars;
        this.mReturnIsList = isList;

        this.mListener = new LinkedList<WebTaskListener>();
        addTaskListener(listener);

    }


    public Uri getURL() {
        return mURL;
    }

    public void setURL(Uri mURL) {
        this.mURL = mURL;
    }

    public RequestParams getPostVars() {
        return mPostVars;
    }

    public void setPostVars(RequestParams mPostVars) {
        this.mPostVars = mPostVars;
    }

    public boolean getReturnIsList() {
        return mReturnIsList;
    }

    public void setReturnIsList(boolean mReturnIsList) {
        this.mReturnIsList = mReturnIsList;
    }

    public void addTaskListener(WebTaskListener listener) {
        if ( this.mListener != null && listener != null) {
            this.mListener.add(listener);
        }
    }

    /**
     * Inserts at a position in the call order, e.g. index 0 makes the listener run first; an index
     * beyond the list size throws IndexOutOfBoundsException.
     */
    public void addTaskListener(WebTaskListener listener, int index) {
        if ( this.mListener != null && listener != null) {
            this.mListener.add(index, listener);
        }
    }

    public boolean hasTaskListener(WebTaskListener listener) {
        return this.mListener != null ? this.mListener.contains(listener) : false;
    }

    /**
     * The listener methods can throw InterruptedException. One thrown by any listener is
     * swallowed, and the listeners after it in the list are not called. The same holds for
     * onError, onProgressUpdate and onStatusUpdate.
     */
    public void onComplete(Object[] resultObjects) {
        if (this.mListener != null) {
            try {
                for (WebTaskListener wtl : this.mListener) {
                    wtl.onComplete(resultObjects);
                }
            }
            catch (InterruptedException e) {

            }
        }
    }

    public void onError(Throwable error) {
        if (this.mListener != null) {
            try {
                for (WebTaskListener wtl : this.mListener) {
                    wtl.onError(error);
                }
            }
            catch (InterruptedException e) {

            }
        }
    }

    public void onProgressUpdate(int percent) {
        if (this.mListener != null) {
            try {
                for (WebTaskListener wtl : this.mListener) {
                    if (wtl != null) {
                        wtl.onProgressUpdate(percent);
                    }
                }
            }
            catch (InterruptedException e) {

            }
        }
    }

    public void onStatusUpdate(WebTaskItemStatus status) {
        if (this.mListener != null) {
            try {
                for (WebTaskListener wtl : this.mListener) {
                    wtl.onStatusUpdate(status);
                }
            }
            catch (InterruptedException e) {

            }
        }
    }

    public WebRequest.RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(WebRequest.RequestMethod mRequestMethod) {
        this.mRequestMethod = mRequestMethod;
    }
}
