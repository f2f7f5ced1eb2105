/*
 * Stand-in for the framework class manit.Record: one fixed-length record buffer laid out by a
 * Layout. A text field (T) holds its value left-justified and blank-filled; a number field (N)
 * holds it right-justified and zero-filled, with the decimal point and its scale's decimals.
 * get gives a text field's value without the blanks that fill it.
 * The record holds the data's TIS-620 bytes; get and set take text as Unicode (M.stou, M.utos).
 */
package manit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

public class Record implements java.io.Serializable {

	final Layout layout;
	byte[] data;

	protected Record(Layout layout) {
		this.layout = layout;
		data = new byte[layout.size];
		clear();
	}

	/** A record laid out as file@database is in the dictionary. */
	protected Record(String file) {
		this(Masic.table(file, null).layout);
	}

	/** Blanks every text field and zeroes every number field. */
	void clear() {
		for (int i = 0; i < layout.names.length; i++)
			put(i, layout.types[i] == 'N' ? "0" : "");
	}

	public Layout layout() {
		return layout;
	}

	/** The field's value, as Unicode, without its trailing blanks; a blank field reads as one blank. */
	public String get(String name) {
		int i = field(name), end = layout.offsets[i] + layout.lengths[i];
		while (end > layout.offsets[i] + 1 && data[end - 1] == ' ')
			end--;
		return M.stou(new String(data, layout.offsets[i], end - layout.offsets[i], StandardCharsets.ISO_8859_1));
	}

	public void set(String name, String value) {
		put(field(name), value == null ? "" : value);
	}

	/** Fills the whole buffer with c. */
	public void set(char c) {
		java.util.Arrays.fill(data, (byte) c);
	}

	public byte[] getBytes() {
		return data.clone();
	}

	public void putBytes(byte[] bytes) {
		java.util.Arrays.fill(data, (byte) ' ');
		System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
	}

	public Record copy() {
		Record r = new Record(layout);
		r.data = data.clone();
		return r;
	}

	private int field(String name) {
		try {
			return layout.field(name);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(e.getMessage() + " of " + describe());
		}
	}

	String describe() {
		return "a record";
	}

	private void put(int i, String value) {
		int length = layout.lengths[i];
		String text = layout.types[i] == 'N' ? number(value.trim(), length, layout.scales[i]) : null;
		if (text == null) {
			text = value.length() > length ? value.substring(0, length) : value + " ".repeat(length - value.length());
		}
		System.arraycopy(M.utos(text), 0, data, layout.offsets[i], length);
	}

	/** A number right-justified and zero-filled to length, or null if value is no number. */
	static String number(String value, int length, int scale) {
		BigDecimal n;
		try {
			n = value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
		} catch (NumberFormatException e) {
			return null;
		}
		String digits = n.abs().setScale(scale, RoundingMode.HALF_UP).toPlainString();
		int width = n.signum() < 0 ? length - 1 : length;
		digits = digits.length() > width ? digits.substring(digits.length() - width) : "0".repeat(width - digits.length()) + digits;
		return n.signum() < 0 ? "-" + digits : digits;
	}
}
