/*
 * Stand-in for the station's program server (http://programs.radio.example/api/...), which can't be
 * had here. It answers the requests the app makes from the tab-separated files in its data folder,
 * in the envelope the app reads: {"status":"OK","result":[...]}, or status "EMPTY" when nothing
 * matches. Images under /img/ are served from data/img. Times are Seoul time. Stories and
 * participations sent by the app's pages are kept in memory while it runs. Every answer allows any
 * origin, since the pages are file:// pages.
 *
 * Run: java stubs/server/ProgramServer.java [port] [data folder]   (defaults: 8080, stubs/server/data)
 * The app reaches it through the JVM proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgramServer {

    static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");

    private final Path data;
    private final List<Map<String, String>> stories = new ArrayList<>();
    private final List<Map<String, String>> participations = new ArrayList<>();
    private HttpServer http;

    public ProgramServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        new ProgramServer(data).start(port);
        System.out.println("program server stand-in on 127.0.0.1:" + port + ", data " + data.toAbsolutePath());
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        if (path.startsWith("/img/")) {
            Path file = data.resolve("img").resolve(Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(file)) {
                ex.getResponseHeaders().add("Content-Type", "image/png");
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, new byte[0]);
            }
            return;
        }
        List<Map<String, String>> result;
        switch (path) {
            case "/api/msg/getMessageInfo.php": result = notices(); break;
            case "/api/chl/getChannelList.php": result = channels(); break;
            case "/api/chl/getRadio.php": result = onAir(q.get("CC_CD")); break;
            case "/api/rad/getRadioFormList.php": result = dayPrograms(q.get("CC_CD"), q.get("CR_WEEK")); break;
            case "/api/bnn/getBannerList.php": result = banners(q.get("CC_CD")); break;
            case "/api/mem/login.php": result = login(q.get("USERID"), q.get("PASSWD")); break;
            case "/api/rep/getReplyList.php": result = replies(q.get("CC_CD"), q.get("CR_CD")); break;
            case "/api/rep/setReply.php": result = addReply(q); break;
            case "/api/par/setParticipation.php": result = addParticipation(q); break;
            case "/api/vod/getVodList.php": result = table("vods.tsv"); break;
            default:
                send(ex, 404, new byte[0]);
                return;
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, envelope(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Notices whose NN_START..NN_END window holds now. */
    List<Map<String, String>> notices() throws IOException {
        String now = LocalDateTime.now(SEOUL).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : table("notices.tsv")) {
            if (n.get("NN_START").compareTo(now) <= 0 && now.compareTo(n.get("NN_END")) < 0) {
                out.add(pick(n, "NN_MSG_TITLE", "NN_MSG_DESC"));
            }
        }
        return out;
    }

    List<Map<String, String>> channels() throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : table("channels.tsv")) {
            out.add(pick(c, "CC_CD", "CC_CH_NM", "CC_ORD", "CC_CH_REGION", "CC_APP_USE", "CC_URL"));
        }
        out.sort(Comparator.comparingInt(c -> Integer.parseInt(c.get("CC_ORD"))));
        return out;
    }

    /** The program of the weekly table that is on air now on the channel. */
    List<Map<String, String>> onAir(String channel) throws IOException {
        LocalDateTime now = LocalDateTime.now(SEOUL);
        String day = String.valueOf(now.getDayOfWeek().getValue() % 7);
        String time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        Map<String, String> c = channel(channel);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : table("programs.tsv")) {
            if (c != null && p.get("CC_CD").equals(channel) && p.get("CR_WEEK").contains(day)
                    && p.get("EC_TIME").compareTo(time) <= 0 && time.compareTo(p.get("EC_END_TIME")) < 0) {
                Map<String, String> r = pick(c, "CC_CD", "CC_CH_NM", "CC_BG_IMG");
                r.put("CC_ANDROIID_URL", c.get("CC_URL"));
                r.putAll(pick(p, "CR_LOGO_URL", "CR_LOGO_ALIGN", "CR_CD", "CR_PROGRAM_NM", "CR_OP_NM",
                        "CR_TALK_JOIN_YN", "CR_PODCAST_URL", "EC_TIME", "EC_END_TIME"));
                out.add(r);
            }
        }
        return out;
    }

    /** The channel's programs on weekday week (0 = Sunday), by start time, dated in this week. */
    List<Map<String, String>> dayPrograms(String channel, String week) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        if (week == null || !week.matches("[0-6]")) {
            return out;
        }
        LocalDate today = LocalDate.now(SEOUL);
        String date = today.plusDays(Integer.parseInt(week) - today.getDayOfWeek().getValue() % 7).toString();
        for (Map<String, String> p : table("programs.tsv")) {
            if (p.get("CC_CD").equals(channel) && p.get("CR_WEEK").contains(week)) {
                Map<String, String> r = pick(p, "CC_CD", "CR_CD", "CR_PROGRAM_NM");
                r.put("EC_DATE", date);
                r.put("EC_TIME", p.get("EC_TIME").substring(0, 5));
                r.put("REAL_TIME", p.get("EC_TIME").substring(0, 5) + "~" + p.get("EC_END_TIME").substring(0, 5));
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(r -> r.get("EC_TIME")));
        return out;
    }

    List<Map<String, String>> banners(String channel) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : table("banners.tsv")) {
            if (b.get("CC_CD").equals(channel)) {
                out.add(b);
            }
        }
        out.sort(Comparator.comparingInt(b -> Integer.parseInt(b.get("NB_ORDER"))));
        return out;
    }

    /** The member whose id and password match, without the password. */
    List<Map<String, String>> login(String id, String password) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : table("members.tsv")) {
            if (m.get("USERID").equals(id) && m.get("PASSWD").equals(password)) {
                out.add(pick(m, "USERID", "USER_NM", "LEVEL"));
            }
        }
        return out;
    }

    /** The stories of the data file and those sent since, for one program, newest first. */
    List<Map<String, String>> replies(String channel, String program) throws IOException {
        List<Map<String, String>> all = table("stories.tsv");
        synchronized (stories) {
            all.addAll(stories);
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : all) {
            if (r.get("CC_CD").equals(channel) && r.get("CR_CD").equals(program)) {
                out.add(0, pick(r, "USER_NM", "CONTENT", "REG_DATE"));
            }
        }
        return out;
    }

    List<Map<String, String>> addReply(Map<String, String> q) {
        Map<String, String> r = pick(q, "CC_CD", "CR_CD", "USERID", "USER_NM", "CONTENT");
        return keep(stories, r, "CC_CD", "CR_CD", "USERID", "CONTENT");
    }

    List<Map<String, String>> addParticipation(Map<String, String> q) {
        Map<String, String> p = pick(q, "CC_CD", "PT_TYPE", "PT_NAME", "CONTENT");
        return keep(participations, p, "CC_CD", "PT_TYPE", "CONTENT");
    }

    /** Keeps the entry, dated now, when the required fields are filled; answers it back. */
    private static List<Map<String, String>> keep(List<Map<String, String>> list, Map<String, String> entry, String... required) {
        entry.replaceAll((k, v) -> v == null ? "" : v);
        for (String k : required) {
            if (entry.get(k).trim().isEmpty()) return new ArrayList<>();
        }
        entry.put("REG_DATE", LocalDateTime.now(SEOUL).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        synchronized (list) {
            list.add(entry);
        }
        return List.of(entry);
    }

    private Map<String, String> channel(String code) throws IOException {
        for (Map<String, String> c : table("channels.tsv")) {
            if (c.get("CC_CD").equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** Rows of a tab-separated file whose first line, after # comment lines, names the columns. */
    List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.startsWith("#"));
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) {
            out.put(k, row.get(k));
        }
        return out;
    }

    static String envelope(List<Map<String, String>> result) {
        StringBuilder sb = new StringBuilder("{\"status\":\"").append(result.isEmpty() ? "EMPTY" : "OK").append("\",\"result\":[");
        for (int i = 0; i < result.size(); i++) {
            sb.append(i == 0 ? "{" : ",{");
            int j = 0;
            for (Map.Entry<String, String> e : result.get(i).entrySet()) {
                sb.append(j++ == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
