// Stand-in for WeChat's sign-in service (api.weixin.qq.com): GET /sns/token?openid=X issues an access
// token for that openId, GET /sns/auth?access_token=T&openid=X answers errcode 0 only for a token it
// issued for that openId, and errcode 40003 otherwise.
// Usage: WeixinAuthStandIn PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeixinAuthStandIn {

    private static final Map<String, String> OPEN_ID_BY_TOKEN = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/token", exchange -> {
            String openId = query(exchange).get("openid");
            // The token never expires and the reply has no expires_in, refresh_token or scope,
            // unlike WeChat, whose tokens lapse after a set time.
            String token = UUID.randomUUID().toString().replace("-", "");
            OPEN_ID_BY_TOKEN.put(token, openId);
            reply(exchange, "{\"access_token\":\"" + token + "\",\"openid\":\"" + openId + "\"}");
        });
        server.createContext("/sns/auth", exchange -> {
            Map<String, String> query = query(exchange);
            String openId = query.get("openid");
            if (openId != null && openId.equals(OPEN_ID_BY_TOKEN.get(query.get("access_token")))) {
                reply(exchange, "{\"errcode\":0,\"errmsg\":\"ok\"}");
            } else {
                reply(exchange, "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
            }
        });
        server.start();
        System.out.println("WeChat sns stand-in on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (exchange) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
