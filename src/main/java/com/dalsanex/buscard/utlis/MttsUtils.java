/*
 * Speaks text through one synthesizer kept for the whole process. The first call creates it on the
 * application context and sets the cloud engine, voice, speed and volume once; later calls reuse
 * it. Empty text is ignored. If creation returns null the call is dropped, and creation is tried
 * again on the next call.
 */
package com.dalsanex.buscard.utlis;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 语音播报（讯飞语音合成，SpeechUtility 在 Application 中初始化）
 */
public class MttsUtils {

    private static SpeechSynthesizer mTts;

    public static void startSpeech(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), null);
            if (mTts == null) {
                return;
            }
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
            mTts.setParameter(SpeechConstant.SPEED, "50");
            mTts.setParameter(SpeechConstant.VOLUME, "80");
        }
        // No listener is passed, so completion and errors are not reported here.
        mTts.startSpeaking(text, null);
    }
}
