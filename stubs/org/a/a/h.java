// Stand-in for ksoap2's SoapObject (org.ksoap2.serialization.SoapObject), which no Maven registry
// serves; the app calls it by obfuscated names. Only the members SoapClient calls, plus the
// accessors the transport stand-in (org.a.b.c) needs to write a request.
package org.a.a;

import java.util.ArrayList;
import java.util.List;

public class h {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public h(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** addProperty: a named child; a null value is sent as a nil element. */
	public h b(String propertyName, Object value) {
		names.add(propertyName);
		values.add(value);
		return this;
	}

	/** getPropertyCount */
	public int e_() {
		return values.size();
	}

	/** getProperty: the child's value (a String in a reply), or null for a nil child. */
	public Object a(int index) {
		return values.get(index);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}
}
