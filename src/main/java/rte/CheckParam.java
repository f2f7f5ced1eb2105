package rte;

/** Checks a task's parameter: an array of the given length, or of any length where the length is 0. */
public class CheckParam {

	public static boolean checkStringArray(Object param, int length) {
		// A null param fails instanceof and gives false.
		return param instanceof String[] && (length == 0 || ((String[]) param).length == length);
	}

	public static boolean checkObjectArray(Object param, int length) {
		// A String[] also passes, as it is an Object[].
		return param instanceof Object[] && (length == 0 || ((Object[]) param).length == length);
	}
}
