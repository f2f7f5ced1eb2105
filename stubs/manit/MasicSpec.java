/*
 * Stand-in for the framework class manit.MasicSpec: what a temp file is made of, its record
 * layout and the keys that Masic.makeTemp builds it with.
 */
package manit;

public class MasicSpec {

	final Layout layout;

	public MasicSpec(Layout layout) {
		this.layout = layout.fieldsOnly();
	}

	/** Begins a key; its fields follow through addSegment. */
	public void addKey(boolean duplicate, boolean ascending) {
		layout.addKey(duplicate);
	}

	public void addSegment(String field) {
		layout.addSegment(field);
	}
}
