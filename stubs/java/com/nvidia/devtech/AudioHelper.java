/*
 * Stand-in for NVIDIA's AudioHelper, through which the native game plays its sounds. No sound
 * plays here: it keeps the context, and pausing or resuming has nothing to stop or restart.
 */
package com.nvidia.devtech;

import android.content.Context;

public class AudioHelper {
    private static AudioHelper instance = null;
    private Context mContext;

    public static AudioHelper getInstance() {
        if (instance == null)
            instance = new AudioHelper();
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
