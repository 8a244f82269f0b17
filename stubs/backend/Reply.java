// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// A web method's reply: the .NET string array the app reads, element 0 the status word
// ("OK", or "001", "002", "003" followed by a message), then the data.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Reply {
	private final List<String> values = new ArrayList<String>();

	private Reply(String status) {
		values.add(status);
	}

	/** "OK" followed by the values. */
	public static Reply ok(String... values) {
		Reply reply = new Reply("OK");
		Collections.addAll(reply.values, values);
		return reply;
	}

	/** A status word other than "OK" with its message, thrown from a web method. */
	public static Failure failure(String status, String message) {
		return new Failure(status, message);
	}

	/** Appends a value; a null is sent as a nil element, which the app skips. */
	public Reply add(String value) {
		values.add(value);
		return this;
	}

	public List<String> values() {
		return values;
	}

	/** Ends a web method with a status reply (e.g. "002" for an unknown or expired token). */
	public static final class Failure extends RuntimeException {
		final Reply reply;

		Failure(String status, String message) {
			super(status + " " + message);
			reply = new Reply(status).add(message);
		}
	}
}
