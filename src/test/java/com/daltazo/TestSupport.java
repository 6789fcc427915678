package com.daltazo;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the analytics and ads stand-ins logged.
 */
public class TestSupport {

    public static List<String> hits() {
        return logs("Tracker");
    }

    public static List<String> adRequests() {
        return logs("Ads");
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
