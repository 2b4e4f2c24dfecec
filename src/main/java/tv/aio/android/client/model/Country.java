package tv.aio.android.client.model;

/**
 * Country with its code and name. Lists show it by its name.
 */
public class Country extends BaseAioModel {
	private String mCode;
	private String mName;

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
