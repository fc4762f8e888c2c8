/* Stand-in for the native talk library libXTalkComponent: each native of
 * com.mm.audiotalk.NativeAudioTalker is handed to the static Java method of the same name and
 * signature in com.mm.stub.TalkerStub (stubs/java), which does the work. */
#include <jni.h>

static jmethodID find(JNIEnv *e, jclass *c, const char *name, const char *sig) {
    *c = (*e)->FindClass(e, "com/mm/stub/TalkerStub");
    return *c ? (*e)->GetStaticMethodID(e, *c, name, sig) : 0;
}

#define R(T, CALL, NAME, SIG, PARAMS, ...) \
    JNIEXPORT T JNICALL Java_com_mm_audiotalk_NativeAudioTalker_##NAME PARAMS { \
        jclass c_; jmethodID m_ = find(e, &c_, #NAME, SIG); \
        return m_ ? (*e)->CallStatic##CALL##Method(e, c_, m_, __VA_ARGS__) : 0; }
#define V(NAME, SIG, PARAMS, ...) \
    JNIEXPORT void JNICALL Java_com_mm_audiotalk_NativeAudioTalker_##NAME PARAMS { \
        jclass c_; jmethodID m_ = find(e, &c_, #NAME, SIG); \
        if (m_) (*e)->CallStaticVoidMethod(e, c_, m_, __VA_ARGS__); }
#define P JNIEnv *e, jclass k

R(jlong, Long, createAudioTalker, "(Ljava/lang/String;)J", (P, jstring u), u)
V(destroyAudioTalker, "(J)V", (P, jlong h), h)
V(startTransferAudio, "(J)V", (P, jlong h), h)
V(stopTransferAudio, "(J)V", (P, jlong h), h)
V(testAudioTalker, "(I)V", (P, jint t), t)
R(jint, Int, startTalk, "(J)I", (P, jlong h), h)
R(jint, Int, stopTalk, "(J)I", (P, jlong h), h)
R(jint, Int, startSampleAudio, "(J)I", (P, jlong h), h)
R(jint, Int, stopSampleAudio, "(J)I", (P, jlong h), h)
V(setSEnhanceMode, "(IJ)V", (P, jint m2, jlong h), m2, h)
R(jint, Int, playSound, "(J)I", (P, jlong h), h)
R(jint, Int, stopSound, "(J)I", (P, jlong h), h)
R(jint, Int, requestOtherSideToStartRecord, "(J)I", (P, jlong h), h)
R(jint, Int, requestOtherSideToStopRecord, "(J)I", (P, jlong h), h)
R(jint, Int, setListener, "(JLjava/lang/Object;)I", (P, jlong h, jobject o), h, o)
