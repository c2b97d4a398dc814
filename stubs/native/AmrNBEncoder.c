/*
 * Stand-in for the native AmrNBEncoder library behind com.iflytek.recognizer.codec.AmrNBEncoder:
 * hands each 320-byte frame (160 16-bit little-endian samples at 8 kHz) to libopencore-amrnb and
 * returns one AMR-NB storage-format frame (header byte + speech bits). Mode MR122, the highest
 * rate, keeps the most of a hummed melody; DTX is on, so silence comes out as SID/NO_DATA frames
 * and a server can tell frames of sound from frames of silence.
 *
 * The Java API is static, so there is one encoder for the process. Recorder threads of two
 * sessions may overlap (a retry starts a new one while the old one ends), so init/unInit count
 * their users and the calls are serialized.
 */
#include <jni.h>
#include <pthread.h>
#include <opencore-amrnb/interf_enc.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *encoder;
static int users;

JNIEXPORT jint JNICALL Java_com_iflytek_recognizer_codec_AmrNBEncoder_init(JNIEnv *env, jclass cls)
{
	int ret;
	pthread_mutex_lock(&lock);
	if (encoder == NULL)
		encoder = Encoder_Interface_init(1);
	if (encoder != NULL)
		users++;
	ret = encoder != NULL ? 0 : -1;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_recognizer_codec_AmrNBEncoder_unInit(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (users > 0 && --users == 0) {
		Encoder_Interface_exit(encoder);
		encoder = NULL;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_iflytek_recognizer_codec_AmrNBEncoder_encodeFrame(JNIEnv *env, jclass cls, jbyteArray sample)
{
	unsigned char pcm[320], out[32];
	short speech[160];
	int i, n = 0;
	jsize len = (*env)->GetArrayLength(env, sample);
	jbyteArray ret;

	for (i = 0; i < 320; i++)
		pcm[i] = 0;
	(*env)->GetByteArrayRegion(env, sample, 0, len < 320 ? len : 320, (jbyte *) pcm);
	for (i = 0; i < 160; i++)
		speech[i] = (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
	pthread_mutex_lock(&lock);
	if (encoder != NULL)
		n = Encoder_Interface_Encode(encoder, MR122, speech, out, 0);
	pthread_mutex_unlock(&lock);
	if (n < 0)
		n = 0;
	ret = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, ret, 0, n, (jbyte *) out);
	return ret;
}
