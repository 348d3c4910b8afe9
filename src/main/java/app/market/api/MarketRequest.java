package app.market.api;

import android.content.Context;

import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.ui.v2.util.NetworkType;

import app.device.Logger;
import e.r.a.c_2;
import e.r.a.i_2;
import e.r.a.j_2;
import e.r.a.y.g_2;
import e.r.a.y.h_2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketRequest {
    public static void sendRequest(final Context context, final int action, final ApiAsyncTask.ApiCallback apiCallback, Object body) {

        String bodyJson = toJsonBody(body);
        Logger.logInfo("搜索应用","body="+bodyJson);
        Logger.logInfo("搜索应用","action="+action);
        Logger.logInfo("搜索应用","MarketAPI.API_URLS[action]="+MarketApi.apiUrls[action]);
        c_2.a_2 builder = j_2.c(MarketApi.apiUrls[action]);
        builder.m(new i_2(bodyJson));
        g_2.b_2 request = (g_2.b_2) builder;
                request.i(context);
                request.q(new h_2<String>() {
                    @Override
                    public void e(Exception exception) {
                        super.e(exception);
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
                    public void c() {
                        super.c();
                        if (apiCallback != null) {
                            apiCallback.onError(action, -10001);
                        }
                    }

                    @Override
                    public void f(e.r.a.y.j_2<String, String> response) {
                        Object result;

                        if (response.c()) {
                            if (apiCallback != null) {
                                Logger.logDebugMessage("jx","response body:"+response.e());
                                result = ResponseParser.parseResponse(context,action,response.e());
                                Logger.logDebugMessage("jx","response result:"+result);
                                apiCallback.onSuccess(action, result);
                            }
                        } else {
                            if (apiCallback != null) {
                                Logger.logDebugMessage("jx","response failed:"+response.b());
                                apiCallback.onError(action, response.a());
                            }
                        }

            }
         });

    }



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
