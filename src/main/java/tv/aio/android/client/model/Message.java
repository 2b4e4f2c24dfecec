/*
 * Carries a server message's title, subject, body, link, template path and image path as plain
 * fields with getters and setters, adding no logic; the id, success flag, reply message and status
 * come from BaseAioModel.
 */
package tv.aio.android.client.model;

/**
 * Message the server shows the user, with an optional link and image.
 */
public class Message extends BaseAioModel {
	/**
	 * Every field starts null and changes only through its setter, and no setter checks its
	 * argument.
	 */
	private String mTitle;
	private String mSubject;
	private String mBody;
	private String mLinkText;
	private String mLinkUrl;
	private String mTemplatePath;
	private String mImagePath;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getLinkText() {
		return mLinkText;
	}

	public void setLinkText(String linkText) {
		mLinkText = linkText;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public void setTemplatePath(String templatePath) {
		mTemplatePath = templatePath;
	}

	/**
	 * Null until setImagePath is called.
	 */
	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}
}
