/*
 * Plays raw PCM audio, fixed at 16 kHz mono 16-bit, through a streaming AudioTrack on a chosen
 * stream type. The constructor builds the track, and play rebuilds it if it was released or its
 * format differs, then starts playback and writes the bytes in pieces of at most 2000. stop sets a
 * volatile flag that the write loop checks before each piece, then stops the track. A shared lock
 * keeps release from freeing the track while a play loop is writing to it.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.util.log.Logging;

public final class AudioPlayer
{
    /**
     * Null after release; play then builds a new track.
     */
    private AudioTrack track = null;
    /**
     * Minimum buffer size for the fixed format; the track gets four times this, and the silence
     * block on stop is this size.
     */
    private int bufferSize;
    /**
     * Kept so play can rebuild the track on the same stream type after a release.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Volatile because stop() takes no lock and may run on another thread while play is looping.
     */
    private volatile boolean stopped = false;
    private Object lock = new Object(); 

    /**
     * @param type
     *            :
     *            AudioManager.STREAM_MUSIC; or AudioManager.STREAM_VOICE_CALL; 通话音量
     */
    public AudioPlayer(int type) {
        createTrack(type);
    }
    
    public final int getStreamType() {
    	if (track != null) {
    		return track.getStreamType();
    	}
    	// Returns 0 once the track has been released.
    	return 0;
    }

    /*
     * 创建AudioTrack
     */
    private void createTrack(int type) {
        streamType = type;
        bufferSize = AudioTrack.getMinBufferSize(16000,
                                                 AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                 AudioFormat.ENCODING_PCM_16BIT);
        /*
         * release audio player firstly
         */
        if (track != null) {
            release();
        }
        // Buffer is four times the minimum, e.g. a minimum of 1280 bytes gives 5120.
        track = new AudioTrack(streamType, 16000,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize * 4, AudioTrack.MODE_STREAM);
        if (track != null) {
            Logging.d("AudioPlayer", " AudioTrack create ok buffer=" + bufferSize * 4);
        }
    }

    public final void release() {
        synchronized (lock) {
            if (track != null) {
                // Only a playing track is stopped before it is freed.
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    track.stop();

                track.release();
                // Cleared so a later play sees null and builds a fresh track.
                track = null;
            }
        }
    }

    public final void stop() {
        stopped = true;
        // Stopping here as well as setting the flag halts output at once instead of waiting for
        // the loop's next check.
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.stop();
        }
    }

    /**
     * 播放音频数据
     */
    public final void play(byte[] data) {
        // Rebuilds the track whenever it is gone or its format differs, on the stream type it had.
        if (track == null
            || 16000 != track.getSampleRate()
            || AudioFormat.ENCODING_PCM_16BIT != track.getAudioFormat()
            || AudioFormat.CHANNEL_CONFIGURATION_MONO != track.getChannelConfiguration()) {
            Logging.d("AudioPlayer", "prepAudioPlayer | create");
            release();
            createTrack(streamType);
        }

        if (track == null) {
            Logging.e("AudioPlayer", "play mAudio null");
            return;
        } else if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            Logging.e("AudioPlayer", "play mAudio STATE_INITIALIZED");
            return;
        }

        // Cleared so an earlier stop() does not block this call; a stop() after this line still
        // ends the loop.
        stopped = false;

        // Java zero-fills the array, which is silence in 16-bit PCM; it is written once when the
        // loop is stopped.
        byte[] silence = new byte[bufferSize];

        synchronized (lock) {
            try {

                if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && !stopped) {

                    Logging.e("AudioPlayer",
                                          " play mAudio not PLAYSTATE_PLAYING");
                    track.play();
                }

                int offset = 0;
                // Pieces of 2000 bytes bound how much is written between stop checks, e.g. 4500
                // bytes go out as 2000, 2000 and 500.
                int maxChunk = 2000;
                int chunk;
                while (offset < data.length) {
                    if (stopped) {
                        Logging
                                .e("AudioPlayer", "play but Aisound is stopped.");
                        track.write(silence, 0, silence.length);
                        break;
                    }

                    if (data.length - offset < maxChunk) {
                        chunk = data.length - offset;
                    } else {
                        chunk = maxChunk;
                    }

                    if (stopped) {
                        Logging
                                .e("AudioPlayer", "play but Aisound is stopped.");
                        track.write(silence, 0, silence.length);
                        break;
                    }
                    int ret = track.write(data, offset, chunk);
                    // A failed write is only logged; offset still advances by the full piece.
                    if (ret <= 0) {
                        Logging.e("AudioPlayer",
                                " mAudio write data ret =" + ret);
                    }
                    offset += chunk;
                }
            } catch (Exception e) {
                // Exceptions end playback without reaching the caller.
                Logging.e("AudioPlayer", e.toString());
            }

        }

    }

}
