/*
 * Sends one JSON POST to the market server and maps the outcome onto ApiAsyncTask.ApiCallback.
 * sendRequest serializes the parameter map with toJsonBody, takes the URL from MarketApi.apiUrls
 * by action, tags the request with the context and runs it through Kalle. A successful body goes
 * through ResponseParser.dispatch, and the parsed object is passed on with the action. Failures
 * become onError codes: 600 or -1000 for exceptions, -10001 for a cancel, and the HTTP status for
 * an unsuccessful response.
 */
package app.market.api;

import android.content.Context;

import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.ui.v2.util.NetworkType;

import app.device.Logger;
import com.yanzhenjie.kalle.BodyRequest;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketRequest {
    public static void sendRequest(final Context context, final int action, final ApiAsyncTask.ApiCallback apiCallback, Object body) {

        String bodyJson = toJsonBody(body);
        Logger.logInfo("搜索应用","body="+bodyJson);
        Logger.logInfo("搜索应用","action="+action);
        // An action outside the table's range (0 to 21) throws ArrayIndexOutOfBoundsException
        // here, before any request starts.
        Logger.logInfo("搜索应用","MarketAPI.API_URLS[action]="+MarketApi.apiUrls[action]);
        BodyRequest.Api builder = Kalle.post(MarketApi.apiUrls[action]);
        builder.body(new JsonBody(bodyJson));
        // The cast exposes tag and the callback-based perform. If the builder were another type,
        // it would throw ClassCastException.
        SimpleBodyRequest.Api request = (SimpleBodyRequest.Api) builder;
                request.tag(context);
                request.perform(new SimpleCallback<String>() {
                    @Override
                    public void onException(Exception exception) {
                        super.onException(exception);
                        Logger.logDebugMessage("jx","response onException:"+exception.getMessage());
                        if (apiCallback != null) {
                            // 600 when no network is available, -1000 for any other failure
                            if (!NetworkType.isNetworkAvailable(context)) {
                                apiCallback.onError(action, 600);
                            }else {
                                apiCallback.onError(action, -1000);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (apiCallback != null) {
                            // -10001 marks a cancel and is kept apart from the -1000 used for
                            // exceptions.
                            apiCallback.onError(action, -10001);
                        }
                    }

                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        Object result;

                        if (response.isSucceed()) {
                            // With a null callback the body is neither parsed nor logged.
                            if (apiCallback != null) {
                                Logger.logDebugMessage("jx","response body:"+response.succeed());
                                // The parser is chosen by action, so the type of result depends on
                                // which endpoint answered; the raw string is not passed on.
                                result = ResponseParser.dispatch(context,action,response.succeed());
                                Logger.logDebugMessage("jx","response result:"+result);
                                apiCallback.onSuccess(action, result);
                            }
                        } else {
                            if (apiCallback != null) {
                                Logger.logDebugMessage("jx","response failed:"+response.failed());
                                // The HTTP status, such as 500, is reported in the same code
                                // parameter that carries the values above.
                                apiCallback.onError(action, response.code());
                            }
                        }

            }
         });

    }



    /**
     * Turns a HashMap into a JSON object string with one property per entry, so {page="2"} gives
     * {"page":"2"}. Null, any other type, or a failing put yields an empty string, which is then
     * posted as the body. Key order follows the HashMap and is not fixed.
     */
    public static String toJsonBody(Object body) {
        if (body == null) {
            return "";
        }

        if (body instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> params = (HashMap<String, Object>) body;
            Iterator<?> keys = params.keySet().iterator();
            JSONObject object = new JSONObject();
            try {
                while (keys.hasNext()) {
                    Object next = keys.next();
                    // A non-String key throws ClassCastException here, and the JSONException catch
                    // below does not handle it.
                    String key = (String) next;
                    Object value = params.get(key);
                    object.put(key, value);
                }
            }catch (JSONException e){
                e.printStackTrace();
                return "";
            }
            return object.toString();
        }else{
            return "";
        }
    }
}
