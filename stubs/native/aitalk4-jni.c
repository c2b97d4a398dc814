/*
 * Stand-in for the native offline recogniser "aitalk4-jni" behind com.iflytek.aitalk.Aitalk4
 * (see aitalk-engine.h for how it hears and matches). Each lexicon is kept in the engine's data
 * folder as the file "<name without brackets>_" (lines "id word"), written by JniEndLexicon and
 * read back when a lexicon not in memory is used.
 */
#include "aitalk-engine.h"

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_iflytek_aitalk_Aitalk4_##name

static const char *const TAGS[] = { "aitalk4/grm", "aitalk4/ivcmnparam", "aitalk4/ivdtree", "aitalk4/ivfiller",
		"aitalk4/ivmodel", "aitalk4/ivvadmodels", "aitalk4/normmodel", "aitalk4/voicetaggrm", "aitalk4/vtsgmm" };
#define NRES 9

static char dataPath[512];

static int removeWord(Lexicon *l, const char *word) {
	int kept = 0, removed = 0;
	for (int i = 0; i < l->count; i++) {
		if (strcmp(l->items[i].word, word) == 0) free(l->items[i].word), removed++;
		else l->items[kept++] = l->items[i];
	}
	l->count = kept;
	return removed;
}

static void lexFile(const char *name, char *path, int size) {
	int n = snprintf(path, size, "%s", dataPath);
	for (; *name && n < size - 2; name++) if (*name != '<' && *name != '>') path[n++] = *name;
	path[n++] = '_', path[n] = 0;
}

static Lexicon *lexicon(const char *name, int create) {
	Lexicon *l = findLex(name, strlen(name), 0);
	char path[1024], line[1024], word[1024];
	int id;
	if (l) return l;
	lexFile(name, path, sizeof path);
	FILE *f = fopen(path, "r");
	if (!f && !create) return NULL;
	l = findLex(name, strlen(name), 1);
	while (l && f && fgets(line, sizeof line, f)) {
		if (sscanf(line, "%d %1023[^\n]", &id, word) == 2) addItem(l, word, id);
	}
	if (f) fclose(f);
	return l;
}

static int saveLex(Lexicon *l) {
	char path[1024];
	lexFile(l->name, path, sizeof path);
	FILE *f = fopen(path, "w");
	if (!f) return ERR_PARAM;
	for (int i = 0; i < l->count; i++) fprintf(f, "%d %s\n", l->items[i].id, l->items[i].word);
	return fclose(f) ? ERR_PARAM : 0;
}

JNI(jint, JniCreate)(JNIEnv *env, jclass cls, jstring path, jobject fd, jlongArray offsets) {
	resetAll();
	char *p = jstr(env, path);
	snprintf(dataPath, sizeof dataPath, "%s", p ? p : "");
	free(p);
	for (char *s = *dataPath ? strchr(dataPath + 1, '/') : NULL; s; s = strchr(s + 1, '/')) *s = 0, mkdir(dataPath, 0755), *s = '/';
	int ret = checkResAsset(env, fd, offsets, TAGS, NRES);
	pthread_mutex_lock(&E.lock);
	E.created = ret == 0;
	pthread_mutex_unlock(&E.lock);
	return ret;
}

JNI(jint, JniDestroy)(JNIEnv *env, jclass cls) {
	stopSession();
	pthread_mutex_lock(&E.lock);
	resetAll();
	E.created = 0;
	pthread_mutex_unlock(&E.lock);
	return 0;
}

JNI(void, JniStart)(JNIEnv *env, jclass cls, jstring grammar) { startSession(jstr(env, grammar)); }
JNI(jint, JniStop)(JNIEnv *env, jclass cls) { return stopSession(); }
JNI(jint, JniRunTask)(JNIEnv *env, jclass cls) { return runTask(env, cls); }
JNI(jint, JniAppendData)(JNIEnv *env, jclass cls, jbyteArray data, jint len) { return appendAudio(env, data, len); }
JNI(jint, JniEndData)(JNIEnv *env, jclass cls) { return endAudio(); }
JNI(jint, JniSetParam)(JNIEnv *env, jclass cls, jint type, jint value) { return setParam(type, value); }
JNI(jint, JniBuildGrammar)(JNIEnv *env, jclass cls, jbyteArray g, jint len) { return E.created ? buildGrammar(env, g, len) : ERR_RES; }

JNI(jint, JniGetResCount)(JNIEnv *env, jclass cls) { return E.nres; }
JNI(jint, JniGetConfidence)(JNIEnv *env, jclass cls, jint r) { return result(r) ? result(r)->confidence : 0; }
JNI(jint, JniGetSlotNumber)(JNIEnv *env, jclass cls, jint r) { return result(r) ? result(r)->slots : 0; }
JNI(jint, JniGetItemNumber)(JNIEnv *env, jclass cls, jint r, jint s) { return slotOf(r, s) ? slotOf(r, s)->count : 0; }
JNI(jint, JniGetItemId)(JNIEnv *env, jclass cls, jint r, jint s, jint i) { return itemId(r, s, i); }
JNI(jstring, JniGetItemText)(JNIEnv *env, jclass cls, jint r, jint s, jint i) { return itemText(env, r, s, i); }
JNI(jstring, JniGetSlotName)(JNIEnv *env, jclass cls, jint r, jint s) {
	return slotOf(r, s) ? (*env)->NewStringUTF(env, slotOf(r, s)->name) : NULL;
}

JNI(jint, JniAddLexiconItem)(JNIEnv *env, jclass cls, jstring type, jstring item, jint id) {
	if (!E.created) return ERR_RES;
	char *t = jstr(env, type), *w = jstr(env, item);
	Lexicon *l = t && *t ? lexicon(t, 1) : NULL;
	int ret = l ? addItem(l, w, id) : ERR_PARAM;
	free(t), free(w);
	return ret;
}

JNI(jint, JniDeleteLexiconItem)(JNIEnv *env, jclass cls, jstring type, jstring item) {
	char *t = jstr(env, type), *w = jstr(env, item);
	Lexicon *l = t && w ? lexicon(t, 0) : NULL;
	int ret = l && removeWord(l, w) > 0 ? 0 : ERR_PARAM;
	free(t), free(w);
	return ret;
}

JNI(jint, JniEndLexicon)(JNIEnv *env, jclass cls, jstring type) {
	char *t = jstr(env, type);
	Lexicon *l = t ? findLex(t, strlen(t), 0) : NULL;
	free(t);
	return l ? saveLex(l) : ERR_PARAM;
}

JNI(jint, JniUnloadLexicon)(JNIEnv *env, jclass cls, jstring type) {
	char *t = jstr(env, type);
	Lexicon *l = t ? findLex(t, strlen(t), 0) : NULL;
	free(t);
	if (l) clearLex(l, 1);
	return l ? 0 : ERR_PARAM;
}
