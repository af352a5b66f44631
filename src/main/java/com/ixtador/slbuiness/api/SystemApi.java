/*
 * Sends system requests: the header for the current user, an image upload, and a version check.
 * The first two read the current user and so need a login. The version check carries only the
 * common parameters, so it works before login.
 */
package com.ixtador.slbuiness.api;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.api.http.ApiCaller;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.Signer;

import java.util.Map;

public class SystemApi {

    public static ApiResult fetchHeader(){
        Map<String,String> params = ApiCaller.buildCommonParams("getHeader");
        params.put("method","getHeader");
        params.put("userid", MyApplication.getCurrentUser().getUserid());
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"method,userid,token");
        return ApiCaller.send(30000,params);
    }

    /**
     * The whole base64 content is part of the token input, so SHA-1 runs over the full image text
     * as well as the other fields.
     */
    public static ApiResult uploadImage(String base64Bytes){
        Map<String,String> params = ApiCaller.buildCommonParams("uploadimg");
        params.put("content",base64Bytes);
        params.put("userid", MyApplication.getCurrentUser().getUserid());
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"content,userid,token");
        return ApiCaller.send(30000,params);
    }

    public static ApiResult checkVersion() {
        Map<String, String> params = ApiCaller.buildCommonParams("checkVersion");
        params.put("token", Signer.sign(params));
        // With no extra keys, the signed list is just the common prefix followed by token.
        params.put("sortString", MyApplication.getSortPrefix() + "token");
        return ApiCaller.send(30000, params);
    }
}
