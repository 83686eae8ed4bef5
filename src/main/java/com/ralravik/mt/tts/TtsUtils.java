/*
 * Speaks text aloud through one shared speech synthesizer, allowing only one utterance at a time.
 * palyVoice hands the text to a new thread, which calls paly. paly creates the synthesizer on
 * first use, waits on a one-permit semaphore, reapplies every synthesis parameter and starts
 * speaking. The permit comes back in the listener's onCompleted, or at once when startSpeaking
 * returns nonzero, so the next waiting caller can proceed. pause, cancle, resume and relase act on
 * the same static synthesizer and do nothing before it exists.
 */
package com.ralravik.mt.tts;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.ralravik.mt.application.MyApplication;

import java.util.concurrent.Semaphore;

public class TtsUtils {

    private static final String TAG="TtsUtls";

    private static SpeechSynthesizer mTts;

    // 默认发音人
    private static String voicer="xiaoyan";
    // 缓冲进度
    private static int mPercentForBuffering = 0;
    // 播放进度
    private static int mPercentForPlaying = 0;

    //设置语速
    private static String speed_preference="40";
    //设置音调
    private static String pitch_preference="50";
    //设置音量
    private static String volume_preference="50";
    //设置播放器音频流类型
    private static String stream_preference="3";

    // 保证同一时间只播放一段语音，播放完成后释放
    private static Semaphore semp = new Semaphore(1);

    /**
     * Runs paly off the caller's thread because acquiring the permit can block until an earlier
     * utterance finishes; calling paly directly from the UI thread would freeze it while speech is
     * playing.
     */
    public static void palyVoice(final String text) {
        new Thread(){
            @Override
            public void run() {
                paly(text);
            }
        }.start();
    }

    public static void paly(String text) {
        // This check is not synchronized, but initTts repeats it under the class lock, so two
        // threads arriving together still create only one synthesizer.
        if (mTts == null) {
            initTts();
        }
        try {
            Log.e("TtsUtils", "请求信号量");
            // Blocks while another utterance holds the single permit; if the thread is interrupted
            // here, no permit is taken and nothing is spoken.
            semp.acquire();
            FlowerCollector.onEvent(MyApplication.getAppContext(), "tts_play");
            //设置参数
            setParam();
            // Example: a return of 0 keeps the permit until onCompleted; 21001 releases it without
            // a tip; any other code is logged and then released.
            int code = mTts.startSpeaking(text, mTtsListener);

            // 0 表示成功，21001 表示组件未安装，两者都不提示
            if (code != 0 && code != 21001) {
                showTip("语音合成失败,错误码: " + code);
            }
            // 未开始播放时不会回调 onCompleted，在此释放信号量
            if (code != 0) {
                semp.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 语音暂停播放
     */
    public static void pause() {
        if (null != mTts)
            mTts.pauseSpeaking();
    }

    /**
     * 取消
     */
    public static void cancle(){
        if (null != mTts)
            mTts.stopSpeaking();
    }

    /**
     * 语音恢复播放
     */
    public static void resume() {
        if (null != mTts)
            mTts.resumeSpeaking();
    }

    /**
     * 停止播放并释放资源
     */
    public static void relase() {
        // After destroy the field is set to null so the next paly builds a fresh synthesizer
        // through initTts.
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            mTts = null;
        }
    }

    /**
     * 初始化语音合成对象
     */
    private static synchronized void initTts() {
        // 创建SpeechSynthesizer对象，第二个参数InitListener为初始化回调
        if (null == mTts) {
            mTts = SpeechSynthesizer.createSynthesizer(MyApplication.getAppContext(), mTtsInitListener);
        }
    }

    /**
     * One callback object serves every utterance; besides logging, its job is releasing the permit
     * in onCompleted, which lets the next waiting paly call start.
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            // Both progress fields are static, so each log line pairs the latest buffering and
            // playing percentages of the current utterance.
            showTip("缓冲进度：" + mPercentForBuffering + "播放进度：" + mPercentForPlaying);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
            showTip("缓冲进度：" + mPercentForBuffering + "播放进度：" + mPercentForPlaying);
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                showTip("播放完成");
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
            // Released whether playback ended normally or with an error, so a failed synthesis
            // does not block later calls.
            semp.release();
            Log.e("TtsUtils", "释放信号量");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    /**
     * 初始化监听。
     */
    private static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };

    /**
     * Tips only go to the log at error level; nothing is shown on screen.
     */
    private static void showTip(final String str) {
        Log.e(TAG,str);
    }

    /**
     * 参数设置
     */
    private static void setParam(){
        // 清空参数
        mTts.setParameter("params", null);
        // Because the line above wipes all parameters, every value below, including the cloud
        // engine choice, must be set again on each call.
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("voice_name",voicer);
        //设置合成语速
        mTts.setParameter("speed", speed_preference);
        //设置合成音调
        mTts.setParameter("pitch", pitch_preference);
        //设置合成音量
        mTts.setParameter("volume", volume_preference);
        //设置播放器音频流类型
        mTts.setParameter("stream_type", stream_preference);
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        mTts.setParameter("audio_format","wav");
        // Each utterance is also saved as WAV to the same msc/tts.wav path under external storage.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }
}
