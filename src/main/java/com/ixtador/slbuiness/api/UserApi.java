/*
 * Sends the login request and the customer-service contact lookup. Neither reads the current user,
 * so both can run before anyone is logged in.
 */
package com.ixtador.slbuiness.api;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.api.http.ApiCaller;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.Signer;

import java.util.Map;

public class UserApi {

    /**
     * Credentials go in the form body and are also included in the signed query string.
     */
    public static ApiResult login(String username, String password) {
        Map<String, String> params = ApiCaller.buildCommonParams("userLogin");
        params.put("method", "userLogin");
        params.put("username", username);
        params.put("password", password);
        params.put("token", Signer.sign(params));
        params.put("sortString", MyApplication.getSortPrefix() + "method,username,password");
        return ApiCaller.send(30000, params);
    }

    public static ApiResult fetchQqService(){
        Map<String,String> params = ApiCaller.buildCommonParams("QQkefu");
        params.put("method","QQkefu");
        // The page is fixed at "1", so only the first page is ever requested.
        params.put("page","1");
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"method,page,token");

        return ApiCaller.send(30000,params);
    }
}
