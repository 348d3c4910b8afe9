/*
 * Turns market server responses into maps, strings or entity objects, with dispatch choosing the
 * parser from an integer action code and logging what came back. Most parsers require a top-level
 * status of "0" and return null otherwise; parseCheckBuy, parseGetMoney, parseBuyApp,
 * parseDownloadReport and parseCheckBind skip that check. The map-returning list parsers read a
 * "list" array and return null when it is empty. A JSONException is logged and swallowed, so a
 * failure yields null, an empty string, or whatever map had been filled before the failing field.
 * parseUpdateInfo and parseUpgradeList also touch device state: a cached installer file and the
 * saved upgrade list.
 */
package app.market.api;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jx.market.common.entity.IosHomeData;
import com.jx.market.common.entity.UpdateInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.entity.VersionHistoryBean;

import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Returns the first line of the response body, or null when AppUtils.getResponseStream gives
     * no stream or the read throws IOException; no charset is named, so the platform default
     * decodes the bytes.
     */
    public static String readFirstLine(HttpResponse response) {
        InputStream stream = AppUtils.getResponseStream(response);
        if (stream == null)
            return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String string = null;
        try {
            string = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    // Parses the response body of the given action code and logs the parsed result
    public static Object dispatch(Context context, int action, String result) {
        // Both start empty, so an action code with no branch, such as 19, returns null and logs
        // only "'s Response is null".
        Object data = null;
        String logData = "";
        if (action == 1) {
            logData = "ACTION_CHECK_NEW_VERSION";
            data = parseUpdateInfo(result);
        } else if (action == 2) {
            logData = "ACTION_CHECK_UPGRADE";
            data = parseUpgradeList(context, result);
        } else if (action == 3) {
            logData = "ACTION_GET_CATEGORY";
            data = parseCategory(context, result);
        } else if (action == 4) {
            logData = "ACTION_GET_PRODUCT_LIST";
            data = parseProductList(context, result, false);
        } else if (action == 5) {
            logData = "ACTION_GET_PRODUCT_DETAIL";
            data = parseProductDetail(context, result);
        } else if (action == 6) {
            logData = "ACTION_GET_MONEY";
            data = parseMoney(context, result);
        } else if (action == 7) {
            // Actions 7 and 17 both go to parseBuyApp, so they return the same status and message
            // map.
            logData = "ACTION_BUY_PROEUCT";
            data = parseBuyApp(context, result);
        } else if (action == 8) {
            logData = "ACTION_DOWNLOAD_REPORT";
            data = parseDownloadReport(context, result);
        } else if (action == 9) {
            logData = "ACTION_V2_GET_CATEGORYMENU";
            data = parseCategoryMenu(context, result);
        } else if (action == 10) {
            logData = "ACTION_V2_GET_CUSTOMAPPS";
            data = parseCustomApps(context, result, false);
        } else if (action == 11) {
            logData = "ACTION_V2_GET_ADVLIST";
            data = parseAdvList(context, result);
        } else if (action == 12) {
            logData = "ACTION_V2_GET_USER";
            data = parseUserInfo(context, result);
        } else if (action == 13) {
            logData = "ACTION_V2_CHECK_BIND";
            data = parseCheckBind(context, result);
        } else if (action == 14) {
            logData = "ACTION_V2_GET_SEARCHAPPS";
            data = parseSearchList(context, result, false);
        } else if (action == 0) {
            // Actions 0 and 15 both use parseUserId, so their result is a String rather than a
            // map.
            logData = "ACTION_REGISTER";
            data = parseUserId(result);
        } else if (action == 15) {
            logData = "ACTION_LOG_IN";
            data = parseUserId(result);
        } else if (action == 16) {
            logData = "ACTION_API_V2_GETMONEY";
            data = parseGetMoney(result);
        } else if (action == 17) {
            logData = "ACTION_API_V2_BUYAPP";
            data = parseBuyApp(context, result);
        } else if (action == 18) {
            logData = "ACTION_API_V2_CHECKBUY";
            data = parseCheckBuy(result);
        } else if (action == 20) {
            logData = "ACTION_API_IOS_HOME_DATA";
            // Actions 20 and 21 hand the raw body and the target class to Gson instead of a parser
            // in this file.
            try {
                data = new Gson().fromJson(result, IosHomeData.class);
            } catch (JsonParseException e) {
                AppUtils.logInfoWithThrowable("have json exception", e);
            }
        }  else if(action == 21){
            logData = "GET_THE_APP_VERSION_HISTORY";
            try {
                data = new Gson().fromJson(result, VersionHistoryBean.class);
            } catch (JsonParseException e) {
                AppUtils.logInfoWithThrowable("have json exception", e);
            }
        }
        // data is null after a null body, a non-zero status, an empty list in the map-returning
        // list parsers or some JSON failures, so this log cannot tell those cases apart.
        if (data != null) {
            AppUtils.logInfo(logData + "'s Response is : " + data.toString());
        } else {
            AppUtils.logInfo(logData + "'s Response is null");
        }
        return data;
    }

    /**
     * Reads status, message and activate without checking status, so any status value is returned.
     * The map exists before the first read, so a body lacking activate, e.g.
     * {"status":"1","message":"x"}, returns a map with status and message but no activate; text
     * that is not a JSON object returns null.
     */
    public static HashMap<String, Object> parseCheckBuy(String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        AppUtils.logInfo("parseApiV2CheckBuy result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            data = new HashMap<String, Object>();

            data.put("status", object.getString("status"));
            data.put("message", object.getString("message"));
            data.put("activate", object.getInt("activate"));

        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;

    }

    /**
     * Like parseCheckBuy, this skips the status check and keeps fields read before a failure;
     * watch_userid is stored as an Integer and the other four as Strings, and a missing chargeurl
     * leaves the first four keys in place.
     */
    public static HashMap<String, Object> parseGetMoney(String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        AppUtils.logInfo("parseGetMoney result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            data = new HashMap<String, Object>();

            data.put("money", object.getString("money"));
            data.put("watch_userid", object.getInt("watch_userid"));
            data.put("status", object.getString("status"));
            data.put("message", object.getString("message"));
            data.put("chargeurl", object.getString("chargeurl"));
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Used for actions 7 and 17; returns status and message as read, whatever status says, an
     * empty map when status is absent, or null when the body is not a JSON object.
     */
    public static HashMap<String, Object> parseBuyApp(Context ctx, String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        AppUtils.logInfo("parseBuyApp result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            data = new HashMap<String, Object>();
            data.put("status", object.getString("status"));
            data.put("message", object.getString("message"));
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Returns null for a non-zero status or an empty list, otherwise a map of total_size and
     * cate_list, each entry holding id, column and name as Strings.
     */
    public static HashMap<String, Object> parseCategory(Context ctx, String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");

            if (!status.equals("0"))
                return null;
            JSONArray array = object.getJSONArray("list");
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();
                // total_size is the array length, e.g. 3 for three entries; it is put before the
                // loop, so an entry missing a key leaves total_size without cate_list.
                data.put("total_size", size);
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, String> temp = new HashMap<String, String>();

                    temp.put("id", tempObj.getString("id"));
                    temp.put("column", tempObj.getString("column"));
                    temp.put("name", tempObj.getString("name"));
                    list.add(temp);

                }
                data.put("cate_list", list);

            }
            
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Returns an UpdateInfo only when status is "0" and update_level is non-zero; every other
     * path, including a missing field, returns null because data is assigned only after all fields
     * are read.
     */
    public static Object parseUpdateInfo(String result) {
        Object data = null;
        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;
            int update_level = object.getInt("update_level");
            if (update_level == 0) {
                // No update available: remove a previously downloaded installer
                File dir = new File(Environment.getExternalStorageDirectory(), "jx/.cache");
                // mkdirs and delete report failure by return value rather than by exception, so a
                // missing file or unavailable storage does not stop the null return.
                dir.mkdirs();
                File target = new File(dir, "aMarket.apk");
                target.delete();
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            info.setUpdageLevel(update_level);
            info.setVersionCode(object.getInt("version_code"));
            info.setVersionName(object.getString("version_name"));
            info.setDescription(object.getString("desc"));
            info.setApkUrl(object.getString("apk_url"));
            data = info;
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception", e);
        }
        return data;
    }

    /**
     * Returns a map holding only money, as a String, and only when status is "0"; a missing money
     * key leaves an empty map.
     */
    public static HashMap<String, Object> parseMoney(Context ctx, String result) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;

        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;
            data = new HashMap<String, Object>();
            data.put("money", object.getString("money"));
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Every field is read with optString, so a missing key becomes an empty string instead of
     * ending the parse; only an unreadable body, a missing status or a non-zero status gives null.
     */
    public static HashMap<String, Object> parseUserInfo(Context ctx, String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");

            if (!status.equals("0"))
                return null;

            data = new HashMap<String, Object>();

            data.put("userid", object.optString("userid"));
            data.put("money", object.optString("money"));
            data.put("androidid", object.optString("androidid"));
            data.put("company", object.optString("company"));
            data.put("imsi", object.optString("imsi"));
            data.put("model", object.optString("model"));
            data.put("phone", object.optString("phone"));
            data.put("ver", object.optString("ver"));
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Returns null unless status is "0". All values, including size, price and version_code, are
     * stored as Strings because getString turns numbers into text. Fields are put in order, so a
     * missing key keeps the earlier ones and drops the rest.
     */
    public static HashMap<String, Object> parseProductDetail(Context ctx, String result) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        AppUtils.logInfo("parseProductDetail result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;
            
            data = new HashMap<String, Object>();

            data.put("appid", object.getString("appid"));
            data.put("packagename", object.getString("packagename"));
            data.put("icon_url", object.getString("icon_url"));
            data.put("name", object.getString("name"));
            data.put("author", object.getString("author"));
            data.put("size", object.getString("size"));
            data.put("desc", object.getString("desc"));
            data.put("version_name", object.getString("version_name"));
            data.put("version_code", object.getString("version_code"));
            data.put("download_url", object.getString("download_url"));
            data.put("thumbs", object.getString("thumbs"));
            data.put("price", object.getString("price"));
            // rcmd_tip is optional, but when it is present rcmd_icon must be too; otherwise the
            // exception stops the parse before filemd5 is stored.
            if (object.has("rcmd_tip")) {
                data.put("rcmd_tip", object.getString("rcmd_tip"));
                data.put("rcmd_icon", object.getString("rcmd_icon"));
            }
            data.put("filemd5", object.getString("filemd5"));
            } catch (JSONException e) {
                AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
            }
        return data;
    }

    /**
     * With fav true every entry's is_star is false and the is_star key is never read; dispatch
     * passes false, so there it comes from the server. Returns null for a non-zero status or an
     * empty list.
     */
    public static HashMap<String, Object> parseProductList(Context ctx, String result, boolean fav) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;

            JSONArray array = object.getJSONArray("list");
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();
                // next_page is required; when it is missing the map already exists, so an empty
                // map comes back with no product_list.
                data.put("next_page", object.getInt("next_page"));

                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, Object> temp = new HashMap<String, Object>();

                    temp.put("appid", tempObj.getString("appid"));
                    temp.put("packagename", tempObj.getString("packagename"));
                    temp.put("icon_url", tempObj.getString("icon_url"));
                    temp.put("name", tempObj.getString("name"));
                    // Only an is_star of 1 gives true; 0, 2 or any other integer gives false.
                    temp.put("is_star", fav ? false : ((tempObj.getInt("is_star") == 1) ? true : false));
                    temp.put("price", tempObj.getString("price"));
                    list.add(temp);

                }
                data.put("product_list", list);

            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Has three outcomes: the userid String when status is "0", null for another status, and an
     * empty string for a null body or a JSON failure, including a missing userid.
     */
    public static String parseUserId(String result) {
        String data = "";
        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;
            data = object.getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * For parseable JSON with a status this returns a map: status "0" stores the server's appid
     * and any other status stores "0". A status-0 body without appid yields an empty map.
     */
    public static HashMap<String, Object> parseDownloadReport(Context ctx, String result) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            data = new HashMap<String, Object>();
            data.put("appid", status.equals("0") ? object.getString("appid") : "0");
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Returns a String: empty for a null body, an empty list or a JSON failure, null for a
     * non-zero status, and otherwise the text form of what AppInstallRecords.saveUpgradeList
     * returns for the parsed entries.
     */
    public static String parseUpgradeList(Context ctx, String result) {
        String data = "";
        if (result == null)
            return data;
        Logger.logInfo("检测升级", "body:" + result);
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;
            JSONArray array = object.getJSONArray("list");
            int size = array.length();

            if (size > 0) {
                ArrayList<UpgradeInfo> list = new ArrayList<UpgradeInfo>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    UpgradeInfo info = new UpgradeInfo();
                    info.pid = tempObj.getString("appid");
                    info.pkgName = tempObj.getString("packagename");
                    info.versionName = tempObj.getString("version_name");
                    info.versionCode = tempObj.getInt("version_code");
                    info.download_url = tempObj.getString("download_url");
                    info.icon_url = tempObj.getString("icon_url");
                    info.size = tempObj.getInt("size");
                    info.name = tempObj.getString("name");
                    // filemd5 is optional and stays null when absent, while the other fields are
                    // required; update starts at 0 for each entry.
                    info.filemd5 = tempObj.optString("filemd5", null);
                    info.update = 0;
                    list.add(info);
                }
                // Saving happens only after the loop, so one bad entry means nothing is saved and
                // the empty string is returned.
                data = String.valueOf(AppInstallRecords.saveUpgradeList(ctx, list));

            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception", e);
        }

        return data;
    }

    /**
     * Returns null for a non-zero status or an empty list, otherwise a map whose list key holds
     * one String map per entry with appid, adimg, type and url; a failing entry leaves the map
     * without list.
     */
    public static HashMap<String, Object> parseAdvList(Context ctx, String result) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        AppUtils.logInfo("parseV2AdvList result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;

            JSONArray array = object.getJSONArray("list");
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, String> temp = new HashMap<String, String>();

                    temp.put("appid", tempObj.getString("appid"));
                    temp.put("adimg", tempObj.getString("adimg"));
                    temp.put("type", tempObj.getString("type"));
                    temp.put("url", tempObj.getString("url"));
                    list.add(temp);

                }
                data.put("list", list);

            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }

        return data;
    }

    /**
     * Same shape as parseAdvList, with entries holding id, icon, name and seq as Strings; seq is
     * kept as text and the list keeps server order.
     */
    public static HashMap<String, Object> parseCategoryMenu(Context ctx, String result) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        AppUtils.logInfo("parseV2CategoryMenu result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;

            JSONArray array = object.getJSONArray("list");
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();

                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, String> temp = new HashMap<String, String>();

                    temp.put("id", tempObj.getString("id"));
                    temp.put("icon", tempObj.getString("icon"));
                    temp.put("name", tempObj.getString("name"));
                    temp.put("seq", tempObj.getString("seq"));
                    list.add(temp);
                }
                data.put("list", list);
            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }

        return data;
    }

    /**
     * Skips the status check and returns whatever status the server sent, so callers must test it
     * themselves; phone is read with optString and becomes an empty string when absent.
     */
    public static HashMap<String, Object> parseCheckBind(Context ctx, String result) {
        HashMap<String, Object> data = null;
        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");

            data = new HashMap<String, Object>();
            data.put("status", object.getString("status"));
            data.put("phone", object.optString("phone"));
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Like parseProductList, but each entry also carries size, filemd5, download_url and
     * version_code, plus desc and the rcmd_tip and rcmd_icon pair when present; fav works the same
     * way.
     */
    public static HashMap<String, Object> parseCustomApps(Context ctx, String result, boolean fav) {
        HashMap<String, Object> data = null;

        if (result == null)
            return data;
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("status");
            if (!status.equals("0"))
                return null;

            JSONArray array = object.getJSONArray("list");
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();
                data.put("next_page", object.getInt("next_page"));

                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, Object> temp = new HashMap<String, Object>();

                    temp.put("appid", tempObj.getString("appid"));
                    temp.put("packagename", tempObj.getString("packagename"));
                    temp.put("icon_url", tempObj.getString("icon_url"));
                    temp.put("name", tempObj.getString("name"));
                    // size is read as a long, so it is stored as a Long rather than a String.
                    temp.put("size", tempObj.getLong("size"));
                    temp.put("filemd5", tempObj.getString("filemd5"));
                    temp.put("download_url", tempObj.getString("download_url"));
                    temp.put("version_code", tempObj.getString("version_code"));

                    if (tempObj.has("desc")) {
                        temp.put("desc", tempObj.getString("desc"));
                    }

                    if (tempObj.has("rcmd_tip")) {
                        temp.put("rcmd_tip", tempObj.getString("rcmd_tip"));
                        temp.put("rcmd_icon", tempObj.getString("rcmd_icon"));
                    }

                    temp.put("is_star", fav ? false : ((tempObj.getInt("is_star") == 1) ? true : false));
                    temp.put("price", tempObj.getString("price"));
                    list.add(temp);
                }
                data.put("product_list", list);
            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        return data;
    }

    /**
     * Builds the same product_list map as parseCustomApps with a required thumbs field added,
     * logging the body, status, array and each entry as it goes.
     */
    public static HashMap<String, Object> parseSearchList(Context ctx, String result, boolean fav) {

        HashMap<String, Object> data = null;
        if (result == null) {
            return data;
        }

        try {
            JSONObject object = new JSONObject(result);
            Logger.logInfo("搜索应用", "jsonBody=" + object);
            String status = object.getString("status");
            Logger.logInfo("搜索应用", "status=" + status);
            if (!status.equals("0")) {
                return null;
            }

            JSONArray array = object.getJSONArray("list");
            Logger.logInfo("搜索应用", "array=" + array);
            Logger.logInfo("搜索应用", "array.length()=" + array.length());
            int size = array.length();
            if (size > 0) {
                data = new HashMap<String, Object>();

                ArrayList<HashMap<String, Object>> searchArray = new ArrayList<HashMap<String, Object>>();
                Logger.logInfo("搜索应用", "searchArray=" + searchArray.toString());
                for (int i = 0; i < size; i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    HashMap<String, Object> temp = new HashMap<String, Object>();

                    temp.put("appid", tempObj.getString("appid"));
                    temp.put("packagename", tempObj.getString("packagename"));
                    temp.put("icon_url", tempObj.getString("icon_url"));
                    temp.put("name", tempObj.getString("name"));
                    temp.put("size", tempObj.getLong("size"));
                    temp.put("filemd5", tempObj.getString("filemd5"));
                    temp.put("download_url", tempObj.getString("download_url"));
                    temp.put("version_code", tempObj.getString("version_code"));
                    // thumbs is required here, so a search entry without it ends the parse and
                    // returns an empty map.
                    temp.put("thumbs", tempObj.getString("thumbs"));

                    if (tempObj.has("desc")) {
                        temp.put("desc", tempObj.getString("desc"));
                    }

                    if (tempObj.has("rcmd_tip")) {
                        temp.put("rcmd_tip", tempObj.getString("rcmd_tip"));
                        temp.put("rcmd_icon", tempObj.getString("rcmd_icon"));
                    }

                    temp.put("is_star", fav ? false : ((tempObj.getInt("is_star") == 1) ? true : false));
                    temp.put("price", tempObj.getString("price"));
                    Logger.logInfo("搜索应用", "item=" + temp.toString());
                    searchArray.add(temp);
                }
                Logger.logInfo("搜索应用", "searchArray=" + searchArray.toString());
                data.put("product_list", searchArray);
            }
        } catch (JSONException e) {
            AppUtils.logInfoWithThrowable("have json exception when parse Recommend result", e);
        }
        // This log runs for an empty list and after a caught exception, but not after the early
        // returns for a null body or a non-zero status.
        Logger.logInfo("搜索应用", "parseV2SearchList的result=" + data);
        return data;
    }
}
