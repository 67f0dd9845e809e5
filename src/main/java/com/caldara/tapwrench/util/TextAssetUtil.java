/*
 * Reads a whole asset file as UTF-8 text, returning an empty string when opening or reading throws
 * IOException.
 */
package com.caldara.tapwrench.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class TextAssetUtil {
    public static String getAssetContent(String filename, AssetManager am) {
        // This empty default makes a missing asset look the same as an empty one.
        String assetContent = "";
        try {
            InputStream inputStream = am.open(filename);
            assetContent = IOUtils.toString(inputStream, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetContent;
    }
}
