/*
 * Builds and sends the requests for the two index endpoints. Each one starts from the common
 * device parameters and adds its method name. It signs the map as it stands, then appends
 * sortString, the comma list of signed keys in insertion order, which the token does not cover.
 */
package com.ixtador.slbuiness.api;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.api.http.ApiCaller;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.Signer;

import java.util.Map;

public class ApiRequests {

    public static ApiResult fetchIndexRound() {
        Map<String, String> params = ApiCaller.buildCommonParams("indexRound");
        params.put("method", "indexRound");
        // The token has to be computed before sortString is added; otherwise the signed string and
        // the key list would not match.
        params.put("token", Signer.sign(params));
        params.put("sortString", MyApplication.getSortPrefix() + "method,token");
        return ApiCaller.send(30000, params);
    }

    public static ApiResult fetchIndexBlock() {
        Map<String, String> params = ApiCaller.buildCommonParams("indexBlock");
        params.put("method", "indexBlock");
        params.put("token", Signer.sign(params));
        params.put("sortString", MyApplication.getSortPrefix() + "method,token");
        return ApiCaller.send(30000, params);
    }
}
