/*
 * Stand-in for the account server the app reaches through ApiService, which can't be had here.
 * It serves HTTPS on a loopback port with its own self-signed certificate for localhost (the one
 * the app pins, src/main/res/raw/havellsiot.crt; its key is below), takes and gives JSON under the
 * Gson names of the pojo classes, and answers every endpoint from what it keeps in memory:
 * accounts (e-mail, password, name, admin flag, network), sessions (token to account) and each
 * network (pass phrase, master, users, configuration version and device list).
 * start() runs one per class loader and points the app at it (system property rest.base_api).
 */
package com.lorvivio.havellssmart.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
    private static final String KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgSWMJ7qOtem1PE0at5Mo1ZmxF2i4IMqaQeJ/LTNZvMEChRANCAAR/2PaLjrx8BhZ3ELkFfmN4zdrenAiBsYjtaETvG0xSWdrjZ0toUMjlL46wDgFM7ioiyvOk1Pw9aGKuCBzMIhu0";
    private static final String CERT = "MIIBmzCCAUGgAwIBAgIUSLmCjbQZGUZXkaotQ8xNvDr1mqIwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxNzA3MTAyMFoYDzIxMjYxMTIzMDcxMDIwWjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAR/2PaLjrx8BhZ3ELkFfmN4zdrenAiBsYjtaETvG0xSWdrjZ0toUMjlL46wDgFM7ioiyvOk1Pw9aGKuCBzMIhu0o28wbTAdBgNVHQ4EFgQU/+ECIZCPoexCA9/iQOAR7lesieMwHwYDVR0jBBgwFoAU/+ECIZCPoexCA9/iQOAR7lesieMwGgYDVR0RBBMwEYIJbG9jYWxob3N0hwR/AAABMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgQbo0ZCAshG5sW8/tf+wbuNml/hCJ4DJtSX+dBePR5TYCIQCQq+xlQPNNS332PTQh4YE8EBFzk+CuG2fW8fO5Ta17+Q==";

    private static final List<String> PATHS = Arrays.asList("login", "registeration", "fgp", "logout",
            "getusers", "adduser", "updateuser", "removeUser", "changeMaster", "deleteuser", "saveConfig",
            "getConfig", "getPrivilege");

    private static AccountServer running;

    static class Network {
        final String passPhrase = UUID.randomUUID().toString().replace("-", "");
        final List<Account> users = new ArrayList<>();
        Account master;
        int ver;
        JsonArray config = new JsonArray();
    }

    static class Account {
        String email, password, name;
        boolean admin, gone;
        Network network;
    }

    private final Map<String, Account> accounts = new HashMap<>(); // by e-mail
    private final Map<String, Account> sessions = new HashMap<>(); // by token
    private final Map<String, String> mailbox = new HashMap<>(); // last new password mailed, by e-mail
    private final int port;

    /** Starts the server once (per class loader) and sets rest.base_api to it. */
    public static synchronized AccountServer start() throws Exception {
        if (running == null) {
            running = new AccountServer();
            System.setProperty("rest.base_api", "https://localhost:" + running.port + "/");
        }
        return running;
    }

    private AccountServer() throws Exception {
        char[] pass = "stand-in".toCharArray();
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))), pass, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        // the first provider's TLS: under Robolectric that is Conscrypt, beside which SunJSSE fails
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::exchange);
        server.start();
        port = server.getAddress().getPort();
    }

    /** The new password that "fgp" mailed to this address last, or null. */
    public synchronized String mailTo(String email) {
        return mailbox.get(email);
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if ("POST".equals(ex.getRequestMethod()) && PATHS.contains(path)) {
                out = answer(path, new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                status = 404;
                out = result(false, "Not found");
            }
        } catch (RuntimeException e) {
            status = 400;
            out = result(false, "Bad request: " + e);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject in) {
        switch (path) {
            case "registeration": {
                String email = text(in, "email");
                if (email == null || text(in, "password") == null) return result(false, "Email and password are required");
                if (accounts.containsKey(email)) return result(false, "Email already registered");
                Account a = new Account();
                a.email = email;
                a.password = text(in, "password");
                a.name = text(in, "username");
                a.admin = true;
                join(a, new Network());
                a.network.master = a;
                accounts.put(email, a);
                return result(true, "Account created successfully");
            }
            case "fgp": {
                Account a = accounts.get(text(in, "email"));
                if (a == null) return result(false, "Email not registered");
                a.password = UUID.randomUUID().toString().substring(0, 8);
                mailbox.put(a.email, a.password);
                return result(true, "A new password has been sent to your email");
            }
            case "login": {
                Account a = accounts.get(text(in, "email"));
                if (a == null || !a.password.equals(text(in, "password"))) return result(false, "Invalid email or password");
                String token = UUID.randomUUID().toString();
                sessions.put(token, a);
                JsonObject out = result(true, "Login successful");
                out.addProperty("token", token);
                out.addProperty("networkpassphrase", a.network.passPhrase);
                out.addProperty("username", a.name);
                out.addProperty("isadmin", String.valueOf(a.admin));
                out.addProperty("ismaster", String.valueOf(a.network.master == a));
                return out;
            }
            case "getPrivilege": {
                Account a = sessions.get(text(in, "token"));
                if (a == null) return result(false, "Invalid token");
                JsonObject out = result(true, null);
                out.addProperty("exists", a.gone ? "0" : "1");
                out.addProperty("isadmin", !a.gone && a.admin);
                out.addProperty("ismaster", !a.gone && a.network.master == a);
                return out;
            }
        }
        Account a = sessions.get(text(in, "token"));
        if (a == null || a.gone) return result(false, "Invalid token");
        Network n = a.network;
        switch (path) {
            case "logout":
                sessions.remove(text(in, "token"));
                return result(true, "User logged out!!");
            case "getusers": {
                JsonArray users = new JsonArray();
                for (Account u : n.users) {
                    if (u == a) continue;
                    JsonObject user = new JsonObject();
                    user.addProperty("id", u.email);
                    user.addProperty("isadmin", String.valueOf(u.admin));
                    user.addProperty("name", u.name);
                    users.add(user);
                }
                JsonObject out = result(true, null);
                out.add("users", users);
                return out;
            }
            case "deleteuser":
                if (n.master == a && n.users.size() > 1) return result(false, "Make another user the master before removing the account");
                remove(a);
                return result(true, "User Removed Successfully!!");
            case "getConfig": {
                JsonObject out = result(true, null);
                out.addProperty("ver", String.valueOf(n.ver));
                String ver = text(in, "ver");
                if (!String.valueOf(n.ver).equals(ver == null || ver.isEmpty() ? "0" : ver)) out.add("config", n.config);
                return out;
            }
            case "saveConfig":
                n.ver = Integer.parseInt(text(in, "ver"));
                n.config = in.getAsJsonArray("config");
                return result(true, "Configuration saved");
        }
        // the rest are the master's
        if (n.master != a) return result(false, "Only the master can manage users");
        if (path.equals("adduser")) {
            Account u = accounts.get(text(in, "client_email_id"));
            if (u == null) return result(false, "User not registered");
            if (u.network == n) return result(false, "User already added");
            if (u.network.users.size() > 1) return result(false, "User belongs to another network");
            join(u, n);
            u.admin = "true".equals(text(in, "isadmin"));
            return result(true, "User added successfully");
        }
        Account u = accounts.get(text(in, "id"));
        if (u == null || u.network != n || u == a) return result(false, "User not found");
        switch (path) {
            case "updateuser":
                u.admin = "true".equals(text(in, "isadmin"));
                return result(true, "User updated successfully");
            case "removeUser":
                remove(u);
                return result(true, "User removed successfully");
            case "changeMaster":
                n.master = u;
                u.admin = true;
                return result(true, "Master changed successfully");
        }
        throw new IllegalArgumentException(path);
    }

    private static void join(Account a, Network n) {
        a.network = n;
        n.users.add(a);
    }

    /** The account is gone: its sessions stay known so that getPrivilege can say it no longer exists. */
    private void remove(Account a) {
        a.gone = true;
        a.network.users.remove(a);
        accounts.remove(a.email);
    }

    private static String text(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject result(boolean valid, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("valid", String.valueOf(valid));
        if (message != null) out.addProperty("message", message);
        return out;
    }
}
