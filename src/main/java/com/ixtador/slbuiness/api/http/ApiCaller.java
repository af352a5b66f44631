/*
 * Builds the device and time parameters shared by every request, then posts a finished map to the
 * server's single endpoint. It turns the JSON reply into an ApiResult. Callers add their own keys
 * and the token between the two calls. send never throws for network or parse errors: it returns
 * status 201 for an IOException and 203 for bad JSON.
 */
package com.ixtador.slbuiness.api.http;

import android.os.Build;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCaller {

    /**
     * 组合公共请求参数
     *
     * @param type 不同接口的类型
     */
    public static Map<String, String> buildCommonParams(String type) {
        // A LinkedHashMap keeps insertion order, which both the signed query string and the
        // sortString key list depend on.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("o", "android");
        params.put("v", Build.VERSION.RELEASE);
        params.put("h", AppUtils.getScreenHeight() + "");
        params.put("w", AppUtils.getScreenWidth() + "");
        params.put("d", MyApplication.getDeviceId2());
        params.put("m", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("type", type);
        // A 14-digit local timestamp in the yyyyMMddHHmmss pattern.
        params.put("timespan", AppHelper.formatCurrentTime("yyyyMMddHHmmss"));
        // Names the eight keys above in the order they were put; each API method appends its own
        // keys to this.
        MyApplication.setSortPrefix("o,v,h,w,d,m,type,timespan,");
        return params;
    }

    public static ApiResult send(int timeout, Map<String, String> params) {
        ApiResult result = new ApiResult();
        try {
            String responseBody = HttpUtil.post(MyApplication.getServerUrl() + "/cardPass.php", timeout, params);
            // Re-encodes with the platform charset, then decodes the bytes as UTF-8.
            String str = new String(responseBody.getBytes(), "utf-8");
            LogUtils.log("请求返回的json==>" + params.get("type") + "==>" + str);
            JSONObject jsonObj = new JSONObject(str);
            // optInt gives 0 when "status" is missing, and ApiTask treats 0 as success.
            result.setStatus(jsonObj.optInt("status"));
            result.setInfo(jsonObj.optString("info"));
            result.setData(jsonObj.optString("data"));
        } catch (IOException e) {
            e.printStackTrace();
            result.setStatus(201);
            result.setInfo("网络不可用，请检查您的网络！");
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(203);
            result.setInfo("数据结构异常，请联系管理员！");
        }
        return result;
    }
}
