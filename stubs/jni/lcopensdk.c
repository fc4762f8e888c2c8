/* Stand-in for the open SDK's native library behind com.lorreno.common.business.BusinessManager
 * (REST session, heartbeat, server config, HMAC), which can't be had here. It keeps its state in
 * the object behind the handle: the heartbeat asks the REST host (over plain HTTP, as the
 * open-platform stand-in server OpenApiServer speaks) and succeeds when it answers code "0", server
 * configs point at that host, and the HMAC is HMAC-SHA256 in Base64 (computed through
 * the JVM's javax.crypto.Mac and java.util.Base64). */
#include <jni.h>
#include <netdb.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    char session[128];
    char host[256];
    int port;
    int inited;
} Business;

#define B(h) ((Business *) (intptr_t) (h))

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t size) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(dst, c, size - 1);
    dst[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jlong JNICALL Java_com_lorreno_common_business_BusinessManager_createObject(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(Business));
}

JNIEXPORT void JNICALL Java_com_lorreno_common_business_BusinessManager_destroyObject(JNIEnv *env, jclass c, jlong h) {
    free(B(h));
}

/* Posts the method checkHeartBeat with the session to the host, as the REST client posts its
 * requests; 0 when the server answers code "0", -1 when it refuses or can't be reached in 5 s. */
JNIEXPORT jint JNICALL Java_com_lorreno_common_business_BusinessManager_checkHeartBeat(JNIEnv *env, jclass c, jlong h) {
    char port[16], body[256], request[768], answer[1024];
    struct addrinfo hints = {0}, *addr;
    struct timeval timeout = {5, 0};
    int fd = -1, n, len = 0;
    if (!B(h)->inited) return -1;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port, sizeof(port), "%d", B(h)->port);
    if (getaddrinfo(B(h)->host, port, &hints, &addr) != 0) return -1;
    for (struct addrinfo *a = addr; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && (setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout)) != 0
                || setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout)) != 0
                || connect(fd, a->ai_addr, a->ai_addrlen) != 0)) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(addr);
    if (fd < 0) return -1;
    snprintf(body, sizeof(body), "{\"method\":\"checkHeartBeat\",\"params\":{\"session\":\"%s\"}}", B(h)->session);
    n = snprintf(request, sizeof(request), "POST /checkHeartBeat HTTP/1.1\r\nHost: %s:%d\r\nConnection: close\r\n"
            "Content-Type: application/json; charset=utf-8\r\nContent-Length: %d\r\n\r\n%s",
            B(h)->host, B(h)->port, (int) strlen(body), body);
    if (send(fd, request, n, 0) == n) {
        while (len < (int) sizeof(answer) - 1 && (n = recv(fd, answer + len, sizeof(answer) - 1 - len, 0)) > 0) {
            len += n;
        }
    }
    close(fd);
    answer[len] = 0;
    return strncmp(answer, "HTTP/1.1 200", 12) == 0 && strstr(answer, "\"code\":\"0\"") != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorreno_common_business_BusinessManager_createBusiness(JNIEnv *env, jclass c,
        jstring session, jlong h) {
    copy_string(env, session, B(h)->session, sizeof(B(h)->session));
}

JNIEXPORT jobject JNICALL Java_com_lorreno_common_business_BusinessManager_getServerConfig(JNIEnv *env, jclass c,
        jint type, jstring name, jlong h) {
    if (!B(h)->inited) return NULL;
    jclass cls = (*env)->FindClass(env, "com/lorreno/opensdk/login/ServerInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "type", "I"), type);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"), name);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "host", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, B(h)->host));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "port", "I"), B(h)->port);
    return info;
}

/* Takes the host the business is to talk to and answers it as it will be used. */
JNIEXPORT jstring JNICALL Java_com_lorreno_common_business_BusinessManager_prepare(JNIEnv *env, jclass c,
        jstring host, jlong h) {
    copy_string(env, host, B(h)->host, sizeof(B(h)->host));
    return (*env)->NewStringUTF(env, B(h)->host);
}

JNIEXPORT jboolean JNICALL Java_com_lorreno_common_business_BusinessManager_initRestApi(JNIEnv *env, jclass c,
        jobject cfg, jlong h) {
    if (cfg == NULL) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, cfg);
    copy_string(env, (jstring) (*env)->GetObjectField(env, cfg,
            (*env)->GetFieldID(env, cls, "host", "Ljava/lang/String;")), B(h)->host, sizeof(B(h)->host));
    B(h)->port = (*env)->GetIntField(env, cfg, (*env)->GetFieldID(env, cls, "port", "I"));
    B(h)->inited = B(h)->host[0] != 0;
    return B(h)->inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lorreno_common_business_BusinessManager_uninitRestApi(JNIEnv *env, jclass c,
        jlong h) {
    B(h)->inited = 0;
    return JNI_TRUE;
}

/* pbOut gets Base64(HMAC-SHA256(key pbKey, data pbSrc)) and nOutSize[0] its length; -1 when it does not fit. */
JNIEXPORT jint JNICALL Java_com_lorreno_common_business_BusinessManager_hmacSha256Base64Encrypt(JNIEnv *env, jclass c,
        jlong h, jbyteArray pbSrc, jbyteArray pbKey, jbyteArray pbOut, jintArray nOutSize) {
    jclass macCls = (*env)->FindClass(env, "javax/crypto/Mac");
    jstring alg = (*env)->NewStringUTF(env, "HmacSHA256");
    jobject mac = (*env)->CallStaticObjectMethod(env, macCls,
            (*env)->GetStaticMethodID(env, macCls, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Mac;"), alg);
    jclass keyCls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jobject key = (*env)->NewObject(env, keyCls, (*env)->GetMethodID(env, keyCls, "<init>", "([BLjava/lang/String;)V"),
            pbKey, alg);
    (*env)->CallVoidMethod(env, mac, (*env)->GetMethodID(env, macCls, "init", "(Ljava/security/Key;)V"), key);
    if ((*env)->ExceptionCheck(env)) return -1;
    jbyteArray digest = (jbyteArray) (*env)->CallObjectMethod(env, mac,
            (*env)->GetMethodID(env, macCls, "doFinal", "([B)[B"), pbSrc);
    jclass b64Cls = (*env)->FindClass(env, "java/util/Base64");
    jobject encoder = (*env)->CallStaticObjectMethod(env, b64Cls,
            (*env)->GetStaticMethodID(env, b64Cls, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    jclass encCls = (*env)->GetObjectClass(env, encoder);
    jbyteArray text = (jbyteArray) (*env)->CallObjectMethod(env, encoder,
            (*env)->GetMethodID(env, encCls, "encode", "([B)[B"), digest);
    jint len = (*env)->GetArrayLength(env, text);
    (*env)->SetIntArrayRegion(env, nOutSize, 0, 1, &len);
    if ((*env)->GetArrayLength(env, pbOut) < len) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, text, NULL);
    (*env)->SetByteArrayRegion(env, pbOut, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
    return 0;
}
