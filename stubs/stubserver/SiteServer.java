// Stand-in, for tests and the start command, for the search sites and the configuration server that can't be reached here; reached as the JVM's HTTP proxy.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SiteServer {
    private final HttpServer server;
    private final File folder;
    private final List<String[]> songs = new ArrayList<>();
    /** What the configuration server answers; tests may replace fields in it. */
    public String config;

    private SiteServer(int port, File folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) songs.add(line.split("\t"));
        }
        config = Files.readString(new File(folder, "config.json").toPath(), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SiteServer start(int port, File folder) throws IOException {
        return new SiteServer(port, folder);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(port, new File(args.length > 1 ? args[1] : "stubs/stubserver")).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = String.valueOf(uri.getHost());
            // The host is taken from the Host header, or from the request URI when the header is
            // missing. Any port is cut off and the name is lowercased, so "MP3XD.tv:80" and
            // "mp3xd.tv" are treated as the same site.
            host = host.replaceFirst(":\\d*$", "").toLowerCase();
            String path = uri.getRawPath(), page = null;
            boolean site = List.of("api.soundcloud.com", "mp3skull.is", "mp3xd.tv", "indirmp3.info").contains(host);
            int n = path.matches("/(audio|guardar)/\\d{1,6}") ? Integer.parseInt(path.replaceAll("\\D", "")) : -1;
            // A number past the end of the catalogue becomes -1. For example, "/audio/7" with five
            // songs then gets a 404 instead of a file.
            if (n >= songs.size()) n = -1;
            if (site && path.startsWith("/audio/") && n >= 0) {
                send(ex, 200, "audio/wav", Files.readAllBytes(new File(folder, songs.get(n)[2]).toPath()));
                return;
            }
            if (!site) {
                // Any host outside the four site names gets the same configuration text, whatever
                // its path, query or method, so every other address reached through this proxy
                // answers as the configuration server would, which a real host would not.
                page = config;
            } else if (host.equals("api.soundcloud.com") && path.equals("/search")) {
                page = soundCloud(param(uri.getRawQuery(), "q"));
            } else if (host.equals("mp3skull.is") && path.matches("/mp3/.*\\.html")) {
                page = mp3skull(decode(path.substring(5, path.length() - 5)));
            } else if (host.equals("mp3xd.tv") && path.matches("/descargar/.{9,}\\.html")) {
                page = mp3xd(decode(path.substring(11, path.length() - 14)));
            } else if (host.equals("mp3xd.tv") && path.startsWith("/guardar/") && n >= 0) {
                page = "<html><head><title>Descargar</title></head><body><div class=\"download\">"
                        + "<a class=\"dlink\" download=\"" + esc(songs.get(n)[0]) + ".mp3\" href=\"http://mp3xd.tv/audio/" + n
                        + "\"><span class=\"red\">Descargar</span></a></div></body></html>";
            } else if (host.equals("indirmp3.info") && path.equals("/") && param(uri.getRawQuery(), "muzik") != null) {
                page = indirmp3(param(uri.getRawQuery(), "muzik"));
            }
            String type = page == null ? "text/plain" : page.startsWith("{") ? "application/json" : "text/html";
            send(ex, page == null ? 404 : 200, type + "; charset=utf-8",
                    (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }

    private String soundCloud(String query) {
        StringBuilder sb = new StringBuilder("{\"collection\":[");
        for (int n : matches(query)) {
            String[] s = songs.get(n);
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"title\":\"").append(s[0].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"duration\":").append(Long.parseLong(s[1]))
                    .append(",\"stream_url\":\"http://api.soundcloud.com/audio/").append(n).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private String mp3skull(String query) {
        StringBuilder sb = new StringBuilder(head(query) + "<div id=\"content\">\n");
        for (int n : matches(query)) {
            sb.append("<div id=\"song_html\" class=\"show1\">\n<div class=\"left\">320 kbps<br>")
                    .append(minutes(n)).append("<br>4 mb</div>\n<div id=\"right_song\">\n<div class=\"mp3_title\"><b>")
                    .append(esc(songs.get(n)[0])).append("</b></div>\n<div id=\"player").append(n)
                    .append("\" class=\"player\"></div>\n<div class=\"download_button\"><a href=\"http://mp3skull.is/audio/")
                    .append(n).append("\" rel=\"nofollow\" target=\"_blank\">Download</a></div>\n</div>\n</div>\n");
        }
        return sb.append("</div></body></html>").toString();
    }

    private String mp3xd(String query) {
        StringBuilder sb = new StringBuilder(head(query) + "<ul class=\"mp3-list\">\n");
        for (int n : matches(query)) {
            sb.append("<li><div class=\"mp3-card\"><span class=\"mp3-title\">").append(esc(songs.get(n)[0]))
                    .append("</span> <span class=\"mp3-url\">mp3xd.tv</span>\n<p>Duracion: ").append(minutes(n))
                    .append(" | 320 kbps</p>\n<button flow=\"guardar/").append(n)
                    .append("\"><i class=\"gente download\"></i></button></div></li>\n");
        }
        return sb.append("</ul>\n<p class=\"mp3-tags\">").append(esc(query)).append("</p></body></html>").toString();
    }

    private String indirmp3(String query) {
        StringBuilder sb = new StringBuilder(head(query) + "<div id=\"colLeft\">\n<h1>" + esc(query) + "</h1>\n");
        for (int n : matches(query)) {
            sb.append("<p><b>").append(esc(songs.get(n)[0])).append("</b><span>").append(minutes(n))
                    .append("</span> <a href=\"/audio/").append(n).append("\" class=\"sm2_button\">Dinle</a></p>\n");
        }
        return sb.append("</div>\n<div id=\"fb-root\"></div></body></html>").toString();
    }

    private List<Integer> matches(String query) {
        List<Integer> found = new ArrayList<>();
        String[] words = (query == null ? "" : query).toLowerCase().split("[\\s+\\-]+");
        for (int n = 0; n < songs.size(); n++) {
            if (Arrays.stream(words).allMatch(songs.get(n)[0].toLowerCase()::contains)) found.add(n);
        }
        return found;
    }

    private String minutes(int n) {
        long seconds = Long.parseLong(songs.get(n)[1]) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private static String head(String query) {
        return "<!DOCTYPE html><html><head><title>" + esc(query) + "</title></head><body>\n";
    }

    private static String param(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) return decode(pair.substring(name.length() + 1));
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
