/*
 * Stand-in for the config server (not to be had here): a loopback JDK HTTP server that answers
 * check-update requests from the configs it holds and serves their signed files.
 *   POST /checkUpdate  {"item_list":[{"config_code","version"}]} -> {"error_code":200,
 *       "product_max_version" (raised by each put), "item_list":[{"config_code","type","version","url","sign"}]} for each
 *       requested code it holds (codes it does not hold are left out of the answer).
 *   GET /files/<code>_<version>  the config's file.
 */
package cloudconfig.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConfigServer {

    private static final class Config {
        final int type;
        final int version;
        final byte[] file;
        final String sign;

        Config(int type, int version, byte[] file, String sign) {
            this.type = type;
            this.version = version;
            this.file = file;
            this.sign = sign;
        }
    }

    private final Map<String, Config> configs = new ConcurrentHashMap<>();
    private final AtomicInteger checkRequests = new AtomicInteger();
    private final AtomicInteger productVersion = new AtomicInteger();
    private final HttpServer server;

    /** Starts on a free loopback port. */
    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/checkUpdate", this::checkUpdate);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Holds a config: a version above 0 with its file and the file's signature, else none. Each
     * put raises the product version.
     */
    public void put(String code, int type, int version, byte[] file, String sign) {
        configs.put(code, new Config(type, version, file, sign));
        productVersion.incrementAndGet();
    }

    public int checkRequests() {
        return checkRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void checkUpdate(HttpExchange exchange) throws IOException {
        checkRequests.incrementAndGet();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray asked = request.getJSONArray("item_list");
            JSONArray items = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String code = asked.getJSONObject(i).getString("config_code");
                Config config = configs.get(code);
                if (config == null) {
                    continue;
                }
                JSONObject item = new JSONObject().put("config_code", code).put("type", config.type).put("version", config.version);
                if (config.file != null) {
                    item.put("url", url() + "/files/" + code + "_" + config.version).put("sign", config.sign);
                }
                items.put(item);
            }
            JSONObject answer = new JSONObject().put("error_code", 200).put("product_max_version", productVersion.get()).put("item_list", items);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        int split = name.lastIndexOf('_');
        Config config = split < 0 ? null : configs.get(name.substring(0, split));
        if (config == null || config.file == null || !name.substring(split + 1).equals(String.valueOf(config.version))) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, config.file);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
