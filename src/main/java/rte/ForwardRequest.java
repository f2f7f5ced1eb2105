package rte;

import manit.rte.Result;
import manit.rte.Task;

import utility.rteutility.PublicRte;

/**
 * Task that hands a request on to a task of another application server: its parameter is {server,
 * task class name, the task's parameter}, and it gives back that task's Result as it came.
 */
public class ForwardRequest implements Task {

	public Result execute(Object param) {
		if (!CheckParam.checkObjectArray(param, 3))
			return new Result("Invalid Parameter", 1);
		Object[] p = (Object[]) param;
		// Only the server and the task's class name are type-checked; the task's own parameter
		// p[2] is passed on as given, for that task to judge.
		if (!(p[0] instanceof String) || !(p[1] instanceof String))
			return new Result("Invalid Parameter", 1);
		return PublicRte.getResult((String) p[0], (String) p[1], p[2]);
	}
}
