package rte;

import manit.rte.Result;
import manit.rte.Task;

/**
 * A task whose parameter is checked before it runs: the host calls execute, which answers status 1
 * for a parameter that paramOK refuses, else the value of result, or status 1 with the message of
 * what result threw.
 */
public abstract class Mrte implements Task {

	public abstract boolean paramOK(Object param);

	public abstract Object result(Object param) throws Exception;

	public Result execute(Object param) {
		if (!paramOK(param))
			return new Result("Invalid Parameter", 1);
		try {
			// Status 0 carries whatever result returns, null included.
			return new Result(result(param), 0);
		} catch (Exception e) {
			// The trace goes to standard output; the caller gets only the exception's message,
			// which may be null.
			e.printStackTrace(System.out);
			return new Result(e.getMessage(), 1);
		}
	}

	/** Ends result with the message. */
	protected void exit(String message) throws Exception {
		throw new Exception(message);
	}
}
