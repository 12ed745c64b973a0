/*
 * Stand-in for the native map engine behind com.dalnovio.util.jni (libjni.so), which can't be had.
 * It implements every native method of that class plainly and makes the callbacks the Java side
 * waits for:
 *   com.dalnovio.virtualtour.scenic.jnisetprogress  setprogress(III)V, datcreated()V,
 *     addRecordLocusId(I)V, addRecordLocusTime(Ljava/lang/String;)V, addRecordLocusPoint(DD)V,
 *     notifyLocuIdDataFinish()V, notifyLocusPointDataFinish()V
 *   com.dalnovio.mapview.Imagestate  setCurrentBoundary(IIII)V, setmapinfo(III)V,
 *     setBitmap(III[BI)V, setFacility(III[I[I[I[II)V
 * All are instance methods, called on a new object made with the class's no-argument
 * constructor (their state is static on the Java side). Callbacks run on the calling thread,
 * before the native call returns.
 *
 * The map of every scene is the same plain one: the whole world in a linear (equirectangular)
 * projection, MAP_LAYERS layers, layer 0 being MAP_WIDTH x MAP_HEIGHT pixels and each deeper
 * layer twice as wide and high, cut into 256-pixel tiles that are all one PNG of a solid colour
 * with a darker line on the right and bottom edges. Each scene has one facility of each type
 * 1..9, whose tag id is its type. Recorded tracks are kept in memory only.
 *
 * Built with:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libjni.so stubs/jni/jni.c
 */

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PROGRESS_CLASS "com.dalnovio.virtualtour.scenic.jnisetprogress"
#define IMAGESTATE_CLASS "com.dalnovio.mapview.Imagestate"

#define TILE_SIZE 256
#define MAP_LAYERS 3
#define MAP_WIDTH 1024
#define MAP_HEIGHT 512
#define FACILITY_TYPES 9

/* 256x256 PNG, RGB #EAE6DA with a #C8C2B0 line on the right and bottom edges. */
static const unsigned char tile_png[] = {
	0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d,
	0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
	0x08, 0x02, 0x00, 0x00, 0x00, 0xd3, 0x10, 0x3f, 0x31, 0x00, 0x00, 0x02,
	0x0f, 0x49, 0x44, 0x41, 0x54, 0x78, 0xda, 0xed, 0xd3, 0x41, 0x0d, 0x00,
	0x20, 0x0c, 0x04, 0xc1, 0xfa, 0x57, 0x53, 0x0d, 0xbc, 0xd0, 0x80, 0x80,
	0x3e, 0x50, 0x51, 0x04, 0xe0, 0xa0, 0x93, 0xcc, 0x19, 0xb8, 0x64, 0xe3,
	0xd6, 0x81, 0x99, 0xf6, 0xca, 0xf0, 0x02, 0x02, 0x00, 0x01, 0x80, 0x00,
	0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00,
	0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04,
	0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00,
	0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20,
	0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00,
	0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00,
	0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04,
	0x00, 0x02, 0x00, 0x01, 0x20, 0x00, 0x01, 0x20, 0x00, 0x47, 0x20, 0x00,
	0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40,
	0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01,
	0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00,
	0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08,
	0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00,
	0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40,
	0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01,
	0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x02, 0x10, 0x00, 0x02,
	0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00,
	0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10,
	0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00,
	0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80,
	0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02,
	0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00,
	0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10,
	0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x10, 0x80,
	0x23, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00,
	0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00,
	0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04,
	0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00,
	0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20,
	0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00,
	0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00,
	0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x01,
	0x08, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08,
	0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00,
	0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40,
	0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00, 0x01,
	0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08, 0x00, 0x04, 0x00,
	0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00, 0x10, 0x00, 0x08,
	0x00, 0x04, 0x00, 0x02, 0x00, 0x01, 0x80, 0x00, 0x40, 0x00, 0x20, 0x00,
	0x10, 0x00, 0x08, 0x00, 0x04, 0x00, 0xbf, 0x00, 0xde, 0x60, 0xac, 0x06,
	0xd6, 0x80, 0x48, 0x58, 0xee, 0xd3, 0x60, 0xa8, 0x00, 0x00, 0x00, 0x00,
	0x49, 0x45, 0x4e, 0x44, 0xae, 0x42, 0x60, 0x82,
};

/* What DrMapEngineInit was given: data folder, map host, path on the host, port. */
static char *data_path;
static char *map_host;
static char *map_path;
static int map_port;
static int cache_count;

/* Scenes whose config has been created, and the scene that the map and tracks belong to. */
static long long *configured_scenes;
static int configured_count;
static long long current_scene;

static float download_percent;

struct track {
	int id;
	long long scene_id;
	char time[20];
	int count;
	int capacity;
	double *latitude;
	double *longitude;
};

static struct track *tracks;
static int track_count;
static int track_capacity;
static int recording;
static int recording_id;

/*
 * Loads an app class through the class loader of the calling class (the jni class), which under
 * Robolectric is the sandbox's loader that FindClass may not reach. NULL with an exception
 * pending if it can't be loaded.
 */
static jclass load_class(JNIEnv *env, jclass caller, const char *name)
{
	jclass class_class = (*env)->FindClass(env, "java/lang/Class");
	jmethodID get_loader = (*env)->GetMethodID(env, class_class, "getClassLoader",
			"()Ljava/lang/ClassLoader;");
	jobject loader = (*env)->CallObjectMethod(env, caller, get_loader);
	jclass loader_class = (*env)->FindClass(env, "java/lang/ClassLoader");
	jmethodID load = (*env)->GetMethodID(env, loader_class, "loadClass",
			"(Ljava/lang/String;)Ljava/lang/Class;");
	jstring class_name = (*env)->NewStringUTF(env, name);
	jclass found = (jclass) (*env)->CallObjectMethod(env, loader, load, class_name);
	(*env)->DeleteLocalRef(env, class_name);
	(*env)->DeleteLocalRef(env, loader_class);
	(*env)->DeleteLocalRef(env, loader);
	(*env)->DeleteLocalRef(env, class_class);
	return found;
}

/* A new object of the named class made with its no-argument constructor, or NULL. */
static jobject new_receiver(JNIEnv *env, jclass caller, const char *name)
{
	jclass cls = load_class(env, caller, name);
	if (cls == NULL)
		return NULL;
	jmethodID constructor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	jobject receiver = constructor == NULL ? NULL : (*env)->NewObject(env, cls, constructor);
	(*env)->DeleteLocalRef(env, cls);
	return receiver;
}

/* Calls a void instance method. 0, or -1 when the Java side threw. */
static int call_void(JNIEnv *env, jobject receiver, const char *name, const char *signature, ...)
{
	jclass cls = (*env)->GetObjectClass(env, receiver);
	jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
	(*env)->DeleteLocalRef(env, cls);
	if (method == NULL)
		return -1;
	va_list args;
	va_start(args, signature);
	(*env)->CallVoidMethodV(env, receiver, method, args);
	va_end(args);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static char *copy_string(JNIEnv *env, jstring value)
{
	if (value == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

static long long parse_scene(JNIEnv *env, jstring value)
{
	char *text = copy_string(env, value);
	long long scene = text == NULL ? 0 : strtoll(text, NULL, 10);
	free(text);
	return scene;
}

static int is_configured(long long scene)
{
	for (int i = 0; i < configured_count; i++)
		if (configured_scenes[i] == scene)
			return 1;
	return 0;
}

static int layer_tiles_x(int layer)
{
	return ((MAP_WIDTH << layer) + TILE_SIZE - 1) / TILE_SIZE;
}

static int layer_tiles_y(int layer)
{
	return ((MAP_HEIGHT << layer) + TILE_SIZE - 1) / TILE_SIZE;
}

static int all_tiles(void)
{
	int total = 0;
	for (int layer = 0; layer < MAP_LAYERS; layer++)
		total += layer_tiles_x(layer) * layer_tiles_y(layer);
	return total;
}

/* Facility of type 1..9 in pixels of the deepest layer: spread left to right, alternately above
 * and below the middle. */
static void facility_position(int type, int *x, int *y)
{
	int full_width = MAP_WIDTH << (MAP_LAYERS - 1);
	int full_height = MAP_HEIGHT << (MAP_LAYERS - 1);
	*x = full_width * type / (FACILITY_TYPES + 1);
	*y = full_height * (type % 2 == 0 ? 3 : 7) / 10;
}

static struct track *find_track(int id)
{
	for (int i = 0; i < track_count; i++)
		if (tracks[i].id == id)
			return &tracks[i];
	return NULL;
}

/* ---- scenes ---- */

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_ReadConfigInfoByID(JNIEnv *env, jclass cls,
		jstring lpszSceneId)
{
	return is_configured(parse_scene(env, lpszSceneId)) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_GetSceneMapSizeByID(JNIEnv *env, jclass cls,
		jint sceneId)
{
	/* size of the map's download in MB, rounded up */
	long long bytes = (long long) all_tiles() * sizeof tile_png;
	return (jint) ((bytes + 1024 * 1024 - 1) / (1024 * 1024));
}

JNIEXPORT jstring JNICALL Java_com_dalnovio_util_jni_GetSceneNameByID(JNIEnv *env, jclass cls,
		jint sceneId)
{
	/* the engine holds no scene names: the name is the id */
	char name[16];
	snprintf(name, sizeof name, "%d", (int) sceneId);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetSceneConfigInfo(JNIEnv *env,
		jclass cls, jlong sceneId)
{
	if (!is_configured(sceneId)) {
		configured_scenes = realloc(configured_scenes,
				(configured_count + 1) * sizeof *configured_scenes);
		configured_scenes[configured_count++] = sceneId;
	}
	jobject progress = new_receiver(env, cls, PROGRESS_CLASS);
	if (progress == NULL)
		return -1;
	int result = call_void(env, progress, "datcreated", "()V");
	(*env)->DeleteLocalRef(env, progress);
	return result;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrGetSceneAreaInfoList(JNIEnv *env, jclass cls)
{
	/* The Java side has no receiver for scene areas, so there is nothing to report. */
}

/* ---- tracks ---- */

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrBeginTrack(JNIEnv *env, jclass cls,
		jint trackId)
{
	struct track *track = find_track(trackId);
	if (track == NULL) {
		if (track_count == track_capacity) {
			track_capacity = track_capacity == 0 ? 8 : track_capacity * 2;
			tracks = realloc(tracks, track_capacity * sizeof *tracks);
		}
		track = &tracks[track_count++];
		memset(track, 0, sizeof *track);
		track->id = trackId;
	}
	/* beginning an id again records it afresh */
	track->scene_id = current_scene;
	track->count = 0;
	time_t now = time(NULL);
	struct tm local;
	localtime_r(&now, &local);
	strftime(track->time, sizeof track->time, "%Y/%m/%d %H:%M:%S", &local);
	recording = 1;
	recording_id = trackId;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrRecordTrackPoint(JNIEnv *env,
		jclass cls, jdouble latitude, jdouble longitude)
{
	struct track *track = recording ? find_track(recording_id) : NULL;
	if (track == NULL)
		return -1;
	if (track->count == track->capacity) {
		track->capacity = track->capacity == 0 ? 64 : track->capacity * 2;
		track->latitude = realloc(track->latitude, track->capacity * sizeof(double));
		track->longitude = realloc(track->longitude, track->capacity * sizeof(double));
	}
	track->latitude[track->count] = latitude;
	track->longitude[track->count] = longitude;
	track->count++;
	return track->count;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrEndTrack(JNIEnv *env, jclass cls)
{
	if (!recording)
		return -1;
	recording = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrCleanTrack(JNIEnv *env, jclass cls,
		jint sceneId)
{
	int kept = 0;
	for (int i = 0; i < track_count; i++) {
		if (tracks[i].scene_id == sceneId) {
			if (recording && tracks[i].id == recording_id)
				recording = 0;
			free(tracks[i].latitude);
			free(tracks[i].longitude);
		} else {
			tracks[kept++] = tracks[i];
		}
	}
	int removed = track_count - kept;
	track_count = kept;
	return removed;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetSceneTrackList(JNIEnv *env,
		jclass cls, jint sceneId)
{
	jobject progress = new_receiver(env, cls, PROGRESS_CLASS);
	if (progress == NULL)
		return -1;
	int found = 0;
	for (int i = 0; i < track_count; i++) {
		if (tracks[i].scene_id != sceneId)
			continue;
		found++;
		if (call_void(env, progress, "addRecordLocusId", "(I)V", (jint) tracks[i].id) < 0
				|| call_void(env, progress, "notifyLocuIdDataFinish", "()V") < 0)
			break;
	}
	(*env)->DeleteLocalRef(env, progress);
	return found;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetTrackItemData(JNIEnv *env,
		jclass cls, jint index)
{
	/* the Java side passes a track id */
	struct track *track = find_track(index);
	if (track == NULL)
		return -1;
	jobject progress = new_receiver(env, cls, PROGRESS_CLASS);
	if (progress == NULL)
		return -1;
	jstring time_text = (*env)->NewStringUTF(env, track->time);
	int result = call_void(env, progress, "addRecordLocusTime", "(Ljava/lang/String;)V",
			time_text);
	(*env)->DeleteLocalRef(env, time_text);
	(*env)->DeleteLocalRef(env, progress);
	return result;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetTrackPointList(JNIEnv *env,
		jclass cls, jint trackId)
{
	struct track *track = find_track(trackId);
	if (track == NULL)
		return -1;
	jobject progress = new_receiver(env, cls, PROGRESS_CLASS);
	if (progress == NULL)
		return -1;
	int count = track->count;
	for (int i = 0; i < count; i++) {
		if (call_void(env, progress, "addRecordLocusPoint", "(DD)V",
				track->latitude[i], track->longitude[i]) < 0) {
			(*env)->DeleteLocalRef(env, progress);
			return -1;
		}
	}
	call_void(env, progress, "notifyLocusPointDataFinish", "()V");
	(*env)->DeleteLocalRef(env, progress);
	return count;
}

/* ---- map ---- */

/* Parameters are named by what callers pass, not by the names in jni.java. */
JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineInit(JNIEnv *env, jclass cls,
		jstring dataFolder, jstring host, jstring hostPath, jint port)
{
	free(data_path);
	free(map_host);
	free(map_path);
	data_path = copy_string(env, dataFolder);
	map_host = copy_string(env, host);
	map_path = copy_string(env, hostPath);
	map_port = port;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineStartDownloadMap(JNIEnv *env,
		jclass cls, jstring packageName)
{
	/* Every tile is the same picture, so the download runs through at once, reporting each
	 * tile: jnisetprogress.setprogress(tile, tiles, bytes of the tile). */
	jobject progress = new_receiver(env, cls, PROGRESS_CLASS);
	if (progress == NULL)
		return;
	int total = all_tiles();
	download_percent = 0;
	for (int tile = 1; tile <= total; tile++) {
		if (call_void(env, progress, "setprogress", "(III)V", (jint) tile, (jint) total,
				(jint) sizeof tile_png) < 0)
			break;
		download_percent = (float) tile / total;
	}
	(*env)->DeleteLocalRef(env, progress);
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineStopDownloadMap(JNIEnv *env,
		jclass cls)
{
	/* A download has finished before DrMapEngineStartDownloadMap returns: nothing to stop. */
}

JNIEXPORT jfloat JNICALL Java_com_dalnovio_util_jni_DrMapGetDownloadPercent(JNIEnv *env,
		jclass cls)
{
	/* fraction 0..1 of the last download */
	return download_percent;
}

/* Parameters are named by what callers pass (the view's origin in pixels of the layer, its size,
 * the layer), not by the names in jni.java. Reports the tiles that cover the view through
 * Imagestate.setCurrentBoundary. */
JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetIndexList(JNIEnv *env, jclass cls,
		jint x, jint y, jint width, jint height, jint layer)
{
	if (layer < 0 || layer >= MAP_LAYERS)
		return -1;
	int last_x = layer_tiles_x(layer) - 1;
	int last_y = layer_tiles_y(layer) - 1;
	if (x < 0)
		x = 0;
	if (y < 0)
		y = 0;
	int start_x = x / TILE_SIZE, start_y = y / TILE_SIZE;
	int finish_x = (x + width - 1) / TILE_SIZE, finish_y = (y + height - 1) / TILE_SIZE;
	if (finish_x > last_x)
		finish_x = last_x;
	if (finish_y > last_y)
		finish_y = last_y;
	if (start_x > finish_x)
		start_x = finish_x;
	if (start_y > finish_y)
		start_y = finish_y;
	jobject state = new_receiver(env, cls, IMAGESTATE_CLASS);
	if (state == NULL)
		return -1;
	call_void(env, state, "setCurrentBoundary", "(IIII)V", (jint) start_x, (jint) start_y,
			(jint) finish_x, (jint) finish_y);
	(*env)->DeleteLocalRef(env, state);
	return (finish_x - start_x + 1) * (finish_y - start_y + 1);
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetChunkData(JNIEnv *env, jclass cls,
		jint x, jint y, jint z)
{
	/* hands the tile's PNG to Imagestate.setBitmap */
	if (z < 0 || z >= MAP_LAYERS || x < 0 || y < 0 || x >= layer_tiles_x(z)
			|| y >= layer_tiles_y(z))
		return -1;
	jobject state = new_receiver(env, cls, IMAGESTATE_CLASS);
	if (state == NULL)
		return -1;
	jbyteArray png = (*env)->NewByteArray(env, sizeof tile_png);
	(*env)->SetByteArrayRegion(env, png, 0, sizeof tile_png, (const jbyte *) tile_png);
	call_void(env, state, "setBitmap", "(III[BI)V", x, y, z, png, (jint) sizeof tile_png);
	(*env)->DeleteLocalRef(env, png);
	(*env)->DeleteLocalRef(env, state);
	return sizeof tile_png;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetMapInfo(JNIEnv *env, jclass cls)
{
	/* layers and layer 0's size, through Imagestate.setmapinfo */
	jobject state = new_receiver(env, cls, IMAGESTATE_CLASS);
	if (state == NULL)
		return;
	call_void(env, state, "setmapinfo", "(III)V", (jint) MAP_LAYERS, (jint) MAP_WIDTH,
			(jint) MAP_HEIGHT);
	(*env)->DeleteLocalRef(env, state);
}

JNIEXPORT jdoubleArray JNICALL Java_com_dalnovio_util_jni_DrMapEngineGooglePixToMyPix(JNIEnv *env,
		jclass cls, jdouble x, jdouble y)
{
	/* longitude x, latitude y to pixels of the deepest layer; outside the map gives values
	 * below 0 or beyond its size */
	double full_width = MAP_WIDTH << (MAP_LAYERS - 1);
	double full_height = MAP_HEIGHT << (MAP_LAYERS - 1);
	jdouble pixels[2];
	pixels[0] = (x + 180.0) / 360.0 * full_width;
	pixels[1] = (90.0 - y) / 180.0 * full_height;
	jdoubleArray result = (*env)->NewDoubleArray(env, 2);
	(*env)->SetDoubleArrayRegion(env, result, 0, 2, pixels);
	return result;
}

JNIEXPORT jdoubleArray JNICALL Java_com_dalnovio_util_jni_DrMapEngineMappixTolatlng(JNIEnv *env,
		jclass cls, jlong x, jlong y, jint z)
{
	/* pixels of layer z back to { latitude, longitude } */
	double width = (double) MAP_WIDTH * (1 << z);
	double height = (double) MAP_HEIGHT * (1 << z);
	jdouble position[2];
	position[0] = 90.0 - y / height * 180.0;
	position[1] = x / width * 360.0 - 180.0;
	jdoubleArray result = (*env)->NewDoubleArray(env, 2);
	(*env)->SetDoubleArrayRegion(env, result, 0, 2, position);
	return result;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineSetCacheCount(JNIEnv *env,
		jclass cls, jint nCacheCount)
{
	cache_count = nCacheCount;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineQuit(JNIEnv *env, jclass cls)
{
	/* forgets the settings and the created scene configs; recorded tracks stay */
	free(data_path);
	free(map_host);
	free(map_path);
	data_path = map_host = map_path = NULL;
	map_port = 0;
	free(configured_scenes);
	configured_scenes = NULL;
	configured_count = 0;
	current_scene = 0;
	download_percent = 0;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrResetCurrentMap(JNIEnv *env, jclass cls,
		jstring packageName)
{
	current_scene = parse_scene(env, packageName);
}

/* ---- tags ---- */

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetTagInfoList(JNIEnv *env,
		jclass cls, jint x, jint y, jint w, jint h, jint z, jint isgetnearestpoint)
{
	/* number of facilities inside the rectangle of layer z; the nearest-point flag changes
	 * nothing here */
	if (z < 0 || z >= MAP_LAYERS)
		return -1;
	int count = 0;
	for (int type = 1; type <= FACILITY_TYPES; type++) {
		int px, py;
		facility_position(type, &px, &py);
		px >>= MAP_LAYERS - 1 - z;
		py >>= MAP_LAYERS - 1 - z;
		if (px >= x && px < x + w && py >= y && py < y + h)
			count++;
	}
	return count;
}

/* Parameters are named by what callers pass (the tile's x, y, layer and a facility type), not by
 * the names in jni.java. Reports that type's facilities in the tile, in pixels of the layer,
 * through Imagestate.setFacility. */
JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetTagInfoListInGrid(JNIEnv *env,
		jclass cls, jint x, jint y, jint z, jint type)
{
	if (z < 0 || z >= MAP_LAYERS)
		return -1;
	jint px[1], py[1], types[1], ids[1];
	int count = 0;
	if (type >= 1 && type <= FACILITY_TYPES) {
		int fx, fy;
		facility_position(type, &fx, &fy);
		fx >>= MAP_LAYERS - 1 - z;
		fy >>= MAP_LAYERS - 1 - z;
		if (fx / TILE_SIZE == x && fy / TILE_SIZE == y) {
			px[0] = fx;
			py[0] = fy;
			types[0] = type;
			ids[0] = type;
			count = 1;
		}
	}
	jobject state = new_receiver(env, cls, IMAGESTATE_CLASS);
	if (state == NULL)
		return -1;
	jintArray x_array = (*env)->NewIntArray(env, count);
	jintArray y_array = (*env)->NewIntArray(env, count);
	jintArray type_array = (*env)->NewIntArray(env, count);
	jintArray id_array = (*env)->NewIntArray(env, count);
	(*env)->SetIntArrayRegion(env, x_array, 0, count, px);
	(*env)->SetIntArrayRegion(env, y_array, 0, count, py);
	(*env)->SetIntArrayRegion(env, type_array, 0, count, types);
	(*env)->SetIntArrayRegion(env, id_array, 0, count, ids);
	call_void(env, state, "setFacility", "(III[I[I[I[II)V", x, y, z, x_array, y_array,
			type_array, id_array, (jint) count);
	(*env)->DeleteLocalRef(env, x_array);
	(*env)->DeleteLocalRef(env, y_array);
	(*env)->DeleteLocalRef(env, type_array);
	(*env)->DeleteLocalRef(env, id_array);
	(*env)->DeleteLocalRef(env, state);
	return count;
}
