/* Stand-in for the app's native audio engine (liquiddecoder): simple measures of 16-bit PCM. */
#ifndef LIQUIDDECODER_ANALYSIS_H
#define LIQUIDDECODER_ANALYSIS_H

#define FEAT_HOP 512      /* frames per energy value of the onset envelope */
#define FEAT_BLOCK 4096   /* frames per chroma block, one fingerprint word each */
#define FEAT_NOTES 36     /* A2 (110 Hz) .. G#5 */

typedef struct {
    int rate, ch;
    double coef[FEAT_NOTES];
    float blk[FEAT_BLOCK]; int blk_fill;   /* mono samples of the current block */
    double hop_acc, last; int hop_fill; double hop_e[FEAT_BLOCK / FEAT_HOP]; int hop_idx;
    float *env; int env_n, env_cap;        /* log energy per hop */
    double sumsq, peak; long long frames;
    double chroma_sum[12], prev_chroma[12]; int have_prev;
    unsigned *fp; int fp_n, fp_cap;        /* one word per block */
} Features;

typedef struct { float bpm, dance, loudness, peak; int key; } AnalysisResult;

void feat_reset(Features *f, int rate, int ch);
void feat_feed(Features *f, const unsigned char *pcm_le16, int frames);
void feat_free(Features *f);
void feat_analyse(const Features *f, AnalysisResult *r);
const char *feat_keyname(int key);
char *feat_fingerprint(const Features *f);   /* malloc'd base64url of the words, little endian */

#endif
