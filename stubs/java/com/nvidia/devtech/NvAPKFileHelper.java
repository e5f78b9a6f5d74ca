/*
 * Stand-in for NVIDIA's NvAPKFileHelper, through which the native game reads the files packed in
 * the apk. It keeps the context that those reads go through.
 */
package com.nvidia.devtech;

import android.content.Context;

public class NvAPKFileHelper {
    private static NvAPKFileHelper instance = null;
    private Context mContext;

    public static NvAPKFileHelper getInstance() {
        if (instance == null)
            instance = new NvAPKFileHelper();
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
