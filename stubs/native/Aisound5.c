/*
 * Stand-in for the speech synthesis engine library "Aisound5" behind com.iflytek.aisound.Aisound.
 * It is no real synthesiser. JniCreate reads the engine's voice data (the asset aisound/voice.txt)
 * through the read-resource callback onJniReadResCB, which the Java side answers with
 * JniReadResCopy. JniSpeak makes 16 kHz 16-bit mono PCM from the text: one tone per character
 * (its voice taken from role_cn for non-ASCII, role_en for ASCII letters and digits, silence for
 * spaces and punctuation), shaped by speed and pitch, and hands each character's PCM out through
 * onJniOutputCB until the text ends or JniStop is called. Effects are not made.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 16000
#define RES_MAX 4096
#define READ_STEP 256
#define MAX_VOICES 16
#define FADE 160

/* return codes as in com.iflytek.business.speech.TextToSpeech */
#define TTS_OK 0
#define TTS_ERR_EXIT 2
#define TTS_ERR_INVALID_HANDLE 32770
#define TTS_ERR_INVALID_PARAMETER 32771
#define TTS_ERR_RESOURCE 32776

typedef struct { int role, hz, amp; } voice_t;

static voice_t voices[MAX_VOICES];
static int voice_count, char_ms, gap_ms, created;
static volatile int stop_flag;

/* filled by JniReadResCopy while onJniReadResCB runs */
static char *read_buf;
static int read_cap, read_got;

JNIEXPORT void JNICALL Java_com_iflytek_aisound_Aisound_JniReadResCopy(JNIEnv *env, jclass cls,
		jint len, jbyteArray out)
{
	if (read_buf == NULL)
		return;
	int n = len < read_cap - read_got ? len : read_cap - read_got;
	(*env)->GetByteArrayRegion(env, out, 0, n, (jbyte *)read_buf + read_got);
	read_got += n;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniCreate(JNIEnv *env, jclass cls)
{
	char res[RES_MAX], *line, *save;
	int size = 0;
	jmethodID cb = (*env)->GetStaticMethodID(env, cls, "onJniReadResCB", "(II)V");

	/* read the resource step by step until a read is not answered */
	while (size < RES_MAX - 1) {
		read_buf = res + size;
		read_cap = RES_MAX - 1 - size < READ_STEP ? RES_MAX - 1 - size : READ_STEP;
		read_got = 0;
		(*env)->CallStaticVoidMethod(env, cls, cb, size, read_cap);
		if ((*env)->ExceptionCheck(env) || read_got == 0)
			break;
		size += read_got;
	}
	read_buf = NULL;
	res[size] = 0;

	voice_count = char_ms = gap_ms = 0;
	for (line = strtok_r(res, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
		voice_t v;
		if (sscanf(line, "voice %d %d %d", &v.role, &v.hz, &v.amp) == 3 && voice_count < MAX_VOICES)
			voices[voice_count++] = v;
		sscanf(line, "char %d", &char_ms);
		sscanf(line, "gap %d", &gap_ms);
	}
	stop_flag = 0;
	created = voice_count > 0 && char_ms > 0;
	return created ? TTS_OK : TTS_ERR_RESOURCE;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniDestory(JNIEnv *env, jclass cls)
{
	created = 0;
	voice_count = 0;
	stop_flag = 1;
	return TTS_OK;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniStop(JNIEnv *env, jclass cls)
{
	stop_flag = 1;
	return TTS_OK;
}

/* the voice of a role; a role the resource does not hold speaks with its first voice */
static voice_t find_voice(int role)
{
	for (int i = 0; i < voice_count; i++)
		if (voices[i].role == role)
			return voices[i];
	return voices[0];
}

static int is_pause(jchar c)
{
	if (c < 0x80)
		return !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
	/* CJK and full-width punctuation */
	return (c >= 0x3000 && c <= 0x303f) || (c >= 0xff01 && c <= 0xff0f) || (c >= 0xff1a && c <= 0xff20);
}

static int clamp(int v)
{
	return v < 0 ? 0 : v > 100 ? 100 : v;
}

/* speed and pitch run 0..100 with 50 as normal: speed 100 takes 2/3 of the time, 0 twice it */
JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniSpeak(JNIEnv *env, jclass cls,
		jstring text, jint role_cn, jint role_en, jint effect, jint speed, jint pitch)
{
	if (!created)
		return TTS_ERR_INVALID_HANDLE;
	if (text == NULL)
		return TTS_ERR_INVALID_PARAMETER;
	stop_flag = 0;

	voice_t cn = find_voice(role_cn), en = find_voice(role_en);
	int tone_n = char_ms * (RATE / 1000) * 100 / (clamp(speed) + 50);
	int gap_n = gap_ms * (RATE / 1000) * 100 / (clamp(speed) + 50);
	double pitch_f = 0.5 + clamp(pitch) / 100.0;
	jmethodID out_cb = (*env)->GetStaticMethodID(env, cls, "onJniOutputCB", "(I[B)V");
	jsize len = (*env)->GetStringLength(env, text);
	const jchar *chars = (*env)->GetStringChars(env, text, NULL);
	short *pcm = malloc((tone_n + gap_n) * sizeof(short));
	int rc = TTS_OK;

	for (jsize i = 0; i < len; i++) {
		if (stop_flag) {
			rc = TTS_ERR_EXIT;
			break;
		}
		jchar c = chars[i];
		voice_t *v = c < 0x80 ? &en : &cn;
		/* each character has its own note, up to an octave above the voice's tone */
		double step = v->hz * (1.0 + (c % 8) / 8.0) * pitch_f / RATE, phase = 0;
		memset(pcm, 0, (tone_n + gap_n) * sizeof(short));
		if (!is_pause(c)) {
			for (int k = 0; k < tone_n; k++) {
				/* triangle wave, faded in and out */
				double tri = 4 * (phase < 0.5 ? phase : 1 - phase) - 1;
				int edge = k < tone_n - 1 - k ? k : tone_n - 1 - k;
				double fade = edge < FADE ? (double)edge / FADE : 1.0;
				pcm[k] = (short)(v->amp * fade * tri);
				phase += step;
				phase -= (int)phase;
			}
		}
		/* little-endian samples, as Arm and x86 hold them */
		jbyteArray buf = (*env)->NewByteArray(env, (tone_n + gap_n) * sizeof(short));
		(*env)->SetByteArrayRegion(env, buf, 0, (tone_n + gap_n) * sizeof(short), (jbyte *)pcm);
		(*env)->CallStaticVoidMethod(env, cls, out_cb, v->role, buf);
		(*env)->DeleteLocalRef(env, buf);
		if ((*env)->ExceptionCheck(env))
			break;
	}
	free(pcm);
	(*env)->ReleaseStringChars(env, text, chars);
	return rc;
}
