/*
 * Stand-in for the framework class manit.Layout: the layout of a Masic record (its fields, their
 * types, lengths and scales, and the file's keys), read from the data dictionary under
 * src/main/resources/masic/<database>.txt or given at run time for temp files.
 */
package manit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Layout implements java.io.Serializable {

	/** The dictionary, by database, then by layout name. */
	private static final Map<String, Map<String, Layout>> dictionary = new HashMap<String, Map<String, Layout>>();

	final String[] names;
	final char[] types;
	final int[] lengths;
	final int[] scales;
	final int[] offsets;
	final int size;
	/** Each key: the indexes of its fields in order. */
	final List<int[]> keys = new ArrayList<int[]>();
	/** Whether each key may repeat. */
	final List<Boolean> duplicates = new ArrayList<Boolean>();
	private final Map<String, Integer> index = new HashMap<String, Integer>();

	/** A layout given at run time: each field's name, type (T or N), length and scale; no keys yet. */
	public Layout(String[] names, char[] types, int[] lengths, int[] scales) {
		this.names = names.clone();
		this.types = types.clone();
		this.lengths = lengths.clone();
		this.scales = scales.clone();
		offsets = new int[names.length];
		int at = 0;
		for (int i = 0; i < names.length; i++) {
			offsets[i] = at;
			at += lengths[i];
			index.put(names[i], i);
		}
		size = at;
	}

	/** A copy of this layout's fields without its keys. */
	Layout fieldsOnly() {
		return new Layout(names, types, lengths, scales);
	}

	void addKey(boolean duplicate) {
		keys.add(new int[0]);
		duplicates.add(duplicate);
	}

	void addSegment(String field) {
		int[] key = keys.get(keys.size() - 1);
		int[] longer = java.util.Arrays.copyOf(key, key.length + 1);
		longer[key.length] = field(field);
		keys.set(keys.size() - 1, longer);
	}

	int field(String name) {
		Integer i = index.get(name);
		if (i == null)
			throw new IllegalArgumentException("no field " + name + " in the layout");
		return i;
	}

	public boolean has(String name) {
		return index.containsKey(name);
	}

	public String[] fieldName() {
		return names.clone();
	}

	public int length(String name) {
		return lengths[field(name)];
	}

	public int scale(String name) {
		return scales[field(name)];
	}

	public char type(String name) {
		return types[field(name)];
	}

	/**
	 * The layout of file@database from the dictionary, or null where it holds none. A file name
	 * with a date in it takes the layout written with yyyymmdd, yyyymm or yyyy in place of the
	 * digits that end a run of digits: ulstatement256701 takes ulstatementyyyymm. Other digits
	 * that end the name are dropped: subrange005 takes subrange.
	 */
	static synchronized Layout of(String file, String database) {
		// a database of one branch (bra001app) takes the dictionary of its kind (braapp)
		if (Layout.class.getClassLoader().getResource("masic/" + database + ".txt") == null)
			database = database.replaceAll("\\d+", "");
		Map<String, Layout> layouts = dictionary.get(database);
		if (layouts == null) {
			layouts = read(database);
			dictionary.put(database, layouts);
		}
		Layout l = layouts.get(file);
		if (l != null)
			return l;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(file);
		while (m.find()) {
			// the date ends the run of digits: pc2325670115 is pc23 and 25670115
			for (String form : new String[] { "yyyymmdd", "yyyymm", "yyyy" }) {
				int from = m.end() - form.length();
				if (from >= m.start() && (l = layouts.get(file.substring(0, from) + form + file.substring(m.end()))) != null)
					return l;
			}
		}
		// digits at the end that are no date name one branch's or one run's file of a kind:
		// subrange005 takes subrange, rultp1234567890123 takes rultp
		return layouts.get(file.replaceAll("\\d+$", ""));
	}

	/**
	 * Reads one database's dictionary. A line that starts at the margin names a layout; the
	 * indented lines under it give a field ("name T|N length [scale]") or a key ("key f1 f2 ..."
	 * for a unique key, "dupkey f1 f2 ..." for one that may repeat), key 0 first. A line
	 * "name = other" at the margin gives name the layout of other. # starts a comment.
	 */
	private static Map<String, Layout> read(String database) {
		Map<String, Layout> layouts = new HashMap<String, Layout>();
		InputStream in = Layout.class.getClassLoader().getResourceAsStream("masic/" + database + ".txt");
		if (in == null)
			return layouts;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			List<String[]> lines = new ArrayList<String[]>();
			Map<String, String> aliases = new HashMap<String, String>();
			String name = null;
			for (String line = r.readLine();; line = r.readLine()) {
				String text = line == null ? null : line.replaceAll("#.*", "");
				if (line == null || (!text.isBlank() && !Character.isWhitespace(text.charAt(0)))) {
					if (name != null)
						layouts.put(name, build(name, lines));
					name = null;
					if (line == null)
						break;
					String[] w = text.trim().split("\\s*=\\s*");
					if (w.length == 2)
						aliases.put(w[0], w[1]);
					else
						name = w[0];
					lines.clear();
				} else if (!text.isBlank())
					lines.add(text.trim().split("\\s+"));
			}
			for (Map.Entry<String, String> a : aliases.entrySet())
				layouts.put(a.getKey(), layouts.get(a.getValue()));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return layouts;
	}

	private static Layout build(String name, List<String[]> lines) {
		List<String[]> fields = new ArrayList<String[]>();
		for (String[] w : lines)
			if (!w[0].equals("key") && !w[0].equals("dupkey"))
				fields.add(w);
		String[] names = new String[fields.size()];
		char[] types = new char[names.length];
		int[] lengths = new int[names.length], scales = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] w = fields.get(i);
			names[i] = w[0];
			types[i] = w[1].charAt(0);
			lengths[i] = Integer.parseInt(w[2]);
			scales[i] = w.length > 3 ? Integer.parseInt(w[3]) : 0;
		}
		Layout l = new Layout(names, types, lengths, scales);
		for (String[] w : lines)
			if (w[0].equals("key") || w[0].equals("dupkey")) {
				l.addKey(w[0].equals("dupkey"));
				for (int i = 1; i < w.length; i++)
					try {
						l.addSegment(w[i]);
					} catch (IllegalArgumentException e) {
						throw new IllegalArgumentException(name + ": " + e.getMessage());
					}
			}
		return l;
	}
}
