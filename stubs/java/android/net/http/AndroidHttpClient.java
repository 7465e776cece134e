// Stand-in for the platform class android.net.http.AndroidHttpClient (removed from Android; no
// served jar holds it, and android-all 15 has not got it), written from its one caller:
// FPDDataCache keeps a static AndroidHttpClient field, never set, and closes it if it is set.
package android.net.http;

public final class AndroidHttpClient {

	/** Releases the client's connections; this stand-in holds none. */
	public void close() {
	}
}
