/*
 * Turns a HashMap into a JSON object string and wraps it as a UTF-8 request body, which can then
 * be attached to a POST request with a JSON content type. Callers call createJsonEntity (or
 * buildJsonEntity), then pass its result to createPostRequest. Null input and anything other than
 * a HashMap become an empty body rather than an error.
 */
package app.market.api;

import com.jx.market.common.session.Session;

import app.device.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generate JSON string from the data object.
 */
public class JsonHttpHelper {
    /**
     * Filled once, when the class loads, by the static block below with seven integer codes.
     */
    public static ArrayList<Integer> validCodes = new ArrayList<Integer>();

    static {
        validCodes.add(0);
        validCodes.add(1);
        validCodes.add(2);
        validCodes.add(6);
        validCodes.add(7);
        validCodes.add(8);
        validCodes.add(4);
    }

    /**
     * Change the data object to JSON string, now we support HashMap object
     * conversion
     */
    public static String toJson(final Object data) {
        // Null and non-map input give an empty string instead of an exception, so the caller may
        // send an empty body.
        if (data == null)
            return "";

        Iterator<?> iterator;
        if (data instanceof HashMap<?, ?>) {
            HashMap<?, ?> dataHolder = ((HashMap<?, ?>) data);
            iterator = dataHolder.keySet().iterator();
            JSONObject jsonObj = new JSONObject();
            try {
                while (iterator.hasNext()) {
                    // Each key is cast to String. A non-String key throws ClassCastException,
                    // which the JSONException handler below does not catch.
                    String key = (String) iterator.next();
                    // JSONObject.put throws JSONException for values such as NaN; any such failure
                    // drops the whole map and returns "". For example, {id=5} becomes {"id":5}.
                    jsonObj.put(key, dataHolder.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            return jsonObj.toString();
        } else
            return "";
    }

    /**
     * Change the object to JSON string request body.
     */
    public static StringEntity buildJsonEntity(int type, Object data) throws UnsupportedEncodingException {
        String requestBody = toJson(data);
        AppUtils.logInfo("generate JSON request body is : " + requestBody);
        // The body is encoded as UTF-8; the StringEntity constructor is what declares
        // UnsupportedEncodingException.
        return new StringEntity(requestBody, HTTP.UTF_8);
    }

    public static HttpUriRequest createPostRequest(String url, int type,
                                                   HttpEntity entity, Session session) {
        HttpPost post = new HttpPost(url);
        // The Content-Type header names no charset, even though the entity built above is UTF-8.
        post.setHeader("Content-Type", "application/json");
        post.setEntity(entity);
        return post;
    }

    public static HttpEntity createJsonEntity(int type, Object data) throws UnsupportedEncodingException {
        return buildJsonEntity(type, data);
    }
}
