/*
 * Stand-in for the native P2P engine libfsp2p, which cannot be had. It is no engine: it keeps a
 * small task table, answers each call with the event the Java side waits for, and records every
 * call it gets as a line in fsp2p_engine.log, in the dump folder given to native_init.
 *
 * Events are posted synchronously on the calling thread through the class's
 * postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj).
 *
 * Settings (environment):
 *   FSP2P_HTTP_PORT  the local HTTP port it reports for global parameter 6 (default 18080).
 *
 * The one trigger of the engine's invalid-URL notice (NOTIFY_ERROR_RESP 0x221,
 * "hash|<hash>|error|1_401"): an added task whose download URL holds "error=401".
 * The one trigger of a stalled engine: while a begun task's hash starts with "dead", the player
 * plug-in's queryTaskSimpleInfo goes unanswered.
 *
 * A begun task's progress rises by a quarter on each query of its info, until it is complete.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TASKS 64
#define HASH_LEN 128
#define STEP 250 /* progress a query, of 1000 */

typedef struct {
    char hash[HASH_LEN];
    char dir[512];
    int begun;
    int state;
    int progress; /* 0..1000 */
} task_t;

typedef struct {
    jclass cls;
    jmethodID post;
    jobject ref;
    char log_path[1024];
} engine_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static task_t tasks[MAX_TASKS];
static engine_t p2p; /* com.obrilor.video.p2p.FSP2P (the proxy app) */
static engine_t fs;  /* com.obrilor.video.mobile.p2p.FSP2P (the player plug-in) */
static int connected;

static int http_port(void)
{
    const char *port = getenv("FSP2P_HTTP_PORT");
    return port && *port ? atoi(port) : 18080;
}

/* A Java string as UTF-8 in buf; a null string gives "". */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = '\0';
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        if (chars != NULL) {
            snprintf(buf, size, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, s, chars);
        }
    }
    return buf;
}

static void record(engine_t *e, const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    pthread_mutex_lock(&lock);
    FILE *f = e->log_path[0] ? fopen(e->log_path, "a") : NULL;
    if (f != NULL) {
        vfprintf(f, fmt, args);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    va_end(args);
}

static void post(JNIEnv *env, engine_t *e, int what, int arg1, int arg2, const char *obj)
{
    if (e->cls == NULL || e->ref == NULL) {
        return;
    }
    jstring jobj = obj ? (*env)->NewStringUTF(env, obj) : NULL;
    (*env)->CallStaticVoidMethod(env, e->cls, e->post, e->ref, what, arg1, arg2, jobj);
    if (jobj != NULL) {
        (*env)->DeleteLocalRef(env, jobj);
    }
}

static void init(JNIEnv *env, jobject thiz, engine_t *e, jstring dump)
{
    char dir[900];
    str(env, dump, dir, sizeof dir);
    snprintf(e->log_path, sizeof e->log_path, "%s/fsp2p_engine.log", dir[0] ? dir : ".");
    if (e->cls == NULL) {
        e->cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
        e->post = (*env)->GetStaticMethodID(env, e->cls, "postEventFromNative",
                                            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    }
    record(e, "native_init %s", dir);
}

static void setup(JNIEnv *env, engine_t *e, jobject ref)
{
    if (e->ref != NULL) {
        (*env)->DeleteGlobalRef(env, e->ref);
    }
    e->ref = ref ? (*env)->NewGlobalRef(env, ref) : NULL;
}

/* Index of the task, or -1; called under the lock. */
static int find(const char *hash)
{
    for (int i = 0; i < MAX_TASKS; i++) {
        if (tasks[i].hash[0] && strcmp(tasks[i].hash, hash) == 0) {
            return i;
        }
    }
    return -1;
}

static void add_task(const char *hash, const char *dir)
{
    pthread_mutex_lock(&lock);
    if (find(hash) < 0) {
        for (int i = 0; i < MAX_TASKS; i++) {
            if (!tasks[i].hash[0]) {
                memset(&tasks[i], 0, sizeof tasks[i]);
                snprintf(tasks[i].hash, HASH_LEN, "%s", hash);
                snprintf(tasks[i].dir, sizeof tasks[i].dir, "%s", dir);
                break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
}

static int count_tasks(void)
{
    int n = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_TASKS; i++) {
        n += tasks[i].hash[0] != '\0';
    }
    pthread_mutex_unlock(&lock);
    return n;
}

/* Manage codes: 1 begin, 2 stop, 4 remove, 5 delete (with files), 10 set state. */
static void manage(const char *hash, int code, int value)
{
    pthread_mutex_lock(&lock);
    int i = find(hash);
    if (i >= 0) {
        if (code == 10) {
            tasks[i].state = value;
        } else if (code == 1) {
            tasks[i].begun = 1;
        } else if (code == 2) {
            tasks[i].begun = 0;
        } else if (code == 4 || code == 5) {
            tasks[i].hash[0] = '\0';
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Progress of the task after one more query, -1 when it is unknown. */
static int advance(const char *hash)
{
    int progress = -1;
    pthread_mutex_lock(&lock);
    int i = find(hash);
    if (i >= 0) {
        if (tasks[i].begun && tasks[i].progress < 1000) {
            tasks[i].progress += STEP;
        }
        progress = tasks[i].progress;
    }
    pthread_mutex_unlock(&lock);
    return progress;
}

/* The hash of an fsp url: the text between "://" and the first '|'; "" when there is none. */
static void fsp_hash(const char *url, char *hash)
{
    const char *start = strstr(url, "://");
    const char *end = strchr(url, '|');
    hash[0] = '\0';
    if (start != NULL && end != NULL && end > start + 3) {
        snprintf(hash, HASH_LEN, "%.*s", (int) (end - start - 3), start + 3);
    }
}

/* Both engines' manageTask: code 0 enumerates the tasks (ENUM_TASK_RESP). */
static void manage_task(JNIEnv *env, engine_t *e, const char *h, int code, int value)
{
    if (code == 0) {
        post(env, e, 0x209, 0, count_tasks(), NULL);
    } else {
        manage(h, code, value);
    }
}

/* Both engines' getGlobeParam: parameter 6 is the local HTTP port. */
static jint globe_param(JNIEnv *env, engine_t *e, jint param)
{
    int value = param == 6 ? http_port() : 0;
    post(env, e, 0x20a, param, value, NULL);
    return value;
}

/* ---- com.obrilor.video.p2p.FSP2P (002) ---- */

#define P2P(name) Java_com_obrilor_video_p2p_FSP2P_##name

JNIEXPORT void JNICALL P2P(native_1init)(JNIEnv *env, jobject thiz, jstring dump, jint level)
{
    init(env, thiz, &p2p, dump);
}

JNIEXPORT void JNICALL P2P(native_1setup)(JNIEnv *env, jobject thiz, jobject ref)
{
    setup(env, &p2p, ref);
}

JNIEXPORT jint JNICALL P2P(initializeObrilorServiceWithMacIp)(JNIEnv *env, jobject thiz,
        jstring mac, jstring ip, jstring dir, jstring ui, jint client)
{
    char buf[512];
    record(&p2p, "initialize %s %d", str(env, mac, buf, sizeof buf), client);
    return 0;
}

JNIEXPORT jint JNICALL P2P(releaseObrilorService)(JNIEnv *env, jobject thiz)
{
    record(&p2p, "release");
    return 0;
}

JNIEXPORT jint JNICALL P2P(activeFspService)(JNIEnv *env, jobject thiz)
{
    record(&p2p, "active");
    post(env, &p2p, 0x201, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL P2P(manageTask)(JNIEnv *env, jobject thiz, jstring hash, jint code, jint value)
{
    char h[HASH_LEN];
    record(&p2p, "manageTask %s %d", str(env, hash, h, sizeof h), code);
    manage_task(env, &p2p, h, code, value);
    return 0;
}

JNIEXPORT jint JNICALL P2P(setGlobeParam)(JNIEnv *env, jobject thiz, jint param, jint value)
{
    record(&p2p, "setGlobeParam %d %d", param, value);
    return 0;
}

JNIEXPORT jint JNICALL P2P(getGlobeParam)(JNIEnv *env, jobject thiz, jint param)
{
    return globe_param(env, &p2p, param);
}

JNIEXPORT void JNICALL P2P(p2p_1report)(JNIEnv *env, jobject thiz, jstring info)
{
    char buf[2048];
    record(&p2p, "report %s", str(env, info, buf, sizeof buf));
}

JNIEXPORT jint JNICALL P2P(setNetType)(JNIEnv *env, jobject thiz, jint type)
{
    record(&p2p, "setNetType %d", type);
    return 0;
}

JNIEXPORT void JNICALL P2P(addBestvTask)(JNIEnv *env, jobject thiz, jstring url, jstring path,
        jstring download, jint param, jint store, jlong memory)
{
    char u[2048], d[2048], h[HASH_LEN] = "";
    str(env, url, u, sizeof u);
    str(env, download, d, sizeof d);
    fsp_hash(u, h);
    record(&p2p, "addBestvTask %s", u);
    if (!h[0]) {
        post(env, &p2p, 0x203, 5, 0, h);
        return;
    }
    add_task(h, "");
    post(env, &p2p, 0x203, 0, 0, h);
    if (strstr(d, "error=401") != NULL) {
        char info[256];
        snprintf(info, sizeof info, "hash|%s|error|1_401", h);
        post(env, &p2p, 0x221, 0, 0, info);
    }
}

JNIEXPORT void JNICALL P2P(queryTaskInfo)(JNIEnv *env, jobject thiz, jstring hash)
{
    char h[HASH_LEN], info[512];
    str(env, hash, h, sizeof h);
    int progress = advance(h);
    int known = progress >= 0;
    if (!known) {
        progress = 0;
    }
    snprintf(info, sizeof info,
             "hash|%s|downloadSpeed|%d|downloadProgress|%d|downloadedBytes|%d|playRate|%d",
             h, known && progress < 1000 ? 524288 : 0, progress / 10, progress * 1048,
             known ? 720 : 0);
    post(env, &p2p, 0x204, 0, 0, info);
}

JNIEXPORT void JNICALL P2P(testDump)(JNIEnv *env, jobject thiz, jint level)
{
    record(&p2p, "testDump %d", level);
}

/* ---- com.obrilor.video.mobile.p2p.FSP2P (001) ---- */

#define FS(name) Java_com_obrilor_video_mobile_p2p_FSP2P_##name

JNIEXPORT void JNICALL FS(native_1init)(JNIEnv *env, jobject thiz, jstring dump, jint level)
{
    init(env, thiz, &fs, dump);
}

JNIEXPORT void JNICALL FS(native_1setup)(JNIEnv *env, jobject thiz, jobject ref)
{
    setup(env, &fs, ref);
}

JNIEXPORT jint JNICALL FS(initializeObrilorServiceWithMacIp)(JNIEnv *env, jobject thiz,
        jstring mac, jstring ip, jstring path)
{
    char buf[512];
    record(&fs, "initialize %s", str(env, mac, buf, sizeof buf));
    return 0;
}

JNIEXPORT jint JNICALL FS(releaseObrilorSercice)(JNIEnv *env, jobject thiz)
{
    record(&fs, "release");
    return 0;
}

JNIEXPORT jint JNICALL FS(connectFsService)(JNIEnv *env, jobject thiz, jstring ip)
{
    connected = 1;
    record(&fs, "connect");
    return 0;
}

JNIEXPORT void JNICALL FS(disconnectFsService)(JNIEnv *env, jobject thiz)
{
    connected = 0;
    record(&fs, "disconnect");
}

JNIEXPORT jboolean JNICALL FS(isconnectFsService)(JNIEnv *env, jobject thiz)
{
    return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FS(activeFspService)(JNIEnv *env, jobject thiz)
{
    record(&fs, "active");
    post(env, &fs, 513, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL FS(manageTask)(JNIEnv *env, jobject thiz, jstring hash, jint code,
        jint value, jboolean redo)
{
    char h[HASH_LEN];
    record(&fs, "manageTask %s %d %d", str(env, hash, h, sizeof h), code, value);
    manage_task(env, &fs, h, code, value);
    return 0;
}

JNIEXPORT jint JNICALL FS(setGlobeParam)(JNIEnv *env, jobject thiz, jint param, jint value)
{
    record(&fs, "setGlobeParam %d %d", param, value);
    return 0;
}

JNIEXPORT jint JNICALL FS(getGlobeParam)(JNIEnv *env, jobject thiz, jint param)
{
    return globe_param(env, &fs, param);
}

JNIEXPORT jint JNICALL FS(setNetType)(JNIEnv *env, jobject thiz, jint type)
{
    record(&fs, "setNetType %d", type);
    return 0;
}

JNIEXPORT jint JNICALL FS(setDownloadPosition)(JNIEnv *env, jobject thiz, jstring hash,
        jint second, jint pos)
{
    char h[HASH_LEN];
    record(&fs, "setDownloadPosition %s %d", str(env, hash, h, sizeof h), pos);
    return 0;
}

JNIEXPORT void JNICALL FS(p2p_1report)(JNIEnv *env, jobject thiz, jstring info)
{
    char buf[2048];
    record(&fs, "report %s", str(env, info, buf, sizeof buf));
}

JNIEXPORT void JNICALL FS(testDump)(JNIEnv *env, jobject thiz, jint key)
{
    record(&fs, "testDump %d", key);
}

JNIEXPORT void JNICALL FS(addVirtualTask)(JNIEnv *env, jobject thiz, jstring url, jstring dir,
        jint port, jint store, jlong memory)
{
    char u[2048], d[512], h[HASH_LEN];
    str(env, url, u, sizeof u);
    str(env, dir, d, sizeof d);
    fsp_hash(u, h);
    record(&fs, "addVirtualTask %s %s", u, d);
    if (!h[0]) {
        post(env, &fs, 534, 5, 0, h);
        return;
    }
    add_task(h, d);
    post(env, &fs, 534, 0, 0, h);
}

JNIEXPORT void JNICALL FS(addHttpTask)(JNIEnv *env, jobject thiz, jstring hash, jstring name)
{
    char h[HASH_LEN], n[512];
    str(env, hash, h, sizeof h);
    record(&fs, "addHttpTask %s %s", h, str(env, name, n, sizeof n));
    post(env, &fs, 543, 0, http_port(), h);
}

/* Each task as a P2PTaskSimpleInfo; a begun task's progress rises by a quarter a query. */
JNIEXPORT jint JNICALL FS(queryTaskSimpleInfo)(JNIEnv *env, jobject thiz, jstring filter)
{
    jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
    jclass info_class = (*env)->FindClass(env, "com/obrilor/video/mobile/p2p/P2PTaskSimpleInfo");
    if (list_class == NULL || info_class == NULL) {
        return -1;
    }
    jobject list = (*env)->NewObject(env, list_class,
            (*env)->GetMethodID(env, list_class, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    jmethodID create = (*env)->GetMethodID(env, info_class, "<init>", "()V");
    int n = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_TASKS; i++) {
        if (tasks[i].begun && strncmp(tasks[i].hash, "dead", 4) == 0) {
            pthread_mutex_unlock(&lock);
            record(&fs, "stalled %s", tasks[i].hash);
            return 0;
        }
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < MAX_TASKS; i++) {
        task_t t;
        pthread_mutex_lock(&lock);
        if (tasks[i].hash[0] && tasks[i].begun && tasks[i].progress < 1000) {
            tasks[i].progress += STEP;
        }
        t = tasks[i];
        pthread_mutex_unlock(&lock);
        if (!t.hash[0]) {
            continue;
        }
        char name[HASH_LEN + 8];
        snprintf(name, sizeof name, "%s.mp4", t.hash);
        jobject info = (*env)->NewObject(env, info_class, create);
        jstring jhash = (*env)->NewStringUTF(env, t.hash);
        jstring jdir = (*env)->NewStringUTF(env, t.dir);
        jstring jname = (*env)->NewStringUTF(env, name);
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, info_class, "mHashId", "Ljava/lang/String;"), jhash);
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, info_class, "mFilePath", "Ljava/lang/String;"), jdir);
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, info_class, "mFileNames", "Ljava/lang/String;"), jname);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_class, "mStatus", "I"), t.state);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_class, "mDownloadProgress", "I"), t.progress);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_class, "mDownloadSpeed", "I"),
                t.begun && t.progress < 1000 ? 524288 : 0);
        (*env)->CallBooleanMethod(env, list, add, info);
        (*env)->DeleteLocalRef(env, jhash);
        (*env)->DeleteLocalRef(env, jdir);
        (*env)->DeleteLocalRef(env, jname);
        (*env)->DeleteLocalRef(env, info);
        n++;
    }
    if (fs.cls != NULL && fs.ref != NULL) {
        (*env)->CallStaticVoidMethod(env, fs.cls, fs.post, fs.ref, 544, 0, n, list);
    }
    (*env)->DeleteLocalRef(env, list);
    return 0;
}
