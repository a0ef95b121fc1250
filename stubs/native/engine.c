/*
 * Stand-in for the game's native engine (libFootballHeroesPro2018.so), part of stubs/.
 * It is NOT the real engine: it implements every `native` method of src/main/java and does
 * one thing per call, logging it with android.util.Log.i (through JNI), tag "Engine",
 * message "Method(arg, arg, ...)": strings as text (null for none), booleans true/false,
 * integers decimal, floats %g, a byte array as its first bytes in lower-case hex (at most 32,
 * cut to the count argument where there is one), an object array as [each toString(), ...].
 * Messages longer than the buffer are cut (at a character boundary) and still closed with ')'.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define CAP 4096  /* message buffer, including the closing ')' and the NUL */
#define MAX_BYTES 32

typedef struct { char s[CAP]; size_t n; int full; } Buf;

/* Appends len bytes of s (modified UTF-8), cutting what does not fit at a character start. */
static void put(Buf *b, const char *s, size_t len)
{
    size_t room = CAP - 2 - b->n;   /* keep space for ')' and NUL */
    if (b->full) return;
    if (len > room) {
        len = room;
        while (len > 0 && ((unsigned char)s[len] & 0xC0) == 0x80) len--;
        /* nor between the two halves (ED Ax xx, ED Bx xx) of a modified-UTF-8 surrogate pair */
        if (len >= 3 && (unsigned char)s[len - 3] == 0xED && ((unsigned char)s[len - 2] & 0xF0) == 0xA0)
            len -= 3;
        b->full = 1;
    }
    memcpy(b->s + b->n, s, len);
    b->n += len;
    b->s[b->n] = '\0';
}

static void put_c(Buf *b, const char *s) { put(b, s, strlen(s)); }

static void put_long(Buf *b, long long v)
{
    char t[32];
    snprintf(t, sizeof t, "%lld", v);
    put_c(b, t);
}

static void put_float(Buf *b, double v)
{
    char t[48];
    snprintf(t, sizeof t, "%g", v);
    put_c(b, t);
}

/* Returns 0 if a Java exception is pending (the call is then not logged). */
static int put_str(JNIEnv *env, Buf *b, jstring s)
{
    const char *c;
    if (s == NULL) { put_c(b, "null"); return 1; }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return 0;
    put_c(b, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 1;
}

/* count < 0: no count argument, the array's own length is used. */
static void put_bytes(JNIEnv *env, Buf *b, jbyteArray a, jint count)
{
    jbyte v[MAX_BYTES];
    char t[3];
    jsize n, i;
    if (a == NULL) { put_c(b, "null"); return; }
    n = (*env)->GetArrayLength(env, a);
    if (count >= 0 && count < n) n = count;
    if (n > MAX_BYTES) n = MAX_BYTES;
    (*env)->GetByteArrayRegion(env, a, 0, n, v);
    for (i = 0; i < n; i++) {
        snprintf(t, sizeof t, "%02x", (unsigned char)v[i]);
        put(b, t, 2);
    }
}

static int put_objects(JNIEnv *env, Buf *b, jobjectArray a)
{
    jclass object;
    jmethodID to_string;
    jsize n, i;
    int ok = 1;
    if (a == NULL) { put_c(b, "null"); return 1; }
    object = (*env)->FindClass(env, "java/lang/Object");
    if (object == NULL) return 0;
    to_string = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, object);
    if (to_string == NULL) return 0;
    n = (*env)->GetArrayLength(env, a);
    put_c(b, "[");
    for (i = 0; i < n && ok && !b->full; i++) {
        jobject e = (*env)->GetObjectArrayElement(env, a, i);
        jstring s = NULL;
        if (i > 0) put_c(b, ", ");
        if (e != NULL) {
            s = (jstring)(*env)->CallObjectMethod(env, e, to_string);
            ok = !(*env)->ExceptionCheck(env) && put_str(env, b, s);
            (*env)->DeleteLocalRef(env, e);
            if (s != NULL) (*env)->DeleteLocalRef(env, s);
        } else {
            put_c(b, "null");
        }
    }
    put_c(b, "]");
    return ok;
}

static void log_msg(JNIEnv *env, const char *msg)
{
    jclass log;
    jmethodID i;
    jstring tag, text;
    if ((*env)->ExceptionCheck(env)) return;
    log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return;
    i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    tag = (*env)->NewStringUTF(env, "Engine");
    text = (*env)->NewStringUTF(env, msg);
    if (i != NULL && tag != NULL && text != NULL)
        (*env)->CallStaticIntMethod(env, log, i, tag, text);
    if (text != NULL) (*env)->DeleteLocalRef(env, text);
    if (tag != NULL) (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/*
 * Logs name(args). Each character of sig takes one argument:
 * z jboolean, i jint, j jlong, f jfloat (passed as double), s jstring, b jbyteArray,
 * B jbyteArray then its jint count (both printed), o jobjectArray.
 * If a Java exception arises (e.g. an element's toString throws), nothing is logged and it
 * propagates to the Java caller.
 */
static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
    Buf buf;
    va_list ap;
    int ok = 1;
    const char *p;
    buf.n = 0; buf.full = 0; buf.s[0] = '\0';
    put_c(&buf, name);
    put_c(&buf, "(");
    va_start(ap, sig);
    for (p = sig; *p && ok; p++) {
        if (p != sig) put_c(&buf, ", ");
        switch (*p) {
        case 'z': put_c(&buf, va_arg(ap, int) ? "true" : "false"); break;
        case 'i': put_long(&buf, va_arg(ap, jint)); break;
        case 'j': put_long(&buf, (long long)va_arg(ap, jlong)); break;
        case 'f': put_float(&buf, va_arg(ap, double)); break;
        case 's': ok = put_str(env, &buf, va_arg(ap, jstring)); break;
        case 'b': put_bytes(env, &buf, va_arg(ap, jbyteArray), -1); break;
        case 'B': {
            jbyteArray a = va_arg(ap, jbyteArray);
            jint count = va_arg(ap, jint);
            put_bytes(env, &buf, a, count < 0 ? 0 : count);
            put_c(&buf, ", ");
            put_long(&buf, count);
            break;
        }
        case 'o': ok = put_objects(env, &buf, va_arg(ap, jobjectArray)); break;
        }
    }
    va_end(ap);
    if (!ok) return;
    buf.s[buf.n++] = ')';
    buf.s[buf.n] = '\0';
    log_msg(env, buf.s);
}

/* PROActivity */
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_CacheLeagueGame(JNIEnv *e, jobject o)
{ (void)o; call(e, "CacheLeagueGame", ""); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_ClearLeagueCache(JNIEnv *e, jobject o)
{ (void)o; call(e, "ClearLeagueCache", ""); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_BackButtonPressed(JNIEnv *e, jobject o)
{ (void)o; call(e, "BackButtonPressed", ""); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_MessageReceived(JNIEnv *e, jobject o, jstring msg, jstring meta)
{ (void)o; call(e, "MessageReceived", "ss", msg, meta); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_OnChartboostCompletedRewardedVideo(JNIEnv *e, jobject o, jint reward)
{ (void)o; call(e, "OnChartboostCompletedRewardedVideo", "i", reward); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_OnChartboostCachedRewardedVideo(JNIEnv *e, jobject o)
{ (void)o; call(e, "OnChartboostCachedRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_OnChartboostFailedRewardedVideoLoad(JNIEnv *e, jobject o, jstring err)
{ (void)o; call(e, "OnChartboostFailedRewardedVideoLoad", "s", err); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_PROActivity_OnChartboostWillShowRewardedVideo(JNIEnv *e, jobject o)
{ (void)o; call(e, "OnChartboostWillShowRewardedVideo", ""); }

/* RGGoogleAPIClient */
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGGoogleAPIClient_OnConnectResult(JNIEnv *e, jobject o, jboolean ok, jlong s, jlong f, jstring msg)
{ (void)o; call(e, "OnConnectResult", "zjjs", ok, s, f, msg); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGGoogleAPIClient_OnReconnectRequired(JNIEnv *e, jobject o, jlong p)
{ (void)o; call(e, "OnReconnectRequired", "j", p); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGGoogleAPIClient_OnHubClose(JNIEnv *e, jobject o, jlong p)
{ (void)o; call(e, "OnHubClose", "j", p); }

/* RGLeaderboardClient */
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGLeaderboardClient_OnResult(JNIEnv *e, jobject o, jboolean ok, jlong s, jlong f, jstring code)
{ (void)o; call(e, "OnResult", "zjjs", ok, s, f, code); }

/* RGInAppPurchase */
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGInAppPurchase_OnPurchaseFinished(JNIEnv *e, jobject o, jboolean ok, jlong s, jlong f,
    jstring code, jstring sku, jstring token, jstring sig)
{ (void)o; call(e, "OnPurchaseFinished", "zjjssss", ok, s, f, code, sku, token, sig); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_RGInAppPurchase_OnQuerySKUInventoryFinished(JNIEnv *e, jobject o, jboolean ok, jlong s, jlong f,
    jstring code, jobjectArray skus)
{ (void)o; call(e, "OnQuerySKUInventoryFinished", "zjjso", ok, s, f, code, skus); }

/* FBPhotoGalleryInterface, FBKeyboardInterface, FBGCMListenerService, AchievementResetter */
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_FBPhotoGalleryInterface_onSelectImage(JNIEnv *e, jobject o, jlong cb, jbyteArray png)
{ (void)o; call(e, "onSelectImage", "jb", cb, png); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_FBKeyboardInterface_OnTextChange(JNIEnv *e, jobject o, jlong cb, jstring text)
{ (void)o; call(e, "OnTextChange", "js", cb, text); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_FBKeyboardInterface_OnKeyboardHide(JNIEnv *e, jobject o, jlong core)
{ (void)o; call(e, "OnKeyboardHide", "j", core); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_FBGCMListenerService_MessageReceived(JNIEnv *e, jobject o, jstring msg, jstring meta)
{ (void)o; call(e, "MessageReceived", "ss", msg, meta); }
JNIEXPORT void JNICALL Java_com_obdevo_footballheroespro2018_AchievementResetter_PostRequest(JNIEnv *e, jobject o, jstring req)
{ (void)o; call(e, "PostRequest", "s", req); }

/* com.obdevo.rgbaseandroid.RGInputListener */
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGInputListener_OnInputDeviceAdded(JNIEnv *e, jobject o, jlong m, jint id, jboolean pad, jfloat flat)
{ (void)o; call(e, "OnInputDeviceAdded", "jizf", m, id, pad, (double)flat); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGInputListener_OnInputDeviceChanged(JNIEnv *e, jobject o, jlong m, jint id)
{ (void)o; call(e, "OnInputDeviceChanged", "ji", m, id); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGInputListener_OnInputDeviceRemoved(JNIEnv *e, jobject o, jlong m, jint id)
{ (void)o; call(e, "OnInputDeviceRemoved", "ji", m, id); }

/* RGAlertView */
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGAlertView_OnButtonPressed(JNIEnv *e, jobject o, jlong p, jint button)
{ (void)o; call(e, "OnButtonPressed", "ji", p, button); }

/* RGWifiManager */
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGWifiManager_Connect(JNIEnv *e, jobject o, jlong c, jstring host, jint port)
{ (void)o; call(e, "Connect", "jsi", c, host, port); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGWifiManager_AddPeer(JNIEnv *e, jobject o, jlong c, jstring peer)
{ (void)o; call(e, "AddPeer", "js", c, peer); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGWifiManager_RemovePeer(JNIEnv *e, jobject o, jlong c, jstring peer)
{ (void)o; call(e, "RemovePeer", "js", c, peer); }

/* RGBluetoothManager */
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGBluetoothManager_FoundBluetoothDevice(JNIEnv *e, jobject o, jlong c, jstring peer)
{ (void)o; call(e, "FoundBluetoothDevice", "js", c, peer); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGBluetoothManager_OnConnect(JNIEnv *e, jobject o, jlong c)
{ (void)o; call(e, "OnConnect", "j", c); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGBluetoothManager_BytesRead(JNIEnv *e, jobject o, jlong c, jbyteArray bytes, jint n)
{ (void)o; call(e, "BytesRead", "jB", c, bytes, n); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGBluetoothManager_OnDisconnect(JNIEnv *e, jobject o, jlong c)
{ (void)o; call(e, "OnDisconnect", "j", c); }

/* RGNetworkInterfaceUtil (static natives: a jclass) */
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGNetworkInterfaceUtil_SetIPAddress(JNIEnv *e, jclass k, jboolean ipv4, jboolean wifi, jstring addr)
{ (void)k; call(e, "SetIPAddress", "zzs", ipv4, wifi, addr); }
JNIEXPORT void JNICALL Java_com_obdevo_rgbaseandroid_RGNetworkInterfaceUtil_NotifyNetworkStatusChanged(JNIEnv *e, jclass k, jint status, jstring addr)
{ (void)k; call(e, "NotifyNetworkStatusChanged", "is", status, addr); }
