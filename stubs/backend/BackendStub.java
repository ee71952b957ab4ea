// Stand-in for the app's backend (http://app.service.example/v2 = http://app.callrecord.example/v2): a JDK
// HttpServer on 127.0.0.1 that the app reaches through the JVM proxy setting. It sells nothing: accounts have
// 0 VIP days, no purchase and no orders, and there is no newer version, unless a call below sets them.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {
    static HttpServer server;
    static Map<String, int[]> accounts = new HashMap<String, int[]>();
    static Map<String, List<String>> orders = new HashMap<String, List<String>>();
    static List<String> requests = new ArrayList<String>();
    static String[] version;
    static byte[] file;
    static int counter;

    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", BackendStub::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void reset() {
        accounts.clear();
        orders.clear();
        requests.clear();
        version = null;
        file = null;
        counter = 0;
    }

    public static synchronized void setAccount(String openId, int vipDay, boolean purchased) {
        accounts.put(openId, new int[]{vipDay, purchased ? 1 : 0});
    }

    public static synchronized void addOrder(String openId, String startTime, String endTime, String payTime) {
        orders.computeIfAbsent(openId, k -> new ArrayList<String>()).add(json("start_time", startTime, "end_time", endTime, "pay_time", payTime));
    }

    public static synchronized void setVersion(String code, String forceFlag, String title, String content, byte[] bytes) {
        version = new String[]{code, forceFlag, title, content};
        file = bytes;
    }

    public static synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().substring(uri.getPath().indexOf("/v2") + 3), query = uri.getRawQuery();
        Map<String, String> q = new HashMap<String, String>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        byte[] body;
        synchronized (BackendStub.class) {
            requests.add(query == null ? path : path + "?" + query);
            body = path.equals("/download/app.apk") && file != null ? file : answer(path, q).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/download") ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> q) {
        String code = q.get("code"), openId = path.endsWith("/login") && code != null && !code.isEmpty() ? "wx_" + code : q.get("open_id");
        if (path.endsWith("/login") && openId != null) {
            accounts.putIfAbsent(openId, new int[2]);
        }
        int[] acc = openId == null ? null : accounts.get(openId);
        if (path.equals("/selectAppVersion") && version != null) {
            return json("code", version[0], "force_flag", version[1], "title", version[2], "content", version[3],
                    "file_url", "http://app.callrecord.example/v2/download/app.apk");
        } else if (path.equals("/orderDetail")) {
            List<String> list = orders.get(openId);
            return "{\"returnCode\":\"SUCCESS\",\"orderList\":[" + (list == null ? "" : String.join(",", list)) + "]}";
        } else if (acc == null) {
            return json("returnCode", "FAIL");
        } else if (path.equals("/prepay/weixin/login")) {
            return json("returnCode", "SUCCESS", "openId", openId, "vipDay", "" + acc[0], "purchased", "" + acc[1]);
        } else if (path.equals("/orderlist") || path.equals("/bindIMEI")) {
            return json("returnCode", "SUCCESS", "vipDay", "" + acc[0], "purchased", "" + acc[1]);
        }
        String order = openId + "_" + q.get("payType") + "_" + (++counter);
        if (path.equals("/prepay/alipay")) {
            return json("returnCode", "SUCCESS", "orderInfo", "out_trade_no=" + order + "&pay_type=" + q.get("payType"));
        } else if (!path.equals("/prepay/weixin")) {
            return json("returnCode", "FAIL");
        }
        String[] f = {"appid", "YOUR_WX_APP_ID", "noncestr", Integer.toHexString(order.hashCode()), "package", "Sign=WXPay",
                "partnerid", "1900000001", "prepayid", "wx" + order, "timestamp", "" + System.currentTimeMillis() / 1000};
        StringBuilder signed = new StringBuilder();
        for (int i = 0; i < f.length; i += 2) {
            signed.append(f[i]).append('=').append(f[i + 1]).append('&');
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            return json("returnCode", "SUCCESS", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11],
                    "sign", String.format("%032X", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(v).append('"');
        }
        return sb.append('}').toString();
    }
}
