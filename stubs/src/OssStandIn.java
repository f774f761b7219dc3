// Stand-in for Aliyun OSS (a cloud service): the object calls OSSService makes through aliyun-sdk-oss,
// path style on 127.0.0.1:PORT. PUT /bucket/key keeps the bytes and content type, GET answers them
// (404 NoSuchKey when missing), DELETE removes them. Signatures and image processing are not checked.
// Usage: OssStandIn PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssStandIn {

    record StoredObject(byte[] bytes, String contentType, String etag, String lastModified) {
    }

    /**
     * Objects live only in this map, so all of them are lost when the process ends, unlike OSS,
     * which keeps them until they are deleted.
     */
    private static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OssStandIn::handle);
        server.start();
        System.out.println("OSS stand-in on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // The whole path, bucket included, is the key and no bucket has to exist, unlike OSS,
        // which answers NoSuchBucket for a missing one.
        String key = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        try (exchange) {
            switch (exchange.getRequestMethod()) {
                case "PUT" -> {
                    byte[] bytes = exchange.getRequestBody().readAllBytes();
                    String etag = "\"" + HexFormat.of().withUpperCase().formatHex(md5(bytes)) + "\"";
                    String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
                    // Only the body and Content-Type are kept, and x-oss-meta-* and Content-MD5
                    // headers are ignored. OSS stores the former and returns them on GET, and it
                    // rejects a body whose MD5 differs from the latter.
                    OBJECTS.put(key, new StoredObject(bytes, exchange.getRequestHeaders().getFirst("Content-Type"), etag, lastModified));
                    exchange.getResponseHeaders().set("ETag", etag);
                    exchange.sendResponseHeaders(200, -1);
                }
                case "GET", "HEAD" -> {
                    StoredObject object = OBJECTS.get(key);
                    if (object == null) {
                        noSuchKey(exchange, key);
                        return;
                    }
                    if (object.contentType() != null) {
                        exchange.getResponseHeaders().set("Content-Type", object.contentType());
                    }
                    exchange.getResponseHeaders().set("ETag", object.etag());
                    exchange.getResponseHeaders().set("Last-Modified", object.lastModified());
                    boolean head = "HEAD".equals(exchange.getRequestMethod());
                    exchange.sendResponseHeaders(200, head ? -1 : object.bytes().length);
                    if (!head) {
                        exchange.getResponseBody().write(object.bytes());
                    }
                }
                case "DELETE" -> {
                    OBJECTS.remove(key);
                    exchange.sendResponseHeaders(204, -1);
                }
                default -> exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    private static void noSuchKey(HttpExchange exchange, String key) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                + "<Message>The specified key does not exist.</Message><RequestId>"
                + exchange.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId><HostId>127.0.0.1</HostId>"
                + "<Key>" + key + "</Key></Error>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(404, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
