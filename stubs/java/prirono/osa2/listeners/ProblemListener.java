package prirono.osa2.listeners;

import prirono.osa2.Problem;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: hears of problems. */
public interface ProblemListener {
	void gotProblem(Problem problem);
}
