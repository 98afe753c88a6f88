/*
 * Stand-in for the courier web APIs the app calls when it books a parcel (J&T, Ninja Van, GDEX):
 * a small HTTP server on 127.0.0.1:8090, where the courier profiles' Cpath point. It answers
 * only the calls the code makes, in the fields the code reads, each answer computed from the
 * request; it checks the credentials against the courier profiles of the seed (table lologis)
 * and refuses a request whose headers or signature do not match. The last request of each path
 * is kept in received, for the tests.
 */
package apis;

import org.json.JSONArray;
import org.json.JSONObject;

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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import sqlserver.StandInDriver;

public class ApiServer {

    public static final int PORT = 8090;
    public static final Map<String, Request> received = new ConcurrentHashMap<>();
    private static boolean started;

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
        if (started)
            return;
        started = true;
        serve(new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1")));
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
            int length = Integer.parseInt(request.headers.getOrDefault("Content-Length", "0"));
            request.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            received.put(request.path, request);
            Response response;
            try {
                response = route(request);
            } catch (Exception e) {
                response = json(400, new JSONObject().put("error", e.toString()));
            }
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
            default:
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
        String key = seed("SELECT Ckey FROM lologis WHERE Ctype = ? AND Ctoken = ?", type, r.headers.get("ApiToken"));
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
        String key = seed("SELECT Ckey FROM lologis WHERE Ctype = 'J&T' AND Ctoken = ?", r.headers.get("apiAccount"));
        String content = r.params(r.body, false).get("bizContent");
        if (key == null || content == null || r.headers.get("timestamp") == null)
            return null;
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest((content + key).getBytes(StandardCharsets.UTF_8)));
        JSONObject biz = new JSONObject(content);
        return digest.equals(r.headers.get("digest")) && biz.getString("password").equals(
                seed("SELECT Cpassword FROM lologis WHERE Ctype = 'J&T' AND Cid = ?", biz.getString("customerCode")))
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
}
