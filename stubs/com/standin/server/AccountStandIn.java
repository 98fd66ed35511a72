package com.standin.server;

import com.standin.server.StandInServer.Request;
import com.standin.server.StandInServer.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the account (sign-in) service, plain: it creates guest and e-mail accounts, checks
 * the password it was given, keeps which third-party accounts are bound to a game guest id,
 * binds and unbinds, and answers in the shape the account SDK parses.
 */
public final class AccountStandIn {
    static final String HOST = "ul.sdkhost.example";
    static final String API = "/api/v1";

    /** A player: game guest id, product, token, e-mail account and bound third-party ids. */
    public static final class Player {
        public String ggid;
        public String pdtid;
        public String atoken;
        public String email;
        public String password;
        public String verifyEmail = "";
        public final Map<String, String> thirdIds = new ConcurrentHashMap<>();
    }

    public static final Map<String, Player> players = new ConcurrentHashMap<>();
    /** E-mails asked to be verified, each {ggid, e-mail}. */
    public static final List<String[]> verifyMails = Collections.synchronizedList(new ArrayList<>());
    /** Password reset mails: {account, verified mailbox}. */
    public static final List<String[]> lookupMails = Collections.synchronizedList(new ArrayList<>());

    private AccountStandIn() {
    }

    static void register() {
        StandInServer.on(HOST, API + "/guest/register", r -> {
            String chars = r.headers.getOrDefault("vid-validate-chars", "");
            String key = r.headers.getOrDefault("vid-validate-key", "");
            if (!AnalyticsStandIn.md5(chars + ":" + key).equals(r.headers.get("vid-validate-code"))) {
                return fail(20001, "validation failed");
            }
            return answer(newPlayer(r));
        });
        StandInServer.on(HOST, API + "/guest/login", r -> {
            Player p = players.get(r.param("gameGuestId"));
            return p == null ? fail(20201, "user not exist") : answer(p);
        });
        StandInServer.on(HOST, API + "/account/login", r -> {
            Player p = byEmail(r.param("account"));
            if (p == null) {
                return fail(20201, "user not exist");
            }
            return p.password.equals(r.param("password")) ? answer(p) : fail(20302, "wrong password");
        });
        StandInServer.on(HOST, API + "/account/registerOrBind", r -> {
            if (byEmail(r.param("email")) != null) {
                return fail(20504, "user exists");
            }
            Player p = players.get(r.param("gameGuestId"));
            if (p == null) {
                p = newPlayer(r);
            }
            p.email = r.param("email");
            p.password = r.param("password");
            return answer(p);
        });
        StandInServer.on(HOST, API + "/account/lookupPassword", r -> {
            Player p = byEmail(r.param("account"));
            if (p == null) {
                return fail(20201, "user not exist");
            }
            if (p.verifyEmail.isEmpty()) {
                return fail(20705, "no verified mailbox");
            }
            lookupMails.add(new String[]{p.email, p.verifyEmail});
            return new Response(200, new JSONObject().put("success", true).put("code", 0).put("message", "SUCCESS").toString());
        });
        StandInServer.on(HOST, API + "/account/verifyEmail", r -> {
            Player p = players.get(r.param("gameGuestId"));
            if (p == null || !r.param("account").equals(p.email)) {
                return fail(20706, "account and mailbox do not match");
            }
            p.verifyEmail = r.param("email");
            verifyMails.add(new String[]{p.ggid, p.verifyEmail});
            return new Response(200, new JSONObject().put("success", true).put("code", 0).put("message", "SUCCESS").toString());
        });
        for (String[] third : new String[][]{{"facebook", "fbUserId", "name"}, {"google", "idToken", "email"}, {"twitter", "token", "name"}}) {
            StandInServer.on(HOST, API + "/third/" + third[0], r -> loginOrBind(r, third[0], r.param(third[1]), third[2]));
            StandInServer.on(HOST, API + "/third/" + third[0] + "/unbind", r -> unbind(r, third[0]));
        }
        StandInServer.on("sdk-api.example", API + "/third/fbUltlogin", r -> {
            Player p = players.get(r.param("gameGuestId"));
            if (p == null) {
                return fail(20201, "user not exist");
            }
            return p.thirdIds.containsKey("facebook") ? answer(p) : fail(20105, "no Facebook account bound");
        });
    }

    /** Logs in or binds; the answer names the third-party account under its field (name or e-mail). */
    private static Response loginOrBind(Request r, String kind, String thirdId, String field) throws Exception {
        Player p = players.get(r.param("gameGuestId"));
        String signedRequest = r.param("signedRequest");
        if (p == null && signedRequest.startsWith("sr-")) {
            p = players.get(signedRequest.substring(3));
        }
        Player owner = null;
        for (Player other : players.values()) {
            if (thirdId.equals(other.thirdIds.get(kind))) {
                owner = other;
            }
        }
        if (p != null && owner != null && owner != p) {
            return fail(20106, "bound to another player");
        }
        if (p == null) {
            p = owner != null ? owner : newPlayer(r);
        }
        p.thirdIds.put(kind, thirdId);
        String shown = Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + " user " + thirdId;
        return ok(data(p).put(kind, new JSONObject().put(field, shown)));
    }

    private static Response unbind(Request r, String kind) throws Exception {
        Player p = byToken(r.param("atoken"));
        if (p == null && kind.equals("facebook")) {
            for (Player other : players.values()) {
                if (r.param("fbUserId").equals(other.thirdIds.get(kind))) {
                    p = other;
                }
            }
        }
        if (p == null || p.thirdIds.remove(kind) == null) {
            return fail(20105, "not bound");
        }
        return new Response(200, new JSONObject().put("success", true).put("code", 0).toString());
    }

    private static Player newPlayer(Request r) {
        Player p = new Player();
        p.ggid = "g" + (players.size() + 1);
        p.pdtid = r.param("pdtid");
        p.atoken = UUID.randomUUID().toString();
        players.put(p.ggid, p);
        return p;
    }

    private static Player byEmail(String email) {
        for (Player p : players.values()) {
            if (email.equals(p.email)) {
                return p;
            }
        }
        return null;
    }

    private static Player byToken(String atoken) {
        for (Player p : players.values()) {
            if (atoken.equals(p.atoken)) {
                return p;
            }
        }
        return null;
    }

    private static Response fail(int code, String message) throws Exception {
        return new Response(200, new JSONObject().put("success", false).put("code", code).put("message", message).toString());
    }

    private static Response answer(Player p) throws Exception {
        return ok(data(p));
    }

    private static JSONObject data(Player p) throws Exception {
        JSONObject guest = new JSONObject().put("gameGuestId", p.ggid).put("pdtid", p.pdtid)
                .put("bindVid", p.email != null).put("bindFb", p.thirdIds.containsKey("facebook"))
                .put("bindGoogle", p.thirdIds.containsKey("google")).put("bindTwitter", p.thirdIds.containsKey("twitter"))
                .put("isVerifiedEmail", !p.verifyEmail.isEmpty()).put("verifyEmail", p.verifyEmail);
        return new JSONObject().put("atoken", p.atoken).put("signedRequest", "sr-" + p.ggid).put("gameGuest", guest);
    }

    private static Response ok(JSONObject data) throws Exception {
        return new Response(200, new JSONObject().put("success", true).put("code", 0).put("message", "SUCCESS")
                .put("data", data).toString());
    }
}
