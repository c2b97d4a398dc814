package com.iflytek.aisound;

import com.iflytek.business.speech.TextToSpeech;

/**
 * Parameters of one speak request: Chinese and English role, effect, speed, pitch and the audio
 * stream type. A new instance holds the defaults of TextToSpeech.
 */
public class TtsParam {

	/**
	 * Every field starts at the TextToSpeech default, so a caller sets only the values that
	 * differ.
	 */
	private int role_cn = TextToSpeech.DEFAULT_ROLE_CN;
	private int role_en = TextToSpeech.DEFAULT_ROLE_EN;
	private int effect = TextToSpeech.DEFAULT_EFFECT;
	private int speed = TextToSpeech.DEFAULT_SPEED;
	private int pitch = TextToSpeech.DEFAULT_TONE;
	private int stream = TextToSpeech.DEFAULT_STREAM;

	public int getRoleCn() {
		return role_cn;
	}

	public void setRoleCn(int roleCn) {
		this.role_cn = roleCn;
	}

	public int getRoleEn() {
		return role_en;
	}

	public void setRoleEn(int roleEn) {
		this.role_en = roleEn;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getPitch() {
		return pitch;
	}

	/**
	 * pitch starts from DEFAULT_TONE. No setter here checks the range of the value it is given.
	 */
	public void setPitch(int pitch) {
		this.pitch = pitch;
	}

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}
}
