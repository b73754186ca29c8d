/*
 * Stand-in for the vendor's native P2P library libJNat.so (com.lanlafen.core.JNat, loaded with
 * System.loadLibrary("JNat")). It is not the real P2P stack and decodes no video: it implements
 * every native method that JNat declares, answers through JNat's JniCallback methods from its own
 * thread, and simulates the cameras behind it (their settings, SD-card records, Wi-Fi, shares and
 * firmware), so that what the app reads back is computed from what it sent.
 *
 * Settings (JVM system property first, then environment variable, then the default):
 *   jnat.stub.server  / JNAT_STUB_SERVER   address native_getHostByName returns    (127.0.0.1)
 *   jnat.stub.devices / JNAT_STUB_DEVICES  simulated cameras, entries separated by ';', each
 *       id:password:type:online:lan:bind  (type, online and lan optional: 1, 1, 1; bind optional:
 *       0, 1 = until it is bound the camera answers the version request with 8, asking for binding)
 *       :product (optional, 0: the product id the camera reports with its version and status)
 *       :battery:signal (optional, 80 and 60: the power reply's battery % and signal, 0-80)
 *       :paired (optional, none: a base station's or NVS's channels, 0|1 each; "0100": channel 2 paired)
 *       :version (optional, 9.42.1: the firmware version the camera reports with its version, status
 *       and system describes, until a firmware upgrade replaces it).
 *       The id "*" stands for every id that is not listed. Default "*:888888:1:1:1".
 *   jnat.stub.dir     / JNAT_STUB_DIR      stub data folder; the cloud bucket of a device is
 *       <dir>/cloud/<deviceId>/                                         (<cache path>/stub)
 *       talk sent to a camera's speaker lands in <dir>/talk/, video sent to its screen in <dir>/screen/
 * A changed jnat.stub.devices value takes effect at the next call and resets the cameras' state.
 * Without a network (native_setNetType(-1)) status queries and commands go unanswered and
 * connects fail as to an offline camera.
 *
 * SD-card record names: <type>_<startUnixSeconds>_<durationSeconds>.mp4 (type 1 = continuous).
 * Files this library writes start with "JNATSTUB <durationMs>\n".
 * String encoding (the two Tamil-named natives): enc(s) = "JS1:" + base64(UTF-8 of s); decoding
 * accepts only that form and fails (returns 0) for anything else.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_lanlafen_core_JNat_##name
#define CLS JNIEnv *env, jclass cls

/* ------------------------------------------------------------------ helpers */

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static char *jdup(JNIEnv *env, jstring s)
{
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* The UTF-8 bytes of a Java string (String.getBytes("UTF-8")), malloc'd; *len gets the count. */
static unsigned char *jutf8(JNIEnv *env, jstring s, int *len)
{
    jclass sc = (*env)->GetObjectClass(env, s);
    jmethodID gb = (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray a = (jbyteArray) (*env)->CallObjectMethod(env, s, gb, (*env)->NewStringUTF(env, "UTF-8"));
    *len = (*env)->GetArrayLength(env, a);
    unsigned char *r = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) r);
    r[*len] = 0;
    return r;
}

/* System property, else environment variable, else the default; malloc'd. */
static char *setting(JNIEnv *env, const char *prop, const char *var, const char *def)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, prop));
    if (v != NULL) return jdup(env, v);
    const char *e = getenv(var);
    return strdup(e ? e : def);
}

static void mkdirs(const char *path)
{
    char buf[1024];
    snprintf(buf, sizeof buf, "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(buf, 0777); *p = '/'; }
    }
    mkdir(buf, 0777);
}

static int write_stub_file(const char *path, long long duration_ms, const char *what)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    fprintf(f, "JNATSTUB %lld\n%s\n", duration_ms, what);
    fclose(f);
    return 0;
}

static long long stub_file_duration(const char *path)
{
    long long ms = 10000;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    if (fscanf(f, "JNATSTUB %lld", &ms) != 1 || ms <= 0) ms = 10000;
    fclose(f);
    return ms;
}

/* ------------------------------------------------------------------ base64 "JS1:" encoding */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int b64_encode(const unsigned char *in, int n, char *out, int cap)
{
    int need = 4 + (n + 2) / 3 * 4;
    if (need > cap) return 0;
    memcpy(out, "JS1:", 4);
    char *o = out + 4;
    for (int i = 0; i < n; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        *o++ = B64[v >> 18 & 63];
        *o++ = B64[v >> 12 & 63];
        *o++ = i + 1 < n ? B64[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? B64[v & 63] : '=';
    }
    return need;
}

/* Decodes "JS1:<base64>" into out; returns the byte count, 0 on any other input or overflow. */
static int b64_decode(const char *in, int n, unsigned char *out, int cap)
{
    if (n < 4 || memcmp(in, "JS1:", 4) != 0) return 0;
    in += 4;
    n -= 4;
    if (n == 0 || n % 4 != 0) return 0;
    int len = 0;
    for (int i = 0; i < n; i += 4) {
        unsigned v = 0;
        int pad = 0;
        for (int k = 0; k < 4; k++) {
            char c = in[i + k];
            const char *p = c ? strchr(B64, c) : NULL;
            if (c == '=' && i + 4 == n && k >= 2) { pad++; v <<= 6; continue; }
            if (p == NULL || pad) return 0;
            v = v << 6 | (unsigned) (p - B64);
        }
        int m = 3 - pad;
        if (len + m > cap) return 0;
        out[len++] = v >> 16;
        if (m > 1) out[len++] = v >> 8 & 255;
        if (m > 2) out[len++] = v & 255;
    }
    return len;
}

/* ------------------------------------------------------------------ callbacks and event thread */

enum { CB_SERVER, CB_SERVER_DOWN, CB_STATUS, CB_CONNECTED, CB_FIRST, CB_FAILED, CB_DISCONNECT,
       CB_LIST_CLOUD, CB_DL_CLOUD, CB_REPLY, CB_AUDIO, CB_MP4_LOADED, CB_MP4_PLAYING,
       CB_MP4_AUDIO, CB_MP4_PAUSE, CB_LAN_PROGRESS, CB_LAN_RESULT, CB_COUNT };

static const char *CB_NAME[CB_COUNT][2] = {
    {"jni_onServerConnected", "()V"}, {"jni_onServerDisconnect", "()V"},
    {"jni_onDeviceStatus", "(Ljava/lang/String;Z)V"},
    {"jni_onConnected", "(Ljava/lang/String;II[BI)V"},
    {"jni_onFirstRenderVideo", "(Ljava/lang/String;I)V"},
    {"jni_onConnectFailed", "(Ljava/lang/String;I)V"},
    {"jni_onDisconnect", "(Ljava/lang/String;)V"},
    {"jni_onListCloudVideos", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"},
    {"jni_onDownloadCloudVideo", "(ILjava/lang/String;Ljava/lang/String;II)V"},
    {"jni_onReceivedDeviceReply", "(Ljava/lang/String;[BI)V"},
    {"jni_onRenderAudio", "(I[BII)V"},
    {"jni_onMp4PlayerLoaded", "(IIIJ)V"}, {"jni_onMp4PlayerPlaying", "(JJ)V"},
    {"jni_onMp4PlayerRenderAudio", "([BII)V"}, {"jni_onMp4PlayerPause", "(JJ)V"},
    {"jni_onLANDownloadProgress", "(II)V"}, {"jni_onLANDownloadResult", "(II)V"},
};

typedef struct ev {
    int kind, delay_ms;
    char *s1, *s2, *s3;
    unsigned char *data;
    int len, i1, i2, i3;
    long long l1, l2;
    struct ev *next;
} ev_t;

static JavaVM *jvm;
static jobject callback;
static jmethodID cb_mid[CB_COUNT];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t qlock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t qcond = PTHREAD_COND_INITIALIZER;
static ev_t *qhead, *qtail;
static int worker_started;

static void free_ev(ev_t *e)
{
    free(e->s1); free(e->s2); free(e->s3); free(e->data); free(e);
}

static void deliver(JNIEnv *env, ev_t *e)
{
    pthread_mutex_lock(&lock);
    jobject cb = callback ? (*env)->NewLocalRef(env, callback) : NULL;
    jmethodID m = cb_mid[e->kind];
    pthread_mutex_unlock(&lock);
    if (cb == NULL || m == NULL) return;
    jstring s1 = e->s1 ? (*env)->NewStringUTF(env, e->s1) : NULL;
    jstring s2 = e->s2 ? (*env)->NewStringUTF(env, e->s2) : NULL;
    jstring s3 = e->s3 ? (*env)->NewStringUTF(env, e->s3) : NULL;
    jbyteArray a = NULL;
    if (e->data) {
        a = (*env)->NewByteArray(env, e->len);
        (*env)->SetByteArrayRegion(env, a, 0, e->len, (const jbyte *) e->data);
    }
    switch (e->kind) {
    case CB_SERVER: (*env)->CallVoidMethod(env, cb, m); break;
    case CB_STATUS: (*env)->CallVoidMethod(env, cb, m, s1, JNI_FALSE); break;
    case CB_CONNECTED: (*env)->CallVoidMethod(env, cb, m, s1, e->i1, e->i2, a, e->len); break;
    case CB_FIRST: case CB_FAILED: (*env)->CallVoidMethod(env, cb, m, s1, e->i1); break;
    case CB_LIST_CLOUD: (*env)->CallVoidMethod(env, cb, m, e->i1, s1, s2, s3); break;
    case CB_DL_CLOUD: (*env)->CallVoidMethod(env, cb, m, e->i1, s1, s2, e->i2, e->i3); break;
    case CB_REPLY: (*env)->CallVoidMethod(env, cb, m, s1, a, e->len); break;
    case CB_MP4_LOADED: (*env)->CallVoidMethod(env, cb, m, e->i1, e->i2, e->i3, (jlong) e->l1); break;
    case CB_MP4_PLAYING: case CB_MP4_PAUSE:
        (*env)->CallVoidMethod(env, cb, m, (jlong) e->l1, (jlong) e->l2); break;
    case CB_LAN_PROGRESS: case CB_LAN_RESULT: (*env)->CallVoidMethod(env, cb, m, e->i1, e->i2); break;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (s1) (*env)->DeleteLocalRef(env, s1);
    if (s2) (*env)->DeleteLocalRef(env, s2);
    if (s3) (*env)->DeleteLocalRef(env, s3);
    if (a) (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, cb);
}

static void *worker(void *arg)
{
    (void) arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&qlock);
        while (qhead == NULL) pthread_cond_wait(&qcond, &qlock);
        ev_t *e = qhead;
        qhead = e->next;
        if (qhead == NULL) qtail = NULL;
        pthread_mutex_unlock(&qlock);
        if (e->delay_ms > 0) usleep(e->delay_ms * 1000);
        deliver(env, e);
        free_ev(e);
    }
    return NULL;
}

/* Queues one callback; the event thread delivers them in order, each after its delay. */
static void post_full(ev_t tmpl)
{
    ev_t *e = malloc(sizeof *e);
    *e = tmpl;
    e->next = NULL;
    pthread_mutex_lock(&qlock);
    if (qtail) qtail->next = e; else qhead = e;
    qtail = e;
    if (!worker_started) {
        pthread_t t;
        worker_started = pthread_create(&t, NULL, worker, NULL) == 0;
    }
    pthread_cond_signal(&qcond);
    pthread_mutex_unlock(&qlock);
}

static void emit(int kind, int delay, const char *s1, const char *s2, const char *s3, int i1, int i2, int i3)
{
    ev_t e = {0};
    e.kind = kind;
    e.delay_ms = delay;
    e.s1 = s1 ? strdup(s1) : NULL;
    e.s2 = s2 ? strdup(s2) : NULL;
    e.s3 = s3 ? strdup(s3) : NULL;
    e.i1 = i1; e.i2 = i2; e.i3 = i3;
    post_full(e);
}

static void emit_bytes(int kind, int delay, const char *id, const unsigned char *data, int len, int i1, int i2)
{
    ev_t e = {0};
    e.kind = kind;
    e.delay_ms = delay;
    e.s1 = strdup(id);
    e.data = malloc(len > 0 ? len : 1);
    memcpy(e.data, data, len);
    e.len = len; e.i1 = i1; e.i2 = i2;
    post_full(e);
}

static void emit_long(int kind, int delay, int i1, int i2, int i3, long long l1, long long l2)
{
    ev_t e = {0};
    e.kind = kind;
    e.delay_ms = delay;
    e.i1 = i1; e.i2 = i2; e.i3 = i3; e.l1 = l1; e.l2 = l2;
    post_full(e);
}

/* ------------------------------------------------------------------ simulated cameras */

#define NKV 256
#define NBLOB 8
#define NSHARE 16
#define NPAIR 32
#define NCONF 11        /* fields of a jnat.stub.devices entry */

typedef struct { int key, len; unsigned char v[8]; } kv_t;
typedef struct { int key, len; unsigned char b[600]; } blob_t;
typedef struct { char id[64], nick[64]; int level; } share_t;
/* A sub-device (sensor) in a slot: its name, type (0 temperature, 1 door, 2 button, 3 switch), alarm
 * state and value; the slot is the channel the list reports and the commands name. */
typedef struct { char name[64]; int used, type, alarm, value; } pair_t;

typedef struct cam {
    char id[64], pwd[64];
    int type, online, lan, bound, asks_bind, maj, min, patch, tz, quality, battery, signal;
    long long time_offset, sd_start, product;
    kv_t kv[NKV]; int nkv;
    blob_t blob[NBLOB]; int nblob;
    char net[7][64]; int net_type, dhcp;
    share_t share[NSHARE]; int nshare;
    pair_t pair[NPAIR];
    struct cam *next;
} cam_t;

static cam_t *cams;
static char *devices_conf;
static char cache_path[512] = ".";
static int mp4_playing;
static long long mp4_pos, mp4_dur, lib_start;
static char *connected[64];
static struct { char id[64], dir[512], name[128]; int ch; long long start; } rec[16];
static int lan_task_id;
static int no_network;          /* native_setNetType(-1): the phone has no network */
static char me[64];                                   /* the account native_init connected as */

static const int KV_DEFAULT[][2] = {
    {0x1126, 50}, {0x1182, 50}, {0x1186, 50}, {0x1160, 5}, {0x1254, 30}, {0x1156, 1},
    {0x1079, 1}, {0x1077, 1}, {0x1035, 0}, {0x1037, 1}, {0x1039, 3},
};

static int conf_entry(const char *conf, const char *id, char *fields[NCONF], char *buf, int cap)
{
    const char *p = conf;
    while (p && *p) {
        const char *end = strchr(p, ';');
        int n = end ? (int) (end - p) : (int) strlen(p);
        if (n >= cap) n = cap - 1;
        memcpy(buf, p, n);
        buf[n] = 0;
        char *c = strchr(buf, ':');
        if (c) *c = 0;
        if (strcmp(buf, id) == 0) {
            if (c) *c = ':';
            int k = 0;
            char *save, *t = strtok_r(buf, ":", &save);
            while (t && k < NCONF) { fields[k++] = t; t = strtok_r(NULL, ":", &save); }
            for (; k < NCONF; k++) fields[k] = NULL;
            return 1;
        }
        p = end ? end + 1 : NULL;
    }
    return 0;
}

/* Rebuilds the camera list when jnat.stub.devices changed. Call with lock held. */
static void refresh_conf(JNIEnv *env)
{
    char *conf = setting(env, "jnat.stub.devices", "JNAT_STUB_DEVICES", "*:888888:1:1:1");
    if (devices_conf && strcmp(conf, devices_conf) == 0) { free(conf); return; }
    free(devices_conf);
    devices_conf = conf;
    while (cams) { cam_t *n = cams->next; free(cams); cams = n; }
}

/* The simulated camera with this id, created on first use; NULL when no entry covers it. */
static cam_t *cam(const char *id)
{
    for (cam_t *c = cams; c; c = c->next) if (strcmp(c->id, id) == 0) return c;
    char buf[512], *f[NCONF];
    if (!conf_entry(devices_conf, id, f, buf, sizeof buf) && !conf_entry(devices_conf, "*", f, buf, sizeof buf))
        return NULL;
    cam_t *c = calloc(1, sizeof *c);
    snprintf(c->id, sizeof c->id, "%s", id);
    snprintf(c->pwd, sizeof c->pwd, "%s", f[1] ? f[1] : "");
    c->type = f[2] ? atoi(f[2]) : 1;
    c->online = f[3] ? atoi(f[3]) : 1;
    c->lan = f[4] ? atoi(f[4]) : 1;
    c->asks_bind = f[5] ? atoi(f[5]) : 0;
    c->product = f[6] ? atoll(f[6]) : 0;
    c->battery = f[7] ? atoi(f[7]) : 80;
    c->signal = f[8] ? atoi(f[8]) : 60;
    for (int i = 0; f[9] && f[9][i] && i < NPAIR; i++) c->pair[i].used = f[9][i] == '1';
    c->maj = 9; c->min = 42; c->patch = 1;
    if (f[10]) sscanf(f[10], "%d.%d.%d", &c->maj, &c->min, &c->patch);
    c->dhcp = 1;
    c->sd_start = lib_start / 1000 - 86400;
    const char *net[7] = {"192.168.1.88", "255.255.255.0", "192.168.1.1", "192.168.1.1", "8.8.8.8", "", ""};
    for (int i = 0; i < 7; i++) snprintf(c->net[i], 64, "%s", net[i]);
    if (c->type == 13) snprintf(c->net[5], 64, "%s-AP", id);   /* a base station's own Wi-Fi for its cameras */
    c->next = cams;
    cams = c;
    return c;
}

/* A stored value; key = command family | channel << 16. Created with its default when new. */
static unsigned char *kv(cam_t *c, int key)
{
    for (int i = 0; i < c->nkv; i++) if (c->kv[i].key == key) return c->kv[i].v;
    if (c->nkv == NKV) return c->kv[0].v;
    kv_t *e = &c->kv[c->nkv++];
    int k = key & 0xffff;
    memset(e, 0, sizeof *e);
    e->key = key;
    for (unsigned i = 0; i < sizeof KV_DEFAULT / sizeof KV_DEFAULT[0]; i++)
        if (KV_DEFAULT[i][0] == k) e->v[0] = KV_DEFAULT[i][1];
    if (k == 0x1194 || k == 0x1232) { e->v[3] = 23; e->v[4] = 59; }
    if (k == 0x1246) { e->v[1] = 18; e->v[3] = 6; }
    if (k == 0x1190) e->v[4] = 30;
    return e->v;
}

/* What a get for one channel reads: that channel's value, else the one set for channel 0. */
static unsigned char *kv_ch(cam_t *c, int key, int ch)
{
    for (int i = 0; i < c->nkv; i++) if (c->kv[i].key == (key | ch << 16)) return c->kv[i].v;
    return kv(c, key);
}

static blob_t *blob(cam_t *c, int key)
{
    for (int i = 0; i < c->nblob; i++) if (c->blob[i].key == key) return &c->blob[i];
    if (c->nblob == NBLOB) return &c->blob[0];
    blob_t *b = &c->blob[c->nblob++];
    memset(b, 0, sizeof *b);
    b->key = key;
    return b;
}

/* ------------------------------------------------------------------ camera command frames */

enum { GET2 = 1, SET2, SET1, GETN, SETN, GETB, SETB, ECHO, STATUS };

static const struct { int cmd, kind, nfix, key; } CMDS[] = {
    {0x1104, GET2, 1, 0x1104}, {0x1108, SET2, 2, 0x1104}, {0x1106, GET2, 1, 0x1106}, {0x1110, SET2, 2, 0x1106},
    {0x1114, GET2, 1, 0x1114}, {0x1116, SET2, 2, 0x1114}, {0x1122, GET2, 1, 0x1122}, {0x1124, SET2, 2, 0x1122},
    {0x1126, GET2, 1, 0x1126}, {0x1128, SET2, 2, 0x1126}, {0x1142, GET2, 1, 0x1142}, {0x1140, SET2, 2, 0x1142},
    {0x1146, GET2, 1, 0x1146}, {0x1144, SET2, 2, 0x1146}, {0x1152, GET2, 1, 0x1152}, {0x1150, SET2, 2, 0x1152},
    {0x1156, GET2, 1, 0x1156}, {0x1154, SET2, 2, 0x1156}, {0x1160, GET2, 1, 0x1160}, {0x1158, SET2, 2, 0x1160},
    {0x1182, GET2, 1, 0x1182}, {0x1184, SET2, 2, 0x1182}, {0x1186, GET2, 1, 0x1186}, {0x1188, SET2, 2, 0x1186},
    {0x1198, GET2, 1, 0x1198}, {0x1200, SET2, 2, 0x1198}, {0x1202, GET2, 1, 0x1202}, {0x1204, SET2, 2, 0x1202},
    {0x1216, GET2, 1, 0x1216}, {0x1218, SET2, 2, 0x1216}, {0x1220, GET2, 1, 0x1220}, {0x1222, SET2, 2, 0x1220},
    {0x1250, GET2, 1, 0x1250}, {0x1252, SET2, 2, 0x1250}, {0x1254, GET2, 1, 0x1254}, {0x1256, SET2, 2, 0x1254},
    {0x1045, SET2, 2, 0x1045}, {0x1077, SET2, 2, 0x1077}, {0x1079, SET2, 2, 0x1079}, {0x1087, SET2, 2, 0x1087},
    {0x1208, SET2, 2, 0x1208}, {0x1049, SET2, 2, 0x1037}, {0x1051, SET2, 2, 0x1039},
    {0x1035, SET1, 1, 0x1035}, {0x1037, SET1, 1, 0x1037}, {0x1039, SET1, 1, 0x1039},
    {0x1190, GETN, 1, 0x1190}, {0x1192, SETN, 5, 0x1190}, {0x1194, GETN, 1, 0x1194}, {0x1196, SETN, 5, 0x1194},
    {0x1232, GETN, 1, 0x1232}, {0x1234, SETN, 5, 0x1232}, {0x1246, GETN, 1, 0x1246}, {0x1248, SETN, 5, 0x1246},
    {0x1214, SETN, 3, 0x1214}, {0x1224, SETN, 2, 0x1224},
    {0x1053, GETB, 10, 0x1055}, {0x1055, SETB, 10, 0x1055}, {0x1083, GETB, 12, 0x1085}, {0x1085, SETB, 12, 0x1085},
    {0x1098, ECHO, 5, 0}, {0x1100, ECHO, 5, 0}, {0x1102, ECHO, 5, 0}, {0x1166, ECHO, 2, 0}, {0x1081, ECHO, 1, 0},
    {0x1009, STATUS, 0, 0}, {0x1025, STATUS, 2, 0}, {0x1112, STATUS, 2, 0}, {0x1210, STATUS, 8, 0},
};

/* Where the device password sits in commands whose layout is not [fixed args][password]. */
static const struct { int cmd, off, lenidx; } PWD_AT[] = {
    {0x1033, 9, 4}, {0x1132, 10, 8}, {0x1134, 7, 6}, {0x1136, 9, 8}, {0x1138, 8, 6}, {0x1170, 7, 4},
    {0x1065, 6, 4}, {0x1011, 6, 4}, {0x1230, 6, 4}, {0x1162, 8, 4}, {0x1063, 7, 4}, {0x1244, 6, 4},
    {0x1003, 5, 4}, {0x1005, 5, 4}, {0x1007, 14, 4}, {0x1021, 10, 4}, {0x1027, 5, 4}, {0x1029, 5, 4},
    {0x1043, 6, 4}, {0x1047, 6, 4}, {0x1057, 5, 4}, {0x1059, 5, 4}, {0x1061, 5, 4}, {0x1067, 5, 4},
    {0x1069, 5, 4}, {0x1071, 14, 4}, {0x1073, 5, 4}, {0x1075, 6, 4}, {0x1090, 6, 4}, {0x1092, 10, 4},
    {0x1094, 6, 4}, {0x1096, 7, 4}, {0x1130, 5, 4}, {0x1148, 6, 4}, {0x1164, 6, 4}, {0x1168, 5, 4},
    {0x1240, 5, 4},
};

static int pwd_ok(cam_t *c, const unsigned char *q, int n, int off, int len)
{
    return off + len <= n && len == (int) strlen(c->pwd) && memcmp(q + off, c->pwd, len) == 0;
}

static void put16(unsigned char *p, int v) { p[0] = v >> 8; p[1] = v; }

static void put_text(unsigned char *r, int *n, const char *s)
{
    int l = strlen(s);
    put16(r + *n, l);
    memcpy(r + *n + 2, s, l);
    *n += 2 + l;
}

static int channels_of(int type)
{
    return type == 4 || type == 13 ? 4 : type == 6 ? 9 : type == 14 ? 16 : type == 16 ? 32 : 1;
}

/* SD-card records: a 60 s clip every 10 minutes since the card was last formatted. */
static void record_list(cam_t *c, long long before, char *out, int cap, int *count)
{
    long long now = time(NULL) + c->time_offset;
    if (before <= 0 || before > now) before = now;
    long long t = (before - 1) / 600 * 600;
    int n = 0;
    out[0] = 0;
    for (*count = 0; t >= c->sd_start && *count < 20 && n + 40 < cap; t -= 600, (*count)++)
        n += snprintf(out + n, cap - n, "%s1_%lld_60.mp4", n ? "|" : "", t);
}

/* Fills r with the camera's reply to frame q; returns the reply length, 0 for no reply. */
static int camera_reply(cam_t *c, const unsigned char *q, int n, unsigned char *r)
{
    int cmd = q[0] << 8 | q[1];
    int rn = 7, ok = 1;
    memcpy(r, q, 4);
    memset(r + 4, 0, 600);

    if (q[2] == 0x99 && q[3] == 0x95) {              /* flat and custom commands */
        int pl = q[5] << 8 | q[6], at = 7 + q[4];
        ok = pwd_ok(c, q, n, 7, q[4]);
        if (at + pl > n) pl = n - at;
        const unsigned char *p = q + at;
        if (cmd >= 4 && cmd <= 9) {
            if (pl >= 3 && ok) kv(c, cmd)[0] = p[2];
            r[5] = cmd == 4 ? kv(c, 5)[0] : cmd == 7 ? kv(c, 8)[0] : kv(c, cmd)[0];
            r[6] = cmd == 4 ? kv(c, 6)[0] : cmd == 7 ? kv(c, 9)[0] : 0;
        } else {
            rn = 5;
            if (pl > 2) { memcpy(r + 5, p + 2, pl - 2); rn += pl - 2; }
        }
        r[4] = ok ? 0 : 2;
        return rn;
    }

    int off = -1, lenidx = 4, kind = 0, nfix = 0, key = 0;
    for (unsigned i = 0; i < sizeof CMDS / sizeof CMDS[0]; i++)
        if (CMDS[i].cmd == cmd) {
            kind = CMDS[i].kind; nfix = CMDS[i].nfix; key = CMDS[i].key;
            off = kind == GETB ? 5 : 5 + nfix;
        }
    for (unsigned i = 0; i < sizeof PWD_AT / sizeof PWD_AT[0]; i++)
        if (PWD_AT[i].cmd == cmd) { off = PWD_AT[i].off; lenidx = PWD_AT[i].lenidx; }
    if (off < 0 && cmd != 0x1242) { r[4] = 1; return 8; } /* unknown command */
    if (cmd != 0x1242) ok = pwd_ok(c, q, n, off, q[lenidx]);
    const unsigned char *tail = q + off + q[lenidx];    /* bytes after the password */
    int tl = n - (off + q[lenidx]);
    if (tl < 0) tl = 0;

    switch (kind) {
    case GET2: r[5] = q[5]; r[6] = kv_ch(c, key, q[5])[0]; break;
    case SET2: if (ok) kv(c, key | q[6] << 16)[0] = q[5]; r[5] = q[6]; r[6] = q[5]; break;
    case SET1: if (ok) kv(c, key)[0] = q[5]; r[5] = q[5]; rn = 6; break;
    case GETN: r[5] = q[5]; memcpy(r + 6, kv_ch(c, key, q[5]) + 1, 4); rn = 10; break;
    case SETN: if (ok) memcpy(kv(c, key | q[5] << 16), q + 5, nfix); memcpy(r + 5, q + 5, nfix); rn = 5 + nfix; break;
    case ECHO: memcpy(r + 5, q + 5, nfix); rn = 5 + nfix;
        if (cmd == 0x1081 && ok) c->sd_start = time(NULL) + c->time_offset;
        break;
    case STATUS: break;
    case GETB: case SETB: {
        blob_t *b = blob(c, key);
        if (kind == SETB && ok && nfix + tl <= (int) sizeof b->b) {
            memcpy(b->b, q + 5, nfix);
            memcpy(b->b + nfix, tail, tl);
            b->len = nfix + tl;
        }
        if (kind == GETB) {
            rn = b->len > nfix ? b->len : nfix;
            memcpy(r + 5, b->b, rn);
            rn += 5;
        }
        if (kind == GETB && cmd == 0x1083) {       /* the set sends its last flag after the lengths */
            unsigned char flag = b->b[11];
            memmove(r + 11, b->b + 5, 6);
            r[10] = flag;
        }
        break;
    }
    default:
        switch (cmd) {
        case 0x1003:                                      /* device version */
            if (c->asks_bind && !c->bound) { r[4] = 8; return 9; }
            r[5] = c->maj; r[6] = c->min; r[7] = c->patch >> 16; r[8] = c->patch >> 8; r[9] = c->patch;
            r[10] = 1; r[11] = 1; r[12] = c->type; r[13] = c->type >> 8; r[14] = c->type >> 16;
            /* r[10]: the app user's access level, 1 (administrator) for the owner, else the level it was shared with */
            for (int i = 0; i < c->nshare; i++) if (strcmp(c->share[i].id, me) == 0) r[10] = c->share[i].level;
            for (int i = 0; i < 8; i++) r[15 + i] = c->product >> (56 - 8 * i);
            rn = 23;
            break;
        case 0x1005: {                                    /* device time */
            long long t = time(NULL) + c->time_offset;
            r[5] = c->tz;
            for (int i = 0; i < 8; i++) r[6 + i] = t >> (56 - 8 * i);
            rn = 14;
            break;
        }
        case 0x1007:
            if (ok) {
                long long t = 0;
                for (int i = 0; i < 8; i++) t = t << 8 | q[6 + i];
                c->tz = q[5];
                c->time_offset = t - time(NULL);
            }
            break;
        case 0x1011:                                      /* modify password: old, new */
            if (ok && 6 + q[4] + q[5] <= n) {
                memcpy(c->pwd, q + 6 + q[4], q[5]);
                c->pwd[q[5]] = 0;
            }
            rn = 6;
            break;
        case 0x1021: {                                    /* SD-card record names */
            char list[1200];
            int count;
            long long before = (long long) q[5] << 24 | q[6] << 16 | q[7] << 8 | q[8];
            record_list(c, before, list, sizeof list, &count);
            int l = strlen(list);
            put16(r + 5, l);
            r[7] = c->lan;
            memcpy(r + 8, list, l);
            rn = 8 + l;
            if (!ok) { r[4] = 2; return 8; }
            break;
        }
        case 0x1027: {                                    /* storage: total and used MB */
            long long used = (time(NULL) + c->time_offset - c->sd_start) / 600 * 12;
            unsigned total = 30436;
            for (int i = 0; i < 4; i++) { r[5 + i] = total >> (24 - 8 * i); r[9 + i] = used >> (24 - 8 * i); }
            rn = 13;
            break;
        }
        case 0x1029: case 0x1047: {                       /* alarm settings */
            blob_t *ids = blob(c, 0x1033);
            int b = cmd == 0x1029 ? 5 : 6, ch = cmd == 0x1029 ? 0 : q[5];
            r[5] = ch;
            r[b] = 1; r[b + 1] = kv_ch(c, 0x1035, ch)[0]; r[b + 2] = kv_ch(c, 0x1037, ch)[0];
            r[b + 3] = kv_ch(c, 0x1039, ch)[0];
            r[b + 4] = ids->len;
            memcpy(r + b + 5, ids->b, ids->len);
            rn = b + 5 + ids->len;
            break;
        }
        case 0x1033:                                      /* alarm ids */
            if (ok && q[5] <= tl) { blob_t *b = blob(c, 0x1033); memcpy(b->b, tail, q[5]); b->len = q[5]; }
            break;
        case 0x1043:                                      /* record info */
            r[8] = kv_ch(c, 0x1045, q[5])[0]; r[9] = kv_ch(c, 0x1077, q[5])[0];
            r[10] = kv_ch(c, 0x1079, q[5])[0]; r[11] = kv_ch(c, 0x1087, q[5])[0]; r[12] = q[5];
            rn = 13;
            break;
        case 0x1057: case 0x1059: case 0x1069: {          /* network config */
            int cnt = cmd == 0x1057 ? 5 : 6, at;
            if (cmd == 0x1069) { r[5] = c->net_type; r[6] = c->dhcp; r[7] = c->net[6][0] ? 4 : 0; at = 8; }
            else { r[5] = c->dhcp; at = 6; }
            rn = at + cnt;
            for (int i = 0; i < cnt; i++) {
                int l = strlen(c->net[i]);
                r[at + i] = l;
                memcpy(r + rn, c->net[i], l);
                rn += l;
            }
            break;
        }
        case 0x1071:                                      /* set network: 7 strings */
            if (ok) {
                c->net_type = q[5] == 1 ? 3 : q[5]; c->dhcp = q[6];   /* a Wi-Fi set joins: 3 = connected */
                for (int i = 0, at = 0; i < 7 && at + q[7 + i] <= tl; at += q[7 + i], i++)
                    snprintf(c->net[i], 64, "%.*s", q[7 + i] < 63 ? q[7 + i] : 63, tail + at);
            }
            break;
        case 0x1073: {                                    /* visible Wi-Fi networks: ssid/signal 0-100/locked 0|1 */
            char list[300];
            int other = c->net[5][0] && strcmp(c->net[5], "StubNet") != 0 && strcmp(c->net[5], "StubGuest") != 0;
            snprintf(list, sizeof list, "%s%s%sStubNet/70/1|StubGuest/40/0", other ? c->net[5] : "",
                     other ? (c->net[6][0] ? "/90/1" : "/90/0") : "", other ? "|" : "");
            rn = 5;
            put_text(r, &rn, list);
            break;
        }
        case 0x1061: {                                    /* bind */
            unsigned h = 0;
            for (const char *p = c->id; *p; p++) h = h * 31 + (unsigned char) *p;
            r[5] = 1; r[6] = h; r[7] = h >> 8;
            rn = 8;
            if (ok && c->bound) { r[4] = 8; return rn; }
            if (ok) c->bound = 1;
            break;
        }
        case 0x1063: {                                    /* add share client "id|nick" */
            char s[130];
            snprintf(s, sizeof s, "%.*s", q[6] <= tl ? q[6] : tl, tail);
            char u[64], *bar = strchr(s, '|');
            snprintf(u, sizeof u, "%.*s", bar ? (int) (bar - s) : (int) strlen(s), s);
            int i = 0;
            while (i < c->nshare && strcmp(c->share[i].id, u) != 0) i++;   /* a listed id: its entry is replaced */
            if (ok && i < NSHARE) {
                share_t *e = &c->share[i];
                if (i == c->nshare) c->nshare++;
                snprintf(e->id, 64, "%s", u);
                snprintf(e->nick, 64, "%s", bar ? bar + 1 : "");
                e->level = q[5];
            }
            r[5] = q[5];
            rn = 6;
            put_text(r, &rn, s);
            break;
        }
        case 0x1065: {                                    /* remove share client */
            char u[64];
            snprintf(u, sizeof u, "%.*s", q[5] <= tl ? q[5] : tl, tail);
            for (int i = 0; ok && i < c->nshare; i++)
                if (strcmp(c->share[i].id, u) == 0) { c->share[i] = c->share[--c->nshare]; break; }
            rn = 5;
            put_text(r, &rn, u);
            break;
        }
        case 0x1067: {                                    /* share clients "id|nick:level_..." */
            char list[1200];
            int l = 0;
            list[0] = 0;
            for (int i = 0; i < c->nshare; i++)
                l += snprintf(list + l, sizeof list - l, "%s%s|%s:%d", i ? "_" : "", c->share[i].id,
                              c->share[i].nick, c->share[i].level);
            rn = 5;
            put_text(r, &rn, list);
            break;
        }
        case 0x1075: {                                    /* flip: toggles the direction */
            unsigned char *v = kv(c, 0x1075 | q[5] << 16);
            if (ok) v[0] ^= 1;
            r[5] = q[5]; r[6] = v[0];
            break;
        }
        case 0x1090: case 0x1092: {                       /* motion area, 22 x 18 cells */
            blob_t *b = blob(c, 0x1092);
            if (b->len == 0) { memset(b->b, 1, 396); b->len = 396; }
            if (cmd == 0x1092) { if (ok && tl >= 396) memcpy(b->b, tail, 396); r[5] = q[5]; rn = 6; break; }
            r[5] = q[5]; put16(r + 6, 22); put16(r + 8, 18);
            memcpy(r + 10, b->b, 396);
            rn = 406;
            break;
        }
        case 0x1094: case 0x1096: {                       /* mask areas: n, coords, name lengths, names */
            blob_t *b = blob(c, 0x1096);
            if (b->len == 0) { b->b[0] = 4; b->len = 1 + 4 * 9; }
            if (cmd == 0x1096) {
                if (ok && tl < (int) sizeof b->b) { b->b[0] = q[6]; memcpy(b->b + 1, tail, tl); b->len = 1 + tl; }
                break;
            }
            r[5] = q[5];
            memcpy(r + 6, b->b, b->len);
            rn = 6 + b->len;
            break;
        }
        case 0x1130: {                                    /* paired devices per slot */
            int slots = channels_of(c->type);
            r[5] = slots;
            rn = 6;
            for (int i = 0; i < slots; i++) {
                pair_t *p = &c->pair[i];
                int l = p->used ? strlen(p->name) : 0;
                r[rn++] = i; r[rn++] = 1;
                r[rn++] = p->used; r[rn++] = p->type; r[rn++] = l; r[rn++] = p->alarm; r[rn++] = p->value;
                memcpy(r + rn, p->name, l);
                rn += l;
            }
            break;
        }
        case 0x1132: {                                    /* add paired device: channel, index, type, name */
            int slots = channels_of(c->type), l = q[9] <= tl ? q[9] : tl, i = 0;
            while (i < slots && c->pair[i].used) i++;
            if (ok && i < slots) {
                pair_t *p = &c->pair[i];
                p->used = 1; p->type = q[6]; p->alarm = 0; p->value = 0;
                snprintf(p->name, 41, "%.*s", l, tail);   /* 32 slots must fit one reply */
            } else if (ok) r[4] = 1;
            r[5] = q[4]; r[6] = q[5]; r[7] = q[6]; r[8] = l;
            memcpy(r + 9, tail, l);
            rn = 9 + l;
            break;
        }
        case 0x1134: {                                    /* remove paired device: index, slot */
            int left = 0;
            if (ok && q[5] < NPAIR) c->pair[q[5]].used = 0;
            for (int i = 0; i < NPAIR; i++) left += c->pair[i].used;
            r[5] = q[5]; r[6] = left;
            break;
        }
        case 0x1136:                                      /* paired device alarm: index, slot, type, alarm */
            if (ok && q[5] < NPAIR) c->pair[q[5]].alarm = q[7];
            r[5] = q[5]; r[6] = q[4]; r[7] = q[6];
            rn = 8;
            break;
        case 0x1138: {                                    /* paired device name: index, slot */
            int l = q[7] <= tl ? q[7] : tl;
            if (ok && q[5] < NPAIR) snprintf(c->pair[q[5]].name, 41, "%.*s", l, tail);
            r[5] = q[4]; r[6] = q[5]; r[7] = l;
            memcpy(r + 8, tail, l);
            rn = 8 + l;
            break;
        }
        case 0x1148:                                      /* power: ch, battery, charging, signal (0-80) */
            r[5] = q[5]; r[6] = c->battery; r[7] = 0; r[8] = c->signal;
            rn = 9;
            break;
        case 0x1162: case 0x1164: {                       /* push remark */
            blob_t *b = blob(c, 0x1162);
            if (cmd == 0x1162 && ok) {
                b->b[0] = q[7];
                b->len = q[5] <= tl ? q[5] : tl;
                memcpy(b->b + 1, tail, b->len);
            }
            r[5] = b->b[0]; r[6] = b->len;
            memcpy(r + 7, b->b + 1, b->len);
            rn = 7 + b->len;
            break;
        }
        case 0x1168: {                                    /* channels: type, state, ch, name */
            int cnt = channels_of(c->type);
            r[5] = cnt;
            rn = 6;
            for (int i = 0; i < cnt; i++) {
                char name[16];
                int l = snprintf(name, sizeof name, "CH%d", i + 1);
                r[rn++] = c->type; r[rn++] = c->pair[i].used; r[rn++] = i; r[rn++] = l;
                memcpy(r + rn, name, l);
                rn += l;
            }
            break;
        }
        case 0x1170: if (ok && q[6] < NPAIR) c->pair[q[6]].used = 0; r[5] = q[6]; rn = 6; break;
        case 0x1230: {                                    /* system describes: isp|mcu|sim */
            char s[200];
            snprintf(s, sizeof s, "%d.%d.%d|%d.%d.%d|%s", c->maj, c->min, c->patch, c->maj, c->min, c->patch, c->id);
            rn = 5;
            put_text(r, &rn, s);
            break;
        }
        case 0x1240: {                                    /* pair status of every slot */
            int cnt = c->type == 6 ? 9 : c->type == 14 ? 16 : c->type == 16 ? 32 : 4;
            char s[200];
            int l = 0;
            for (int i = 0; i < cnt; i++) l += snprintf(s + l, sizeof s - l, "%s%d", i ? "_" : "", c->pair[i].used);
            r[5] = c->type; r[6] = c->type >> 8; r[7] = c->type >> 16; r[8] = l;
            memcpy(r + 9, s, l);
            rn = 9 + l;
            break;
        }
        case 0x1242: {                                    /* pairing QR text */
            char s[200];
            int hl = q[4] <= n - 6 ? q[4] : n > 6 ? n - 6 : 0;
            int l = snprintf(s, sizeof s, "%s|%.*s:%d", c->id, hl, q + 6, q[5]);
            r[5] = 0; r[6] = l;
            memcpy(r + 7, s, l);
            rn = 7 + l;
            break;
        }
        case 0x1244: if (ok && q[5] < NPAIR) c->pair[q[5]].used = 0; r[5] = q[5]; rn = 6; break;
        }
    }
    if (!ok) r[4] = 2;
    return rn;
}

/* User commands [00 00 10 41] (stream quality) and [00 00 10 01] (firmware upgrade). */
static void user_command(cam_t *c, const unsigned char *q, int n, const char *id)
{
    int cmd = q[2] << 8 | q[3];
    int fix = cmd == 0x1041 ? 2 : 5;
    int ok = pwd_ok(c, q, n, 5 + fix, q[4]);
    if (cmd == 0x1041) { if (ok) c->quality = q[6]; return; }
    if (cmd != 0x1001) return;
    unsigned char r[6] = {0, 0, 0x10, 0x02, 3, 0};
    if (!ok) { r[4] = 2; emit_bytes(CB_REPLY, 50, id, r, 5, 0, 0); return; }
    for (int p = 25; p <= 100; p += 25) { r[5] = p; emit_bytes(CB_REPLY, 50, id, r, 6, 0, 0); }
    c->maj = q[5]; c->min = q[6]; c->patch = q[7] << 16 | q[8] << 8 | q[9];
    r[4] = 0;
    emit_bytes(CB_REPLY, 50, id, r, 5, 0, 0);
}

/* ------------------------------------------------------------------ JNI entry points */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    jvm = vm;
    lib_start = now_ms();
    return JNI_VERSION_1_6;
}

JNIEXPORT void FN(native_1setJNatCallback)(CLS, jobject object)
{
    pthread_mutex_lock(&lock);
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = object ? (*env)->NewGlobalRef(env, object) : NULL;
    if (object) {
        jclass c = (*env)->GetObjectClass(env, object);
        for (int i = 0; i < CB_COUNT; i++) {
            cb_mid[i] = (*env)->GetMethodID(env, c, CB_NAME[i][0], CB_NAME[i][1]);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(native_1setCachePath)(CLS, jstring path)
{
    char *p = jdup(env, path);
    pthread_mutex_lock(&lock);
    snprintf(cache_path, sizeof cache_path, "%s", p);
    pthread_mutex_unlock(&lock);
    free(p);
}

/* The signalling server is this library: it is reached at once. */
JNIEXPORT void FN(native_1init)(CLS, jstring account, jstring devKey)
{
    char *a = jdup(env, account);
    pthread_mutex_lock(&lock);
    snprintf(me, sizeof me, "%s", a);
    pthread_mutex_unlock(&lock);
    free(a);
    emit(CB_SERVER, 20, NULL, NULL, NULL, 0, 0, 0);
}

JNIEXPORT void FN(native_1setNetType)(CLS, jint t) { no_network = t < 0; }
JNIEXPORT void FN(native_1setHardwareDecodeEnable)(CLS, jboolean b) { }
JNIEXPORT jint FN(native_1getSignallingState)(CLS) { return 0; }
JNIEXPORT void FN(native_1refreshLANDevice)(CLS) { }

JNIEXPORT jint FN(native_1getHostByName)(CLS, jstring url, jint isThird, jbyteArray out)
{
    char *s = setting(env, "jnat.stub.server", "JNAT_STUB_SERVER", "127.0.0.1");
    int l = strlen(s);
    if (out == NULL || l > (*env)->GetArrayLength(env, out)) l = 0;
    else (*env)->SetByteArrayRegion(env, out, 0, l, (const jbyte *) s);
    free(s);
    return l;
}

/* தீவிர: encodes data as "JS1:" + base64 of its UTF-8 bytes. */
JNIEXPORT jint FN(_00ba4_00bc0_00bb5_00bbf_00bb0)(CLS, jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen,
                                                  jstring data, jbyteArray out)
{
    if (data == NULL || out == NULL) return 0;
    int n, cap = (*env)->GetArrayLength(env, out);
    unsigned char *in = jutf8(env, data, &n);
    char *buf = malloc(cap + 1);
    int r = b64_encode(in, n, buf, cap);
    if (r > 0) (*env)->SetByteArrayRegion(env, out, 0, r, (const jbyte *) buf);
    free(in);
    free(buf);
    return r;
}

/* விரதீ: decodes "JS1:" + base64; any other text fails with 0. */
JNIEXPORT jint FN(_00bb5_00bbf_00bb0_00ba4_00bc0)(CLS, jbyteArray key, jint keyLen, jstring data, jbyteArray out)
{
    if (data == NULL || out == NULL) return 0;
    int n, cap = (*env)->GetArrayLength(env, out);
    unsigned char *in = jutf8(env, data, &n);
    unsigned char *buf = malloc(cap + 1);
    int r = b64_decode((const char *) in, n, buf, cap);
    if (r > 0) (*env)->SetByteArrayRegion(env, out, 0, r, (const jbyte *) buf);
    free(in);
    free(buf);
    return r;
}

/* Answers with one jni_onDeviceStatus "id|state|type|product|version|-,..." in request order. */
JNIEXPORT jboolean FN(native_1getDeviceStatus)(CLS, jbyteArray ids, jint len)
{
    if (ids == NULL || len <= 0 || len > (*env)->GetArrayLength(env, ids)) return JNI_FALSE;
    char *list = calloc(len + 1, 1), *save, *info = calloc(len * 2 + 64, 40);
    (*env)->GetByteArrayRegion(env, ids, 0, len, (jbyte *) list);
    int l = 0;
    pthread_mutex_lock(&lock);
    refresh_conf(env);
    for (char *id = strtok_r(list, ",", &save); id; id = strtok_r(NULL, ",", &save)) {
        cam_t *c = cam(id);
        long long ver = c ? (long long) c->maj << 32 | (long long) c->min << 24 | c->patch : 0;
        l += sprintf(info + l, "%s%s|%d|%d|%lld|%lld|-", l ? "," : "", id, c && c->online, c ? c->type : 0,
                     c ? c->product : 0, ver);
    }
    pthread_mutex_unlock(&lock);
    if (l > 0 && !no_network) emit(CB_STATUS, 10, info, NULL, NULL, 0, 0, 0);
    free(list);
    free(info);
    return JNI_TRUE;
}

/* Offline: jni_onConnectFailed(id, 1); wrong password: (id, 8); else jni_onConnected. */
static jboolean connect_to(JNIEnv *env, jstring deviceId, jstring password)
{
    char *id = jdup(env, deviceId), *pw = jdup(env, password);
    pthread_mutex_lock(&lock);
    refresh_conf(env);
    cam_t *c = cam(id);
    if (c == NULL || !c->online || no_network) emit(CB_FAILED, 500, id, NULL, NULL, 1, 0, 0);
    else if (strcmp(c->pwd, pw) != 0) emit(CB_FAILED, 20, id, NULL, NULL, 8, 0, 0);
    else {
        int i, free_slot = -1;
        for (i = 0; i < 64 && !(connected[i] && strcmp(connected[i], id) == 0); i++)
            if (!connected[i] && free_slot < 0) free_slot = i;
        if (i == 64 && free_slot >= 0) connected[free_slot] = strdup(id);
        unsigned char info[32] = {0};      /* one ability byte a channel: audio, pan/tilt, zoom, focus */
        memset(info, 0x0F, channels_of(c->type));
        emit_bytes(CB_CONNECTED, 20, id, info, sizeof info, c->lan ? 3 : 1, 0);
        emit(CB_FIRST, 20, id, NULL, NULL, 0, 0, 0);
    }
    pthread_mutex_unlock(&lock);
    free(id);
    free(pw);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(native_1connectToV2)(CLS, jstring id, jstring pwd, jint level, jboolean upd)
{
    return connect_to(env, id, pwd);
}

JNIEXPORT jboolean FN(native_1connectTo)(CLS, jstring id, jstring pwd, jint level)
{
    return connect_to(env, id, pwd);
}

JNIEXPORT jboolean FN(native_1connectToPlayback)(CLS, jstring id, jstring pwd, jstring file, jint mode)
{
    return connect_to(env, id, pwd);
}

JNIEXPORT void FN(native_1disconnect)(CLS, jstring deviceId)
{
    char *id = jdup(env, deviceId);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 64; i++)
        if (connected[i] && strcmp(connected[i], id) == 0) { free(connected[i]); connected[i] = NULL; }
    pthread_mutex_unlock(&lock);
    free(id);
}

JNIEXPORT void FN(native_1disconnectAll)(CLS)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 64; i++) { free(connected[i]); connected[i] = NULL; }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(native_1deInit)(CLS)
{
    Java_com_lanlafen_core_JNat_native_1disconnectAll(env, cls);
}

JNIEXPORT jint FN(native_1getConnectedSize)(CLS)
{
    int n = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 64; i++) n += connected[i] != NULL;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jboolean FN(native_1isDeviceInLAN)(CLS, jstring deviceId)
{
    char *id = jdup(env, deviceId);
    pthread_mutex_lock(&lock);
    refresh_conf(env);
    cam_t *c = cam(id);
    int lan = c && c->online && c->lan;
    pthread_mutex_unlock(&lock);
    free(id);
    return lan;
}

/* The camera computes its reply now; the event thread delivers it. Offline cameras drop frames. */
JNIEXPORT void FN(native_1sendTransparentMessage)(CLS, jstring deviceId, jbyteArray body, jint len)
{
    if (body == NULL || len < 5 || len > (*env)->GetArrayLength(env, body)) return;
    char *id = jdup(env, deviceId);
    unsigned char *q = malloc(len + 8), *r = malloc(2048);
    memset(q + len, 0, 8);
    (*env)->GetByteArrayRegion(env, body, 0, len, (jbyte *) q);
    pthread_mutex_lock(&lock);
    refresh_conf(env);
    cam_t *c = cam(id);
    if (c && c->online && !no_network) {
        if (q[0] == 0x99 && q[1] == 0x95) {
            /* custom command without reply */
        } else if (q[0] == 0 && q[1] == 0 && q[2] != 0x99) {
            user_command(c, q, len, id);
        } else {
            int rn = camera_reply(c, q, len, r);
            if (rn > 0) emit_bytes(CB_REPLY, 20, id, r, rn, 0, 0);
        }
    }
    pthread_mutex_unlock(&lock);
    free(id);
    free(q);
    free(r);
}

/* Copies the named SD-card record into <cache>/record/download/<localName>. */
JNIEXPORT jint FN(native_1lan_1download_1record_1file_1start)(CLS, jstring deviceId, jstring password,
                                                              jstring fileName, jstring path)
{
    char *id = jdup(env, deviceId), *pw = jdup(env, password), *name = jdup(env, fileName), *local = jdup(env, path);
    char dir[700], file[1024];
    pthread_mutex_lock(&lock);
    refresh_conf(env);
    int task = ++lan_task_id, result = 0;
    cam_t *c = cam(id);
    long long start = 0, dur = 0;
    int type = 0;
    if (c == NULL || !c->online || !c->lan) result = 1;
    else if (strcmp(c->pwd, pw) != 0) result = 2;
    else if (sscanf(name, "%d_%lld_%lld", &type, &start, &dur) != 3 || start < c->sd_start) result = 3;
    snprintf(dir, sizeof dir, "%s/record/download", cache_path);
    pthread_mutex_unlock(&lock);
    if (result == 0) {
        mkdirs(dir);
        snprintf(file, sizeof file, "%s/%s", dir, local);
        if (write_stub_file(file, dur * 1000, name) != 0) result = 4;
        else for (int p = 50; p <= 100; p += 50) emit(CB_LAN_PROGRESS, 20, NULL, NULL, NULL, task, p, 0);
    }
    emit(CB_LAN_RESULT, 20, NULL, NULL, NULL, task, result, 0);
    free(id); free(pw); free(name); free(local);
    return task;
}

JNIEXPORT void FN(native_1lan_1download_1record_1file_1stop)(CLS, jint taskId) { }

/* ------------------------------------------------------------------ local recording */

JNIEXPORT jboolean FN(native_1startRecordMp4)(CLS, jstring deviceId, jint ch, jstring dir, jstring name)
{
    char *id = jdup(env, deviceId), *d = jdup(env, dir), *nm = jdup(env, name);
    int ok = 0, is_conn = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 64; i++) is_conn |= connected[i] && strcmp(connected[i], id) == 0;
    for (int i = 0; is_conn && i < 16 && !ok; i++) {
        if (rec[i].id[0] && strcmp(rec[i].id, id) == 0 && rec[i].ch == ch) break;
        if (!rec[i].id[0]) {
            snprintf(rec[i].id, 64, "%s", id);
            snprintf(rec[i].dir, 512, "%s", d);
            snprintf(rec[i].name, 128, "%s", nm);
            rec[i].ch = ch;
            rec[i].start = now_ms();
            ok = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    free(id); free(d); free(nm);
    return ok;
}

/* Writes <dir>/<name>_<startMs>_<durationSeconds>.mp4, channels other than 0 .ch<N>.mp4 (a second lens). */
JNIEXPORT void FN(native_1stopRecordMp4)(CLS, jstring deviceId, jint ch)
{
    char *id = jdup(env, deviceId), file[800];
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 16; i++) {
        if (!rec[i].id[0] || strcmp(rec[i].id, id) != 0 || rec[i].ch != ch) continue;
        long long dur = now_ms() - rec[i].start;
        mkdirs(rec[i].dir);
        char lens[16] = "";
        if (ch) snprintf(lens, sizeof lens, ".ch%d", ch);
        snprintf(file, sizeof file, "%s/%s_%lld_%lld%s.mp4", rec[i].dir, rec[i].name, rec[i].start, dur / 1000, lens);
        write_stub_file(file, dur, rec[i].id);
        rec[i].id[0] = 0;
    }
    pthread_mutex_unlock(&lock);
    free(id);
}

JNIEXPORT jboolean FN(native_1isRecordMp4)(CLS, jstring deviceId, jint ch)
{
    char *id = jdup(env, deviceId);
    int on = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 16; i++) on |= rec[i].id[0] && strcmp(rec[i].id, id) == 0 && rec[i].ch == ch;
    pthread_mutex_unlock(&lock);
    free(id);
    return on;
}

/* ------------------------------------------------------------------ pictures */

static jboolean fill_argb(JNIEnv *env, jintArray px, jint cap, jintArray dims, jint color)
{
    const int w = 64, h = 36;
    if (px == NULL || dims == NULL || (*env)->GetArrayLength(env, dims) < 2) return JNI_FALSE;
    if (w * h > cap || w * h > (*env)->GetArrayLength(env, px)) return JNI_FALSE;
    jint buf[64 * 36], size[2] = {w, h};
    for (int i = 0; i < w * h; i++) buf[i] = color;
    (*env)->SetIntArrayRegion(env, px, 0, w * h, buf);
    (*env)->SetIntArrayRegion(env, dims, 0, 2, size);
    return JNI_TRUE;
}

/* A snapshot frame of a connected device: 64 x 36 solid pixels. */
JNIEXPORT jboolean FN(native_1getARGBData)(CLS, jint channel, jintArray px, jint cap, jintArray dims, jint stream)
{
    int any = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 64; i++) any |= connected[i] != NULL;
    pthread_mutex_unlock(&lock);
    return any ? fill_argb(env, px, cap, dims, (jint) 0xFF3060A0) : JNI_FALSE;
}

JNIEXPORT jboolean FN(native_1mp4_1getThumbData)(CLS, jstring dir, jstring name, jintArray px, jint cap, jintArray dims)
{
    char *d = jdup(env, dir), *n = jdup(env, name), path[1024];
    snprintf(path, sizeof path, "%s/%s", d, n);
    free(d); free(n);
    jboolean ok = fill_argb(env, px, cap, dims, (jint) 0xFF606060);
    return ok && access(path, R_OK) == 0;
}

JNIEXPORT jint FN(native_1mp4_1getVideoDuration)(CLS, jstring dir, jstring name)
{
    char *d = jdup(env, dir), *n = jdup(env, name), path[1024];
    snprintf(path, sizeof path, "%s/%s", d, n);
    free(d); free(n);
    long long ms = stub_file_duration(path);
    return ms < 0 ? 0 : (jint) ms;
}

/* ------------------------------------------------------------------ MP4 player */

JNIEXPORT jboolean FN(native_1mp4_1loadMp4)(CLS, jstring dir, jstring name)
{
    char *d = jdup(env, dir), *n = jdup(env, name), path[1024];
    snprintf(path, sizeof path, "%s/%s", d, n);
    free(d); free(n);
    long long ms = stub_file_duration(path);
    if (ms < 0) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    mp4_dur = ms * 1000;
    mp4_pos = 0;
    mp4_playing = 0;
    pthread_mutex_unlock(&lock);
    emit_long(CB_MP4_LOADED, 20, 640, 360, 1, ms * 1000, 0);
    return JNI_TRUE;
}

JNIEXPORT void FN(native_1mp4_1play)(CLS)
{
    pthread_mutex_lock(&lock);
    if (mp4_dur > 0) {
        mp4_playing = 1;
        emit_long(CB_MP4_PLAYING, 20, 0, 0, 0, mp4_pos, mp4_dur);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(native_1mp4_1pause)(CLS)
{
    pthread_mutex_lock(&lock);
    if (mp4_dur > 0) {
        mp4_playing = 0;
        emit_long(CB_MP4_PAUSE, 20, 0, 0, 0, mp4_pos, mp4_dur);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(native_1mp4_1seek)(CLS, jlong ts)
{
    pthread_mutex_lock(&lock);
    mp4_pos = ts < 0 ? 0 : ts > mp4_dur ? mp4_dur : ts;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(native_1mp4_1setMode)(CLS, jint mode) { }

JNIEXPORT void FN(native_1mp4_1unloadMp4)(CLS)
{
    pthread_mutex_lock(&lock);
    mp4_playing = 0;
    mp4_dur = mp4_pos = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean FN(native_1mp4_1isPlaying)(CLS) { return mp4_playing; }

/* ------------------------------------------------------------------ cloud recordings */

static char *bucket_dir(JNIEnv *env, const char *deviceId)
{
    char def[600], *dir, *r = malloc(1200);
    pthread_mutex_lock(&lock);
    snprintf(def, sizeof def, "%s/stub", cache_path);
    pthread_mutex_unlock(&lock);
    dir = setting(env, "jnat.stub.dir", "JNAT_STUB_DIR", def);
    snprintf(r, 1200, "%s/cloud/%s", dir, deviceId);
    free(dir);
    return r;
}

/* Lists <stub dir>/cloud/<deviceId>/<marker>_* as "userId/deviceId/name,...". */
JNIEXPORT void FN(native_1listCloudVideos)(CLS, jstring bs, jstring bn, jstring aid, jstring atok, jstring stok,
                                           jstring deviceId, jstring userId, jstring marker)
{
    char *id = jdup(env, deviceId), *user = jdup(env, userId), *mk = jdup(env, marker), *tok = jdup(env, atok);
    char *dir = bucket_dir(env, id);
    int cap = 4096, l = 0, ml = strlen(mk);
    char *list = calloc(cap, 1);
    if (tok[0] == 0) {
        emit(CB_LIST_CLOUD, 20, id, mk, "", 403, 0, 0);
    } else {
        DIR *d = opendir(dir);
        struct dirent *e;
        while (d && (e = readdir(d)) != NULL) {
            const char *f = e->d_name;
            if (strncmp(f, mk, ml) != 0 || f[ml] != '_') continue;
            if (l + strlen(user) + strlen(id) + strlen(f) + 4 >= (size_t) cap) break;
            l += sprintf(list + l, "%s%s/%s/%s", l ? "," : "", user, id, f);
        }
        if (d) closedir(d);
        emit(CB_LIST_CLOUD, 20, id, mk, list, 0, 0, 0);
    }
    free(id); free(user); free(mk); free(tok); free(dir); free(list);
}

/* Copies the bucket file fileIndex into the folder fileName. */
JNIEXPORT void FN(native_1downloadCloudVideo)(CLS, jstring bs, jstring bn, jstring aid, jstring atok, jstring stok,
                                              jstring deviceId, jstring userId, jstring fileIndex, jstring fileName)
{
    char *id = jdup(env, deviceId), *name = jdup(env, fileIndex), *to = jdup(env, fileName);
    char *dir = bucket_dir(env, id), src[1600], dst[1200];
    snprintf(src, sizeof src, "%s/%s", dir, name);
    snprintf(dst, sizeof dst, "%s/%s", to, name);
    FILE *in = strchr(name, '/') ? NULL : fopen(src, "rb"), *out = NULL;
    int size = 0;
    if (in) { mkdirs(to); out = fopen(dst, "wb"); }
    if (in && out) {
        char buf[8192];
        size_t k;
        while ((k = fread(buf, 1, sizeof buf, in)) > 0) { fwrite(buf, 1, k, out); size += k; }
    }
    if (in && out) {
        fclose(out);
        emit(CB_DL_CLOUD, 20, name, "", NULL, 0, 50, 0);
        emit(CB_DL_CLOUD, 20, name, dst, NULL, 1, 100, size);
    } else {
        if (out) fclose(out);
        emit(CB_DL_CLOUD, 20, name, "", NULL, -1, 0, 0);
    }
    if (in) fclose(in);
    free(id); free(name); free(to); free(dir);
}

static jstring cloud_url(JNIEnv *env, jstring deviceId, jstring fileIndex)
{
    char *id = jdup(env, deviceId), *name = jdup(env, fileIndex), url[1024];
    char *host = setting(env, "jnat.stub.server", "JNAT_STUB_SERVER", "127.0.0.1");
    snprintf(url, sizeof url, "http://%s:8090/stub/cloud/%s/%s", host, id, name);
    free(id); free(name); free(host);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring FN(native_1getCloudVideoPlayUrl)(CLS, jstring bs, jstring bn, jstring aid, jstring atok,
                                                   jstring stok, jstring deviceId, jstring userId, jstring fileIndex)
{
    return cloud_url(env, deviceId, fileIndex);
}

JNIEXPORT jstring FN(native_1getCloudVideoThumbUrl)(CLS, jstring bs, jstring bn, jstring aid, jstring atok,
                                                    jstring stok, jstring deviceId, jstring userId, jstring fileIndex)
{
    return cloud_url(env, deviceId, fileIndex);
}

/* ------------------------------------------------------------------ renderer (no-ops), encoders, talk */

/* Appends the first len bytes of buf to <stub dir>/<folder>/<name>: what a camera plays or shows. */
static void append_stub_file(JNIEnv *env, const char *folder, const char *name, jbyteArray buf, int len)
{
    if (buf == NULL || len <= 0 || len > (*env)->GetArrayLength(env, buf)) return;
    char *dir = bucket_dir(env, ""), path[1300];
    *strrchr(dir, '/') = 0;
    *strrchr(dir, '/') = 0;                                  /* <stub dir>/cloud/ -> <stub dir> */
    snprintf(path, sizeof path, "%s/%s", dir, folder);
    mkdirs(path);
    snprintf(path, sizeof path, "%s/%s/%s", dir, folder, name);
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    FILE *f = fopen(path, "ab");
    if (f) { fwrite(b, 1, len, f); fclose(f); }
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    free(dir);
}

static int screen_map[64];

JNIEXPORT jint FN(native_1glInit)(CLS, jint number, jint fps, jint ratio) { return 0; }
JNIEXPORT jint FN(native_1glDeinit)(CLS, jint type) { return 0; }
JNIEXPORT jint FN(native_1glChannelPage)(CLS, jint count, jint type) { return 0; }
JNIEXPORT jint FN(native_1glFullScreen)(CLS, jint channel, jint full) { return 0; }
JNIEXPORT jint FN(native_1glClearChannelScreenData)(CLS, jint channel) { return 0; }
JNIEXPORT jint FN(native_1glClearDeviceScreenData)(CLS, jstring deviceId) { return 0; }
JNIEXPORT jint FN(native_1glViewport)(CLS, jint s, jint x, jint y, jint w, jint h) { return 0; }
JNIEXPORT void FN(native_1glBindMultiDeviceToScreenDataChannel)(CLS, jstring id, jint screen) { }
JNIEXPORT void FN(native_1glEnableMultiScreenMode)(CLS, jboolean enabled) { }
JNIEXPORT void FN(native_1glRenderMode)(CLS, jint screen, jint mode) { }
JNIEXPORT void FN(native_1glSetScreenChannelMap)(CLS, jint screen, jint channel)
{
    if (screen >= 0 && screen < 64) screen_map[screen] = channel;
}
JNIEXPORT jint FN(native_1glGetScreenChannelMap)(CLS, jint screen)
{
    return screen >= 0 && screen < 64 ? screen_map[screen] : 0;
}

/* The out-buffer gets payload length 0: no channel has new frame information. */
JNIEXPORT void FN(native_1glRender)(CLS, jbyteArray out, jint len)
{
    if (out != NULL && (*env)->GetArrayLength(env, out) >= 2) {
        jbyte zero[2] = {0, 0};
        (*env)->SetByteArrayRegion(env, out, 0, 2, zero);
    }
}

JNIEXPORT void FN(native_1setFishMode)(CLS, jboolean on) { }
JNIEXPORT void FN(native_1updateFishData)(CLS, jint w, jint h) { }
JNIEXPORT jint FN(native_1setEGLWindow)(CLS, jobject surface) { return 0; }
/* No picture is compressed: the "frame" is a text line naming the codec and the source picture's
 * size (and a key frame), then the picture's size bytes, or as many as fit, written to out;
 * its length, or 0 when the line doesn't fit. */
static jint stub_frame(JNIEnv *env, jbyteArray yuv, jint size, jbyteArray out, jint outSize, const char *codec,
                       jint w, jint h, const char *key)
{
    char frame[64];
    int n = snprintf(frame, sizeof frame, "JNATSTUB %s %dx%d%s\n", codec, w, h, key);
    int cap = out == NULL ? 0 : (*env)->GetArrayLength(env, out);
    if (outSize < cap) cap = outSize;
    if (n > cap) return 0;
    int len = size < cap - n ? size : cap - n;
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    memcpy(o, frame, n);
    (*env)->GetByteArrayRegion(env, yuv, 0, len, o + n);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return n + len;
}
JNIEXPORT jint FN(native_1encodeYUVToH264)(CLS, jbyteArray yuv, jint size, jint w, jint h, jbyteArray out,
                                           jint outSize, jint nal, jint bitrate, jint fps, jboolean first)
{
    return stub_frame(env, yuv, size, out, outSize, "H264", w, h, first ? " key" : "");
}
JNIEXPORT jint FN(native_1encodeYUVToMJPEG)(CLS, jbyteArray yuv, jint size, jint w, jint h, jbyteArray out,
                                            jint outSize, jint nal, jint bitrate, jint fps)
{
    return stub_frame(env, yuv, size, out, outSize, "MJPEG", w, h, "");
}

/* The two-way camera's screen shows what it gets: appended to <stub dir>/screen/ch<handle>.video. */
JNIEXPORT void FN(native_1sendVideoBuffer)(CLS, jint handle, jbyteArray buf, jint size, jint format, jint res,
                                           jint fps, jint extra)
{
    char name[64];
    snprintf(name, sizeof name, "ch%d.video", handle);
    append_stub_file(env, "screen", name, buf, size);
}

/* Talk: the camera's speaker plays what it gets: appended to <stub dir>/talk/ch<handle>_<rate>.pcm. */
JNIEXPORT void FN(native_1sendAudioBuffer)(CLS, jint handle, jbyteArray buf, jint len, jint rate)
{
    char name[64];
    snprintf(name, sizeof name, "ch%d_%d.pcm", handle, rate);
    append_stub_file(env, "talk", name, buf, len);
}