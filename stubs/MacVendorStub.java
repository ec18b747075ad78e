/*
 * Stand-in for the MAC vendor look-up web service, which can't be had here: a small HTTP server on
 * the loopback address that answers GET /<mac> with the vendor's name from an IEEE oui.txt
 * (Debian's ieee-data), and 404 when the OUI is unknown. MACs may use ':' or '-', in any case.
 *
 * Start: java stubs/MacVendorStub.java <port> [/usr/share/ieee-data/oui.txt]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacVendorStub {

    /** The lines of oui.txt that give an OUI and its vendor, such as "00-22-72   (hex)\t\tName". */
    private static final Pattern OUI_LINE = Pattern.compile("([0-9A-F]{2})-([0-9A-F]{2})-([0-9A-F]{2})\\s+\\(hex\\)\\s+(.*)");

    /** Starts the server on the loopback address and port (0 takes a free one). */
    public static HttpServer start(int port, Path ouiFile) throws IOException {
        Map<String, String> vendors = new HashMap<>();
        for (String line : new String(Files.readAllBytes(ouiFile), StandardCharsets.UTF_8).split("\n")) {
            Matcher matcher = OUI_LINE.matcher(line.trim());
            if (matcher.matches()) {
                vendors.put(matcher.group(1) + matcher.group(2) + matcher.group(3), matcher.group(4).trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String mac = exchange.getRequestURI().getPath().substring(1).replaceAll("[:-]", "").toUpperCase(Locale.ROOT);
            String vendor = mac.length() >= 6 ? vendors.get(mac.substring(0, 6)) : null;
            byte[] body = (vendor == null ? "Not Found" : vendor).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(vendor == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "/usr/share/ieee-data/oui.txt"));
        System.out.println("MAC vendor look-up stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
