// Stand-in for the company's app platform HTTP server, which can't be had here. It answers from
// the files and the settings.properties of its folder:
//   POST /paramsApi.do?action=getParams        KEYS (joined by ';'), SCOPE: JSON map of the params
//                                               found, "param.<SCOPE>.<KEY>" before "param.<KEY>"
//   POST /appUpgrade.do?action=getLatestAppVersion  appKey: the version held as app.<appKey>.versionCode,
//                                               .versionName and .file (size from the file)
//   GET  /downloadApp?appKey=                   that app's file
//   GET  any other path                         the file of that path in the folder
//   any other POST                              recorded (see getRecordedPosts) and answered {"code":"1"}
// Start: java stubserver.PlatformServer <folder> <port>
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class PlatformServer {
    private final File folder;
    private final HttpServer server;
    private final List<String> recordedPosts = Collections.synchronizedList(new ArrayList<String>());

    public PlatformServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("platform server at " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each other POST as "<path>?<query> <form body>", in the order received. */
    public List<String> getRecordedPosts() {
        return recordedPosts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                Map<String, String> form = parseForm(body);
                if (path.endsWith("/paramsApi.do") && "getParams".equals(query.get("action"))) {
                    send(exchange, 200, params(form.get("KEYS"), form.get("SCOPE")).toJSONString());
                } else if (path.endsWith("/appUpgrade.do") && "getLatestAppVersion".equals(query.get("action"))) {
                    send(exchange, 200, latestVersion(form.get("appKey")).toJSONString());
                } else {
                    recordedPosts.add(path + "?" + exchange.getRequestURI().getRawQuery() + " " + body);
                    send(exchange, 200, "{\"code\":\"1\"}");
                }
            } else if (path.endsWith("/downloadApp")) {
                String file = settings().getProperty("app." + query.get("appKey") + ".file");
                sendFile(exchange, file == null ? null : new File(folder, file));
            } else {
                sendFile(exchange, new File(folder, path));
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject params(String keys, String scope) throws IOException {
        Properties settings = settings();
        JSONObject answer = new JSONObject();
        if (keys != null) {
            for (String key : keys.split(";")) {
                String value = scope == null ? null : settings.getProperty("param." + scope + "." + key);
                if (value == null) {
                    value = settings.getProperty("param." + key);
                }
                if (value != null) {
                    answer.put(key, value);
                }
            }
        }
        return answer;
    }

    private JSONObject latestVersion(String appKey) throws IOException {
        Properties settings = settings();
        String prefix = "app." + appKey + ".";
        JSONObject answer = new JSONObject();
        String file = settings.getProperty(prefix + "file");
        if (file == null || !new File(folder, file).isFile()) {
            answer.put("code", "0");
            answer.put("message", "no version held for " + appKey);
            return answer;
        }
        JSONObject data = new JSONObject();
        data.put("latestVersionCode", Integer.parseInt(settings.getProperty(prefix + "versionCode")));
        data.put("latestVersionName", settings.getProperty(prefix + "versionName"));
        data.put("size", new File(folder, file).length());
        data.put("downloadUrl", getUrl() + "/downloadApp?appKey=" + appKey);
        answer.put("code", "1");
        answer.put("data", data);
        return answer;
    }

    private Properties settings() throws IOException {
        Properties settings = new Properties();
        File file = new File(folder, "settings.properties");
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                settings.load(reader);
            }
        }
        return settings;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
