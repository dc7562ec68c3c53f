/*
 * Stand-in for the device maker's native ECG engine behind com.jalvavan.ndk.Hello (libhello).
 * It is not the real algorithm: it does plain computations on the samples it is given (a moving
 * baseline, a threshold R-peak finder, RR rules for the beat classes, SDNN and RMSSD for the HRV
 * scores, peak-to-peak for the gain check), so that the library's Java side can run.
 * Built by Maven with gcc into target/native/libhello.so.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RING 4096          /* holds two seconds at 1024 Hz */
#define FLOOR 20.0         /* a peak must rise this far above the baseline */

enum { NORMAL, FAST, SLOW, STOP, VESC, PVC, KINDS };

typedef struct { int peak, rr, kind; } Beat;

/* kept across sessions */
static int rate = 256, filterSel = 0, autoGainAim = 1000, gainType = 1, gainRed = 0, checkResult = 0;
/* the session */
static int running, n, leadOff, intervalStart, resetFrom;
static int raw[RING];
static double ys[RING], sum1;
static int cand, lastPeak, heartRate;
static double candY;
static float rrMs;
static Beat *beats;
static int beatCount, beatCap;
static int times[KINDS], points[KINDS];
/* the gain check */
static int checking, channel, checkSamples, checkMin, checkMax, ptp[5];
static jclass ecgInfoClass;

static void clearSession(void) {
    n = leadOff = intervalStart = resetFrom = 0;
    sum1 = 0;
    cand = -1;
    lastPeak = -1;
    heartRate = 0;
    rrMs = 0;
    beatCount = 0;
    memset(times, 0, sizeof times);
    memset(points, 0, sizeof points);
}

static int callInt(JNIEnv *env, jobject hello, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    jclass cls = (*env)->GetObjectClass(env, hello);
    jint r = (*env)->CallIntMethodV(env, hello, (*env)->GetMethodID(env, cls, name, sig), args);
    (*env)->DeleteLocalRef(env, cls);
    va_end(args);
    return r;
}

static void setInt(JNIEnv *env, jobject o, jclass c, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

static void setString(JNIEnv *env, jobject o, jclass c, const char *name, const char *v) {
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
}

static const char *KIND_NAMES[KINDS] = {"", "fastBeatTimes", "slowBeatTimes", "beatStopTimes", "vescTimes", "pvcTimes"};

/* the counts of each kind, and their points: the latest as an int (EcgInfo) or all as a string (HrvReport) */
static void setKindFields(JNIEnv *env, jobject o, jclass c, int *counts, int *latest, char **all) {
    char name[40];
    for (int k = FAST; k < KINDS; k++) {
        setInt(env, o, c, KIND_NAMES[k], counts[k]);
        snprintf(name, sizeof name, "%sPoints", KIND_NAMES[k]);
        if (latest) setInt(env, o, c, name, latest[k]);
        else setString(env, o, c, name, all[k]);
    }
}

/* the class of a beat from its RR and the RR intervals before it */
static int classify(int rr) {
    int prev = 0, in8 = 1, last8 = rr;
    double m = 0;
    for (int i = beatCount - 1; i >= 1 && prev < 8; i--, prev++) {
        m += beats[i].rr;
        if (in8 < 8) {
            last8 += beats[i].rr;
            in8++;
        }
    }
    m = prev ? m / prev : rr;
    if (rr > 2 * rate) return STOP;
    if (rr < 0.8 * m) return PVC;
    if (rr > 1.5 * m) return VESC;
    double bpm = 60.0 * rate * in8 / last8;
    if (bpm > 100) return FAST;
    if (bpm < 60) return SLOW;
    return NORMAL;
}

/* a confirmed peak; fills the beat part of the EcgInfo */
static void confirmBeat(JNIEnv *env, jobject info, jclass c) {
    int qrs = n - cand, width = 1;
    for (int j = cand - 1; j >= 0 && n - j < RING && ys[j % RING] > candY / 2; j--) width++;
    for (int j = cand + 1; j <= n && ys[j % RING] > candY / 2; j++) width++;
    if (width > 2 * qrs) width = 2 * qrs;
    int rr = lastPeak >= 0 ? cand - lastPeak : 0, kind = rr ? classify(rr) : NORMAL;
    if (beatCount == beatCap) {
        beatCap = beatCap ? 2 * beatCap : 256;
        beats = realloc(beats, beatCap * sizeof(Beat));
    }
    beats[beatCount++] = (Beat){cand, rr, kind};
    if (rr) {
        rrMs = rr * 1000.0f / rate;
        heartRate = (int) lround(60.0 * rate / rr);
    }
    if (kind != NORMAL) {
        times[kind]++;
        points[kind] = cand;
    }
    setInt(env, info, c, "qrsResult", qrs);
    setInt(env, info, c, "beatWidth", width);
    setInt(env, info, c, "rWaveIfSuccess", 1);
    setInt(env, info, c, "beatType", kind == PVC ? 1 : kind == VESC || kind == STOP ? 2 : 0);
    lastPeak = cand;
    cand = -1;
}

/* the gain check's measure of one sample; 0 when Java threw and the work must stop */
static int checkSample(JNIEnv *env, jobject hello, int s) {
    if (checkSamples == 0) checkMin = checkMax = s;
    if (s < checkMin) checkMin = s;
    if (s > checkMax) checkMax = s;
    if (++checkSamples < rate) return 1;
    ptp[channel] = checkMax - checkMin;
    checkSamples = 0;
    if (channel < 4) {
        callInt(env, hello, "receiveParamCheckCmd", "(I)I", ++channel);
        return !(*env)->ExceptionCheck(env);
    }
    checking = 0;
    checkResult = 1;
    for (int ch = 2; ch <= 4; ch++)
        if (abs(ptp[ch] - autoGainAim) < abs(ptp[checkResult] - autoGainAim)) checkResult = ch;
    callInt(env, hello, "receiveResultOfGain", "(III)I", gainType, gainRed, checkResult);
    if ((*env)->ExceptionCheck(env)) return 0;
    callInt(env, hello, "receiveParamCheckCmd", "(I)I", 5);
    return !(*env)->ExceptionCheck(env);
}

/* one sample; 0 when Java threw and the work must stop */
static int sample(JNIEnv *env, jobject hello, int s) {
    int i = n % RING, seen = n + 1;
    raw[i] = s;
    sum1 += s;
    if (n >= rate) sum1 -= raw[(n - rate) % RING];
    double y = s - sum1 / (seen < rate ? seen : rate), maxY = y;
    ys[i] = y;
    for (int j = 1; j < 2 * rate && j < seen; j++)
        if (ys[(n - j) % RING] > maxY) maxY = ys[(n - j) % RING];

    int f = 1 << filterSel, m = seen < f ? seen : f, sum = 0;
    for (int j = 0; j < m; j++) sum += raw[(n - j) % RING];
    int off = s == 0 || s >= 4095;
    leadOff += off;

    if (!ecgInfoClass) ecgInfoClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/jalvavan/ndk/EcgInfo"));
    jclass c = ecgInfoClass;
    jobject info = (*env)->AllocObject(env, c);
    setInt(env, info, c, "ecgSample", s);
    setInt(env, info, c, "processedEcgSample", sum / m);
    setInt(env, info, c, "takeOff", off);
    if (y > FLOOR && y > 0.6 * maxY && (lastPeak < 0 || n - lastPeak >= rate / 4) && (cand < 0 || y > candY)) {
        cand = n;
        candY = y;
    } else if (cand >= 0 && n - cand >= rate / 10) {
        confirmBeat(env, info, c);
    }
    setInt(env, info, c, "heartRate", heartRate);
    (*env)->SetFloatField(env, info, (*env)->GetFieldID(env, c, "rrInterval", "F"), rrMs);
    setKindFields(env, info, c, times, points, NULL);
    setInt(env, info, c, "gainFlag", checking ? channel : 0);
    n++;
    callInt(env, hello, "receiveEcgInfo", "(Ljava/lang/Object;)I", info);
    (*env)->DeleteLocalRef(env, info);
    if ((*env)->ExceptionCheck(env)) return 0;
    return checking && running ? checkSample(env, hello, s) : 1;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_ecgInit(JNIEnv *env, jobject hello, jint bufferLen) {
    rate = bufferLen;
    clearSession();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_startHello(JNIEnv *env, jobject hello) {
    clearSession();
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_stopHello(JNIEnv *env, jobject hello) {
    running = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_parseEcgRawData(JNIEnv *env, jobject hello, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, bytes);
    int taken = 0;
    for (int i = 0; i + 1 < len && running; i += 2) {
        taken++;
        if (!sample(env, hello, ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff))) break;
    }
    free(bytes);
    return taken;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_parseEcgRawDataByInt(JNIEnv *env, jobject hello, jint data) {
    if (!running) return 0;
    sample(env, hello, data);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_selectFilter(JNIEnv *env, jobject hello, jint f) {
    filterSel = f;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_reSetArrhythmiaParameter(JNIEnv *env, jobject hello) {
    memset(times, 0, sizeof times);
    memset(points, 0, sizeof points);
    resetFrom = beatCount;
    return 0;
}

/* the report over the beats from index start on, and the RR intervals between them */
static jobject report(JNIEnv *env, int start) {
    int counts[KINDS] = {0}, rrs = 0;
    double sum = 0, sq = 0, diff = 0, prev = 0;
    char *pts[KINDS];
    for (int k = 0; k < KINDS; k++) {
        pts[k] = malloc(12 * (size_t) beatCount + 1);
        pts[k][0] = 0;
    }
    for (int i = start + 1; i < beatCount; i++) {
        double ms = beats[i].rr * 1000.0 / rate;
        sum += ms;
        sq += ms * ms;
        if (rrs++) diff += (ms - prev) * (ms - prev);
        prev = ms;
        int k = beats[i].kind;
        if (k != NORMAL && i >= resetFrom) {
            counts[k]++;
            sprintf(pts[k] + strlen(pts[k]), counts[k] > 1 ? ",%d" : "%d", beats[i].peak);
        }
    }
    int rate60 = rrs ? (int) lround(60000.0 / (sum / rrs)) : 0;
    int arrhythmia = counts[PVC] + counts[VESC] + counts[STOP];
    double hrv[6] = {0};
    if (rrs >= 2) {
        double mean = sum / rrs, sdnn = sqrt(fmax(sq / rrs - mean * mean, 0)), rmssd = sqrt(diff / (rrs - 1));
        double held[5] = {100 - sdnn, 100 - rmssd, rate60, rmssd, sdnn};
        for (int k = 0; k < 5; k++) hrv[k] = fmin(99, fmax(10, held[k]));
        hrv[5] = rmssd > 0 ? sdnn / rmssd : 0;
    }
    int rateFound = counts[FAST] + counts[SLOW] > 0, leadFound = leadOff > 0;
    char key[5], suggest[128];
    snprintf(key, sizeof key, "S%d%d%d", 1 + rateFound, 1 + (arrhythmia > 0), 1 + leadFound);
    const char *found[3];
    int nf = 0;
    if (rateFound) found[nf++] = "心率异常";
    if (arrhythmia) found[nf++] = "心律不齐";
    if (leadFound) found[nf++] = "导联脱落";
    strcpy(suggest, nf ? "检测到" : "未见异常");
    for (int k = 0; k < nf; k++) strcat(strcat(suggest, k ? "，" : ""), found[k]);
    strcat(suggest, "。");

    jclass c = (*env)->FindClass(env, "com/jalvavan/ndk/HrvReport");
    jobject r = (*env)->AllocObject(env, c);
    setInt(env, r, c, "heartRate", rate60);
    setInt(env, r, c, "healthScore", arrhythmia * 5 < 100 ? 100 - 5 * arrhythmia : 0);
    setInt(env, r, c, "takeOff", leadOff);
    setInt(env, r, c, "arrhythmiaTimes", arrhythmia);
    setKindFields(env, r, c, counts, NULL, pts);
    for (int k = 0; k < KINDS; k++) free(pts[k]);
    setString(env, r, c, "suggestKey", key);
    setString(env, r, c, "suggest", suggest);
    jint scores[6] = {arrhythmia, counts[FAST], counts[SLOW], counts[STOP], counts[VESC], counts[PVC]};
    jintArray ecg = (*env)->NewIntArray(env, 6);
    (*env)->SetIntArrayRegion(env, ecg, 0, 6, scores);
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, c, "ecgScore", "[I"), ecg);
    jdoubleArray hrvArray = (*env)->NewDoubleArray(env, 6);
    (*env)->SetDoubleArrayRegion(env, hrvArray, 0, 6, hrv);
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, c, "hrvScore", "[D"), hrvArray);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_jalvavan_ndk_Hello_createHRVReport(JNIEnv *env, jobject hello) {
    return report(env, 0);
}

JNIEXPORT jobject JNICALL Java_com_jalvavan_ndk_Hello_createIntervalHRVReport(JNIEnv *env, jobject hello, jint t) {
    if (t > 0) intervalStart = beatCount;
    return report(env, intervalStart);
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_setAutoGain(JNIEnv *env, jobject hello, jint aim) {
    autoGainAim = aim;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_beginCheckParamByGain(JNIEnv *env, jobject hello) {
    checking = 1;
    channel = 1;
    checkSamples = 0;
    callInt(env, hello, "receiveParamCheckCmd", "(I)I", 1);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_stopCheckParamByGain(JNIEnv *env, jobject hello) {
    checking = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_getCheckResult(JNIEnv *env, jobject hello) {
    return checkResult;
}

JNIEXPORT jint JNICALL Java_com_jalvavan_ndk_Hello_setGainParm(JNIEnv *env, jobject hello, jint type, jint redGain) {
    gainType = type;
    gainRed = redGain;
    return 0;
}
