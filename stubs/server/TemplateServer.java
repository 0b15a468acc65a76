/*
 * TemplateServer: a stand-in for the venue's template server, which is not available.
 * It was written for this project from the app's callers (MainFragment.requestData_get,
 * MainActivity.connect/sendmessage/getCacheData, SearchAdapter, DownloadFileListAdapter),
 * not from the real server.
 *
 * Start (Java 17, JDK only, no build), from the project root /work/main:
 *     java stubs/server/TemplateServer.java [bindAddress]      (default 127.0.0.1)
 * It needs root for port 80. It prints one line saying where it listens and runs until killed.
 * Data is read once at start from catalogue.txt and templates/<id>/: from stubs/server/ under
 * the working directory if that holds catalogue.txt, otherwise from the working directory itself.
 *
 * HTTP, port 80:
 *   GET /service/template          the catalogue as JSON (UTF-8, Content-Type application/json):
 *       {"v":"<version>","song":[..],"scene":[..],"origin":[..],"all":[..]}
 *       with items {"image":"/templates/<id>/banner.jpg","id":<id>,"name":"..","price":".."}
 *   GET /templates/<id>/<file>.jpg a template's image (image/jpeg)
 *   GET /download/<id>.zip         a zip made earlier by a TCP request (application/zip)
 *   anything else                  404
 * TCP, port 2016: each line "id:uuid:orig" packs templates/<id>/ into <id>.zip (entries
 * "<id>/...") in a temporary folder and answers one line, http://<local address>/download/<id>.zip.
 * Unknown ids and malformed lines get no answer (logged only). SO_OOBINLINE stays off, so the
 * client's urgent probe byte (Socket.sendUrgentData) never reaches the line reader.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TemplateServer {
    static final int HTTP_PORT = 80, TCP_PORT = 2016;   // fixed by the app
    static final List<String> TYPES = List.of("song", "scene", "origin");
    static final Pattern IMAGE = Pattern.compile("/templates/(\\d+)/([A-Za-z0-9_-]+\\.jpg)");
    static final Pattern ZIP = Pattern.compile("/download/(\\d+)\\.zip");

    record Template(int id, String type, String name, String price) {}

    static Path baseDir, templatesDir, zipDir;
    static String version;
    static final Map<Integer, Template> catalogue = new LinkedHashMap<>();  // file order

    public static void main(String[] args) throws Exception {
        String bind = args.length > 0 ? args[0] : "127.0.0.1";
        baseDir = Files.exists(Paths.get("stubs/server/catalogue.txt")) ? Paths.get("stubs/server") : Paths.get(".");
        templatesDir = baseDir.resolve("templates");
        loadCatalogue(baseDir.resolve("catalogue.txt"));
        zipDir = Files.createTempDirectory("template-server-");
        Runtime.getRuntime().addShutdownHook(new Thread(TemplateServer::cleanUp));

        InetAddress addr = InetAddress.getByName(bind);
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, HTTP_PORT), 0);
        http.createContext("/", TemplateServer::handleHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        ServerSocket tcp = new ServerSocket(TCP_PORT, 50, addr);
        http.start();
        System.out.println("TemplateServer listening on http://" + bind + ":" + HTTP_PORT + "/ and tcp " + bind + ":"
                + TCP_PORT + " (" + catalogue.size() + " templates from " + baseDir.toAbsolutePath().normalize() + ")");
        while (true) {
            Socket s = tcp.accept();
            new Thread(() -> serveTcp(s), "tcp-" + s.getRemoteSocketAddress()).start();
        }
    }

    // Lines: "v<TAB>version" and "id<TAB>type<TAB>name<TAB>price"; '#' comments and blank lines skipped.
    static void loadCatalogue(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length == 2 && f[0].equals("v")) { version = f[1].trim(); continue; }
            if (f.length != 4 || !f[0].trim().matches("\\d+") || !TYPES.contains(f[1].trim()))
                throw new IllegalArgumentException(file + ":" + n + ": bad line: " + line);
            Template t = new Template(Integer.parseInt(f[0].trim()), f[1].trim(), f[2].trim(), f[3].trim());
            if (catalogue.put(t.id(), t) != null) throw new IllegalArgumentException(file + ":" + n + ": duplicate id " + t.id());
        }
        if (version == null) throw new IllegalArgumentException(file + ": no \"v<TAB>version\" line");
    }

    static String catalogueJson() {
        StringBuilder sb = new StringBuilder("{\"v\":").append(quote(version));
        for (String list : List.of("song", "scene", "origin", "all")) {
            sb.append(",\"").append(list).append("\":[");
            String sep = "";
            for (Template t : catalogue.values()) {
                if (!list.equals("all") && !list.equals(t.type())) continue;
                sb.append(sep).append("{\"image\":").append(quote("/templates/" + t.id() + "/banner.jpg"))
                  .append(",\"id\":").append(t.id()).append(",\"name\":").append(quote(t.name()))
                  .append(",\"price\":").append(quote(t.price())).append('}');
                sep = ",";
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    static void handleHttp(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            System.out.println("HTTP " + ex.getRequestMethod() + " " + path + " from " + ex.getRemoteAddress());
            Matcher m;
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/service/template")) {
                send(ex, 200, "application/json", catalogueJson().getBytes(StandardCharsets.UTF_8)); // no charset on purpose
            } else if ((m = IMAGE.matcher(path)).matches() && Files.isRegularFile(templatesDir.resolve(m.group(1)).resolve(m.group(2)))) {
                send(ex, 200, "image/jpeg", Files.readAllBytes(templatesDir.resolve(m.group(1)).resolve(m.group(2))));
            } else if ((m = ZIP.matcher(path)).matches() && Files.isRegularFile(zipDir.resolve(m.group(1) + ".zip"))) {
                send(ex, 200, "application/zip", Files.readAllBytes(zipDir.resolve(m.group(1) + ".zip")));
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);   // sets Content-Length
        ex.getResponseBody().write(body);
    }

    static void serveTcp(Socket s) {
        String who = String.valueOf(s.getRemoteSocketAddress());
        System.out.println("TCP connect " + who);
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(":", -1);
                if (f.length != 3 || !f[0].matches("\\d{1,9}")) { System.out.println("TCP " + who + " malformed line: " + line); continue; }
                int id = Integer.parseInt(f[0]);
                if (!catalogue.containsKey(id) || !Files.isDirectory(templatesDir.resolve(f[0]))) {
                    System.out.println("TCP " + who + " unknown template id " + id + ": " + line);
                    continue;
                }
                makeZip(id);
                String host = s.getLocalAddress().getHostAddress();
                if (host.contains(":")) host = "[" + host.replaceAll("%.*", "") + "]";
                String url = "http://" + host + "/download/" + id + ".zip";
                System.out.println("TCP " + who + " " + line + " -> " + url);
                out.write(url + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("TCP " + who + " error: " + e);
        }
        System.out.println("TCP disconnect " + who);
    }

    // Written to a side file and moved into place, so a download never sees a half-written zip.
    static synchronized void makeZip(int id) throws IOException {
        Path dir = templatesDir.resolve(String.valueOf(id)), tmp = zipDir.resolve(id + ".zip.part");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) { files = walk.filter(Files::isRegularFile).sorted().toList(); }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Path p : files) {
                zip.putNextEntry(new ZipEntry(id + "/" + dir.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, zip);
                zip.closeEntry();
            }
        }
        Files.move(tmp, zipDir.resolve(id + ".zip"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static void cleanUp() {
        try (Stream<Path> walk = Files.walk(zipDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { }
    }
}
