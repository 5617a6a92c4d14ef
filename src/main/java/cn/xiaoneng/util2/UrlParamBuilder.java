/*
 * Builds one name=value pair; only the value is encoded, so the name must already be URL-safe.
 */
package cn.xiaoneng.util2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One URL query pair, name=value with the value URL-encoded as UTF-8.
 */
public class UrlParamBuilder {
    public static String build(String name, String value) {
        try {
            // Example: build("q", "a b&c") gives "q=a+b%26c", since URLEncoder encodes a space as
            // "+".
            return name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name + "=" + value;
        }
    }
}
