package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.PoppingManiaMIDlet;

/**
 * HTTP client of the online leaderboard at LEADERBOARD_URL. A GET of the URL with
 * "?name=...&score=..." submits a score and is answered "YES" (it made the list) or "NO"; a plain
 * GET is answered with the list, one "name score" line per entry, best first.
 */
public final class Connection {

	/** "" while a request runs, then "YES", "NO" or "Connection Error.". */
	public static String statusMessage = "";

	/** Name waiting to be submitted. */
	public static String pendingText;

	/** Lines of the list last fetched. */
	public static String[] lines = new String[0];

	public GameGlobals globals;

	private String query;

	private HttpConnection http;

	public Connection(GameGlobals globals) {
		this.globals = globals;
	}

	/** Queues a score for the next open(). */
	public final void send(String name, String score) {
		StringBuffer buffer = new StringBuffer("?name=");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only spaces are escaped; every other character is appended as typed.
			if (c == ' ') {
				buffer.append("%20");
			} else {
				buffer.append(c);
			}
		}
		this.query = buffer.append("&score=").append(score).toString();
	}

	/** Runs the request: the queued score if any, else the list fetch. */
	public final void open() {
		// Read before close() in finally clears query, so a queued score is sent once and the next
		// open() fetches the list.
		String request = this.query;
		InputStream in = null;
		try {
			this.http = (HttpConnection) Connector.open(PoppingManiaMIDlet.leaderboardUrl + (request == null ? "" : request));
			int code = this.http.getResponseCode();
			// Any status but 200 is handled by the catch below.
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			in = this.http.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			// Decoded with the platform's default encoding.
			String body = new String(out.toByteArray());
			if (request != null) {
				statusMessage = body.trim();
			} else {
				lines = split(body);
			}
			// Set only after a full read of a 200 answer.
			GameGlobals.responseCode = code;
		} catch (Exception ex) {
			// A failed list fetch sets statusMessage too; lines keeps the last list.
			statusMessage = "Connection Error.";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
			// Runs on success and failure alike, so query is cleared even when the request failed.
			close();
		}
	}

	public final void close() {
		this.query = null;
		if (this.http != null) {
			try {
				this.http.close();
			} catch (IOException ex) {
			}
			this.http = null;
		}
	}

	private static String[] split(String body) {
		Vector list = new Vector();
		int start = 0;
		// Splits on '\n', trims each line (which drops a '\r' before it) and skips blank ones:
		// "a\r\n\nb" gives {"a", "b"}.
		while (start < body.length()) {
			int end = body.indexOf('\n', start);
			if (end < 0) {
				end = body.length();
			}
			String line = body.substring(start, end).trim();
			if (line.length() > 0) {
				list.addElement(line);
			}
			start = end + 1;
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}
}
