// Stand-in for OkGo 3's com.lzy.okgo.model.HttpParams: ordered text and file parameters.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<String, List<String>>();
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<String, List<File>>();

    public void put(String key, String value) {
        if (key == null) return;
        List<String> values = new ArrayList<String>();
        // A null value is kept here as an empty string, whereas OkGo 3 skips a parameter whose
        // value is null.
        values.add(value == null ? "" : value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, File file) {
        if (key == null || file == null) return;
        List<File> files = new ArrayList<File>();
        files.add(file);
        fileParamsMap.put(key, files);
    }
}
