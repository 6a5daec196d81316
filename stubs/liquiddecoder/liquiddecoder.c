/* Stand-in for the app's native audio engine (liquiddecoder), loaded by
 * com.melnotec.service.Backend.NativeWrapper. It plays 16-bit PCM WAV files, and WAV over plain
 * http:// (HTTP/1.0, no TLS) for the stream calls; EQ, normalizer and FIFO settings are kept as
 * values only. Portable C99 + POSIX.
 *
 * long[] metaData filled by the open calls:
 *   [0] sample rate (Hz), [1] channels, [2] 16 (bits) for files / 208 for streams (the value
 *   NativeWrapper.openShoutcast maps to 16 bit), [3] length in ms (0 when unknown).
 * Return codes:
 *   nmix/nplay: bytes written to data (> 0), 0 at the end of the file, -1 for an unknown handle.
 *   nplayFrame: bytes (> 0), 0 while (re)buffering, -1 at the end of the stream.
 *   nProcessURLFeed: bytes read from the network (> 0), else 0.
 *   nopen*: a handle (> 0), 0 on failure. */
#define _DEFAULT_SOURCE
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <math.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>
#include "analysis.h"

#define FN(name) JNICALL Java_com_melnotec_service_Backend_NativeWrapper_##name
#define OUT_RATE 44100                 /* stream output: 44.1 kHz stereo 16 bit, as PlaybackUrl plays it */
#define OUT_FRAME 4
#define MAXH 128

typedef struct Handle {
    jlong id; int refs, dead, closed, stream;
    pthread_mutex_t mu;
    int rate, ch;                      /* format handed out by this handle */
    char path[1024];
    FILE *f; long data_off; long long total, pos;        /* file: frames */
    int sock, type, in_rate, in_ch, part_n, have_prev;   /* stream input and resampler */
    unsigned char part[4]; short prev[2]; double phase;
    unsigned char *ring; int cap, head, count, threshold, buffering, eof, stop_sent, announced;
    long long length_ms, played;
    FILE *save; char save_path[1300]; unsigned save_bytes;
    Features feat; long long feat_frames; AnalysisResult res; int res_ok;
} Handle;

static JavaVM *g_vm;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;   /* table, settings, strings, handler */
static Handle *g_tab[MAXH];
static jlong g_next_id = 1;
static int g_eq_on, g_eq[7], g_norm_on, g_norm_peak, g_norm_interval, g_norm_opt;
static float g_norm_factor; static double g_norm_p1, g_norm_p2;
static int g_mix_on, g_mix_ms, g_mix_started, g_fifo_sec = 10, g_max_analysis_sec;
static char g_cache[1024], g_title[512], g_url[1024], g_sc_duration[32] = "0";
static const int g_bands[7] = {60, 150, 400, 1000, 2400, 6000, 15000};

/* ---- handle table: ids, not pointers, so a stale id is only "unknown"; refs keep a handle
 * alive while a call uses it. ---- */
static Handle *acquire(jlong id) {
    Handle *h = NULL;
    if (id == 0) return NULL;
    pthread_mutex_lock(&g_mu);
    for (int i = 0; i < MAXH; i++)
        if (g_tab[i] && g_tab[i]->id == id) { h = g_tab[i]; h->refs++; break; }
    pthread_mutex_unlock(&g_mu);
    return h;
}

static void destroy(Handle *h) {
    if (h->f) fclose(h->f);
    if (h->sock >= 0) close(h->sock);
    if (h->save) fclose(h->save);
    free(h->ring);
    feat_free(&h->feat);
    pthread_mutex_destroy(&h->mu);
    free(h);
}

static void release(Handle *h) {
    if (!h) return;
    pthread_mutex_lock(&g_mu);
    int last = --h->refs == 0 && h->dead;
    pthread_mutex_unlock(&g_mu);
    if (last) destroy(h);
}

static void unlist(Handle *h) {             /* caller holds g_mu */
    for (int i = 0; i < MAXH; i++) if (g_tab[i] == h) g_tab[i] = NULL;
    h->dead = 1;
}

static Handle *new_handle(void) {
    Handle *h = calloc(1, sizeof *h);
    if (!h) return NULL;
    pthread_mutex_init(&h->mu, NULL);
    h->sock = -1;
    pthread_mutex_lock(&g_mu);
    for (int i = 0; i < MAXH; i++)
        if (!g_tab[i]) { g_tab[i] = h; h->id = g_next_id++; break; }
    pthread_mutex_unlock(&g_mu);
    if (!h->id) { destroy(h); return NULL; }
    return h;
}

/* ---- the Java PlaybackHandler ---- */
enum { CB_NEXT, CB_NULLNEXT, CB_UPDATEDUR, CB_URLEVENT, CB_URLBUFFER, CB_STOP, CB_TRIAL,
       CB_NEXTCLOUD, CB_SCDURATION, CB_DURATION, CB_COUNT };
static const char *CB_NAME[CB_COUNT] = {"processJniNextHandle", "setNullNextHandle", "UpdateDuration",
    "URLonEvent", "URLonBuffer", "JniStop", "checkTrialLimit", "setNextCloudUrl", "setSoundCloudDuration",
    "updateDuration"};
static const char *CB_SIG[CB_COUNT] = {"()V", "()V", "(Ljava/lang/String;)V", "()V", "(III)V", "()V", "(I)V",
    "(J)Ljava/lang/String;", "(Ljava/lang/String;)V", "()V"};
static jobject g_handler;
static jmethodID g_mid[CB_COUNT];

static jstring new_string(JNIEnv *env, const char *s);

/* Calls a void callback on this thread; string arguments are given as C strings. */
static void cb(JNIEnv *env, int which, ...) {
    pthread_mutex_lock(&g_mu);
    jobject obj = g_handler ? (*env)->NewLocalRef(env, g_handler) : NULL;
    jmethodID mid = g_mid[which];
    pthread_mutex_unlock(&g_mu);
    if (!obj || !mid) { if (obj) (*env)->DeleteLocalRef(env, obj); return; }
    va_list ap;
    va_start(ap, which);
    if (which == CB_URLBUFFER) {
        int a = va_arg(ap, int), b = va_arg(ap, int), c = va_arg(ap, int);
        (*env)->CallVoidMethod(env, obj, mid, a, b, c);
    } else if (which == CB_TRIAL) {
        (*env)->CallVoidMethod(env, obj, mid, va_arg(ap, int));
    } else if (which == CB_UPDATEDUR || which == CB_SCDURATION) {
        jstring s = new_string(env, va_arg(ap, const char *));
        if (s) (*env)->CallVoidMethod(env, obj, mid, s);
        if (s) (*env)->DeleteLocalRef(env, s);
    } else {
        (*env)->CallVoidMethod(env, obj, mid);
    }
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, obj);
}

/* Callbacks that may block in PlaybackHandler.SetEvent (JniStop, checkTrialLimit) or that come
 * from a stream reader run on one native thread of their own, attached to the VM, so the thread
 * that PlaybackHandler joins never waits on PlaybackHandler itself. */
typedef struct Ev { struct Ev *next; int which, a, b, c; char s[1300]; } Ev;
static pthread_mutex_t q_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t q_cv = PTHREAD_COND_INITIALIZER;
static Ev *q_head, *q_tail;
static int q_started;

static JNIEnv *attached_env(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        JavaVMAttachArgs args = {JNI_VERSION_1_6, "liquiddecoder-events", NULL};
        if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK) return NULL;
    }
    return env;
}

static void *event_thread(void *unused) {
    (void)unused;
    JNIEnv *env = attached_env();
    for (;;) {
        pthread_mutex_lock(&q_mu);
        while (!q_head) pthread_cond_wait(&q_cv, &q_mu);
        Ev *e = q_head;
        q_head = e->next;
        if (!q_head) q_tail = NULL;
        pthread_mutex_unlock(&q_mu);
        if (env) {
            (*env)->PushLocalFrame(env, 16);
            if (e->which == CB_URLBUFFER) cb(env, e->which, e->a, e->b, e->c);
            else if (e->which == CB_TRIAL) cb(env, e->which, e->a);
            else cb(env, e->which, e->s);
            (*env)->PopLocalFrame(env, NULL);
        }
        free(e);
    }
    return NULL;
}

static void post(int which, int a, int b, int c, const char *s) {
    if (!g_vm) return;
    pthread_mutex_lock(&q_mu);
    if (which == CB_TRIAL && q_tail && q_tail->which == CB_TRIAL) { q_tail->a += a; pthread_mutex_unlock(&q_mu); return; }
    Ev *e = calloc(1, sizeof *e);
    if (e) {
        e->which = which; e->a = a; e->b = b; e->c = c;
        if (s) snprintf(e->s, sizeof e->s, "%s", s);
        if (q_tail) q_tail->next = e; else q_head = e;
        q_tail = e;
        if (!q_started) {
            pthread_t t;
            pthread_attr_t at;
            pthread_attr_init(&at);
            pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
            q_started = pthread_create(&t, &at, event_thread, NULL) == 0;
            pthread_attr_destroy(&at);
        }
        pthread_cond_signal(&q_cv);
    }
    pthread_mutex_unlock(&q_mu);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* Java strings must be valid modified UTF-8: keep ASCII and well-formed 2/3-byte sequences, read
 * any other byte as Latin-1 (as ICY headers often are). */
static jstring new_string(JNIEnv *env, const char *s) {
    char buf[2600];
    size_t o = 0;
    const unsigned char *p = (const unsigned char *)(s ? s : "");
    while (*p && o < sizeof buf - 4) {
        int n = *p < 0x80 ? 1 : (*p & 0xe0) == 0xc0 ? 2 : (*p & 0xf0) == 0xe0 ? 3 : 0;
        for (int i = 1; i < n; i++) if ((p[i] & 0xc0) != 0x80) n = 0;
        if (n) { memcpy(buf + o, p, (size_t)n); o += n; p += n; }
        else { buf[o++] = (char)(0xc0 | *p >> 6); buf[o++] = (char)(0x80 | (*p & 0x3f)); p++; }
    }
    buf[o] = 0;
    return (*env)->NewStringUTF(env, buf);
}

/* ---- WAV ---- */
static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }
static void put32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

/* 16-bit PCM (format 1, or WAVE_FORMAT_EXTENSIBLE with PCM), 1 or 2 channels */
static int parse_fmt(const unsigned char *p, unsigned n, int *rate, int *ch) {
    if (n < 16) return 0;
    unsigned tag = le16(p);
    if (tag == 0xfffe && n >= 26) tag = le16(p + 24);
    *ch = le16(p + 2);
    *rate = (int)le32(p + 4);
    return tag == 1 && le16(p + 14) == 16 && *ch >= 1 && *ch <= 2 && *rate > 0 && *rate <= 384000;
}

/* Parses a header in memory: length of the header up to the PCM, 0 if more bytes are needed, -1 if
 * this is no 16-bit PCM WAV. */
static int wav_mem(const unsigned char *b, int n, int *rate, int *ch, long long *dlen) {
    int p = 12, fmt = 0;
    if (n < 12) return 0;
    if (memcmp(b, "RIFF", 4) || memcmp(b + 8, "WAVE", 4)) return -1;
    for (;;) {
        if (p + 8 > n) return 0;
        unsigned sz = le32(b + p + 4);
        if (!memcmp(b + p, "data", 4)) { *dlen = sz; return fmt ? p + 8 : -1; }
        if (!memcmp(b + p, "fmt ", 4)) {
            if (p + 8 + (long long)sz > n) return 0;
            if (!parse_fmt(b + p + 8, sz, rate, ch)) return -1;
            fmt = 1;
        }
        if ((long long)p + 8 + sz + (sz & 1) > (1 << 20)) return -1;
        p += 8 + sz + (sz & 1);
    }
}

static int wav_file(FILE *f, int *rate, int *ch, long *off, long long *frames) {
    unsigned char hd[12], c[8], fmt[64];
    long p = 12;
    int got = 0;
    if (fread(hd, 1, 12, f) != 12 || memcmp(hd, "RIFF", 4) || memcmp(hd + 8, "WAVE", 4)) return 0;
    struct stat st;
    if (fstat(fileno(f), &st)) return 0;
    while (fseek(f, p, SEEK_SET) == 0 && fread(c, 1, 8, f) == 8) {
        unsigned sz = le32(c + 4);
        if (!memcmp(c, "fmt ", 4)) {
            unsigned n = sz < sizeof fmt ? sz : sizeof fmt;
            if (fread(fmt, 1, n, f) != n || !parse_fmt(fmt, n, rate, ch)) return 0;
            got = 1;
        } else if (!memcmp(c, "data", 4)) {
            long long avail = (long long)st.st_size - p - 8;
            if (!got || avail < 0) return 0;
            if (sz != 0 && sz != 0xffffffffu && sz < avail) avail = sz;
            *off = p + 8;
            *frames = avail / (2 * *ch);
            return 1;
        }
        p += 8 + (long)sz + (sz & 1);
    }
    return 0;
}

static void wav_header(unsigned char *h, int rate, int ch, unsigned bytes) {
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + bytes); memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16); h[20] = 1; h[21] = 0; h[22] = ch; h[23] = 0; put32(h + 24, rate);
    put32(h + 28, rate * ch * 2); h[32] = ch * 2; h[33] = 0; h[34] = 16; h[35] = 0;
    memcpy(h + 36, "data", 4); put32(h + 40, bytes);
}

/* ---- record to disk: what the handle hands out from now on ---- */
static void save_write(Handle *h, const unsigned char *b, int n) {
    int wrote = 0;
    pthread_mutex_lock(&h->mu);
    if (h->save && n > 0 && fwrite(b, 1, (size_t)n, h->save) == (size_t)n) { h->save_bytes += n; wrote = n; }
    pthread_mutex_unlock(&h->mu);
    if (wrote) post(CB_TRIAL, wrote, 0, 0, NULL);   /* PlaybackHandler keeps the quota in bytes */
}

static void save_stop(Handle *h) {                  /* caller holds h->mu */
    unsigned char hd[44];
    if (!h->save) return;
    wav_header(hd, h->rate, h->ch, h->save_bytes);
    fseek(h->save, 0, SEEK_SET);
    fwrite(hd, 1, 44, h->save);
    fclose(h->save);
    h->save = NULL;
    post(CB_UPDATEDUR, 0, 0, 0, h->save_path);      /* lets the app scan the new file */
}

/* ---- files ---- */
static int read_frames(Handle *h, unsigned char *dst, int frames) {   /* caller holds h->mu */
    if (!h->f || h->closed || h->stream) return 0;
    long long left = h->total - h->pos;
    if (frames > left) frames = (int)left;
    if (frames <= 0) return 0;
    int n = (int)fread(dst, (size_t)(2 * h->ch), (size_t)frames, h->f);
    h->pos += n;
    return n;
}

static void seek_ms(Handle *h, long long ms) {
    pthread_mutex_lock(&h->mu);
    if (h->f && !h->stream) {
        long long p = ms * h->rate / 1000;
        h->pos = p < 0 ? 0 : p > h->total ? h->total : p;
        fseek(h->f, h->data_off + (long)(h->pos * 2 * h->ch), SEEK_SET);
    }
    pthread_mutex_unlock(&h->mu);
}

static jlong open_file(JNIEnv *env, jstring jpath, jlongArray meta, jint duration_ms) {
    if (!jpath) return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (!path) return 0;
    int rate = 0, ch = 0;
    long off = 0;
    long long frames = 0;
    FILE *f = fopen(path, "rb");
    Handle *h = NULL;
    if (f && wav_file(f, &rate, &ch, &off, &frames) && fseek(f, off, SEEK_SET) == 0 && (h = new_handle())) {
        h->f = f; h->rate = rate; h->ch = ch; h->data_off = off; h->total = frames;
        h->length_ms = frames * 1000 / rate;
        snprintf(h->path, sizeof h->path, "%s", path);
        jlong m[4] = {rate, ch, 16, h->length_ms};
        if (meta && (*env)->GetArrayLength(env, meta) >= 4) (*env)->SetLongArrayRegion(env, meta, 0, 4, m);
        /* the duration the app knows differs from the file: let it rescan the file */
        if (llabs(h->length_ms - duration_ms) > 1000) post(CB_UPDATEDUR, 0, 0, 0, path);
    } else if (f) {
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return h ? h->id : 0;
}

JNIEXPORT jlong FN(nopen)(JNIEnv *env, jclass c, jstring file, jlongArray meta, jint next) { (void)c; return open_file(env, file, meta, next); }
JNIEXPORT jlong FN(nopenForAnalysis)(JNIEnv *env, jclass c, jstring file, jlongArray meta, jint next) { (void)c; return open_file(env, file, meta, next); }
JNIEXPORT jlong FN(nopenForRecognition)(JNIEnv *env, jclass c, jstring file, jlongArray meta, jint next) { (void)c; return open_file(env, file, meta, next); }

static int pcm_out(JNIEnv *env, Handle *h, jbyteArray data, const unsigned char *b, int n) {
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *)b);
        save_write(h, b, n);
    }
    return n;
}

JNIEXPORT jint FN(nplay)(JNIEnv *env, jclass c, jlong hd, jbyteArray data, jint size) {
    (void)c;
    Handle *h = acquire(hd);
    if (!h || !data) { release(h); return -1; }
    int len = (*env)->GetArrayLength(env, data);
    int frames = (size < len ? size : len) / (2 * h->ch), n = 0;
    unsigned char *buf = malloc((size_t)frames * 2 * h->ch + 1);
    if (buf) {
        pthread_mutex_lock(&h->mu);
        n = read_frames(h, buf, frames) * 2 * h->ch;
        pthread_mutex_unlock(&h->mu);
        pcm_out(env, h, data, buf, n);
        free(buf);
    }
    release(h);
    return n;
}

/* Plays c; with mix mode on, the last mixtime ms of c fade out while the start of c2 fades in.
 * When c ends after such a mix, c2 carries on under the id c: Java is told through
 * setNullNextHandle, processJniNextHandle and updateDuration. */
JNIEXPORT jint FN(nmix)(JNIEnv *env, jclass cls, jlong c, jlong c2, jbyteArray data, jint size) {
    (void)cls;
    Handle *a = acquire(c), *b = c2 != c ? acquire(c2) : NULL;
    int n = -1;
    if (!a || !data || a->stream) goto out;
    int fb = 2 * a->ch, len = (*env)->GetArrayLength(env, data);
    int frames = (size < len ? size : len) / fb;
    unsigned char *buf = malloc((size_t)frames * fb + 1), *bb = malloc((size_t)frames * fb + 1);
    if (!buf || !bb) { free(buf); free(bb); goto out; }
    Handle *out_h = a;
    int mixable = g_mix_on && g_mix_ms > 0 && b && !b->stream && b->rate == a->rate && b->ch == a->ch;
    pthread_mutex_lock(&a->mu);
    long long p0 = a->pos, total = a->total, fade = (long long)g_mix_ms * a->rate / 1000;
    n = read_frames(a, buf, frames);
    int ended = a->pos >= a->total;
    pthread_mutex_unlock(&a->mu);
    if (mixable) {
        long long start = total - fade;
        int s = p0 >= start ? 0 : start - p0 >= n ? n : (int)(start - p0), k = n - s, got = 0;
        if (k > 0) {
            pthread_mutex_lock(&b->mu);
            got = read_frames(b, bb, k);
            pthread_mutex_unlock(&b->mu);
            g_mix_started = 1;
        }
        for (int j = 0; j < k * a->ch; j++) {
            int i = s * a->ch + j;
            double gout = fade > 0 ? (double)(total - (p0 + i / a->ch)) / fade : 0;
            int x = (short)le16(buf + 2 * i), y = j < got * a->ch ? (short)le16(bb + 2 * j) : 0;
            double v = x * gout + y * (1 - gout);
            int o = v > 32767 ? 32767 : v < -32768 ? -32768 : (int)v;
            buf[2 * i] = o & 0xff; buf[2 * i + 1] = (o >> 8) & 0xff;
        }
        if (ended && b->pos > 0) {
            /* c2 takes over the id c; the old c goes away once this call releases it */
            pthread_mutex_lock(&a->mu);
            FILE *sv = a->save; unsigned sb = a->save_bytes; char sp[sizeof a->save_path];
            memcpy(sp, a->save_path, sizeof sp);
            a->save = NULL;
            pthread_mutex_unlock(&a->mu);
            pthread_mutex_lock(&g_mu);
            for (int i = 0; i < MAXH; i++) if (g_tab[i] == b) g_tab[i] = NULL;
            for (int i = 0; i < MAXH; i++) if (g_tab[i] == a) g_tab[i] = b;
            b->id = c; a->dead = 1; g_mix_started = 0;
            pthread_mutex_unlock(&g_mu);
            pthread_mutex_lock(&b->mu);
            if (sv) { b->save = sv; b->save_bytes = sb; memcpy(b->save_path, sp, sizeof sp); }
            n += read_frames(b, buf + (size_t)n * fb, frames - n);
            pthread_mutex_unlock(&b->mu);
            out_h = b;
            cb(env, CB_NULLNEXT);
            cb(env, CB_NEXT);
            cb(env, CB_DURATION);
        }
    }
    if (ended || !g_mix_on) g_mix_started = 0;
    n = pcm_out(env, out_h, data, buf, n * fb);
    free(buf); free(bb);
out:
    release(a); release(b);
    return n;
}

JNIEXPORT jlong FN(nGetCurrentTime)(JNIEnv *env, jclass c, jlong hd, jboolean is_time) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    jlong r = 0;
    if (h) {
        pthread_mutex_lock(&h->mu);
        if (h->stream) r = is_time ? h->played * 1000 / (OUT_RATE * OUT_FRAME) : h->played / OUT_FRAME;
        else r = is_time ? h->pos * 1000 / h->rate : h->pos;
        pthread_mutex_unlock(&h->mu);
    }
    release(h);
    return r;
}

JNIEXPORT jlong FN(nLenghtInSec)(JNIEnv *env, jclass c, jlong hd) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    jlong r = h ? h->length_ms : 0;      /* ms, as the callers use it */
    release(h);
    return r;
}

JNIEXPORT void FN(nseekToTime)(JNIEnv *env, jclass c, jlong hd, jlong ms) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    if (h) seek_ms(h, ms);
    release(h);
}

JNIEXPORT void FN(nseek)(JNIEnv *env, jclass c, jlong hd, jint ms) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    if (h) seek_ms(h, ms);
    release(h);
}

JNIEXPORT void FN(nclose)(JNIEnv *env, jclass c, jlong hd, jboolean b) {
    (void)env; (void)c; (void)b;
    Handle *h = acquire(hd);
    if (h) {
        pthread_mutex_lock(&h->mu);
        save_stop(h);
        if (h->f) fclose(h->f);
        if (h->sock >= 0) close(h->sock);
        h->f = NULL; h->sock = -1; h->closed = 1;
        pthread_mutex_unlock(&h->mu);
    }
    release(h);
}

JNIEXPORT void FN(nfreeHandle)(JNIEnv *env, jclass c, jlong hd, jboolean b) {
    (void)env; (void)c; (void)b;
    Handle *h = acquire(hd);
    if (h) {
        pthread_mutex_lock(&h->mu);
        save_stop(h);
        pthread_mutex_unlock(&h->mu);
        pthread_mutex_lock(&g_mu);
        unlist(h);
        pthread_mutex_unlock(&g_mu);
    }
    release(h);
}

/* ---- streams: WAV over http:// ---- */
static int wait_fd(int fd, short ev, int ms) {
    struct pollfd p = {fd, ev, 0};
    return poll(&p, 1, ms) == 1 && !(p.revents & POLLNVAL);
}

static int tcp_connect(const char *host, const char *port) {
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res)) return -1;
    for (ai = res; ai && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
        int err = 0;
        socklen_t el = sizeof err;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) && (errno != EINPROGRESS || !wait_fd(fd, POLLOUT, 10000)
                || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) || err)) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static int recv_wait(int fd, unsigned char *b, int n) {
    if (!wait_fd(fd, POLLIN, 10000)) return -1;
    return (int)recv(fd, b, (size_t)n, 0);
}

typedef struct {
    int fd, rate, ch, hdr; long long dlen, clen;
    char name[512], url[1024];
    unsigned char buf[65536]; int n;        /* header bytes, then PCM after buf[hdr] */
} Conn;

static const char *header_value(char *line, const char *key) {
    size_t k = strlen(key);
    if (strncasecmp(line, key, k) || line[k] != ':') return NULL;
    line += k + 1;
    while (*line == ' ' || *line == '\t') line++;
    return line;
}

/* GET url (following up to 5 redirects) and read up to the start of the WAV samples */
static int http_open(const char *url0, Conn *cn) {
    char url[1024];
    snprintf(url, sizeof url, "%s", url0);
    memset(cn, 0, sizeof *cn);
    cn->fd = -1;
    for (int hop = 0; hop < 5; hop++) {
        char host[256], port[8] = "80", req[1500], *line, *end;
        const char *p = url, *slash;
        if (strncasecmp(p, "http://", 7)) return 0;
        p += 7;
        slash = strchr(p, '/');
        size_t hl = slash ? (size_t)(slash - p) : strlen(p);
        if (hl == 0 || hl >= sizeof host) return 0;
        memcpy(host, p, hl);
        host[hl] = 0;
        char *colon = strrchr(host, ':');
        if (colon && !strchr(colon, ']')) { snprintf(port, sizeof port, "%s", colon + 1); *colon = 0; }
        if (host[0] == '[') { memmove(host, host + 1, strlen(host)); host[strcspn(host, "]")] = 0; }
        if ((cn->fd = tcp_connect(host, port)) < 0) return 0;
        int rl = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\nUser-Agent: liquiddecoder\r\n"
                          "Accept: */*\r\nConnection: close\r\n\r\n", slash ? slash : "/", host);
        if (!wait_fd(cn->fd, POLLOUT, 10000) || send(cn->fd, req, (size_t)rl, 0) != rl) goto fail;
        cn->n = 0;
        cn->buf[0] = 0;
        while (!(end = strstr((char *)cn->buf, "\r\n\r\n"))) {
            if (cn->n >= 16383) goto fail;
            int r = recv_wait(cn->fd, cn->buf + cn->n, 16383 - cn->n);
            if (r <= 0) goto fail;
            cn->n += r;
            cn->buf[cn->n] = 0;
        }
        *end = 0;
        int code = 0, redirect = 0;
        if (sscanf((char *)cn->buf, "%*s %d", &code) != 1) goto fail;
        cn->clen = -1;
        snprintf(cn->url, sizeof cn->url, "%s", url);
        for (line = strstr((char *)cn->buf, "\r\n"); line; line = strstr(line, "\r\n")) {
            const char *v;
            *line = 0; line += 2;
            char *e = strstr(line, "\r\n");
            char save = e ? *e : 0;
            if (e) *e = 0;
            if ((v = header_value(line, "icy-name")) || (v = header_value(line, "x-audiocast-name"))) snprintf(cn->name, sizeof cn->name, "%s", v);
            if ((v = header_value(line, "icy-url"))) snprintf(cn->url, sizeof cn->url, "%s", v);
            if ((v = header_value(line, "content-length"))) cn->clen = atoll(v);
            if ((v = header_value(line, "location")) && code / 100 == 3) { snprintf(url, sizeof url, "%s", v); redirect = 1; }
            if (e) *e = save;
        }
        if (redirect) { close(cn->fd); cn->fd = -1; continue; }
        if (code != 200) goto fail;
        if (!cn->name[0]) snprintf(cn->name, sizeof cn->name, "%s", host);
        int body = (int)(end + 4 - (char *)cn->buf);
        cn->n -= body;
        memmove(cn->buf, cn->buf + body, (size_t)cn->n);
        while ((cn->hdr = wav_mem(cn->buf, cn->n, &cn->rate, &cn->ch, &cn->dlen)) == 0) {
            int r = cn->n < (int)sizeof cn->buf ? recv_wait(cn->fd, cn->buf + cn->n, (int)sizeof cn->buf - cn->n) : -1;
            if (r <= 0) goto fail;
            cn->n += r;
        }
        if (cn->hdr < 0) goto fail;
        return 1;
    }
fail:
    if (cn->fd >= 0) close(cn->fd);
    cn->fd = -1;
    return 0;
}

static void ring_put(Handle *h, const unsigned char *b, int n) {
    for (int i = 0; i < n && h->count < h->cap; i++, h->count++) h->ring[(h->head + h->count) % h->cap] = b[i];
}

/* input PCM (any rate, 1-2 channels) -> ring at 44.1 kHz stereo, linear interpolation */
static void conv_feed(Handle *h, const unsigned char *b, int n) {
    int fb = 2 * h->in_ch;
    double step = (double)h->in_rate / OUT_RATE;
    while (n > 0) {
        while (h->part_n < fb && n > 0) { h->part[h->part_n++] = *b++; n--; }
        if (h->part_n < fb) break;
        h->part_n = 0;
        short cur[2];
        cur[0] = (short)le16(h->part);
        cur[1] = h->in_ch == 2 ? (short)le16(h->part + 2) : cur[0];
        if (!h->have_prev) { memcpy(h->prev, cur, sizeof cur); h->have_prev = 1; h->phase = 0; continue; }
        for (; h->phase < 1.0; h->phase += step) {
            unsigned char o[4];
            for (int k = 0; k < 2; k++) {
                int v = (int)lrint(h->prev[k] + (cur[k] - h->prev[k]) * h->phase);
                o[2 * k] = v & 0xff; o[2 * k + 1] = (v >> 8) & 0xff;
            }
            ring_put(h, o, 4);
        }
        h->phase -= 1.0;
        memcpy(h->prev, cur, sizeof cur);
    }
}

static void conv_flush(Handle *h) {       /* the last input frame, once the input ends */
    unsigned char o[4] = {h->prev[0] & 0xff, (h->prev[0] >> 8) & 0xff, h->prev[1] & 0xff, (h->prev[1] >> 8) & 0xff};
    if (h->have_prev) ring_put(h, o, 4);
    h->have_prev = 0;
}

static long long conn_ms(const Conn *cn) {
    long long bytes = cn->clen >= 0 ? cn->clen - cn->hdr : (cn->dlen && cn->dlen != 0xffffffffLL ? cn->dlen : 0);
    return bytes > 0 ? bytes * 1000 / (2LL * cn->ch * cn->rate) : 0;
}

static void use_conn(Handle *h, Conn *cn) {       /* caller holds h->mu */
    h->sock = cn->fd;
    h->in_rate = cn->rate; h->in_ch = cn->ch; h->part_n = 0; h->have_prev = 0;
    h->length_ms = conn_ms(cn);
    conv_feed(h, cn->buf + cn->hdr, cn->n - cn->hdr);
}

JNIEXPORT jlong FN(nopenShoutcast)(JNIEnv *env, jclass c, jstring jurl, jlongArray meta, jint type) {
    (void)c;
    if (!jurl) return 0;
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    if (!url) return 0;
    Conn *cn = malloc(sizeof *cn);
    Handle *h = NULL;
    if (cn && http_open(url, cn)) {
        int sec = g_fifo_sec > 1 ? g_fifo_sec : 2;
        if ((h = new_handle()) && (h->ring = malloc((size_t)sec * OUT_RATE * OUT_FRAME))) {
            h->stream = 1; h->type = type; h->rate = OUT_RATE; h->ch = 2;
            h->cap = sec * OUT_RATE * OUT_FRAME; h->threshold = OUT_RATE * OUT_FRAME; h->buffering = 1;
            snprintf(h->path, sizeof h->path, "%s", url);
            pthread_mutex_lock(&h->mu);
            use_conn(h, cn);
            pthread_mutex_unlock(&h->mu);
            pthread_mutex_lock(&g_mu);
            snprintf(g_title, sizeof g_title, "%s", cn->name);
            snprintf(g_url, sizeof g_url, "%s", cn->url);
            snprintf(g_sc_duration, sizeof g_sc_duration, "%lld", h->length_ms);
            char dur[32];
            memcpy(dur, g_sc_duration, sizeof dur);
            pthread_mutex_unlock(&g_mu);
            jlong m[4] = {OUT_RATE, 2, 208, h->length_ms};
            if (meta && (*env)->GetArrayLength(env, meta) >= 4) (*env)->SetLongArrayRegion(env, meta, 0, 4, m);
            if (type == 1) cb(env, CB_SCDURATION, dur);
        } else {
            close(cn->fd);
            if (h) { pthread_mutex_lock(&g_mu); unlist(h); h->refs = 1; pthread_mutex_unlock(&g_mu); release(h); h = NULL; }
        }
    }
    free(cn);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    return h ? h->id : 0;
}

/* Reads what the network has into the FIFO; len is the prebuffer size PlaybackUrl wants. A type 1
 * stream that ends asks setNextCloudUrl for the next one and chains it. */
JNIEXPORT jint FN(nProcessURLFeed)(JNIEnv *env, jclass c, jlong hd, jint len, jint type) {
    (void)c;
    Handle *h = acquire(hd);
    int got = 0, ended = 0;
    if (!h || !h->stream) { release(h); return 0; }
    pthread_mutex_lock(&h->mu);
    if (len > 0) h->threshold = len < h->cap / 2 ? len : h->cap / 2;
    while (h->sock >= 0 && !h->closed) {
        long long room = (long long)((h->cap - h->count) / OUT_FRAME) * h->in_rate / OUT_RATE - 2;
        int want = room * 2 * h->in_ch > 65536 ? 65536 : (int)(room * 2 * h->in_ch);
        unsigned char tmp[65536];
        if (want <= 0) break;
        ssize_t r = recv(h->sock, tmp, (size_t)want, MSG_DONTWAIT);
        if (r < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) break;
        if (r <= 0) { close(h->sock); h->sock = -1; conv_flush(h); ended = 1; break; }
        conv_feed(h, tmp, (int)r);
        got += (int)r;
    }
    pthread_mutex_unlock(&h->mu);
    if (ended && type == 1) {
        char next[1024] = "";
        pthread_mutex_lock(&g_mu);
        jobject obj = g_handler ? (*env)->NewLocalRef(env, g_handler) : NULL;
        jmethodID mid = g_mid[CB_NEXTCLOUD];
        pthread_mutex_unlock(&g_mu);
        if (obj && mid) {
            pthread_mutex_lock(&h->mu);
            jlong left = h->count;             /* bytes still to be played before the next one */
            pthread_mutex_unlock(&h->mu);
            jstring s = (jstring)(*env)->CallObjectMethod(env, obj, mid, left);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); s = NULL; }
            const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            if (u) { snprintf(next, sizeof next, "%s", u); (*env)->ReleaseStringUTFChars(env, s, u); }
        }
        if (obj) (*env)->DeleteLocalRef(env, obj);
        Conn *cn = next[0] ? malloc(sizeof *cn) : NULL;
        if (cn && http_open(next, cn)) {
            pthread_mutex_lock(&h->mu);
            if (h->closed) close(cn->fd); else { use_conn(h, cn); ended = 0; }
            pthread_mutex_unlock(&h->mu);
            char dur[32];
            snprintf(dur, sizeof dur, "%lld", conn_ms(cn));
            pthread_mutex_lock(&g_mu);
            memcpy(g_sc_duration, dur, sizeof dur);
            pthread_mutex_unlock(&g_mu);
            cb(env, CB_SCDURATION, dur);
        }
        free(cn);
    }
    pthread_mutex_lock(&h->mu);
    if (ended) h->eof = 1;
    int buf_report = h->buffering && (got > 0 || h->eof), count = h->count, thr = h->threshold, announce = 0;
    if (h->buffering && (h->count >= h->threshold || h->eof)) {
        h->buffering = 0;
        announce = !h->announced && h->type == 0;
        h->announced = 1;
    }
    pthread_mutex_unlock(&h->mu);
    if (buf_report) post(CB_URLBUFFER, count, thr, type, NULL);
    if (announce) post(CB_URLEVENT, 0, 0, 0, NULL);
    release(h);
    return got;
}

JNIEXPORT jint FN(nplayFrame)(JNIEnv *env, jclass c, jlong hd, jint len, jbyteArray data) {
    (void)c;
    Handle *h = acquire(hd);
    int n = -1, stop = 0;
    if (h && h->stream && data) {
        int al = (*env)->GetArrayLength(env, data);
        unsigned char *buf = malloc((size_t)al + 1);
        pthread_mutex_lock(&h->mu);
        if (!buf || h->closed) n = -1;
        else if (h->buffering && !h->eof) n = 0;
        else {
            n = (len < al ? len : al);
            if (n > h->count) n = h->count;
            n -= n % OUT_FRAME;
            for (int i = 0; i < n; i++) buf[i] = h->ring[(h->head + i) % h->cap];
            h->head = (h->head + n) % h->cap; h->count -= n; h->played += n;
            if (n == 0 && h->eof) { n = -1; stop = !h->stop_sent; h->stop_sent = 1; }
            else if (n == 0) h->buffering = 1;           /* ran dry: buffer again */
        }
        pthread_mutex_unlock(&h->mu);
        if (buf && n > 0) pcm_out(env, h, data, buf, n);
        free(buf);
    }
    if (stop) post(CB_STOP, 0, 0, 0, NULL);
    release(h);
    return n;
}

JNIEXPORT jstring FN(nGetShoutcastTitle)(JNIEnv *env, jclass c) {
    (void)c;
    char s[512];
    pthread_mutex_lock(&g_mu); memcpy(s, g_title, sizeof s); pthread_mutex_unlock(&g_mu);
    return new_string(env, s);
}

JNIEXPORT jstring FN(nGetShoutcastURL)(JNIEnv *env, jclass c) {
    (void)c;
    char s[1024];
    pthread_mutex_lock(&g_mu); memcpy(s, g_url, sizeof s); pthread_mutex_unlock(&g_mu);
    return new_string(env, s);
}

JNIEXPORT jstring FN(nGetSoundCloudDuration)(JNIEnv *env, jclass c) {
    (void)c;
    char s[32];
    pthread_mutex_lock(&g_mu); memcpy(s, g_sc_duration, sizeof s); pthread_mutex_unlock(&g_mu);
    return new_string(env, s);
}

JNIEXPORT void FN(nsaveToDisk)(JNIEnv *env, jclass c, jlong hd, jstring jdir) {
    (void)c;
    Handle *h = acquire(hd);
    const char *dir = h && jdir ? (*env)->GetStringUTFChars(env, jdir, NULL) : NULL;
    if (dir) {
        char name[128], stamp[32];
        int k = 0;
        pthread_mutex_lock(&g_mu);
        const char *t = h->stream ? g_title : strrchr(h->path, '/') ? strrchr(h->path, '/') + 1 : h->path;
        for (; *t && k < 60; t++)
            if ((*t >= 'a' && *t <= 'z') || (*t >= 'A' && *t <= 'Z') || (*t >= '0' && *t <= '9') || *t == '-') name[k++] = *t;
            else if (k && name[k - 1] != '_') name[k++] = '_';
        pthread_mutex_unlock(&g_mu);
        while (k && name[k - 1] == '_') k--;
        name[k] = 0;
        time_t now = time(NULL);
        struct tm tmv;
        strftime(stamp, sizeof stamp, "%Y%m%d_%H%M%S", localtime_r(&now, &tmv));
        mkdir(dir, 0775);
        pthread_mutex_lock(&h->mu);
        save_stop(h);
        size_t dl = strlen(dir);
        snprintf(h->save_path, sizeof h->save_path, "%s%s%s_%s.wav", dir, dl && dir[dl - 1] == '/' ? "" : "/",
                 k ? name : "record", stamp);
        unsigned char hd44[44];
        wav_header(hd44, h->rate, h->ch, 0);
        if ((h->save = fopen(h->save_path, "wb")) && fwrite(hd44, 1, 44, h->save) != 44) { fclose(h->save); h->save = NULL; }
        h->save_bytes = 0;
        pthread_mutex_unlock(&h->mu);
        (*env)->ReleaseStringUTFChars(env, jdir, dir);
    }
    release(h);
}

JNIEXPORT void FN(nstopsaveToDisk)(JNIEnv *env, jclass c, jlong hd) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    if (h) { pthread_mutex_lock(&h->mu); save_stop(h); pthread_mutex_unlock(&h->mu); }
    release(h);
}

JNIEXPORT jint FN(ngetFifoBufferSize)(JNIEnv *env, jclass c, jlong hd) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    int n = h ? h->count : 0;
    release(h);
    return n;
}

JNIEXPORT void FN(nresetFIFOsize)(JNIEnv *env, jclass c, jlong hd) {
    (void)env; (void)c;
    Handle *h = acquire(hd);
    if (h) { pthread_mutex_lock(&h->mu); h->count = 0; h->head = 0; if (h->stream) h->buffering = 1; pthread_mutex_unlock(&h->mu); }
    release(h);
}

/* ---- settings kept as values ---- */
JNIEXPORT void FN(nEnableEQ)(JNIEnv *e, jclass c, jboolean on) { (void)e; (void)c; g_eq_on = on; }
JNIEXPORT jboolean FN(nsetEQbands)(JNIEnv *env, jclass c, jintArray bands) {
    (void)c;
    int n = bands ? (*env)->GetArrayLength(env, bands) : 0;
    pthread_mutex_lock(&g_mu);
    if (n > 0) (*env)->GetIntArrayRegion(env, bands, 0, n < 7 ? n : 7, g_eq);
    pthread_mutex_unlock(&g_mu);
    return JNI_TRUE;
}
JNIEXPORT jboolean FN(nresetEQbands)(JNIEnv *e, jclass c) { (void)e; (void)c; memset(g_eq, 0, sizeof g_eq); return JNI_TRUE; }
JNIEXPORT jint FN(ngetBandFrequency)(JNIEnv *e, jclass c, jint i) { (void)e; (void)c; return i >= 0 && i < 7 ? g_bands[i] : 0; }
JNIEXPORT void FN(nnormalize)(JNIEnv *e, jclass c, jboolean on) { (void)e; (void)c; g_norm_on = on; }
JNIEXPORT void FN(nsetDynamicNormalizeroptions)(JNIEnv *e, jclass c, jint peak, jint interval, jfloat factor,
                                                jdouble p1, jdouble p2, jboolean normalize) {
    (void)e; (void)c;
    g_norm_peak = peak; g_norm_interval = interval; g_norm_factor = factor;
    g_norm_p1 = p1; g_norm_p2 = p2; g_norm_opt = normalize;
}
JNIEXPORT void FN(nmixmode)(JNIEnv *e, jclass c, jboolean on) { (void)e; (void)c; g_mix_on = on; if (!on) g_mix_started = 0; }
JNIEXPORT void FN(nmixtime)(JNIEnv *e, jclass c, jint ms) { (void)e; (void)c; g_mix_ms = ms; }
JNIEXPORT jboolean FN(nismixStarted)(JNIEnv *e, jclass c) { (void)e; (void)c; return g_mix_started ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void FN(nsetFIFOsize)(JNIEnv *e, jclass c, jint sec) { (void)e; (void)c; g_fifo_sec = sec; }
JNIEXPORT void FN(nsetMaxAnalysisLength)(JNIEnv *e, jclass c, jint sec) { (void)e; (void)c; g_max_analysis_sec = sec; }

/* ---- library and handler ---- */
JNIEXPORT jboolean FN(ninitLib)(JNIEnv *env, jclass c, jstring dir, jboolean av) {
    (void)c; (void)av;
    const char *s = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
    pthread_mutex_lock(&g_mu);
    snprintf(g_cache, sizeof g_cache, "%s", s ? s : "");
    pthread_mutex_unlock(&g_mu);
    if (s) (*env)->ReleaseStringUTFChars(env, dir, s);
    return JNI_TRUE;
}

JNIEXPORT void FN(ncleanupLib)(JNIEnv *e, jclass c) { (void)e; (void)c; g_mix_started = 0; }

JNIEXPORT void FN(nsetPlaybackhandler)(JNIEnv *env, jclass c, jobject obj) {
    (void)c;
    jmethodID mids[CB_COUNT] = {0};
    jclass k = obj ? (*env)->GetObjectClass(env, obj) : NULL;
    for (int i = 0; k && i < CB_COUNT; i++) {
        mids[i] = (*env)->GetMethodID(env, k, CB_NAME[i], CB_SIG[i]);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    jobject ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_lock(&g_mu);
    jobject old = g_handler;
    g_handler = ref;
    memcpy(g_mid, mids, sizeof mids);
    pthread_mutex_unlock(&g_mu);
    if (old) (*env)->DeleteGlobalRef(env, old);
    if (k) (*env)->DeleteLocalRef(env, k);
}

JNIEXPORT void FN(nremovePlaybackhandler)(JNIEnv *env, jclass c) {
    (void)c;
    pthread_mutex_lock(&g_mu);
    jobject old = g_handler;
    g_handler = NULL;
    pthread_mutex_unlock(&g_mu);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

/* ---- analysis and fingerprint, read from the handle's own PCM ---- */
static int feed_from(Handle *h, int frames, long long limit) {
    int done = 0;
    unsigned char buf[4096 * 4];
    pthread_mutex_lock(&h->mu);
    while (done < frames && (limit <= 0 || h->feat_frames < limit)) {
        int want = frames - done < 4096 ? frames - done : 4096;
        if (limit > 0 && h->feat_frames + want > limit) want = (int)(limit - h->feat_frames);
        int n = read_frames(h, buf, want);
        if (n <= 0) break;
        feat_feed(&h->feat, buf, n);
        h->feat_frames += n;
        done += n;
    }
    pthread_mutex_unlock(&h->mu);
    return done;
}

static void feat_start(Handle *h) {
    pthread_mutex_lock(&h->mu);
    feat_reset(&h->feat, h->rate, h->ch);
    h->feat_frames = 0;
    h->res_ok = 0;
    pthread_mutex_unlock(&h->mu);
}

JNIEXPORT void FN(nAnalysisStart)(JNIEnv *e, jclass c, jlong hd) {
    (void)e; (void)c;
    Handle *h = acquire(hd);
    if (h) feat_start(h);
    release(h);
}

/* frames read and measured; 0 once the file (or the max analysis length) is done */
JNIEXPORT jint FN(nAnalysisProcess)(JNIEnv *e, jclass c, jlong hd, jint frames) {
    (void)e; (void)c;
    Handle *h = acquire(hd);
    int n = h ? feed_from(h, frames, (long long)g_max_analysis_sec * h->rate) : 0;
    release(h);
    return n;
}

JNIEXPORT void FN(nAnalysisFinish)(JNIEnv *e, jclass c, jlong hd) {
    (void)e; (void)c;
    Handle *h = acquire(hd);
    if (h) { pthread_mutex_lock(&h->mu); feat_analyse(&h->feat, &h->res); h->res_ok = 1; pthread_mutex_unlock(&h->mu); }
    release(h);
}

/* new SoundAnalyserResults(description, bpm, key name, danceability, key index) */
JNIEXPORT jobject FN(ngetAnalysisResult)(JNIEnv *env, jclass c, jlong hd) {
    (void)c;
    Handle *h = acquire(hd);
    jobject r = NULL;
    if (h) {
        char desc[200];
        pthread_mutex_lock(&h->mu);
        if (!h->res_ok) { feat_analyse(&h->feat, &h->res); h->res_ok = 1; }
        AnalysisResult a = h->res;
        pthread_mutex_unlock(&h->mu);
        snprintf(desc, sizeof desc, "tempo %.1f BPM, key %s, loudness %.1f dBFS, peak %.1f dBFS",
                 a.bpm, feat_keyname(a.key), a.loudness, a.peak);
        jclass k = (*env)->FindClass(env, "com/melnotec/service/SoundAnalyserResults");
        jmethodID init = k ? (*env)->GetMethodID(env, k, "<init>", "(Ljava/lang/String;FLjava/lang/String;FI)V") : NULL;
        if (init) r = (*env)->NewObject(env, k, init, new_string(env, desc), a.bpm, new_string(env, feat_keyname(a.key)), a.dance, a.key);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
    }
    release(h);
    return r;
}

JNIEXPORT void FN(nchromaprintstart)(JNIEnv *e, jclass c, jint rate, jint ch, jlong hd) {
    (void)e; (void)c; (void)rate; (void)ch;     /* the PCM comes from the handle, in its format */
    Handle *h = acquire(hd);
    if (h) feat_start(h);
    release(h);
}

JNIEXPORT jint FN(nchromaprintprocess)(JNIEnv *e, jclass c, jlong hd, jint frames) {
    (void)e; (void)c;
    Handle *h = acquire(hd);
    int n = h ? feed_from(h, frames, 0) : 0;
    release(h);
    return n;
}

JNIEXPORT void FN(nchromaprintfinish)(JNIEnv *e, jclass c, jlong hd) { (void)e; (void)c; (void)hd; }

JNIEXPORT jstring FN(nchromaprintgetFingerprint)(JNIEnv *env, jclass c, jlong hd) {
    (void)c;
    Handle *h = acquire(hd);
    char *s = NULL;
    if (h) { pthread_mutex_lock(&h->mu); s = feat_fingerprint(&h->feat); pthread_mutex_unlock(&h->mu); }
    release(h);
    jstring r = (*env)->NewStringUTF(env, s ? s : "");
    free(s);
    return r;
}

JNIEXPORT jintArray FN(nchromaprintgetRawFingerprint)(JNIEnv *env, jclass c, jlong hd) {
    (void)c;
    Handle *h = acquire(hd);
    jintArray r = NULL;
    if (h) {
        pthread_mutex_lock(&h->mu);
        if ((r = (*env)->NewIntArray(env, h->feat.fp_n)) && h->feat.fp_n)
            (*env)->SetIntArrayRegion(env, r, 0, h->feat.fp_n, (const jint *)h->feat.fp);
        pthread_mutex_unlock(&h->mu);
    }
    release(h);
    return r;
}

/* ---- buffer helpers ---- */
/* 16-bit stereo -> 16-bit mono; size is the input in bytes, the result the output in bytes */
JNIEXPORT jint FN(nconvert)(JNIEnv *env, jclass c, jbyteArray fm, jbyteArray to, jint size) {
    (void)c;
    if (!fm || !to) return 0;
    int in = (*env)->GetArrayLength(env, fm), out = (*env)->GetArrayLength(env, to);
    int frames = (size < in ? size : in) / 4;
    if (frames > out / 2) frames = out / 2;
    unsigned char *a = malloc((size_t)frames * 4 + 1), *b = malloc((size_t)frames * 2 + 1);
    if (a && b && frames > 0) {
        (*env)->GetByteArrayRegion(env, fm, 0, frames * 4, (jbyte *)a);
        for (int i = 0; i < frames; i++) {
            int m = ((short)le16(a + 4 * i) + (short)le16(a + 4 * i + 2)) / 2;
            b[2 * i] = m & 0xff; b[2 * i + 1] = (m >> 8) & 0xff;
        }
        (*env)->SetByteArrayRegion(env, to, 0, frames * 2, (const jbyte *)b);
    } else frames = 0;
    free(a); free(b);
    return frames * 2;
}

/* {RMS, peak} in dBFS of 16-bit little-endian samples */
JNIEXPORT jdoubleArray FN(ngetPowerDB)(JNIEnv *env, jclass c, jbyteArray wave) {
    (void)c;
    int n = wave ? (*env)->GetArrayLength(env, wave) / 2 : 0;
    double sum = 0, peak = 0, v[2];
    jbyte *p = n ? (*env)->GetByteArrayElements(env, wave, NULL) : NULL;
    for (int i = 0; p && i < n; i++) {
        double s = (short)le16((unsigned char *)p + 2 * i) / 32768.0;
        sum += s * s;
        if (fabs(s) > peak) peak = fabs(s);
    }
    if (p) (*env)->ReleaseByteArrayElements(env, wave, p, JNI_ABORT);
    v[0] = 10.0 * log10(n ? sum / n + 1e-12 : 1e-12);
    v[1] = 20.0 * log10(peak + 1e-6);
    jdoubleArray r = (*env)->NewDoubleArray(env, 2);
    if (r) (*env)->SetDoubleArrayRegion(env, r, 0, 2, v);
    return r;
}
