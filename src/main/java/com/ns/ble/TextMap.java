/*
 * Maps a key string to description text. An instance initializer pre-fills the map, and it runs
 * before any subclass constructor body. getText falls back to the caller's default for unknown
 * keys, and appendText joins new text after an existing entry instead of replacing it.
 */
package com.ns.ble;

import java.util.HashMap;

public class TextMap {
    private HashMap<String, String> entries = new HashMap();
    {
        entries.put("", "");
        entries.put("", "");
        entries.put("", "");
        entries.put("",
                "");
        entries.put("", "");
        entries.put("",
                "");
    }

    public String getText(String uuidString, String defaultValue) {
        String resultString = (String) this.entries.get(uuidString);
        if (resultString != null) {
            return resultString;
        }
        return defaultValue;
    }

    /**
     * 追加说明，已有则拼接到原说明之后
     *
     * @return 原来的说明
     */
    public String appendText(String uuidString, String description) {
        if (this.entries.containsKey(uuidString)) {
            // HashMap.put returns the previous value, so the old text is returned, or null when
            // the key is new.
            return this.entries.put(uuidString, this.entries.get(uuidString)
                    + "" + description);
        } else {
            return this.entries.put(uuidString, description);
        }
    }
}
