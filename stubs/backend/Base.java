// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Base.asmx: the app's releases.
package backend;

public final class Base {
	public Base(StandInServer server) {
	}

	/**
	 * Param version (the app's versionName). OK: [1] the latest versionCode, [2] the APK's path under
	 * the server, [3] the release note, in which the app puts its own version for {$version}.
	 */
	public Reply GetLastVersion(Call call) {
		String code = call.data().setting("lastVersionCode");
		return Reply.ok(code, "client-" + code + ".apk", "Your version: {$version}");
	}
}
