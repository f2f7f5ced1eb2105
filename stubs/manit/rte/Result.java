/*
 * Stand-in for the framework class manit.rte.Result: what a task hands back, a value and a status
 * (0 when the task succeeded, else an error, whose value is then the message).
 */
package manit.rte;

public class Result {

	private final Object value;
	private final int status;

	public Result(Object value, int status) {
		this.value = value;
		this.status = status;
	}

	public Object value() {
		return value;
	}

	public int status() {
		return status;
	}
}
