/*
 * One notification record with public fields. It is Serializable and can also be rendered as a
 * JSON object through toString.
 */
package com.pellalix.nativeaccess.LocalNotification;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One local notification: its time in ms, its text, and how it repeats (type).
 */
public class MyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public long timestamp;
    public String title;
    public String body;
    public String type;
    public String pacageName;

    public MyData(long timestamp, String title, String body, String type, String pacageName) {
        this.timestamp = timestamp;
        this.title = title;
        this.body = body;
        this.type = type;
        this.pacageName = pacageName;
    }

    /**
     * The JSON that jobServer parses.
     */
    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the JSON lists title, body, type and timeStamp
        // in that order. pacageName is left out, and the key is spelled timeStamp.
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("title", title);
        json.put("body", body);
        json.put("type", type);
        json.put("timeStamp", timestamp);
        return new JSONObject(json).toString();
    }
}
