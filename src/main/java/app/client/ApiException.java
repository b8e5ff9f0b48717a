/*
 * Turns a failed request's HTTP status, string error code and JSON body into an exception that
 * carries a user-facing Chinese message. The three-argument constructor builds the message through
 * messageFor and hands it to the four-argument constructor, which stores all three inputs for
 * callers to inspect. messageFor first matches the error code, and for a few codes it reads extra
 * fields from the body. It falls back on the HTTP status only when no code matches.
 */
package app.client;

import app.bridge.HashUtils;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** 带错误码的请求错误 —— 错误码 → 中文提示 */
public final class ApiException extends Exception {
    /**
     * HTTP status of the failed response; messageFor reads it only when the error code is not one
     * it knows.
     */
    public final int statusCode;
    public final String errorCode;
    public final JSONObject body;

    /**
     * A null code, body or message makes the constructor throw after the superclass is built, so
     * an instance that is created holds all three values.
     */
    public ApiException(int statusCode, String errorCode, JSONObject body, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(errorCode, "code");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(message, "message");
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.body = body;
    }

    public ApiException(int statusCode, String errorCode, JSONObject body) {
        this(statusCode, errorCode, body, messageFor(statusCode, errorCode, body));
    }

    /**
     * Returns a fixed message for each known code; any other code, including an empty one, reaches
     * the status fallback at the end. Body fields are read with opt accessors, so a missing field
     * gives 0, an empty string or the stated default instead of an exception.
     */
    private static String messageFor(int i, String str, JSONObject jSONObject) {
        long jOptLong;
        String strConcatThree;
        switch (str) {
            case "bad_code":
                return "验证码不对或已过期";
            case "too_soon":
                return "发送太频繁，请稍后再试";
            case "invalid_email":
                return "邮箱地址不对，请检查有没有写错";
            case "email_not_allowed":
                return "不支持临时邮箱，请换一个常用邮箱";
            case "rate_limited":
                // An images_full reason takes precedence over any retryAfter value.
                if (Intrinsics.areEqual(jSONObject.optString("reason"), "images_full")) {
                    return "截图暂时传不上，去掉截图再提交";
                }
                // A missing, zero or negative retryAfter gives the generic wait message with no
                // time in it.
                jOptLong = jSONObject.optLong("retryAfter");
                Long lValueOf = jOptLong > 0 ? Long.valueOf(jOptLong) : null;
                if (lValueOf == null) {
                    return "操作太频繁，请稍后再试";
                }
                long jLongValue = lValueOf.longValue();
                // Below 90 the value is shown in seconds. Below 5400 it is rounded up to minutes,
                // so 100 becomes (100+59)/60 = 2. Otherwise it is rounded up to hours, so 5400
                // becomes (5400+3599)/3600 = 2.
                String strConcatThree2 = jLongValue < 90 ? jLongValue + " 秒" : jLongValue < 5400 ? ((jLongValue + 59) / 60) + " 分钟" : ((jLongValue + 3599) / 3600) + " 小时";
                // If concatThree returns null, the generic wait message is used instead.
                strConcatThree = HashUtils.concatThree("操作太频繁，请 ", strConcatThree2, "后再试");
                return strConcatThree == null ? "操作太频繁，请稍后再试" : strConcatThree;
            case "weak_password":
                return "密码要 8 到 128 位";
            case "invalid_credentials":
                return "账号或密码不对";
            case "consent_required":
                return "请打开 App 同意隐私政策";
            case "consent_outdated":
                return "隐私政策已更新，请打开 App 同意新政策";
            case "consent_missing":
                return "请打开 App 同意隐私政策";
            case "too_long":
                return "太长了，请分段翻译";
            case "not_signed_in":
                return "请先登录";
            case "quota_exhausted":
                return "本月翻译额度已用完，可在账号页用重置卡";
            case "quota_unused":
                return "本月额度还没用，不需要重置";
            case "no_cards":
                return "没有可用的重置卡";
            case "upstream_unavailable":
                return "服务暂时不可用，请稍后再试";
            case "invalid_invite":
                return "邀请码不存在，请核对邀请人的次方号";
            case "device_limit":
                // Shows the device limit the server reports, or 2 when the body has no limit
                // field.
                return "已在 " + jSONObject.optInt("limit", 2) + " 台设备登录，请先在其他设备上退出一台（30 天未使用的设备会自动释放）";
            case "cooling_down":
                // availableAt is read as an ISO-8601 instant; if the field is missing, the empty
                // string that comes back fails to parse below.
                String strOptString = jSONObject.optString("availableAt");
                Intrinsics.checkNotNullExpressionValue(strOptString, "optString(...)");
                String availableAt;
                try {
                    ZonedDateTime zonedDateTimeAtZone = Instant.parse(strOptString).atZone(DeviceInfo.zone);
                    // Formats the instant in DeviceInfo.zone as month, day and zero-padded hour
                    // and minute, so 9:05 prints as 09:05. Any parse or format failure leaves
                    // availableAt null, and the fixed seven-day message is used.
                    availableAt = String.format(zonedDateTimeAtZone.getMonthValue() + " 月 " + zonedDateTimeAtZone.getDayOfMonth() + " 日 %02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(zonedDateTimeAtZone.getHour()), Integer.valueOf(zonedDateTimeAtZone.getMinute())}, 2));
                } catch (Throwable th) {
                    availableAt = null;
                }
                if (availableAt != null) {
                    strConcatThree = HashUtils.concatThree("这个邮箱 ", availableAt, " 后才能重新注册");
                    if (strConcatThree != null) {
                        return strConcatThree;
                    }
                }
                return "这个邮箱注销不满 7 天，暂时不能重新注册";
            case "account_disabled":
                return "账号已停用";
            case "request_in_progress":
                return "上一次还在处理，请稍等";
            case "update_required":
                return "版本过低，请先更新 App";
            case "asr_unavailable":
                return "API语音暂未开放，请选择本地识别或稍后再试";
            case "asr_no_speech":
                return "没有识别到内容，请再试一次";
            case "unverified":
                return "邮箱还没验证，请先完成验证";
            case "untrusted_build":
                return "非官方安装包，云端已停用";
            case "captcha_required":
                return "请先完成人机验证";
            case "captcha_failed":
                return "人机验证没通过，请再试一次";
            case "network":
                // kind separates timeouts and TLS failures; any other value, or no value, gets the
                // generic offline message.
                strConcatThree = jSONObject.optString("kind");
                if (Intrinsics.areEqual(strConcatThree, "timeout")) {
                    return "网络太慢，请求超时了，请稍后再试";
                }
                if (Intrinsics.areEqual(strConcatThree, "tls")) {
                    return "安全连接失败，请检查手机时间或换个网络";
                }
                return "网络不可用，请稍后再试";
            case "http_413":
                return "图片太大，请换一张";
            case "invalid_nickname":
                return "昵称最多 20 个字";
            case "invalid_image":
                return "图片格式不支持，请换一张";
            case "too_large":
                return "内容太大，发不出去";
            case "asr_timeout":
                return "识别超时，请重试";
        }
        // Fallback for codes that did not match: 401 means the login expired, 500 and above a
        // server fault, and anything else a generic error.
        if (i == 401) {
            return "登录已过期，请重新登录";
        }
        return i >= 500 ? "服务器出了点问题，请稍后再试" : "出了点问题，请稍后再试";
    }
}
