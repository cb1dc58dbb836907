package com.tencent.tp.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TP SDK's INI reader: reads the file's "[section]" and "key=value" lines at once.
 * The context and the flag (its only caller passes true) are not used here.
 */
public class IniParser {
    private final Map<String, String> values = new HashMap<String, String>();

    public IniParser(Context context, String path, boolean flag) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String section = "";
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0) {
                    values.put(section + "\n" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    public String getValue(String section, String key) {
        return values.get(section + "\n" + key);
    }
}
