/*
 * Stand-in for the game engine libicewcc (C++, not in the repo), built by the Maven build so that
 * the Java side of both games can run. It renders nothing: it hands out engine handles, answers
 * each event with its type, counts the events that reach an engine between two loops, and keeps
 * the Facebook id flag.
 */
#include <jni.h>

#define MAX_ENGINES 1024

struct engine {
	int used;
	int events;
	int fbidFlag;
};

static struct engine engines[MAX_ENGINES];

static struct engine *find(jint handle)
{
	if (handle < 1 || handle > MAX_ENGINES || !engines[handle - 1].used)
		return 0;
	return &engines[handle - 1];
}

static jint createInstance(void)
{
	int i;
	for (i = 0; i < MAX_ENGINES; i++) {
		if (!engines[i].used) {
			engines[i].used = 1;
			engines[i].events = 0;
			engines[i].fbidFlag = 0;
			return i + 1;
		}
	}
	return 0;
}

static jint init(jint handle)
{
	return find(handle) ? 1 : -1;
}

static jint handleEvent(jint handle, jint type)
{
	struct engine *e = find(handle);
	if (e)
		e->events++;
	return type;
}

static jint loop(jint handle)
{
	struct engine *e = find(handle);
	int events;
	if (!e)
		return -1;
	events = e->events;
	e->events = 0;
	return events;
}

static void freeInstance(jint handle)
{
	struct engine *e = find(handle);
	if (e)
		e->used = 0;
}

static void setFbidFlag(jint handle, jint flag)
{
	struct engine *e = find(handle);
	if (e)
		e->fbidFlag = flag;
}

#define ENGINE_EXPORTS(PKG) \
JNIEXPORT jint JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeCreateInstance(JNIEnv *env, jobject self) \
{ return createInstance(); } \
JNIEXPORT jint JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeInit(JNIEnv *env, jobject self, jint h) \
{ return init(h); } \
JNIEXPORT jint JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeOnDraw(JNIEnv *env, jobject self, jint h) \
{ return find(h) ? 0 : -1; } \
JNIEXPORT jint JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeHandleEvent(JNIEnv *env, jobject self, jint h, jint type, jint w, jint l) \
{ return handleEvent(h, type); } \
JNIEXPORT jint JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeLoop(JNIEnv *env, jobject self, jint h, jlong time) \
{ return loop(h); } \
JNIEXPORT void JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeFree(JNIEnv *env, jobject self, jint h) \
{ freeInstance(h); } \
JNIEXPORT void JNICALL Java_##PKG##_ICE3DAndroidFramework_nativeSetFBIDFlag(JNIEnv *env, jobject self, jint h, jint flag) \
{ setFbidFlag(h, flag); }

ENGINE_EXPORTS(com_pririvan_ipl2011)
ENGINE_EXPORTS(com_pririvan_ipl2012_KKR)
