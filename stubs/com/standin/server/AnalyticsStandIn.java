package com.standin.server;

import com.standin.server.StandInServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the analytics server: registers devices and hands out user ids, keeps the events it
 * is sent, answers the app config, conversion and pay-user-layer queries from the data it holds,
 * and records install reports and the users' attribution ids.
 */
public final class AnalyticsStandIn {
    static final String HOST = "api.analytics.example";
    /** The secret shared with the SDK for signing pay-user-layer queries. */
    private static final String SIGN_SECRET = "aly-secret-key";

    /** Known products: product id to app secret. */
    public static final Map<String, String> products = new ConcurrentHashMap<>(Map.of("demo-product", "demo-secret"));
    /** Device id to the user id given to it. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** Received events, each {user id, event name, decoded value, decoded extra}. */
    public static final List<String[]> events = Collections.synchronizedList(new ArrayList<>());
    /** Event keys switched off in each product's app config. */
    public static final Map<String, Set<String>> switchedOff = new ConcurrentHashMap<>();
    /** Pay user layer of each user id. */
    public static final Map<String, String> payUserLayers = new ConcurrentHashMap<>();
    /** Attribution id of each user id. */
    public static final Map<String, String> attributionIds = new ConcurrentHashMap<>();
    /** Login traces, their parameters. */
    public static final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<>());
    /** Log reports, their parameters. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** Time in front of each user, in milliseconds, and each reported stretch {user, millis}. */
    public static final Map<String, Long> durationTotals = new ConcurrentHashMap<>();
    public static final List<String[]> durations = Collections.synchronizedList(new ArrayList<>());
    /** App config requests, their parameters. */
    public static final List<Map<String, String>> configs = Collections.synchronizedList(new ArrayList<>());
    /** The customer id that each user's device registered with. */
    public static final Map<String, String> customerIds = new ConcurrentHashMap<>();
    /** Install reports, their parameters. */
    public static final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());

    private AnalyticsStandIn() {
    }

    public static void switchOff(String productId, String eventKey) {
        switchedOff.computeIfAbsent(productId, p -> Collections.synchronizedSet(new HashSet<>())).add(eventKey);
    }

    static void register() {
        StandInServer.on(HOST, "/v1/device", r -> {
            String product = r.param("product_id");
            String secret = products.get(product);
            if (secret == null || !md5(product + secret).equals(r.param("sign"))) {
                return new Response(200, new JSONObject().put("success", false).put("message", "unknown product or bad sign").toString());
            }
            String userId = users.computeIfAbsent(r.param("device_id"), d -> "u" + (users.size() + 1));
            if (!r.param("customer_id").isEmpty()) {
                customerIds.put(userId, r.param("customer_id"));
            }
            return new Response(200, new JSONObject().put("success", true).put("user_id", userId).put("status", 200).toString());
        });
        StandInServer.on(HOST, "/v1/config", r -> {
            configs.add(new TreeMap<>(r.params));
            JSONObject off = new JSONObject();
            for (String key : switchedOff.getOrDefault(r.param("app_key"), Set.of())) {
                off.put(key, new JSONObject().put("enable", "0"));
            }
            return new Response(200, new JSONObject().put("value", r.param("app_key")).put("events", off).toString());
        });
        StandInServer.on(HOST, "/v1/events", r -> {
            JSONArray accepted = new JSONArray();
            if (users.containsValue(r.param("user_id"))) {
                JSONArray batch = new JSONArray(r.text());
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    String[] fields = event.getString("value").split("\u0001");
                    if (fields.length >= 5) {
                        events.add(new String[]{r.param("user_id"), fields[3], decode(fields[4]), fields.length > 5 ? decode(fields[5]) : ""});
                        accepted.put(event.getLong("id"));
                    }
                }
            }
            return new Response(200, new JSONObject().put("accepted", accepted).toString());
        });
        StandInServer.on(HOST, "/v1/campaign", r -> {
            if (!r.param("token").equals(products.get(r.param("product_id")))) {
                return new Response(200, new JSONObject().put("code", 401).toString());
            }
            JSONObject conversion = new JSONObject(decode(r.text().trim()));
            String campaign = "Non-organic".equalsIgnoreCase(conversion.optString("af_status"))
                    ? conversion.optString("campaign", "unknown") : "organic";
            return answer("SCTYPE_CAMPAIGN_OUT", campaign);
        });
        StandInServer.on(HOST, "/v1/payuserlayer", r -> {
            TreeMap<String, String> signed = new TreeMap<>(r.params);
            String sign = signed.remove("sign");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            text.append("&secret_key=").append(SIGN_SECRET);
            if (!md5(text.toString()).toUpperCase().equals(sign)) {
                return new Response(200, new JSONObject().put("code", 403).toString());
            }
            String layer = payUserLayers.get(r.param("id"));
            return layer == null ? new Response(200, new JSONObject().put("code", 404).toString())
                    : answer("PAY_USER_LAYER_OUT_V1", layer);
        });
        StandInServer.on(HOST, "/v1/user/params", r -> {
            if (!r.param("pf").isEmpty()) {
                attributionIds.put(r.param("token"), r.param("pf"));
            }
            return new Response(200, new JSONObject().put("code", 200).toString());
        });
        StandInServer.on("accountkit.analytics.example", "/v1.0/account/trace", r -> {
            boolean known = users.containsValue(r.param("user_id")) && !r.param("game_account_id").isEmpty();
            if (known) {
                logins.add(new TreeMap<>(r.params));
            }
            return new Response(200, new JSONObject().put("code", known ? 200 : 400)
                    .put("status", known ? "success" : "unknown user").toString());
        });
        StandInServer.on("ssl08.analytics.example", "/p/ggdirect", r -> {
            reports.add(new TreeMap<>(r.params));
            return new Response(200, new JSONObject().put("code", 200).toString());
        });
        StandInServer.on(HOST, "/v1/duration/query", AnalyticsStandIn::duration);
        StandInServer.on(HOST, "/v1/duration/report", AnalyticsStandIn::duration);
        StandInServer.on("collector.example", "/install", r -> {
            installs.add(new TreeMap<>(r.params));
            return new Response(200, new byte[0], "text/plain");
        });
    }

    /** Checks the sign (MD5 of app key, user and app secret), adds a reported stretch, answers the total. */
    private static Response duration(StandInServer.Request r) throws Exception {
        String user = r.param("user_id");
        String secret = products.get(r.param("app_key"));
        if (secret == null || !md5(r.param("app_key") + user + secret).equals(r.param("sign"))) {
            return new Response(403, new JSONObject().put("message", "bad sign").toString());
        }
        if (!r.param("duration").isEmpty()) {
            durations.add(new String[]{user, r.param("duration")});
            durationTotals.merge(user, Long.parseLong(r.param("duration")), Long::sum);
        }
        return new Response(200, new JSONObject().put("total", durationTotals.getOrDefault(user, 0L)).toString());
    }

    private static Response answer(String key, String value) throws Exception {
        JSONObject data = new JSONObject().put(key, new JSONObject().put("val", value));
        return new Response(200, new JSONObject().put("code", 200).put("data", data).toString());
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
