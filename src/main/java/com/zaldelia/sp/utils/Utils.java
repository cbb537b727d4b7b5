/*
 * Static helpers shared across the app: an application Context holder, date and time formatting,
 * resolving a Uri to a file path, in-place RectF resizing and moving, JSON conversion, and a
 * persisted device id. init must run before getContext, and before getDeviceUUID and
 * hasDeviceUUID, which read the same static context field. JSON writing and reading both use Gson
 * with the lower-case-with-underscores naming policy, so objects round-trip with the same keys.
 * Every formatter builds a new SimpleDateFormat per call, and the ones that take no time zone use
 * the device's default zone.
 */
package com.zaldelia.sp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public final class Utils {

    public static void init(Context ctx) {
        // The application context is stored rather than the given one, so an Activity passed in is
        // not held statically.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) return context;
        throw new NullPointerException("u should init first");
    }

    private static Context context;

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String formatDateStr(java.util.Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * For example, 3723004 ms is under a year, so it is formatted in UTC as "01:02:03.004", a
     * duration rather than a clock time.
     */
    public static String formatTimeMS(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        // durations shorter than a year are shown without local time zone offset
        if (millis < 1000 * 60 * 60 * 24 * 365L) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return sdf.format(date);
    }

    public static String formatDateTimeStr(java.util.Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String formatDateHourMinStr(long timeSec) {
        // The argument is in seconds and is multiplied by 1000 because Date expects milliseconds.
        java.util.Date date = new java.util.Date(timeSec * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String formatHourMinStr(long timeSec) {
        java.util.Date date = new java.util.Date(timeSec * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String formatDateStr(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        // A Uri with no scheme or the file scheme yields its path, a content Uri is looked up in
        // the MediaStore data column, and any other scheme returns null.
        if (null == uri) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row or the column was found, so data stays
                // null in those cases.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Grows or shrinks the rectangle around its own center; for example, a width of 100 with ratio
     * 1.2 gives dx = 10, so left moves out by 10 and right by 10, for a width of 120.
     */
    public static void scaleRect(RectF rc, float ratio) {
        float w = rc.width();
        float h = rc.height();
        float dx = (w * ratio - w) / 2f;
        float dy = (h * ratio - h) / 2f;
        rc.left -= dx;
        rc.top -= dy;
        rc.right += dx;
        rc.bottom += dy;
    }

    public static void scaleRect(RectF rc, int w_padding, int h_padding) {
        float w = rc.width();
        float h = rc.height();
        // This reduces to dx = w_padding, so each side moves out by the padding; a width of 100
        // with padding 5 becomes 110.
        float dx = ((w + 2 * w_padding) - w) / 2f;
        float dy = ((h + 2 * h_padding) - h) / 2f;
        rc.left -= dx;
        rc.top -= dy;
        rc.right += dx;
        rc.bottom += dy;
    }

    /**
     * Translates the rectangle so its center lands on the given point, keeping its size;
     * (0,0,10,20) moved to (50,50) shifts by (45,40) and becomes (45,40,55,60).
     */
    public static void moveTo(RectF rc, float new_center_x, float new_center_y) {
        float w = rc.width();
        float h = rc.height();
        float cx = rc.left + w / 2;
        float cy = rc.top + h / 2;
        rc.left += (new_center_x - cx);
        rc.top += (new_center_y - cy);
        rc.right += (new_center_x - cx);
        rc.bottom += (new_center_y - cy);
    }

    public static JSONObject obj2Json(Object obj) {
        if (obj == null) return new JSONObject();
        GsonBuilder gsonbuilder = new GsonBuilder();
        // Field names are written in snake case, so a field named lastTime becomes the key
        // "last_time".
        gsonbuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = gsonbuilder.create();
        String res = gson.toJson(obj);
        // The Gson output string is parsed again by fastjson so callers receive a fastjson
        // JSONObject.
        return JSON.parseObject(res);
    }

    public static JSONArray obj2JsonArray(Object obj) {
        if (obj == null) return new JSONArray();
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = gsonbuilder.create();
        String res = gson.toJson(obj);
        return JSON.parseArray(res);
    }


    public static <T> T json2Object(String s, Class<T> cls) {
        // A null or empty string returns null instead of being parsed.
        if (s != null && s.length() > 0) {
            GsonBuilder gsonbuilder = new GsonBuilder();
            gsonbuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            Gson gson = gsonbuilder.create();
            return gson.fromJson(s, cls);
        }
        return null;
    }

    public static long getTodayStartSec() {
        Calendar ca = Calendar.getInstance();
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);
        int second = ca.get(Calendar.SECOND);

        // Subtracting today's elapsed hours, minutes and seconds from the current epoch seconds
        // gives local midnight; at 10:30:15 it subtracts 37815.
        return (ca.getTimeInMillis() / 1000 - hour * 3600 - minute * 60 - second);
    }

    public static boolean isUrlString(String httpUrl) {
        String regEx = "[a-zA-Z]+://[^\\s]*";
        Pattern p = Pattern.compile(regEx);
        java.util.regex.Matcher m = p.matcher(httpUrl);
        return m.matches();
    }

    public static String getDeviceUUID() {
        String uuid = UUID.randomUUID().toString();
        // A fresh random id is passed as the default, so getting that same value back means no id
        // was stored.
        String device = (String) SharePref.get(context, "DEVICE_UUID", uuid);

        // nothing stored yet: persist the freshly generated id
        if (uuid.equals(device)) {
            SharePref.put(context, "DEVICE_UUID", uuid);
        }
        return device;
    }

    public static boolean hasDeviceUUID() {
        return SharePref.contains(context, "DEVICE_UUID");
    }

    public static String maskPhoneNumber(String phone) {
        if (phone.length() >= 11) {
            // Keeps the first three and the eighth to eleventh characters, so "13812345678"
            // becomes "138****5678"; characters past the eleventh are dropped.
            return phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        // Inputs shorter than eleven characters give an empty string.
        return "";
    }
}
