/*
 * Stand-in for the Alibaba Cloud OSS object store, NOT the real service. A small HTTP server on
 * 127.0.0.1 that keeps objects in memory and answers the requests the OSS Android SDK sends for
 * utils/OssUtils' calls: put, get (with Range), head, delete, multiple delete, append (position
 * checked), copy (storage class change), restore, and presigned GET URLs.
 *
 * The SDK addresses a bucket by path when the endpoint host is an IP address, so endpoint() is
 * http://127.0.0.1:PORT and requests come as /bucket/key. Buckets are public-read: anonymous GET and
 * HEAD are served (so baseUrl + key works as a public URL), while writes need a signed request and an
 * expired presigned URL is refused. Signatures themselves are not checked, nor is image processing
 * (x-oss-process) done: the stored bytes are returned as they are.
 */
package stubs.oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectStoreServer {

    /** One stored object: bytes and the metadata the SDK reads back. */
    private static class StoredObject {
        byte[] data = new byte[0];
        String contentType = "application/octet-stream";
        boolean appendable;
        String storageClass = "Standard";
        boolean restored;
        Date lastModified = new Date();
        Map<String, String> userMeta = new HashMap<>();
    }

    /**
     * One request and its answer. The SDK reads response headers by their exact names ("ETag",
     * "x-oss-next-append-position"), so this server writes them itself: the JDK's HttpServer would
     * change their case.
     */
    private static class Exchange {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        int status = 200;
        Map<String, String> out = new LinkedHashMap<>();
        byte[] content;
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.ROOT);
    }

    /** Thrown by a handler to answer with an OSS error document. */
    private static class OssError extends Exception {
        final int status;
        final String code;

        OssError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern XML_KEY = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL);

    private final ServerSocket socket;
    /** "bucket/key" -> object; requests are handled one at a time under this lock. */
    private final Map<String, StoredObject> objects = new HashMap<>();

    private ObjectStoreServer(ServerSocket socket) {
        this.socket = socket;
    }

    public static ObjectStoreServer start() throws IOException {
        ObjectStoreServer store = new ObjectStoreServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        Thread acceptor = new Thread(store::acceptLoop, "object-store");
        acceptor.setDaemon(true);
        acceptor.start();
        return store;
    }

    /** The endpoint to put in the storage token; an IP host makes the SDK use path-style /bucket/key. */
    public String endpoint() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "object-store-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves the requests of one connection (HTTP/1.1 keep-alive, bodies sized by Content-Length). */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream os = c.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                Exchange ex = new Exchange();
                String[] parts = line.split(" ");
                ex.method = parts[0];
                String target = parts[1];
                int q = target.indexOf('?');
                ex.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
                ex.query = parseQuery(q < 0 ? null : target.substring(q + 1));
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    ex.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                String length = ex.headers.get("Content-Length");
                ex.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
                synchronized (objects) {
                    handle(ex);
                }
                write(ex, os);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(Exchange ex, OutputStream os) throws IOException {
        // The reason phrase is only "OK" below 300 and "Error" otherwise, so a 204 or 206 also
        // says OK, unlike OSS, which sends the standard phrase for each status.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status).append(ex.status < 300 ? " OK" : " Error").append("\r\n");
        ex.out.put("Server", "AliyunOSS");
        ex.out.put("Date", rfc822(new Date()));
        ex.out.put("x-oss-request-id", ex.requestId);
        if (!ex.out.containsKey("Content-Length")) {
            ex.out.put("Content-Length", String.valueOf(ex.content == null ? 0 : ex.content.length));
        }
        ex.out.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (ex.content != null && !ex.method.equals("HEAD")) {
            os.write(ex.content);
        }
        os.flush();
    }

    private void handle(Exchange ex) {
        try {
            checkAuthorization(ex);
            String path = ex.path;
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            if (bucket.isEmpty()) {
                throw new OssError(400, "InvalidBucketName", "The specified bucket is not valid.");
            }
            if (key.isEmpty()) {
                if (ex.method.equals("POST") && ex.query.containsKey("delete")) {
                    deleteMultiple(ex, bucket);
                    return;
                }
                throw new OssError(400, "NotImplemented", "Bucket operations are not served here.");
            }
            String name = bucket + "/" + key;
            switch (ex.method) {
                case "PUT":
                    if (ex.headers.containsKey("x-oss-copy-source")) {
                        copy(ex, name);
                    } else {
                        put(ex, name);
                    }
                    break;
                case "POST":
                    if (ex.query.containsKey("append")) {
                        append(ex, name);
                    } else if (ex.query.containsKey("restore")) {
                        restore(ex, name);
                    } else {
                        throw new OssError(400, "InvalidArgument", "Unsupported POST on an object.");
                    }
                    break;
                case "GET":
                case "HEAD":
                    get(ex, name);
                    break;
                case "DELETE":
                    objects.remove(name);
                    ex.status = 204;
                    break;
                default:
                    throw new OssError(405, "MethodNotAllowed", "The specified method is not allowed.");
            }
        } catch (OssError e) {
            ex.status = e.status;
            ex.out.put("x-oss-ec", e.code);
            xml(ex, "<Error><Code>" + e.code + "</Code><Message>" + escape(e.getMessage()) + "</Message><RequestId>"
                    + ex.requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>");
        }
    }

    /** Writes need a signed request (header or presigned query); a presigned URL must not have expired. */
    private static void checkAuthorization(Exchange ex) throws OssError {
        String expires = ex.query.get("Expires");
        if (ex.query.containsKey("Signature") && expires != null) {
            if (Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
                throw new OssError(403, "AccessDenied", "Request has expired.");
            }
            return;
        }
        boolean read = ex.method.equals("GET") || ex.method.equals("HEAD");
        if (!read && !ex.headers.containsKey("Authorization")) {
            throw new OssError(403, "AccessDenied", "You have no right to access this object.");
        }
    }

    private void put(Exchange ex, String name) {
        StoredObject object = new StoredObject();
        object.data = ex.body;
        applyMetadata(ex.headers, object);
        objects.put(name, object);
        // Only the ETag comes back here and in get, unlike OSS, which also returns an
        // x-oss-hash-crc64ecma header with the object's CRC-64.
        ex.out.put("ETag", etag(ex.body));
    }

    /** POST ?append&position=N: creates an appendable object at 0, else N must equal its length. */
    private void append(Exchange ex, String name) throws OssError {
        String positionText = ex.query.get("position");
        long position = positionText == null ? -1 : Long.parseLong(positionText);
        StoredObject object = objects.get(name);
        if (object != null && !object.appendable) {
            throw new OssError(409, "ObjectNotAppendable", "The object is not appendable.");
        }
        long length = object == null ? 0 : object.data.length;
        if (position != length) {
            ex.out.put("x-oss-next-append-position", String.valueOf(length));
            throw new OssError(409, "PositionNotEqualToLength", "Position is not equal to file length.");
        }
        if (object == null) {
            object = new StoredObject();
            object.appendable = true;
            applyMetadata(ex.headers, object);
            objects.put(name, object);
        }
        byte[] grown = Arrays.copyOf(object.data, object.data.length + ex.body.length);
        System.arraycopy(ex.body, 0, grown, object.data.length, ex.body.length);
        object.data = grown;
        object.lastModified = new Date();
        ex.out.put("ETag", etag(grown));
        ex.out.put("x-oss-next-append-position", String.valueOf(grown.length));
    }

    /** PUT with x-oss-copy-source: copies bytes, with new metadata when the directive is REPLACE. */
    private void copy(Exchange ex, String name) throws OssError {
        String source = URLDecoder.decode(ex.headers.get("x-oss-copy-source").replace("+", "%2B"), StandardCharsets.UTF_8);
        StoredObject from = objects.get(source.startsWith("/") ? source.substring(1) : source);
        if (from == null) {
            throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        }
        if (isFrozen(from)) {
            throw new OssError(403, "InvalidObjectState", "The operation is not valid for the object's state.");
        }
        StoredObject to = new StoredObject();
        to.data = from.data;
        if ("REPLACE".equalsIgnoreCase(ex.headers.get("x-oss-metadata-directive"))) {
            applyMetadata(ex.headers, to);
        } else {
            to.contentType = from.contentType;
            to.userMeta.putAll(from.userMeta);
            to.storageClass = ex.headers.getOrDefault("x-oss-storage-class", "Standard");
        }
        objects.put(name, to);
        xml(ex, "<CopyObjectResult><ETag>" + etag(to.data) + "</ETag><LastModified>" + iso8601(to.lastModified)
                + "</LastModified></CopyObjectResult>");
    }

    /** POST ?restore: only archived objects; the restore completes at once here (202, then 200). */
    private void restore(Exchange ex, String name) throws OssError {
        StoredObject object = objects.get(name);
        if (object == null) {
            throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        }
        if (!isArchive(object)) {
            throw new OssError(400, "OperationNotSupported", "The operation is not supported for this resource.");
        }
        ex.status = object.restored ? 200 : 202;
        object.restored = true;
    }

    /** POST /bucket/?delete with a Delete XML document; quiet mode lists nothing back. */
    private void deleteMultiple(Exchange ex, String bucket) {
        String request = new String(ex.body, StandardCharsets.UTF_8);
        boolean quiet = request.contains("<Quiet>true</Quiet>");
        StringBuilder result = new StringBuilder("<DeleteResult>");
        Matcher m = XML_KEY.matcher(request);
        while (m.find()) {
            String key = unescape(m.group(1));
            objects.remove(bucket + "/" + key);
            if (!quiet) {
                result.append("<Deleted><Key>").append(escape(key)).append("</Key></Deleted>");
            }
        }
        xml(ex, result.append("</DeleteResult>").toString());
    }

    /** GET / HEAD, with "Range: bytes=a-b" (206) when the range fits the object. */
    private void get(Exchange ex, String name) throws OssError {
        StoredObject object = objects.get(name);
        if (object == null) {
            throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        }
        if (isFrozen(object) && ex.method.equals("GET")) {
            throw new OssError(403, "InvalidObjectState", "The operation is not valid for the object's state.");
        }
        Map<String, String> out = ex.out;
        out.put("Content-Type", object.contentType);
        out.put("ETag", etag(object.data));
        out.put("Last-Modified", rfc822(object.lastModified));
        out.put("x-oss-object-type", object.appendable ? "Appendable" : "Normal");
        out.put("x-oss-storage-class", object.storageClass);
        if (object.appendable) {
            out.put("x-oss-next-append-position", String.valueOf(object.data.length));
        }
        if (isArchive(object) && object.restored) {
            // The expiry date is always one day after the current read and moves forward on every
            // HEAD or GET, unlike OSS, which fixes it once when the restore completes and uses the
            // number of days asked for in the restore request.
            out.put("x-oss-restore", "ongoing-request=\"false\", expiry-date=\"" + rfc822(new Date(System.currentTimeMillis() + 86400000L)) + "\"");
        }
        object.userMeta.forEach((k, v) -> out.put("x-oss-meta-" + k, v));
        byte[] data = object.data;
        String range = ex.headers.get("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = data.length;
            long start = m.group(1).isEmpty() ? Math.max(0, len - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
            long end = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            // an unsatisfiable range is ignored and the whole object is sent, as OSS does
            if (start < len && start <= end) {
                ex.status = 206;
                out.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
                data = Arrays.copyOfRange(data, (int) start, (int) end + 1);
            }
        }
        ex.content = data;
    }

    private static boolean isArchive(StoredObject object) {
        return object.storageClass.equalsIgnoreCase("Archive") || object.storageClass.equalsIgnoreCase("ColdArchive");
    }

    private static boolean isFrozen(StoredObject object) {
        return isArchive(object) && !object.restored;
    }

    private static void applyMetadata(Map<String, String> headers, StoredObject object) {
        object.contentType = headers.getOrDefault("Content-Type", object.contentType);
        object.storageClass = headers.getOrDefault("x-oss-storage-class", object.storageClass);
        headers.forEach((k, v) -> {
            if (k.toLowerCase(Locale.ROOT).startsWith("x-oss-meta-")) {
                object.userMeta.put(k.substring(11).toLowerCase(Locale.ROOT), v);
            }
        });
    }

    private static void xml(Exchange ex, String document) {
        ex.out.put("Content-Type", "application/xml");
        ex.content = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + document).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(k, v);
        }
        return query;
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rfc822(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    private static String iso8601(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
