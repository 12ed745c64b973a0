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
 * 1..9, whose tag id is its type. Recorded tracks are kept in memory only. A downloaded map is the
 * file maps/<scene>/map.png in the data folder that DrMapEngineInit names (where the app deletes
 * it); the download state answered is that of the map last sized (GetSceneMapSizeByID, as the
 * offline-map list asks before it opens an area's download screen).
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
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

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

/* Scenes whose config has been created, and the scene that the map and tracks belong to. */
static long long *configured_scenes;
static int configured_count;
static long long current_scene;

static char data_folder[256];
static long long sized_scene;

struct track {
	int id;
	long long scene_id;
	char time[20];
	int count;
	double *latitude;
	double *longitude;
};

static struct track *tracks;
static int track_count;
static int recording;
static int recording_id;

/*
 * Calls the void method name(signature) on a new object of the app class class_name, made with its
 * no-argument constructor. The class is loaded through the class loader of the calling class (the
 * jni class), which under Robolectric is the sandbox's loader that FindClass may not reach.
 * 0, or -1 when the Java side threw.
 */
static int callback(JNIEnv *env, jclass caller, const char *class_name, const char *name,
		const char *signature, ...)
{
	(*env)->PushLocalFrame(env, 16);
	jclass class_class = (*env)->FindClass(env, "java/lang/Class");
	jobject loader = (*env)->CallObjectMethod(env, caller, (*env)->GetMethodID(env, class_class,
			"getClassLoader", "()Ljava/lang/ClassLoader;"));
	jclass loader_class = (*env)->FindClass(env, "java/lang/ClassLoader");
	jclass cls = (jclass) (*env)->CallObjectMethod(env, loader, (*env)->GetMethodID(env,
			loader_class, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
			(*env)->NewStringUTF(env, class_name));
	jmethodID constructor = cls == NULL ? NULL : (*env)->GetMethodID(env, cls, "<init>", "()V");
	jmethodID method = constructor == NULL ? NULL : (*env)->GetMethodID(env, cls, name, signature);
	jobject receiver = method == NULL ? NULL : (*env)->NewObject(env, cls, constructor);
	if (receiver != NULL) {
		va_list args;
		va_start(args, signature);
		(*env)->CallVoidMethodV(env, receiver, method, args);
		va_end(args);
	}
	(*env)->PopLocalFrame(env, NULL);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static long long parse_scene(JNIEnv *env, jstring value)
{
	if (value == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	long long scene = strtoll(chars, NULL, 10);
	(*env)->ReleaseStringUTFChars(env, value, chars);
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
	sized_scene = sceneId;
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
	return callback(env, cls, PROGRESS_CLASS, "datcreated", "()V");
}

/* ---- tracks ---- */

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrBeginTrack(JNIEnv *env, jclass cls,
		jint trackId)
{
	struct track *track = find_track(trackId);
	if (track == NULL) {
		tracks = realloc(tracks, (track_count + 1) * sizeof *tracks);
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
	track->latitude = realloc(track->latitude, (track->count + 1) * sizeof(double));
	track->longitude = realloc(track->longitude, (track->count + 1) * sizeof(double));
	track->latitude[track->count] = latitude;
	track->longitude[track->count] = longitude;
	return ++track->count;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrEndTrack(JNIEnv *env, jclass cls)
{
	if (!recording)
		return -1;
	recording = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetSceneTrackList(JNIEnv *env,
		jclass cls, jint sceneId)
{
	int found = 0;
	for (int i = 0; i < track_count; i++) {
		if (tracks[i].scene_id != sceneId)
			continue;
		found++;
		if (callback(env, cls, PROGRESS_CLASS, "addRecordLocusId", "(I)V", (jint) tracks[i].id) < 0
				|| callback(env, cls, PROGRESS_CLASS, "notifyLocuIdDataFinish", "()V") < 0)
			break;
	}
	return found;
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetTrackItemData(JNIEnv *env,
		jclass cls, jint index)
{
	/* the Java side passes a track id */
	struct track *track = find_track(index);
	if (track == NULL)
		return -1;
	return callback(env, cls, PROGRESS_CLASS, "addRecordLocusTime", "(Ljava/lang/String;)V",
			(*env)->NewStringUTF(env, track->time));
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrGetTrackPointList(JNIEnv *env,
		jclass cls, jint trackId)
{
	struct track *track = find_track(trackId);
	if (track == NULL)
		return -1;
	for (int i = 0; i < track->count; i++)
		if (callback(env, cls, PROGRESS_CLASS, "addRecordLocusPoint", "(DD)V",
				track->latitude[i], track->longitude[i]) < 0)
			return -1;
	callback(env, cls, PROGRESS_CLASS, "notifyLocusPointDataFinish", "()V");
	return track->count;
}

/* ---- map ---- */

/* The map is made here, with no host: only the data folder is kept. */
JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineInit(JNIEnv *env, jclass cls,
		jstring dataFolder, jstring host, jstring hostPath, jint port)
{
	const char *chars = (*env)->GetStringUTFChars(env, dataFolder, NULL);
	snprintf(data_folder, sizeof data_folder, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, dataFolder, chars);
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineStartDownloadMap(JNIEnv *env,
		jclass cls, jstring packageName)
{
	/* Every tile is the same picture, so the download runs through at once, reporting each
	 * tile: jnisetprogress.setprogress(tile, tiles, bytes of the tile), then writes the map. */
	int total = all_tiles();
	for (int tile = 1; tile <= total; tile++) {
		if (callback(env, cls, PROGRESS_CLASS, "setprogress", "(III)V", (jint) tile, (jint) total,
				(jint) sizeof tile_png) < 0)
			return;
	}
	char path[512];
	snprintf(path, sizeof path, "%s/maps", data_folder);
	mkdir(path, 0755);
	snprintf(path, sizeof path, "%s/maps/%lld", data_folder, parse_scene(env, packageName));
	mkdir(path, 0755);
	strcat(path, "/map.png");
	FILE *file = fopen(path, "wb");
	if (file != NULL) {
		fwrite(tile_png, 1, sizeof tile_png, file);
		fclose(file);
	}
}

/* A download has finished before DrMapEngineStartDownloadMap returns: nothing to stop. */
JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineStopDownloadMap(JNIEnv *env,
		jclass cls)
{
}

JNIEXPORT jfloat JNICALL Java_com_dalnovio_util_jni_DrMapGetDownloadPercent(JNIEnv *env,
		jclass cls)
{
	/* 1 when the map last sized is on the card, else 0 */
	char path[512];
	snprintf(path, sizeof path, "%s/maps/%lld/map.png", data_folder, sized_scene);
	return access(path, F_OK) == 0 ? 1 : 0;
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
	if (callback(env, cls, IMAGESTATE_CLASS, "setCurrentBoundary", "(IIII)V", (jint) start_x,
			(jint) start_y, (jint) finish_x, (jint) finish_y) < 0)
		return -1;
	return (finish_x - start_x + 1) * (finish_y - start_y + 1);
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetChunkData(JNIEnv *env, jclass cls,
		jint x, jint y, jint z)
{
	/* hands the tile's PNG to Imagestate.setBitmap */
	if (z < 0 || z >= MAP_LAYERS || x < 0 || y < 0 || x >= layer_tiles_x(z)
			|| y >= layer_tiles_y(z))
		return -1;
	jbyteArray png = (*env)->NewByteArray(env, sizeof tile_png);
	(*env)->SetByteArrayRegion(env, png, 0, sizeof tile_png, (const jbyte *) tile_png);
	if (callback(env, cls, IMAGESTATE_CLASS, "setBitmap", "(III[BI)V", x, y, z, png,
			(jint) sizeof tile_png) < 0)
		return -1;
	return sizeof tile_png;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetMapInfo(JNIEnv *env, jclass cls)
{
	/* layers and layer 0's size, through Imagestate.setmapinfo */
	callback(env, cls, IMAGESTATE_CLASS, "setmapinfo", "(III)V", (jint) MAP_LAYERS,
			(jint) MAP_WIDTH, (jint) MAP_HEIGHT);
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

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrResetCurrentMap(JNIEnv *env, jclass cls,
		jstring packageName)
{
	current_scene = parse_scene(env, packageName);
}

/* Parameters are named by what callers pass (the tile's x, y, layer and a facility type), not by
 * the names in jni.java. Reports that type's facility if it lies in the tile, in pixels of the
 * layer, through Imagestate.setFacility: one facility of each type 1..9, spread left to right,
 * alternately above and below the middle, with its type as its id. */
JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetTagInfoListInGrid(JNIEnv *env,
		jclass cls, jint x, jint y, jint z, jint type)
{
	if (z < 0 || z >= MAP_LAYERS)
		return -1;
	jint px = (MAP_WIDTH << z) * type / (FACILITY_TYPES + 1);
	jint py = (MAP_HEIGHT << z) * (type % 2 == 0 ? 3 : 7) / 10;
	int count = px / TILE_SIZE == x && py / TILE_SIZE == y;
	jintArray x_array = (*env)->NewIntArray(env, count);
	jintArray y_array = (*env)->NewIntArray(env, count);
	jintArray id_array = (*env)->NewIntArray(env, count);
	(*env)->SetIntArrayRegion(env, x_array, 0, count, &px);
	(*env)->SetIntArrayRegion(env, y_array, 0, count, &py);
	(*env)->SetIntArrayRegion(env, id_array, 0, count, &type);
	/* the type array and the id array hold the same */
	if (callback(env, cls, IMAGESTATE_CLASS, "setFacility", "(III[I[I[I[II)V", x, y, z, x_array,
			y_array, id_array, id_array, (jint) count) < 0)
		return -1;
	return count;
}

/* ---- not called by the app ---- */

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrGetSceneAreaInfoList(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrAPIMgrCleanTrack(JNIEnv *env, jclass cls,
		jint sceneId)
{
	return 0;
}

JNIEXPORT jdoubleArray JNICALL Java_com_dalnovio_util_jni_DrMapEngineMappixTolatlng(JNIEnv *env,
		jclass cls, jlong x, jlong y, jint z)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineSetCacheCount(JNIEnv *env,
		jclass cls, jint nCacheCount)
{
}

JNIEXPORT void JNICALL Java_com_dalnovio_util_jni_DrMapEngineQuit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_dalnovio_util_jni_DrMapEngineGetTagInfoList(JNIEnv *env,
		jclass cls, jint x, jint y, jint w, jint h, jint z, jint isgetnearestpoint)
{
	return 0;
}
