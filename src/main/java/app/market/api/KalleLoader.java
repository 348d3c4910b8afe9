/*
 * Sends a Kalle GET to the given URL and reports the result through LoadCallback: the success body
 * on a successful response, the failure body otherwise, and the exception's text when the request
 * throws.
 */
package app.market.api;

import app.device.Logger;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.Callback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

public class KalleLoader {
    public static void fetchKalle(String url,final LoadCallback callback){
        Logger.logDebugMessage("zt","getKalle:" + url);
        Kalle.get(url)
                .perform(new Callback<String, String>() {
                    // Start, end and cancel are ignored, so a cancelled request calls neither
                    // callback method.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                    }

                    @Override
                    public void onException(Exception exception) {
                        callback.onError(exception.toString());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        // isSucceed decides which of the two bodies is read. With a null callback
                        // the response is dropped, though a failure is still logged.
                        if (response.isSucceed()) {
                            if (callback != null) {
                                callback.onSuccess(response.succeed());
                            }
                        }else{
                            Logger.logError("zt","服务器错误:" + response.failed());
                            if (callback != null) {
                                callback.onError(response.failed());
                            }
                        }
                    }
                });
    }

    /**
     * Receives the body or error text as a plain string, and the caller parses it.
     */
    public interface LoadCallback{
        public void onSuccess(String response);
        public void onError(String error);
    }
}
