/*
 * Constants shared by the text-to-speech code: engine result, state and error codes, 16-bit
 * limits, default voice settings and string keys for setting them.
 */
package com.iflytek.business.speech;

public class TextToSpeech {

    public static final int ivTTS_OK = 0;
    /**
     * Equals INT_16_MAX_SIZE, 0xFFFF.
     */
    public static final int ivTTS_ERR_FAILED = 65535;
    public static final int ivTTS_ERR_END_OF_INPUT = 1;
    public static final int ivTTS_ERR_EXIT = 2;

    /**
     * State codes are offsets from this base, e.g. 258 is base plus 2.
     */
    public static final int ivTTS_STATE_BASE = 256;
    public static final int ivTTS_STATE_INVALID_DATA = 258;
    public static final int ivTTS_STATE_TTS_STOP = 259;

    /**
     * Error codes run one by one from 32768, equal to INT_16_MAX_POSITIVE_SIZE, to 32781, so the
     * first error shares the base value.
     */
    public static final int ivTTS_ERR_BASE = 32768;
    public static final int ivTTS_ERR_UNIMPEMENTED = 32768;
    public static final int ivTTS_ERR_UNSUPPORTED = 32769;
    public static final int ivTTS_ERR_INVALID_HANDLE = 32770;
    public static final int ivTTS_ERR_INVALID_PARAMETER = 32771;
    public static final int ivTTS_ERR_INSUFFICIENT_HEAP = 32772;
    public static final int ivTTS_ERR_STATE_REFUSE = 32773;
    public static final int ivTTS_ERR_INVALID_PARAM_ID = 32774;
    public static final int ivTTS_ERR_INVALID_PARAM_VALUE = 32775;
    public static final int ivTTS_ERR_RESOURCE = 32776;
    public static final int ivTTS_ERR_RESOURCE_READ = 32777;
    public static final int ivTTS_ERR_LBENDIAN = 32778;
    public static final int ivTTS_ERR_HEADFILE = 32779;
    public static final int ivTTS_ERR_SIZE_EXCEED_BUFFER = 32780;
    public static final int ivTTS_ERR_STATE_STOPPING = 32781;

    public static final int INT_16_MAX_SIZE = 0xFFFF;
    public static final int INT_16_MAX_POSITIVE_SIZE = 0x8000;

    
    public static final int    PERCENT = 100;
    /**
     * 100 / 2 = 50, the midpoint of the percent scale, used as the default speed and tone.
     */
    public static final int    DEFAULT_NORMAL = PERCENT / 2;
    public static final int    SUCCESS = 0;
    public static final int    ERROR = -1;
    public static final int    DEFAULT_ROLE_CN = 3;
    public static final int    DEFAULT_ROLE_EN = 20;
    public static final int    DEFAULT_EFFECT = 0;
    public static final int    DEFAULT_SPEED = DEFAULT_NORMAL; 
    public static final int    DEFAULT_TONE = DEFAULT_NORMAL;
    /**
     * Equals AudioManager.STREAM_MUSIC, the stream AudioPlayer starts with.
     */
    public static final int    DEFAULT_STREAM = 3;
    
    /**
     * Each key pairs by name with a default above, e.g. "speed" with DEFAULT_SPEED.
     */
    public static final String KEY_PARAM_ROLE_CN = "role_cn";
    public static final String KEY_PARAM_ROLE_EN = "role_en";
    public static final String KEY_PARAM_EFFECT = "effect";
    public static final String KEY_PARAM_SPEED = "speed";
    public static final String KEY_PARAM_PITCH = "pitch";
    public static final String KEY_PARAM_STREAM = "stream";
    
}
