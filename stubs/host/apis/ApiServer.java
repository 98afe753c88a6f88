/*
 * Stand-in for the courier and marketplace web APIs the app calls: booking a parcel (J&T, Ninja
 * Van, GDEX) and fetching shipping labels (TikTok Shop, Lazada, Shopee, J&T, and the signing
 * service). A small HTTP server on 127.0.0.1:8090, where the courier profiles' Cpath and
 * Shopee's ecomfl.Curl point, and the same on HTTPS 127.0.0.1:443 for the host names fixed in
 * the code (www.signer.example, open-api.tiktokglobalshop.com, api.lazada.com.my), which reach it
 * through run settings made here: the JVM's jdk.net.hosts.file (this machine's hosts and those
 * names) and a certificate for them, made with keytool, trusted as the default of HTTPS
 * connections. It answers only the calls the code makes, in the fields the code reads, each
 * answer computed from the request (the labels are PDFs made for the order); it checks the
 * credentials and signatures against the seed (courier profiles in locourier, marketplace apps in
 * ecomfl) and refuses a request that does not match. The last request of each path is kept in
 * received, for the tests.
 */
package apis;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import pdf.ShadowPdfDocument;
import sqlserver.StandInDriver;

public class ApiServer {

    public static final int PORT = 8090;
    private static final String[] HOSTS = {"www.signer.example", "open-api.tiktokglobalshop.com", "api.lazada.com.my"};
    public static final Map<String, Request> received = new ConcurrentHashMap<>();

    public static class Request {
        public String method, path, query = "", body = "";
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // the query's or the form body's parameters, decoded unless raw
        Map<String, String> params(String text, boolean raw) {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : text.split("&"))
                if (pair.contains("="))
                    params.put(pair.substring(0, pair.indexOf('=')), raw ? pair.substring(pair.indexOf('=') + 1)
                            : URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            return params;
        }
    }

    static class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static synchronized void start() throws IOException {
        File dir = new File("target/apis");
        dir.mkdirs();
        File hosts = new File(dir, "hosts");
        Files.writeString(hosts.toPath(), (new File("/etc/hosts").exists() ? Files.readString(Path.of("/etc/hosts")) : "")
                + "\n127.0.0.1 localhost " + String.join(" ", HOSTS) + "\n");
        System.setProperty("jdk.net.hosts.file", hosts.getAbsolutePath());
        try {
            serve(new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1")));
        } catch (IOException e) {
            System.err.println("api stand-in: no HTTP on 127.0.0.1:" + PORT + ": " + e);
        }
        try {
            File store = new File(dir, "apis.p12");
            if (!store.exists())
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                        store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "apis", "-keyalg",
                        "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api-stand-in", "-ext",
                        "SAN=dns:" + String.join(",dns:", HOSTS)).inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            serve(tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1")));
        } catch (Exception e) {
            System.err.println("api stand-in: no HTTPS on 127.0.0.1:443: " + e);
        }
    }

    static void serve(ServerSocket server) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread handler = new Thread(() -> handle(socket));
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "api-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r')
                line.write(c);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void handle(Socket socket) {
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            Request request = new Request();
            String[] first = line(in).split(" ");
            request.method = first[0];
            String target = first[1];
            request.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            request.query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            for (String header = line(in); !header.isEmpty(); header = line(in))
                request.headers.put(header.substring(0, header.indexOf(':')).trim(),
                        header.substring(header.indexOf(':') + 1).trim());
            // Only a body sized by Content-Length is read; a chunked body is left unread and the
            // body stays empty, though an HTTP/1.1 server has to accept chunked transfer coding.
            int length = Integer.parseInt(request.headers.getOrDefault("Content-Length", "0"));
            request.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            received.put(request.path, request);
            Response response;
            try {
                response = route(request);
            } catch (Exception e) {
                response = json(400, new JSONObject().put("error", e.toString()));
            }
            // Each connection carries one exchange and is then closed, unlike the persistent
            // connections that HTTP/1.1 uses by default.
            out.write(("HTTP/1.1 " + response.code + " X\r\nContent-Type: " + response.type + "\r\nContent-Length: "
                    + response.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
        } catch (Exception e) {
            // the client went away
        }
    }

    private static Response route(Request r) throws Exception {
        switch (r.path) {
            case "/2.0/oauth/access_token":
                return ninjaToken(r);
            case "/4.1/orders":
                return ninjaOrder(r);
            case "/CreateConsignment":
                return gdex(r);
            case "/webopenplatformapi/api/order/addOrder":
                return jntAddOrder(r);
            case "/webopenplatformapi/api/order/printOrder":
                return jntPrintOrder(r);
            case "/hmac256.php":
                return signer(r);
            case "/rest/order/package/document/get":
                return lazada(r);
            case "/api/v2/logistics/download_shipping_document":
                return shopee(r);
            default:
                if (r.path.matches("/fulfillment/202309/packages/[^/]+/shipping_documents"))
                    return tiktok(r);
                if (r.path.matches("/labels/\\w+-\\w+\\.pdf"))
                    return label(r.path.substring(8, r.path.length() - 4));
                return json(404, new JSONObject().put("error", "no such call " + r.path));
        }
    }

    static Response json(int code, JSONObject body) {
        return new Response(code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // a row of the seed (first column), or null
    static String seed(String sql, String... args) throws Exception {
        try (Connection con = new StandInDriver().connect(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO",
                new Properties()); PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                stmt.setString(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // the courier profile's key for the account the headers name (Ninja Van and GDEX)
    private static boolean authorised(Request r, String type) throws Exception {
        String key = seed("SELECT Ckey FROM locourier WHERE Ctype = ? AND Ctoken = ?", type, r.headers.get("ApiToken"));
        return key != null && key.equals(r.headers.get("Subscription-Key"));
    }

    private static Response ninjaToken(Request r) throws Exception {
        JSONObject login = new JSONArray(r.body).getJSONObject(0);
        if (!authorised(r, "NINJA") || !login.getString("client_secret").equals(r.headers.get("Subscription-Key")))
            return json(401, new JSONObject().put("error", "invalid client"));
        String token = hex(MessageDigest.getInstance("SHA-256").digest(
                (login.getString("client_id") + login.getString("client_secret")).getBytes(StandardCharsets.UTF_8)));
        return json(200, new JSONObject().put("access_token", token.substring(0, 32)).put("token_type", "bearer"));
    }

    /**
     * Only the account headers are checked here, never the access token that ninjaToken issued, so
     * an order goes through without a token call first, unlike Ninja Van, which asks for the
     * bearer token from its OAuth call.
     */
    private static Response ninjaOrder(Request r) throws Exception {
        if (!authorised(r, "NINJA"))
            return json(401, new JSONObject().put("error", "unauthorised"));
        JSONObject order = new JSONArray(r.body).getJSONObject(0);
        return json(200, new JSONObject().put("tracking_number",
                "NVMY" + order.getJSONObject("reference").getString("merchant_order_number")));
    }

    private static Response gdex(Request r) throws Exception {
        if (!authorised(r, "GDEX"))
            return json(401, new JSONObject().put("s", "fail").put("r", JSONObject.NULL).put("e", "Unauthorised"));
        JSONObject shipment = new JSONArray(r.body).getJSONObject(0);
        return json(200, new JSONObject().put("s", "success")
                .put("r", new JSONArray().put("MY" + shipment.getString("orderID") + "GD")).put("e", JSONObject.NULL));
    }

    // J&T: the digest header is Base64(MD5(bizContent + the account's key))
    static JSONObject jntContent(Request r) throws Exception {
        String key = seed("SELECT Ckey FROM locourier WHERE Ctype = 'J&T' AND Ctoken = ?", r.headers.get("apiAccount"));
        String content = r.params(r.body, false).get("bizContent");
        if (key == null || content == null || r.headers.get("timestamp") == null)
            return null;
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest((content + key).getBytes(StandardCharsets.UTF_8)));
        JSONObject biz = new JSONObject(content);
        return digest.equals(r.headers.get("digest")) && biz.getString("password").equals(
                seed("SELECT Cpassword FROM locourier WHERE Ctype = 'J&T' AND Cid = ?", biz.getString("customerCode")))
                ? biz : null;
    }

    private static Response jntAddOrder(Request r) throws Exception {
        JSONObject biz = jntContent(r);
        if (biz == null)
            return json(200, new JSONObject().put("code", "145003052").put("msg", "illegal signature").put("data", JSONObject.NULL));
        String bill = "JT" + biz.getString("txlogisticId");
        return json(200, new JSONObject().put("code", "1").put("msg", "success").put("data",
                new JSONObject().put("billCode", bill).put("txlogisticId", biz.getString("txlogisticId"))));
    }

    private static Response jntPrintOrder(Request r) throws Exception {
        JSONObject biz = jntContent(r);
        if (biz == null)
            return json(200, new JSONObject().put("code", "145003052").put("msg", "illegal signature").put("data", JSONObject.NULL));
        byte[] pdf = pdf("J&T EXPRESS WAYBILL", "Waybill " + biz.getString("billCode"), "Order " + biz.getString("txlogisticId"));
        return json(200, new JSONObject().put("code", "1").put("msg", "success").put("data",
                new JSONObject().put("base64EncodeContent", Base64.getEncoder().encodeToString(pdf))));
    }

    static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    // the signing service: HMAC-SHA256 of Cdata with Csecret, in hex (the query comes unencoded)
    private static Response signer(Request r) throws Exception {
        int secret = r.query.lastIndexOf("&Csecret=");
        String sign = hmac(r.query.substring("Cdata=".length(), secret), r.query.substring(secret + "&Csecret=".length()));
        return new Response(200, "text/plain", sign.getBytes(StandardCharsets.UTF_8));
    }

    private static String labelUrl(String shop, String id) {
        return "http://127.0.0.1:" + PORT + "/labels/" + shop + "-" + id + ".pdf";
    }

    // TikTok Shop: sign = HMAC(secret + path + the parameters but sign, sorted, as key value + secret)
    private static Response tiktok(Request r) throws Exception {
        Map<String, String> params = new TreeMap<>(r.params(r.query, true));
        String secret = seed("SELECT Csecret FROM ecomfl WHERE Cmerchant = 'TIKTOK' AND Capp = ? AND Ctoken = ? AND Cid = ?",
                params.get("app_key"), r.headers.get("x-tts-access-token"), params.get("shop_cipher"));
        StringBuilder data = new StringBuilder(r.path);
        params.forEach((key, value) -> data.append(key.equals("sign") ? "" : key + value));
        if (secret == null || !hmac(secret + data + secret, secret).equals(params.get("sign")))
            return json(200, new JSONObject().put("code", 106001).put("message", "Invalid signature"));
        return json(200, new JSONObject().put("code", 0).put("message", "Success")
                .put("doc_url", labelUrl("tiktok", r.path.split("/")[4])));
    }

    // Lazada: sign = HMAC(api path + the parameters but sign, sorted, as key value)
    private static Response lazada(Request r) throws Exception {
        Map<String, String> params = new TreeMap<>(r.params(r.query, false));
        String secret = seed("SELECT Csecret FROM ecomfl WHERE Cmerchant = 'LAZADA' AND Capp = ? AND Ctoken = ?",
                params.get("app_key"), params.get("access_token"));
        StringBuilder data = new StringBuilder("/order/package/document/get");
        params.forEach((key, value) -> data.append(key.equals("sign") ? "" : key + value));
        if (secret == null || !hmac(data.toString(), secret).equalsIgnoreCase(params.get("sign")))
            return json(200, new JSONObject().put("code", "IncompleteSignature").put("message", "The request signature does not conform"));
        String pack = new JSONObject(params.get("getDocumentReq")).getJSONArray("packages").getJSONObject(0).getString("package_id");
        return json(200, new JSONObject().put("code", "0").put("pdf_url", labelUrl("lazada", pack)));
    }

    // Shopee: sign = HMAC(partner_id + path + timestamp + access_token + shop_id); the answer is the PDF
    private static Response shopee(Request r) throws Exception {
        Map<String, String> params = r.params(r.query, false);
        String secret = seed("SELECT Csecret FROM ecomfl WHERE Cmerchant = 'SHOPEE' AND Capp = ? AND Cid = ? AND Ctoken = ?",
                params.get("partner_id"), params.get("shop_id"), params.get("access_token"));
        // The timestamp is only part of the signed text and is never checked for age, unlike
        // Shopee, which refuses a request whose timestamp is more than five minutes old.
        if (secret == null || !hmac(params.get("partner_id") + r.path + params.get("timestamp") + params.get("access_token")
                + params.get("shop_id"), secret).equals(params.get("sign")))
            return json(403, new JSONObject().put("error", "error_sign").put("message", "Wrong sign."));
        String order = new JSONObject(r.body).getJSONArray("order_list").getJSONObject(0).getString("order_sn");
        String ord = seed("SELECT Cord_no FROM loord WHERE Cmember = 'SHOPEE' AND Ccust_po = ?", order);
        return new Response(200, "application/pdf", pdf("SHOPEE THERMAL AIR WAYBILL", "Order SN " + order, "Order " + ord));
    }

    // a marketplace's label, by package id
    private static Response label(String name) throws Exception {
        String shop = name.substring(0, name.indexOf('-')), pack = name.substring(name.indexOf('-') + 1);
        String ord = seed("SELECT Cord_no FROM airbill WHERE Cpackage = ?", pack);
        if (ord == null)
            return json(404, new JSONObject().put("error", "no package " + pack));
        return new Response(200, "application/pdf", pdf(shop.toUpperCase() + " SHIPPING LABEL", "Package " + pack, "Order " + ord));
    }

    // a one-page PDF, 100 x 150 mm, of the lines given
    static byte[] pdf(String... lines) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < lines.length; i++)
            content.append("BT /F1 14 Tf 20 ").append(390 - 24 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
        return ShadowPdfDocument.pdf(List.of(new int[]{283, 425}), List.of(content.toString()));
    }
}
