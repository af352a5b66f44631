/*
 * Sends message requests for the logged-in user: fetching new messages, deleting, paging and
 * updating. Every call reads the current user from MyApplication, so a user must be set first. If
 * none is set, these methods throw NullPointerException. Each call adds its keys after the common
 * ones, signs everything added so far into token, then appends sortString naming those keys in the
 * same order.
 */
package com.ixtador.slbuiness.api;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.api.http.ApiCaller;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.Signer;

import java.util.Map;

public class MessageApi {

    /**
     * Sends only identity fields; the user's company name goes out under the key "userenter".
     */
    public static ApiResult fetchNewMessages(){
        Map<String,String> params = ApiCaller.buildCommonParams("getNewMessage");
        params.put("userid", MyApplication.getCurrentUser().getUserid());
        params.put("username", MyApplication.getCurrentUser().getUsername());
        params.put("userenter",MyApplication.getCurrentUser().getCompanyname());
        params.put("token", Signer.sign(params));
        // The suffix must list the keys in the order they were put, because the signed query
        // string follows the map's insertion order.
        params.put("sortString", MyApplication.getSortPrefix()+"userid,username,userenter,token");
        return ApiCaller.send(30000,params);
    }

    /**
     * Identifies the message by jobno, which is signed along with the user fields.
     */
    public static ApiResult deleteMessage(String jobno){
        Map<String,String> params = ApiCaller.buildCommonParams("deleteMessage");
        params.put("userid",MyApplication.getCurrentUser().getUserid());
        params.put("username",MyApplication.getCurrentUser().getUsername());
        params.put("userenter",MyApplication.getCurrentUser().getCompanyname());
        params.put("jobno",jobno);
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"userid,username,userenter,jobno,token");
        return ApiCaller.send(30000,params);
    }

    /**
     * page is passed through as given, with no range check.
     */
    public static ApiResult fetchOsMessages(String page){
        Map<String,String> params = ApiCaller.buildCommonParams("osOsMessage");
        params.put("userid",MyApplication.getCurrentUser().getUserid());
        params.put("username",MyApplication.getCurrentUser().getUsername());
        params.put("userenter",MyApplication.getCurrentUser().getCompanyname());
        params.put("page",page);
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"userid,username,userenter,page,token");
        return ApiCaller.send(30000,params);
    }

    /**
     * Same parameters and key order as deleteMessage; only the type sent to the server differs.
     */
    public static ApiResult updateMessage(String jobno){
        Map<String,String> params = ApiCaller.buildCommonParams("updateMessage");
        params.put("userid",MyApplication.getCurrentUser().getUserid());
        params.put("username",MyApplication.getCurrentUser().getUsername());
        params.put("userenter",MyApplication.getCurrentUser().getCompanyname());
        params.put("jobno",jobno);
        params.put("token",Signer.sign(params));
        params.put("sortString",MyApplication.getSortPrefix()+"userid,username,userenter,jobno,token");
        return ApiCaller.send(30000,params);
    }
}
