/* Stand-in for the app's native audio engine (liquiddecoder): tempo, key, loudness and a
 * fingerprint from plain measures of the PCM (energy envelope, Goertzel chroma). Not aubio, not
 * chromaprint: only a deterministic function of the audio, so equal audio gives equal results. */
#include <math.h>
#define FEAT_PI 3.14159265358979323846
#include <stdlib.h>
#include <string.h>
#include "analysis.h"

static const char *KEYS[24] = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
    "Cm", "C#m", "Dm", "D#m", "Em", "Fm", "F#m", "Gm", "G#m", "Am", "A#m", "Bm"};
static const double MAJOR[12] = {6.35, 2.23, 3.48, 2.33, 4.38, 4.09, 2.52, 5.19, 2.39, 3.66, 2.29, 2.88};
static const double MINOR[12] = {6.33, 2.68, 3.52, 5.38, 2.60, 3.53, 2.54, 4.75, 3.98, 2.69, 3.34, 3.17};

const char *feat_keyname(int key) { return key >= 0 && key < 24 ? KEYS[key] : ""; }

void feat_free(Features *f) {
    free(f->env); free(f->fp);
    f->env = NULL; f->fp = NULL; f->env_n = f->env_cap = f->fp_n = f->fp_cap = 0;
}

void feat_reset(Features *f, int rate, int ch) {
    feat_free(f);
    memset(f, 0, sizeof *f);
    f->rate = rate > 0 ? rate : 44100;
    f->ch = ch > 0 ? ch : 1;
    for (int i = 0; i < FEAT_NOTES; i++) {
        double hz = 110.0 * pow(2.0, i / 12.0);
        f->coef[i] = hz < f->rate / 2.0 ? 2.0 * cos(2.0 * FEAT_PI * hz / f->rate) : 0.0;
    }
}

static void *grow(void *p, int *cap, int need, size_t size) {
    if (need <= *cap) return p;
    int c = *cap ? *cap * 2 : 1024;
    while (c < need) c *= 2;
    void *q = realloc(p, (size_t)c * size);
    if (q) *cap = c;
    return q;
}

static void end_of_block(Features *f) {
    double chroma[12] = {0}, total = 0;
    for (int k = 0; k < FEAT_NOTES; k++) {
        if (f->coef[k] == 0.0) continue;
        double s1 = 0, s2 = 0, c = f->coef[k];
        for (int i = 0; i < FEAT_BLOCK; i++) {
            double w = 0.5 - 0.5 * cos(2.0 * FEAT_PI * i / (FEAT_BLOCK - 1));
            double s0 = f->blk[i] * w + c * s1 - s2;
            s2 = s1; s1 = s0;
        }
        chroma[(k + 9) % 12] += s1 * s1 + s2 * s2 - c * s1 * s2;   /* note 0 is A */
    }
    for (int i = 0; i < 12; i++) total += chroma[i];
    unsigned word = 0;
    double mean = 0;
    for (int j = 0; j < FEAT_BLOCK / FEAT_HOP; j++) mean += f->hop_e[j] / (FEAT_BLOCK / FEAT_HOP);
    for (int i = 0; i < 12; i++) {
        if (total > 0) chroma[i] /= total;
        f->chroma_sum[i] += chroma[i];
    }
    for (int i = 0; i < 12; i++) {
        if (chroma[i] > chroma[(i + 1) % 12]) word |= 1u << i;
        if (f->have_prev && chroma[i] > f->prev_chroma[i]) word |= 1u << (12 + i);
    }
    for (int j = 0; j < FEAT_BLOCK / FEAT_HOP; j++)
        if (f->hop_e[j] > mean) word |= 1u << (24 + j);
    memcpy(f->prev_chroma, chroma, sizeof chroma);
    f->have_prev = 1;
    unsigned *fp = grow(f->fp, &f->fp_cap, f->fp_n + 1, sizeof *fp);
    if (fp) { f->fp = fp; f->fp[f->fp_n++] = word; }
    f->blk_fill = 0;
    f->hop_idx = 0;
}

void feat_feed(Features *f, const unsigned char *p, int frames) {
    for (int n = 0; n < frames; n++) {
        double m = 0;
        for (int c = 0; c < f->ch; c++, p += 2) {
            double s = (short)(p[0] | p[1] << 8) / 32768.0;
            f->sumsq += s * s;
            if (fabs(s) > f->peak) f->peak = fabs(s);
            m += s;
        }
        m /= f->ch;
        f->frames++;
        f->blk[f->blk_fill++] = (float)m;
        f->hop_acc += (m - f->last) * (m - f->last);   /* high-passed: onsets rather than tones */
        f->last = m;
        if (++f->hop_fill == FEAT_HOP) {
            float *env = grow(f->env, &f->env_cap, f->env_n + 1, sizeof *env);
            if (env) { f->env = env; f->env[f->env_n++] = (float)log(f->hop_acc / FEAT_HOP + 1e-10); }
            f->hop_e[f->hop_idx++] = f->hop_acc;
            f->hop_acc = 0;
            f->hop_fill = 0;
        }
        if (f->blk_fill == FEAT_BLOCK) end_of_block(f);
    }
}

/* Tempo: autocorrelation of the onset strength (rise of log energy per hop) between 60 and
 * 200 BPM, weighted towards 120 BPM by one octave; danceability: height of that peak relative to
 * lag 0; key: Krumhansl-Schmuckler profiles against the summed chroma. */
void feat_analyse(const Features *f, AnalysisResult *r) {
    memset(r, 0, sizeof *r);
    r->loudness = f->frames ? (float)(10.0 * log10(f->sumsq / ((double)f->frames * f->ch) + 1e-12)) : -120.0f;
    r->peak = (float)(20.0 * log10(f->peak + 1e-6));
    int n = f->env_n;
    double hop = (double)FEAT_HOP / f->rate;
    int lmin = (int)floor(60.0 / (200.0 * hop)), lmax = (int)ceil(60.0 / (60.0 * hop));
    if (lmin < 1) lmin = 1;
    if (lmax > n / 2) lmax = n / 2;
    if (n > 8 && lmax > lmin + 1) {
        double *o = calloc((size_t)n, sizeof *o), mean = 0, r0 = 0, best = -1e30, *ac = calloc((size_t)lmax + 2, sizeof *ac);
        int bl = 0;
        if (!o || !ac) { free(o); free(ac); return; }
        for (int k = 1; k < n; k++) { o[k] = f->env[k] > f->env[k - 1] ? f->env[k] - f->env[k - 1] : 0; mean += o[k]; }
        mean /= n;
        for (int k = 0; k < n; k++) { o[k] -= mean; r0 += o[k] * o[k]; }
        r0 /= n;
        for (int l = lmin - 1; l <= lmax + 1 && l < n; l++) {
            double s = 0;
            if (l < 1) continue;
            for (int k = 0; k + l < n; k++) s += o[k] * o[k + l];
            ac[l] = s / (n - l);
        }
        for (int l = lmin; l <= lmax; l++) {
            double bpm = 60.0 / (l * hop), w = exp(-0.5 * pow(log2(bpm / 120.0), 2.0));
            if (ac[l] * w > best) { best = ac[l] * w; bl = l; }
        }
        if (bl > 0 && r0 > 0 && ac[bl] > 0) {
            double a = ac[bl - 1], b = ac[bl], c = ac[bl + 1], d = a - 2 * b + c, lag = bl;
            if (d < 0) lag += 0.5 * (a - c) / d;
            r->bpm = (float)(60.0 / (lag * hop));
            r->dance = (float)(b / r0 > 1 ? 1 : b / r0);
        }
        free(o); free(ac);
    }
    double cm = 0, best = -2;
    for (int i = 0; i < 12; i++) cm += f->chroma_sum[i] / 12;
    for (int key = 0; key < 24; key++) {
        const double *pr = key < 12 ? MAJOR : MINOR;
        double pm = 0, sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < 12; i++) pm += pr[i] / 12;
        for (int i = 0; i < 12; i++) {
            double x = f->chroma_sum[i] - cm, y = pr[((i - key % 12) + 12) % 12] - pm;
            sxy += x * y; sxx += x * x; syy += y * y;
        }
        double corr = sxx > 0 ? sxy / sqrt(sxx * syy) : -1;
        if (corr > best) { best = corr; r->key = key; }
    }
    if (best <= -1) r->key = -1;
}

char *feat_fingerprint(const Features *f) {
    static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    size_t nb = (size_t)f->fp_n * 4, o = 0;
    char *s = malloc(nb / 3 * 4 + 5);
    if (!s) return NULL;
    for (size_t i = 0; i < nb; i += 3) {
        unsigned v = 0; int k;
        for (k = 0; k < 3 && i + k < nb; k++) v |= ((f->fp[(i + k) / 4] >> (8 * ((i + k) % 4))) & 0xffu) << (16 - 8 * k);
        for (int j = 0; j <= k; j++) s[o++] = B64[(v >> (18 - 6 * j)) & 63];
    }
    s[o] = 0;
    return s;
}
