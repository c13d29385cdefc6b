package com.ralrivik.ronzhina.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls the "record" object out of a JSON document for display.
 */
public class JsonDataProcessor {
    /**
     * 格式化并返回 "record" 对象的字符串表示
     * @param jsonStr 原始 JSON 字符串（需包含 "record" 字段）
     * @return 格式化后的 "record" 字符串（带缩进），输入为空或解析失败返回空字符串
     */
    public static String formatRecord(String jsonStr) {
        // Null or empty input returns "" without trying to parse.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return "";
        }

        // A missing "record" key, or a "record" that is not an object, throws JSONException and
        // also yields "". toString(4) indents each level by 4 spaces.
        try {
            // 解析原始 JSON 字符串
            JSONObject rootObj = new JSONObject(jsonStr);
            // 单独提取 "record" 对象
            JSONObject recordObj = rootObj.getJSONObject("record");
            // 格式化 "record" 对象（缩进4格）并返回字符串
            return recordObj.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
