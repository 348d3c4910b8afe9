package app.market.api;

import app.device.Logger;
import e.r.a.y.j_2;

public class KalleLoader {
    public static void fetchKalle(String url,final LoadCallback callback){
        Logger.logDebugMessage("zt","getKalle:" + url);
        e.r.a.j_2.a(url)
                .o(new e.r.a.y.d_2<String, String>() {
                    @Override
                    public void d() {
                    }

                    @Override
                    public void g() {
                    }

                    @Override
                    public void e(Exception exception) {
                        callback.onError(exception.toString());
                    }

                    @Override
                    public void c() {
                    }

                    @Override
                    public void f(j_2<String, String> response) {
                        if (response.c()) {
                            if (callback != null) {
                                callback.onSuccess((String) response.e());
                            }
                        }else{
                            Logger.logError("zt","服务器错误:" + (String) response.b());
                        }
                    }
                });
    }

    public interface LoadCallback{
        public void onSuccess(String response);
        public void onError(String error);
    }
}
