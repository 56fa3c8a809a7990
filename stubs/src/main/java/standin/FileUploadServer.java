/*
 * Stand-in for the file upload service host (HTTP POST of a multipart/form-data body, the form the
 * suite's FileUpload client sends). The file part of each upload is stored under its file name in
 * the folder, and the answer (text/plain) names the file, its size and its SHA-256.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class FileUploadServer extends HttpHost {
	private final File folder;

	/** Listens on 127.0.0.1 at the port (0 picks a free one), any path; uploads go to the folder. */
	public FileUploadServer(int port, File folder) throws IOException {
		super("text/plain");
		this.folder = folder;
		start(port);
	}

	byte[] answer(HttpExchange ex) throws Exception {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// the part header ends at the first blank line (LF or CRLF line ends), the file at the next boundary
		Matcher part = Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\\n(?:[^\\n]*\\S[^\\n]*\\n)*?\\r?\\n").matcher(text);
		if (!boundary.find() || !part.find())
			throw new IllegalArgumentException("no multipart/form-data file part");
		int end = text.indexOf("--" + boundary.group(1), part.end());
		end = end < 0 ? body.length : end;
		if (end > part.end() && body[end - 1] == '\n') end--;
		if (end > part.end() && body[end - 1] == '\r') end--;
		byte[] data = Arrays.copyOfRange(body, part.end(), end);
		String name = new File(part.group(1)).getName();
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), data);
		return ("received " + name + " " + data.length + " bytes sha-256 " + HexFormat.of().formatHex(
				MessageDigest.getInstance("SHA-256").digest(data))).getBytes(StandardCharsets.UTF_8);
	}
}
