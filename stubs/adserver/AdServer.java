/*
 * 广告服务器的替身（stand-in）：在 127.0.0.1 上收取并打印事件上报（/report），提供目录里的落地页与 APK。
 * 单独启动：java stubs/adserver/AdServer.java <端口> <目录>
 */
package adserver;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.*;

public class AdServer implements HttpHandler {
    public HttpServer server;

    public File root;

    public BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    public AdServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (file.getName().equals("report")) {
            System.out.println("广告事件上报：" + exchange.getRequestURI().getQuery());
            reports.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
        } else if (file.isFile()) {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new AdServer(Integer.parseInt(args[0]), new File(args[1])).url("/"));
    }
}
