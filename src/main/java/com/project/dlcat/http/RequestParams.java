package com.project.dlcat.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request; a File makes HttpUtil send multipart/form-data.
 */
public class RequestParams {

    final Map<String, String> mParams = new LinkedHashMap<>();
    final Map<String, File> mFiles = new LinkedHashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Throws when the file cannot be read.
     */
    public void put(String key, File file) throws IOException {
        // Checked at put time, so send can open every file it gets. A file removed after this
        // still fails there.
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        mFiles.put(key, file);
    }

    /**
     * Adds all fields and files of other to this.
     */
    public void copy(RequestParams other) {
        if (other != null) {
            mParams.putAll(other.mParams);
            mFiles.putAll(other.mFiles);
        }
    }

    /**
     * The String or File put under key, or null.
     */
    public Object getValueByKey(String key) {
        // A key held in both maps yields the String. A field put with a null value yields null,
        // not the file.
        return mParams.containsKey(key) ? mParams.get(key) : mFiles.get(key);
    }
}
