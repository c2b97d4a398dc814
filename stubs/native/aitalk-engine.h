/*
 * Stand-in for the offline speech recogniser shared by aitalk3-jni.c and aitalk4-jni.c (the native
 * engines behind com.iflytek.aitalk.Aitalk3 and Aitalk4). A recogniser can't be had, so hearing is
 * plain: the non-zero bytes of the 16 kHz 16-bit audio are read as UTF-8 text and matched against
 * the sentences of the scene's grammar, whose <slots> take the items of the lexicon of that name.
 *
 * Resources: each one begins with the line "<engine>/<name>" (its asset path without ".mp3");
 * a resource that does not is refused (ERR_RES).
 * Grammar (JniBuildGrammar): the line "#grammar NAME", then one sentence a line, literal text and
 * <lexicon> slots, e.g. "打电话给<contact>"; the sentence id is its line's index. JniStart names
 * the scene: the grammar of that name, or else each lexicon with items as the one-slot sentence
 * "<lexicon>". Slot and lexicon names match with or without their angle brackets.
 * Matching: each sentence is sought anywhere in the heard text; a match gives one result, its
 * confidence the share (0..100) of the heard text it covers; results below the sensitivity
 * parameter are dropped, the rest ordered by confidence. A slot holds every item of its
 * lexicon with the matched word.
 * Session: JniStart opens it, audio may come before JniRunTask; the task ends at JniEndData, at
 * JniStop, when no speech came within the response timeout or speech outlasts the speech
 * timeout (both in ms of audio); it posts the engine messages through onCallMessage and hands
 * the results to onCallResult.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

#define MSG_START_RECORD 0x310
#define MSG_STOP_RECORD 0x311
#define MSG_SPEECH_START 0x401
#define MSG_SPEECH_END 0x402
#define MSG_SPEECH_NO_DETECT 0x40f
#define MSG_RESPONSE_TIMEOUT 0x410
#define MSG_SPEECH_TIMEOUT 0x411
#define MSG_END_BY_USER 0x412
#define MSG_HAVE_RESULT 0x500

#define PARAM_SENSITIVITY 1
#define PARAM_RESPONSETIMEOUT 2
#define PARAM_SPEECHTIMEOUT 3
#define PARAM_COUNT 7

#define ERR_PARAM 1
#define ERR_GRAMMAR 2 /* nothing to recognise against */
#define ERR_RES 3     /* resources missing or wrong, or no engine */

#define MAX_LEX 32
#define MAX_GRM 16
#define MAX_SLOTS 8
#define BYTES_PER_MS 32

typedef struct { char *word; int id; } Item;
typedef struct { char *name; Item *items; int count; } Lexicon;
typedef struct { char *name; char **lines; int count; } Grammar;
typedef struct { Lexicon *lex; const char *word; const char *slot; int slotLen; } Pick;
typedef struct { char *name; int count; int *ids; char **texts; } Slot;
typedef struct { int sentence, confidence, slots; Slot slot[MAX_SLOTS]; } Result;

static struct {
	pthread_mutex_t lock;
	pthread_cond_t cond;
	int created;
	int params[PARAM_COUNT];
	Lexicon lex[MAX_LEX];
	Grammar grm[MAX_GRM];
	char *scene;
	int open, ended, stopped;
	char *heard;
	long heardLen, heardCap, audioBytes, speechAt;
	Result *res;
	int nres;
} E = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER };

/* Each engine finds a lexicon by name, loading a saved one if it keeps them. */
static Lexicon *lexicon(const char *name, int create);

/* A Java string as UTF-8, cut at a NUL the caller appended (modified UTF-8 writes it C0 80). */
static char *jstr(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *c = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	char *nul = strstr(c, "\xC0\x80");
	if (nul) *nul = 0;
	return c;
}

/* Names compare without their angle brackets; b may be cut short by blen. */
static int sameName(const char *a, const char *b, int blen) {
	const char *be = b + blen;
	for (;;) {
		while (*a == '<' || *a == '>') a++;
		while (b < be && (*b == '<' || *b == '>')) b++;
		if (b == be || !*b) return *a == 0;
		if (*a != *b) return 0;
		a++, b++;
	}
}

static Lexicon *findLex(const char *name, int len, int create) {
	Lexicon *free_ = NULL;
	for (int i = 0; i < MAX_LEX; i++) {
		if (E.lex[i].name && sameName(E.lex[i].name, name, len)) return &E.lex[i];
		if (!E.lex[i].name && !free_) free_ = &E.lex[i];
	}
	if (!create || !free_) return NULL;
	free_->name = strndup(name, len);
	return free_;
}

static void clearLex(Lexicon *l, int drop) {
	for (int i = 0; i < l->count; i++) free(l->items[i].word);
	free(l->items);
	l->items = NULL, l->count = 0;
	if (drop) free(l->name), l->name = NULL;
}

static int addItem(Lexicon *l, const char *word, int id) {
	if (!word || !*word) return ERR_PARAM;
	l->items = realloc(l->items, (l->count + 1) * sizeof(Item));
	l->items[l->count].word = strdup(word);
	l->items[l->count++].id = id;
	return 0;
}

/* Checks that buf (n bytes) is the resource line tag. */
static int isTag(const char *buf, long n, const char *tag) {
	long t = strlen(tag);
	return n > t && memcmp(buf, tag, t) == 0 && buf[t] == '\n';
}

/* Checks the resources tags[i] at offs[i] of the open file fd. */
static int checkResFd(int fd, const jlong *offs, const char *const *tags, int n) {
	char buf[128];
	for (int i = 0; i < n; i++) {
		long got = pread(fd, buf, sizeof buf, offs[i]);
		if (got < 0 || !isTag(buf, got, tags[i])) return ERR_RES;
	}
	return 0;
}

static int checkResAsset(JNIEnv *env, jobject fdObj, jlongArray offsets, const char *const *tags, int n) {
	if (fdObj == NULL || offsets == NULL || (*env)->GetArrayLength(env, offsets) < n) return ERR_RES;
	jclass c = (*env)->GetObjectClass(env, fdObj);
	jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I"); /* Android's name; the JDK's is "fd" */
	if (f == NULL) (*env)->ExceptionClear(env), f = (*env)->GetFieldID(env, c, "fd", "I");
	int fd = (*env)->GetIntField(env, fdObj, f);
	jlong *offs = (*env)->GetLongArrayElements(env, offsets, NULL);
	int ret = checkResFd(fd, offs, tags, n);
	(*env)->ReleaseLongArrayElements(env, offsets, offs, JNI_ABORT);
	return ret;
}

static void resetAll(void) {
	for (int i = 0; i < MAX_LEX; i++) if (E.lex[i].name) clearLex(&E.lex[i], 1);
	for (int i = 0; i < MAX_GRM; i++) {
		for (int k = 0; k < E.grm[i].count; k++) free(E.grm[i].lines[k]);
		free(E.grm[i].lines), free(E.grm[i].name);
		memset(&E.grm[i], 0, sizeof(Grammar));
	}
	memset(E.params, 0, sizeof E.params);
}

static int setParam(int type, int value) {
	if (type <= 0 || type >= PARAM_COUNT) return ERR_PARAM;
	E.params[type] = value;
	return 0;
}

/* Parses the grammar text (see top); a grammar of the same name is replaced. */
static int buildGrammar(JNIEnv *env, jbyteArray data, jint len) {
	if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return ERR_PARAM;
	char *text = calloc(len + 1, 1);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) text);
	Grammar g = { 0 };
	int bad = 0;
	for (char *save, *line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		if (!g.name) {
			if (strncmp(line, "#grammar ", 9) != 0 || !line[9]) { bad = 1; break; }
			g.name = strdup(line + 9);
			continue;
		}
		int depth = 0;
		for (char *p = line; *p && !bad; p++) {
			if (*p == '<') bad = depth++ > 0;
			else if (*p == '>') bad = --depth < 0 || p[-1] == '<';
		}
		if (bad || depth) { bad = 1; break; }
		g.lines = realloc(g.lines, (g.count + 1) * sizeof(char *));
		g.lines[g.count++] = strdup(line);
	}
	free(text);
	if (bad || !g.count) {
		for (int k = 0; k < g.count; k++) free(g.lines[k]);
		free(g.lines), free(g.name);
		return ERR_GRAMMAR;
	}
	Grammar *slot = NULL;
	for (int i = 0; i < MAX_GRM && !slot; i++) if (E.grm[i].name && strcmp(E.grm[i].name, g.name) == 0) slot = &E.grm[i];
	for (int i = 0; i < MAX_GRM && !slot; i++) if (!E.grm[i].name) slot = &E.grm[i];
	if (!slot) return ERR_GRAMMAR;
	pthread_mutex_lock(&E.lock);
	for (int k = 0; k < slot->count; k++) free(slot->lines[k]);
	free(slot->lines), free(slot->name);
	*slot = g;
	pthread_mutex_unlock(&E.lock);
	return 0;
}

static void freeResults(void) {
	for (int r = 0; r < E.nres; r++) {
		for (int s = 0; s < E.res[r].slots; s++) {
			Slot *sl = &E.res[r].slot[s];
			for (int k = 0; k < sl->count; k++) free(sl->texts[k]);
			free(sl->name), free(sl->ids), free(sl->texts);
		}
	}
	free(E.res);
	E.res = NULL, E.nres = 0;
}

/* Opens a session in scene. */
static void startSession(char *scene) {
	pthread_mutex_lock(&E.lock);
	free(E.scene);
	E.scene = scene;
	E.open = 1, E.ended = E.stopped = 0;
	E.heardLen = E.audioBytes = 0, E.speechAt = -1;
	pthread_mutex_unlock(&E.lock);
}

static int appendAudio(JNIEnv *env, jbyteArray data, jint len) {
	if (data == NULL || len < 0) return ERR_PARAM;
	if (len > (*env)->GetArrayLength(env, data)) len = (*env)->GetArrayLength(env, data);
	pthread_mutex_lock(&E.lock);
	int ret = ERR_PARAM;
	if (E.open && !E.ended && !E.stopped) {
		jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
		if (E.heardLen + len > E.heardCap) E.heardCap = E.heardLen + len + 4096, E.heard = realloc(E.heard, E.heardCap);
		for (jint i = 0; i < len; i++) {
			if (!b[i]) continue;
			if (E.speechAt < 0) E.speechAt = E.audioBytes + i;
			E.heard[E.heardLen++] = b[i];
		}
		E.audioBytes += len;
		(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
		pthread_cond_broadcast(&E.cond);
		ret = 0;
	}
	pthread_mutex_unlock(&E.lock);
	return ret;
}

static int endAudio(void) {
	pthread_mutex_lock(&E.lock);
	int ret = E.open ? 0 : ERR_PARAM;
	E.ended = 1;
	pthread_cond_broadcast(&E.cond);
	pthread_mutex_unlock(&E.lock);
	return ret;
}

/* Stops the open session only: a stop after its task ended leaves the next session alone. */
static int stopSession(void) {
	pthread_mutex_lock(&E.lock);
	if (E.open) E.stopped = 1;
	pthread_cond_broadcast(&E.cond);
	pthread_mutex_unlock(&E.lock);
	return 0;
}

/* The end of the longest match of sentence s at heard[pos], slots picked from out[np] on; -1 if none. */
static long matchAt(const char *s, long pos, Pick *out, int np) {
	for (; *s && *s != '<'; s++, pos++) {
		if (pos >= E.heardLen || E.heard[pos] != *s) return -1;
	}
	if (!*s) return pos;
	const char *e = strchr(s, '>');
	Lexicon *l = findLex(s, e + 1 - s, 0);
	long best = -1;
	Pick tmp[MAX_SLOTS];
	if (!l || np == MAX_SLOTS) return -1;
	for (int i = 0; i < l->count; i++) {
		long wl = strlen(l->items[i].word);
		if (pos + wl > E.heardLen || memcmp(E.heard + pos, l->items[i].word, wl) != 0) continue;
		tmp[np] = (Pick) { l, l->items[i].word, s, e + 1 - s };
		long end = matchAt(e + 1, pos + wl, tmp, np + 1);
		if (end > best) best = end, memcpy(out + np, tmp + np, (MAX_SLOTS - np) * sizeof(Pick));
	}
	return best;
}

static void addResult(int sentence, int confidence, Pick *picks, int np) {
	int at = E.nres;
	E.res = realloc(E.res, (E.nres + 1) * sizeof(Result));
	while (at > 0 && E.res[at - 1].confidence < confidence) E.res[at] = E.res[at - 1], at--;
	Result *r = &E.res[at];
	E.nres++;
	r->sentence = sentence, r->confidence = confidence, r->slots = np;
	for (int s = 0; s < np; s++) {
		Slot *sl = &r->slot[s];
		sl->name = strndup(picks[s].slot, picks[s].slotLen);
		sl->count = 0, sl->ids = NULL, sl->texts = NULL;
		for (int i = 0; i < picks[s].lex->count; i++) {
			if (strcmp(picks[s].lex->items[i].word, picks[s].word) != 0) continue;
			sl->ids = realloc(sl->ids, (sl->count + 1) * sizeof(int));
			sl->texts = realloc(sl->texts, (sl->count + 1) * sizeof(char *));
			sl->ids[sl->count] = picks[s].lex->items[i].id;
			sl->texts[sl->count++] = strdup(picks[s].word);
		}
	}
}

static void recognise(char **sent, int nsent) {
	for (int i = 0; i < nsent; i++) {
		Pick picks[MAX_SLOTS], best[MAX_SLOTS];
		long bestLen = 0;
		int np = 0;
		for (const char *p = sent[i]; *p; p++) np += *p == '<';
		for (long start = 0; start < E.heardLen; start++) {
			long end = matchAt(sent[i], start, picks, 0);
			if (end - start > bestLen) bestLen = end - start, memcpy(best, picks, sizeof picks);
		}
		int confidence = (int) (bestLen * 100 / (E.heardLen ? E.heardLen : 1));
		if (bestLen > 0 && confidence >= E.params[PARAM_SENSITIVITY]) addResult(i, confidence, best, np);
	}
}

/* The scene's sentences: its grammar's, or one "<lexicon>" for each lexicon with items. */
static int sentences(char ***out) {
	int n = 0;
	char **sent = NULL;
	for (int i = 0; i < MAX_GRM; i++) {
		if (!E.grm[i].name || !E.scene || strcmp(E.grm[i].name, E.scene) != 0) continue;
		for (int k = 0; k < E.grm[i].count; k++) {
			sent = realloc(sent, (n + 1) * sizeof(char *));
			sent[n++] = strdup(E.grm[i].lines[k]);
			for (const char *p = sent[n - 1]; (p = strchr(p, '<')); p++) {
				char *name = strndup(p, strchr(p, '>') + 1 - p);
				lexicon(name, 0);
				free(name);
			}
		}
	}
	for (int i = 0; i < MAX_LEX && !sent; i++) {
		if (!E.lex[i].name || !E.lex[i].count) continue;
		sent = realloc(sent, (n + 1) * sizeof(char *));
		char *p = sent[n++] = malloc(strlen(E.lex[i].name) + 3);
		*p++ = '<';
		for (const char *c = E.lex[i].name; *c; c++) if (*c != '<' && *c != '>') *p++ = *c;
		strcpy(p, ">");
	}
	*out = sent;
	return n;
}

/* Calls the engine class's static callback (onCallMessage with msg, or onCallResult). */
static void call(JNIEnv *env, jclass cls, const char *name, const char *sig, int msg) {
	(*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, sig), msg);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env), (*env)->ExceptionClear(env);
}

static void post(JNIEnv *env, jclass cls, int msg) {
	call(env, cls, "onCallMessage", "(I)I", msg);
}

/* Runs the session's task until it ends (see top); 0, or ERR_RES / ERR_GRAMMAR before it starts. */
static int runTask(JNIEnv *env, jclass cls) {
	char **sent;
	pthread_mutex_lock(&E.lock);
	if (!E.created || !E.open) {
		int ret = E.created ? ERR_PARAM : ERR_RES;
		pthread_mutex_unlock(&E.lock);
		return ret;
	}
	int nsent = sentences(&sent);
	if (nsent == 0) {
		pthread_mutex_unlock(&E.lock);
		return ERR_GRAMMAR;
	}
	pthread_mutex_unlock(&E.lock);
	post(env, cls, MSG_START_RECORD);
	int speech = 0, end = 0;
	pthread_mutex_lock(&E.lock);
	while (!end) {
		int response = E.params[PARAM_RESPONSETIMEOUT], speechMax = E.params[PARAM_SPEECHTIMEOUT];
		if (E.speechAt >= 0 && !speech) {
			speech = 1;
			pthread_mutex_unlock(&E.lock);
			post(env, cls, MSG_SPEECH_START);
			pthread_mutex_lock(&E.lock);
			continue;
		}
		if (E.stopped) end = MSG_END_BY_USER;
		else if (E.ended) end = speech ? MSG_SPEECH_END : MSG_SPEECH_NO_DETECT;
		else if (!speech && response > 0 && E.audioBytes >= (long) response * BYTES_PER_MS) end = MSG_RESPONSE_TIMEOUT;
		else if (speech && speechMax > 0 && E.audioBytes - E.speechAt >= (long) speechMax * BYTES_PER_MS) end = MSG_SPEECH_TIMEOUT;
		else pthread_cond_wait(&E.cond, &E.lock);
	}
	E.open = 0;
	freeResults();
	if (end != MSG_END_BY_USER && end != MSG_RESPONSE_TIMEOUT) recognise(sent, nsent);
	pthread_mutex_unlock(&E.lock);
	for (int i = 0; i < nsent; i++) free(sent[i]);
	free(sent);
	post(env, cls, MSG_STOP_RECORD);
	post(env, cls, end);
	if (end != MSG_END_BY_USER && end != MSG_RESPONSE_TIMEOUT) {
		call(env, cls, "onCallResult", "()I", 0);
		post(env, cls, MSG_HAVE_RESULT);
	}
	return 0;
}

static Result *result(int r) {
	return r >= 0 && r < E.nres ? &E.res[r] : NULL;
}

static Slot *slotOf(int r, int s) {
	return result(r) && s >= 0 && s < E.res[r].slots ? &E.res[r].slot[s] : NULL;
}

static jint itemId(int r, int s, int i) {
	Slot *sl = slotOf(r, s);
	return sl && i >= 0 && i < sl->count ? sl->ids[i] : -1;
}

static jstring itemText(JNIEnv *env, int r, int s, int i) {
	Slot *sl = slotOf(r, s);
	return sl && i >= 0 && i < sl->count ? (*env)->NewStringUTF(env, sl->texts[i]) : NULL;
}
