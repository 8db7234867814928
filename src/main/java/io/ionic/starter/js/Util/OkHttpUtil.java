/*
 * Posts a map as a JSON body to a path under the configured API base and delivers the response
 * asynchronously through the caller's OkHttp callback.
 */
package io.ionic.starter.js.Util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {
    public static void postJson(String url, Map<String,Object> postData, Callback callback) {
        // url is a relative path joined to the base by plain concatenation.
        url = ConstantUtil.getApiUrl()+url;
        final OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, JSON.toJSONString(postData));
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        // enqueue returns at once; the callback runs on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(callback);
    }
}
