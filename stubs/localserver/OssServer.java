/*
 * Stands in for Aliyun OSS (the bucket behind OssConfig.CNAME) and the app's STS credential server
 * (OssConfig.STSSERVER), neither of which can be had here. GET /sts hands out temporary credentials
 * in the JSON the OSS SDK's OSSAuthCredentialsProvider reads; every other path is /bucket/key of an
 * object: PUT stores it, GET returns it, an absent key answers 404 with an OSS error document. Each
 * object request must carry a signature (the Authorization header, or the query of a signed URL)
 * made with credentials handed out here and still valid. Objects live in memory.
 * It speaks plain HTTP/1.1 on a socket rather than through com.sun.net.httpserver, because that
 * server capitalises header names ("X-oss-hash-crc64ecma") and the OSS SDK looks up the lower-case
 * names OSS sends; without the checksum header every download fails its CRC64 check.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {

    private static final long CREDENTIAL_MILLIS = 3600 * 1000L;

    private static ServerSocket server;
    private static String base;
    private static final SecureRandom random = new SecureRandom();
    // AccessKeyId -> {AccessKeySecret, SecurityToken, expiry in millis}
    private static final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    // "/bucket/key" -> bytes
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** Starts the server once, points oss.stsserver and oss.cname at it and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(OssServer::accept);
            base = "http://127.0.0.1:" + server.getLocalPort();
            System.setProperty("oss.stsserver", base + "/sts");
            System.setProperty("oss.cname", base);
        }
        return base;
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "OssServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request a connection: reads it, answers, closes. */
    private static void serve(Socket socket) {
        // Each connection carries one request, and every answer closes it, unlike OSS, which keeps
        // HTTP/1.1 connections open for further requests.
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
            }
            String length = headers.get("Content-Length");
            byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            Response response = handle(line[0], URI.create(line[1]), headers, body);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + response.reason + "\r\n");
            response.headers.put("Content-Length", Integer.toString(response.body.length));
            response.headers.put("Connection", "close");
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the connection is dropped, as a broken one would be
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Response handle(String method, URI uri, Map<String, String> headers, byte[] body)
            throws GeneralSecurityException {
        String path = uri.getPath();
        if (path.equals("/sts")) {
            return sts();
        }
        if (path.indexOf('/', 1) < 0) {
            return error(400, "InvalidObjectName", "No object key in " + path);
        }
        Response denied = authorize(method, path, uri.getRawQuery(), headers);
        if (denied != null) {
            return denied;
        }
        if (method.equals("PUT")) {
            // The body is stored without being checked against a Content-MD5 header, which OSS
            // compares with the body and refuses on mismatch.
            objects.put(path, body);
            return objectHeaders(new Response(200, "OK", "", new byte[0]), body);
        }
        if (method.equals("GET")) {
            byte[] object = objects.get(path);
            return object == null ? error(404, "NoSuchKey", "The specified key does not exist.")
                    : objectHeaders(new Response(200, "OK", "application/octet-stream", object), object);
        }
        // Only PUT and GET act on objects here, while OSS also serves other object methods such as
        // HEAD and DELETE.
        return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    private static Response sts() {
        String id = "STS." + hex(8);
        String secret = hex(16);
        String token = hex(24);
        long expiry = System.currentTimeMillis() + CREDENTIAL_MILLIS;
        credentials.put(id, new String[] {secret, token, Long.toString(expiry)});
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String json = "{\"StatusCode\":200,\"AccessKeyId\":\"" + id + "\",\"AccessKeySecret\":\"" + secret
                + "\",\"SecurityToken\":\"" + token + "\",\"Expiration\":\"" + format.format(new Date(expiry)) + "\"}";
        return new Response(200, "OK", "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Checks the OSS (V1) signature against the credentials it names; null when the request may go on. */
    private static Response authorize(String method, String path, String rawQuery, Map<String, String> headers)
            throws GeneralSecurityException {
        Map<String, String> query = query(rawQuery);
        String id, signature, date, token, resource = path;
        if (query.containsKey("Signature")) {
            id = query.get("OSSAccessKeyId");
            signature = query.get("Signature");
            date = query.get("Expires");
            token = query.get("security-token");
            if (date == null || Long.parseLong(date) * 1000 < System.currentTimeMillis()) {
                return error(403, "AccessDenied", "Request has expired.");
            }
            if (token != null) {
                resource += "?security-token=" + token;
            }
        } else {
            String auth = headers.getOrDefault("Authorization", "");
            if (!auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
                return error(403, "AccessDenied", "You have no right to access this object.");
            }
            id = auth.substring(4, auth.lastIndexOf(':'));
            signature = auth.substring(auth.lastIndexOf(':') + 1);
            date = headers.get("Date");
            token = headers.get("x-oss-security-token");
        }
        String[] credential = id == null ? null : credentials.get(id);
        if (credential == null || !credential[1].equals(token) || Long.parseLong(credential[2]) < System.currentTimeMillis()) {
            return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        StringBuilder toSign = new StringBuilder(method).append('\n')
                .append(headers.getOrDefault("Content-MD5", "")).append('\n')
                .append(headers.getOrDefault("Content-Type", "")).append('\n')
                .append(date).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-oss-")) {
                toSign.append(header.getKey().toLowerCase()).append(':').append(header.getValue()).append('\n');
            }
        }
        toSign.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(credential[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(signature)) {
            return error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        return null;
    }

    private static Response objectHeaders(Response response, byte[] object) throws GeneralSecurityException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(object);
        response.headers.put("ETag", "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"");
        response.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(object)));
        return response;
    }

    // CRC-64/ECMA-182 as OSS computes it (reflected, initial and final value all ones).
    private static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    private static Response error(int status, String code, String message) {
        String requestId = hex(12);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        Response response = new Response(status, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        response.headers.put("x-oss-request-id", requestId);
        return response;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, String reason, String type, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
            if (!type.isEmpty()) {
                headers.put("Content-Type", type);
            }
        }
    }
}
