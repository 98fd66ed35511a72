/*
 * Registers JSON endpoints under one host and API prefix with StandInServer. register must run
 * before any request: it loads the data file into the static data field, which every handler
 * reads, including the app-key check in on. Successful answers wrap their result in an envelope
 * with code 0 and message SUCCESS. fail keeps HTTP 200 and puts its own code in the body, while
 * exceptions such as ticket's IllegalArgumentException are left to the dispatcher. Feedback with
 * an empty orderId creates a ticket and otherwise appends to the caller's ticket; reading its
 * detail clears the unread flag that reply sets and turns PROCESSED into PROCESSED_READ. Uploads
 * are read as ISO-8859-1, so each byte maps to one char and back unchanged, and are kept in files,
 * which the /file endpoint serves at the URLs that urls builds. Feedback's matchFaqs are the FAQs
 * whose localized title has a word longer than three characters that appears in the lowercased
 * content.
 */
package com.standin.server;

import com.standin.server.StandInServer.Request;
import com.standin.server.StandInServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the customer service server. Products, FAQ types, FAQs, system messages and notices
 * come from stubs/cservice-data.json; tickets with their pictures, appended messages,
 * confirmations and evaluations are kept in memory, and {@link #reply} adds an agent's answer.
 */
public final class CServiceStandIn {
    static final String HOST = "api.cservice.example";
    static final String API = "/api/v1";
    private static JSONObject data;

    /** A ticket: its owner, fields as the SDK parses them, and whether a reply is unread. */
    public static final class Ticket {
        public long id;
        public String uid;
        public int pdtid;
        public String type;
        public String title;
        public String status = "WAITING";
        public String evaluated = "unknown";
        public boolean unreadReply;
        public final JSONArray chats = new JSONArray();
        public JSONObject extra;
    }

    public static final Map<Long, Ticket> tickets = new ConcurrentHashMap<>();
    /** Uploaded files' names, FAQ ratings {faqId, helped} and read messages {uid:id}. */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    public static final List<String[]> faqRatings = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> readMessages = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1000);

    private CServiceStandIn() {
    }

    /** The agent answers the ticket, with videos at the given URLs if any: the player has a reply to read. */
    public static void reply(long ticketId, String text, String... videos) throws Exception {
        Ticket t = tickets.get(ticketId);
        t.chats.put(chat("answer", text, new JSONArray(), new JSONArray(List.of(videos))));
        t.status = "PROCESSED";
        t.unreadReply = true;
    }

    static void register() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"),
                "cservice-data.json")), StandardCharsets.UTF_8));
        on("/product/config", r -> {
            JSONObject product = product(r);
            return ok(new JSONObject().put("uiColor", product.getString("uiColor"))
                    .put("submitModel", product.getString("submitModel")).put("types", data.getJSONArray("types")));
        });
        on("/question/types", r -> ok(data.getJSONArray("types")));
        on("/question/faqs", r -> ok(faqs(r, f -> f.getString("typeId").equals(r.param("typeId")))));
        on("/question/faqs/search", r -> {
            String keyword = r.param("keyword").toLowerCase();
            return ok(faqs(r, f -> f.getString("title").toLowerCase().contains(keyword)));
        });
        on("/question/faq", r -> {
            JSONArray found = faqs(r, f -> f.getString("id").equals(r.param("faqId")));
            return found.length() == 0 ? fail(404, "no such faq") : ok(found.getJSONObject(0));
        });
        on("/question/faq/evaluate", r -> {
            JSONObject body = new JSONObject(r.text());
            faqRatings.add(new String[]{body.getString("faqId"), String.valueOf(body.getBoolean("isHelp"))});
            return ok("");
        });
        on("/question/upload", CServiceStandIn::upload);
        StandInServer.on(HOST, API + "/file", r -> files.containsKey(r.param("name"))
                ? new Response(200, files.get(r.param("name")), "application/octet-stream") : fail(404, "no such file"));
        on("/question/feedback", CServiceStandIn::feedback);
        on("/question/detail", r -> {
            Ticket t = ticket(r, Long.parseLong(r.param("orderId")));
            t.unreadReply = false;
            if (t.status.equals("PROCESSED")) {
                t.status = "PROCESSED_READ";
            }
            return ok(new JSONObject().put("id", t.id).put("title", t.title).put("type", t.type).put("status", t.status)
                    .put("evaluated", t.evaluated).put("chats", t.chats));
        });
        on("/question/history", r -> {
            JSONArray list = new JSONArray();
            for (Ticket t : tickets.values()) {
                if (t.uid.equals(r.param("uid"))) {
                    list.put(new JSONObject().put("id", t.id).put("status", t.status).put("title", t.title).put("pdtid", t.pdtid));
                }
            }
            return ok(list);
        });
        on("/question/newReply", r -> ok(tickets.values().stream().anyMatch(t -> t.uid.equals(r.param("uid")) && t.unreadReply)));
        on("/question/evaluate", r -> {
            JSONObject body = new JSONObject(r.text());
            ticket(r, body.getLong("orderId")).evaluated = body.getBoolean("satisfied") ? "satisfied" : "unsatisfied";
            return ok("");
        });
        on("/question/finish", r -> {
            ticket(r, new JSONObject(r.text()).getLong("orderId")).status = "CLOSED";
            return ok("");
        });
        on("/system/messages", r -> {
            JSONArray list = new JSONArray();
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = new JSONObject(messages.getJSONObject(i).toString());
                list.put(m.put("status", readMessages.contains(r.param("uid") + ":" + m.getString("id")) ? "READ" : "UNREAD"));
            }
            return ok(list);
        });
        on("/system/message", r -> {
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("id").equals(r.param("msgId"))) {
                    readMessages.add(r.param("uid") + ":" + r.param("msgId"));
                    return ok(messages.getJSONObject(i));
                }
            }
            return fail(404, "no such message");
        });
        on("/system/notices", r -> ok(data.getJSONArray("notices")));
    }

    private interface Route {
        Response handle(Request r) throws Exception;
    }

    /** Every request must name a known app key. */
    private static void on(String path, Route route) {
        StandInServer.on(HOST, API + path, r -> data.getJSONObject("products").has(r.param("appKey"))
                ? route.handle(r) : fail(1001, "unknown app key"));
    }

    private static JSONObject product(Request r) throws Exception {
        return data.getJSONObject("products").getJSONObject(r.param("appKey"));
    }

    private interface Filter {
        boolean test(JSONObject faq) throws Exception;
    }

    /** The FAQs that pass the filter, with their title and text answer in the language asked for. */
    private static JSONArray faqs(Request r, Filter filter) throws Exception {
        String language = Map.of("ZHSIMPLE", "ZhSimple", "ZHTrandition", "Zh").getOrDefault(r.param("language"), "En");
        JSONArray all = data.getJSONArray("faqs");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject faq = new JSONObject(all.getJSONObject(i).toString());
            faq.put("title", faq.getString("question" + language));
            if (faq.getString("format").equals("text")) {
                faq.put("content", faq.getString("answer" + language));
            }
            if (filter.test(faq)) {
                found.put(faq);
            }
        }
        return found;
    }

    private static Ticket ticket(Request r, long id) {
        Ticket t = tickets.get(id);
        if (t == null || !t.uid.equals(r.param("uid"))) {
            throw new IllegalArgumentException("no such ticket");
        }
        return t;
    }

    /** Keeps each uploaded file of the multipart body under a new name. */
    private static Response upload(Request r) throws Exception {
        JSONArray pics = new JSONArray();
        JSONArray videos = new JSONArray();
        String boundary = r.headers.get("content-type").replaceAll(".*boundary=", "");
        Matcher m = Pattern.compile("filename=\"([^\"]+)\"[^\\n]*\\n(?:[^\\n]+\\n)*?\\r\\n(.*?)\\r\\n--" + Pattern.quote(boundary),
                Pattern.DOTALL).matcher(new String(r.body, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            String name = nextId.incrementAndGet() + "_" + m.group(1);
            uploads.add(name);
            files.put(name, m.group(2).getBytes(StandardCharsets.ISO_8859_1));
            (name.toLowerCase().endsWith(".mp4") ? videos : pics).put(name);
        }
        return ok(new JSONObject().put("picName", pics).put("videoName", videos));
    }

    /** The URLs at which the stand-in serves uploaded files. */
    private static JSONArray urls(JSONArray names) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            urls.put("https://" + HOST + API + "/file?name=" + names.getString(i));
        }
        return urls;
    }

    private static Response feedback(Request r) throws Exception {
        JSONObject body = new JSONObject(r.text());
        String orderId = body.getString("orderId");
        Ticket t;
        if (orderId.isEmpty()) {
            t = new Ticket();
            t.id = nextId.incrementAndGet();
            t.uid = r.param("uid");
            t.pdtid = product(r).getInt("pdtid");
            t.type = String.valueOf(body.getInt("qaType"));
            String content = body.getString("content");
            t.title = content.length() > 30 ? content.substring(0, 30) : content;
            t.extra = body.getJSONObject("extra");
            tickets.put(t.id, t);
        } else {
            t = ticket(r, Long.parseLong(orderId));
            t.status = "WAITING_APPEND";
        }
        t.chats.put(chat("ask", body.getString("content"), urls(body.getJSONArray("pics")), urls(body.getJSONArray("videos"))));
        String words = body.getString("content").toLowerCase();
        JSONArray matched = faqs(r, f -> {
            for (String word : f.getString("title").toLowerCase().split("\\W+")) {
                if (word.length() > 3 && words.contains(word)) {
                    return true;
                }
            }
            return false;
        });
        return new Response(200, new JSONObject().put("code", 0).put("message", "SUCCESS")
                .put("data", new JSONObject().put("id", String.valueOf(t.id)).put("matchFaqs", matched)).toString());
    }

    private static JSONObject chat(String send, String text, JSONArray pics, JSONArray videos) throws Exception {
        return new JSONObject().put("send", send).put("original", text).put("time", String.valueOf(System.currentTimeMillis()))
                .put("pic", pics).put("video", videos);
    }

    private static Response ok(Object value) throws Exception {
        return new Response(200, new JSONObject().put("code", 0).put("message", "SUCCESS").put("data", value).toString());
    }

    private static Response fail(int code, String message) throws Exception {
        return new Response(200, new JSONObject().put("code", code).put("message", message).toString());
    }
}
