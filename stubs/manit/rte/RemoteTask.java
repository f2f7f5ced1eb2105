/*
 * Stand-in for the framework class manit.rte.RemoteTask, the client's way to have an application
 * server ("bluniversal", "searchmaster", ...) run a task by class name. No such server exists
 * here: exec runs the named task in this process and hands back its Result.
 *
 * Its main is the host's part, for a person: java -Dmasic.home=DIR manit.rte.RemoteTask CLASS
 * [ARG...] runs CLASS with one ARG as a String, or several as a String[], and prints the status
 * and the value it gave back (arrays and Vectors element by element, the data's TIS-620 text as
 * Unicode).
 */
package manit.rte;

import java.util.Collection;

public class RemoteTask {

	final String server;

	public RemoteTask(String server) {
		this.server = server;
	}

	public Result exec(String className, Object param) {
		Object task;
		try {
			task = Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return new Result("no task " + className + " on " + server + ": " + e, 1);
		}
		if (!(task instanceof Task))
			return new Result(className + " is no task", 1);
		try {
			return ((Task) task).execute(param);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new Result(e.toString(), 1);
		}
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: java -Dmasic.home=DIR manit.rte.RemoteTask CLASS [ARG...]");
			System.exit(2);
		}
		Object param = args.length == 2 ? args[1] : java.util.Arrays.copyOfRange(args, 1, args.length);
		Result r = new RemoteTask("local").exec(args[0], param);
		System.out.println("status " + r.status());
		print(r.value(), "value ");
		System.exit(r.status() == 0 ? 0 : 1);
	}

	/** Prints the value after the label, a collection or array element by element below it. */
	static void print(Object value, String label) {
		if (value instanceof byte[])
			value = new String((byte[]) value, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (value != null && value.getClass().isArray()) {
			Object[] a = new Object[java.lang.reflect.Array.getLength(value)];
			for (int i = 0; i < a.length; i++)
				a[i] = java.lang.reflect.Array.get(value, i);
			value = java.util.Arrays.asList(a);
		}
		if (value instanceof Collection) {
			System.out.println(label + "(" + ((Collection<?>) value).size() + ")");
			String indent = label.replaceAll("\\S", " ") + "  ";
			int i = 0;
			for (Object o : (Collection<?>) value)
				print(o, indent + "[" + i++ + "] ");
		} else if (value instanceof String && ((String) value).chars().allMatch(c -> c <= 0xff))
			System.out.println(label + manit.M.stou((String) value));
		else
			System.out.println(label + value);
	}
}
