/*
 * Builds a URL query string from ContentValues, URL-encoding keys and string values as UTF-8.
 */
package com.obralio.billing;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlQueryBuilder {

    /**
     * Convenience method to convert ContentValues to a URL query string.
     *
     * @return key1=value1&key2=value2&key3=value3 etc
     */
    public static String toQueryString(ContentValues contentValues) {
        StringBuilder stringBuilder = new StringBuilder();

        Set<Map.Entry<String, Object>> entrySet = contentValues.valueSet();
        // Null or empty values give an empty string.
        if (entrySet != null && entrySet.size() > 0) {
            // Becomes true after the first pair, so '&' goes only between pairs.
            boolean firstAdded = false;


            for (Map.Entry<String, Object> stringObjectEntry : entrySet) {
                if (firstAdded) {
                    stringBuilder.append('&');
                }

                try {
                    stringBuilder.append(URLEncoder.encode(stringObjectEntry.getKey(), "UTF-8"));
                    stringBuilder.append("=");

                    Object value = stringObjectEntry.getValue();
                    // Only String and Integer values are written; any other type, or null, leaves
                    // "key=" with nothing after it. Example: name "a b" and count 3 give
                    // name=a+b&count=3, in the set's iteration order.
                    if (value instanceof String) {
                        stringBuilder.append(URLEncoder.encode((String) value, "UTF-8"));
                    } else if (value instanceof Integer) {
                        stringBuilder.append(value);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An encoding failure throws away the partial string and returns null.
                    return null;
                }

                firstAdded = true;
            }
        }

        return stringBuilder.toString();
    }
}
