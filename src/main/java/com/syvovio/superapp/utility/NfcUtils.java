/*
 * Turns an NFC intent into one JSONObject by merging every record of every NDEF message. It writes
 * a single MIME JSON record plus an Android application record onto a tag. Reading accepts JSON
 * from MIME or text records and query parameters from other URI-like records. When keys repeat,
 * later records overwrite earlier ones. Writing prefers a tag that is already NDEF-formatted,
 * falls back to formatting one, and returns null on success or a user-facing message on failure.
 */
package com.syvovio.superapp.utility;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.hm.logutil.HmLogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NFC tag read/write. A tag holds one JSON object: device tags carry "sn", TV tags written by the
 * app carry "tv_control_type".
 */
public class NfcUtils {
    private static final String TAG = "NfcUtils";

    private static final String MIME_TYPE = "application/json";

    /**
     * 读取NFC标签数据
     *
     * @return 标签的JSON数据；空标签返回空的JSONObject；不支持的卡片返回null
     */
    public static JSONObject getNfcData(Intent intent) {
        if (intent == null) {
            return null;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // With no NDEF messages the result depends on the tag: an empty JSONObject means it can be
        // written, null means an unsupported card.
        if (rawMessages == null || rawMessages.length == 0) {
            // 没有NDEF内容，能写入NDEF的标签算空标签
            if (tag != null && (Ndef.get(tag) != null || NdefFormatable.get(tag) != null)) {
                return JsonUtil.getJsonObject();
            }
            return null;
        }
        JSONObject data = JsonUtil.getJsonObject();
        // Every record of every message is merged into the same object, so the caller sees one
        // flat key set.
        for (Parcelable rawMessage : rawMessages) {
            for (NdefRecord record : ((NdefMessage) rawMessage).getRecords()) {
                readRecord(record, data);
            }
        }
        return data;
    }

    private static void readRecord(NdefRecord record, JSONObject data) {
        short tnf = record.getTnf();
        byte[] payload = record.getPayload();
        // MIME records, such as the ones writeNfcData creates, are read as UTF-8 JSON whatever
        // their MIME type.
        if (tnf == NdefRecord.TNF_MIME_MEDIA) {
            putJson(new String(payload, StandardCharsets.UTF_8), data);
        } else if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            // 文本记录：首字节是编码标志和语言码长度
            boolean isUtf16 = (payload[0] & 0x80) != 0;
            // Per the NDEF text record layout, the low six bits give the language-code length and
            // the text follows it; for example, status byte 0x02 with "en" means UTF-8 text from
            // index 3 for payload.length - 3 bytes, while 0x82 would mean UTF-16.
            int langLength = payload[0] & 0x3F;
            putJson(new String(payload, 1 + langLength, payload.length - 1 - langLength,
                    isUtf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8), data);
        } else {
            // URI记录，参数即数据，如 ...?sn=xxx
            Uri uri = record.toUri();
            // toUri returns null for records it cannot express as a URI; opaque URIs such as
            // mailto: have no query; both are skipped, and a repeated parameter keeps only its
            // first value as a string.
            if (uri != null && uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    JsonUtil.put(data, name, uri.getQueryParameter(name));
                }
            }
        }
    }

    private static void putJson(String text, JSONObject data) {
        try {
            JSONObject obj = new JSONObject(text);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Copies key by key instead of replacing data, so several records merge and a
                // duplicate key takes the later record's value; text that is not JSON is logged
                // and ignored.
                JsonUtil.put(data, key, obj.opt(key));
            }
        } catch (JSONException e) {
            HmLogUtil.e(TAG, e, "标签内容不是JSON", text);
        }
    }

    /**
     * 写入电视碰一碰标签
     *
     * @param type 碰一碰功能，如"chiq"
     * @return 成功返回null，失败返回提示语
     */
    public static String writeNfcData(Intent intent, String type) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return "未识别到NFC标签";
        }
        JSONObject data = JsonUtil.getJsonObject();
        JsonUtil.put(data, "tv_control_type", type);
        // The application record makes a touch of the tag open this app.
        NdefMessage message = new NdefMessage(
                NdefRecord.createMime(MIME_TYPE, data.toString().getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createApplicationRecord(SuperApplictacion.getApplication().getPackageName()));
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    if (!ndef.isWritable()) {
                        return "该标签为只读，无法写入";
                    }
                    // Compares the serialized message size with the tag capacity first, so the
                    // user gets a specific message rather than the generic write failure.
                    if (ndef.getMaxSize() < message.toByteArray().length) {
                        return "标签容量不足";
                    }
                    ndef.writeNdefMessage(message);
                } finally {
                    // Closes the connection on every path, including the early read-only and
                    // capacity returns.
                    ndef.close();
                }
                return null;
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null) {
                formatable.connect();
                try {
                    // format writes the message as part of formatting, so no separate write call
                    // follows.
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
                return null;
            }
            return "不支持该类型卡片";
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "writeNfcData error");
            return "写入失败，请重试";
        }
    }
}
