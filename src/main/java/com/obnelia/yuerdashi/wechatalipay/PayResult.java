/*
 * Splits a raw Alipay result string into resultStatus, result and memo by looking up each key by
 * name; a missing key leaves its field null, and so does a null or empty input.
 */
package com.obnelia.yuerdashi.wechatalipay;

/**
 * 支付宝支付结果。原始结果形如 resultStatus={9000};memo={...};result={...}，
 * resultStatus 为 9000 表示支付成功，8000 表示处理中，其余为失败或取消。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        // 各项以 "};" 分隔，值中可能出现 ';'，因此按 "key={" 与 "}" 截取
        String[] keys = {"resultStatus", "result", "memo"};
        for (String key : keys) {
            String value = valueOf(rawResult, key);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else {
                memo = value;
            }
        }
    }

    /**
     * Finds key={ at the start or right after ';', then takes the text up to the next "};", or up
     * to the last '}' for the final entry: in "memo={};result={ok}" memo gives "" and result gives
     * "ok".
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        int from = 0;
        while ((start = raw.indexOf(prefix, from)) != -1) {
            // key 须位于开头或紧跟在 ';' 之后，避免 "result" 命中 "resultStatus"
            if (start == 0 || raw.charAt(start - 1) == ';') {
                break;
            }
            from = start + 1;
        }
        if (start == -1) {
            return null;
        }
        int valueStart = start + prefix.length();
        int end = raw.indexOf("};", valueStart);
        if (end == -1) {
            end = raw.lastIndexOf('}');
        }
        // A closing brace only before the value start, or none at all, gives null.
        if (end < valueStart) {
            return null;
        }
        return raw.substring(valueStart, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
