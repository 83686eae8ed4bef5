// Stand-in for the speech SDK's SpeechSynthesizer: no cloud and no speaker here. It keeps the parameters,
// writes what it is asked to say to the log (tag "SpeechSynthesizer") and reports begin, progress and
// completion to the listener; with no text, or once destroyed, it returns an error code. See README.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Map<String, String> params = new HashMap<>();
    private boolean destroyed;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        listener.onInit(0);
        return new SpeechSynthesizer();
    }

    //"params" 为 null 时清空所有参数
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            return 20009;
        }
        if (destroyed) {
            return 21002;
        }
        listener.onSpeakBegin();
        Log.i("SpeechSynthesizer", "speak[" + params.get("voice_name") + "]: " + text);
        listener.onBufferProgress(100, 0, text.length(), null);
        listener.onSpeakProgress(100, 0, text.length());
        listener.onCompleted(null);
        return 0;
    }

    //以下在 startSpeaking 返回时已播放完毕，无可暂停或停止的内容
    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public void stopSpeaking() {
    }

    public void destroy() {
        destroyed = true;
    }
}
