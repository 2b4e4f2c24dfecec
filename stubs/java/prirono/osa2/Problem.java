package prirono.osa2;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: a problem, with the id that names its kind and a message. */
public class Problem {
	private final String mId;
	private final String mMessage;

	protected Problem(String id, String message) {
		mId = id;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean hasProblemId(String id) {
		return mId.equals(id);
	}

	@Override
	public String toString() {
		return "Problem " + mId + ": " + mMessage;
	}
}
