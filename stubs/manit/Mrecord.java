/*
 * Stand-in for the framework class manit.Mrecord: a handle on an open Masic file, with its own
 * record buffer, its current key (start(n), key 0 first) and its place in that key's order.
 * Key values are the key's fields side by side, given as text like the fields. equal(k) finds
 * the first record whose key begins with k; great, equalGreat, less and equalLess compare whole
 * keys with k as strings. A lookup
 * that finds a record copies it into the buffer; update and delete act on the record last found.
 * lastError() is 0 after an operation that succeeded, else one of the codes below.
 */
package manit;

import java.util.TreeSet;

public class Mrecord extends Record {

	/** No record answers the lookup, or the walk reached the end. */
	static final int NOT_FOUND = 1;
	/** The record would repeat a unique key. */
	static final int DUPLICATE = 2;
	/** No record was found before update or delete. */
	static final int NO_CURRENT = 3;
	/** The file is not built. */
	static final int NO_FILE = 4;
	/** No such key. */
	static final int NO_KEY = 5;

	private Masic.Table table;
	private int keyNo;
	private Masic.Row current;
	/** The place in the current key's order that next and previous walk from. */
	private Masic.Row place;
	private int error;

	Mrecord(Masic.Table table) {
		super(table.layout);
		this.table = table;
		if (!table.exists())
			error = NO_FILE;
	}

	/** A handle on no file yet, for a file laid out at run time that a subclass builds and then opens. */
	protected Mrecord(Layout layout) {
		super(layout);
		error = NO_FILE;
	}

	/** Turns this handle onto the file that another handle is open on. */
	protected void open(Mrecord file) {
		table = file.table;
		keyNo = 0;
		current = null;
		place = null;
		error = file.error;
	}

	@Override
	String describe() {
		return table == null ? "a file not open" : table.name;
	}

	private TreeSet<Masic.Row> index() {
		if (!table.exists() && table.rows == null)
			return null;
		table.load();
		return table.indexes.get(keyNo);
	}

	private boolean read(Masic.Row r, Masic.Row at) {
		if (r == null) {
			place = at;
			return fail(NOT_FOUND);
		}
		data = r.data.clone();
		current = r;
		place = r;
		error = 0;
		return true;
	}

	private boolean fail(int code) {
		error = code;
		return false;
	}

	public boolean start(int key) {
		if (key < 0 || key >= table.layout.keys.size())
			return fail(NO_KEY);
		keyNo = key;
		place = current != null && current.slot >= 0 ? current : null;
		error = 0;
		return true;
	}

	public boolean first() {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		synchronized (table) {
			return read(ix.isEmpty() ? null : ix.first(), null);
		}
	}

	public boolean last() {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		synchronized (table) {
			return read(ix.isEmpty() ? null : ix.last(), null);
		}
	}

	public boolean next() {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		if (place == null)
			return first();
		synchronized (table) {
			return read(ix.higher(place), place);
		}
	}

	public boolean previous() {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		if (place == null)
			return last();
		synchronized (table) {
			return read(ix.lower(place), place);
		}
	}

	public boolean equal(String key) {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		key = bytes(key);
		Masic.Row at = table.probe(keyNo, key, Long.MIN_VALUE);
		synchronized (table) {
			Masic.Row r = ix.ceiling(at);
			String k = r == null ? null : r.keys[keyNo];
			boolean same = k != null && (k.startsWith(key) || key.length() > k.length() && key.startsWith(k));
			return read(same ? r : null, at);
		}
	}

	public boolean equalGreat(String key) {
		return find(key, true, true);
	}

	public boolean great(String key) {
		return find(key, true, false);
	}

	public boolean equalLess(String key) {
		return find(key, false, true);
	}

	public boolean less(String key) {
		return find(key, false, false);
	}

	private boolean find(String key, boolean up, boolean orEqual) {
		TreeSet<Masic.Row> ix = index();
		if (ix == null)
			return fail(NO_FILE);
		// Rows of an equal key come after a probe with the lowest arrival and before one with the
		// highest.
		Masic.Row at = table.probe(keyNo, bytes(key), up == orEqual ? Long.MIN_VALUE : Long.MAX_VALUE);
		synchronized (table) {
			return read(up ? ix.ceiling(at) : ix.floor(at), at);
		}
	}

	/** A key value given as text, as the TIS-620 bytes the file's keys are made of. */
	private static String bytes(String key) {
		return new String(M.utos(key), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public boolean insert() {
		if (index() == null)
			return fail(NO_FILE);
		Masic.Row r = table.insert(data);
		if (r == null)
			return fail(DUPLICATE);
		current = r;
		place = r;
		error = 0;
		return true;
	}

	public boolean insert(Record r) {
		putBytes(r.getBytes());
		return insert();
	}

	public boolean update() {
		if (index() == null)
			return fail(NO_FILE);
		if (current == null || current.slot < 0)
			return fail(NO_CURRENT);
		if (!table.update(current, data))
			return fail(DUPLICATE);
		error = 0;
		return true;
	}

	public boolean update(Record r) {
		putBytes(r.getBytes());
		return update();
	}

	public boolean delete() {
		if (index() == null)
			return fail(NO_FILE);
		if (current == null || current.slot < 0)
			return fail(NO_CURRENT);
		table.delete(current);
		// The walk goes on from where the deleted record stood.
		place = table.probe(keyNo, current.keys[keyNo], current.seq);
		current = null;
		error = 0;
		return true;
	}

	/** The record in the buffer, as a record of its own. */
	public Record record() {
		return copy();
	}

	public int fileSize() {
		return index() == null ? 0 : table.rows.size();
	}

	public String name() {
		return table.name;
	}

	public int lastError() {
		return error;
	}

	/** Holds the file for this thread until release. */
	public boolean lock() {
		table.lock.lock();
		return true;
	}

	public boolean release() {
		if (!table.lock.isHeldByCurrentThread())
			return false;
		table.lock.unlock();
		return true;
	}

	public void close() {
		while (table.lock.isHeldByCurrentThread())
			table.lock.unlock();
		current = null;
		place = null;
	}
}
