// Stands in for the hosting servers the program talks to: GitHub (web OAuth and REST v3), GitLab (REST v4), Bitbucket Cloud
// (OAuth and REST 1.0/2.0), Bitbucket Server (REST 1.0), JIRA (REST 2) and Gravatar; one local HTTP server that keeps its state.
package norterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

// Point the program at it: a GitHub account's web URL http://127.0.0.1:PORT/ and API URL http://127.0.0.1:PORT/api/v3/,
// a GitLab account's API URL http://127.0.0.1:PORT/api/v4/, a Bitbucket Server URI http://127.0.0.1:PORT/, the setting
// bitbucket.url=http://127.0.0.1:PORT, a JIRA URL http://127.0.0.1:PORT/ and avatar.serverUrl=http://127.0.0.1:PORT/avatar/{0}.jpg?s={1}.
public final class HostingStandIn {

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> otpCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> user
    private final Map<String, String> oauthCodes = new HashMap<>();      // code -> user
    private final Map<String, String> refreshTokens = new HashMap<>();   // refresh token -> user
    private final Map<String, JSONObject> repositories = new LinkedHashMap<>(); // "github:o/r", "gitlab:g/p", "bitbucket:o/r", "stash:P/r"
    private final Map<String, List<JSONObject>> items = new HashMap<>(); // "<repo key>|pulls" etc.
    private final Map<String, JSONObject> issues = new LinkedHashMap<>();
    private final Map<String, Integer> avatarRequests = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);

    public HostingStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        HostingStandIn standIn = new HostingStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        for (int i = 1; i < args.length; i++) {
            String[] userAndPassword = args[i].split(":", 2);
            standIn.addUser(userAndPassword[0], userAndPassword.length > 1 ? userAndPassword[1] : "");
        }
        standIn.start();
        System.out.println("Hosting stand-in at " + standIn.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @NotNull
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- state set up by a test (or by the API itself)

    public synchronized void addUser(@NotNull String user, @NotNull String password) {
        passwords.put(user, password);
    }

    // the user's token requests need this two-factor code
    public synchronized void requireOtp(@NotNull String user, @NotNull String code) {
        otpCodes.put(user, code);
    }

    @NotNull
    public synchronized String createToken(@NotNull String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    @NotNull
    public synchronized String createRefreshToken(@NotNull String user) {
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, user);
        return token;
    }

    public synchronized void revokeToken(@NotNull String token) {
        tokens.remove(token);
    }

    // kind: github, gitlab, bitbucket or stash; path: owner/name (project/slug for stash)
    @NotNull
    public synchronized JSONObject addRepository(@NotNull String kind, @NotNull String path, @Nullable String parentPath) {
        String[] parts = path.split("/", 2);
        JSONObject repo = new JSONObject();
        repo.put("id", (long) ids.getAndIncrement());
        repo.put("name", parts[1]);
        repo.put("slug", parts[1]);
        repo.put("full_name", path);
        repo.put("path_with_namespace", path);
        JSONObject owner = new JSONObject();
        owner.put("login", parts[0]);
        owner.put("username", parts[0]);
        owner.put("key", parts[0]);
        repo.put("owner", owner);
        repo.put("project", owner);
        repo.put("fork", parentPath != null);
        repo.put("web_url", getUrl() + path);
        repo.put("html_url", getUrl() + path);
        repo.put("clone_url", getUrl() + path + ".git");
        if (parentPath != null) {
            repo.put("parent", repositories.get(kind + ":" + parentPath));
        }
        repositories.put(kind + ":" + path, repo);
        return repo;
    }

    public synchronized void addBranch(@NotNull String kind, @NotNull String path, @NotNull String branch, @NotNull String sha) {
        JSONObject commit = new JSONObject();
        commit.put("sha", sha);
        JSONObject json = new JSONObject();
        json.put("name", branch);
        json.put("commit", commit);
        list(kind + ":" + path + "|branches").add(json);
    }

    @NotNull
    public synchronized JSONObject addIssue(@NotNull String key, @NotNull String summary, @NotNull String description, @Nullable String assignee) {
        JSONObject fields = new JSONObject();
        fields.put("summary", summary);
        fields.put("description", description);
        fields.put("assignee", assignee != null ? userJson(assignee) : null);
        fields.put("resolution", null);
        JSONObject issue = new JSONObject();
        issue.put("id", String.valueOf(ids.getAndIncrement()));
        issue.put("key", key);
        issue.put("fields", fields);
        issues.put(key, issue);
        return issue;
    }

    // pulls, comments, issues/<n>/comments, pulls/<n>/comments, merge_requests, ... of a repository
    @NotNull
    public synchronized List<JSONObject> getItems(@NotNull String kind, @NotNull String path, @NotNull String what) {
        return new ArrayList<>(list(kind + ":" + path + "|" + what));
    }

    @Nullable
    public synchronized JSONObject getIssue(@NotNull String key) {
        return issues.get(key);
    }

    public synchronized int getAvatarRequests(@NotNull String md5) {
        return avatarRequests.getOrDefault(md5, 0);
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (path.startsWith("/avatar/")) {
                    avatar(exchange, path.substring("/avatar/".length()).replaceFirst("\\..*$", ""), query);
                }
                else if (path.startsWith("/login/oauth/") || path.equals("/site/oauth2/access_token")) {
                    oauth(exchange, path, query, parseForm(body));
                }
                else if (path.startsWith("/api/v3/")) {
                    gitHub(exchange, path.substring("/api/v3/".length()), query, body);
                }
                else if (path.startsWith("/api/v4/")) {
                    // raw: a project id "group%2Fname" keeps its slash encoded
                    gitLab(exchange, exchange.getRequestURI().getRawPath().substring("/api/v4/".length()), query, body);
                }
                else if (path.startsWith("/api/1.0/") || path.startsWith("/api/2.0/")) {
                    bitbucket(exchange, path.substring("/api/".length()), query);
                }
                else if (path.startsWith("/rest/api/1.0/")) {
                    bitbucketServer(exchange, path.substring("/rest/api/1.0/".length()), query, body);
                }
                else if (path.startsWith("/rest/api/2/")) {
                    jira(exchange, path.substring("/rest/api/2/".length()), query, body);
                }
                else {
                    error(exchange, 404, "Not Found");
                }
            }
        }
        catch (ParseException | RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        }
        finally {
            exchange.close();
        }
    }

    private void avatar(HttpExchange exchange, String md5, Map<String, String> query) throws IOException {
        avatarRequests.merge(md5, 1, Integer::sum);
        // The size is clamped to 1..512, and the picture is one flat colour taken from the
        // hashCode of the hash string, so the same hash always gives the same colour. Gravatar
        // instead serves the account's picture or a default image, and allows larger sizes.
        int size = Math.max(1, Math.min(512, Integer.parseInt(query.getOrDefault("s", "80"))));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(md5.hashCode()).getRGB();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        send(exchange, 200, "image/jpeg", bytes.toByteArray());
    }

    private void oauth(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) throws IOException {
        if (path.equals("/login/oauth/authorize")) {
            // the user is taken as logged in: the first one known
            String user = passwords.keySet().stream().findFirst().orElse(null);
            if (user == null) {
                error(exchange, 403, "No user to log in");
                return;
            }
            String code = UUID.randomUUID().toString();
            oauthCodes.put(code, user);
            String redirect = query.get("redirect_uri");
            if (redirect != null) {
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + (query.containsKey("state") ? "&state=" + query.get("state") : ""));
                send(exchange, 302, "text/plain", new byte[0]);
            }
            else {
                send(exchange, 200, "text/plain", ("code=" + code).getBytes(StandardCharsets.UTF_8));
            }
        }
        else if (path.equals("/login/oauth/access_token")) {
            String user = oauthCodes.remove(form.getOrDefault("code", ""));
            if (user == null) {
                send(exchange, 200, "application/x-www-form-urlencoded", "error=bad_verification_code".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/x-www-form-urlencoded", ("access_token=" + createToken(user) + "&token_type=bearer").getBytes(StandardCharsets.UTF_8));
        }
        else {
            String refreshToken = form.getOrDefault("refresh_token", "");
            String user = refreshTokens.get(refreshToken);
            if (!"refresh_token".equals(form.get("grant_type")) || user == null) {
                JSONObject json = new JSONObject();
                json.put("error", "invalid_grant");
                json.put("error_description", "Invalid refresh_token");
                json(exchange, 400, json);
                return;
            }
            JSONObject json = new JSONObject();
            json.put("access_token", createToken(user));
            json.put("refresh_token", refreshToken);
            // expires_in is only a fixed number in the reply. Tokens made by createToken never
            // expire here and stay valid until revokeToken, whereas Bitbucket Cloud access tokens
            // do expire.
            json.put("expires_in", 3600L);
            json(exchange, 200, json);
        }
    }

    private void gitHub(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException, ParseException {
        String method = method(exchange);
        if (path.equals("authorizations") && method.equals("POST")) {
            String user = basicUser(exchange);
            if (user == null) {
                error(exchange, 401, "Bad credentials");
                return;
            }
            String otp = otpCodes.get(user);
            if (otp != null && !otp.equals(exchange.getRequestHeaders().getFirst("X-GitHub-OTP"))) {
                exchange.getResponseHeaders().set("X-GitHub-OTP", "required; app");
                error(exchange, 401, "Must specify two-factor authentication OTP code.");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("id", (long) ids.getAndIncrement());
            json.put("token", createToken(user));
            json.put("note", parse(body).get("note"));
            json(exchange, 201, json);
            return;
        }
        String user = authorizedUser(exchange);
        if (user == null) {
            error(exchange, 401, "Bad credentials");
            return;
        }
        String[] p = path.split("/");
        if (path.equals("user")) {
            json(exchange, 200, userJson(user));
        }
        else if (path.equals("user/repos") && method.equals("GET")) {
            page(exchange, owned("github:" + user + "/"), r -> true, query, "page");
        }
        else if (path.equals("user/repos") && method.equals("POST")) {
            json(exchange, 201, addRepository("github", user + "/" + parse(body).get("name"), null));
        }
        else if (p.length >= 3 && p[0].equals("repos")) {
            String key = "github:" + p[1] + "/" + p[2];
            JSONObject repo = repositories.get(key);
            String rest = path.substring(("repos/" + p[1] + "/" + p[2]).length()).replaceFirst("^/", "");
            if (repo == null) {
                error(exchange, 404, "Not Found");
            }
            else if (rest.isEmpty()) {
                json(exchange, 200, repo);
            }
            else if (rest.equals("pulls") && method.equals("POST")) {
                json(exchange, 201, createPullRequest(key, repo, parse(body), user));
            }
            else if (method.equals("GET")) {
                // Any other GET below a repository answers with a paged array from the item store.
                // The array is empty when nothing was added, even for a single-item path such as
                // pulls/1, where GitHub returns one object or 404.
                String state = query.get("state");
                page(exchange, list(key + "|" + rest), pr -> state == null || state.equals("all") || state.equals(pr.get("state")), query, "page");
            }
            else if (p.length == 5 && p[3].equals("pulls") && method.equals("PATCH")) {
                JSONObject pr = find(list(key + "|pulls"), "number", Long.parseLong(p[4]));
                pr.putAll(parse(body));
                json(exchange, 200, pr);
            }
            else if (p.length == 6 && p[3].equals("pulls") && p[5].equals("merge") && method.equals("PUT")) {
                JSONObject pr = find(list(key + "|pulls"), "number", Long.parseLong(p[4]));
                // A sha sent in the body is not compared here, so a stale head still merges;
                // GitHub answers 409 when the given sha differs from the pull request head.
                if (!"open".equals(pr.get("state"))) {
                    error(exchange, 405, "Pull Request is not mergeable");
                    return;
                }
                pr.put("state", "closed");
                pr.put("merged", true);
                pr.put("merge_commit_message", parse(body).get("commit_message"));
                JSONObject json = new JSONObject();
                json.put("merged", true);
                json.put("message", "Pull Request successfully merged");
                json(exchange, 200, json);
            }
            else if (method.equals("POST")) {
                // a comment or review on an issue or pull request
                JSONObject comment = parse(body);
                // Every other POST below a repository is stored as sent under its path, with an
                // id, user and timestamp added. There is no check that the path names a real
                // GitHub resource.
                comment.put("id", (long) ids.getAndIncrement());
                comment.put("user", userJson(user));
                comment.put("created_at", java.time.Instant.now().toString());
                comment.put("html_url", repo.get("html_url") + "/" + rest + "#" + comment.get("id"));
                list(key + "|" + rest).add(comment);
                json(exchange, 201, comment);
            }
            else {
                error(exchange, 404, "Not Found");
            }
        }
        else {
            error(exchange, 404, "Not Found");
        }
    }

    private JSONObject createPullRequest(String key, JSONObject repo, JSONObject request, String user) {
        long number = list(key + "|pulls").size() + list(key + "|issues").size() + 1;
        JSONObject pr = new JSONObject();
        pr.put("number", number);
        pr.put("title", request.get("title"));
        pr.put("body", request.get("body"));
        pr.put("draft", request.getOrDefault("draft", false));
        pr.put("state", "open");
        pr.put("user", userJson(user));
        pr.put("html_url", repo.get("html_url") + "/pull/" + number);
        String head = (String) request.get("head");
        String headOwner = head.contains(":") ? head.substring(0, head.indexOf(':')) : (String) ((JSONObject) repo.get("owner")).get("login");
        String headBranch = head.substring(head.indexOf(':') + 1);
        JSONObject headRepo = repositories.values().stream()
                .filter(r -> headOwner.equals(((JSONObject) r.get("owner")).get("login")) && r.get("name").equals(repo.get("name")))
                .findFirst().orElse(repo);
        pr.put("head", ref(headBranch, headRepo, branchSha("github:" + headRepo.get("full_name"), headBranch)));
        String base = (String) request.get("base");
        pr.put("base", ref(base, repo, branchSha(key, base)));
        list(key + "|pulls").add(pr);
        return pr;
    }

    private void gitLab(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException, ParseException {
        String user = tokens.get(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"));
        if (user == null) {
            user = authorizedUser(exchange);
        }
        if (user == null) {
            error(exchange, 401, "401 Unauthorized");
            return;
        }
        String method = method(exchange);
        String[] p = path.split("/");
        if (p[0].equals("users")) {
            String name = query.get("username");
            JSONArray array = new JSONArray();
            if (passwords.containsKey(name)) {
                JSONObject json = userJson(name);
                // The id is the low 16 bits of the name's hashCode. It is stable across runs but
                // may repeat for different names, unlike the ids GitLab assigns.
                json.put("id", (long) name.hashCode() & 0xffffL);
                array.add(json);
            }
            json(exchange, 200, array);
            return;
        }
        if (path.equals("projects")) {
            page(exchange, owned("gitlab:" + user + "/"), r -> true, query, "page");
            return;
        }
        if (!p[0].equals("projects") || p.length < 2) {
            error(exchange, 404, "404 Not Found");
            return;
        }
        String id = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
        JSONObject project = repositories.entrySet().stream()
                .filter(e -> e.getKey().startsWith("gitlab:") && (e.getValue().get("path_with_namespace").equals(id) || String.valueOf(e.getValue().get("id")).equals(id)))
                .map(Map.Entry::getValue).findFirst().orElse(null);
        if (project == null) {
            error(exchange, 404, "404 Project Not Found");
            return;
        }
        String key = "gitlab:" + project.get("path_with_namespace");
        List<JSONObject> mergeRequests = list(key + "|merge_requests");
        if (p.length == 2) {
            json(exchange, 200, project);
        }
        else if (p.length == 3 && method.equals("GET")) {
            String state = query.get("state");
            page(exchange, mergeRequests, mr -> state == null || state.equals("all") || state.equals(mr.get("state")), query, "page");
        }
        else if (p.length == 3 && method.equals("POST")) {
            JSONObject request = parse(body);
            JSONObject mr = new JSONObject();
            long iid = mergeRequests.size() + 1;
            mr.put("id", (long) ids.getAndIncrement());
            mr.put("iid", iid);
            mr.put("title", request.get("title"));
            mr.put("description", request.get("description"));
            mr.put("source_branch", request.get("source_branch"));
            mr.put("target_branch", request.get("target_branch"));
            mr.put("source_project_id", project.get("id"));
            mr.put("target_project_id", request.getOrDefault("target_project_id", project.get("id")));
            mr.put("assignee_id", request.get("assignee_id"));
            mr.put("sha", branchSha(key, (String) request.get("source_branch")));
            mr.put("state", "opened");
            mr.put("web_url", project.get("web_url") + "/merge_requests/" + iid);
            mergeRequests.add(mr);
            json(exchange, 201, mr);
        }
        else {
            JSONObject mr = find(mergeRequests, "iid", Long.parseLong(p[3]));
            JSONObject request = parse(body);
            if (p.length == 5 && p[4].equals("merge")) {
                if (!"opened".equals(mr.get("state"))) {
                    error(exchange, 405, "405 Method Not Allowed");
                    return;
                }
                if (request.get("sha") != null && !request.get("sha").equals(mr.get("sha"))) {
                    error(exchange, 409, "SHA does not match HEAD of source branch: " + mr.get("sha"));
                    return;
                }
                mr.put("state", "merged");
                mr.put("merge_commit_message", request.get("merge_commit_message"));
                json(exchange, 200, mr);
            }
            else if (p.length == 5 && p[4].equals("notes")) {
                request.put("id", (long) ids.getAndIncrement());
                request.put("author", userJson(user));
                list(key + "|merge_requests/" + p[3] + "/notes").add(request);
                json(exchange, 201, request);
            }
            else {
                // Only state_event is read from the body. Title, description and any other fields
                // sent in an update are ignored, while GitLab would apply them.
                if ("close".equals(request.get("state_event"))) {
                    mr.put("state", "closed");
                }
                else if ("reopen".equals(request.get("state_event"))) {
                    mr.put("state", "opened");
                }
                json(exchange, 200, mr);
            }
        }
    }

    private void bitbucket(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String user = authorizedUser(exchange);
        if (user == null) {
            JSONObject message = new JSONObject();
            message.put("message", "Access token expired or invalid");
            JSONObject json = new JSONObject();
            json.put("error", message);
            json(exchange, 401, json);
            return;
        }
        List<JSONObject> own = new ArrayList<>();
        repositories.forEach((key, repo) -> {
            // The role filter of Bitbucket Cloud is not applied. own holds the repositories whose
            // key has the user as owner, or whose members item list names the user, whatever role
            // the request asks for, and the next link always carries role=member.
            if (key.startsWith("bitbucket:" + user + "/") || list(key + "|members").stream().anyMatch(m -> user.equals(m.get("username")))) {
                own.add(repo);
            }
        });
        if (path.equals("2.0/user")) {
            json(exchange, 200, userJson(user));
        }
        else if (path.equals("1.0/user")) {
            JSONObject json = new JSONObject();
            json.put("user", userJson(user));
            json(exchange, 200, json);
        }
        else if (path.equals("1.0/user/repositories")) {
            JSONArray array = new JSONArray();
            array.addAll(own);
            json(exchange, 200, array);
        }
        else if (path.equals("2.0/repositories")) {
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int size = Integer.parseInt(query.getOrDefault("pagelen", "10"));
            JSONObject json = new JSONObject();
            JSONArray values = new JSONArray();
            values.addAll(own.subList(Math.min(own.size(), (page - 1) * size), Math.min(own.size(), page * size)));
            json.put("values", values);
            json.put("page", (long) page);
            if (page * size < own.size()) {
                json.put("next", getUrl() + "api/2.0/repositories?role=member&pagelen=" + size + "&page=" + (page + 1));
            }
            json(exchange, 200, json);
        }
        else {
            error(exchange, 404, "Not Found");
        }
    }

    private void bitbucketServer(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException, ParseException {
        String user = authorizedUser(exchange);
        if (user == null) {
            error(exchange, 401, "Authentication failed. Please check your credentials and try again.");
            return;
        }
        String[] p = path.split("/");
        List<JSONObject> values;
        // Every stash repository is listed for any authenticated user, without the per-user
        // permission filter Bitbucket Server applies.
        if (path.equals("repos")) {
            values = new ArrayList<>();
            repositories.forEach((key, repo) -> {
                if (key.startsWith("stash:")) {
                    values.add(repo);
                }
            });
        }
        else if (p.length == 3 && p[0].equals("projects") && p[2].equals("repos")) {
            values = new ArrayList<>();
            repositories.forEach((key, repo) -> {
                if (key.startsWith("stash:" + p[1] + "/")) {
                    values.add(repo);
                }
            });
        }
        else if (p.length >= 5 && p[0].equals("projects") && repositories.containsKey("stash:" + p[1] + "/" + p[3])) {
            List<JSONObject> list = list("stash:" + p[1] + "/" + p[3] + "|" + String.join("/", java.util.Arrays.copyOfRange(p, 4, p.length)));
            if (method(exchange).equals("POST")) {
                JSONObject json = parse(body);
                // Ids come from the one counter shared by all repositories and item kinds, so pull
                // requests are not numbered 1, 2, 3 within each repository as Bitbucket Server
                // numbers them. Every posted item, comment or not, is marked OPEN.
                json.put("id", (long) ids.getAndIncrement());
                json.put("state", "OPEN");
                json.put("author", userJson(user));
                list.add(json);
                json(exchange, 201, json);
                return;
            }
            values = list;
        }
        else {
            error(exchange, 404, "Not Found");
            return;
        }
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        JSONObject json = new JSONObject();
        JSONArray page = new JSONArray();
        page.addAll(values.subList(Math.min(values.size(), start), Math.min(values.size(), start + limit)));
        json.put("values", page);
        json.put("start", (long) start);
        json.put("limit", (long) limit);
        json.put("size", (long) page.size());
        json.put("isLastPage", start + limit >= values.size());
        if (start + limit < values.size()) {
            json.put("nextPageStart", (long) (start + limit));
        }
        json(exchange, 200, json);
    }

    private void jira(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException, ParseException {
        String user = basicUser(exchange);
        if (user == null) {
            error(exchange, 401, "You are not authenticated. Authentication required to perform this operation.");
            return;
        }
        String[] p = path.split("/");
        if (p[0].equals("search")) {
            // understood: "key in (A-1, B-2)", "assignee = currentUser()", "resolution = Unresolved", joined by AND
            String jql = query.getOrDefault("jql", "").toLowerCase();
            JSONArray array = new JSONArray();
            for (JSONObject issue : issues.values()) {
                JSONObject fields = (JSONObject) issue.get("fields");
                JSONObject assignee = (JSONObject) fields.get("assignee");
                if (jql.contains("currentuser()") && (assignee == null || !user.equals(assignee.get("name")))
                    || jql.contains("unresolved") && fields.get("resolution") != null
                    || jql.contains("key in") && !jql.replaceAll("\\s", "").matches(".*[(,]" + ((String) issue.get("key")).toLowerCase() + "[,)].*")) {
                    continue;
                }
                array.add(issue);
            }
            int max = Integer.parseInt(query.getOrDefault("maxResults", "50"));
            JSONObject json = new JSONObject();
            JSONArray limited = new JSONArray();
            limited.addAll(array.subList(0, Math.min(max, array.size())));
            json.put("issues", limited);
            json.put("total", (long) array.size());
            json(exchange, 200, json);
        }
        else if (p[0].equals("issue") && p.length == 1 && method(exchange).equals("POST")) {
            JSONObject fields = (JSONObject) parse(body).get("fields");
            String project = (String) ((JSONObject) fields.get("project")).get("key");
            long number = issues.keySet().stream().filter(k -> k.startsWith(project + "-")).count() + 1;
            json(exchange, 201, addIssue(project + "-" + number, (String) fields.get("summary"), String.valueOf(fields.getOrDefault("description", "")), user));
        }
        else if (p[0].equals("issue") && p.length >= 2 && issues.containsKey(p[1])) {
            JSONObject issue = issues.get(p[1]);
            JSONObject fields = (JSONObject) issue.get("fields");
            if (p.length == 2) {
                json(exchange, 200, issue);
            }
            else if (method(exchange).equals("GET")) {
                JSONObject transition = new JSONObject();
                // Each issue offers exactly one transition, whichever fits its state: id 5
                // resolves it with resolution Fixed, and id 3 reopens it. In JIRA the transitions
                // and their ids come from the project's workflow.
                transition.put("id", fields.get("resolution") == null ? "5" : "3");
                transition.put("name", fields.get("resolution") == null ? "Resolve Issue" : "Reopen Issue");
                JSONArray transitions = new JSONArray();
                transitions.add(transition);
                JSONObject json = new JSONObject();
                json.put("transitions", transitions);
                json(exchange, 200, json);
            }
            else {
                String id = (String) ((JSONObject) parse(body).get("transition")).get("id");
                if ("5".equals(id) && fields.get("resolution") == null) {
                    JSONObject resolution = new JSONObject();
                    resolution.put("name", "Fixed");
                    fields.put("resolution", resolution);
                }
                else if ("3".equals(id) && fields.get("resolution") != null) {
                    fields.put("resolution", null);
                }
                else {
                    error(exchange, 400, "Transition id '" + id + "' is not valid for this issue.");
                    return;
                }
                send(exchange, 204, "application/json", new byte[0]);
            }
        }
        else {
            error(exchange, 404, "Issue Does Not Exist");
        }
    }

    // ---- helpers

    private List<JSONObject> list(String key) {
        return items.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static JSONObject find(List<JSONObject> list, String field, long value) {
        return list.stream().filter(o -> Long.valueOf(value).equals(o.get(field))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No " + field + " " + value));
    }

    private String branchSha(String repoKey, String branch) {
        return list(repoKey + "|branches").stream().filter(b -> branch.equals(b.get("name")))
                .map(b -> (String) ((JSONObject) b.get("commit")).get("sha")).findFirst().orElse(null);
    }

    private static JSONObject ref(String branch, JSONObject repo, String sha) {
        JSONObject json = new JSONObject();
        json.put("ref", branch);
        json.put("sha", sha);
        json.put("repo", repo);
        return json;
    }

    private static JSONObject userJson(String user) {
        JSONObject json = new JSONObject();
        json.put("login", user);
        json.put("username", user);
        json.put("name", user);
        return json;
    }

    // paged list: per_page/page, answered with a Link header to the next page
    // the repositories of a kind whose key starts with the prefix ("github:ann/")
    private List<JSONObject> owned(String prefix) {
        List<JSONObject> owned = new ArrayList<>();
        repositories.forEach((key, repo) -> {
            if (key.startsWith(prefix)) {
                owned.add(repo);
            }
        });
        return owned;
    }

    private void page(HttpExchange exchange, List<JSONObject> all, Predicate<JSONObject> filter, Map<String, String> query, String pageParam) throws IOException {
        List<JSONObject> matching = all.stream().filter(filter).collect(java.util.stream.Collectors.toList());
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
        int page = Integer.parseInt(query.getOrDefault(pageParam, "1"));
        JSONArray array = new JSONArray();
        array.addAll(matching.subList(Math.min(matching.size(), (page - 1) * perPage), Math.min(matching.size(), page * perPage)));
        if (page * perPage < matching.size()) {
            Map<String, String> next = new LinkedHashMap<>(query);
            next.put(pageParam, String.valueOf(page + 1));
            StringBuilder url = new StringBuilder(getUrl()).append(exchange.getRequestURI().getRawPath().substring(1)).append('?');
            next.forEach((k, v) -> url.append(k).append('=').append(java.net.URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
            exchange.getResponseHeaders().set("Link", "<" + url.substring(0, url.length() - 1) + ">; rel=\"next\"");
        }
        json(exchange, 200, array);
    }

    @Nullable
    private String basicUser(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] userAndPassword = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        if (userAndPassword.length == 2 && userAndPassword[1].equals(passwords.get(userAndPassword[0]))) {
            return userAndPassword[0];
        }
        // a token in place of the password, or as the user name with an empty or "x-oauth-basic" password (GitHub)
        if (userAndPassword.length == 2 && userAndPassword[0].equals(tokens.get(userAndPassword[1]))) {
            return userAndPassword[0];
        }
        return userAndPassword.length == 2 && (userAndPassword[1].isEmpty() || userAndPassword[1].equals("x-oauth-basic")) ? tokens.get(userAndPassword[0]) : null;
    }

    // Basic user and password or token, or "token T" / "Bearer T"
    @Nullable
    private String authorizedUser(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        if (auth.startsWith("token ") || auth.startsWith("Bearer ")) {
            return tokens.get(auth.substring(auth.indexOf(' ') + 1).trim());
        }
        return basicUser(exchange);
    }

    // POST with X-HTTP-Method-Override stands for that method (HttpURLConnection has no PATCH)
    private static String method(HttpExchange exchange) {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return exchange.getRequestMethod().equals("POST") && override != null ? override : exchange.getRequestMethod();
    }

    private static JSONObject parse(String body) throws ParseException {
        return body.isBlank() ? new JSONObject() : (JSONObject) new JSONParser().parse(body);
    }

    private static Map<String, String> parseForm(@Nullable String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return map;
    }

    /**
     * Every service gets the same error body, with both message and errorMessages. Bitbucket
     * Server reports errors in an errors array of objects, which this body does not carry.
     */
    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JSONObject json = new JSONObject();
        json.put("message", message);
        json.put("errorMessages", java.util.Collections.singletonList(message));
        json(exchange, status, json);
    }

    private static void json(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
