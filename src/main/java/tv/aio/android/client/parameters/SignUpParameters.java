package tv.aio.android.client.parameters;

/**
 * What the sign-up form collects for a new account. The form asks for no country, so the country
 * stays null and is sent empty.
 */
public class SignUpParameters {
    private String mUsername;
    private String mDisplayName;
    private String mEmail;
    private String mPassword;
    private String mCountry;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * The plain password; it is hashed before it is sent.
     */
    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getCountry() {
        return mCountry;
    }
}
