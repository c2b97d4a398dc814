/*
 * Runs the capture loop on its own thread. Each PCM read is passed to VadCheck, which fills the
 * recorder's shared VadData. Volume and endpoint messages are then posted to the recorder's
 * handler, and the audio is encoded as 320-byte AMR-NB frames appended to encodedData. Bytes short
 * of a full frame carry over to the next read.
 */
package com.iflytek.recognizer.recorder;

import android.media.AudioRecord;
import android.util.Log;

import com.iflytek.business.vad.VadCheck;
import com.iflytek.recognizer.codec.AmrNBEncoder;

final class RecordingRunnable implements Runnable {
	private final AmrRecorder recorder;

	RecordingRunnable(AmrRecorder recorder) {
		this.recorder = recorder;
	}

	public void run() {
		AmrNBEncoder.init();
		int audioRead = 0, encodedSize = 0;
		byte buffer[] = new byte[recorder.bufferSize];
		// Must hold the leftover (under 320 bytes) plus one read of up to bufferSize bytes.
		byte pcmData[] = new byte[1024 * 5];
		// 320 bytes is 160 16-bit samples, which is 20 ms at 8000 Hz.
		byte pcmFrame[] = new byte[320];// 原始帧大小
		byte pcmRemain[] = new byte[320];// 余数
		int pcmRemainSize = 0;
		for (int i = 0; i < recorder.amrHeader.length; i++) {
			recorder.encodedData[encodedSize + i] = recorder.amrHeader[i];
		}
		encodedSize += recorder.amrHeader.length;
		while (recorder.recording) {
			int size = recorder.audioRecord.read(buffer, 0,
					recorder.bufferSize);
			// A failed read calls onError directly on this worker thread, and the loop keeps
			// reading.
			if (size == AudioRecord.ERROR_INVALID_OPERATION) {
				if (recorder.listener != null) {
					recorder.listener.onError();
				}
			} else {
				// 判断端点
				VadCheck.checkVAD(buffer, size, recorder.vadData);
				Log.i("AmrEncoderActivity",
						"VadData Status : " + recorder.vadData.status);

				// VAD状态：8、9 为结束点，5、7 为起始点
				switch (recorder.vadData.status) {
				// Messages go out for every read with a matching status, so the listener can get
				// the same event many times.
				case VadCheck.STATUS_END:
				case VadCheck.STATUS_NO_SPEECH:
					recorder.handler.sendMessage(recorder.handler
							.obtainMessage(AmrRecorderHandler.VAD_END));
					break;
				case VadCheck.STATUS_BEGIN:
				case VadCheck.STATUS_RESUME:
					recorder.handler.sendMessage(recorder.handler
							.obtainMessage(AmrRecorderHandler.VAD_BEGIN));
					break;
				}
				// rms值变化
				recorder.handler.sendMessage(recorder.handler.obtainMessage(
						AmrRecorderHandler.VOLUME_CHANGED, recorder.vadData.volumeLevel, 0));
				// 编码
				System.arraycopy(buffer, 0, pcmData, audioRead, size);
				audioRead += size;
				// 每次编码320个字节
				int frameCount = 0, frameSize = 0;
				frameSize = 320;
				// Example: 100 bytes carried over plus a 640-byte read gives 740 bytes. That is
				// frameCount = 2 frames with 100 bytes left for the next pass.
				frameCount = audioRead / frameSize;
				pcmRemainSize = audioRead % frameSize;
				System.arraycopy(pcmData, frameCount * frameSize, pcmRemain, 0,
						pcmRemainSize);
				Log.i("AmrEncoderActivity", "读取数据大小" + size
						+ "帧数" + frameCount);
				for (int i = 0; i < frameCount; i++) {
					System.arraycopy(pcmData, frameSize * i, pcmFrame, 0, frameSize);
					byte amrFrame[] = AmrNBEncoder.encodeFrame(pcmFrame);
					for (int j = 0; j < amrFrame.length; j++) {
						recorder.encodedData[encodedSize + j] = amrFrame[j];
					}
					encodedSize += amrFrame.length;
				}
				// 将剩余不足一帧的数据拷贝到下一个循环计算
				for(int n=0;n<pcmData.length;n++){
					pcmData[n]=0;
				}
				System.arraycopy(pcmRemain, 0,pcmData,0, pcmRemainSize);
				// audioRead now counts only the carried bytes, so the next copy appends right
				// after them.
				audioRead = pcmRemainSize;
			}
		}
		Log.i("AmrEncoderActivity", "已读文件数" + encodedSize);
		// The encoder and the record are released only after the loop exits, once recording is
		// false, so the next startRecording creates a new record.
		AmrNBEncoder.unInit();
		recorder.audioRecord.release();
		recorder.audioRecord = null;
	}
}
