// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// One web-method call as the handlers see it: its parameters, the caller's session and the data.
package backend;

import java.util.Map;

public final class Call {
	private final StandInServer server;
	private final String method;
	private final Map<String, String> params;

	Call(StandInServer server, String method, Map<String, String> params) {
		this.server = server;
		this.method = method;
		this.params = params;
	}

	public String method() {
		return method;
	}

	/** The parameter's value; null when it is absent or sent as nil. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter's value, or the given default when it is absent, nil or empty. */
	public String param(String name, String otherwise) {
		String value = params.get(name);
		return value == null || value.length() == 0 ? otherwise : value;
	}

	public Map<String, String> params() {
		return params;
	}

	public Data data() {
		return server.data();
	}

	public StandInServer server() {
		return server;
	}

	/** The id of the user whose token came as "serviceToken"; an unknown or expired one ends the call with "002". */
	public String userId() {
		String userId = server.userOfToken(param("serviceToken"));
		if (userId == null)
			throw Reply.failure("002", "Login expired, please log in again.");
		return userId;
	}
}
