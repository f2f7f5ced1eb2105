package utility.rteutility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** A task's value as serialized bytes, as the client takes it back over the wire. */
public class ConvertResult {

	public static byte[] serialize(Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// close flushes the stream's buffered data, so the bytes must be read only after it.
			out.close();
		} catch (IOException e) {
			// A value that cannot be serialized surfaces here as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
		return bytes.toByteArray();
	}
}
