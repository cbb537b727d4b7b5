/*
 * Holds one parsed server reply. Gson fills code and msg, while the data field goes through
 * DataAdapter, which parses the raw JSON text again with fastjson.
 */
package com.zaldelia.sp.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/** 接口回复 {code, msg, data} */
public class Resp {
    public int code;
    public String msg;
    @JsonAdapter(DataAdapter.class)
    public JSONObject data;

    /** data 交给 fastjson 解析，数字保持原样（Gson 的 Map 会把它们变成 double） */
    static class DataAdapter implements JsonDeserializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
            // Any data value that is not a JSON object, such as an array or a string, becomes
            // null, so callers must null-check data.
            return json.isJsonObject() ? JSON.parseObject(json.toString()) : null;
        }
    }
}
