/*
 * Stand-in for the maker's licence server, which can't be had here: a JDK HttpServer
 * on this machine that prints each registration code it gets and always refuses it.
 * Start: java stubs/LicenceServer.java (the JAD's Register-URL points at it).
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public class LicenceServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8086), 0);
        server.createContext("/register", exchange -> {
            String code = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            System.out.println("Registration code: " + code);
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Licence server stand-in on http://127.0.0.1:8086/register");
    }
}
