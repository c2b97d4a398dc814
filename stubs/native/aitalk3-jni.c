/*
 * Stand-in for the native offline recogniser "aitalk3-jni" behind com.iflytek.aitalk.Aitalk3
 * (see aitalk-engine.h for how it hears and matches). Lexicons live in memory: JniBeginLexicon
 * opens one (emptied when new), JniAddLexiconItem fills it, JniEndLexicon closes it.
 */
#include "aitalk-engine.h"
#include <fcntl.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_iflytek_aitalk_Aitalk3_##name

static const char *const TAGS[] = { "aitalk3/grm", "aitalk3/iFlyDefG", "aitalk3/ivAM", "aitalk3/ivCMNParam",
		"aitalk3/ivDTree", "aitalk3/ivFM", "aitalk3/ivMHTab", "aitalk3/ivModel", "aitalk3/ivNumb", "aitalk3/VoiceTagGrm" };
/* The names the resources are copied under in the data folder, in the order of TAGS. */
static const char *const FILES[] = { "grm.irf", "iFlyDefG", "ivAM.irf", "ivCMNParam.irf", "ivDTree.irf", "ivFM.irf",
		"ivMHTab.irf", "ivModel.irf", "ivNumb.irf", "VoiceTagGrm.irf" };
#define NRES 10

static Lexicon *current;

static Lexicon *lexicon(const char *name, int create) {
	return findLex(name, strlen(name), create);
}

static int create(int ret) {
	pthread_mutex_lock(&E.lock);
	E.created = ret == 0;
	pthread_mutex_unlock(&E.lock);
	return ret;
}

JNI(jint, JniCreateFromAsset)(JNIEnv *env, jclass cls, jstring dataPath, jobject fd, jlongArray offsets) {
	resetAll();
	current = NULL;
	return create(checkResAsset(env, fd, offsets, TAGS, NRES));
}

JNI(jint, JniCreateFromSd)(JNIEnv *env, jclass cls, jstring configPath, jstring resPath) {
	resetAll();
	current = NULL;
	char *dir = jstr(env, resPath), path[1024];
	int ret = dir ? 0 : ERR_RES;
	for (int i = 0; i < NRES && !ret; i++) {
		snprintf(path, sizeof path, "%s%s", dir, FILES[i]);
		int fd = open(path, O_RDONLY);
		jlong zero = 0;
		ret = fd < 0 ? ERR_RES : checkResFd(fd, &zero, &TAGS[i], 1);
		if (fd >= 0) close(fd);
	}
	free(dir);
	return create(ret);
}

JNI(jint, JniDestroy)(JNIEnv *env, jclass cls) {
	stopSession();
	pthread_mutex_lock(&E.lock);
	resetAll();
	current = NULL;
	E.created = 0;
	pthread_mutex_unlock(&E.lock);
	return 0;
}

JNI(jint, JniStart)(JNIEnv *env, jclass cls, jstring scene) {
	startSession(jstr(env, scene));
	return E.created ? 0 : ERR_RES;
}

JNI(jint, JniStop)(JNIEnv *env, jclass cls) { return stopSession(); }
JNI(jint, JniRunTask)(JNIEnv *env, jclass cls) { return runTask(env, cls); }
JNI(jint, JniAppendData)(JNIEnv *env, jclass cls, jbyteArray data, jint len) { return appendAudio(env, data, len); }
JNI(jint, JniEndData)(JNIEnv *env, jclass cls) { return endAudio(); }
JNI(jint, JniSetParam)(JNIEnv *env, jclass cls, jint type, jint value) { return setParam(type, value); }
JNI(jint, JniBuildGrammar)(JNIEnv *env, jclass cls, jbyteArray g, jint len) { return E.created ? buildGrammar(env, g, len) : ERR_RES; }

JNI(jint, JniGetResCount)(JNIEnv *env, jclass cls) { return E.nres; }
JNI(jint, JniGetSentenceId)(JNIEnv *env, jclass cls, jint r) { return result(r) ? result(r)->sentence : -1; }
JNI(jint, JniGetConfidence)(JNIEnv *env, jclass cls, jint r) { return result(r) ? result(r)->confidence : 0; }
JNI(jint, JniGetSlotNumber)(JNIEnv *env, jclass cls, jint r) { return result(r) ? result(r)->slots : 0; }
JNI(jint, JniGetItemNumber)(JNIEnv *env, jclass cls, jint r, jint s) { return slotOf(r, s) ? slotOf(r, s)->count : 0; }
JNI(jint, JniGetItemId)(JNIEnv *env, jclass cls, jint r, jint s, jint i) { return itemId(r, s, i); }
JNI(jstring, JniGetItemText)(JNIEnv *env, jclass cls, jint r, jint s, jint i) { return itemText(env, r, s, i); }

JNI(jint, JniBeginLexicon)(JNIEnv *env, jclass cls, jstring name, jboolean newLexicon) {
	if (!E.created) return ERR_RES;
	char *n = jstr(env, name);
	current = n && *n ? lexicon(n, 1) : NULL;
	free(n);
	if (!current) return ERR_PARAM;
	if (newLexicon) clearLex(current, 0);
	return 0;
}

JNI(jint, JniAddLexiconItem)(JNIEnv *env, jclass cls, jstring word, jint id) {
	if (!current) return ERR_PARAM;
	char *w = jstr(env, word);
	int ret = addItem(current, w, id);
	free(w);
	return ret;
}

JNI(jint, JniEndLexicon)(JNIEnv *env, jclass cls) {
	int ret = current ? 0 : ERR_PARAM;
	current = NULL;
	return ret;
}
