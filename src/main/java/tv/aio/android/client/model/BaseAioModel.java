package tv.aio.android.client.model;

/**
 * Base of every model the server returns: the id, the success flag and message of the reply, and
 * the status the web task gives the model. The id defaults to 0, which callers read as "not set".
 */
public class BaseAioModel {

	protected int mId;
	private boolean mSuccess;
	private String mMessage;
	private AioModelStatusCode mAioModelStatusCode = AioModelStatusCode.OK;

	public BaseAioModel() {
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public AioModelStatusCode getAioModelStatusCode() {
		return mAioModelStatusCode;
	}

	public void setAioModelStatusCode(AioModelStatusCode aioModelStatusCode) {
		mAioModelStatusCode = aioModelStatusCode;
	}
}
