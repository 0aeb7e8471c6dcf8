// Stand-in for the lending platform's API server: a small HTTP server on this machine.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves the API (paths as the app writes them, e.g. /phone/member/login; envelope
 * {"code":200,"msg":...,"data":...}, errors with another code and a readable msg), the web pages
 * (H5 pages, notice details, the custodian bank's pages), generated PNG pictures (/img/NAME.png),
 * uploaded files (/upload/NAME) and the app update (/download/FILE). Bound to 127.0.0.1.
 */
public class ApiServer {

    /** One request: its form fields (query and body merged) and uploaded files. */
    static class Req {
        String method, path, base;
        final Map<String, String> form = new HashMap<>();
        final Map<String, Store.Upload> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        /** The member whose login_token came with the request, or null. */
        Store.Member member;

        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return form.containsKey(key);
        }
    }

    /** A refused request: code (400 by default, 401 without login) and the message the user reads. */
    static class Fail extends Exception {
        final int code;

        Fail(String msg) {
            this(400, msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An endpoint's reply with its own msg. */
    static class Answer {
        final String msg;
        final Object data;

        Answer(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** The state; tests read it. Lock it (synchronized) when reading while the app runs. */
    public final Store store;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Api mApi;
    private final Pages mPages;
    private final Map<String, byte[]> mImages = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ApiServer(int port) throws IOException {
        store = Store.load();
        mApi = new Api(store);
        mPages = new Pages(store, mApi);
        // Listens only on the loopback address, so unlike the platform's public server it can be
        // reached only from this machine.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** Starts on port (0 = a free one) on the loopback address, with the seed state. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in at " + server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String p = r.path;
            synchronized (store) {
                r.member = store.memberByToken(r.get("login_token"));
                if (p.startsWith("/img/") && p.endsWith(".png")) {
                    send(ex, 200, "image/png", image(p.substring(5, p.length() - 4)));
                } else if (p.startsWith("/upload/") && store.uploads.containsKey(p.substring(8))) {
                    Store.Upload u = store.uploads.get(p.substring(8));
                    send(ex, 200, u.type, u.data);
                } else if (store.version != null && p.equals("/download/" + store.version.file)) {
                    send(ex, 200, "application/vnd.android.package-archive", apk());
                } else if (p.startsWith("/trust/page/") || p.endsWith(".html")) {
                    String html = mPages.page(r);
                    send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                            (html == null ? Pages.html("404", "页面不存在") : html).getBytes(StandardCharsets.UTF_8));
                } else {
                    api(ex, r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(500, "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Req r) throws IOException {
        Handler h = mApi.handlers.get(r.path);
        byte[] out;
        int status = 200;
        if (h == null) {
            status = 404;
            out = envelope(404, "接口不存在", null);
        } else {
            try {
                Object o = h.handle(r);
                out = o instanceof Answer ? envelope(200, ((Answer) o).msg, ((Answer) o).data) : envelope(200, "成功", o);
            } catch (Fail f) {
                out = envelope(f.code, f.getMessage(), null);
            }
        }
        send(ex, status, "application/json; charset=utf-8", out);
    }

    private static byte[] envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host != null ? "http://" + host : url();
        form(ex.getRequestURI().getRawQuery(), r.form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Fields go to r.form, files (parts with a filename) to r.files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name == null) continue;
            if (file == null) {
                r.form.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                Store.Upload u = new Store.Upload();
                Matcher m = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(headers);
                u.type = m.find() ? m.group(1) : "application/octet-stream";
                u.data = data.getBytes(StandardCharsets.ISO_8859_1);
                r.files.put(name, u);
                r.fileNames.put(name, file);
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A placeholder picture for name (banner_*, pic_*, bank_*, others), its colours taken from the name. */
    private byte[] image(String name) throws IOException {
        byte[] png = mImages.get(name);
        if (png != null) return png;
        // Each picture is generated here rather than served from real artwork: a flat colour with
        // a centred oval, sized by the name's prefix and coloured from the name's hash.
        int w = name.startsWith("banner_") ? 690 : name.startsWith("pic_") ? 480 : name.startsWith("bank_") ? 96 : 160;
        int h = name.startsWith("banner_") ? 300 : name.startsWith("pic_") ? 320 : w;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = name.hashCode();
        g.setColor(new Color(0x404040 | (hash & 0xbfbfbf)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xffffff & ~hash | 0x808080));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        mImages.put(name, png);
        return png;
    }

    /** The update file: a small zip that names the version it stands for. */
    private byte[] apk() throws IOException {
        // Although it is served with the Android package content type, this is a zip holding one
        // text entry, not an installable package like a real app update.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("stand-in.txt"));
        zip.write(("update " + store.version.name + " (" + store.version.version + ")").getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }
}
