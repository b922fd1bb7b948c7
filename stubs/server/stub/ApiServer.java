// Stands in for the app family's API server (not available): in-process, data from api-data.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.json.*;

public class ApiServer {
    private static final Charset U = StandardCharsets.UTF_8;
    private final Map<String, String> routes = new HashMap<>(); // path -> api name
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final String host;
    private final JSONObject data;
    private int wins;

    private ApiServer(JSONObject conf, JSONObject data) throws IOException {
        this.data = data;
        host = conf.optJSONObject("app").optString("api_host");
        for (Iterator<String> m = conf.keys(); m.hasNext();) {
            JSONObject api = conf.optJSONObject(m.next()).optJSONObject("api");
            if (api == null) continue;
            for (Iterator<String> n = api.keys(); n.hasNext();) {
                String name = n.next();
                routes.putIfAbsent("/" + api.optString(name), name);
            }
        }
        URI u = URI.create(host);
        http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Reads src/main/assets/configure.json and /api-data.json, binds to app.api_host. */
    public static ApiServer start() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            JSONObject conf = new JSONObject(Files.readString(Paths.get("src/main/assets/configure.json"), U));
            return new ApiServer(conf, new JSONObject(new String(in.readAllBytes(), U)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        try {
            byte[] b = null;
            if (path.startsWith("/img/")) {
                Path f = Paths.get("stubs/server/img", path.substring(5));
                if (!path.contains("..") && Files.isRegularFile(f)) {
                    b = Files.readAllBytes(f);
                    type = "image/png";
                }
            } else if (routes.containsKey(path)) {
                Object out = answer(routes.get(path), params(ex));
                if (out != null) b = fix(out).toString().getBytes(U);
            }
            if (b == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    // Query parameters; first non-empty value of a key wins.
    private static Map<String, String> params(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        Map<String, String> m = new HashMap<>();
        for (String s : (q == null ? "" : q).split("&")) {
            int i = s.indexOf('=');
            if (i <= 0) continue;
            String v = URLDecoder.decode(s.substring(i + 1), U);
            if (!v.isEmpty()) m.putIfAbsent(URLDecoder.decode(s.substring(0, i), U), v);
        }
        return m;
    }

    private synchronized Object answer(String name, Map<String, String> p) throws JSONException {
        String token = p.get("access_token");
        JSONObject user = token == null ? null : data.optJSONObject("users").optJSONObject(token);
        switch (name) {
            case "activity": {
                if (token != null && user == null) return err("ErrorCode", "NO_ACCESS_TOKEN");
                JSONObject a = find(p.get("password"), p.get("activity_id"));
                if (a == null) return err("ErrorText", "通关密码错误");
                JSONObject o = new JSONObject(a.toString());
                o.remove("prizes");
                Object bg = o.remove("lottery_bg");
                if (bg != null) o.put("act_detail", new JSONObject().put("lottery_bg", url(bg)));
                return o;
            }
            case "is_win": {
                if (user == null) return err("ErrorCode", "NO_ACCESS_TOKEN");
                String id = p.get("activity_id");
                JSONObject a = id == null ? null : find(p.get("co_attend_password"), id);
                if (a == null) return err("ErrorText", "通关密码错误");
                JSONObject o = new JSONObject().put("is_win", "0");
                int draws = user.optInt("draws");
                if (draws > 0) {
                    user.put("draws", draws - 1);
                    JSONArray ps = a.optJSONArray("prizes");
                    double r = ThreadLocalRandom.current().nextDouble(100), sum = 0;
                    for (int i = 0; ps != null && i < ps.length(); i++) {
                        JSONObject pr = ps.getJSONObject(i);
                        sum += pr.optDouble("odds", 0);
                        if (r < sum) {
                            data.getJSONArray("winners").put(new JSONObject().put("user_name", user.optString("name"))
                                    .put("title", pr.optString("title")).put("activity_id", a.optString("id")));
                            o.put("is_win", "1").put("id", pr.optString("id")).put("win_temp_id", "w" + ++wins)
                                    .put("title", pr.optString("title")).put("indexpic", url(pr.opt("indexpic")));
                            break;
                        }
                    }
                }
                return o.put("co_request_probality", a.optString("co_request_probality"));
            }
            case "win_record_now": {
                String id = p.get("activity_id");
                JSONArray w = data.getJSONArray("winners"), out = new JSONArray();
                for (int i = 0; i < w.length(); i++) {
                    JSONObject x = w.getJSONObject(i);
                    if (id == null || id.equals(x.optString("activity_id")))
                        out.put(new JSONObject(x, new String[] {"user_name", "title"}));
                }
                return out;
            }
            case "user_detai":
                if (user == null) return err("ErrorCode", "NO_ACCESS_TOKEN");
                return new JSONObject().put("is_show_lottery_num", "1").put("lottery_num", String.valueOf(user.optInt("draws")));
            case "ad": {
                JSONArray ads = data.getJSONArray("ads"), out = new JSONArray();
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject x = ads.getJSONObject(i);
                    out.put(new JSONObject(x, new String[] {"link"}).put("material", url(x.opt("material"))));
                }
                return out;
            }
            case "weather": {
                JSONObject o = new JSONObject(data.getJSONObject("weather").toString());
                JSONArray d = o.getJSONArray("daily");
                for (int i = 0; i < d.length(); i++) {
                    JSONObject x = d.getJSONObject(i);
                    x.put("icon_d", url(x.opt("icon_d")).put("width", 64).put("height", 64));
                }
                return o;
            }
            default:
                return null;
        }
    }

    // Activity with this pass code (and id, when given).
    private JSONObject find(String pass, String id) {
        JSONArray as = data.optJSONArray("activities");
        for (int i = 0; pass != null && i < as.length(); i++) {
            JSONObject a = as.optJSONObject(i);
            if (pass.equals(a.optString("co_attend_password")) && (id == null || id.equals(a.optString("id")))) return a;
        }
        return null;
    }

    private static JSONObject err(String k, String v) throws JSONException {
        return new JSONObject().put(k, v);
    }

    private static JSONObject url(Object v) throws JSONException {
        return new JSONObject().put("url", v);
    }

    // Copy with every "img/..." string made absolute.
    private Object fix(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, n = new JSONObject();
            for (Iterator<String> k = o.keys(); k.hasNext();) {
                String key = k.next();
                n.put(key, fix(o.get(key)));
            }
            return n;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, n = new JSONArray();
            for (int i = 0; i < a.length(); i++) n.put(fix(a.get(i)));
            return n;
        }
        return v instanceof String && ((String) v).startsWith("img/") ? host + v : v;
    }
}
