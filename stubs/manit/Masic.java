/*
 * Stand-in for the framework class manit.Masic: the indexed record files ("Masic" files) named
 * file@database. A file lives at <masic.home>/<database>/<file> (masic.home is a system
 * property, "masic" in the working folder by default) as fixed-length records, each the bytes of
 * its layout's fields side by side. All handles on one file in one process share one table, whose
 * keys are kept in memory and built from the file when it is first opened; insert, update and
 * delete write through to the file.
 */
package manit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Masic {

	private static final Map<String, Table> tables = new HashMap<String, Table>();
	/** Layouts given at run time, for temp files, by file name. */
	private static final Map<String, Layout> temps = new HashMap<String, Layout>();
	private static int tempCount;

	/** Opens an existing file; a handle on a file that is not there answers lastError() != 0. */
	public static Mrecord opens(String name) {
		Table t = table(name, null);
		return new Mrecord(t);
	}

	/** Opens a file with a layout the caller gives, building it when it is not there. */
	public static Mrecord opent(String name, Layout layout) {
		Table t = table(name, layout);
		if (!t.exists())
			t.create();
		return new Mrecord(t);
	}

	/** Builds the file anew, empty, and opens it. */
	public static Mrecord build(String name) {
		Table t = table(name, null);
		t.create();
		return new Mrecord(t);
	}

	/** Builds a new, empty temp file in the database, with the spec's layout and keys, and opens it. */
	public static synchronized Mrecord makeTemp(String database, MasicSpec spec) {
		String file = "tmp" + (++tempCount) + "_" + ProcessHandle.current().pid() + "@" + database;
		Table t = table(file, spec.layout);
		t.create();
		return new Mrecord(t);
	}

	/** Empties the file; it stays. */
	public static boolean purge(String name) {
		// a name without a database (a report's temp name not yet set) names no file
		if (name.lastIndexOf('@') < 0)
			return false;
		Table t = table(name, null);
		if (!t.exists())
			return false;
		t.create();
		return true;
	}

	/** Removes the file (it needs no layout to go). */
	public static synchronized boolean remove(String name) {
		int at = name.lastIndexOf('@');
		if (at < 0)
			return false;
		Table t = tables.remove(home() + "|" + name);
		if (t != null)
			t.rows = null;
		temps.remove(name);
		return new File(new File(home(), name.substring(at + 1)), name.substring(0, at)).delete();
	}

	/**
	 * 0: the dictionary holds no layout for the file; 1: the file is not built; 2: it is built
	 * and empty; 3: it holds records.
	 */
	public static int fileStatus(String name) {
		Table t;
		try {
			t = table(name, null);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		if (!t.exists())
			return 1;
		return t.load().size() == 0 ? 2 : 3;
	}

	/** The date and time (Buddhist-era yyyymmddhhmmss) of the database's server: here, this machine's. */
	public static String time(String database) {
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		return (now.getYear() + 543) + now.format(java.time.format.DateTimeFormatter.ofPattern("MMddHHmmss"));
	}

	private static String home() {
		return System.getProperty("masic.home", "masic");
	}

	static synchronized Table table(String name, Layout given) {
		Table t = tables.get(home() + "|" + name);
		if (t != null)
			return t;
		int at = name.lastIndexOf('@');
		if (at < 0)
			throw new IllegalArgumentException("no database in the file name " + name);
		String file = name.substring(0, at), database = name.substring(at + 1);
		Layout layout = given != null ? given : temps.containsKey(name) ? temps.get(name) : Layout.of(file, database);
		if (layout == null)
			throw new IllegalArgumentException("no layout for " + name + " in the dictionary");
		if (given != null) {
			// a file given a layout with no key is read in the order its records came
			if (given.keys.isEmpty())
				given.addKey(true);
			temps.put(name, given);
		}
		if (layout.keys.isEmpty())
			throw new IllegalArgumentException("no key for " + name + " in the dictionary");
		t = new Table(name, layout, new File(new File(home(), database), file));
		tables.put(home() + "|" + name, t);
		return t;
	}

	/** One row of a file: its bytes, its place in the file, and its order of arrival. */
	static final class Row {
		byte[] data;
		int slot;
		final long seq;
		final String[] keys;

		Row(byte[] data, int slot, long seq, Layout layout) {
			this.data = data;
			this.slot = slot;
			this.seq = seq;
			keys = new String[layout.keys.size()];
			for (int k = 0; k < keys.length; k++)
				keys[k] = key(layout, k, data);
		}

		Row(int k, String key, long seq, int keyCount) {
			this.seq = seq;
			keys = new String[keyCount];
			keys[k] = key;
		}
	}

	static String key(Layout layout, int k, byte[] data) {
		StringBuilder s = new StringBuilder();
		for (int f : layout.keys.get(k))
			s.append(new String(data, layout.offsets[f], layout.lengths[f], StandardCharsets.ISO_8859_1));
		return s.toString();
	}

	/** The records of one file, shared by every handle on it, with one ordered index per key. */
	static final class Table {
		final String name;
		final Layout layout;
		final File path;
		List<Row> rows;
		List<TreeSet<Row>> indexes;
		private long arrivals;
		final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

		Table(String name, Layout layout, File path) {
			this.name = name;
			this.layout = layout;
			this.path = path;
		}

		boolean exists() {
			return path.isFile();
		}

		synchronized void create() {
			try {
				path.getParentFile().mkdirs();
				Files.write(path.toPath(), new byte[0]);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (rows != null)
				for (Row r : rows)
					r.slot = -1;
			rows = null;
			load();
		}

		synchronized List<Row> load() {
			if (rows != null)
				return rows;
			rows = new ArrayList<Row>();
			indexes = new ArrayList<TreeSet<Row>>();
			for (int k = 0; k < layout.keys.size(); k++) {
				final int key = k;
				indexes.add(new TreeSet<Row>((a, b) -> {
					int c = a.keys[key].compareTo(b.keys[key]);
					return c != 0 ? c : Long.compare(a.seq, b.seq);
				}));
			}
			if (exists()) {
				try {
					byte[] all = Files.readAllBytes(path.toPath());
					for (int at = 0; at + layout.size <= all.length; at += layout.size)
						index(new Row(java.util.Arrays.copyOfRange(all, at, at + layout.size), rows.size(), arrivals++, layout));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			return rows;
		}

		private void index(Row r) {
			rows.add(r);
			for (TreeSet<Row> ix : indexes)
				ix.add(r);
		}

		/** A row holding some unique key that another row already has, or null. */
		private Row clash(Row r, Row self) {
			for (int k = 0; k < indexes.size(); k++) {
				if (layout.duplicates.get(k))
					continue;
				Row same = indexes.get(k).ceiling(probe(k, r.keys[k], Long.MIN_VALUE));
				if (same != null && same != self && same.keys[k].equals(r.keys[k]))
					return same;
			}
			return null;
		}

		/** A row that holds only key k, to look the key up in that key's index. */
		Row probe(int k, String key, long seq) {
			return new Row(k, key, seq, layout.keys.size());
		}

		synchronized Row insert(byte[] data) {
			Row r = new Row(data.clone(), rows.size(), arrivals++, layout);
			if (clash(r, null) != null)
				return null;
			write(r.slot, r.data);
			index(r);
			return r;
		}

		/** Puts new bytes into the row, which stays the same object; false where a unique key clashes. */
		synchronized boolean update(Row r, byte[] data) {
			if (clash(new Row(data, r.slot, r.seq, layout), r) != null)
				return false;
			for (TreeSet<Row> ix : indexes)
				ix.remove(r);
			r.data = data.clone();
			for (int k = 0; k < r.keys.length; k++)
				r.keys[k] = key(layout, k, r.data);
			for (TreeSet<Row> ix : indexes)
				ix.add(r);
			write(r.slot, r.data);
			return true;
		}

		/** Removes the row; the file's last row takes its place, and the file is cut by one. */
		synchronized void delete(Row r) {
			for (TreeSet<Row> ix : indexes)
				ix.remove(r);
			Row last = rows.remove(rows.size() - 1);
			int slot = r.slot;
			r.slot = -1;
			if (last != r) {
				last.slot = slot;
				rows.set(slot, last);
				write(last.slot, last.data);
			}
			try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
				f.setLength((long) rows.size() * layout.size);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		private void write(int slot, byte[] data) {
			try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
				f.seek((long) slot * layout.size);
				f.write(data);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
