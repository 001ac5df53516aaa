/*
 * Stand-in for the app's backend: the ~25 *.example hosts that the code calls can't be had, so
 * this small server answers them on this machine. It listens on 127.0.0.1, port 80 (http) and
 * port 443 (https, with the certificate in stubs/server/stub.p12, which names every *.example
 * host). The JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (see make-cert.sh).
 *
 * It ignores the host and keys each request by its path:
 *   /api/user/login                        -> data/api/user/login.json
 *   /mapi/index.php?act=login&act_2=find_pwd -> data/mapi/index.php/login/find_pwd.json
 * (act and act_2 are read from the query or the form body). A file data/<key>/<name>=<value>.json
 * answers instead when the request carries that parameter with that value (the area levels:
 * data/api/user/searchAddress/add_id=11.json).
 * The answer is the envelope that net/AsynHttpRequest reads, {"code":200,"message":"ok","data":X}
 * with X the data file's content as it is, or {"code":200,"message":"ok"} when there is no file.
 * The members of an object in data/<key>.top.json go beside them, at the top of the answer (some
 * answers of the backend carry fields there).
 * A path that names an image file under data (png, jpg), or any file under data/uploads, gets
 * that file.
 * A multipart form's plain fields are read as parameters; its file is stored under data/uploads
 * (named by its content, the upload's extension kept; not committed) and logged as that path.
 * api/common/upload answers as its callers read it: {"code":1,"msg":..,"data":{"url":U,
 * "fullurl":U}} with U the stored file's address on the host that was asked ({"code":0,"msg":..}
 * when no file came). api/common/uploadBase64 stores its Base64 "file" field the same way and
 * answers data {"url":"/<path>","fullurl":U}; the mapi upload paths (upload/image, upload/head)
 * answer data {"status":"1","public_url":U} (status "0" when no file came).
 * A request whose Token header is "expired" (a login that has run out) is answered with code 300
 * and no data, as the backend answers it. The sample user's wallet is empty: a payment from it
 * (pay_way or payment 1) is answered with code 0, "余额不足", unless it costs nothing: the price
 * or total_price in the request, or else the price of its group_id in the group list data
 * (data/api/group/list.json and its variants), is 0. What can't be priced is refused.
 * Each request is logged to stdout with its method, path and decoded query and form parameters.
 *
 * The data folder is stubs/server/data under the working directory, or the system property
 * stub.data; the key store is stub.p12 beside the data folder (password changeit).
 * Only the JDK is used, so it also runs alone: java -cp target/classes server.StubServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    // Kept in the system properties, not a static field: Robolectric loads this class once per
    // sandbox, and the ports can be bound only once per JVM.
    private static final String STARTED = "stub.server.started";
    // The parameters of the last request to each key, for the tests; kept in the system
    // properties too, so that every class loader sees the one map.
    private static final String REQUESTS = "stub.server.requests";

    private static File dataDir;

    /**
     * Starts the http and https listeners once per JVM; returns when both listen.
     */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            dataDir = new File(System.getProperty("stub.data", "stubs/server/data")).getAbsoluteFile();
            // Bound from a daemon thread, so the servers' own threads are daemons too and don't
            // keep the JVM alive after the tests.
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    startServers();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                throw new IllegalStateException("backend stand-in did not start", failure[0]);
            }
            System.getProperties().put(REQUESTS, new ConcurrentHashMap<String, Map<String, String>>());
            System.setProperty(STARTED, "true");
        }
    }

    private static void startServers() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir.getParentFile(), "stub.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> requests() {
        return (Map<String, Map<String, String>>) System.getProperties().get(REQUESTS);
    }

    /**
     * The parameters of the last request to this key (a data file's path without .json), with
     * ":scheme" (http or https) beside them, or null.
     */
    public static Map<String, String> lastRequest(String key) {
        return requests().get(key);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:80 and https://127.0.0.1:443, data in " + dataDir);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String bodyNote = "";
            String stored = null;
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                stored = parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), params);
            } else if (body.length > 0) {
                bodyNote = " body " + type + " " + body.length + " bytes";
            }
            String token = exchange.getRequestHeaders().getFirst("Token");
            System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + path + " "
                    + params.toString().replaceAll("([^=,{ ]{200})[^,}]+", "$1…") + bodyNote
                    + (token == null || token.isEmpty() ? "" : " token=" + token));

            String key = path.replaceAll("^/+|/+$", "");
            if (key.equals("mapi/index.php")) {
                key = key + "/" + params.get("act") + "/" + params.get("act_2");
            }
            params.put(":scheme", exchange instanceof HttpsExchange ? "https" : "http");
            requests().put(key, params);
            if ("expired".equals(token)) {
                // The backend's login check: a login that has run out is answered with code 300.
                send(exchange, 200, "application/json; charset=utf-8",
                        "{\"code\":300,\"message\":\"登录已过期，请重新登录\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (("1".equals(params.get("pay_way")) || "1".equals(params.get("payment"))) && !free(params)) {
                // The sample user's wallet is empty: a payment from it is refused, unless it costs nothing.
                send(exchange, 200, "application/json; charset=utf-8",
                        "{\"code\":0,\"message\":\"余额不足\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (key.contains("..")) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if (key.equals("api/common/uploadBase64") && params.get("file") != null) {
                stored = store(Base64.getMimeDecoder().decode(params.get("file")), ".png");
            }
            String url = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + "/" + stored;
            String upload = null;
            if (key.equals("api/common/upload")) {
                // The callers read code 1 and the stored file's address in data.url or data.fullurl.
                upload = stored == null ? "{\"code\":0,\"msg\":\"没有上传文件\"}"
                        : "{\"code\":1,\"msg\":\"上传成功\",\"data\":{\"url\":\"" + url + "\",\"fullurl\":\"" + url + "\"}}";
            } else if (key.equals("api/common/uploadBase64")) {
                upload = stored == null ? "{\"code\":0,\"message\":\"没有上传文件\"}"
                        : "{\"code\":200,\"message\":\"ok\",\"data\":{\"url\":\"/" + stored + "\",\"fullurl\":\"" + url + "\"}}";
            } else if (key.startsWith("mapi/index.php/upload/")) {
                upload = "{\"code\":200,\"message\":\"ok\",\"data\":{\"status\":\"" + (stored == null ? "0" : "1")
                        + "\",\"public_url\":\"" + (stored == null ? "" : url) + "\"}}";
            }
            if (upload != null) {
                send(exchange, 200, "application/json; charset=utf-8", upload.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (key.matches("(?i).*\\.(png|jpe?g)") || key.startsWith("uploads/")) {
                File image = new File(dataDir, key);
                if (image.isFile()) {
                    String fileType = URLConnection.guessContentTypeFromName(key);
                    send(exchange, 200, fileType == null ? "application/octet-stream" : fileType,
                            Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            File data = new File(dataDir, key + ".json");
            for (Map.Entry<String, String> param : params.entrySet()) {
                String name = param.getKey() + "=" + param.getValue();
                if (!name.matches("[\\w-]+=[\\w-]+")) {
                    continue;
                }
                File variant = new File(dataDir, key + "/" + name + ".json");
                if (variant.isFile()) {
                    data = variant;
                    break;
                }
            }
            String answer = "{\"code\":200,\"message\":\"ok\"";
            if (data.isFile()) {
                answer += ",\"data\":" + new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).trim();
            }
            File top = new File(dataDir, key + ".top.json");
            if (top.isFile()) {
                // Fields that the backend puts beside data, at the top of the answer.
                String fields = new String(Files.readAllBytes(top.toPath()), StandardCharsets.UTF_8).trim();
                answer += "," + fields.substring(1, fields.length() - 1);
            }
            send(exchange, 200, "application/json; charset=utf-8", (answer + "}").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            exchange.close();
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Puts the plain fields of a multipart form into params and stores its file under
     * data/uploads, named by its content; returns the stored file's path under data, or null.
     */
    private static String parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String stored = null;
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, end));
            if (!file.find()) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                continue;
            }
            stored = store(content, file.group(1) == null ? "" : file.group(1).toLowerCase());
            params.put(name.group(1), stored);
        }
        return stored;
    }

    /** Stores an uploaded file under data/uploads, named by its content; returns its path under data. */
    private static String store(byte[] content, String extension) throws IOException {
        String hash;
        try {
            hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String stored = "uploads/" + hash + extension;
        File target = new File(dataDir, stored);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), content);
        return stored;
    }

    /**
     * Whether a wallet payment costs nothing: by the amount in the request, or by the price of the
     * group that it buys in the group list data. What can't be priced costs something.
     */
    private static boolean free(Map<String, String> params) throws IOException {
        String price = params.containsKey("price") ? params.get("price") : params.get("total_price");
        String group = params.get("group_id");
        if (price == null && group != null && group.matches("\\w+")) {
            List<File> lists = new ArrayList<>(List.of(new File(dataDir, "api/group/list.json")));
            File[] variants = new File(dataDir, "api/group/list").listFiles();
            lists.addAll(variants == null ? List.of() : List.of(variants));
            for (File list : lists) {
                Matcher item = Pattern.compile("\\{[^{}]*\"id\":\\s*\"" + group + "\"[^{}]*}")
                        .matcher(list.isFile() ? Files.readString(list.toPath()) : "");
                Matcher itemPrice = Pattern.compile("\"price\":\\s*\"([^\"]*)\"").matcher(item.find() ? item.group() : "");
                if (itemPrice.find()) {
                    price = itemPrice.group(1);
                    break;
                }
            }
        }
        try {
            return price != null && Double.parseDouble(price) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
