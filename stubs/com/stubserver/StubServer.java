// Stand-in for the servers the app reads from and posts to (the house-ad config, the crash-report
// endpoint): a small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. Every GET
// (and HEAD) answers 200 with one given file (or, given a folder, with the file of the path's name in it); every POST or PUT body is kept in memory with its path
// and, if a file is given, appended to it. It also serves as the target of the JVM's
// http.proxyHost/http.proxyPort: proxied requests carry an absolute URI and are served the same way.
package com.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** One POST (or PUT) request as it arrived. */
    public static final class Post {
        private final String method;
        private final String path;
        private final String uri;
        private final byte[] body;

        Post(String method, String path, String uri, byte[] body) {
            this.method = method;
            this.path = path;
            this.uri = uri;
            this.body = body;
        }

        public String getMethod() {
            return method;
        }

        /** The path part of the request URI, e.g. "/errorreport.php". */
        public String getPath() {
            return path;
        }

        /** The request URI as sent: a path, or an absolute URI when it came through as a proxy. */
        public String getUri() {
            return uri;
        }

        public byte[] getBodyBytes() {
            return body.clone();
        }

        public String getBody() {
            return new String(body, UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + uri + " (" + body.length + " bytes)";
        }
    }

    private final int requestedPort;
    private final File servedFile;
    private final File postsFile;
    private final List<Post> posts = new ArrayList<Post>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, File servedFile) {
        this(port, servedFile, null);
    }

    /**
     * @param port       the port to bind on 127.0.0.1; 0 picks a free one
     * @param servedFile the file every GET answers with, or a folder whose files GET /name answers with
     * @param postsFile  the file POST bodies are appended to, or null to keep them in memory only
     */
    public StubServer(int port, File servedFile, File postsFile) {
        this.requestedPort = port;
        this.servedFile = servedFile;
        this.postsFile = postsFile;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort);
        server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The bound port, or -1 when the server is not running. */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The POST bodies received so far, oldest first. */
    public List<Post> getPosts() {
        synchronized (posts) {
            return new ArrayList<Post>(posts);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        URI uri = exchange.getRequestURI();
        if (method.equals("GET") || method.equals("HEAD")) {
            // A served folder answers GET /name with the file of that name in it.
            File file = servedFile != null && servedFile.isDirectory()
                    ? new File(servedFile, new File(uri.getPath()).getName()) : servedFile;
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
            if (content.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(content);
                out.close();
            }
        } else if (method.equals("POST") || method.equals("PUT")) {
            byte[] body = readAll(exchange.getRequestBody());
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Post post = new Post(method, path, uri.toString(), body);
            synchronized (posts) {
                posts.add(post);
                if (postsFile != null) {
                    appendToFile(post);
                }
            }
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.getResponseHeaders().set("Allow", "GET, HEAD, POST, PUT");
            exchange.sendResponseHeaders(405, -1);
        }
    }

    /** Each post is written as a line "METHOD uri length", the body, and an empty line. */
    private void appendToFile(Post post) throws IOException {
        OutputStream out = new FileOutputStream(postsFile, true);
        try {
            out.write((post.method + " " + post.uri + " " + post.body.length + "\n").getBytes(UTF_8));
            out.write(post.body);
            out.write("\n\n".getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** Usage: StubServer PORT FILE_TO_SERVE [FILE_TO_APPEND_POSTS_TO] */
    public static void main(String[] args) throws IOException {
        if (args.length < 2 || args.length > 3) {
            System.err.println("usage: java com.stubserver.StubServer PORT FILE_TO_SERVE [POSTS_FILE]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        File served = new File(args[1]);
        File postsFile = args.length == 3 ? new File(args[2]) : null;
        final StubServer stub = new StubServer(port, served, postsFile);
        stub.start();
        System.out.println("StubServer on http://127.0.0.1:" + stub.getPort() + "/ serving " + served
                + (postsFile != null ? ", posts to " + postsFile : ""));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stub.stop();
            }
        }));
        // The request threads are daemons; the server's own dispatcher keeps the process alive.
    }
}
