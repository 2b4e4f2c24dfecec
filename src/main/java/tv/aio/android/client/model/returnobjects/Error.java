package tv.aio.android.client.model.returnobjects;

/**
 * Plain holder for a message, a code and a user-facing flag; the no-argument constructor leaves
 * them null, null and false.
 */
public class Error {
    private String mMessage;
    private String mCode;
    private boolean mMessageUserFacing;

    /**
     * Creates and instance of Error
     */
    public Error() {
    }

    /**
     * Creates and instance of Error
     *
     * @param message Error message
     */
    public Error(String message) {
        // The code defaults to an empty string rather than null, and the message is treated as not
        // user facing.
        this(message, "");
    }

    /**
     * Creates and instance of Error
     *
     * @param message Error message
     * @param code    Error code
     */
    public Error(String message, String code) {
        // Messages are not user facing unless the three-argument constructor says so.
        this(message, code, false);
    }

    /**
     * Creates and instance of Error
     *
     * @param message Error message
     * @param code    Error code
     */
    public Error(String message, String code, boolean userFacing) {
        // Construction goes through the public setters, so a subclass overriding a setter also
        // changes what the constructors store.
        setMessage(message);
        setCode(code);
        setMessageUserFacing(userFacing);
    }

    /**
     * Gets error message
     *
     * @return Error message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Sets error message
     *
     * @param message Error message
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Gets error code
     *
     * @return Error code
     */
    public String getCode() {
        return mCode;
    }

    /**
     * Sets error code
     *
     * @param code Error code
     */
    public void setCode(String code) {
        this.mCode = code;
    }

    /**
     * Returns true if error describes reason user facing
     */
    public boolean isMessageUserFacing() {
        return mMessageUserFacing;
    }

    public void setMessageUserFacing(boolean userFacing) {
        mMessageUserFacing = userFacing;
    }
}
