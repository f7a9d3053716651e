package util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class UrlUtils {

    /**
     * Splits a query such as "utm_source=google-play&utm_medium=organic" into its pairs, in order.
     * A pair without the separator maps to "". With decode, keys and values are URL-decoded in the
     * charset (UTF-8 when null). Returns null for a null or empty query or an unknown charset.
     */
    public static Map<String, String> parseQuery(String query, char pairSeparator, char valueSeparator,
            boolean decode, String charset) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        String enc = charset == null ? "UTF-8" : charset;
        Map<String, String> result = new LinkedHashMap<>();
        try {
            for (String pair : query.split(Pattern.quote(String.valueOf(pairSeparator)))) {
                if (pair.isEmpty()) {
                    continue;
                }
                int at = pair.indexOf(valueSeparator);
                String key = at < 0 ? pair : pair.substring(0, at);
                String value = at < 0 ? "" : pair.substring(at + 1);
                result.put(decode ? URLDecoder.decode(key, enc) : key, decode ? URLDecoder.decode(value, enc) : value);
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return result;
    }
}
