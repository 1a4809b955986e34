/*
 * Stand-in for the AMap web service's reverse geocoding (POST /v3/geocode/regeo, form location=lng,lat),
 * which the served AMap search SDK calls from GeocodeService. The runs switch the SDK to plain HTTP
 * (ServiceSettings.setProtocol) and stubs/hosts points its host here, on port 80 next to ContentApi.
 * The answer is the address of the watch position seeded nearest to the point (within 2 km), with its
 * province, city and district; farther away, an empty address.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MapApi {
    /** "...sheng" (province), "...shi" (city), "...qu" or "...xian" (district) at the start of an address. */
    private static final Pattern PARTS = Pattern.compile("([^\u7701]*\u7701)?([^\u5e02]*\u5e02)?([^\u533a\u53bf]*[\u533a\u53bf])?");

    static void register(HttpServer server, Store store) {
        server.createContext("/v3/geocode/regeo", exchange -> {
            Map<String, String> form = HttpApi.query(new String(HttpApi.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String[] location = String.valueOf(form.get("location")).split(",");
            double lng = Double.parseDouble(location[0]);
            double lat = Double.parseDouble(location[1]);
            String address = "";
            int nearest = 2000;
            for (JsonObject watch : store.watches()) {
                JsonObject position = watch.getAsJsonObject("position");
                int distance = WatchTools.metres(new double[]{lat, lng}, new double[]{position.get("lat").getAsDouble(), position.get("lng").getAsDouble()});
                if (distance < nearest) {
                    nearest = distance;
                    address = position.get("address").getAsString();
                }
            }
            Matcher parts = PARTS.matcher(address);
            parts.lookingAt();
            JsonObject regeocode = Commands.object("formatted_address", address);
            regeocode.add("addressComponent", Commands.object("province", parts.group(1), "city", parts.group(2), "district", parts.group(3)));
            JsonObject reply = Commands.object("status", "1", "info", "OK", "infocode", "10000");
            reply.add("regeocode", regeocode);
            HttpApi.send(exchange, 200, "application/json;charset=UTF-8", Commands.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        });
    }
}
