/*
 * zcengine.c -- a stand-in for the native Chinese input engine (JNI library "zcengine") behind
 * cn.mivirix.engine.Libime. The real library is not available; this is a small but working
 * engine written for this project: it splits the typed keys into pinyin syllables (full pinyin,
 * T9 digits or shuangpin), looks words up in small text dictionaries shipped in
 * src/main/assets/libime/, ranks them by frequency, a word-pair table and what the user has
 * learned, and keeps the composition state (cursor, partial picks) that the Java side drives.
 *
 * Data files (UTF-8 text, one entry per line, fields separated by one TAB, '#' starts a comment
 * line, blank lines ignored):
 *   libime/sc.dict          system dictionary     reading<TAB>word<TAB>frequency
 *   libime/zc_lexicon.dict  extra lexicon         same format as sc.dict
 *       reading = pinyin syllables joined by '\'' (u-umlaut written v), e.g. ni'hao  你好  9000;
 *       frequency = a positive count (bigger = more common).
 *   libime/zh_CN.lm         word-pair model       word<TAB>next word<TAB>count
 *       used to score sentences assembled from several words; Java opens it with openFd, so the
 *       engine reads it from the "/proc/self/fd/N" path at the given offset and length (the apk
 *       stores *.lm uncompressed).
 *   libime/zh_CN.lm.predict prediction table      word<TAB>next word<TAB>count
 *       next-word suggestions after a commit (nativePredict).
 * Learning file (nativeSaveWeights / nativeLoadWeights), first line "# zcengine weights 1", then
 *   u<TAB>reading<TAB>word<TAB>count   a word or phrase the user picked, count times
 *   b<TAB>word<TAB>next word<TAB>count a word pair the user committed
 *   A different header or a malformed line makes nativeLoadWeights throw IllegalStateException.
 * Shared (server) weights file (nativeLoadServerWeights): lines word<TAB>reading<TAB>count (the
 * shared-picks format) or reading<TAB>word<TAB>count; loaded into the "server" dictionary.
 *
 * Every Libime call runs on one worker thread, so no locking is done. Strings returned to Java
 * are never null except nativeRepairResult.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

#define MAXIN 128          /* typed keys kept */
#define MAXWSYL 8          /* syllables in one dictionary word */
#define MAXDICT 8          /* dictionary slots: 0 system, 1 user, 2.. added */
#define MAXCW 32           /* words in one candidate */
#define MAXCSEG 64         /* syllable segments in one candidate */
#define MAXCAND 400        /* candidates kept per input */
#define MAXPICK 32
#define NSYLW 7            /* 64-bit words in a syllable set */
#define USER_BONUS 2.2     /* log-score bonus per learned pick (up to 3) */
#define PARTIAL_PEN 1.6    /* log-score penalty per abbreviated syllable */
#define LN10 2.302585092994046

/* ------------------------------------------------------------------------------------------ */
/* small helpers                                                                               */

static double zc_ln(double x) {
    if (x <= 0) return -1e9;
    int k = 0;
    while (x >= 2.0) { x *= 0.5; k++; }
    while (x < 1.0) { x *= 2.0; k--; }
    double y = (x - 1.0) / (x + 1.0), y2 = y * y, term = y, sum = 0;
    for (int i = 1; i < 60; i += 2) { sum += term / i; term *= y2; }
    return 2.0 * sum + k * 0.69314718055994530942;
}

static char *xstrdup(const char *s) {
    size_t n = strlen(s);
    char *r = malloc(n + 1);
    if (r) memcpy(r, s, n + 1);
    return r;
}

/* UTF-16 length of a UTF-8 string (what Java's String.length() will report). */
static int u16len(const char *s) {
    int n = 0;
    for (const unsigned char *p = (const unsigned char *)s; *p; p++) {
        if ((*p & 0xC0) != 0x80) n += (*p >= 0xF0) ? 2 : 1;
    }
    return n;
}

typedef struct { char *buf; size_t len, cap; } Sb;
static void sb_addn(Sb *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t c = b->cap ? b->cap * 2 : 64;
        while (c < b->len + n + 1) c *= 2;
        b->buf = realloc(b->buf, c);
        b->cap = c;
    }
    memcpy(b->buf + b->len, s, n);
    b->len += n;
    b->buf[b->len] = 0;
}
static void sb_add(Sb *b, const char *s) { sb_addn(b, s, strlen(s)); }
static void sb_addc(Sb *b, char c) { sb_addn(b, &c, 1); }
static char *sb_take(Sb *b) { if (!b->buf) return xstrdup(""); char *r = b->buf; b->buf = NULL; b->len = b->cap = 0; return r; }

/* string -> int map, open addressing */
typedef struct { char **keys; int *vals; int cap, n; } Map;
static uint32_t hash_str(const char *s) {
    uint32_t h = 2166136261u;
    while (*s) { h ^= (unsigned char)*s++; h *= 16777619u; }
    return h;
}
static void map_put(Map *m, const char *k, int v);
static void map_grow(Map *m) {
    Map o = *m;
    m->cap = o.cap ? o.cap * 2 : 256;
    m->n = 0;
    m->keys = calloc(m->cap, sizeof(char *));
    m->vals = calloc(m->cap, sizeof(int));
    for (int i = 0; i < o.cap; i++) if (o.keys[i]) { map_put(m, o.keys[i], o.vals[i]); free(o.keys[i]); }
    free(o.keys); free(o.vals);
}
static int map_find(const Map *m, const char *k) {   /* slot or -1 */
    if (!m->cap) return -1;
    uint32_t i = hash_str(k) & (m->cap - 1);
    while (m->keys[i]) {
        if (!strcmp(m->keys[i], k)) return (int)i;
        i = (i + 1) & (m->cap - 1);
    }
    return -1;
}
static int map_get(const Map *m, const char *k, int dflt) { int s = map_find(m, k); return s < 0 ? dflt : m->vals[s]; }
static void map_put(Map *m, const char *k, int v) {
    if ((m->n + 1) * 2 > m->cap) map_grow(m);
    uint32_t i = hash_str(k) & (m->cap - 1);
    while (m->keys[i]) {
        if (!strcmp(m->keys[i], k)) { m->vals[i] = v; return; }
        i = (i + 1) & (m->cap - 1);
    }
    m->keys[i] = xstrdup(k);
    m->vals[i] = v;
    m->n++;
}
static void map_free(Map *m) {
    for (int i = 0; i < m->cap; i++) free(m->keys[i]);
    free(m->keys); free(m->vals);
    memset(m, 0, sizeof *m);
}
static void map_clear(Map *m) { map_free(m); }

/* ------------------------------------------------------------------------------------------ */
/* the pinyin syllable inventory                                                               */

static const char *SYLLABLES =
    "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu ca cai can cang cao ce cen ceng "
    "cha chai chan chang chao che chen cheng chi chong chou chu chua chuai chuan chuang chui chun chuo ci cong cou cu "
    "cuan cui cun cuo da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo "
    "e ei en eng er fa fan fang fei fen feng fo fou fu ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan "
    "guang gui gun guo ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo ji jia jian "
    "jiang jiao jie jin jing jiong jiu ju juan jue jun ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan "
    "kuang kui kun kuo la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou lu luan lun "
    "luo lv lve ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu na nai nan nang nao ne nei "
    "nen neng ni nian niang niao nie nin ning niu nong nou nu nuan nuo nv nve o ou pa pai pan pang pao pei pen peng pi "
    "pian piao pie pin ping po pou pu qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun ran rang rao re ren "
    "reng ri rong rou ru rua ruan rui run ruo sa sai san sang sao se sen seng sha shai shan shang shao she shei shen "
    "sheng shi shou shu shua shuai shuan shuang shui shun shuo si song sou su suan sui sun suo ta tai tan tang tao te "
    "tei teng ti tian tiao tie ting tong tou tu tuan tui tun tuo wa wai wan wang wei wen weng wo wu xi xia xian xiang "
    "xiao xie xin xing xiong xiu xu xuan xue xun ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun za zai zan "
    "zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong zhou zhu zhua zhuai zhuan zhuang "
    "zhui zhun zhuo zi zong zou zu zuan zui zun zuo";

#define NSYL_MAX (NSYLW * 64)
static char g_syl[NSYL_MAX][8];
static char g_sylt9[NSYL_MAX][8];
static int g_nsyl;
static const char T9KEY[26] = {'2','2','2','3','3','3','4','4','4','5','5','5','6','6','6','7','7','7','7','8','8','8','9','9','9','9'};

static int cmp_syl(const void *a, const void *b) { return strcmp((const char *)a, (const char *)b); }

static void init_syllables(void) {
    if (g_nsyl) return;
    const char *p = SYLLABLES;
    while (*p) {
        while (*p == ' ') p++;
        const char *q = p;
        while (*q && *q != ' ') q++;
        if (q > p && g_nsyl < NSYL_MAX) { memcpy(g_syl[g_nsyl], p, q - p); g_syl[g_nsyl][q - p] = 0; g_nsyl++; }
        p = q;
    }
    qsort(g_syl, g_nsyl, sizeof g_syl[0], cmp_syl);
    for (int i = 0; i < g_nsyl; i++) {
        int j;
        for (j = 0; g_syl[i][j]; j++) g_sylt9[i][j] = T9KEY[g_syl[i][j] - 'a'];
        g_sylt9[i][j] = 0;
    }
}

static int syl_index_n(const char *s, int n) {
    char k[8];
    if (n <= 0 || n > 6) return -1;
    memcpy(k, s, n); k[n] = 0;
    char (*r)[8] = bsearch(k, g_syl, g_nsyl, sizeof g_syl[0], cmp_syl);
    return r ? (int)(r - g_syl) : -1;
}
static int syl_index(const char *s) { return syl_index_n(s, (int)strlen(s)); }

/* the initial consonant of a spelling: "zh", "b", or "" for a zero initial */
static int initial_len(const char *s) {
    if ((s[0] == 'z' || s[0] == 'c' || s[0] == 's') && s[1] == 'h') return 2;
    return strchr("bpmfdtnlgkhjqxrzcsyw", s[0]) && s[0] ? 1 : 0;
}
static int is_initial_n(const char *s, int n) {
    if (n == 2) return (s[0] == 'z' || s[0] == 'c' || s[0] == 's') && s[1] == 'h';
    return n == 1 && strchr("bpmfdtnlgkhjqxrzcsyw", s[0]) != NULL;
}

typedef struct { uint64_t b[NSYLW]; } SylSet;
static void ss_add(SylSet *s, int i) { s->b[i >> 6] |= 1ULL << (i & 63); }
static int ss_has(const SylSet *s, int i) { return i >= 0 && (s->b[i >> 6] >> (i & 63)) & 1; }
static int ss_empty(const SylSet *s) { for (int i = 0; i < NSYLW; i++) if (s->b[i]) return 0; return 1; }

/* ------------------------------------------------------------------------------------------ */
/* engine data                                                                                 */

typedef struct {
    char *text, *reading;
    short syl[MAXWSYL];
    unsigned char nsyl;
    unsigned char alive, phrase;
    float fq[MAXDICT];        /* frequency per dictionary slot, < 0 = absent */
    int user;                 /* times learned */
    double base;              /* ln probability from the dictionaries */
} Word;

typedef struct { char *a, *b; int count; } Pair;

typedef struct {
    short start, end;
    char kind;                /* 0 exact syllable, 1 abbreviation / unfinished, 2 stray key */
    SylSet set;
} Edge;

typedef struct {
    char s[MAXIN + 1];
    int n;
    Edge *edges; int nedges, capedges;
    int efirst[MAXIN + 2], ecount[MAXIN + 2];
} Lattice;

typedef struct {
    int w;
    short start, end, endx;
    char partials, nsyl;
    short edges[MAXWSYL], syls[MAXWSYL];
} Match;

typedef struct {
    char *text, *reading;
    int len;                  /* input keys consumed, counted from the end of the picked part */
    int kind;                 /* 0 word, 1 sentence, 2 the picked text itself */
    int pinned;
    double score;
    int nw; int words[MAXCW];
    int nseg; short edges[MAXCSEG], syls[MAXCSEG];
} Cand;

typedef struct {
    int from, to, candidx;
    char *text, *reading;
    int nw; int words[MAXCW];
} Pick;

typedef struct { int kind; int idx; char *key; } UndoEntry;   /* kind 0 word user++, 1 pair++ */

typedef struct Engine {
    Word *words; int nwords, capwords;
    Map wordmap;                              /* reading \1 text -> word */
    int **byfirst; int *nbyfirst, *capbyfirst; /* first syllable -> words */
    int ndicts;                               /* slots in use */
    int order[MAXDICT]; int norder;
    int serverdict;
    double total;
    double sylfreq[NSYL_MAX];

    Map lm;                                   /* a \1 b -> count (zh_CN.lm) */
    Pair *pred; int npred, cappred;           /* zh_CN.lm.predict */
    Map upairs;                               /* learned pairs a \1 b -> count */

    /* composition */
    int scheme;
    char input[MAXIN + 1]; int len, cursor;
    Pick picks[MAXPICK]; int npicks;
    char *context[4]; int ncontext;
    float touch[2]; int hastouch;

    /* fuzzy */
    int fz_sh, fz_ng, fz_legacy;
    char norm[NSYL_MAX][8];

    /* shuangpin */
    char sp_init[26][4];
    char sp_fin[26][6][6]; int sp_nfin[26];
    char sp_zero[32][8]; char sp_zerokeys[32][3]; int sp_nzero;
    int sp_loaded;

    /* key neighbours for typo repair */
    char neigh[26][12];

    /* cache of the current analysis */
    int dirty;
    Lattice lat;
    int restStart;
    Match *matches; int nmatches, capmatches;
    int mfirst[MAXIN + 2], mcount[MAXIN + 2];
    Cand cands[MAXCAND]; int ncands;
    int dispnext[MAXIN + 2];                  /* display path: edge index from each position */

    /* repair */
    char repair_for[MAXIN + 1];
    char *repair_best; double repair_score;

    UndoEntry *undo; int nundo, capundo;
} Engine;

static const char *DEFAULT_NEIGH[26] = {
    "qwsz", "vghn", "xdfv", "serfcx", "wsdr", "drtgvc", "ftyhbv", "gyujnb", "ujko", "huikmn",
    "jiolm", "kop", "njk", "bhjm", "iklp", "ol", "wa", "edft", "awedxz", "rfgy", "yhji", "cfgb",
    "qase", "zsdc", "tghu", "asx"};

/* ------------------------------------------------------------------------------------------ */
/* words and dictionaries                                                                      */

static void word_key(char *out, size_t n, const char *reading, const char *text) {
    snprintf(out, n, "%s\1%s", reading, text);
}

/* parses "ni'hao" into syllable ids; 0 when a syllable is unknown */
static int parse_reading(const char *r, short *out) {
    int n = 0;
    const char *p = r;
    while (*p) {
        const char *q = p;
        while (*q && *q != '\'') q++;
        int id = syl_index_n(p, (int)(q - p));
        if (id < 0 || n >= MAXWSYL) return 0;
        out[n++] = (short)id;
        p = *q ? q + 1 : q;
    }
    return n;
}

/* splits plain letters "nihao" into full syllables (fewest syllables), writing "ni'hao" */
static int split_letters(const char *s, char *out, size_t outn) {
    int n = (int)strlen(s);
    if (n == 0 || n > 60) return 0;
    int best[64], prev[64];
    for (int i = 0; i <= n; i++) best[i] = 1 << 20;
    best[0] = 0;
    for (int i = 0; i < n; i++) {
        if (best[i] >= (1 << 20)) continue;
        for (int l = 1; l <= 6 && i + l <= n; l++)
            if (syl_index_n(s + i, l) >= 0 && best[i] + 1 < best[i + l]) { best[i + l] = best[i] + 1; prev[i + l] = i; }
    }
    if (best[n] >= (1 << 20)) return 0;
    int cuts[64], nc = 0;
    for (int i = n; i > 0; i = prev[i]) cuts[nc++] = i;
    Sb b = {0};
    int at = 0;
    for (int k = nc - 1; k >= 0; k--) {
        if (at) sb_addc(&b, '\'');
        sb_addn(&b, s + at, cuts[k] - at);
        at = cuts[k];
    }
    snprintf(out, outn, "%s", b.buf);
    free(b.buf);
    return 1;
}

static int find_word(Engine *e, const char *reading, const char *text) {
    char key[1100];
    word_key(key, sizeof key, reading, text);
    return map_get(&e->wordmap, key, -1);
}

static int add_word(Engine *e, const char *reading, const char *text) {
    int w = find_word(e, reading, text);
    if (w >= 0) return w;
    short syl[MAXWSYL];
    int n = parse_reading(reading, syl);
    if (!n || !*text) return -1;
    if (e->nwords == e->capwords) {
        e->capwords = e->capwords ? e->capwords * 2 : 1024;
        e->words = realloc(e->words, e->capwords * sizeof(Word));
    }
    w = e->nwords++;
    Word *x = &e->words[w];
    memset(x, 0, sizeof *x);
    x->text = xstrdup(text);
    x->reading = xstrdup(reading);
    memcpy(x->syl, syl, n * sizeof(short));
    x->nsyl = (unsigned char)n;
    for (int d = 0; d < MAXDICT; d++) x->fq[d] = -1;
    char key[1100];
    word_key(key, sizeof key, reading, text);
    map_put(&e->wordmap, key, w);
    int f = syl[0];
    if (e->nbyfirst[f] == e->capbyfirst[f]) {
        e->capbyfirst[f] = e->capbyfirst[f] ? e->capbyfirst[f] * 2 : 8;
        e->byfirst[f] = realloc(e->byfirst[f], e->capbyfirst[f] * sizeof(int));
    }
    e->byfirst[f][e->nbyfirst[f]++] = w;
    return w;
}

static double word_freq(const Engine *e, const Word *x) {
    for (int i = 0; i < e->norder; i++) {
        int d = e->order[i];
        if (d >= 0 && d < MAXDICT && x->fq[d] >= 0) return x->fq[d];
    }
    double best = -1;
    for (int d = 0; d < MAXDICT; d++) if (x->fq[d] > best) best = x->fq[d];
    return best;
}

/* ln probability of a phrase built from dictionary words (used for learned phrases) */
static double phrase_base(Engine *e, const Word *x) {
    /* longest dictionary words first, matching text and syllables together */
    const char *t = x->text;
    int k = 0;
    double sum = 0;
    while (k < x->nsyl && *t) {
        int bestw = -1, bestn = 0;
        for (int i = 0; i < e->nbyfirst[x->syl[k]]; i++) {
            int w = e->byfirst[x->syl[k]][i];
            Word *y = &e->words[w];
            if (y->phrase || word_freq(e, y) < 0 || y->nsyl > x->nsyl - k || y->nsyl <= bestn) continue;
            if (memcmp(y->syl, x->syl + k, y->nsyl * sizeof(short))) continue;
            size_t tl = strlen(y->text);
            if (strncmp(t, y->text, tl)) continue;
            bestw = w; bestn = y->nsyl;
        }
        if (bestw < 0) { sum += zc_ln(0.5 / (e->total + 1)); k++; while (*t && ((unsigned char)*++t & 0xC0) == 0x80) {} continue; }
        sum += e->words[bestw].base;
        t += strlen(e->words[bestw].text);
        k += bestn;
    }
    return sum;
}

static void recompute(Engine *e) {
    double total = 0;
    for (int w = 0; w < e->nwords; w++) {
        Word *x = &e->words[w];
        double f = word_freq(e, x);
        if (f >= 0) total += f + 0.5;
    }
    if (total < 1) total = 1;
    e->total = total;
    for (int s = 0; s < g_nsyl; s++) e->sylfreq[s] = 0;
    for (int w = 0; w < e->nwords; w++) {
        Word *x = &e->words[w];
        double f = word_freq(e, x);
        x->alive = f >= 0 || x->user > 0;
        x->phrase = f < 0;
        if (f >= 0) {
            x->base = zc_ln((f + 0.5) / total);
            e->sylfreq[x->syl[0]] += x->nsyl == 1 ? f : f * 0.2;
        }
    }
    for (int w = 0; w < e->nwords; w++) {
        Word *x = &e->words[w];
        if (x->phrase && x->alive) x->base = phrase_base(e, x);
    }
    e->dirty = 1;
}

static double word_lnp(const Engine *e, int w) {
    const Word *x = &e->words[w];
    int u = x->user > 3 ? 3 : x->user;
    return x->base + USER_BONUS * u;
}

/* copies the next line of [*p, end) into line (cut to cap - 1 bytes, without its line end) and steps
   *p past it; skips blank lines and '#' comments; returns 0 at the end */
static int next_line(const char **p, const char *end, char *line, size_t cap) {
    while (*p < end) {
        const char *nl = memchr(*p, '\n', end - *p);
        if (!nl) nl = end;
        size_t ll = nl - *p;
        if (ll >= cap) ll = cap - 1;
        memcpy(line, *p, ll); line[ll] = 0;
        *p = nl + 1;
        if (ll && line[ll - 1] == '\r') line[--ll] = 0;
        if (ll && line[0] != '#') return 1;
    }
    return 0;
}

/* parses "reading TAB word TAB freq" lines into dictionary slot d */
static void load_dict_text(Engine *e, const char *data, size_t n, int d) {
    const char *p = data, *end = data + n;
    char line[512];
    while (next_line(&p, end, line, sizeof line)) {
        char *f1 = line, *f2 = strchr(f1, '\t');
        if (!f2) continue;
        *f2++ = 0;
        char *f3 = strchr(f2, '\t');
        double freq = 1;
        if (f3) { *f3++ = 0; freq = strtod(f3, NULL); }
        if (freq <= 0) freq = 1;
        int w = add_word(e, f1, f2);
        if (w >= 0 && e->words[w].fq[d] < freq) e->words[w].fq[d] = (float)freq;
    }
}

/* "a TAB b TAB count" lines */
static void load_pairs_text(Engine *e, const char *data, size_t n, int into_pred) {
    const char *p = data, *end = data + n;
    char line[512];
    while (next_line(&p, end, line, sizeof line)) {
        char *a = line, *b = strchr(a, '\t');
        if (!b) continue;
        *b++ = 0;
        char *c = strchr(b, '\t');
        int count = 1;
        if (c) { *c++ = 0; count = atoi(c); }
        if (count <= 0) count = 1;
        if (into_pred) {
            if (e->npred == e->cappred) {
                e->cappred = e->cappred ? e->cappred * 2 : 256;
                e->pred = realloc(e->pred, e->cappred * sizeof(Pair));
            }
            e->pred[e->npred].a = xstrdup(a);
            e->pred[e->npred].b = xstrdup(b);
            e->pred[e->npred].count = count;
            e->npred++;
        } else {
            char key[1100];
            snprintf(key, sizeof key, "%s\1%s", a, b);
            map_put(&e->lm, key, map_get(&e->lm, key, 0) + count);
        }
    }
}

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                 */

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static Engine *get_engine(JNIEnv *env, jlong ptr) {
    if (!ptr) { throw_new(env, "java/lang/IllegalStateException", "zcengine: released handle"); return NULL; }
    return (Engine *)(intptr_t)ptr;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return xstrdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = xstrdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jobjectArray mk_strarr(JNIEnv *env, char **items, int n) {
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    if (!sc) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, n, sc, NULL);
    if (!arr) return NULL;
    for (int i = 0; i < n; i++) {
        jstring js = (*env)->NewStringUTF(env, items[i] ? items[i] : "");
        if (!js) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, js);
        (*env)->DeleteLocalRef(env, js);
    }
    return arr;
}

/* reads String[] into malloc'd C strings; returns count, -1 on failure */
static int get_strarr(JNIEnv *env, jobjectArray arr, char ***out) {
    *out = NULL;
    if (!arr) return 0;
    int n = (*env)->GetArrayLength(env, arr);
    char **v = calloc(n ? n : 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, arr, i);
        v[i] = jstr(env, s);
        if (s) (*env)->DeleteLocalRef(env, s);
        if (!v[i]) { for (int j = 0; j < i; j++) free(v[j]); free(v); return -1; }
    }
    *out = v;
    return n;
}
static void free_strs(char **v, int n) { for (int i = 0; i < n; i++) free(v[i]); free(v); }

/* reads a whole asset through AssetManager.open(String) -> InputStream.read(byte[]) */
static char *read_asset(JNIEnv *env, jobject am, const char *path, size_t *outn) {
    jclass amc = (*env)->GetObjectClass(env, am);
    jmethodID mopen = (*env)->GetMethodID(env, amc, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    if (!mopen) return NULL;
    jstring jp = (*env)->NewStringUTF(env, path);
    jobject in = (*env)->CallObjectMethod(env, am, mopen, jp);
    (*env)->DeleteLocalRef(env, jp);
    if ((*env)->ExceptionCheck(env) || !in) return NULL;
    jclass isc = (*env)->GetObjectClass(env, in);
    jmethodID mread = (*env)->GetMethodID(env, isc, "read", "([B)I");
    jmethodID mclose = (*env)->GetMethodID(env, isc, "close", "()V");
    if (!mread || !mclose) return NULL;
    jbyteArray buf = (*env)->NewByteArray(env, 16384);
    if (!buf) return NULL;
    Sb b = {0};
    sb_addn(&b, "", 0);
    for (;;) {
        jint r = (*env)->CallIntMethod(env, in, mread, buf);
        if ((*env)->ExceptionCheck(env)) { free(b.buf); return NULL; }
        if (r < 0) break;
        if (r == 0) continue;
        char tmp[16384];
        (*env)->GetByteArrayRegion(env, buf, 0, r, (jbyte *)tmp);
        sb_addn(&b, tmp, (size_t)r);
    }
    (*env)->CallVoidMethod(env, in, mclose);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, buf);
    (*env)->DeleteLocalRef(env, in);
    *outn = b.len;
    return b.buf;
}

/* reads len bytes at off from a path (the /proc/self/fd/N path Java hands over) */
static char *read_region(const char *path, long long off, long long len, size_t *outn) {
    int fd = open(path, O_RDONLY);
    if (fd < 0) return NULL;
    if (len < 0) {
        struct stat st;
        if (fstat(fd, &st) < 0) { close(fd); return NULL; }
        len = st.st_size - off;
    }
    if (len < 0 || len > (64LL << 20)) { close(fd); return NULL; }
    char *buf = malloc((size_t)len + 1);
    long long got = 0;
    while (got < len) {
        ssize_t r = pread(fd, buf + got, (size_t)(len - got), (off_t)(off + got));
        if (r <= 0) break;
        got += r;
    }
    close(fd);
    if (got != len) { free(buf); return NULL; }
    buf[len] = 0;
    *outn = (size_t)len;
    return buf;
}

static char *read_file(const char *path, size_t *outn, int *err) {
    FILE *f = fopen(path, "rb");
    if (!f) { *err = errno; return NULL; }
    Sb b = {0};
    sb_addn(&b, "", 0);
    char tmp[8192];
    size_t r;
    while ((r = fread(tmp, 1, sizeof tmp, f)) > 0) sb_addn(&b, tmp, r);
    int bad = ferror(f);
    fclose(f);
    if (bad) { free(b.buf); *err = EIO; return NULL; }
    *outn = b.len;
    *err = 0;
    return b.buf;
}

static void mkdirs_for(const char *path) {
    char tmp[1024];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(tmp, 0700); *p = '/'; }
    }
}

/* ------------------------------------------------------------------------------------------ */
/* fuzzy pinyin                                                                                */

/* normal form used for comparison: with fuzzy options, zh/z, ch/c, sh/s (sh), -ang/-an, -eng/-en,
 * -ing/-in (ng), and the southern n/l, f/h, r/l (legacy) compare equal. full = the spelling is a
 * whole syllable (the ng rule only applies then). */
static void norm_str(const Engine *e, const char *s, int n, int full, char *out) {
    char t[16];
    if (n > 12) n = 12;
    memcpy(t, s, n); t[n] = 0;
    int i = 0, o = 0;
    if (e->fz_sh && (t[0] == 'z' || t[0] == 'c' || t[0] == 's') && t[1] == 'h') { out[o++] = t[0]; i = 2; }
    else if (e->fz_legacy && (t[0] == 'n' || t[0] == 'r')) { out[o++] = 'l'; i = 1; }
    else if (e->fz_legacy && t[0] == 'f') { out[o++] = 'h'; i = 1; }
    for (; i < n; i++) out[o++] = t[i];
    out[o] = 0;
    if (full && e->fz_ng && o >= 3 && out[o - 1] == 'g' && out[o - 2] == 'n' && out[o - 3] != 'o' && o - 3 >= 0) {
        int v = o - 3;
        if (out[v] == 'a' || out[v] == 'e' || out[v] == 'i') out[--o] = 0;
    }
}

static void update_norms(Engine *e) {
    for (int i = 0; i < g_nsyl; i++) norm_str(e, g_syl[i], (int)strlen(g_syl[i]), 1, e->norm[i]);
    e->dirty = 1;
}

/* adds every syllable equal to a member under the fuzzy rules */
static void expand_fuzzy(const Engine *e, SylSet *s) {
    if (!e->fz_sh && !e->fz_ng && !e->fz_legacy) return;
    SylSet orig = *s;
    for (int i = 0; i < g_nsyl; i++) {
        if (!ss_has(&orig, i)) continue;
        for (int j = 0; j < g_nsyl; j++)
            if (!ss_has(s, j) && !strcmp(e->norm[i], e->norm[j])) ss_add(s, j);
    }
}

/* ------------------------------------------------------------------------------------------ */
/* lattice: the typed keys split into syllable spans                                           */

static void lat_add(Lattice *L, int start, int end, int kind, const SylSet *set) {
    if (L->nedges == L->capedges) {
        L->capedges = L->capedges ? L->capedges * 2 : 256;
        L->edges = realloc(L->edges, L->capedges * sizeof(Edge));
    }
    Edge *x = &L->edges[L->nedges++];
    x->start = (short)start; x->end = (short)end; x->kind = (char)kind;
    if (set) x->set = *set; else memset(&x->set, 0, sizeof x->set);
    L->ecount[start]++;
}

static int seg_end(const Lattice *L, int i) {
    while (i < L->n && L->s[i] != '\'') i++;
    return i;
}

static int sp_decode(const Engine *e, char k1, char k2, SylSet *out) {
    memset(out, 0, sizeof *out);
    char keys[3] = {k1, k2, 0};
    for (int z = 0; z < e->sp_nzero; z++)
        if (!strcmp(e->sp_zerokeys[z], keys)) { int id = syl_index(e->sp_zero[z]); if (id >= 0) ss_add(out, id); }
    char ini[4] = {0};
    if (k1 >= 'a' && k1 <= 'z' && e->sp_init[k1 - 'a'][0]) snprintf(ini, sizeof ini, "%s", e->sp_init[k1 - 'a']);
    else if (strchr("bpmfdtnlgkhjqxrzcsyw", k1)) { ini[0] = k1; ini[1] = 0; }
    if (ini[0] && k2 >= 'a' && k2 <= 'z') {
        int f = k2 - 'a';
        for (int j = 0; j < e->sp_nfin[f]; j++) {
            char sy[12];
            snprintf(sy, sizeof sy, "%s%s", ini, e->sp_fin[f][j]);
            int id = syl_index(sy);
            if (id < 0 && strchr(sy, 'v') && strchr("jqxy", ini[0])) {
                for (char *c = sy; *c; c++) if (*c == 'v') *c = 'u';
                id = syl_index(sy);
            }
            if (id >= 0) ss_add(out, id);
        }
    }
    if (!ini[0] && ss_empty(out)) {
        int id = syl_index_n(keys, 2);
        if (id >= 0) ss_add(out, id);
        id = syl_index_n(keys, 1);
        if (id >= 0 && k1 == k2) ss_add(out, id);
    }
    expand_fuzzy(e, out);
    return !ss_empty(out);
}

static void build_lattice(const Engine *e, Lattice *L, const char *s, int n, int scheme) {
    memcpy(L->s, s, n); L->s[n] = 0; L->n = n;
    L->nedges = 0;
    memset(L->efirst, 0, sizeof L->efirst);
    memset(L->ecount, 0, sizeof L->ecount);
    if (scheme == 2 && !e->sp_loaded) scheme = 0;
    for (int i = 0; i < n; i++) {
        L->efirst[i] = L->nedges;
        if (s[i] == '\'') continue;
        int se = seg_end(L, i);
        int has_exact = 0;
        SylSet set;
        if (scheme == 1) {
            for (int l = 1; l <= 6 && i + l <= se; l++) {
                memset(&set, 0, sizeof set);
                for (int t = 0; t < g_nsyl; t++)
                    if ((int)strlen(g_sylt9[t]) == l && !strncmp(g_sylt9[t], s + i, l)) ss_add(&set, t);
                if (!ss_empty(&set)) { expand_fuzzy(e, &set); lat_add(L, i, i + l, 0, &set); has_exact = 1; }
            }
            for (int l = 1; l <= 6 && i + l <= se; l++) {
                if (!(i + l == se || (l == 1 && !has_exact))) continue;
                memset(&set, 0, sizeof set);
                for (int t = 0; t < g_nsyl; t++)
                    if ((int)strlen(g_sylt9[t]) > l && !strncmp(g_sylt9[t], s + i, l)) ss_add(&set, t);
                if (!ss_empty(&set)) lat_add(L, i, i + l, 1, &set);
            }
        } else if (scheme == 2) {
            if (i + 2 <= se && sp_decode(e, s[i], s[i + 1], &set)) { lat_add(L, i, i + 2, 0, &set); has_exact = 1; }
            if (i + 1 == se || (!has_exact && i + 2 > se)) {
                memset(&set, 0, sizeof set);
                char ini[4] = {0};
                char k = s[i];
                if (k >= 'a' && k <= 'z' && e->sp_init[k - 'a'][0]) snprintf(ini, sizeof ini, "%s", e->sp_init[k - 'a']);
                else { ini[0] = k; ini[1] = 0; }
                int il = (int)strlen(ini);
                for (int t = 0; t < g_nsyl; t++) {
                    int tl = initial_len(g_syl[t]);
                    if (il == 1 && strchr("aeo", ini[0])) { if (tl == 0 && g_syl[t][0] == ini[0]) ss_add(&set, t); }
                    else if (tl == il && !strncmp(g_syl[t], ini, il)) ss_add(&set, t);
                }
                if (!ss_empty(&set)) lat_add(L, i, i + 1, 1, &set);
            }
        } else {
            for (int l = 1; l <= 6 && i + l <= se; l++) {
                char nm[16];
                norm_str(e, s + i, l, 1, nm);
                memset(&set, 0, sizeof set);
                for (int t = 0; t < g_nsyl; t++) if (!strcmp(e->norm[t], nm)) ss_add(&set, t);
                if (!ss_empty(&set)) { lat_add(L, i, i + l, 0, &set); has_exact = 1; }
            }
            for (int l = 1; l <= 6 && i + l <= se; l++) {
                if (!(i + l == se || (is_initial_n(s + i, l) && !has_exact))) continue;
                char nm[16], tn[16];
                norm_str(e, s + i, l, 0, nm);
                int nl = (int)strlen(nm);
                memset(&set, 0, sizeof set);
                for (int t = 0; t < g_nsyl; t++) {
                    norm_str(e, g_syl[t], (int)strlen(g_syl[t]), 0, tn);
                    if ((int)strlen(tn) > nl && !strncmp(tn, nm, nl)) ss_add(&set, t);
                }
                if (!ss_empty(&set)) lat_add(L, i, i + l, 1, &set);
            }
        }
        if (L->nedges == L->efirst[i]) lat_add(L, i, i + 1, 2, NULL);
    }
    L->efirst[n] = L->nedges;
}

static int skip_ap(const Lattice *L, int p) {
    while (p < L->n && L->s[p] == '\'') p++;
    return p;
}

/* ------------------------------------------------------------------------------------------ */
/* matching words against the lattice                                                          */

static void add_match(Engine *e, const Match *m) {
    /* keep one match per (word, end): the one with fewer abbreviations */
    for (int i = e->mfirst[m->start]; i < e->nmatches; i++) {
        Match *o = &e->matches[i];
        if (o->w == m->w && o->end == m->end) {
            if (m->partials < o->partials) *o = *m;
            return;
        }
    }
    if (e->nmatches == e->capmatches) {
        e->capmatches = e->capmatches ? e->capmatches * 2 : 512;
        e->matches = realloc(e->matches, e->capmatches * sizeof(Match));
    }
    e->matches[e->nmatches++] = *m;
}

static void match_rec(Engine *e, const Lattice *L, const Word *x, Match *m, int k, int p) {
    if (k == x->nsyl) {
        m->end = (short)p;
        m->endx = (short)skip_ap(L, p);
        m->nsyl = (char)k;
        add_match(e, m);
        return;
    }
    p = skip_ap(L, p);
    if (p >= L->n) return;
    for (int j = L->efirst[p]; j < L->efirst[p] + L->ecount[p]; j++) {
        const Edge *ed = &L->edges[j];
        if (ed->kind == 2 || !ss_has(&ed->set, x->syl[k])) continue;
        m->edges[k] = (short)j;
        m->syls[k] = x->syl[k];
        int sp = m->partials;
        m->partials += ed->kind == 1;
        match_rec(e, L, x, m, k + 1, ed->end);
        m->partials = (char)sp;
    }
}

static void match_all(Engine *e, const Lattice *L) {
    e->nmatches = 0;
    for (int p = 0; p <= L->n; p++) {
        e->mfirst[p] = e->nmatches;
        e->mcount[p] = 0;
        if (p == L->n || L->s[p] == '\'') continue;
        SylSet firsts;
        memset(&firsts, 0, sizeof firsts);
        for (int j = L->efirst[p]; j < L->efirst[p] + L->ecount[p]; j++)
            for (int b = 0; b < NSYLW; b++) firsts.b[b] |= L->edges[j].set.b[b];
        for (int s = 0; s < g_nsyl; s++) {
            if (!ss_has(&firsts, s)) continue;
            for (int i = 0; i < e->nbyfirst[s]; i++) {
                int w = e->byfirst[s][i];
                if (!e->words[w].alive) continue;
                Match m;
                memset(&m, 0, sizeof m);
                m.w = w; m.start = (short)p;
                match_rec(e, L, &e->words[w], &m, 0, p);
            }
        }
        e->mcount[p] = e->nmatches - e->mfirst[p];
    }
}

static double pair_bonus(const Engine *e, const char *a, const char *b) {
    if (!a || !*a) return 0;
    char key[1100];
    snprintf(key, sizeof key, "%s\1%s", a, b);
    int c = map_get(&e->lm, key, 0) + 3 * map_get(&e->upairs, key, 0);
    return c > 0 ? 1.0 + 0.4 * zc_ln((double)c) : 0;
}

static double match_score(const Engine *e, const Match *m) {
    return word_lnp(e, m->w) - PARTIAL_PEN * m->partials;
}

/* ------------------------------------------------------------------------------------------ */
/* candidates                                                                                  */

static void free_cands(Engine *e) {
    for (int i = 0; i < e->ncands; i++) { free(e->cands[i].text); free(e->cands[i].reading); }
    e->ncands = 0;
}

static void cand_from_match(Engine *e, Cand *c, const Match *m) {
    memset(c, 0, sizeof *c);
    const Word *x = &e->words[m->w];
    c->text = xstrdup(x->text);
    c->reading = xstrdup(x->reading);
    c->len = m->endx;
    c->kind = 0;
    c->pinned = x->user > 0;
    c->score = match_score(e, m);
    c->nw = 1; c->words[0] = m->w;
    c->nseg = m->nsyl;
    memcpy(c->edges, m->edges, m->nsyl * sizeof(short));
    memcpy(c->syls, m->syls, m->nsyl * sizeof(short));
}

static int cmp_cand(const void *a, const void *b) {
    const Cand *x = a, *y = b;
    if (x->len != y->len) return y->len - x->len;
    if (x->score != y->score) return y->score > x->score ? 1 : -1;
    return x->kind - y->kind;
}

static const char *context_word(const Engine *e) {
    if (!e->ncontext) return NULL;
    return e->context[e->ncontext - 1];
}

/* best sentence from position p0 (Viterbi over word matches); fills c, returns 1 when it has
 * two or more words */
static int best_sentence(Engine *e, const Lattice *L, int p0, Cand *c) {
    int n = L->n;
    double f[MAXIN + 2];
    int bp[MAXIN + 2], from[MAXIN + 2], nwords[MAXIN + 2];
    for (int i = 0; i <= n; i++) { f[i] = -1e18; bp[i] = -2; from[i] = -1; nwords[i] = 0; }
    f[p0] = 0; bp[p0] = -1;
    for (int p = p0; p < n; p++) {
        if (f[p] <= -1e17) continue;
        if (L->s[p] == '\'') {
            if (f[p] > f[p + 1]) { f[p + 1] = f[p]; bp[p + 1] = -3; from[p + 1] = p; nwords[p + 1] = nwords[p]; }
            continue;
        }
        /* previous word for the pair bonus */
        const char *prev = NULL;
        int q = p;
        while (q > p0 && bp[q] == -3) q = from[q];
        if (bp[q] >= 0) prev = e->words[e->matches[bp[q]].w].text;
        else prev = context_word(e);
        for (int i = e->mfirst[p]; i < e->mfirst[p] + e->mcount[p]; i++) {
            const Match *m = &e->matches[i];
            double s = f[p] + match_score(e, m) + pair_bonus(e, prev, e->words[m->w].text);
            if (s > f[m->end]) { f[m->end] = s; bp[m->end] = i; from[m->end] = p; nwords[m->end] = nwords[p] + 1; }
        }
    }
    int end = n;
    while (end > p0 && f[end] <= -1e17) end--;      /* the farthest point any sentence reaches */
    if (end <= p0 || nwords[end] < 2) return 0;      /* one word is offered as a word already */
    /* walk back */
    int stack[MAXIN + 2], ns = 0;
    for (int p = end; p > p0; p = from[p]) if (bp[p] >= 0) stack[ns++] = bp[p];
    memset(c, 0, sizeof *c);
    Sb t = {0}, r = {0};
    for (int k = ns - 1; k >= 0; k--) {
        const Match *m = &e->matches[stack[k]];
        const Word *x = &e->words[m->w];
        sb_add(&t, x->text);
        if (r.len) sb_addc(&r, '\'');
        sb_add(&r, x->reading);
        if (c->nw < MAXCW) c->words[c->nw++] = m->w;
        for (int j = 0; j < m->nsyl && c->nseg < MAXCSEG; j++) { c->edges[c->nseg] = m->edges[j]; c->syls[c->nseg++] = m->syls[j]; }
    }
    c->text = sb_take(&t);
    c->reading = sb_take(&r);
    c->len = skip_ap(L, end);
    c->kind = 1;
    c->score = f[end];
    return 1;
}

/* display path: fewest abbreviations and strays, then fewest segments */
static void display_path(Engine *e, const Lattice *L) {
    int n = L->n;
    int cost[MAXIN + 2];
    cost[n] = 0; e->dispnext[n] = -1;
    for (int p = n - 1; p >= 0; p--) {
        e->dispnext[p] = -1;
        if (L->s[p] == '\'') { cost[p] = cost[p + 1]; continue; }
        cost[p] = 1 << 28;
        for (int j = L->efirst[p]; j < L->efirst[p] + L->ecount[p]; j++) {
            const Edge *ed = &L->edges[j];
            int c = cost[ed->end] + (ed->kind == 0 ? 10 : ed->kind == 1 ? 25 : 1000);
            if (c < cost[p]) { cost[p] = c; e->dispnext[p] = j; }
        }
    }
}

static void rest_string(const Engine *e, int *start) {
    int s = e->npicks ? e->picks[e->npicks - 1].to : 0;
    *start = s;
}

static void analyse(Engine *e) {
    if (!e->dirty) return;
    e->dirty = 0;
    free_cands(e);
    int rs;
    rest_string(e, &rs);
    e->restStart = rs;
    build_lattice(e, &e->lat, e->input + rs, e->len - rs, e->scheme);
    const Lattice *L = &e->lat;
    match_all(e, L);
    display_path(e, L);
    if (L->n == 0) {
        if (e->npicks) {
            Cand *c = &e->cands[e->ncands++];
            memset(c, 0, sizeof *c);
            Sb t = {0}, r = {0};
            for (int i = 0; i < e->npicks; i++) {
                sb_add(&t, e->picks[i].text);
                if (r.len) sb_addc(&r, '\'');
                sb_add(&r, e->picks[i].reading);
            }
            c->text = sb_take(&t); c->reading = sb_take(&r);
            c->kind = 2; c->len = 0;
        }
        return;
    }
    int p0 = skip_ap(L, 0);
    Cand *pool = malloc(sizeof(Cand) * (e->mcount[p0] + 1));
    int np = 0;
    if (best_sentence(e, L, p0, &pool[np])) np++;
    for (int i = e->mfirst[p0]; i < e->mfirst[p0] + e->mcount[p0]; i++) cand_from_match(e, &pool[np++], &e->matches[i]);
    qsort(pool, np, sizeof(Cand), cmp_cand);
    for (int i = 0; i < np; i++) {
        int dup = 0;
        for (int j = 0; j < e->ncands && !dup; j++) dup = !strcmp(e->cands[j].text, pool[i].text);
        if (dup || e->ncands >= MAXCAND) { free(pool[i].text); free(pool[i].reading); continue; }
        e->cands[e->ncands++] = pool[i];
    }
    free(pool);
}

/* ------------------------------------------------------------------------------------------ */
/* preedit                                                                                     */

static void selected_text(const Engine *e, Sb *b) {
    for (int i = 0; i < e->npicks; i++) sb_add(b, e->picks[i].text);
}

/* letters shown for an edge; t9 = one letter per digit */
static void edge_label(const Engine *e, const Lattice *L, int j, int syl, int t9, char *out) {
    const Edge *ed = &L->edges[j];
    int l = ed->end - ed->start;
    int scheme = e->scheme == 2 && !e->sp_loaded ? 0 : e->scheme;
    if (ed->kind == 2) { memcpy(out, L->s + ed->start, l); out[l] = 0; return; }
    if (scheme == 0 && !t9) { memcpy(out, L->s + ed->start, l); out[l] = 0; return; }
    /* choose a syllable: the given one when it fits, else the most frequent of the edge */
    int best = -1;
    if (syl >= 0 && (scheme != 1 || (int)strlen(g_sylt9[syl]) >= l) &&
        (scheme != 1 || !strncmp(g_sylt9[syl], L->s + ed->start, l))) best = syl;
    if (best < 0) {
        double bf = -1;
        for (int t = 0; t < g_nsyl; t++) {
            if (!ss_has(&ed->set, t)) continue;
            if (scheme == 1 && ((int)strlen(g_sylt9[t]) < l || strncmp(g_sylt9[t], L->s + ed->start, l))) continue;
            if (e->sylfreq[t] > bf) { bf = e->sylfreq[t]; best = t; }
        }
    }
    if (best < 0) { memcpy(out, L->s + ed->start, l); out[l] = 0; return; }
    if (scheme == 1) { memcpy(out, g_syl[best], l); out[l] = 0; return; }
    if (ed->kind == 1) {
        /* shuangpin abbreviation: show the initial */
        int il = initial_len(g_syl[best]);
        if (il == 0) il = 1;
        memcpy(out, g_syl[best], il); out[il] = 0;
        return;
    }
    strcpy(out, g_syl[best]);
}

/* builds the preedit: picked text, then the rest in syllables; candidate ci (or -1) decides the
 * split of the part it covers. pos16[k] = preedit offset for rest position k. */
static char *build_preedit(Engine *e, int ci, int t9, int *pos16) {
    analyse(e);
    const Lattice *L = &e->lat;
    Sb b = {0};
    sb_addn(&b, "", 0);
    selected_text(e, &b);
    int base = u16len(b.buf);
    char sep = t9 ? ' ' : '\'';
    int p = 0, seg = 0, k = 0;
    (void)base;
    const Cand *c = (ci >= 0 && ci < e->ncands && e->cands[ci].kind != 2) ? &e->cands[ci] : NULL;
    while (p < L->n) {
        if (L->s[p] == '\'') {
            if (pos16) pos16[p] = u16len(b.buf);
            sb_addc(&b, '\'');
            p++;
            seg = 0;
            continue;
        }
        int j, syl = -1;
        if (c && k < c->nseg && L->edges[c->edges[k]].start == p) { j = c->edges[k]; syl = c->syls[k]; k++; }
        else { c = NULL; j = e->dispnext[p]; }
        if (j < 0) break;
        if (seg) sb_addc(&b, sep);
        int at = u16len(b.buf);
        char lab[16];
        edge_label(e, L, j, syl, t9, lab);
        sb_add(&b, lab);
        int ll = (int)strlen(lab), el = L->edges[j].end - p;
        if (pos16) {
            for (int q = 0; q < el; q++) {
                int off = ll == el ? q : (q == 0 ? 0 : (q * ll + el - 1) / el);
                if (off > ll) off = ll;
                pos16[p + q] = at + off;
            }
        }
        p = L->edges[j].end;
        seg = 1;
    }
    if (pos16) {
        /* positions at apostrophes and the end */
        pos16[L->n] = u16len(b.buf);
        for (int q = p; q < L->n; q++) pos16[q] = pos16[L->n];
    }
    return sb_take(&b);
}

/* ------------------------------------------------------------------------------------------ */
/* composition state                                                                           */

static void free_pick(Pick *p) { free(p->text); free(p->reading); p->text = p->reading = NULL; }

static void pop_pick(Engine *e) {
    if (!e->npicks) return;
    free_pick(&e->picks[--e->npicks]);
    e->dirty = 1;
}

static int selected_len(const Engine *e) { return e->npicks ? e->picks[e->npicks - 1].to : 0; }

static void clear_input(Engine *e) {
    while (e->npicks) pop_pick(e);
    e->len = 0; e->cursor = 0; e->input[0] = 0;
    e->dirty = 1;
}

static void type_key(Engine *e, char c) {
    if (c >= 'A' && c <= 'Z') c = (char)(c - 'A' + 'a');
    if (e->scheme == 1 && (c == '1' || c == '0')) c = '\'';
    int ok = (c >= 'a' && c <= 'z') || (c >= '2' && c <= '9') || c == '\'';
    if (!ok || e->len >= MAXIN) return;
    if (c == '\'') {
        if (e->cursor == 0 || e->input[e->cursor - 1] == '\'' || (e->cursor < e->len && e->input[e->cursor] == '\'')) return;
    }
    while (e->npicks && e->cursor < selected_len(e)) pop_pick(e);
    memmove(e->input + e->cursor + 1, e->input + e->cursor, e->len - e->cursor + 1);
    e->input[e->cursor] = c;
    e->len++; e->cursor++;
    e->input[e->len] = 0;
    e->dirty = 1;
}

static void backspace(Engine *e) {
    if (e->cursor > selected_len(e)) {
        memmove(e->input + e->cursor - 1, e->input + e->cursor, e->len - e->cursor + 1);
        e->len--; e->cursor--;
        e->dirty = 1;
        if (e->len == selected_len(e) && e->npicks) pop_pick(e);
    } else if (e->npicks) {
        pop_pick(e);
    }
    if (e->len == 0) clear_input(e);
}

/* ------------------------------------------------------------------------------------------ */
/* learning                                                                                    */

static void log_undo(Engine *e, int kind, int idx, const char *key) {
    if (e->nundo == e->capundo) {
        e->capundo = e->capundo ? e->capundo * 2 : 32;
        e->undo = realloc(e->undo, e->capundo * sizeof(UndoEntry));
    }
    e->undo[e->nundo].kind = kind;
    e->undo[e->nundo].idx = idx;
    e->undo[e->nundo].key = key ? xstrdup(key) : NULL;
    e->nundo++;
}

static void clear_undo(Engine *e) {
    for (int i = 0; i < e->nundo; i++) free(e->undo[i].key);
    e->nundo = 0;
}

static void learn_pair(Engine *e, const char *a, const char *b, int log) {
    if (!a || !*a || !b || !*b) return;
    char key[1100];
    snprintf(key, sizeof key, "%s\1%s", a, b);
    map_put(&e->upairs, key, map_get(&e->upairs, key, 0) + 1);
    if (log) log_undo(e, 1, 0, key);
}

static void reset_learning(Engine *e) {
    for (int w = 0; w < e->nwords; w++) e->words[w].user = 0;
    map_clear(&e->upairs);
    clear_undo(e);
    recompute(e);
}

static int parse_count(const char *s, int *out) {
    if (!*s) return 0;
    char *end;
    long v = strtol(s, &end, 10);
    if (*end || v <= 0 || v > 1000000) return 0;
    *out = (int)v;
    return 1;
}

/* returns NULL on success or an error message */
static const char *load_weights_text(Engine *e, char *data) {
    char *save = NULL;
    char *line = strtok_r(data, "\n", &save);
    if (!line) return NULL;       /* an empty file is an empty learning state */
    size_t hl = strlen(line);
    if (hl && line[hl - 1] == '\r') line[hl - 1] = 0;
    if (strcmp(line, "# zcengine weights 1")) return "not a zcengine weights file";
    int lineno = 1;
    while ((line = strtok_r(NULL, "\n", &save))) {
        lineno++;
        size_t ll = strlen(line);
        if (ll && line[ll - 1] == '\r') line[--ll] = 0;
        if (!ll) continue;
        char *f[4]; int nf = 0;
        char *p = line;
        f[nf++] = p;
        while (*p && nf < 4) { if (*p == '\t') { *p = 0; f[nf++] = p + 1; } p++; }
        if (nf != 4 || strchr(f[3], '\t')) return "malformed weights line";
        int count;
        if (!parse_count(f[3], &count)) return "bad count in weights file";
        if (!strcmp(f[0], "u")) {
            int w = add_word(e, f[1], f[2]);
            if (w < 0) return "bad reading in weights file";
            e->words[w].user += count;
        } else if (!strcmp(f[0], "b")) {
            char key[1100];
            snprintf(key, sizeof key, "%s\1%s", f[1], f[2]);
            map_put(&e->upairs, key, map_get(&e->upairs, key, 0) + count);
        } else {
            return "unknown record in weights file";
        }
    }
    return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* typo repair                                                                                 */

static int full_syllables(const Engine *e, const Lattice *L) {
    for (int p = skip_ap(L, 0); p < L->n; p = skip_ap(L, p)) {
        int j = e->dispnext[p];
        if (j < 0 || L->edges[j].kind != 0) return 0;
        p = L->edges[j].end;
    }
    return L->n > 0;
}

static int stray_letters(const Engine *e, const Lattice *L) {
    for (int p = skip_ap(L, 0); p < L->n; p = skip_ap(L, p)) {
        int j = e->dispnext[p];
        if (j < 0 || L->edges[j].kind == 2) return 1;
        p = L->edges[j].end;
    }
    return 0;
}

/* the best single word of two or more syllables spelling all of s exactly, or -1 */
static int whole_word(Engine *e, const char *s, double *score) {
    Lattice L;
    memset(&L, 0, sizeof L);
    int n = (int)strlen(s);
    if (n > MAXIN) n = MAXIN;
    build_lattice(e, &L, s, n, 0);
    /* a private match pass */
    Match *saved = e->matches; int sn = e->nmatches, sc = e->capmatches;
    int sf[MAXIN + 2], scnt[MAXIN + 2];
    memcpy(sf, e->mfirst, sizeof sf); memcpy(scnt, e->mcount, sizeof scnt);
    e->matches = NULL; e->nmatches = e->capmatches = 0;
    match_all(e, &L);
    int best = -1; double bs = -1e18;
    for (int i = e->mfirst[0]; i < e->mfirst[0] + e->mcount[0]; i++) {
        const Match *m = &e->matches[i];
        if (m->endx != n || m->partials || e->words[m->w].nsyl < 2) continue;
        double sco = match_score(e, m);
        if (sco > bs) { bs = sco; best = m->w; }
    }
    free(e->matches);
    free(L.edges);
    e->matches = saved; e->nmatches = sn; e->capmatches = sc;
    memcpy(e->mfirst, sf, sizeof sf); memcpy(e->mcount, scnt, sizeof scnt);
    *score = bs;
    return best;
}

static int variant_ok(Engine *e, const char *v) {
    Lattice L;
    memset(&L, 0, sizeof L);
    int n = (int)strlen(v);
    build_lattice(e, &L, v, n, 0);
    /* must split into whole syllables */
    int reach[MAXIN + 2];
    memset(reach, 0, sizeof reach);
    reach[0] = 1;
    for (int p = 0; p < n; p++) {
        if (!reach[p]) continue;
        for (int j = L.efirst[p]; j < L.efirst[p] + L.ecount[p]; j++)
            if (L.edges[j].kind == 0) reach[L.edges[j].end] = 1;
    }
    free(L.edges);
    return reach[n];
}

/* ------------------------------------------------------------------------------------------ */
/* JNI entry points                                                                            */

jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)vm; (void)reserved;
    init_syllables();
    return JNI_VERSION_1_6;
}

#define ENGINE_OR(ret) Engine *e = get_engine(env, ptr); if (!e) return ret

static void destroy_engine(Engine *e) {
    if (!e) return;
    clear_input(e);
    free_cands(e);
    for (int w = 0; w < e->nwords; w++) { free(e->words[w].text); free(e->words[w].reading); }
    free(e->words);
    map_free(&e->wordmap);
    for (int s = 0; s < NSYL_MAX; s++) free(e->byfirst[s]);
    free(e->byfirst); free(e->nbyfirst); free(e->capbyfirst);
    map_free(&e->lm);
    map_free(&e->upairs);
    for (int i = 0; i < e->npred; i++) { free(e->pred[i].a); free(e->pred[i].b); }
    free(e->pred);
    for (int i = 0; i < e->ncontext; i++) free(e->context[i]);
    free(e->lat.edges);
    free(e->matches);
    free(e->repair_best);
    clear_undo(e);
    free(e->undo);
    free(e);
}

JNIEXPORT jlong JNICALL Java_cn_mivirix_engine_Libime_nativeCreate(JNIEnv *env, jclass cls, jobject assets,
        jstring dictPath, jstring lmPath, jlong lmOffset, jlong lmLength, jstring predictPath) {
    (void)cls;
    init_syllables();
    if (!assets) { throw_new(env, "java/lang/IllegalArgumentException", "zcengine: no AssetManager"); return 0; }
    Engine *e = calloc(1, sizeof(Engine));
    e->byfirst = calloc(NSYL_MAX, sizeof(int *));
    e->nbyfirst = calloc(NSYL_MAX, sizeof(int));
    e->capbyfirst = calloc(NSYL_MAX, sizeof(int));
    e->ndicts = 2;            /* 0 system, 1 user */
    e->order[0] = 1; e->order[1] = 0; e->norder = 2;
    e->serverdict = -1;
    for (int i = 0; i < 26; i++) snprintf(e->neigh[i], sizeof e->neigh[i], "%s", DEFAULT_NEIGH[i]);
    update_norms(e);
    e->dirty = 1;

    char *dp = jstr(env, dictPath), *lp = jstr(env, lmPath), *pp = jstr(env, predictPath);
    size_t n = 0;
    char *data = read_asset(env, assets, dp, &n);
    if (!data) {
        if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/io/IOException", "zcengine: cannot read system dictionary");
        goto fail;
    }
    load_dict_text(e, data, n, 0);
    free(data);
    if (e->nwords == 0) { throw_new(env, "java/lang/IllegalStateException", "zcengine: system dictionary is empty"); goto fail; }
    data = read_region(lp, (long long)lmOffset, (long long)lmLength, &n);
    if (!data) { throw_new(env, "java/io/IOException", "zcengine: cannot read the language model"); goto fail; }
    load_pairs_text(e, data, n, 0);
    free(data);
    if (pp && *pp) {
        data = read_asset(env, assets, pp, &n);
        if (!data) {
            if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/io/IOException", "zcengine: cannot read the prediction table");
            goto fail;
        }
        load_pairs_text(e, data, n, 1);
        free(data);
    }
    free(dp); free(lp); free(pp);
    recompute(e);
    return (jlong)(intptr_t)e;
fail:
    free(dp); free(lp); free(pp);
    destroy_engine(e);
    return 0;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeDestroy(JNIEnv *env, jclass cls, jlong ptr) {
    (void)env; (void)cls;
    if (ptr) destroy_engine((Engine *)(intptr_t)ptr);
}

JNIEXPORT jint JNICALL Java_cn_mivirix_engine_Libime_nativeAddDict(JNIEnv *env, jclass cls, jlong ptr, jobject assets, jstring path) {
    (void)cls;
    ENGINE_OR(-1);
    if (e->ndicts >= MAXDICT) { throw_new(env, "java/lang/IllegalStateException", "zcengine: too many dictionaries"); return -1; }
    int d = e->ndicts;
    char *p = jstr(env, path);
    if (!p) return -1;
    if (assets && *p) {
        size_t n = 0;
        char *data = read_asset(env, assets, p, &n);
        if (!data) {
            free(p);
            if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/io/IOException", "zcengine: cannot read dictionary");
            return -1;
        }
        load_dict_text(e, data, n, d);
        free(data);
    }
    free(p);
    e->ndicts++;
    /* until an order is set, later dictionaries rank after the user one and before the system one */
    recompute(e);
    return d;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetServerDict(JNIEnv *env, jclass cls, jlong ptr, jint index) {
    (void)cls;
    ENGINE_OR();
    if (index >= 0 && index < e->ndicts) e->serverdict = index;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetOverrideOrder(JNIEnv *env, jclass cls, jlong ptr, jintArray order) {
    (void)cls;
    ENGINE_OR();
    if (!order) return;
    int n = (*env)->GetArrayLength(env, order);
    jint buf[MAXDICT];
    if (n > MAXDICT) n = MAXDICT;
    (*env)->GetIntArrayRegion(env, order, 0, n, buf);
    e->norder = 0;
    for (int i = 0; i < n; i++) if (buf[i] >= 0 && buf[i] < MAXDICT) e->order[e->norder++] = buf[i];
    recompute(e);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeLoadWeights(JNIEnv *env, jclass cls, jlong ptr, jstring path) {
    (void)cls;
    ENGINE_OR();
    char *p = jstr(env, path);
    if (!p) return;
    reset_learning(e);
    if (!*p) { free(p); return; }
    size_t n; int err = 0;
    char *data = read_file(p, &n, &err);
    free(p);
    if (!data) {
        if (err == ENOENT) return;
        throw_new(env, "java/lang/IllegalStateException", "zcengine: learning file unreadable");
        return;
    }
    if (memchr(data, 0, n)) { free(data); throw_new(env, "java/lang/IllegalStateException", "zcengine: learning file is binary"); return; }
    const char *msg = load_weights_text(e, data);
    free(data);
    if (msg) {
        reset_learning(e);
        throw_new(env, "java/lang/IllegalStateException", msg);
        return;
    }
    recompute(e);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSaveWeights(JNIEnv *env, jclass cls, jlong ptr, jstring path) {
    (void)cls;
    ENGINE_OR();
    char *p = jstr(env, path);
    if (!p || !*p) { free(p); return; }
    mkdirs_for(p);
    char tmp[1100];
    snprintf(tmp, sizeof tmp, "%s.tmp", p);
    FILE *f = fopen(tmp, "w");
    if (!f) { free(p); return; }
    fprintf(f, "# zcengine weights 1\n");
    for (int w = 0; w < e->nwords; w++) {
        const Word *x = &e->words[w];
        if (x->user > 0) fprintf(f, "u\t%s\t%s\t%d\n", x->reading, x->text, x->user);
    }
    for (int i = 0; i < e->upairs.cap; i++) {
        const char *k = e->upairs.keys[i];
        if (!k || e->upairs.vals[i] <= 0) continue;
        const char *sep = strchr(k, '\1');
        if (!sep) continue;
        fprintf(f, "b\t%.*s\t%s\t%d\n", (int)(sep - k), k, sep + 1, e->upairs.vals[i]);
    }
    int bad = ferror(f);
    if (fclose(f) || bad) { unlink(tmp); free(p); return; }
    rename(tmp, p);
    free(p);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeLoadServerWeights(JNIEnv *env, jclass cls, jlong ptr, jstring path) {
    (void)cls;
    ENGINE_OR();
    if (e->serverdict < 0) {
        if (e->ndicts >= MAXDICT) return;
        e->serverdict = e->ndicts++;
    }
    int d = e->serverdict;
    for (int w = 0; w < e->nwords; w++) e->words[w].fq[d] = -1;
    char *p = jstr(env, path);
    if (p && *p) {
        size_t n; int err;
        char *data = read_file(p, &n, &err);
        if (data) {
            const char *q = data, *end = data + n;
            char line[512];
            while (next_line(&q, end, line, sizeof line)) {
                char *a = line, *b = strchr(a, '\t');
                if (!b) continue;
                *b++ = 0;
                char *c = strchr(b, '\t');
                int count = 1;
                if (c) { *c++ = 0; count = atoi(c); if (count <= 0) count = 1; }
                const char *word = a, *reading = b;
                if (!((unsigned char)a[0] & 0x80)) { word = b; reading = a; }
                char rd[256];
                if (!strchr(reading, '\'') && syl_index(reading) < 0) {
                    if (!split_letters(reading, rd, sizeof rd)) continue;
                } else {
                    snprintf(rd, sizeof rd, "%s", reading);
                }
                int w = add_word(e, rd, word);
                if (w >= 0) e->words[w].fq[d] = (float)((e->words[w].fq[d] > 0 ? e->words[w].fq[d] : 0) + 40.0 * count);
            }
            free(data);
        }
    }
    free(p);
    recompute(e);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetFuzzy(JNIEnv *env, jclass cls, jlong ptr, jboolean sh, jboolean ng, jboolean legacy) {
    (void)cls;
    ENGINE_OR();
    e->fz_sh = sh != 0; e->fz_ng = ng != 0; e->fz_legacy = legacy != 0;
    update_norms(e);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetScheme(JNIEnv *env, jclass cls, jlong ptr, jint scheme) {
    (void)cls;
    ENGINE_OR();
    if (scheme < 0 || scheme > 2) scheme = 0;
    if (scheme != e->scheme) clear_input(e);
    e->scheme = scheme;
    e->dirty = 1;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetShuangpinTables(JNIEnv *env, jclass cls, jlong ptr,
        jobjectArray initial, jobjectArray vowel, jobjectArray tone) {
    (void)cls;
    ENGINE_OR();
    char **a, **b, **c;
    int na = get_strarr(env, initial, &a), nb = get_strarr(env, vowel, &b), nc = get_strarr(env, tone, &c);
    if (na < 0 || nb < 0 || nc < 0) { if (na > 0) free_strs(a, na); if (nb > 0) free_strs(b, nb); if (nc > 0) free_strs(c, nc); return; }
    memset(e->sp_init, 0, sizeof e->sp_init);
    memset(e->sp_nfin, 0, sizeof e->sp_nfin);
    e->sp_nzero = 0;
    for (int i = 0; i < na; i++) {           /* "sh=u": value, then key */
        char *eq = strchr(a[i], '=');
        if (!eq || eq[1] < 'a' || eq[1] > 'z' || eq - a[i] > 3) continue;
        snprintf(e->sp_init[eq[1] - 'a'], sizeof e->sp_init[0], "%.*s", (int)(eq - a[i]), a[i]);
    }
    for (int i = 0; i < nb; i++) {           /* "iang=l": final, then key */
        char *eq = strchr(b[i], '=');
        if (!eq || eq[1] < 'a' || eq[1] > 'z' || eq - b[i] > 5) continue;
        int k = eq[1] - 'a';
        if (e->sp_nfin[k] >= 6) continue;
        snprintf(e->sp_fin[k][e->sp_nfin[k]++], sizeof e->sp_fin[0][0], "%.*s", (int)(eq - b[i]), b[i]);
    }
    for (int i = 0; i < nc && e->sp_nzero < 32; i++) {   /* "ang=ah": zero-initial syllable, then its keys */
        char *eq = strchr(c[i], '=');
        if (!eq) continue;
        char left[8] = {0}, right[8] = {0};
        snprintf(left, sizeof left, "%.*s", (int)(eq - c[i]), c[i]);
        snprintf(right, sizeof right, "%s", eq + 1);
        const char *syl = left, *keys = right;
        if (syl_index(left) < 0 && syl_index(right) >= 0) { syl = right; keys = left; }
        if (strlen(keys) != 2 || syl_index(syl) < 0) continue;
        snprintf(e->sp_zero[e->sp_nzero], sizeof e->sp_zero[0], "%s", syl);
        snprintf(e->sp_zerokeys[e->sp_nzero], sizeof e->sp_zerokeys[0], "%s", keys);
        e->sp_nzero++;
    }
    e->sp_loaded = nb > 0;
    if (na > 0) free_strs(a, na);
    if (nb > 0) free_strs(b, nb);
    if (nc > 0) free_strs(c, nc);
    e->dirty = 1;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeType(JNIEnv *env, jclass cls, jlong ptr, jchar key, jfloatArray touch) {
    (void)cls;
    ENGINE_OR();
    e->hastouch = 0;
    if (touch && (*env)->GetArrayLength(env, touch) >= 2) {
        (*env)->GetFloatArrayRegion(env, touch, 0, 2, e->touch);
        e->hastouch = 1;
    }
    if (key < 128) type_key(e, (char)key);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeBackspace(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR();
    backspace(e);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeClear(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR();
    clear_input(e);
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativeInput(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    return (*env)->NewStringUTF(env, e->input);
}

JNIEXPORT jint JNICALL Java_cn_mivirix_engine_Libime_nativeCursor(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(0);
    return e->cursor;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetCursor(JNIEnv *env, jclass cls, jlong ptr, jint offset) {
    (void)cls;
    ENGINE_OR();
    if (offset < 0) offset = 0;
    if (offset > e->len) offset = e->len;
    while (e->npicks && offset < selected_len(e)) pop_pick(e);
    e->cursor = offset;
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativePreedit(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    if (!e->len) return (*env)->NewStringUTF(env, "");
    char *s = build_preedit(e, 0, e->scheme == 1, NULL);
    jstring r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}

JNIEXPORT jint JNICALL Java_cn_mivirix_engine_Libime_nativePreeditCursor(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(0);
    if (!e->len) return 0;
    int pos16[MAXIN + 2];
    char *s = build_preedit(e, 0, e->scheme == 1, pos16);
    int total = u16len(s);
    free(s);
    int k = e->cursor - e->restStart;
    int r = k < 0 ? 0 : pos16[k > e->lat.n ? e->lat.n : k];
    if (k < 0) {
        Sb b = {0};
        sb_addn(&b, "", 0);
        selected_text(e, &b);
        r = u16len(b.buf);
        free(b.buf);
    }
    if (r > total) r = total;
    return r < 0 ? 0 : r;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetCursorFromPreedit(JNIEnv *env, jclass cls, jlong ptr, jint offset) {
    (void)cls;
    ENGINE_OR();
    if (!e->len) return;
    int pos16[MAXIN + 2];
    char *s = build_preedit(e, 0, e->scheme == 1, pos16);
    free(s);
    int best = e->lat.n, bd = 1 << 30;
    for (int k = 0; k <= e->lat.n; k++) {
        int d = pos16[k] - offset;
        if (d < 0) d = -d;
        if (d < bd) { bd = d; best = k; }
    }
    e->cursor = e->restStart + best;
}

static int clamp_limit(const Engine *e, jint limit) {
    int n = e->ncands;
    if (limit < 0) limit = 0;
    return limit < n ? limit : n;
}

/* the first limit candidates' texts, or their readings */
static jobjectArray cand_strings(JNIEnv *env, Engine *e, jint limit, int readings) {
    analyse(e);
    int n = clamp_limit(e, limit);
    char **v = malloc(sizeof(char *) * (n ? n : 1));
    for (int i = 0; i < n; i++) v[i] = readings ? e->cands[i].reading : e->cands[i].text;
    jobjectArray r = mk_strarr(env, v, n);
    free(v);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeCandidates(JNIEnv *env, jclass cls, jlong ptr, jint limit) {
    (void)cls;
    ENGINE_OR(NULL);
    return cand_strings(env, e, limit, 0);
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeCandidateReadings(JNIEnv *env, jclass cls, jlong ptr, jint limit) {
    (void)cls;
    ENGINE_OR(NULL);
    return cand_strings(env, e, limit, 1);
}

JNIEXPORT jintArray JNICALL Java_cn_mivirix_engine_Libime_nativeCandidateLengths(JNIEnv *env, jclass cls, jlong ptr, jint limit) {
    (void)cls;
    ENGINE_OR(NULL);
    analyse(e);
    int n = clamp_limit(e, limit);
    jintArray r = (*env)->NewIntArray(env, n);
    if (!r) return NULL;
    jint *buf = malloc(sizeof(jint) * (n ? n : 1));
    for (int i = 0; i < n; i++) buf[i] = e->cands[i].len;
    (*env)->SetIntArrayRegion(env, r, 0, n, buf);
    free(buf);
    return r;
}

JNIEXPORT jbooleanArray JNICALL Java_cn_mivirix_engine_Libime_nativeCandidatePinned(JNIEnv *env, jclass cls, jlong ptr, jint limit) {
    (void)cls;
    ENGINE_OR(NULL);
    analyse(e);
    int n = clamp_limit(e, limit);
    jbooleanArray r = (*env)->NewBooleanArray(env, n);
    if (!r) return NULL;
    jboolean *buf = malloc(sizeof(jboolean) * (n ? n : 1));
    for (int i = 0; i < n; i++) buf[i] = e->cands[i].pinned ? JNI_TRUE : JNI_FALSE;
    (*env)->SetBooleanArrayRegion(env, r, 0, n, buf);
    free(buf);
    return r;
}

/* [0, candidate score] then per word [kind, log10 probability]: kind 1 = dictionary word,
 * 2 = word the user created by picking its parts */
JNIEXPORT jfloatArray JNICALL Java_cn_mivirix_engine_Libime_nativeCandidateWords(JNIEnv *env, jclass cls, jlong ptr, jint index) {
    (void)cls;
    ENGINE_OR(NULL);
    analyse(e);
    if (index < 0 || index >= e->ncands || e->cands[index].kind == 2) return (*env)->NewFloatArray(env, 0);
    const Cand *c = &e->cands[index];
    int n = 2 + 2 * c->nw;
    jfloat buf[2 + 2 * MAXCW];
    buf[0] = 0; buf[1] = (jfloat)(c->score / LN10);
    for (int i = 0; i < c->nw; i++) {
        const Word *x = &e->words[c->words[i]];
        buf[2 + 2 * i] = x->phrase ? 2.0f : 1.0f;
        buf[3 + 2 * i] = (jfloat)(word_lnp(e, c->words[i]) / LN10);
    }
    jfloatArray r = (*env)->NewFloatArray(env, n);
    if (r) (*env)->SetFloatArrayRegion(env, r, 0, n, buf);
    return r;
}

JNIEXPORT jboolean JNICALL Java_cn_mivirix_engine_Libime_nativeSelect(JNIEnv *env, jclass cls, jlong ptr, jint index) {
    (void)cls;
    ENGINE_OR(JNI_FALSE);
    analyse(e);
    if (index < 0 || index >= e->ncands) return JNI_FALSE;
    const Cand *c = &e->cands[index];
    if (c->kind == 2) return JNI_TRUE;
    if (e->npicks >= MAXPICK) return JNI_FALSE;
    Pick *p = &e->picks[e->npicks];
    memset(p, 0, sizeof *p);
    p->from = e->restStart;
    p->to = e->restStart + c->len;
    while (p->to < e->len && e->input[p->to] == '\'') p->to++;
    p->candidx = index;
    p->text = xstrdup(c->text);
    p->reading = xstrdup(c->reading);
    p->nw = c->nw;
    memcpy(p->words, c->words, sizeof(int) * c->nw);
    e->npicks++;
    if (e->cursor < p->to) e->cursor = e->len;
    e->dirty = 1;
    return p->to >= e->len ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_cn_mivirix_engine_Libime_nativeSelectedLength(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(0);
    return selected_len(e);
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativeSelectedText(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    Sb b = {0};
    sb_addn(&b, "", 0);
    selected_text(e, &b);
    jstring r = (*env)->NewStringUTF(env, b.buf);
    free(b.buf);
    return r;
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativeSelectedReading(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    Sb b = {0};
    sb_addn(&b, "", 0);
    for (int i = 0; i < e->npicks; i++) {
        if (b.len) sb_addc(&b, '\'');
        sb_add(&b, e->picks[i].reading);
    }
    jstring r = (*env)->NewStringUTF(env, b.buf);
    free(b.buf);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeSelectedWords(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    char *v[MAXPICK * MAXCW];
    int n = 0;
    for (int i = 0; i < e->npicks; i++)
        for (int j = 0; j < e->picks[i].nw; j++) v[n++] = e->words[e->picks[i].words[j]].text;
    return mk_strarr(env, v, n);
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeLearn(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR();
    if (!e->npicks) return;
    clear_undo(e);
    int all[MAXPICK * MAXCW], n = 0;
    for (int i = 0; i < e->npicks; i++)
        for (int j = 0; j < e->picks[i].nw; j++) all[n++] = e->picks[i].words[j];
    for (int i = 0; i < n; i++) {
        e->words[all[i]].user++;
        log_undo(e, 0, all[i], NULL);
    }
    /* several words picked together become a phrase of their own */
    if (n >= 2) {
        Sb t = {0}, r = {0};
        int nsyl = 0;
        for (int i = 0; i < n; i++) {
            sb_add(&t, e->words[all[i]].text);
            if (r.len) sb_addc(&r, '\'');
            sb_add(&r, e->words[all[i]].reading);
            nsyl += e->words[all[i]].nsyl;
        }
        if (nsyl <= MAXWSYL) {
            int w = add_word(e, r.buf, t.buf);
            if (w >= 0) {
                e->words[w].user++;
                log_undo(e, 0, w, NULL);
                if (!e->words[w].alive) {
                    e->words[w].alive = 1; e->words[w].phrase = word_freq(e, &e->words[w]) < 0;
                    if (e->words[w].phrase) e->words[w].base = phrase_base(e, &e->words[w]);
                }
            }
        }
        free(t.buf); free(r.buf);
    }
    learn_pair(e, context_word(e), e->words[all[0]].text, 1);
    for (int i = 0; i + 1 < n; i++) learn_pair(e, e->words[all[i]].text, e->words[all[i + 1]].text, 1);
    e->dirty = 1;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeUnlearn(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR();
    for (int i = e->nundo - 1; i >= 0; i--) {
        UndoEntry *u = &e->undo[i];
        if (u->kind == 0) {
            Word *x = &e->words[u->idx];
            if (x->user > 0) x->user--;
            if (x->user == 0 && x->phrase) x->alive = 0;
        } else if (u->key) {
            int v = map_get(&e->upairs, u->key, 0) - 1;
            map_put(&e->upairs, u->key, v < 0 ? 0 : v);
        }
    }
    clear_undo(e);
    e->dirty = 1;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeSharedPicks(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    char *v[MAXPICK + 1];
    int n = 0;
    for (int i = 0; i < e->npicks; i++) {
        const Pick *p = &e->picks[i];
        /* a word the user had to look for (not the first offer) is worth sharing */
        if (p->candidx > 0 && u16len(p->text) >= 2) {
            size_t l = strlen(p->text) + strlen(p->reading) + 2;
            v[n] = malloc(l);
            snprintf(v[n], l, "%s\t%s", p->text, p->reading);
            n++;
        }
    }
    if (e->npicks >= 2) {
        Sb b = {0};
        for (int i = 0; i < e->npicks; i++) sb_add(&b, e->picks[i].text);
        sb_addc(&b, '\t');
        for (int i = 0; i < e->npicks; i++) { if (i) sb_addc(&b, '\''); sb_add(&b, e->picks[i].reading); }
        v[n++] = sb_take(&b);
    }
    jobjectArray r = mk_strarr(env, v, n);
    for (int i = 0; i < n; i++) free(v[i]);
    return r;
}

typedef struct { const char *w; double s; } Scored;
static int cmp_scored(const void *a, const void *b) {
    const Scored *x = a, *y = b;
    return x->s < y->s ? 1 : x->s > y->s ? -1 : 0;
}

static int predict_for(Engine *e, const char *key, Scored *out, int n, int cap) {
    for (int i = 0; i < e->npred && n < cap; i++) {
        if (strcmp(e->pred[i].a, key)) continue;
        int dup = -1;
        for (int j = 0; j < n; j++) if (!strcmp(out[j].w, e->pred[i].b)) dup = j;
        if (dup >= 0) out[dup].s += e->pred[i].count;
        else { out[n].w = e->pred[i].b; out[n].s = e->pred[i].count; n++; }
    }
    size_t kl = strlen(key);
    for (int i = 0; i < e->upairs.cap && n < cap; i++) {
        const char *k = e->upairs.keys[i];
        if (!k || e->upairs.vals[i] <= 0 || strncmp(k, key, kl) || k[kl] != '\1') continue;
        const char *b = k + kl + 1;
        int dup = -1;
        for (int j = 0; j < n; j++) if (!strcmp(out[j].w, b)) dup = j;
        double s = 50.0 * e->upairs.vals[i];
        if (dup >= 0) out[dup].s += s;
        else { out[n].w = b; out[n].s = s; n++; }
    }
    return n;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativePredict(JNIEnv *env, jclass cls, jlong ptr, jobjectArray context, jint topK) {
    (void)cls;
    ENGINE_OR(NULL);
    char **ctx;
    int nc = get_strarr(env, context, &ctx);
    if (nc < 0) return NULL;
    Scored found[256];
    int n = 0;
    if (nc > 0) {
        const char *last = ctx[nc - 1];
        n = predict_for(e, last, found, 0, 256);
        if (n == 0 && u16len(last) > 1) {
            /* fall back to the last character */
            const char *p = last + strlen(last);
            do p--; while (p > last && ((unsigned char)*p & 0xC0) == 0x80);
            n = predict_for(e, p, found, 0, 256);
        }
    }
    qsort(found, n, sizeof(Scored), cmp_scored);
    if (topK < 0) topK = 0;
    if (n > topK) n = topK;
    char *v[256];
    for (int i = 0; i < n; i++) v[i] = (char *)found[i].w;
    jobjectArray r = mk_strarr(env, v, n);
    if (nc > 0) free_strs(ctx, nc);
    return r;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetContext(JNIEnv *env, jclass cls, jlong ptr, jobjectArray words) {
    (void)cls;
    ENGINE_OR();
    char **v;
    int n = get_strarr(env, words, &v);
    if (n < 0) return;
    for (int i = 0; i < e->ncontext; i++) free(e->context[i]);
    e->ncontext = 0;
    /* the context chars come one per element; the joined text is also tried as one word */
    Sb b = {0};
    for (int i = 0; i < n; i++) sb_add(&b, v[i]);
    if (n > 0) {
        int start = n > 3 ? n - 3 : 0;
        for (int i = start; i < n && e->ncontext < 3; i++) e->context[e->ncontext++] = xstrdup(v[i]);
        /* prefer the two-character word when the pair table knows it */
        if (n >= 2 && b.buf) {
            int known = 0;
            size_t bl = strlen(b.buf);
            for (int i = 0; i < e->npred && !known; i++) known = !strcmp(e->pred[i].a, b.buf);
            for (int i = 0; i < e->lm.cap && !known; i++)
                known = e->lm.keys[i] && !strncmp(e->lm.keys[i], b.buf, bl) && e->lm.keys[i][bl] == '\1';
            if (known) e->context[e->ncontext++] = xstrdup(b.buf);
        }
    }
    free(b.buf);
    if (n > 0) free_strs(v, n);
    e->dirty = 1;
}

/* key neighbours for typo repair: each string is a key followed by the keys around it */
JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeSetCorrection(JNIEnv *env, jclass cls, jlong ptr, jobjectArray charStrings) {
    (void)cls;
    ENGINE_OR();
    char **v;
    int n = get_strarr(env, charStrings, &v);
    if (n <= 0) return;
    for (int i = 0; i < n; i++) {
        char k = v[i][0];
        if (k < 'a' || k > 'z') continue;
        int o = 0;
        for (const char *p = v[i] + 1; *p && o < 11; p++) if (*p >= 'a' && *p <= 'z') e->neigh[k - 'a'][o++] = *p;
        e->neigh[k - 'a'][o] = 0;
    }
    free_strs(v, n);
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeSpellingTable(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    int cap = g_nsyl * 8, n = 0;
    char **v = malloc(sizeof(char *) * cap);
    char buf[8];
    for (int t = 0; t < g_nsyl && n + 4 <= cap; t++) {
        int il = initial_len(g_syl[t]);
        if (il == 0) il = 1;
        memcpy(buf, g_syl[t], il); buf[il] = 0;
        v[n++] = g_syl[t]; v[n++] = xstrdup(buf);
        if (il == 2) { buf[1] = 0; v[n++] = g_syl[t]; v[n++] = xstrdup(buf); }
        for (int u = 0; u < g_nsyl && n + 2 <= cap; u++) {
            if (u == t || strcmp(e->norm[u], e->norm[t])) continue;
            v[n++] = g_syl[t]; v[n++] = xstrdup(g_syl[u]);
        }
    }
    jobjectArray r = mk_strarr(env, v, n);
    for (int i = 1; i < n; i += 2) free(v[i]);
    free(v);
    return r;
}

JNIEXPORT jboolean JNICALL Java_cn_mivirix_engine_Libime_nativeStrayLetters(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(JNI_FALSE);
    analyse(e);
    return stray_letters(e, &e->lat) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_cn_mivirix_engine_Libime_nativeFullSyllables(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(JNI_FALSE);
    analyse(e);
    return full_syllables(e, &e->lat) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativeT9Preedit(JNIEnv *env, jclass cls, jlong ptr, jint index) {
    (void)cls;
    ENGINE_OR(NULL);
    if (!e->len) return (*env)->NewStringUTF(env, "");
    char *s = build_preedit(e, index, 1, NULL);
    jstring r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}

typedef struct { int syl; int len; double f; } SylPick;
static int cmp_sylpick(const void *a, const void *b) {
    const SylPick *x = a, *y = b;
    if (x->len != y->len) return y->len - x->len;
    return x->f < y->f ? 1 : x->f > y->f ? -1 : 0;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeT9Readings(JNIEnv *env, jclass cls, jlong ptr, jint offset) {
    (void)cls;
    ENGINE_OR(NULL);
    analyse(e);
    const char *rest = e->input + e->restStart;
    int n = e->len - e->restStart, p = 0, skipped = 0;
    while (p < n && rest[p] == '\'') p++;
    while (p < n && skipped < offset) { if (rest[p] != '\'') skipped++; p++; }
    while (p < n && rest[p] == '\'') p++;
    int q = p;
    while (q < n && rest[q] >= '2' && rest[q] <= '9') q++;
    int run = q - p;
    if (run <= 0) return mk_strarr(env, NULL, 0);
    SylPick found[NSYL_MAX];
    int nf = 0;
    for (int t = 0; t < g_nsyl; t++) {
        int l = (int)strlen(g_sylt9[t]);
        if (l <= run && !strncmp(g_sylt9[t], rest + p, l)) { found[nf].syl = t; found[nf].len = l; found[nf].f = e->sylfreq[t]; nf++; }
    }
    qsort(found, nf, sizeof(SylPick), cmp_sylpick);
    char *v[NSYL_MAX + 4];
    static char one[26][2];
    int nv = 0;
    for (int i = 0; i < nf; i++) v[nv++] = g_syl[found[i].syl];
    for (int c = 0; c < 26; c++) {
        if (T9KEY[c] != rest[p]) continue;
        int dup = 0;
        for (int i = 0; i < nf; i++) dup |= g_syl[found[i].syl][0] == 'a' + c && g_syl[found[i].syl][1] == 0;
        if (dup) continue;
        one[c][0] = (char)('a' + c); one[c][1] = 0;
        v[nv++] = one[c];
    }
    return mk_strarr(env, v, nv);
}

JNIEXPORT jobjectArray JNICALL Java_cn_mivirix_engine_Libime_nativeRepairVariants(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    analyse(e);
    free(e->repair_best); e->repair_best = NULL; e->repair_score = -1e18;
    snprintf(e->repair_for, sizeof e->repair_for, "%s", e->input);
    int scheme = e->scheme == 2 && !e->sp_loaded ? 0 : e->scheme;
    char letters[MAXIN + 1];
    int n = 0;
    for (int i = 0; i < e->len; i++) if (e->input[i] != '\'') letters[n++] = e->input[i];
    letters[n] = 0;
    if (scheme != 0 || e->npicks || n < 3 || n > 24 || full_syllables(e, &e->lat)) return mk_strarr(env, NULL, 0);
    char *v[16];
    int nv = 0;
    char buf[MAXIN + 2];
#define TRY_VARIANT() do { \
        int dup_ = 0; for (int d_ = 0; d_ < nv; d_++) dup_ |= !strcmp(v[d_], buf); \
        if (!dup_ && nv < 16 && strcmp(buf, letters) && variant_ok(e, buf)) v[nv++] = xstrdup(buf); } while (0)
    /* a neighbouring key hit instead of the right one */
    for (int i = 0; i < n && nv < 16; i++) {
        const char *nb = e->neigh[letters[i] - 'a'];
        for (int k = 0; nb[k] && nv < 16; k++) { strcpy(buf, letters); buf[i] = nb[k]; TRY_VARIANT(); }
    }
    /* two keys swapped */
    for (int i = 0; i + 1 < n && nv < 16; i++) { strcpy(buf, letters); char t = buf[i]; buf[i] = buf[i + 1]; buf[i + 1] = t; TRY_VARIANT(); }
    /* a key typed twice or an extra key */
    for (int i = 0; i < n && nv < 16; i++) { memcpy(buf, letters, i); strcpy(buf + i, letters + i + 1); TRY_VARIANT(); }
#undef TRY_VARIANT
    jobjectArray r = mk_strarr(env, v, nv);
    for (int i = 0; i < nv; i++) free(v[i]);
    return r;
}

JNIEXPORT void JNICALL Java_cn_mivirix_engine_Libime_nativeRepairTry(JNIEnv *env, jclass cls, jlong ptr, jstring spelling) {
    (void)cls;
    ENGINE_OR();
    if (strcmp(e->repair_for, e->input)) return;
    char *s = jstr(env, spelling);
    if (!s) return;
    int ok = 1;
    for (char *p = s; *p; p++) ok &= *p >= 'a' && *p <= 'z';
    if (ok && *s && strlen(s) <= MAXIN) {
        double sc;
        int w = whole_word(e, s, &sc);
        if (w >= 0 && sc > e->repair_score) {
            free(e->repair_best);
            e->repair_best = xstrdup(e->words[w].text);
            e->repair_score = sc;
        }
    }
    free(s);
}

JNIEXPORT jstring JNICALL Java_cn_mivirix_engine_Libime_nativeRepairResult(JNIEnv *env, jclass cls, jlong ptr) {
    (void)cls;
    ENGINE_OR(NULL);
    if (!e->repair_best || strcmp(e->repair_for, e->input)) return NULL;
    return (*env)->NewStringUTF(env, e->repair_best);
}
