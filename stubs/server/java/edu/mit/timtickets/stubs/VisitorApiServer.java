/*
 * Stand-in for the visitor API server (/visitor-v1/...), which is not ours. A small HTTP server on
 * this machine (127.0.0.1 only), its state in memory from visitor-api-seed.json beside it. It does
 * the real work of every call the app makes: one-time codes (printed to its log in place of an
 * SMS), tokens, visitors, invites, texts, questions, waivers, attestations, the visitor's QR code,
 * the map and the vaccine calls. Errors are {"message": ...}; an expired token gets 401 "The
 * incoming token has expired". JSON bodies are gzipped when the client accepts it.
 */
package edu.mit.timtickets.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class VisitorApiServer {
    private static final String BASE = "/visitor-v1";
    private static final String[] VISITOR_FIELDS = {"firstName", "lastName", "contactNumber",
            "emailAddress", "acceptedAcknowledgement", "attestationStatus"};

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private final HttpServer server;

    private final ObjectNode visitors;
    private final Map<String, String> visitorTokens = new HashMap<>();
    private final Map<String, String> adminTokens = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, String> rotations = new HashMap<>();
    private final ObjectNode events;
    private final ArrayNode invites;
    private final ArrayNode texts = json.createArrayNode();
    private final JsonNode questions;
    private final JsonNode waivers;
    private final JsonNode vaccineReasons;
    private final Map<String, ObjectNode> vaccineAnswers = new HashMap<>();
    private final JsonNode vaccineQuestion;
    private final String mapUrl;
    private final Map<String, String> otpCodes = new HashMap<>();

    /** Loads the seed and listens on 127.0.0.1 at the port (0 picks a free one). */
    public VisitorApiServer(int port) throws IOException {
        JsonNode seed;
        try (InputStream in = VisitorApiServer.class.getResourceAsStream("/visitor-api-seed.json")) {
            seed = json.readTree(in);
        }
        visitors = (ObjectNode) seed.get("visitors");
        seed.get("visitorTokens").fields().forEachRemaining(e -> visitorTokens.put(e.getKey(), e.getValue().asText()));
        seed.get("adminTokens").fields().forEachRemaining(e -> adminTokens.put(e.getKey(), e.getValue().asText()));
        seed.get("expiredTokens").forEach(t -> expiredTokens.add(t.asText()));
        seed.get("rotations").fields().forEachRemaining(e -> rotations.put(e.getKey(), e.getValue().asText()));
        events = (ObjectNode) seed.get("events");
        invites = (ArrayNode) seed.get("invites");
        invites.forEach(invite -> schedule((ObjectNode) invite));
        seed.get("texts").fields().forEachRemaining(e -> texts.addObject()
                .put("id", e.getKey()).put("target", "visitor").put("text", e.getValue().asText()).put("type", "text"));
        questions = seed.get("questions");
        waivers = seed.get("waivers");
        vaccineReasons = seed.get("vaccineReasons");
        vaccineQuestion = seed.get("vaccineQuestion");
        mapUrl = seed.get("mapUrl").asText();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "/", this::handle);
        server.start();
        log("listening on " + getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored visitor, as the API shows it. */
    public JsonNode visitor(String visitorId) {
        return visitorView(visitorId);
    }

    /** Every stored invite; "visitor" names its visitor. */
    public JsonNode invites() {
        return invites;
    }

    /** The code last sent to this number, or null once used. */
    public String lastOtp(String contactNumber) {
        return otpCodes.get(contactNumber);
    }

    /** The last vaccine answer posted by the visitor, or null. */
    public JsonNode vaccineAnswer(String visitorId) {
        return vaccineAnswers.get(visitorId);
    }

    private void log(String message) {
        System.out.println("[visitor-api] " + message);
    }

    /** Seeded dates are relative to now: an event's, or startsInDays and days of the invite. */
    private void schedule(ObjectNode invite) {
        JsonNode plan = invite;
        if (invite.has("eventId")) {
            plan = events.get(invite.get("eventId").asText());
            invite.put("eventName", plan.get("name").asText());
        }
        long start = System.currentTimeMillis() / 3600000 * 3600000 + TimeUnit.DAYS.toMillis(plan.get("startsInDays").asLong());
        invite.put("inviteCreationDate", iso(new Date(start)));
        invite.put("inviteExpiryDate", iso(new Date(start + TimeUnit.DAYS.toMillis(plan.get("days").asLong()))));
        invite.put("active", true);
        invite.remove("startsInDays");
        invite.remove("days");
        ObjectNode visitor = (ObjectNode) visitors.get(invite.get("visitor").asText());
        for (String field : new String[]{"firstName", "lastName", "contactNumber", "emailAddress"}) {
            invite.set(field, visitor.get(field));
        }
        invite.put("acceptedAcknowledgement", visitor.get("acceptedAcknowledgement").asInt() == 1);
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Thrown to answer a request with an error status and {"message": ...}. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        log(method + " " + exchange.getRequestURI());
        try {
            Object body = route(exchange, method, path);
            if (body == null) {
                exchange.sendResponseHeaders(204, -1);
            } else if (body instanceof byte[]) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, (byte[]) body, false);
            } else {
                int code = method.equals("POST") && !path.startsWith("/otp/") ? 201 : 200;
                send(exchange, code, json.writeValueAsBytes(body), true);
            }
        } catch (ApiError e) {
            send(exchange, e.code, json.writeValueAsBytes(json.createObjectNode().put("message", e.getMessage())), true);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, json.writeValueAsBytes(json.createObjectNode().put("message", String.valueOf(e))), true);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int code, byte[] body, boolean isJson) throws IOException {
        String accepts = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (isJson) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            if (accepts != null && accepts.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange, String method, String path) throws Exception {
        String route = method + " " + path;
        switch (route) {
            case "POST /otp/create":
                return createOtp(read(exchange));
            case "POST /otp/verify":
                return verifyOtp(read(exchange));
            case "GET /test/token":
                return testToken(exchange.getRequestURI().getQuery());
            case "GET /texts":
                visitorOf(exchange);
                return texts;
            case "GET /questions":
                visitorOf(exchange);
                return json.createObjectNode().set("questions", questions);
            case "GET /waivers":
                visitorOf(exchange);
                return waivers;
            case "GET /map":
                visitorOf(exchange);
                return mapUrl;
            case "GET /visitors":
                return visitorView(visitorOf(exchange));
            case "PUT /visitors":
                return updateVisitor(visitorOf(exchange), read(exchange));
            case "GET /invites":
                return listInvites(exchange);
            case "POST /invites":
                return createInvite(visitorOf(exchange), read(exchange));
            case "PUT /invites":
                return updateInvite(exchange, read(exchange));
            case "POST /attestations":
                return attest(visitorOf(exchange), read(exchange));
            case "GET /qr-code":
                return qrCode(visitorOf(exchange));
            case "GET /vaccine/reasons":
                visitorOf(exchange);
                return vaccineReasons;
            case "GET /vaccine/attestation":
                return vaccineAnswers.getOrDefault(visitorOf(exchange), (ObjectNode) vaccineQuestion);
            case "POST /vaccine/attestation":
                return answerVaccine(visitorOf(exchange), read(exchange));
            default:
                if (method.equals("DELETE") && path.startsWith("/invites/")) {
                    return deleteInvite(adminOf(exchange), path.substring("/invites/".length()));
                }
                throw new ApiError(404, "Not found: " + route);
        }
    }

    private JsonNode read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return json.readTree(in);
        }
    }

    private String token(HttpExchange exchange) throws ApiError {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && expiredTokens.contains(token)) {
            throw new ApiError(401, "The incoming token has expired");
        }
        if (token != null && rotations.containsKey(token)) {
            exchange.getResponseHeaders().set("x-authorization-refresh", rotations.get(token));
        }
        return token;
    }

    private String visitorOf(HttpExchange exchange) throws ApiError {
        String visitorId = visitorTokens.get(token(exchange));
        if (visitorId == null) {
            throw new ApiError(401, "Unauthorized");
        }
        return visitorId;
    }

    private String adminOf(HttpExchange exchange) throws ApiError {
        String kerb = adminTokens.get(token(exchange));
        if (kerb == null) {
            throw new ApiError(403, "Forbidden");
        }
        return kerb;
    }

    private ObjectNode visitorView(String visitorId) {
        ObjectNode view = json.createObjectNode();
        for (String field : VISITOR_FIELDS) {
            view.set(field, visitors.get(visitorId).get(field));
        }
        return view;
    }

    private String newToken(String visitorId) {
        String token = UUID.randomUUID().toString();
        visitorTokens.put(token, visitorId);
        return token;
    }

    private String visitorByNumber(String contactNumber) {
        for (Iterator<Map.Entry<String, JsonNode>> it = visitors.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> visitor = it.next();
            if (visitor.getValue().get("contactNumber").asText().equals(contactNumber)) {
                return visitor.getKey();
            }
        }
        return null;
    }

    private Object createOtp(JsonNode body) throws ApiError {
        String number = body.path("contactNumber").asText();
        if (visitorByNumber(number) == null) {
            throw new ApiError(404, "Mobile number not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otpCodes.put(number, code);
        log("SMS to " + number + ": your code is " + code);
        return json.createObjectNode().put("message", "Code sent");
    }

    private Object verifyOtp(JsonNode body) throws ApiError {
        String number = body.path("contactNumber").asText();
        String code = otpCodes.get(number);
        if (code == null || !code.equals(body.path("otp").asText())) {
            throw new ApiError(401, "Invalid code");
        }
        otpCodes.remove(number);
        return json.createObjectNode().put("token", newToken(visitorByNumber(number)));
    }

    private Object testToken(String query) throws ApiError {
        String inviteId = query == null ? "" : query.replaceFirst("^inviteId=", "");
        JsonNode invite = findInvite(inviteId);
        if (invite == null) {
            throw new ApiError(404, "Invite not found");
        }
        return json.createObjectNode().put("token", newToken(invite.get("visitor").asText()));
    }

    private Object updateVisitor(String visitorId, JsonNode body) {
        ObjectNode visitor = (ObjectNode) visitors.get(visitorId);
        for (String field : VISITOR_FIELDS) {
            if (body.hasNonNull(field)) {
                visitor.set(field, body.get(field));
            }
        }
        return visitorView(visitorId);
    }

    private ObjectNode findInvite(String inviteId) {
        for (JsonNode invite : invites) {
            if (invite.get("id").asText().equals(inviteId)) {
                return (ObjectNode) invite;
            }
        }
        return null;
    }

    /** The visitor's own invites with a visitor token, the inviter's with an admin token. */
    private Object listInvites(HttpExchange exchange) throws ApiError {
        String visitorId = visitorTokens.get(token(exchange));
        String owner = visitorId != null ? "visitor" : "inviterKerb";
        String value = visitorId != null ? visitorId : adminOf(exchange);
        ArrayNode list = json.createArrayNode();
        invites.forEach(invite -> {
            if (invite.path(owner).asText().equals(value)) {
                list.add(invite);
            }
        });
        return list;
    }

    private Object createInvite(String visitorId, JsonNode body) throws ApiError {
        String eventId = body.path("eventId").asText();
        if (!"EVENT".equals(body.path("inviteType").asText()) || !events.has(eventId)) {
            throw new ApiError(400, "Unknown event " + eventId);
        }
        ObjectNode invite = invites.addObject().put("id", "inv-" + UUID.randomUUID())
                .put("visitor", visitorId).put("inviteType", "EVENT").put("eventId", eventId);
        schedule(invite);
        log("EVENT invite " + invite.get("id").asText() + " for " + visitorId);
        return invite;
    }

    /** An admin updates the inviter's invites (and with reinvite=true sends them again); a visitor their own. */
    private Object updateInvite(HttpExchange exchange, JsonNode body) throws ApiError {
        ObjectNode invite = findInvite(body.path("id").asText());
        String visitorId = visitorTokens.get(token(exchange));
        boolean allowed = invite != null && (visitorId != null
                ? invite.get("visitor").asText().equals(visitorId)
                : invite.path("inviterKerb").asText().equals(adminOf(exchange)));
        if (!allowed) {
            throw new ApiError(404, "Invite not found");
        }
        String visitor = invite.get("visitor").asText();
        body.fields().forEachRemaining(e -> {
            if (!e.getKey().equals("id") && !e.getValue().isNull()) {
                invite.set(e.getKey(), e.getValue());
            }
        });
        invite.put("visitor", visitor);
        if ("reinvite=true".equals(exchange.getRequestURI().getQuery())) {
            invite.put("reinvites", invite.path("reinvites").asInt() + 1);
            log("SMS to " + invite.get("contactNumber").asText() + ": you are invited again (" + invite.get("id").asText() + ")");
        }
        return null;
    }

    private Object deleteInvite(String kerb, String inviteId) throws ApiError {
        ObjectNode invite = findInvite(inviteId);
        if (invite == null || !invite.path("inviterKerb").asText().equals(kerb)) {
            throw new ApiError(404, "Invite not found");
        }
        for (int i = 0; i < invites.size(); i++) {
            if (invites.get(i) == invite) {
                invites.remove(i);
            }
        }
        return null;
    }

    /** Sets the visitor's attestationStatus by the questions' rules; an answer is "yes" when checked. */
    private Object attest(String visitorId, JsonNode body) {
        Map<Integer, Boolean> answers = new HashMap<>();
        body.path("answers").forEach(a -> answers.put(a.path("id").asInt(), a.path("checked").asBoolean()));
        boolean disqualified = false;
        for (JsonNode question : questions) {
            disqualified |= disqualifies(question, answers);
        }
        String status = disqualified ? "disqualify" : "completed";
        ((ObjectNode) visitors.get(visitorId)).put("attestationStatus", status);
        log("attestation of " + visitorId + ": " + status);
        return json.createObjectNode().put("attestationStatus", status);
    }

    /** The acceptable answer ("no" to a bad question, "yes" to a good one) never disqualifies. */
    private boolean disqualifies(JsonNode question, Map<Integer, Boolean> answers) {
        Boolean yes = answers.get(question.get("id").asInt());
        boolean good = question.path("style").asText().equalsIgnoreCase("good");
        if (yes != null && yes == good) {
            return false;
        }
        JsonNode followUps = question.path("followUpQuestions");
        if (followUps.size() > 0) {
            for (JsonNode followUp : followUps) {
                if (disqualifies(followUp, answers)) {
                    return true;
                }
            }
            return false;
        }
        return question.path("disqualify").asBoolean();
    }

    /** A PNG of the QR code of the visitor's pass. */
    private byte[] qrCode(String visitorId) throws WriterException, IOException {
        String pass = "visitor:" + visitorId + ":" + visitors.get(visitorId).get("attestationStatus").asText();
        BitMatrix matrix = new QRCodeWriter().encode(pass, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private Object answerVaccine(String visitorId, JsonNode body) {
        ObjectNode answer = vaccineQuestion.deepCopy();
        answer.put("answer", body.path("answer").asText(""));
        for (JsonNode reason : vaccineReasons) {
            if (reason.get("reason").asText().equals(body.path("reason").asText())) {
                answer.put("reason_id", reason.get("reasonId").asInt());
            }
        }
        vaccineAnswers.put(visitorId, answer);
        return answer;
    }
}
