// Stand-in for the app's config server (BASE_URL + "appconfig"): args PORT DATA_FILE, where DATA_FILE maps
// "bundle" or "bundle/sub_bundle" to the config's JSON; answers {"data": CONFIG}, or 404 for an unknown bundle.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ConfigServer {

    public static HttpServer start(int port, String dataFile) throws IOException {
        Properties data = new Properties();
        try (FileReader reader = new FileReader(dataFile, UTF_8)) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Properties form = new Properties();
            form.load(new StringReader(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8).replace("&", "\n"), UTF_8)));
            String bundle = form.getProperty("bundle", "");
            String config = data.getProperty(bundle + "/" + form.getProperty("sub_bundle"), data.getProperty(bundle));
            byte[] body = (config == null ? "unknown bundle" : "{\"data\": " + config + "}").getBytes(UTF_8);
            exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
