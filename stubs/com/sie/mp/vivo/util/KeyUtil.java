// Stand-in for the vendor's KeyUtil, which is not part of the sources: it gives the password of
// the bundled trust store res/raw/vivo_new. The value is the stand-in trust store's own password
// (see stubs/backend/CERTIFICATE.md), not the vendor's.
package com.sie.mp.vivo.util;

public final class KeyUtil {
	public static String getHttpsKey() {
		return "changeit";
	}
}
