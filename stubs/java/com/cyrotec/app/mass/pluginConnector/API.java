// Stand-in for the host app's API client: sends a YmtRequest over HTTP to the server named by the system property ymt.api.base.
package com.cyrotec.app.mass.pluginConnector;

import android.os.Handler;
import android.os.Looper;

import com.cyrotec.app.fetchers.api.Get;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.fetchers.api.Post;
import com.cyrotec.app.plugin.common.YmtPluginRequest;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class API {
    public static final String BASE_URL_PROPERTY = "ymt.api.base";
    private static final String DEFAULT_BASE_URL = "http://localhost:8090/";

    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "api-fetch");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the request off the main thread; the callback runs on the main thread. */
    public static <T extends IAPIResponse> void fetch(YmtRequest<T> request, APICallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                T response = execute(request);
                onMainThread(() -> callback.completedResponse(request, response));
            } catch (HttpError e) {
                onMainThread(() -> callback.failedResponse(e.code, e.getMessage(), e.headers));
            } catch (Exception e) {
                onMainThread(() -> callback.failedResponse(-1, String.valueOf(e), new Header[0]));
            }
        });
    }

    /** Runs the request on the calling thread; null when it fails. */
    public static <T extends IAPIResponse> T fetchSynchronized(YmtRequest<T> request) {
        try {
            return execute(request);
        } catch (Exception e) {
            return null;
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T extends IAPIResponse> T execute(YmtRequest<T> request) throws IOException, IllegalAccessException {
        Class<?> requestClass = request.getClass();
        Get get = requestClass.getAnnotation(Get.class);
        Post post = requestClass.getAnnotation(Post.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(requestClass.getName() + " has no @Get or @Post");
        }
        String path = get != null ? get.value() : post.value();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String params = encodeParams(request);
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path;
        if (get != null && !params.isEmpty()) {
            url += "?" + params;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (request instanceof YmtPluginRequest) {
                YmtPluginRequest<?> pluginRequest = (YmtPluginRequest<?>) request;
                connection.setRequestProperty("plugin_name", pluginRequest.getPluginName());
                connection.setRequestProperty("plugin_version", String.valueOf(pluginRequest.getPluginVersion()));
            }
            if (post != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new HttpError(code, connection.getResponseMessage(), headers(connection));
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            T response = GSON.fromJson(body, responseType(requestClass));
            if (response == null) {
                throw new IOException("Empty response from " + url);
            }
            if (response instanceof YmtResponse) {
                ((YmtResponse) response).body = body;
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /** The request class's own non-static fields as name=value pairs; null fields are left out. */
    private static String encodeParams(Object request) throws IllegalAccessException {
        StringBuilder params = new StringBuilder();
        for (Field field : request.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(request);
            if (value == null) {
                continue;
            }
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(field.getName(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        }
        return params.toString();
    }

    /** T of the nearest generic superclass whose type argument is a class, e.g. SearchRequest<MarketCategoryResponse>. */
    private static Type responseType(Class<?> requestClass) {
        for (Class<?> c = requestClass; c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return argument;
                }
            }
        }
        throw new IllegalArgumentException("No response type for " + requestClass.getName());
    }

    private static Header[] headers(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new BasicHeader(entry.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static class HttpError extends IOException {
        final int code;
        final Header[] headers;

        HttpError(int code, String message, Header[] headers) {
            super(message);
            this.code = code;
            this.headers = headers;
        }
    }
}
