package prirono.p.android.osa;

import prirono.osa2.Problem;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: the problems of starting and reaching the Android streaming service. */
public class AndroidServiceProblem extends Problem {

	private AndroidServiceProblem(String id, String message) {
		super(id, message);
	}

	public static Problem unsupportedArchitecture(String abi) {
		return new AndroidServiceProblem("unsupportedarchitecture", "The streaming service does not run on " + abi);
	}

	public static Problem bindError() {
		return new AndroidServiceProblem("binderror", "Could not bind to the streaming service");
	}

	public static Problem connectionLost() {
		return new AndroidServiceProblem("connectionlost", "The connection to the streaming service was lost");
	}
}
