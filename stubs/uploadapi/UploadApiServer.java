/*
 * Runs a loopback HTTP server that accepts JSON image uploads and stores each decoded file under
 * its SHA-256 hash. Every request under /api/ goes through one handler: a path other than the
 * upload path gets 404, a method other than POST gets 405, and the exchange is closed in a finally
 * block. An upload pulls the fields out with a regex and decodes the MIME base64 after the first
 * comma. It then writes the file to hash.suffix and answers with JSON holding the id, the sequence
 * without quotes or backslashes, the name and the size.
 */
package uploadapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API, run with the JDK alone:
 * {@code java stubs/uploadapi/UploadApiServer.java [port] [folder]} (8088 and ./uploads by default),
 * then start the app with {@code -Djyf.apiUrl=http://127.0.0.1:PORT/api/}.
 * It serves POST {@code <api>/fs/fs/attachments/image} with JSON {sequence, file, suffix}, where
 * file is a base64 data URL: the decoded file is stored in the folder under its SHA-256, and the
 * answer is JSON computed from it.
 */
public class UploadApiServer {

    private static final String UPLOAD_PATH = "/api/fs/fs/attachments/image";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path folder = Paths.get(args.length > 1 ? args[1] : "uploads");
        HttpServer server = start(port, folder);
        System.out.println("upload API on http://127.0.0.1:" + server.getAddress().getPort() + "/api/, files in "
                + folder.toAbsolutePath());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            try {
                if (!UPLOAD_PATH.equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, 404, "{\"success\":false,\"message\":\"not found\"}");
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "{\"success\":false,\"message\":\"POST only\"}");
                } else {
                    upload(exchange, folder);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void upload(HttpExchange exchange, Path folder) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String sequence = field(body, "sequence");
        String file = field(body, "file");
        String suffix = field(body, "suffix");
        if (file == null || suffix == null || !suffix.matches("[A-Za-z0-9]{1,8}")) {
            answer(exchange, 400, "{\"success\":false,\"message\":\"file and suffix are required\"}");
            return;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "{\"success\":false,\"message\":\"file is not base64\"}");
            return;
        }
        if (bytes.length == 0) {
            answer(exchange, 400, "{\"success\":false,\"message\":\"file is empty\"}");
            return;
        }
        String id = sha256(bytes);
        String name = id + "." + suffix;
        Files.write(folder.resolve(name), bytes);
        answer(exchange, 200, "{\"success\":true,\"data\":{\"id\":\"" + id + "\",\"sequence\":\""
                + (sequence == null ? "" : sequence.replaceAll("[\"\\\\]", "")) + "\",\"name\":\"" + name
                + "\",\"size\":" + bytes.length + "}}");
    }

    /** The value of a top-level string field of a flat JSON object, with \/ and \\ unescaped. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\\", "\\") : null;
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
