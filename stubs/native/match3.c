/*
 * Stand-in for the game's native engine libmatch3 (not rebuilt): every native method of
 * MainActivity, NewGLSurfaceView and GameEngineInterface. Each call is handed, as one line with its
 * arguments, to stubs.Engine; the store queries answer as a Google Play build.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static void tell(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass engine = (*env)->FindClass(env, "stubs/Engine");
	jmethodID call = (*env)->GetStaticMethodID(env, engine, "call", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, engine, call, (*env)->NewStringUTF(env, line));
}

static void tell_string(JNIEnv *env, const char *name, jstring s)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	tell(env, "%s(%s)", name, chars ? chars : "null");
	if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

#define MAIN(name) JNIEXPORT void JNICALL Java_org_raltalix_match3_MainActivity_##name
#define VIEW(name) JNIEXPORT void JNICALL Java_org_raltalix_match3_NewGLSurfaceView_##name
#define ENGINE(type, name) JNIEXPORT type JNICALL Java_org_raltalix_match3_GameEngineInterface_##name

MAIN(androidMain)(JNIEnv *env, jobject self, jobject assets, jstring media_path)
{
	const char *path = (*env)->GetStringUTFChars(env, media_path, NULL);
	tell(env, "androidMain(%s, %s)", assets ? "assets" : "null", path);
	(*env)->ReleaseStringUTFChars(env, media_path, path);
}
MAIN(androidSetData)(JNIEnv *env, jobject self, jobject data) { tell(env, "androidSetData(%s)", data ? "context" : "null"); }
MAIN(androidSetLocale)(JNIEnv *env, jobject self, jstring locale) { tell_string(env, "androidSetLocale", locale); }
MAIN(nativeOnPause)(JNIEnv *env, jobject self) { tell(env, "nativeOnPause()"); }
MAIN(nativeResume)(JNIEnv *env, jobject self) { tell(env, "nativeResume()"); }
MAIN(nativeAppActivate)(JNIEnv *env, jobject self, jboolean fg) { tell(env, "nativeAppActivate(%s)", fg ? "true" : "false"); }

VIEW(androidInit)(JNIEnv *env, jobject self) { tell(env, "androidInit()"); }
VIEW(androidTouch)(JNIEnv *env, jobject self, jfloat x, jfloat y) { tell(env, "androidTouch(%.1f, %.1f)", x, y); }
VIEW(androidTouchDrag)(JNIEnv *env, jobject self, jfloat x, jfloat y) { tell(env, "androidTouchDrag(%.1f, %.1f)", x, y); }
VIEW(androidUntouch)(JNIEnv *env, jobject self, jfloat x, jfloat y) { tell(env, "androidUntouch(%.1f, %.1f)", x, y); }
VIEW(androidRender)(JNIEnv *env, jobject self, jfloat dx, jfloat dy) { tell(env, "androidRender(%.1f, %.1f)", dx, dy); }

ENGINE(void, nativeOnCompleteRewardedVideo)(JNIEnv *env, jclass c, jint gold) { tell(env, "nativeOnCompleteRewardedVideo(%d)", gold); }
ENGINE(void, nativeOnAppShared)(JNIEnv *env, jclass c) { tell(env, "nativeOnAppShared()"); }
ENGINE(jboolean, nativeIsGoogleStore)(JNIEnv *env, jclass c) { return JNI_TRUE; }
ENGINE(jboolean, nativeIsAmazonStore)(JNIEnv *env, jclass c) { return JNI_FALSE; }
ENGINE(void, nativeRestoreSuccess)(JNIEnv *env, jclass c, jstring sku) { tell_string(env, "nativeRestoreSuccess", sku); }
ENGINE(void, nativeSetLocale)(JNIEnv *env, jclass c, jstring locale) { tell_string(env, "nativeSetLocale", locale); }
ENGINE(void, nativeBackPressed)(JNIEnv *env, jclass c) { tell(env, "nativeBackPressed()"); }
ENGINE(void, nativePurchaseSuccess)(JNIEnv *env, jclass c, jstring sku) { tell_string(env, "nativePurchaseSuccess", sku); }
ENGINE(void, nativePurchaseFailed)(JNIEnv *env, jclass c) { tell(env, "nativePurchaseFailed()"); }
