// Stand-in for the speech SDK's usage statistics (the real SDK is not served by any registry): logs the event. See README.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", eventId);
    }
}
