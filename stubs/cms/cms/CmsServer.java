// Stand-in for the venue's CMS site (swx/api, shopkit, event notes, people, Centaman member lookup,
// feeds, config.plist and /assets/ files) that the app reads its content from. JDK only.
// Run from the project root: java stubs/cms/cms/CmsServer.java [port] [dataDir]
// The port also comes from -Dcms.port or CMS_PORT (default 8089), the data folder from -Dcms.data or
// CMS_DATA (default stubs/cms/data). Content is in the data files; this class only filters, pages and
// formats it. Day offsets in the data ("+3 10:00", "-2") become dates relative to today.
// -Dcms.fail=<regex>: requests whose path matches answer 503, as a site that is down (for tests).
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8089;

    private static final Map<HttpServer, ExecutorService> EXECUTORS = new ConcurrentHashMap<>();
    private static final Pattern RELATIVE_DATE = Pattern.compile("([+-]\\d+)(?: (\\d{1,2}):(\\d{2}))?");
    private static final Map<String, String> DATE_FORMATS = new HashMap<>();
    static {
        for (String key : new String[] {"StartDateTime", "EndDateTime", "DateCreated", "DateModified", "DatePublished", "DisplayDateTime"}) {
            DATE_FORMATS.put(key, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        for (String key : new String[] {"StartDate", "EndDate", "Date", "ExpiryDate", "TokenExpiresAt"}) {
            DATE_FORMATS.put(key, "yyyy-MM-dd'T'HH:mm:ss");
        }
        DATE_FORMATS.put("EpisodesDateEnd", "MM/dd/yyyy");
    }

    private final File dataDir;
    // Session state: tokens handed out by authenticate, edited profile fields, Centaman activations.
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, List<Object>> profileFields = new ConcurrentHashMap<>();
    private final Map<String, Integer> activations = new ConcurrentHashMap<>();

    private CmsServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : setting("cms.port", "CMS_PORT", "" + DEFAULT_PORT));
        File data = new File(args.length > 1 ? args[1] : setting("cms.data", "CMS_DATA", "stubs/cms/data"));
        start(port, data);
        System.out.println("CMS stand-in on http://127.0.0.1:" + port + "/ (data " + data.getAbsolutePath() + ")");
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null) {
            value = System.getenv(env);
        }
        return value != null ? value : fallback;
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) serving the given data folder. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "site.json").isFile()) {
            throw new IOException("No site.json in " + dataDir.getAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", new CmsServer(dataDir));
        server.setExecutor(executor);
        server.start();
        EXECUTORS.put(server, executor);
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        ExecutorService executor = EXECUTORS.remove(server);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---------------------------------------------------------------- requests

    /** An answer other than 200, thrown from deep inside a handler. */
    private static class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Request {
        HttpExchange exchange;
        String path;
        Map<String, String> query = new HashMap<>();
        Matcher match;

        String param(String name) {
            return query.get(name);
        }

        boolean flag(String name) {
            String v = query.get(name);
            return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
        }

        boolean isFalse(String name) {
            String v = query.get(name);
            return v != null && (v.equals("0") || v.equalsIgnoreCase("false"));
        }

        long id(int group) {
            return Long.parseLong(match.group(group));
        }
    }

    private interface Route {
        void handle(Request r) throws IOException;
    }

    private final List<Object[]> routes = new ArrayList<>();

    private void route(String method, String regex, Route handler) {
        routes.add(new Object[] {method, Pattern.compile(regex), handler});
    }

    {
        String api = "/swx/api/v[12]";
        route("GET", api + "/banner_rotators/(\\d+)\\.json", this::bannerRotators);
        route("GET", api + "/photo_galleries/(\\d+)\\.json", this::photoGallery);
        route("GET", api + "/custom_content/(\\d+)\\.json", this::customContent);
        route("GET", api + "/calendars/(\\d+)/events\\.json", this::events);
        route("GET", api + "/calendars/(\\d+)/categories\\.json", this::eventCategories);
        route("GET", api + "/calendars/(\\d+)/series\\.json", this::seriesList);
        route("GET", api + "/calendars/(\\d+)/series/(\\d+)\\.json", this::series);
        route("GET", api + "/exhibits/(\\d+)/collections\\.json", this::collections);
        route("GET", api + "/exhibits/(\\d+)/collections/(\\d+)\\.json", this::collection);
        route("GET", api + "/exhibits/(\\d+)/collections/(\\d+)/items/(\\d+)\\.json", this::exhibitItem);
        route("GET", api + "/maps/(\\d+)\\.json", this::locationsMap);
        route("GET", api + "/media_archives/(\\d+)/channels\\.json", this::channels);
        route("GET", api + "/media_archives/(\\d+)/channels/(\\d+)/series\\.json", this::channelSeries);
        route("GET", api + "/news/(\\d+)\\.json", this::news);
        route("GET", api + "/blogs/(\\d+)\\.json", this::blog);
        route("GET", api + "/mobileapps/(\\d+)/geofences\\.json", this::geofences);
        route("GET", api + "/mobileapps/(\\d+)/beacons\\.json", this::beacons);
        route("GET", "/shopkit/api/directories/(\\d+)(/details)?", this::directory);
        route("GET", "/shopkit/api/directories/(\\d+)/promotions", this::promotions);
        route("GET", "/shopkit/api/directories/(\\d+)/featured", this::featured);
        route("GET", "/shopkit/api/directories/(\\d+)/plans", this::plans);
        route("GET", "/pageparts/eventnotemodules/(\\d+)/eventnotes/?", this::notes);
        route("GET", "/pageparts/eventnotemodules/(\\d+)/eventnotes/(\\d+)", this::note);
        route("POST", "/api/v3/people/authenticate", this::authenticate);
        route("POST", "/api/v3/people/profiles/(\\d+)/fields", this::profileFields);
        route("GET", "/centaman/member", this::member);
        route("GET", "/mobileapps/(\\d+)/plist", this::onlineConfig);
        route("GET", "/assets/(\\d+)/config\\.plist", this::legacyConfig);
        route("GET", "/assets/(\\d+)/([^/]+)", this::asset);
        route("GET", "(?i)/sitefiles/(\\d+)/css/([\\w.-]+)", r -> file(r, "sitefiles/" + r.match.group(2)));
        route("GET", "/pages/([\\w.-]+)", r -> file(r, "pages/" + r.match.group(1)));
        route("GET", "/profile/join/?", r -> file(r, "pages/join.html"));
        route("GET", "/feeds/([\\w.-]+)", r -> file(r, "feeds/" + r.match.group(1)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.exchange = exchange;
        r.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                r.query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        try {
            if (r.path.matches(System.getProperty("cms.fail", "$^"))) {
                throw new Status(503, "Service unavailable");
            }
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route[0].equals(exchange.getRequestMethod())) {
                        r.match = m;
                        ((Route) route[2]).handle(r);
                        return;
                    }
                }
            }
            throw new Status(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found");
        } catch (Status s) {
            json(r, s.code, message(s.getMessage()));
        } catch (NumberFormatException | java.time.format.DateTimeParseException e) {
            json(r, 400, message("Bad parameter: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(r, 500, message("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Message", text);
        return m;
    }

    private void send(Request r, int status, String type, byte[] body) throws IOException {
        System.out.println(r.exchange.getRequestMethod() + " " + r.exchange.getRequestURI() + " -> " + status);
        r.exchange.getResponseHeaders().set("Content-Type", type);
        r.exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        r.exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = r.exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void json(Request r, int status, Object value) throws IOException {
        send(r, status, "application/json; charset=utf-8", Json.write(resolveDates(value, null)).getBytes(StandardCharsets.UTF_8));
    }

    private void file(Request r, String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) {
            throw new Status(404, "No such file: " + name);
        }
        send(r, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
        if (n.endsWith(".plist")) return "application/x-plist; charset=utf-8";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- data access

    private Map<String, Object> site() throws IOException {
        return map(load("site.json"));
    }

    private Object load(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) {
            throw new Status(404, "No data file " + name);
        }
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** The entry of a data file keyed by id, or 404. */
    private Object entry(String file, long id) throws IOException {
        Object value = map(load(file)).get(String.valueOf(id));
        if (value == null) {
            throw new Status(404, "Nothing with id " + id + " in " + file);
        }
        return value;
    }

    private void checkKey(Request r, String param) throws IOException {
        String key = r.param(param);
        if (key == null || !list(site().get("ApiKeys")).contains(key)) {
            throw new Status(401, "Invalid or missing " + param);
        }
    }

    private void checkSite(Request r, String param) throws IOException {
        String siteId = r.param(param);
        if (siteId == null || !siteId.equals(String.valueOf(site().get("SiteId")))) {
            throw new Status(404, "Unknown site " + siteId);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    private static boolean bool(Object o) {
        return Boolean.TRUE.equals(o) || (o instanceof Number && ((Number) o).intValue() == 1);
    }

    /** Applies offset and limit (or the given parameter names) to a list. */
    private static List<Object> page(List<Object> items, Request r, String offsetName, String limitName, int defaultLimit) {
        int offset = r.param(offsetName) != null ? Integer.parseInt(r.param(offsetName)) : 0;
        int limit = r.param(limitName) != null ? Integer.parseInt(r.param(limitName)) : defaultLimit;
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = limit < 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }

    private static List<Object> page(List<Object> items, Request r) {
        return page(items, r, "offset", "limit", -1);
    }

    private static Comparator<Object> byNumber(String key) {
        return Comparator.comparingLong(o -> map(o).get(key) == null ? Long.MAX_VALUE : num(map(o).get(key)));
    }

    private static Comparator<Object> byDate(String key) {
        return Comparator.comparing(o -> when(map(o).get(key)), Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /** The item whose key equals id, or 404. */
    private static Map<String, Object> find(List<Object> items, String key, long id) {
        for (Object o : items) {
            if (num(map(o).get(key)) == id) {
                return map(o);
            }
        }
        throw new Status(404, "No " + key + " " + id);
    }

    private static List<Object> active(List<Object> items, String key) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            if (!map(o).containsKey(key) || bool(map(o).get(key))) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- dates

    /** A data date: a day offset from today ("+3 10:00", "-2") or an absolute yyyy-MM-ddTHH:mm:ss. */
    static LocalDateTime when(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String s = (String) value;
        Matcher m = RELATIVE_DATE.matcher(s);
        if (m.matches()) {
            LocalDate day = LocalDate.now().plusDays(Long.parseLong(m.group(1)));
            return m.group(2) == null ? day.atStartOfDay() : day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        try {
            return LocalDateTime.parse(s.endsWith("Z") ? s.substring(0, s.length() - 1) : s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String format(LocalDateTime t, String pattern) {
        // The sample data's times are this machine's; a time written with 'Z' is in UTC.
        if (pattern.endsWith("'Z'")) {
            t = t.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
        return t.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** A copy of the value with every relative date under a date key written in that key's format. */
    private static Object resolveDates(Object value, String key) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(value).entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    out.put(e.getKey(), resolveDates(e.getValue(), e.getKey()));
                }
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(value)) {
                out.add(resolveDates(o, null));
            }
            return out;
        }
        if (key != null && DATE_FORMATS.containsKey(key) && value instanceof String && RELATIVE_DATE.matcher((String) value).matches()) {
            return format(when(value), DATE_FORMATS.get(key));
        }
        return value;
    }

    private static Object copy(Object value) {
        return Json.parse(Json.write(value));
    }

    // ---------------------------------------------------------------- swx/api

    private void bannerRotators(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> rotator = map(copy(entry("banner_rotators.json", r.id(1))));
        List<Object> elements = active(list(rotator.get("Elements")), "IsActive");
        elements.sort(byNumber("DisplayOrder"));
        rotator.put("Elements", page(elements, r));
        json(r, 200, rotator);
    }

    private void photoGallery(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> gallery = map(entry("photo_galleries.json", r.id(1)));
        List<Object> photos = active(list(gallery.get("photos")), "IsActive");
        photos.sort(byNumber("DisplayOrder"));
        Map<String, Object> settings = new LinkedHashMap<>(gallery);
        settings.remove("photos");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("settings", Collections.singletonList(settings));
        out.put("photos", page(photos, r));
        json(r, 200, Collections.singletonList(out));
    }

    /** Content is the first part, or with merged every part joined: HTML text, or page rows as a JSON string. */
    private void customContent(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> content = map(entry("custom_content.json", r.id(1)));
        List<Object> parts = list(content.get("Parts"));
        if (!r.flag("merged") && parts.size() > 1) {
            parts = parts.subList(0, 1);
        }
        StringBuilder html = new StringBuilder();
        List<Object> rows = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof List) {
                rows.addAll(list(part));
            } else {
                html.append(str(part));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("PagePartId", content.get("PagePartId"));
        out.put("HeaderText", content.get("HeaderText"));
        out.put("Content", rows.isEmpty() ? html.toString() : Json.write(rows));
        json(r, 200, out);
    }

    private Map<String, Object> calendar(Request r) throws IOException {
        checkKey(r, "api_key");
        return map(copy(entry("calendars.json", r.id(1))));
    }

    /** Events with their category ids replaced by the category objects, sorted by start. */
    private static List<Object> expandEvents(Map<String, Object> calendar) {
        Map<Long, Object> categories = new HashMap<>();
        for (Object c : list(calendar.get("Categories"))) {
            categories.put(num(map(c).get("EventCategoryId")), c);
        }
        List<Object> events = list(calendar.get("Events"));
        for (Object e : events) {
            List<Object> expanded = new ArrayList<>();
            for (Object id : list(map(e).get("Categories"))) {
                if (categories.containsKey(num(id))) {
                    expanded.add(categories.get(num(id)));
                }
            }
            map(e).put("Categories", expanded);
        }
        events.sort(byDate("StartDateTime"));
        return events;
    }

    /** days: from today for that many days; start and end (yyyyMMdd): from start up to end; query: text match. */
    private void events(Request r) throws IOException {
        LocalDateTime from = LocalDate.now().atStartOfDay();
        LocalDateTime to = null;
        if (r.param("start") != null && r.param("end") != null) {
            DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
            from = LocalDate.parse(r.param("start"), day).atStartOfDay();
            to = LocalDate.parse(r.param("end"), day).atStartOfDay();
        } else if (r.param("days") != null) {
            to = from.plusDays(Long.parseLong(r.param("days")));
        }
        String query = r.param("query") == null ? null : r.param("query").toLowerCase(Locale.US);
        List<Object> out = new ArrayList<>();
        for (Object e : expandEvents(calendar(r))) {
            LocalDateTime start = when(map(e).get("StartDateTime"));
            LocalDateTime end = when(map(e).get("EndDateTime"));
            boolean inRange = start != null && (end != null ? !end.isBefore(from) : !start.isBefore(from)) && (to == null || start.isBefore(to));
            boolean matches = query == null || (str(map(e).get("Subject")) + " " + str(map(e).get("Description"))).toLowerCase(Locale.US).contains(query);
            if (inRange && matches) {
                out.add(e);
            }
        }
        json(r, 200, page(out, r));
    }

    private void eventCategories(Request r) throws IOException {
        json(r, 200, list(calendar(r).get("Categories")));
    }

    private List<Object> allSeries(Map<String, Object> calendar) {
        List<Object> events = expandEvents(calendar);
        List<Object> series = list(calendar.get("Series"));
        for (Object s : series) {
            List<Object> own = new ArrayList<>();
            for (Object e : events) {
                if (map(e).get("EventGroupId") != null && num(map(e).get("EventGroupId")) == num(map(s).get("PagePartId"))) {
                    own.add(e);
                }
            }
            map(s).put("Events", own);
        }
        series.sort(Comparator.comparing(s -> str(map(s).get("Name"))));
        return series;
    }

    private void seriesList(Request r) throws IOException {
        json(r, 200, page(allSeries(calendar(r)), r));
    }

    private void series(Request r) throws IOException {
        json(r, 200, find(allSeries(calendar(r)), "PagePartId", r.id(2)));
    }

    private List<Object> exhibit(Request r) throws IOException {
        checkKey(r, "api_key");
        List<Object> collections = active(list(copy(entry("exhibits.json", r.id(1)))), "IsActive");
        collections.sort(byNumber("DisplayOrder"));
        return collections;
    }

    private void collections(Request r) throws IOException {
        json(r, 200, page(exhibit(r), r));
    }

    private void collection(Request r) throws IOException {
        json(r, 200, find(exhibit(r), "ExhibitCollectionId", r.id(2)));
    }

    private void exhibitItem(Request r) throws IOException {
        List<Object> items = list(find(exhibit(r), "ExhibitCollectionId", r.id(2)).get("Items"));
        json(r, 200, find(items, "LocatorMapLocationId", r.id(3)));
    }

    private void locationsMap(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> map = map(copy(entry("maps.json", r.id(1))));
        List<Object> locations = list(map.get("Locations"));
        String query = r.param("query");
        if (query != null) {
            locations.removeIf(l -> !str(map(l).get("Name")).toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)));
        }
        map.put("Locations", page(locations, r));
        json(r, 200, map);
    }

    /** A channel with its counts, date ranges and (for sort=asc|desc) ordered series and episodes. */
    private static Map<String, Object> channel(Object data, String sort) {
        Map<String, Object> channel = map(data);
        int count = list(channel.get("StandaloneEpisodes")).size();
        for (Object s : list(channel.get("Series"))) {
            Map<String, Object> series = map(s);
            List<Object> episodes = list(series.get("Episodes"));
            count += episodes.size();
            if (!episodes.isEmpty()) {
                episodes.sort(byDate("DisplayDateTime"));
                LocalDateTime first = when(map(episodes.get(0)).get("DisplayDateTime"));
                LocalDateTime last = when(map(episodes.get(episodes.size() - 1)).get("DisplayDateTime"));
                series.put("EpisodesDateRange", format(first, "MMM yyyy") + " - " + format(last, "MMM yyyy"));
                series.put("EpisodesDateEnd", format(last, "MM/dd/yyyy"));
                series.put("_last", format(last, "yyyy-MM-dd'T'HH:mm:ss"));
            } else {
                series.put("EpisodesDateRange", "");
            }
        }
        channel.put("Episodes", count);
        if (sort != null) {
            Comparator<Object> order = byDate("_last");
            Comparator<Object> episodeOrder = byDate("DisplayDateTime");
            if (sort.equalsIgnoreCase("desc")) {
                order = order.reversed();
                episodeOrder = episodeOrder.reversed();
            }
            list(channel.get("Series")).sort(order);
            list(channel.get("StandaloneEpisodes")).sort(episodeOrder);
            for (Object s : list(channel.get("Series"))) {
                list(map(s).get("Episodes")).sort(episodeOrder);
            }
            String latest = "";
            for (Object s : list(channel.get("Series"))) {
                latest = str(map(s).get("_last")).compareTo(latest) > 0 ? str(map(s).get("_last")) : latest;
            }
            channel.put("_last", latest);
        }
        return channel;
    }

    private List<Object> archive(Request r) throws IOException {
        checkKey(r, "api_key");
        List<Object> channels = new ArrayList<>();
        for (Object c : list(copy(entry("media_archives.json", r.id(1))))) {
            channels.add(channel(c, r.param("sort")));
        }
        if ("desc".equalsIgnoreCase(r.param("sort"))) {
            channels.sort(Comparator.comparing((Object c) -> str(map(c).get("_last"))).reversed());
        } else if ("asc".equalsIgnoreCase(r.param("sort"))) {
            channels.sort(Comparator.comparing((Object c) -> str(map(c).get("_last"))));
        }
        return channels;
    }

    private void channels(Request r) throws IOException {
        json(r, 200, page(archive(r), r));
    }

    /** The channel's series; the first one also carries the channel itself under "Channel". */
    private void channelSeries(Request r) throws IOException {
        Map<String, Object> channel = find(archive(r), "MediaArchiveId", r.id(2));
        List<Object> series = page(list(channel.get("Series")), r);
        if (!series.isEmpty()) {
            Map<String, Object> info = new LinkedHashMap<>();
            for (String key : new String[] {"MediaArchiveId", "Name", "Subtitle", "Description", "ImageFileKey"}) {
                info.put(key, channel.get(key));
            }
            map(series.get(0)).put("Channel", info);
        }
        json(r, 200, series);
    }

    private void news(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> feed = map(copy(entry("news.json", r.id(1))));
        List<Object> articles = list(feed.get("Current"));
        articles.sort(byDate("DatePublished").reversed());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("NewsModuleId", r.id(1));
        out.put("ShowSummary", bool(feed.get("ShowSummary")));
        out.put("Current", page(articles, r));
        json(r, 200, out);
    }

    private void blog(Request r) throws IOException {
        checkKey(r, "api_key");
        Map<String, Object> blog = map(copy(entry("blogs.json", r.id(1))));
        List<Object> entries = list(blog.get("BlogEntries"));
        entries.sort(byDate("DatePublished").reversed());
        for (Object e : entries) {
            if (!map(e).containsKey("DisplayDate")) {
                map(e).put("DisplayDate", format(when(map(e).get("DatePublished")), "MMMM d, yyyy"));
            }
        }
        blog.put("BlogEntries", page(entries, r));
        json(r, 200, blog);
    }

    private Map<String, Object> app(Request r) throws IOException {
        checkKey(r, "api_key");
        return map(entry("mobileapps.json", r.id(1)));
    }

    private void geofences(Request r) throws IOException {
        json(r, 200, page(active(list(app(r).get("Geofences")), "IsActive"), r));
    }

    /** type=region: the enter and exit beacons (TriggerType 1, 2); type=monitor: the proximity ones (3). */
    private void beacons(Request r) throws IOException {
        List<Object> out = new ArrayList<>();
        String type = r.param("type");
        for (Object b : list(app(r).get("Beacons"))) {
            long trigger = num(map(b).get("TriggerType"));
            if (type == null || (type.equals("region") && trigger != 3) || (type.equals("monitor") && trigger == 3)) {
                out.add(b);
            }
        }
        json(r, 200, page(out, r));
    }

    // ---------------------------------------------------------------- shopkit

    private Map<String, Object> directoryData(Request r) throws IOException {
        checkKey(r, "api_key");
        return map(copy(entry("directories.json", r.id(1))));
    }

    /** Promotions with the store's name and images and the flags worked out from the dates. */
    private static List<Object> promotionsOf(Map<String, Object> directory) {
        Map<Long, Map<String, Object>> stores = new HashMap<>();
        for (Object s : list(directory.get("Stores"))) {
            stores.put(num(map(s).get("Id")), map(s));
        }
        LocalDateTime now = LocalDateTime.now();
        List<Object> out = new ArrayList<>();
        for (Object p : list(directory.get("Promotions"))) {
            Map<String, Object> promo = map(p);
            Map<String, Object> store = stores.getOrDefault(num(promo.get("StoreId")), new HashMap<>());
            promo.put("StoreName", str(store.get("Name")));
            promo.put("StoreLogo", str(store.get("Logo")));
            promo.put("StoreImage", str(store.get("Image")));
            LocalDateTime start = when(promo.get("StartDate"));
            LocalDateTime end = when(promo.get("EndDate"));
            promo.put("Expired", end != null && end.isBefore(now));
            promo.put("Upcoming", start != null && start.isAfter(now));
            promo.put("Available", !bool(promo.get("Expired")) && !bool(promo.get("Upcoming")));
            out.add(promo);
        }
        return out;
    }

    /** merged: each store carries its category objects and promotions; promotions=false leaves promotions out. */
    private static List<Object> storesOf(Map<String, Object> directory, List<Object> promotions, Request r) {
        Map<Long, Object> categories = new HashMap<>();
        for (Object c : list(directory.get("Categories"))) {
            categories.put(num(map(c).get("CategoryId")), c);
        }
        List<Object> stores = active(list(directory.get("Stores")), "IsActive");
        for (Object s : stores) {
            Map<String, Object> store = map(s);
            if (r.flag("merged")) {
                List<Object> own = new ArrayList<>();
                for (Object id : list(store.get("Categories"))) {
                    if (categories.containsKey(num(id))) {
                        own.add(categories.get(num(id)));
                    }
                }
                store.put("Categories", own);
                List<Object> promos = new ArrayList<>();
                for (Object p : promotions) {
                    if (num(map(p).get("StoreId")) == num(store.get("Id"))) {
                        promos.add(p);
                    }
                }
                if (!r.isFalse("promotions")) {
                    store.put("Promotions", promos);
                }
            } else {
                store.remove("Categories");
                store.remove("Promotions");
            }
        }
        stores.sort(byNumber("DisplayOrder").thenComparing(s -> str(map(s).get("Name"))));
        return stores;
    }

    /** The directory; /details gives the directory's own data with empty store and promotion lists. */
    private void directory(Request r) throws IOException {
        Map<String, Object> directory = directoryData(r);
        List<Object> promotions = promotionsOf(directory);
        List<Object> stores = storesOf(directory, promotions, r);
        String query = r.param("stores_query");
        if (query != null && !query.isEmpty()) {
            String q = query.toLowerCase(Locale.US);
            stores.removeIf(s -> !(str(map(s).get("Name")) + " " + str(map(s).get("Description"))).toLowerCase(Locale.US).contains(q));
        }
        boolean details = r.match.group(2) != null;
        directory.put("Promotions", details || r.isFalse("promotions") ? new ArrayList<>() : promotions);
        directory.put("Stores", details ? new ArrayList<>() : page(stores, r, "stores_offset", "stores_limit", -1));
        json(r, 200, directory);
    }

    private void promotions(Request r) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object p : promotionsOf(directoryData(r))) {
            if ((!r.flag("promoted") || bool(map(p).get("IsPromoted"))) && (!r.flag("available") || bool(map(p).get("Available")))) {
                out.add(p);
            }
        }
        out.sort(byDate("EndDate"));
        json(r, 200, page(out, r));
    }

    private void featured(Request r) throws IOException {
        Map<String, Object> directory = directoryData(r);
        List<Object> out = new ArrayList<>();
        for (Object s : storesOf(directory, promotionsOf(directory), r)) {
            if (bool(map(s).get("IsFeatured"))) {
                out.add(s);
            }
        }
        json(r, 200, page(out, r));
    }

    /** The directory's plan: whether its store pages show the banner (Banner) and social links (SocialMedia). */
    private void plans(Request r) throws IOException {
        Object plans = directoryData(r).get("Plans");
        if (plans == null) {
            throw new Status(404, "No plans for directory " + r.id(1));
        }
        json(r, 200, plans);
    }

    // ---------------------------------------------------------------- event notes

    private List<Object> noteList(Request r) throws IOException {
        checkKey(r, "token");
        checkSite(r, "siteId");
        List<Object> notes = list(copy(entry("eventnotes.json", r.id(1))));
        notes.sort(byDate("Date").reversed());
        return notes;
    }

    /**
     * Newest first, 15 a page (offset, limit), the app's offset step. The list leaves out each note's content.
     */
    private void notes(Request r) throws IOException {
        List<Object> notes = page(noteList(r), r, "offset", "limit", 15);
        for (Object n : notes) {
            map(n).remove("Content");
        }
        json(r, 200, notes);
    }

    private void note(Request r) throws IOException {
        Map<String, Object> note = find(noteList(r), "EventNoteId", r.id(2));
        list(note.get("Content")).sort(byNumber("Order"));
        json(r, 200, note);
    }

    // ---------------------------------------------------------------- people

    private Map<String, Object> body(Request r) throws IOException {
        try (InputStream in = r.exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            Object parsed = Json.parse(bytes.toString(StandardCharsets.UTF_8));
            if (!(parsed instanceof Map)) {
                throw new Status(400, "Expected a JSON object");
            }
            return map(parsed);
        } catch (IllegalArgumentException e) {
            throw new Status(400, "Bad JSON: " + e.getMessage());
        }
    }

    /** The user as the app reads it: no password, a fresh token, and the fields as last posted. */
    private Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.remove("Password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, num(user.get("Id")));
        out.put("Token", token);
        out.put("TokenExpiresAt", format(LocalDateTime.now().plusDays(1), "yyyy-MM-dd'T'HH:mm:ss"));
        List<Object> fields = profileFields.get(num(user.get("Id")));
        if (fields != null) {
            out.put("CustomFields", fields);
        }
        return out;
    }

    private void authenticate(Request r) throws IOException {
        Map<String, Object> credentials = body(r);
        String username = str(credentials.get("username"));
        String password = str(credentials.get("password"));
        if (username.isEmpty() || password.isEmpty()) {
            throw new Status(400, "username and password are required");
        }
        for (Object u : list(map(load("people.json")).get("Users"))) {
            Map<String, Object> user = map(u);
            boolean named = username.equalsIgnoreCase(str(user.get("Username"))) || username.equalsIgnoreCase(str(user.get("EmailAddress")));
            if (named && password.equals(str(user.get("Password"))) && str(user.get("SiteId")).equals(r.param("siteId"))) {
                json(r, 200, profile(user));
                return;
            }
        }
        throw new Status(401, "The username or password is incorrect.");
    }

    /** Stores the posted {"fields":[{Id, Label, Value}]} over the user's custom fields (by Label). */
    private void profileFields(Request r) throws IOException {
        checkSite(r, "siteId");
        Long userId = r.param("token") == null ? null : tokens.get(r.param("token"));
        if (userId == null || userId != r.id(1)) {
            throw new Status(401, "Invalid or expired token");
        }
        for (Object u : list(map(load("people.json")).get("Users"))) {
            Map<String, Object> user = map(u);
            if (num(user.get("Id")) == userId) {
                List<Object> fields = profileFields.containsKey(userId) ? profileFields.get(userId) : list(user.get("CustomFields"));
                for (Object posted : list(body(r).get("fields"))) {
                    boolean replaced = false;
                    for (Object f : fields) {
                        if (str(map(f).get("Label")).equals(str(map(posted).get("Label")))) {
                            map(f).put("Value", str(map(posted).get("Value")));
                            replaced = true;
                        }
                    }
                    if (!replaced) {
                        fields.add(posted);
                    }
                }
                profileFields.put(userId, fields);
                tokens.remove(r.param("token"));
                json(r, 200, profile(user));
                return;
            }
        }
        throw new Status(404, "No user " + userId);
    }

    // ---------------------------------------------------------------- Centaman

    /**
     * 400 when a value is missing, 403 for a wrong X-ClientCode, 404 when no member has the id, an
     * empty list when the last name or email/zip/phone does not match, 409 past the activation
     * limit, otherwise all members of that membership.
     */
    private void member(Request r) throws IOException {
        String id = str(r.param("id")).trim();
        String lastName = str(r.param("strLastName")).trim();
        String contact = str(r.param("email_zip_phone")).trim();
        if (id.isEmpty() || lastName.isEmpty() || contact.isEmpty()) {
            throw new Status(400, "id, strLastName and email_zip_phone are required");
        }
        Map<String, Object> data = map(load("centaman.json"));
        if (!str(data.get("ClientCode")).equals(r.exchange.getRequestHeaders().getFirst("X-ClientCode"))) {
            throw new Status(403, "Unknown client");
        }
        String digits = contact.replaceAll("\\D", "");
        for (Object m : list(data.get("Memberships"))) {
            Map<String, Object> membership = map(m);
            for (Object p : list(membership.get("Members"))) {
                Map<String, Object> person = map(p);
                if (!id.equals(str(person.get("MemberNumber")))) {
                    continue;
                }
                boolean contactMatches = contact.equalsIgnoreCase(str(membership.get("Email"))) || contact.equals(str(membership.get("ZipCode")))
                        || (!digits.isEmpty() && digits.equals(str(membership.get("Phone")).replaceAll("\\D", "")));
                if (!lastName.equalsIgnoreCase(str(person.get("LastName"))) || !contactMatches) {
                    json(r, 200, new ArrayList<>());
                    return;
                }
                int used = activations.merge(id, 1, Integer::sum);
                if (used > num(membership.get("ActivationLimit"))) {
                    throw new Status(409, "Activation limit reached");
                }
                json(r, 200, membership.get("Members"));
                return;
            }
        }
        throw new Status(404, "Member details not found");
    }

    // ---------------------------------------------------------------- config and files

    private void sendConfig(Request r) throws IOException {
        File config = new File(dataDir, "config.plist");
        if (!config.isFile()) {
            config = new File(setting("cms.config", "CMS_CONFIG", new File(dataDir, "../../../src/main/assets/Config.plist").getPath()));
        }
        if (!config.isFile()) {
            throw new Status(404, "No config.plist");
        }
        send(r, 200, contentType(".plist"), Files.readAllBytes(config.toPath()));
    }

    private void onlineConfig(Request r) throws IOException {
        checkKey(r, "token");
        checkSite(r, "siteId");
        if (r.id(1) != num(site().get("AppId"))) {
            throw new Status(404, "Unknown app " + r.id(1));
        }
        sendConfig(r);
    }

    private void legacyConfig(Request r) throws IOException {
        r.query.put("siteId", r.match.group(1));
        checkSite(r, "siteId");
        sendConfig(r);
    }

    /** /assets/{siteId}/{name}; a size prefix such as "12_" falls back to the plain file. */
    private void asset(Request r) throws IOException {
        r.query.put("siteId", r.match.group(1));
        checkSite(r, "siteId");
        String name = URLDecoder.decode(r.match.group(2), StandardCharsets.UTF_8);
        if (!new File(dataDir, "assets/" + name).isFile() && name.matches("\\d+_.+")) {
            name = name.substring(name.indexOf('_') + 1);
        }
        file(r, "assets/" + name);
    }

    // ---------------------------------------------------------------- JSON

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            if (p.skip() != text.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        /** Skips white space; returns the position reached. */
        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        /** After a member: true at the closing bracket, false after a comma. */
        private boolean closes(char close) {
            char c = skip() < s.length() ? s.charAt(i++) : 0;
            if (c != close && c != ',') {
                throw error("expected , or " + close);
            }
            return c == close;
        }

        private Object value() {
            char c = skip() < s.length() ? s.charAt(i) : 0;
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                if (skip() < s.length() && s.charAt(i) == close) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            skip();
                            String key = string();
                            skip();
                            expect(':');
                            m.put(key, value());
                        } else {
                            l.add(value());
                        }
                    } while (!closes(close));
                }
                return c == '{' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected " + (c == 0 ? "end" : "" + c));
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw error("expected " + c);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int at = "nrtbf".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (at >= 0) {
                        c = "\n\r\t\b\f".charAt(at);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<String, Object> e : map(v).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof List) {
                String sep = "[";
                for (Object o : list(v)) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(sep.equals("[") ? "[]" : "]");
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
