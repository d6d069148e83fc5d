/*
 * Stand-in for the app's web services and its reverse geocoder, for local runs and tests.
 *
 * It answers the paths the app calls (AppConstants.BASE_URL + service name, and the geocoder's
 * /geocode/json?latlng=LAT,LNG&sensor=true) on 127.0.0.1, with JSON shaped the way the app's
 * parsers read it. Every reply is computed from the request and a plain-text data file
 * (stubs/server/standin-data.txt, format described in its header): users, vehicle types with
 * valuation figures, registrations, postcodes with coordinates, adverts and their price history.
 *
 *   java -cp <classes> stubserver.StandInServer [port] [data file]   (defaults 8080, stubs/server/standin-data.txt)
 *   HttpServer s = StandInServer.start(0, "stubs/server/standin-data.txt"); ... s.stop(0);
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvito.live.android.glassradar.utils.AppConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {

    static final String ZERO_TOKEN = "00000000-0000-0000-0000-000000000000";
    static final String SERVICE_PREFIX = "/GlassRadarService/";

    /** A vehicle type (one national code) with its search-tree place and valuation figures. */
    record Type(String nat, int makeCode, String make, int modelCode, String model, int bodyCode, String body,
                String description, String trim, int doors, String cc, String transmission, String fuel, int kw,
                LocalDate start, LocalDate end, int milesPerYear, int trade, int per1000, int asking,
                int agePerYear, int sellDays, int sellCategory) {}
    record Reg(String registration, String nat, LocalDate date, String yearOfManufacture) {}
    record Place(String postcode, double lat, double lng, String region, int regionalPercent) {}
    record Advert(String id, boolean onSale, String nat, String dealer, String postcode, int mileage, int asking,
                  int spot, String registration, String regDate, int stockDays, int band, String text) {}
    record Price(int amount, LocalDate date, String description) {}
    record User(String name, String password, String outcome, long reader) {}

    final Map<String, User> users = new HashMap<>();
    final Map<String, Type> types = new LinkedHashMap<>();
    final List<Reg> regs = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final Map<String, Advert> adverts = new LinkedHashMap<>();
    final Map<String, List<Price>> prices = new HashMap<>();
    LocalDate edition = LocalDate.now();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/server/standin-data.txt";
        HttpServer server = start(port, data);
        System.out.println("Stand-in server on http://localhost:" + server.getAddress().getPort() + SERVICE_PREFIX);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port); callers stop it with stop(0). */
    public static HttpServer start(int port, String dataFile) throws IOException {
        StandInServer s = new StandInServer();
        s.load(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", s::handle);
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- data file

    void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (f[0]) {
                case "EDITION" -> edition = LocalDate.parse(f[1]);
                case "USER" -> users.put(f[1].toLowerCase(), new User(f[1], f[2], f[3], Long.parseLong(f[4])));
                case "TYPE" -> types.put(f[1], new Type(f[1], num(f[2]), f[3], num(f[4]), f[5], num(f[6]), f[7], f[8],
                        f[9], num(f[10]), f[11], f[12], f[13], num(f[14]), date(f[15]), date(f[16]), num(f[17]),
                        num(f[18]), num(f[19]), num(f[20]), num(f[21]), num(f[22]), num(f[23])));
                case "REG" -> regs.add(new Reg(vrm(f[1]), f[2], date(f[3]), f[4]));
                case "POSTCODE" -> places.add(new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4], num(f[5])));
                case "ADVERT" -> {
                    if (f[1].contains(",")) throw new IOException("advert id with a comma: " + f[1]);
                    adverts.put(f[1], new Advert(f[1], f[2].equals("sale"), f[3], f[4], f[5], num(f[6]), num(f[7]),
                            num(f[8]), vrm(f[9]), f[10], num(f[11]), num(f[12]), f[13]));
                }
                case "PRICE" -> prices.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new Price(num(f[2]), date(f[3]), f[4]));
                default -> throw new IOException("unknown line in " + file + ": " + line);
            }
        }
    }

    static int num(String s) { return Integer.parseInt(s); }

    static String vrm(String s) { return s == null ? "" : s.replace(" ", "").toUpperCase(); }

    /** Accepts yyyy-MM-dd, y-M-d and yyyy-MM (first of the month); null when unreadable. */
    static LocalDate date(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int months(LocalDate d) { return d.getYear() * 12 + d.getMonthValue() - 1; }

    static String wcf(LocalDate d) { return "/Date(" + d.toEpochDay() * 86400000L + "+0000)/"; }

    static Map<String, Object> yearMonth(LocalDate d) { return obj("yearField", d.getYear(), "monthField", d.getMonthValue()); }

    Place place(String postcode) {
        String key = vrm(postcode);
        for (Place p : places) if (vrm(p.postcode()).equals(key)) return p;
        return null;
    }

    // ---------------------------------------------------------------- valuation model

    /** Average mileage for a vehicle of this type registered on regDate, at the edition date, to the nearest 100. */
    int averageMileage(Type t, LocalDate regDate) {
        int age = Math.max(0, months(edition) - months(regDate));
        return (int) Math.round(t.milesPerYear() * age / 12.0 / 100.0) * 100;
    }

    /** Sent mileage, or the average when it is absent, "0" or not a number. */
    static int mileage(String sent, int average) {
        try {
            int m = Integer.parseInt(sent.trim());
            return m > 0 ? m : average;
        } catch (RuntimeException e) {
            return average;
        }
    }

    /** Value change for the mileage: positive below average, negative above. */
    static int mileageEffect(Type t, int mileage, int average) {
        return (int) Math.round((average - mileage) * t.per1000() / 1000.0);
    }

    /** Newer than the middle of the production period is worth more, older less. */
    static int ageEffect(Type t, LocalDate regDate) {
        double mid = (months(t.start()) + months(t.end())) / 2.0;
        return (int) Math.round(t.agePerYear() * (months(regDate) - mid) / 12.0);
    }

    int regionalEffect(Type t, String postcode) {
        Place p = postcode == null ? null : place(postcode);
        return p == null ? 0 : (int) Math.round(t.asking() * p.regionalPercent() / 100.0);
    }

    int spotPrice(Type t, LocalDate reg, int mileage, String postcode) {
        return t.asking() + ageEffect(t, reg) + mileageEffect(t, mileage, averageMileage(t, reg)) + regionalEffect(t, postcode);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith(SERVICE_PREFIX)) {
                Map<String, String> req = body.isBlank() ? new HashMap<>() : Json.parseFlat(body);
                Object reply = service(path.substring(SERVICE_PREFIX.length()), req, ex.getLocalAddress().getPort());
                if (reply == null) send(ex, 404, "text/plain", "unknown service");
                else if (reply instanceof Integer code) send(ex, code, "text/plain", "bad request");
                else send(ex, 200, "application/json", Json.write(reply));
            } else if (path.equals("/geocode/json")) {
                send(ex, 200, "application/json", Json.write(geocode(query(ex.getRequestURI().getRawQuery()).get("latlng"))));
            } else if (path.startsWith("/advert/") && adverts.containsKey(path.substring(8))) {
                send(ex, 200, "text/html", advertPage(adverts.get(path.substring(8))));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The reply object, an Integer HTTP status for a refused request, or null for an unknown service. */
    Object service(String name, Map<String, String> r, int port) {
        Type t = types.get(String.valueOf(r.get("NatCode")).trim());
        if (name.equalsIgnoreCase(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT)) return login(r);
        if (name.equalsIgnoreCase(AppConstants.FORGOT_PASSWORD))
            return obj("changeResultField", r.get("Username") != null && users.containsKey(r.get("Username").trim().toLowerCase()));
        if (name.equalsIgnoreCase(AppConstants.GET_VRM_VALUATION)) return vrmValuation(r);
        if (name.equalsIgnoreCase(AppConstants.GET_VALUATION)) return t == null ? (Object) 400 : valuation(t, r);
        if (name.equalsIgnoreCase(AppConstants.VRM_GET_OWN_VEHICLE_SPOT_PRICE)) return t == null ? unknown(r) : spot(t, r);
        if (name.equalsIgnoreCase(AppConstants.VRM_GET_AVERAGE_SELLING_TIME)) return t == null ? unknown(r) : sellingTime(t, r);
        if (name.equalsIgnoreCase(AppConstants.LIST_SIMILAR_ADVERTISEMENTS)) return t == null ? unknown(r) : similar(t, r, true, port);
        if (name.equalsIgnoreCase(AppConstants.LIST_SIMILAR_REMOVED_ADVERTISEMENTS)) return t == null ? unknown(r) : similar(t, r, false, port);
        if (name.equalsIgnoreCase(AppConstants.LISTPRICEHISTORY)) return priceHistory(r.get("VehicleID"));
        if (name.equalsIgnoreCase(AppConstants.VST_GET_YEAR)) return years();
        if (name.equalsIgnoreCase(AppConstants.VST_MAKE)) return codes(tree(r, false, false, false), Type::makeCode, Type::make);
        if (name.equalsIgnoreCase(AppConstants.VST_MODEL)) return codes(tree(r, true, false, false), Type::modelCode, Type::model);
        if (name.equalsIgnoreCase(AppConstants.VST_BODY_TYPE)) return codes(tree(r, false, true, false), Type::bodyCode, Type::body);
        if (name.equalsIgnoreCase(AppConstants.VST_LIST_TYPE_EX)) return tree(r, true, true, true).stream().map(this::typeRow).toList();
        return null;
    }

    static Map<String, Object> unknown(Map<String, String> r) { return obj("errorMessageField", "Unknown vehicle code " + r.get("NatCode")); }

    // ---------------------------------------------------------------- sign-in

    Object login(Map<String, String> r) {
        String name, password;
        try {
            name = decrypt(r.get("Username")).trim();
            password = decrypt(r.get("UserPassword"));
        } catch (Exception e) {
            return 400;
        }
        User u = users.get(name.toLowerCase());
        boolean known = u != null && u.password().equals(password);
        String outcome = known ? u.outcome() : "denied";
        String token = outcome.equals("syserror") ? ZERO_TOKEN
                : UUID.nameUUIDFromBytes((outcome + ":" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
        return obj("validField", outcome.equals("valid"), "userNameField", known ? u.name() : name, "passwordField", "",
                "glassTokenField", token, "readerNumberField", known ? u.reader() : 0L);
    }

    /** AES/CBC/PKCS5Padding as the app's Utils.encrypt, MIME Base64 (the app wraps lines). */
    static String decrypt(String text) throws Exception {
        byte[] key = Base64.getDecoder().decode(AppConstants.SECREATE_KEY);
        byte[] iv = new byte[16];
        byte[] ivText = AppConstants.IV_KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ivText, 0, iv, 0, Math.min(16, ivText.length));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- valuations

    Object vrmValuation(Map<String, String> r) {
        String reg = vrm(r.get("VRM"));
        List<Object> items = new ArrayList<>();
        for (Reg g : regs) {
            Type t = types.get(g.nat());
            if (!g.registration().equals(reg) || t == null) continue;
            int avg = averageMileage(t, g.date());
            int basic = t.trade() + ageEffect(t, g.date());
            int total = basic + mileageEffect(t, mileage(r.get("Mileage"), avg), avg);
            items.add(obj("qualifiedModelCodeField", t.nat(), "averageMileageField", String.valueOf(avg),
                    "basicResidualValuesField", obj("tradeValueField", String.valueOf(basic)),
                    "totalValuationsField", obj("tradeValueField", String.valueOf(total)),
                    "vehicleDetailsField", obj("manufacturerField", t.make(), "modelDescriptionField", t.model(),
                            "descriptionField", t.description(), "variantField", t.trim(),
                            "bodyTypeField", t.body().toUpperCase(), "doorsField", String.valueOf(t.doors()),
                            "engineCapacityField", t.cc(), "transmissionDescriptionField", t.transmission().toUpperCase(),
                            "dateOfRegistrationField", wcf(g.date()), "startDateField", wcf(t.start()),
                            "endDateField", wcf(t.end()), "yearOfManufactureField", g.yearOfManufacture(),
                            "registrationNumberField", g.registration(), "modelField", t.model(), "glassCodeField", t.nat())));
        }
        return obj("errorCodeField", items.isEmpty() ? 2 : 0, "editionDate", wcf(edition), "itemsField", items);
    }

    LocalDate regDate(Type t, Map<String, String> r) {
        LocalDate d = date(r.get("RegistrationDate"));
        return d != null ? d : t.start();
    }

    Object valuation(Type t, Map<String, String> r) {
        LocalDate reg = regDate(t, r);
        int avg = averageMileage(t, reg);
        int adjustment = mileageEffect(t, mileage(r.get("Mileage"), avg), avg);
        int basic = t.trade() + ageEffect(t, reg);
        return List.of(obj("averageMileageField", avg, "mileageAdjustmentValueField", obj("tradeAmountField", adjustment),
                "totalValuationField", obj("tradeAmountField", basic + adjustment),
                "eTGdataIssuedOnField", yearMonth(edition), "registrationDateField", yearMonth(reg)));
    }

    Object spot(Type t, Map<String, String> r) {
        LocalDate reg = regDate(t, r);
        int avg = averageMileage(t, reg);
        return obj("errorMessageField", null, "spotPriceDetailField", obj(
                "correctionField", obj("ageEffectField", ageEffect(t, reg),
                        "mileageEffectField", mileageEffect(t, mileage(r.get("Mileage"), avg), avg),
                        "regionalEffectField", regionalEffect(t, r.get("PostCode"))),
                "standardVehicleField", obj("nationalAskingPriceField", obj("valueField", t.asking()))));
    }

    /** One more day for every 2,000 miles above average; each 15 extra days moves the category up one (max 4). */
    Object sellingTime(Type t, Map<String, String> r) {
        LocalDate reg = regDate(t, r);
        int avg = averageMileage(t, reg);
        int extra = Math.max(0, mileage(r.get("Mileage"), avg) - avg) / 2000;
        return obj("errorMessageField", null, "sellingTimeField", obj("averageSellingTimeField", t.sellDays() + extra,
                "categoryCodeField", Math.min(4, t.sellCategory() + extra / 15)));
    }

    // ---------------------------------------------------------------- adverts

    static double miles(Place a, Place b) {
        double f1 = Math.toRadians(a.lat()), f2 = Math.toRadians(b.lat());
        double h = Math.pow(Math.sin((f2 - f1) / 2), 2)
                + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(b.lng() - a.lng()) / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    Object similar(Type own, Map<String, String> r, boolean onSale, int port) {
        Place from = r.get("PostCode") == null ? null : place(r.get("PostCode"));
        int radius;
        try { radius = Integer.parseInt(r.get("SearchRadius").trim()); } catch (RuntimeException e) { radius = 999; }
        int hits;
        try { hits = Integer.parseInt(r.get("ShowHits").trim()); } catch (RuntimeException e) { hits = 21; }
        List<Object[]> found = new ArrayList<>(); // {advert, distance}
        for (Advert a : adverts.values()) {
            Type t = types.get(a.nat());
            Place at = place(a.postcode());
            if (a.onSale() != onSale || t == null || t.makeCode() != own.makeCode() || t.modelCode() != own.modelCode()) continue;
            int distance = from == null || at == null ? 0 : (int) Math.round(miles(from, at));
            if (from != null && radius < 999 && (at == null || distance > radius)) continue;
            found.add(new Object[] {a, distance});
        }
        found.sort(Comparator.comparingInt((Object[] o) -> ((Advert) o[0]).band()).thenComparingInt(o -> (Integer) o[1]));
        List<Object> list = new ArrayList<>();
        LocalDate reg = regDate(own, r);
        int avg = averageMileage(own, reg);
        int mileage = mileage(r.get("Mileage"), avg);
        int spot = spotPrice(own, reg, mileage, r.get("PostCode"));
        int asking;
        try { asking = Integer.parseInt(r.get("ASkingPrice").trim()); } catch (RuntimeException e) { asking = spot; }
        String registration = "";
        for (Reg g : regs) if (g.nat().equals(own.nat()) && g.date().equals(reg)) registration = g.registration();
        list.add(obj("vehicleField", vehicle("OWN-" + own.nat(), own, "Your vehicle", mileage, asking, spot, registration,
                        reg.toString(), 1),
                "locationField", obj("regionIDField", from == null ? "-1" : from.region(), "distanceField", obj("valueField", 0)),
                "advertisementDaysField", 0, "dataOriginField", "OwnVehicle"));
        for (Object[] o : found.subList(0, Math.min(Math.max(hits, 0), found.size()))) {
            Advert a = (Advert) o[0];
            Place at = place(a.postcode());
            list.add(obj("vehicleField", vehicle(a.id(), types.get(a.nat()), a.text(), a.mileage(), a.asking(), a.spot(),
                            a.registration(), a.regDate(), a.band()),
                    "uRLField", "http://localhost:" + port + "/advert/" + a.id(),
                    "dealerField", obj("organizationField", obj("companyNameField", obj("valueField", a.dealer()))),
                    "locationField", obj("regionIDField", at == null ? "-1" : at.region(), "distanceField", obj("valueField", o[1])),
                    "advertisementDaysField", a.stockDays(), "dataOriginField", "Advert"));
        }
        return obj("errorMessageField", null, "advertisementsField", list);
    }

    static Map<String, Object> vehicle(String id, Type t, String text, int mileage, int asking, int spot, String registration,
                                       String regDate, int band) {
        return obj("vehicleIDField", id,
                "iDDField", obj("makeField", t.make(), "modelField", t.model(), "typeDescriptionField", t.description(),
                        "typeField", t.nat()),
                "descriptionField", text, "mileageField", obj("valueField", mileage), "askingPriceField", obj("valueField", asking),
                "autovistaAskingPriceField", obj("valueField", spot),
                "registrationField", obj("registrationNumberField", registration, "dateField", regDate),
                "similarityField", obj("codeField", String.valueOf(band)));
    }

    Object priceHistory(String id) {
        List<Object> list = new ArrayList<>();
        for (Price p : prices.getOrDefault(id == null ? "" : id.trim(), List.of()))
            list.add(obj("amountField", obj("valueField", p.amount()), "dateField", obj("dateField", wcf(p.date())),
                    "changeDescriptionField", p.description()));
        return obj("errorMessageField", null, "priceHistoryField", list);
    }

    String advertPage(Advert a) {
        Type t = types.get(a.nat());
        StringBuilder b = new StringBuilder("<html><head><title>Advert ").append(html(a.id())).append("</title></head><body><h1>")
                .append(html(t == null ? a.nat() : t.make() + " " + t.model() + " " + t.description())).append("</h1><p>")
                .append(html(a.text())).append("</p><ul><li>Price: &pound;").append(a.asking()).append("</li><li>Mileage: ")
                .append(a.mileage()).append("</li><li>Registered: ").append(html(a.regDate())).append("</li><li>Dealer: ")
                .append(html(a.dealer())).append(", ").append(html(a.postcode())).append("</li><li>")
                .append(a.onSale() ? "On sale for " : "Removed after ").append(a.stockDays()).append(" days</li></ul></body></html>");
        return b.toString();
    }

    static String html(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '<') b.append("&lt;"); else if (c == '>') b.append("&gt;"); else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;"); else if (c > 126) b.append("&#").append((int) c).append(';'); else b.append(c);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- search tree

    Object years() {
        TreeMap<Integer, Object> years = new TreeMap<>(Comparator.reverseOrder());
        for (Type t : types.values())
            for (int y = t.start().getYear(); y <= t.end().getYear(); y++) years.put(y, obj("Code", y, "Name", String.valueOf(y)));
        return new ArrayList<>(years.values());
    }

    /** Types in production in ProductionPeriodDate, narrowed by the codes the level sends. */
    List<Type> tree(Map<String, String> r, boolean make, boolean model, boolean body) {
        LocalDate period = date(r.get("ProductionPeriodDate"));
        List<Type> list = new ArrayList<>();
        for (Type t : types.values()) {
            if (period != null && (months(period) < months(t.start()) || months(period) > months(t.end()))) continue;
            if (make && !String.valueOf(t.makeCode()).equals(r.get("MakeCode"))) continue;
            if (model && !String.valueOf(t.modelCode()).equals(r.get("ModelCode"))) continue;
            if (body && !String.valueOf(t.bodyCode()).equals(r.get("BodyStyleCode"))) continue;
            list.add(t);
        }
        return list;
    }

    static Object codes(List<Type> list, java.util.function.ToIntFunction<Type> code, java.util.function.Function<Type, String> name) {
        TreeMap<String, Object> out = new TreeMap<>();
        for (Type t : list) out.put(name.apply(t), obj("Code", code.applyAsInt(t), "Name", name.apply(t)));
        return new ArrayList<>(out.values());
    }

    Object typeRow(Type t) {
        return obj("typeField", obj("trimLineNameField", t.trim(), "nationalVehicleCodeField", t.nat(), "nameField", t.description(),
                        "productionPeriodField", obj("productionStartDateField", yearMonth(t.start()),
                                "productionEndDateField", yearMonth(t.end()))),
                "bodyField", obj("bodyStyleDescriptionField", obj("nameExField", t.body(), "codeField", t.body().toUpperCase()),
                        "doorsNumberField", t.doors()),
                "engineField", obj("fuelField", obj("nameExField", t.fuel().isEmpty() ? null : t.fuel()), "displacementField", obj("valueField", t.cc()),
                        "powerField", List.of(obj("valueField", t.kw(), "unitField", 5))),
                "transmissionField", obj("gearBoxField", obj("typeField", obj("nameExField", t.transmission()))));
    }

    // ---------------------------------------------------------------- geocoder

    Object geocode(String latlng) {
        double lat, lng;
        try {
            String[] p = latlng.split(",");
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            return obj("status", "INVALID_REQUEST", "results", List.of());
        }
        Place here = new Place("", lat, lng, "", 0), nearest = null;
        for (Place p : places) if (nearest == null || miles(here, p) < miles(here, nearest)) nearest = p;
        if (nearest == null) return obj("status", "ZERO_RESULTS", "results", List.of());
        // Unlike the public reverse geocoding service this path imitates, which returns full
        // address results with short names, a formatted address and geometry, this stub gives one
        // postal_code result holding only the long name of the nearest postcode in its data,
        // however far away it is, and ignores every query parameter but latlng.
        return obj("status", "OK", "results", List.of(obj("types", List.of("postal_code"),
                "address_components", List.of(obj("long_name", nearest.postcode(), "types", List.of("postal_code"))))));
    }

    // ---------------------------------------------------------------- JSON

    /** Ordered object from key/value pairs (values: String, Number, Boolean, Map, List or null). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Tiny JSON reader (request bodies: one object whose values are read as text) and writer (ASCII output). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Map<String, String> parseFlat(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (!(v instanceof Map<?, ?> m) || j.i != text.length()) throw new IllegalArgumentException("not a JSON object");
            Map<String, String> out = new HashMap<>();
            m.forEach((k, val) -> { if (val != null) out.put((String) k, val.toString()); });
            return out;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char next() {
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            return s.charAt(i++);
        }

        private Object value() {
            ws();
            char c = next();
            if (c == '"') return string();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.startsWith("}", i)) { i++; return m; }
                do {
                    ws();
                    if (next() != '"') throw new IllegalArgumentException("key expected");
                    String k = string();
                    ws();
                    if (next() != ':') throw new IllegalArgumentException("':' expected");
                    m.put(k, value());
                    ws();
                    c = next();
                } while (c == ',');
                if (c != '}') throw new IllegalArgumentException("'}' expected");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (s.startsWith("]", i)) { i++; return l; }
                do { l.add(value()); ws(); c = next(); } while (c == ',');
                if (c != ']') throw new IllegalArgumentException("']' expected");
                return l;
            }
            int start = --i;
            while (i < s.length() && "{}[],: \t\r\n\"".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (!word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) throw new IllegalArgumentException("bad JSON value " + word);
            return word;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (char c = next(); c != '"'; c = next()) {
                if (c != '\\') { b.append(c); continue; }
                char e = next();
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // \" \\ \/
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(l.get(k), b); }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
