/* Stand-in for the native player library libPlayerComponent: each native of
 * com.mm.Api.PlayerComponentApi is handed to the static Java method of the same name and
 * signature in com.mm.stub.PlayerStub (stubs/java), which does the work. */
#include <jni.h>

static jmethodID find(JNIEnv *e, jclass *c, const char *name, const char *sig) {
    *c = (*e)->FindClass(e, "com/mm/stub/PlayerStub");
    return *c ? (*e)->GetStaticMethodID(e, *c, name, sig) : 0;
}

#define R(T, CALL, NAME, SIG, PARAMS, ...) \
    JNIEXPORT T JNICALL Java_com_mm_Api_PlayerComponentApi_##NAME PARAMS { \
        jclass c_; jmethodID m_ = find(e, &c_, #NAME, SIG); \
        return m_ ? (*e)->CallStatic##CALL##Method(e, c_, m_, __VA_ARGS__) : 0; }
#define V(NAME, SIG, PARAMS, ...) \
    JNIEXPORT void JNICALL Java_com_mm_Api_PlayerComponentApi_##NAME PARAMS { \
        jclass c_; jmethodID m_ = find(e, &c_, #NAME, SIG); \
        if (m_) (*e)->CallStaticVoidMethod(e, c_, m_, __VA_ARGS__); }
#define P JNIEnv *e, jclass k

JNIEXPORT jlong JNICALL Java_com_mm_Api_PlayerComponentApi_createObject(P) {
    jclass c; jmethodID m = find(e, &c, "createObject", "()J");
    return m ? (*e)->CallStaticLongMethod(e, c, m) : 0;
}
V(destroyObject, "(J)V", (P, jlong h), h)
R(jint, Int, init, "(J)I", (P, jlong h), h)
V(uninit, "(J)V", (P, jlong h), h)
V(setWindowListener, "(Ljava/lang/Object;J)V", (P, jobject o, jlong h), o, h)
V(setPageHandle, "(JJ)V", (P, jlong p, jlong h), p, h)
V(setNetworkParameter, "(IJ)V", (P, jint t, jlong h), t, h)
V(addCamera, "(ILjava/lang/String;J)V", (P, jint w, jstring s, jlong h), w, s, h)
R(jstring, Object, getCamera, "(IJ)Ljava/lang/String;", (P, jint w, jlong h), w, h)
V(removeCamera, "(IJ)V", (P, jint w, jlong h), w, h)
R(jstring, Object, getAllCamera, "(J)Ljava/lang/String;", (P, jlong h), h)
R(jstring, Object, getAllCameraIndex, "(J)Ljava/lang/String;", (P, jlong h), h)
R(jboolean, Boolean, isCameraMapEmpty, "(J)Z", (P, jlong h), h)
V(clearCameras, "(J)V", (P, jlong h), h)
R(jboolean, Boolean, addBrotherCamera, "(IILjava/lang/String;J)Z", (P, jint w, jint s, jstring c, jlong h), w, s, c, h)
R(jstring, Object, getBrotherCamera, "(IJ)Ljava/lang/String;", (P, jint w, jlong h), w, h)
V(removeBrotherCamera, "(IJ)V", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, switchPlayer, "(IZJ)Z", (P, jint w, jboolean b, jlong h), w, b, h)
R(jint, Int, getWinIndexByPlayHandle, "(JJ)I", (P, jlong p, jlong h), p, h)
R(jint, Int, play, "(IJ)I", (P, jint w, jlong h), w, h)
V(playAsync, "(IJ)V", (P, jint w, jlong h), w, h)
R(jint, Int, stop, "(IJ)I", (P, jint w, jlong h), w, h)
V(stopAsync, "(IJ)V", (P, jint w, jlong h), w, h)
R(jint, Int, pause, "(IJ)I", (P, jint w, jlong h), w, h)
V(pauseAsync, "(IJ)V", (P, jint w, jlong h), w, h)
R(jint, Int, resume, "(IJ)I", (P, jint w, jlong h), w, h)
V(resumeAsync, "(IJ)V", (P, jint w, jlong h), w, h)
R(jint, Int, seek, "(IJJ)I", (P, jint w, jlong s, jlong h), w, s, h)
V(seekAsync, "(IJJ)V", (P, jint w, jlong s, jlong h), w, s, h)
V(playCurPageAsync, "(J)V", (P, jlong h), h)
V(stopCurPageAsync, "(J)V", (P, jlong h), h)
V(pauseCurPageAsync, "(J)V", (P, jlong h), h)
V(resumeCurPageAsync, "(J)V", (P, jlong h), h)
V(closeAllAudio, "(J)V", (P, jlong h), h)
R(jint, Int, playAudio, "(IJ)I", (P, jint w, jlong h), w, h)
R(jint, Int, stopAudio, "(IJ)I", (P, jint w, jlong h), w, h)
V(setPlaySpeed, "(IFJ)V", (P, jint w, jfloat s, jlong h), w, (jdouble) s, h)
R(jfloat, Float, getPlaySpeed, "(IJ)F", (P, jint w, jlong h), w, h)
V(setStreamType, "(IIJ)V", (P, jint w, jint t, jlong h), w, t, h)
R(jint, Int, getStreamType, "(IJ)I", (P, jint w, jlong h), w, h)
R(jint, Int, getPlayerStatus, "(IJ)I", (P, jint w, jlong h), w, h)
R(jint, Int, snapShot, "(ILjava/lang/String;IJ)I", (P, jint w, jstring s, jint f, jlong h), w, s, f, h)
R(jint, Int, startRecord, "(ILjava/lang/String;IJ)I", (P, jint w, jstring s, jint t, jlong h), w, s, t, h)
R(jint, Int, startRecordEx, "(ILjava/lang/String;IJJ)I", (P, jint w, jstring s, jint t, jlong z, jlong h), w, s, t, z, h)
R(jint, Int, stopRecord, "(IJ)I", (P, jint w, jlong h), w, h)
R(jint, Int, playNextFrame, "(IJ)I", (P, jint w, jlong h), w, h)
R(jint, Int, playContinuousFrame, "(IJ)I", (P, jint w, jlong h), w, h)
V(translate, "(IFFJ)V", (P, jint w, jfloat x, jfloat y, jlong h), w, (jdouble) x, (jdouble) y, h)
R(jfloat, Float, getTranslateX, "(IJ)F", (P, jint w, jlong h), w, h)
R(jfloat, Float, getTranslateY, "(IJ)F", (P, jint w, jlong h), w, h)
V(scale, "(IIJ)V", (P, jint w, jint s, jlong h), w, s, h)
R(jfloat, Float, getScale, "(IJ)F", (P, jint w, jlong h), w, h)
V(setIdentity, "(IJ)V", (P, jint w, jlong h), w, h)
R(jlong, Long, getCurTime, "(IJ)J", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, isStreamPlayed, "(IJ)Z", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, isRecording, "(IJ)Z", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, isCameraExist, "(IJ)Z", (P, jint w, jlong h), w, h)
V(addStrategy, "(IIIJ)V", (P, jint a, jint b, jint c2, jlong h), a, b, c2, h)
V(cleanStrategy, "(J)V", (P, jlong h), h)
V(onMaxWindow, "(IIIJ)V", (P, jint a, jint b, jint c2, jlong h), a, b, c2, h)
V(onResumeWindow, "(IIIJ)V", (P, jint a, jint b, jint c2, jlong h), a, b, c2, h)
V(onChangePage, "(IIIJ)V", (P, jint a, jint b, jint c2, jlong h), a, b, c2, h)
V(onChangeSplit, "(IIIIJ)V", (P, jint a, jint b, jint c2, jint d, jlong h), a, b, c2, d, h)
V(onEZoomBegin, "(IJ)V", (P, jint w, jlong h), w, h)
V(onEZooming, "(IFJ)V", (P, jint w, jfloat s, jlong h), w, (jdouble) s, h)
V(onEZoomEnd, "(IJ)V", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, onTranslateBegin, "(IJ)Z", (P, jint w, jlong h), w, h)
V(onTranslating, "(IFFJ)V", (P, jint w, jfloat x, jfloat y, jlong h), w, (jdouble) x, (jdouble) y, h)
R(jboolean, Boolean, onTranslateEnd, "(IJ)Z", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, enableFishEye, "(IJ)Z", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, disableFishEye, "(IJ)Z", (P, jint w, jlong h), w, h)
R(jboolean, Boolean, onFishEyeBegin, "(IFFJ)Z", (P, jint w, jfloat x, jfloat y, jlong h), w, (jdouble) x, (jdouble) y, h)
V(onFishEyeDoing, "(IFFJ)V", (P, jint w, jfloat x, jfloat y, jlong h), w, (jdouble) x, (jdouble) y, h)
R(jboolean, Boolean, onFishEyeEnd, "(IJ)Z", (P, jint w, jlong h), w, h)
V(onSurfaceViewCreate, "(ILjava/lang/Object;J)V", (P, jint w, jobject o, jlong h), w, o, h)
V(onSurfaceViewChange, "(ILjava/lang/Object;IIJ)V", (P, jint w, jobject o, jint a, jint b, jlong h), w, o, a, b, h)
V(onSurfaceViewNativeWindowCreate, "(ILjava/lang/Object;J)V", (P, jint w, jobject o, jlong h), w, o, h)
V(onSurfaceViewNativeWindowChange, "(ILjava/lang/Object;IIJ)V", (P, jint w, jobject o, jint a, jint b, jlong h), w, o, a, b, h)
R(jlong, Long, setRealPlayPolicy, "(IIIIJJ)J", (P, jint a, jint b, jint c2, jint d, jlong t, jlong h), a, b, c2, d, t, h)
V(onSurfaceViewNativeWindowDestroy, "(IJ)V", (P, jint w, jlong h), w, h)
V(setSEnhanceMode, "(IIJ)V", (P, jint w, jint m2, jlong h), w, m2, h)
V(setUseGpu, "(IZJ)V", (P, jint w, jboolean b, jlong h), w, b, h)
V(setPlaySDKLogLevel, "(IJ)V", (P, jint l, jlong h), l, h)
