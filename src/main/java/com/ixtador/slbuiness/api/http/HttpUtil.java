/*
 * Posts a parameter map as an HTML form through one shared OkHttp client and returns the reply
 * body as text. It also turns JSON objects and maps into key=value&key=value strings. Signer uses
 * mapToQuery to build the text it hashes.
 */
package com.ixtador.slbuiness.api.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Created lazily on the first post and reused afterwards.
     */
    private static OkHttpClient client;

    public static String post(String url, long timeout, Map<String, String> params) throws IOException {
        if (client == null) {
            client = new OkHttpClient();
            // The connect timeout is taken from the first call's argument only; later timeout
            // values do not change the shared client.
            client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Fields are added in the map's iteration order, which for the callers' LinkedHashMap is
        // insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        // The body is returned as a string whatever the HTTP status code.
        return response.body().string();
    }

    /**
     * 解析json字符串为Map集合
     */
    public static LinkedHashMap<String, String> parseJson(String json) throws JSONException {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        JSONObject jsonObj = new JSONObject(json);
        Iterator<String> it = jsonObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Concatenation turns numbers, booleans and nested objects or arrays into their string
            // form.
            String value = "" + jsonObj.get(key);
            map.put(key, value);
        }

        return map;
    }

    /**
     * json转query string
     */
    public static String jsonToQuery(String json) throws JSONException {
        return mapToQuery(parseJson(json));
    }

    /**
     * map转query string
     */
    public static String mapToQuery(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys and values are joined without URL encoding; for example {a=1, b=x} builds
            // "a=1&b=x&".
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing "&"; an empty map gives "".
        return builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1);
    }
}
