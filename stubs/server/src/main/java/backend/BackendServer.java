/*
 * Back-end stand-in (not the real servers): one program on 127.0.0.1 that plays the app's HTTP back ends
 * (the office API behind ServerUrlConstant's base URLs and the chat kit's API behind MXKitConfiguration's
 * host), an MQTT broker for push and a mail server. Data lives in memory, seeded from seed.json; what
 * the app sends is stored and read back. Each area registers its endpoints in its own handler class.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int DEFAULT_HTTP_PORT = 18080;
    public static final int DEFAULT_MQTT_PORT = 18830;

    /** The areas' handlers; each registers its own routes. */
    private static final Handler[] HANDLERS = {
            new OfficeLoginHandler(), new OfficeSyncHandler(), new OfficePortalHandler(), new KitAuthHandler(),
            new BillingHandler(), new OfficeLogHandler(), new OfficeWorkflowHandler(), new OfficeFormsHandler(),
            new KitCoreHandler(), new KitChatHandler(), new OfficeClientHandler(), new OfficeNewsHandler(), new OfficeBriefHandler(), new KitContactsHandler(), new KitCircleHandler(),
            new KitCommonHandler(), new KitMailHandler(),
            new OfficeScheduleHandler(), new OfficeDocumentHandler(), new OfficeAppCenterHandler(), new OfficeContactHandler(),
            new OfficeUploadHandler(),
            new KitAppsHandler(), new KitPanHealthHandler(),
            new KitDesktopHandler(),
    };

    public interface Handler {
        void register(BackendServer server);
    }

    public interface Endpoint {
        void handle(Request request, Response response) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Endpoint endpoint;

        Route(String method, Pattern pattern, List<String> names, Endpoint endpoint) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.endpoint = endpoint;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private HttpServer http;
    private PushBroker push;
    private MailServer mail;

    public BackendServer(Store store) {
        this.store = store;
        for (Handler handler : HANDLERS) {
            // each server registers new handlers of these types: a handler may keep its server's store
            try {
                handler.getClass().getDeclaredConstructor().newInstance().register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Store store() {
        return store;
    }

    /**
     * Adds an endpoint. The path may hold {name} parts (one path segment each) and may end in {name*},
     * which takes the rest of the path.
     */
    public void route(String method, String path, Endpoint endpoint) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([a-zA-Z0-9_]+)(\\*?)\\}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start())));
            regex.append(m.group(2).isEmpty() ? "([^/]*)" : "(.*)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile("/*" + regex.toString().replaceFirst("^\\\\Q/+", "\\\\Q") + "/?"), names, endpoint));
    }

    public BackendServer start(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    /**
     * Starts the MQTT broker. The kit connects as user "mobile" with the mqtt_password of its OAuth2
     * login (internal.core.push.MXMQTTClient), and no other client gets in.
     */
    public BackendServer startPush(int mqttPort) throws IOException {
        push = new PushBroker(mqttPort, (clientId, user, password) -> "mobile".equals(user) && password != null
                && store.find("kitSessions", "mqttPassword", new String(password, StandardCharsets.UTF_8)) != null);
        return this;
    }

    /** The topic a user's devices subscribe to: the push_channel_id of the kit's login answer. */
    public static String pushTopic(String userId) {
        return "mx/users/" + userId;
    }

    /**
     * Publishes a message of the kit's push format ({"type": …}, handled by PushDataReceiver) to the
     * user's devices; false (nothing sent) when the user has no signed-in kit session.
     */
    public boolean push(String userId, JSONObject message) {
        if (store.find("kitSessions", "userId", userId) == null) {
            return false;
        }
        push.publish(pushTopic(userId), message.toJSONString());
        return true;
    }

    /**
     * Publishes a message for the app's own push receivers (MXKitPushReceiver, HTPushReceiver): the kit
     * hands type "push" on with its Base64 data decoded, e.g. {"push_code": "0", …}.
     */
    public boolean pushToApp(String userId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("type", "push");
        message.put("data", Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
        return push(userId, message);
    }

    public BackendServer startMail(int smtpPort, int imapPort) {
        mail = new MailServer(smtpPort, imapPort);
        for (Object user : store.list("users")) {
            // each seeded user has a mailbox; its login is the address
            String email = ((JSONObject) user).getString("email");
            if (email != null) {
                mail.addUser(email, email, ((JSONObject) user).getString("password"));
            }
        }
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public PushBroker push() {
        return push;
    }

    public MailServer mail() {
        return mail;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (push != null) {
            push.stop();
        }
        if (mail != null) {
            mail.stop();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response = new Response(exchange);
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equalsIgnoreCase(exchange.getRequestMethod())) {
                    continue;
                }
                Map<String, String> params = new LinkedHashMap<>();
                for (int i = 0; i < route.names.size(); i++) {
                    params.put(route.names.get(i), m.group(i + 1));
                }
                request.pathParams = params;
                route.endpoint.handle(request, response);
                response.finish();
                return;
            }
            response.status(pathKnown ? 405 : 404).text(pathKnown ? "method not allowed" : "not found").finish();
        } catch (Exception e) {
            e.printStackTrace();
            response.status(500).text(String.valueOf(e)).finish();
        } finally {
            exchange.close();
        }
    }

    /** Starts the stand-in on its default ports and waits (the README's start command runs it). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        BackendServer server = new BackendServer(Store.seeded()).start(port).startPush(DEFAULT_MQTT_PORT).startMail(3025, 3143);
        System.out.println("back-end stand-in on " + server.baseUrl() + ", MQTT ssl://127.0.0.1:" + DEFAULT_MQTT_PORT);
        Thread.currentThread().join();
    }
}
