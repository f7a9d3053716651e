/*
 * Walks a Gson tree recursively. Objects become LinkedHashMaps that keep key order, and arrays
 * become ArrayLists. Each child goes through this same method, so a nested JSON null stays as a
 * null entry instead of being dropped.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns parsed JSON into the plain values the message codec carries: Map, List, String, Boolean,
 * Long (whole numbers) and Double; JSON null and a missing element give null.
 */
public final class JsonConverter {

    public static Object toObject(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> it : element.getAsJsonObject().entrySet()) {
                map.put(it.getKey(), toObject(it.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement it : element.getAsJsonArray()) {
                list.add(toObject(it));
            }
            return list;
        }
        // Only primitives reach this point; booleans and strings are checked first, so whatever is
        // left is a number.
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        // A number is whole when its text has no decimal point and no exponent: "42" gives Long
        // 42, while "42.0" and "4e2" give Double.
        boolean whole = !number.contains(".") && !number.contains("e") && !number.contains("E");
        return whole ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
    }
}
