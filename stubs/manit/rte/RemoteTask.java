/*
 * Stand-in for the framework class manit.rte.RemoteTask, the client's way to have an application
 * server ("bluniversal", "searchmaster", ...) run a task by class name. No such server exists
 * here: exec runs the named task in this process and hands back its Result.
 *
 * Its main is the host's part, for a person: java -Dmasic.home=DIR manit.rte.RemoteTask [-array]
 * CLASS [ARG...] runs CLASS with one ARG as a String, or several as a String[] (with -array, a
 * String[] however many there are), and prints the status and the value it gave back, or that none
 * came back (arrays and Vectors element by element, the data's TIS-620 text as
 * Unicode). A report (a class with makeReport(String[])) gets the ARGs as its String[]; the host
 * then prints the status the report left for its stream (its third argument) and the records it
 * wrote there.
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

	public static void main(String[] args) throws Exception {
		boolean array = args.length > 0 && args[0].equals("-array");
		if (array)
			args = java.util.Arrays.copyOfRange(args, 1, args.length);
		if (args.length == 0) {
			System.err.println("usage: java -Dmasic.home=DIR manit.rte.RemoteTask [-array] CLASS [ARG...]");
			System.exit(2);
		}
		String[] rest = java.util.Arrays.copyOfRange(args, 1, args.length);
		Class<?> c = Class.forName(args[0]);
		java.lang.reflect.Method report;
		try {
			report = c.getMethod("makeReport", String[].class);
		} catch (NoSuchMethodException e) {
			report = null;
		}
		if (report != null) {
			System.exit(report(c, report, rest));
		}
		Result r = new RemoteTask("local").exec(args[0], rest.length == 1 && !array ? rest[0] : rest);
		if (r == null) {
			System.out.println("no result");
			System.exit(1);
		}
		System.out.println("status " + r.status());
		print(r.value(), "value ");
		System.exit(r.status() == 0 ? 0 : 1);
	}

	/**
	 * Runs a report, whose arguments begin with the remote flag, the application server and the
	 * stream, and prints the status it left for that stream and the records it wrote there.
	 */
	static int report(Class<?> c, java.lang.reflect.Method report, String[] args) throws Exception {
		try {
			report.invoke(c.getDeclaredConstructor().newInstance(), (Object) args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.getCause().printStackTrace();
		}
		if (args.length < 3)
			return 2;
		manit.Mrecord status = manit.Masic.opens("reportstatus@report");
		if (!status.equal(String.format("%-" + status.layout().length("appServer") + "s%-" + status.layout().length("streamName") + "s", args[1], args[2]))) {
			System.out.println("no status");
			return 1;
		}
		System.out.println("status " + status.get("status").trim());
		if (manit.Masic.fileStatus(args[2] + "@report") > 1) {
			manit.Mrecord records = manit.Masic.opens(args[2] + "@report");
			String[] names = records.layout().fieldName();
			int i = 0;
			for (boolean more = records.first(); more; more = records.next()) {
				System.out.println("record " + i++);
				for (String name : names)
					print(records.get(name), "  " + name + " ");
			}
		}
		return status.get("status").trim().equals("1") || status.get("status").trim().equals("2") ? 0 : 1;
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
