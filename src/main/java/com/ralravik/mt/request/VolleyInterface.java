/*
 * Callback contract for MyVolleyRequest; its JSON POST path calls only onResponseJson or onError
 * and never calls onResponseStr.
 */
package com.ralravik.mt.request;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface VolleyInterface {

    void onResponseStr(Object response);

    void onResponseJson(JSONObject response);

    void onError(VolleyError error);
}
