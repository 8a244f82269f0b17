// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1), which no Maven registry serves; the
// app calls it by obfuscated names. Only the members SoapClient calls; the transport stand-in
// (org.a.b.c) fills in the response.
package org.a.a;

public class j {
	/** dotNet: .NET style body (children without their own namespace prefix). */
	public boolean p;
	/** bodyOut: the request object (an h). */
	public Object b;
	/**
	 * The parsed result, set by the transport: an h whose children are the result's child
	 * elements (nil ones as null), a String when the result is text only, or null when the
	 * response has no result element.
	 */
	public Object response;

	/** getResponse */
	public Object a() {
		return response;
	}
}
