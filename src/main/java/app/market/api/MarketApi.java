/*
 * Builds request parameter maps for the market server's endpoints. Each map goes to
 * MarketRequest.sendRequest with an action number that indexes apiUrls, so the number picks the
 * URL that is posted to. Every call puts the shared upload parameters under "base", and most also
 * add the session's user id under "userid"; numeric arguments are turned into strings first. The
 * outcome arrives later on the given ApiAsyncTask.ApiCallback, tagged with the same action number.
 * A new endpoint is appended to apiUrls and called by its new index, because reordering the table
 * would shift every index used below.
 */
package app.market.api;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.session.Session;

import app.device.AppUtils;
import app.device.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketApi {
    // Indexed by the action number passed to MarketRequest.sendRequest
    public static final String[] apiUrls = new String[] {
            "http://market.example:7000/aeeserver/"+"regist",
            "http://market.example:7000/aeeserver/"+"checkNewVersion",
            "http://market.example:7000/aeeserver/"+"checkUpgrade",
            "http://market.example:7000/aeeserver/"+"getCategory",
            "http://market.example:7000/aeeserver/"+"getProductList",
            "http://market.example:7000/aeeserver/"+"v3/getappdetail",
            "http://market.example:7000/aeeserver/"+"getMoney",
            "http://market.example:7000/aeeserver/"+"buyApp",
            "http://market.example:7000/aeeserver/"+"downloadReport",
            "http://market.example:7000/aeeserver/"+"v2/getcategorymenu",
            "http://market.example:7000/aeeserver/"+"v3/getcustomapps",
            "http://market.example:7000/aeeserver/"+"v2/getadvlist",
            "http://market.example:7000/aeeserver/"+"v2/getuser",
            "http://market.example:7000/aeeserver/"+"v2/checkbind",
            "http://market.example:7000/aeeserver/"+"v3/searchapp",
            "http://market.example:7000/aeeserver/"+"login",
            "http://market.example:7000/aeeserver/"+"v3/getmoney",
            "http://market.example:7000/aeeserver/"+"apiv2/buyapp",
            "http://market.example:7000/aeeserver/"+"apiv2/checkbuy",
            "http://market.example:7000/aeeserver/"+"apiv2/reportbuyinfo",
            "http://market.example:7000/aeeserver/"+"v3/getindex",
            "http://market.example:7000/aeeserver/"+"v3/getversionhistory",
    };

    /**
     * Posts to index 16 (v3/getmoney) carrying only "base"; unlike getMoney, no user id is added.
     */
    public static void getMoneyV3(Context context,ApiAsyncTask.ApiCallback callback) {

        HashMap<String,Object> params = new HashMap<String,Object>(3);
        params.put("base", MyApplication.getInstance().buildUploadParams());

        MarketRequest.sendRequest(context, 16, callback, params);
    }

    /**
     * Posts to index 17 (apiv2/buyapp) with the caller's strings unchanged: price goes out as
     * "buyitem", name as "appname" and packageName as "package", and no user id is sent.
     */
    public static void buyAppV2(Context context,ApiAsyncTask.ApiCallback callback,String diamond,
                                String name,String price,String packageName) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("diamond", diamond);
        params.put("appname", name);
        params.put("buyitem", price);
        params.put("package", packageName);
        MarketRequest.sendRequest(context, 17, callback, params);
    }





    /**
     * Posts to index 19, which is apiv2/reportbuyinfo, with price as "buyitem" and the diamond
     * value; unlike buyAppV2 it sends no app name or package.
     */
    public static void buyWithDiamond(Context context,String price,String diamond,ApiAsyncTask.ApiCallback callback){
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("buyitem", price);
        params.put("diamond", diamond);
        MarketRequest.sendRequest(context, 19, callback, params);
    }

    /**
     * Posts to index 21 (v3/getversionhistory) for one app, sending id as "appid" along with the
     * session user id.
     */
    public static void getVersionHistory(Context context,ApiAsyncTask.ApiCallback callback,String id){
        HashMap<String,Object> params = new HashMap<String,Object>(16);
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("appid", id);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        MarketRequest.sendRequest(context, 21, callback, params);
    }











    /**
     * Posts to index 20 (v3/getindex); page is sent as a decimal string, so page 3 goes out as
     * "3".
     */
    public static void getIndex(Context context,ApiAsyncTask.ApiCallback callback,int page){
        HashMap<String,Object> params = new HashMap<String,Object>(16);
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("page", String.valueOf(page));
        params.put("base", MyApplication.getInstance().buildUploadParams());
        MarketRequest.sendRequest(context, 20, callback, params);
    }




    /**
     * Posts to index 7 (buyApp), naming the app by id alone; buyAppV2 is the call that sends price
     * and package.
     */
    public static void buyApp(Context context,ApiAsyncTask.ApiCallback callback,String id) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("appid", id);
        MarketRequest.sendRequest(context, 7, callback, params);
    }


    /**
     * Posts to index 2 (checkUpgrade) with one JSON entry per app returned by
     * AppUtils.getUserAppsFiltered, each holding its package name and its version code as a
     * string, so a versionCode of 42 becomes "42".
     */
    public static void checkUpgrade(Context context,ApiAsyncTask.ApiCallback callback) {
        HashMap<String,Object> params = new HashMap<String,Object>(1);
        List<PackageInfo> list = AppUtils.getUserAppsFiltered(context);
        Logger.logInfo("检测升级","list:"+list.toString());
        JSONArray jsonArray = new JSONArray();
        for (PackageInfo packageInfo : list) {
            JSONObject json = new JSONObject();
            // If a put fails, the entry is still appended and holds whatever keys were set before
            // the failure.
            try {
                json.put("packagename", packageInfo.packageName);
                json.put("version_code",String.valueOf(packageInfo.versionCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        Logger.logInfo("检测升级","jsonArray:"+jsonArray.toString());
        params.put("base", MyApplication.getInstance().buildUploadParams());
        // The JSONArray is stored as an object, so toJsonBody nests it in the request body as a
        // JSON array, not as a quoted string.
        params.put("upgrade_list",jsonArray);
        params.put("userid", Session.getInstance(context).getUserId());
        Logger.logDebugMessage("jx","checkUpgrade:"+params.toString());
        MarketRequest.sendRequest(context, 2, callback, params);
    }

    /**
     * Posts to index 8 (downloadReport), naming the app by both id and package name.
     */
    public static void reportDownload(Context context,String id,String packageName,ApiAsyncTask.ApiCallback callback) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("appid", id);
        params.put("package", packageName);
        MarketRequest.sendRequest(context, 8, callback, params);
    }
    /**
     * Posts to index 3 (getCategory); the int id is sent as the string field "main".
     */
    public static void getCategory(Context context,ApiAsyncTask.ApiCallback callback,int id) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("main", String.valueOf(id));
        MarketRequest.sendRequest(context, 3, callback, params);
    }

    /**
     * Posts to index 6 (getMoney) with the session user id; getMoneyV3 posts to v3/getmoney
     * without it.
     */
    public static void getMoney(Context context,ApiAsyncTask.ApiCallback callback) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("base", MyApplication.getInstance().buildUploadParams());
        MarketRequest.sendRequest(context, 6, callback, params);
    }
    /**
     * Posts to index 5 (v3/getappdetail); the packageName argument is sent under the "appid" key.
     */
    public static void getAppDetail(Context context,ApiAsyncTask.ApiCallback callback,String packageName) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("appid", packageName);
        MarketRequest.sendRequest(context, 5, callback, params);
    }
    /**
     * Posts to index 4 (getProductList). page and sortType are converted to strings while cateId
     * is sent as given, so page 2 with sort 1 in category "7" sends cid "7", page "2" and sort
     * "1".
     */
    public static void getProductList(Context context,ApiAsyncTask.ApiCallback callback,
                                      int page,String cateId,int sortType) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("cid", cateId);
        params.put("page", String.valueOf(page));
        params.put("sort", String.valueOf(sortType));
        MarketRequest.sendRequest(context, 4, callback, params);
    }

    /**
     * Posts to index 9 (v2/getcategorymenu) with only base and user id.
     */
    public static void getCategoryMenu(Context context, ApiAsyncTask.ApiCallback callback) {
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        MarketRequest.sendRequest(context, 9, callback, params);
    }

    /**
     * Posts to index 11 (v2/getadvlist) with only base and user id.
     */
    public static void getAdvList(Context context,ApiAsyncTask.ApiCallback callback){
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        MarketRequest.sendRequest(context, 11, callback, params);
    }

    /**
     * Posts to index 10 (v3/getcustomapps); the category id is an int sent as "cateid", while
     * getProductList sends a string as "cid".
     */
    public static void getCustomApps(Context context,ApiAsyncTask.ApiCallback callback,int page,int cateId){
        HashMap<String,Object> params = new HashMap<String,Object>(16);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("cateid", String.valueOf(cateId));
        params.put("page", String.valueOf(page));
        MarketRequest.sendRequest(context, 10, callback, params);
    }

    /**
     * Posts to index 12 (v2/getuser) with only base and user id.
     */
    public static void getUser(Context context,ApiAsyncTask.ApiCallback callback){
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        MarketRequest.sendRequest(context, 12, callback, params);
    }

    /**
     * Posts to index 14 (v3/searchapp) with the keyword, the base parameters and the user id.
     */
    public static void searchApp(Context context,ApiAsyncTask.ApiCallback callback,String unary,String keyword){
        HashMap<String,Object> params = new HashMap<String,Object>(16);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        params.put("keyword", keyword);
        Logger.logInfo("搜索应用","params="+params);
        MarketRequest.sendRequest(context, 14, callback, params);
    }

    /**
     * Posts to index 13 (v2/checkbind) with only base and user id.
     */
    public static void checkBind(Context context,ApiAsyncTask.ApiCallback callback){
        HashMap<String,Object> params = new HashMap<String,Object>(6);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        params.put("userid", Session.getInstance(context).getUserId());
        MarketRequest.sendRequest(context, 13, callback, params);
    }

    /**
     * Posts to index 15 (login) with base alone and no user id.
     */
    public static void login(Context context,ApiAsyncTask.ApiCallback callback){
        HashMap<String,Object> params = new HashMap<String,Object>(3);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        MarketRequest.sendRequest(context, 15, callback, params);
    }
    /**
     * Posts to index 0 (regist) with base alone, the same body as login sent to a different URL.
     */
    public static void register(Context context,ApiAsyncTask.ApiCallback callback) {

        HashMap<String,Object> params = new HashMap<String,Object>(3);
        params.put("base", MyApplication.getInstance().buildUploadParams());
        MarketRequest.sendRequest(context, 0, callback, params);
    }
}
