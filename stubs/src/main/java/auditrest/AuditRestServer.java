/*
 * Stand-in for the external audit REST server (the "audit" HAL REST service that
 * com.dorlatro.audit.rest.AuditRestApiClient talks to), which is not in the tree and which no
 * registry serves. It takes what the audit REST IPC connector (ARIC) posts to
 * POST {context}/rest/api/1/events, keeps each posted event body in memory, prints one line
 * per event (its type and source) and answers 201 Created, as the client expects. Built on
 * the JDK HTTP server.
 *
 * Run it with: java auditrest.AuditRestServer [port [context]]   (default 8080 /audit,
 * the default audit.rest.url of aric.properties is http://127.0.0.1:8080/audit)
 */
package auditrest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Audit REST server: stores the events posted to it.
 */
public class AuditRestServer
{
    private static final String PATH_EVENTS = "/rest/api/1/events";

    private final String context;
    private final HttpServer httpServer;
    private final List<String> events = new ArrayList<String>();

    /**
     * @param address socket address to listen on (port 0 picks a free port)
     * @param context context path, e.g. "/audit"
     */
    public AuditRestServer(InetSocketAddress address, String context) throws IOException
    {
        this.context = context;
        this.httpServer = HttpServer.create(address, 0);
        this.httpServer.createContext(context + PATH_EVENTS, new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                handleEvents(exchange);
            }
        });
    }

    public void start()
    {
        httpServer.start();
    }

    public void stop()
    {
        httpServer.stop(0);
    }

    /**
     * @return the base URL of the service, e.g. http://127.0.0.1:8080/audit
     */
    public String getBaseUrl()
    {
        InetSocketAddress a = httpServer.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + context;
    }

    /**
     * @return the bodies of the events posted so far, oldest first
     */
    public synchronized List<String> getEvents()
    {
        return new ArrayList<String>(events);
    }

    private void handleEvents(HttpExchange exchange) throws IOException
    {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int id;
            synchronized (this) {
                events.add(body);
                id = events.size();
            }
            // the type is the action, and for a notice the value of its "id" data, e.g. "notice CALL_START"
            String notice = field(body, "\"tag\":\"id\",\"value\"");
            System.out.println("Audit event " + id + ": " + field(body, "\"eventAction\"")
                    + (notice != null ? " " + notice : "") + " from " + field(body, "\"eventSource\""));
            exchange.getResponseHeaders().add("Location", context + PATH_EVENTS + "/" + id);
            exchange.sendResponseHeaders(201, -1);
        }
        finally {
            exchange.close();
        }
    }

    /**
     * @param key the JSON text before the field's ':', quotes included
     * @return the first string value that follows the key in the body (Jackson writes no blanks), or null
     */
    private static String field(String body, String key)
    {
        Matcher m = Pattern.compile(key + ":\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    public static void main(String[] args) throws IOException
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
        String context = (args.length > 1) ? args[1] : "/audit";
        AuditRestServer server = new AuditRestServer(new InetSocketAddress(port), context);
        server.start();
        System.out.println("Audit REST server stand-in on port " + port + ", events at " + context + PATH_EVENTS);
    }
}
