/*
 * Sends every request as a Volley JSON POST whose body is the stored token merged with the
 * caller's params. A modal progress dialog can cover the call, and the reply or error goes to a
 * VolleyInterface after that dialog is closed. Volley delivers both callbacks on the main thread.
 * Each request carries a tag in the shared queue, and URLs built on SERVER may be redirected
 * before sending.
 */
package com.ralravik.mt.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.mt.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST 请求：参数与 token（参数中未给出时取登录 token）以 JSON 发送，返回 JSON
 */
public class MyVolleyRequest {

    //代码中的服务器地址；系统属性 mt.server 可把它指向别的服务器（如本机的 stubs/server）
    public static final String SERVER = "http://203.0.113.7:8083";

    public static void postJsonRequest(Context context, String tag, String url, Map<String, String> params,
                                       VolleyInterface volleyInterface) {
        // This default overload always shows the loading dialog.
        postJsonRequest(context, tag, url, params, volleyInterface, false);
    }

    public static void postJsonRequest(Context context, String tag, String url, Map<String, String> params,
                                       final VolleyInterface volleyInterface, boolean isCloseLoading) {
        // With isCloseLoading true no dialog is created, so the call needs no window; the
        // heartbeat passes true together with the application context.
        final ProgressDialog dialog = isCloseLoading ? null : ProgressDialog.show(context, null, "加载中...");
        Map<String, String> body = new HashMap<>();
        // The token goes in first, so putAll lets a token key in params override it: params
        // {token: "abc"} sends "abc" instead of the stored token.
        body.put("token", MyApplication.getToken());
        body.putAll(params);
        String server = System.getProperty("mt.server");
        // Only URLs that start exactly with SERVER are rewritten: SERVER + "/mobile/login" becomes
        // the property value + "/mobile/login", and any other URL is left as given.
        if (server != null && url.startsWith(SERVER)) {
            url = server + url.substring(SERVER.length());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before the callback runs, so a callback that
                        // finishes the activity does not leave the dialog attached to it.
                        dismiss(dialog);
                        volleyInterface.onResponseJson(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismiss(dialog);
                        volleyInterface.onError(error);
                    }
                });
        request.setTag(tag);
        MyApplication.getRequestQueue().add(request);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
