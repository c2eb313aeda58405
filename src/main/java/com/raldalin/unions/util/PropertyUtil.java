/*
 * Reads string settings from a properties file in the app's assets, loading it into a shared
 * static cache on first use and falling back to the caller's default.
 */
package com.raldalin.unions.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {

    private static Properties properties = null;

    public static String getProperty(Context context, String key, String defaultValue) {
        String rval = defaultValue;

        if (properties == null){
            try {
                properties = new Properties();
                try (InputStream inputStream = context.getAssets().open("joyad/default.properties")) {
                    properties.load(inputStream);
                }
            }catch (Exception e) {
                // Resetting to null makes the next call retry the load instead of reading a partly
                // loaded table.
                properties = null;
                Log.e("Joy-PropertiesUtil","Exception:"+e.getMessage());
                e.printStackTrace();
            }
        }

        if (properties != null) {
            rval = properties.getProperty(key,defaultValue);
        }
        // Trimming applies to defaults too, so " x " returns "x".
        return rval.trim();
    }
}
