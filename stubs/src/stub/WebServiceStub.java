// Stand-in for the company's time-clock web service, for running and testing the app here.
// It serves the app's endpoints from a JSON data file; bookings and tokens live in memory only.
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class WebServiceStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String API = "api/v1/48100/";

    private final JsonNode data;
    private final String host;
    private HttpServer server;

    /** token -> {company, username} */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<JsonNode> bookings = new ArrayList<>();

    private WebServiceStub(String host, JsonNode data) {
        this.host = host;
        this.data = data;
    }

    public static WebServiceStub start(String host, int port, Path dataFile) throws IOException {
        WebServiceStub stub = new WebServiceStub(host, MAPPER.readTree(dataFile.toFile()));
        stub.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + host + ":" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonNode> getBookings() {
        return new ArrayList<>(bookings);
    }

    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        int port = 8080;
        String dataFile = "stubs/data.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": dataFile = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        WebServiceStub stub = start(host, port, Paths.get(dataFile));
        System.out.println(stub.getUrl());
    }

    // ---- HTTP handling ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // The raw request target: a path such as "//api/..." would otherwise be read as a host.
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String body = readBody(ex);

            if ((ex.getRequestMethod() + " " + path).equals("GET api/v1/util/version")) {
                sendText(ex, 200, data.path("version").asText());
                return;
            }
            // Anything outside the API, such as an address with a wrong path, is not found.
            if (!path.startsWith(API)) {
                send(ex, 404, null, null);
                return;
            }
            String route = ex.getRequestMethod() + " " + path.substring(API.length());
            if (route.equals("POST auth/login")) {
                login(ex, body);
                return;
            }

            String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
            if (token == null) {
                send(ex, 400, null, null);
                return;
            }
            String[] user = tokens.get(token);
            if (user == null) {
                send(ex, 401, null, null);
                return;
            }
            String company = user[0];
            String username = user[1];

            switch (route) {
                case "DELETE auth/logout":
                    tokens.remove(token);
                    send(ex, 200, null, null);
                    break;
                case "GET data/employee":
                    sendJson(ex, 200, fences(company, username, "Employee"));
                    break;
                case "GET data/projects":
                    sendJson(ex, 200, fences(company, username, "Project"));
                    break;
                case "GET data/workplaces":
                    sendJson(ex, 200, fences(company, username, "Workplace"));
                    break;
                case "GET data/costcenters":
                    sendJson(ex, 200, fences(company, username, "CostCenter"));
                    break;
                case "GET data/project_states":
                    sendJson(ex, 200, projectStates(company, username));
                    break;
                case "GET data/terminal":
                    sendJson(ex, 200, terminal(company, username));
                    break;
                case "GET data/data_hash":
                    sendText(ex, 200, String.valueOf(dataHash(company, username)));
                    break;
                case "POST data/verify_data_hash":
                    sendText(ex, 200, String.valueOf(Integer.parseInt(body.trim()) == dataHash(company, username)));
                    break;
                case "POST activity/new_clockin":
                    newClockIn(ex, company, username, MAPPER.readTree(body));
                    break;
                case "POST activity/new_clockinoffline":
                    newClockInOffline(ex, company, username, MAPPER.readTree(body));
                    break;
                case "GET activity/last":
                    lastActivity(ex, company, username);
                    break;
                case "GET util/license":
                    sendJson(ex, 200, data.path("license"));
                    break;
                case "GET util/license/usage":
                    sendText(ex, 200, String.valueOf(licenseUsage()));
                    break;
                case "POST util/terminal/unlock":
                    sendText(ex, 200, String.valueOf(body.trim().equals(data.path("adminCode").asText())));
                    break;
                default:
                    send(ex, 404, null, null);
            }
        } catch (IOException | RuntimeException e) {
            // unreadable request body (bad JSON, not a number, ...)
            send(ex, 400, null, null);
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private void login(HttpExchange ex, String body) throws IOException {
        JsonNode credentials = MAPPER.readTree(body);
        String username = credentials.path("username").asText();
        String company = credentials.path("company").asText();
        JsonNode user = user(company, username);
        if (user == null || !user.path("password").asText().equals(credentials.path("password").asText())) {
            send(ex, 401, null, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{company, username});
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("token", token);
        sendJson(ex, 200, answer);
    }

    private void newClockIn(HttpExchange ex, String company, String username, JsonNode clockIn) throws IOException {
        if (!knownTimeAccount(company, username, clockIn)) {
            send(ex, 400, null, null);
            return;
        }
        JsonNode booking = store(company, username, clockIn);
        sendJson(ex, 200, lastActivityOf(company, username, booking));
    }

    private void newClockInOffline(HttpExchange ex, String company, String username, JsonNode body) throws IOException {
        ArrayNode success = MAPPER.createArrayNode();
        ArrayNode failed = MAPPER.createArrayNode();
        for (JsonNode clockIn : body.path("data")) {
            if (knownTimeAccount(company, username, clockIn)) {
                store(company, username, clockIn);
                success.add(clockIn.path("dateTime"));
            } else {
                failed.add(clockIn.path("dateTime"));
            }
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.set("success", success);
        answer.set("failed", failed);
        sendJson(ex, 200, answer);
    }

    private void lastActivity(HttpExchange ex, String company, String username) throws IOException {
        JsonNode newest = null;
        for (JsonNode booking : bookings) {
            if (booking.path("company").asText().equals(company) && booking.path("username").asText().equals(username)
                    && (newest == null || booking.path("dateTime").asLong() >= newest.path("dateTime").asLong())) {
                newest = booking;
            }
        }
        if (newest == null) {
            ObjectNode answer = MAPPER.createObjectNode();
            answer.put("licenseState", licenseState());
            sendJson(ex, 200, answer);
        } else {
            sendJson(ex, 200, lastActivityOf(company, username, newest));
        }
    }

    // ---- data look-ups ----

    private JsonNode user(String company, String username) {
        for (JsonNode user : data.path("users")) {
            if (user.path("company").asText().equals(company) && user.path("username").asText().equals(username)) {
                return user;
            }
        }
        return null;
    }

    private JsonNode terminal(String company, String username) {
        String name = user(company, username).path("terminal").asText();
        for (JsonNode terminal : data.path("terminals")) {
            if (terminal.path("name").asText().equals(name)) {
                return terminal;
            }
        }
        return MAPPER.createObjectNode();
    }

    private ArrayNode fences(String company, String username, String type) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode fence : data.path("fences")) {
            if (fence.path("company").asText().equals(company) && fence.path("username").asText().equals(username)
                    && (type == null || fence.path("type").asText().equals(type))) {
                list.add(fence);
            }
        }
        return list;
    }

    private ArrayNode projectStates(String company, String username) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode state : data.path("projectStates")) {
            if (state.path("company").asText().equals(company) && state.path("username").asText().equals(username)) {
                list.add(state);
            }
        }
        return list;
    }

    private int dataHash(String company, String username) throws IOException {
        ArrayNode all = MAPPER.createArrayNode();
        all.add(terminal(company, username));
        all.add(fences(company, username, null));
        all.add(projectStates(company, username));
        return MAPPER.writeValueAsString(all).hashCode();
    }

    private boolean knownTimeAccount(String company, String username, JsonNode clockIn) {
        for (JsonNode action : terminal(company, username).path("48100Actions")) {
            if (clockIn.path("timeAccount").isInt() && action.path("timeAccount").asInt() == clockIn.path("timeAccount").asInt()) {
                return true;
            }
        }
        return false;
    }

    private JsonNode store(String company, String username, JsonNode clockIn) {
        ObjectNode booking = clockIn.deepCopy();
        booking.put("username", username);
        booking.put("company", company);
        bookings.add(booking);
        return booking;
    }

    private ObjectNode lastActivityOf(String company, String username, JsonNode booking) {
        SimpleDateFormat format = new SimpleDateFormat(terminal(company, username).path("lastActivityFormat").asText("HH:mm"));
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("licenseState", licenseState());
        answer.put("time", format.format(new Date(booking.path("dateTime").asLong())));
        answer.put("timeAccountDescription", text(booking, "timeAccountDescription"));
        answer.put("detail", detail(company, username, booking));
        answer.put("projectState", text(booking, "projectStateDescription"));
        answer.put("remark", text(booking, "remark"));
        return answer;
    }

    /** Description of the booked project, else workplace, else cost center; the number if not found. */
    private String detail(String company, String username, JsonNode booking) {
        String[][] kinds = {{"project", "Project"}, {"workplace", "Workplace"}, {"costCenter", "CostCenter"}};
        for (String[] kind : kinds) {
            String number = text(booking, kind[0]);
            if (number != null && !number.isEmpty()) {
                for (JsonNode fence : fences(company, username, kind[1])) {
                    if (fence.path("number").asText().equals(number)) {
                        return fence.path("description").asText();
                    }
                }
                return number;
            }
        }
        return null;
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    // ---- licence ----

    private int licenseUsage() {
        Set<String> users = new HashSet<>();
        for (String[] user : tokens.values()) {
            users.add(user[0] + "/" + user[1]);
        }
        return users.size();
    }

    private String licenseState() {
        JsonNode license = data.path("license");
        if (license.path("licenseRevoked").asBoolean() || expired(license.path("licenseExpiryDate").asText())) {
            return "EXPIRED/REVOKED";
        }
        if (!license.path("serverId").asText().equals(data.path("serverId").asText())) {
            return "NOT VALID FOR THIS SERVER";
        }
        if (licenseUsage() > license.path("licensedUsers").asInt()) {
            return "NOT ENOUGH LICENSES";
        }
        return "VALID";
    }

    private static boolean expired(String expiryDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiryDate).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    // ---- response helpers ----

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text);
    }

    private static void sendJson(HttpExchange ex, int status, JsonNode json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", MAPPER.writeValueAsString(json));
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
