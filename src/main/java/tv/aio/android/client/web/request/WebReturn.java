package tv.aio.android.client.web.request;

import java.util.List;

/**
 * Class to return webrequest content and cookies if it contains any.
 */
public class WebReturn {

    /**
     * Each content line ends with "\n". Cookies stay null when the response had no Set-Cookie
     * header.
     */
    private String mContent;
    private List<String> mCookies;

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public List<String> getCookies() {
        return mCookies;
    }

    public void setCookies(List<String> mCookies) {
        this.mCookies = mCookies;
    }
}
