/*
 * Stand-in for the native library "game", the game itself. Each JNI function that the Java side
 * calls prints the call on one line, with its arguments (a byte[] by its length), through Java's
 * System.out so that it lands in the same stream as the app's log.
 */
#include <jni.h>
#include <stdio.h>

static void print_line(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_utils_HttpGet_onFileDownloadFinished(JNIEnv *env, jobject self, jint id, jbyteArray data)
{
    char line[96];
    if (data == NULL)
        snprintf(line, sizeof line, "libgame: HttpGet.onFileDownloadFinished(%d, null)", (int) id);
    else
        snprintf(line, sizeof line, "libgame: HttpGet.onFileDownloadFinished(%d, byte[%d])", (int) id, (int) (*env)->GetArrayLength(env, data));
    print_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_UnityAdsInterface_onVideoAdFinished(JNIEnv *env, jobject self, jint reward)
{
    char line[96];
    snprintf(line, sizeof line, "libgame: UnityAdsInterface.onVideoAdFinished(%d)", (int) reward);
    print_line(env, line);
}
