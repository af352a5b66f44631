/*
 * Sends the "indexall" request for the given user id, signed over the common parameters plus
 * method and userid. The user id is taken as an argument, not from the current user.
 */
package com.ixtador.slbuiness.api;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.api.http.ApiCaller;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.Signer;

import java.util.Map;

public class SearchApi {

    public static ApiResult fetchIndexAll(String userId){
        Map<String, String> params = ApiCaller.buildCommonParams("indexall");
        params.put("method","indexall");
        params.put("userid",userId);
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"method,userid,token");
        return ApiCaller.send(30000,params);
    }
}
