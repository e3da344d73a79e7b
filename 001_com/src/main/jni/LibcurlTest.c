/*
 * libLibcurlTest: the native side of com.chinamobile.ots.nativemethod.LibcurlNativeMethod.
 * Each HTTP download, FTP download and FTP upload runs through libcurl on a thread of its own and
 * reports through the methods that HttpDownloadCallback defines: start, porgress (once a second),
 * header (once per response), finish (once, also after an error or a stop).
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define KIND_HTTP 0
#define KIND_FTP_DOWN 1
#define KIND_FTP_UP 2
#define MAX_REDIRECTS 10

typedef struct transfer {
	struct transfer *next;
	int kind;
	volatile int stop;
	char *thread_id, *url, *user_agent, *save_path, *user, *password;
	long timeout;
	int need_finish;
	JNIEnv *env;
	jobject callback;
	jmethodID start_id, porgress_id, header_id, finish_id;
	CURL *curl;
	FILE *file;
	curl_off_t bytes;
	double started, last_progress;
	char *headers;
	size_t headers_len;
} transfer;

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static transfer *g_transfers;
static unsigned long g_ftp_seq;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static double now_seconds(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static char *dup_jstring(JNIEnv *env, jstring s) {
	if (s == NULL)
		return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jbyteArray to_bytes(JNIEnv *env, const char *s, size_t len) {
	jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) s);
	return a;
}

/* A callback that throws is reported on stderr; the transfer goes on. */
static void clear_exception(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

static void call_start(transfer *t) {
	JNIEnv *env = t->env;
	jstring id = (*env)->NewStringUTF(env, t->thread_id);
	jstring url = (*env)->NewStringUTF(env, t->url);
	(*env)->CallVoidMethod(env, t->callback, t->start_id, id, url);
	clear_exception(env);
	(*env)->DeleteLocalRef(env, id);
	(*env)->DeleteLocalRef(env, url);
}

static void call_porgress(transfer *t, double speed) {
	JNIEnv *env = t->env;
	char buf[32];
	snprintf(buf, sizeof buf, "%.2f", speed * 8 / 1024);
	jstring s = (*env)->NewStringUTF(env, buf);
	jstring id = (*env)->NewStringUTF(env, t->thread_id);
	jstring url = (*env)->NewStringUTF(env, t->url);
	(*env)->CallVoidMethod(env, t->callback, t->porgress_id, s, id, url);
	clear_exception(env);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, id);
	(*env)->DeleteLocalRef(env, url);
}

/* Times in ms; the response code is the HTTP status or the last FTP reply. */
static void call_header(transfer *t, long code, const char *redirect) {
	JNIEnv *env = t->env;
	double times[4] = { 0, 0, 0, 0 };
	char *ip = NULL, *type = NULL;
	curl_easy_getinfo(t->curl, CURLINFO_NAMELOOKUP_TIME, &times[0]);
	curl_easy_getinfo(t->curl, CURLINFO_CONNECT_TIME, &times[1]);
	curl_easy_getinfo(t->curl, CURLINFO_STARTTRANSFER_TIME, &times[2]);
	curl_easy_getinfo(t->curl, CURLINFO_TOTAL_TIME, &times[3]);
	curl_easy_getinfo(t->curl, CURLINFO_PRIMARY_IP, &ip);
	curl_easy_getinfo(t->curl, CURLINFO_CONTENT_TYPE, &type);
	char values[9][64];
	const char *texts[9];
	texts[0] = t->thread_id;
	for (int i = 0; i < 4; i++) {
		snprintf(values[i + 1], sizeof values[i + 1], "%.3f", times[i] * 1000);
		texts[i + 1] = values[i + 1];
	}
	texts[5] = redirect ? redirect : "";
	texts[6] = ip ? ip : "";
	snprintf(values[7], sizeof values[7], "%ld", code);
	texts[7] = values[7];
	texts[8] = type ? type : "";
	jbyteArray a[9];
	for (int i = 0; i < 9; i++)
		a[i] = to_bytes(env, texts[i], strlen(texts[i]));
	(*env)->CallVoidMethod(env, t->callback, t->header_id, a[0], a[1], a[2], a[3], a[4], a[5], a[6],
			a[7], a[8]);
	clear_exception(env);
	for (int i = 0; i < 9; i++)
		(*env)->DeleteLocalRef(env, a[i]);
}

static void call_finish(transfer *t, CURLcode rc) {
	JNIEnv *env = t->env;
	char success[300], speed[32], size[32];
	double seconds = now_seconds() - t->started;
	snprintf(success, sizeof success, "%d:%s", (int) rc, curl_easy_strerror(rc));
	snprintf(speed, sizeof speed, "%.2f", seconds > 0 ? t->bytes * 8 / 1024.0 / seconds : 0.0);
	snprintf(size, sizeof size, "%lld", (long long) t->bytes);
	jstring js = (*env)->NewStringUTF(env, success);
	jstring jpath = (*env)->NewStringUTF(env, t->save_path);
	jstring jid = (*env)->NewStringUTF(env, t->thread_id);
	jstring jurl = (*env)->NewStringUTF(env, t->url);
	jstring jspeed = (*env)->NewStringUTF(env, speed);
	jstring jsize = (*env)->NewStringUTF(env, size);
	jbyteArray jheaders = to_bytes(env, t->headers ? t->headers : "", t->headers_len);
	(*env)->CallVoidMethod(env, t->callback, t->finish_id, js, jpath, jid, jurl, jspeed, jsize,
			jheaders);
	clear_exception(env);
}

static size_t on_header(char *data, size_t size, size_t n, void *p) {
	transfer *t = p;
	size_t len = size * n;
	char *h = realloc(t->headers, t->headers_len + len + 1);
	if (h == NULL)
		return 0;
	memcpy(h + t->headers_len, data, len);
	t->headers = h;
	t->headers_len += len;
	h[t->headers_len] = 0;
	return len;
}

/* HTTP bodies go to the save path, opened on the first byte; FTP downloads are only counted. */
static size_t on_body(char *data, size_t size, size_t n, void *p) {
	transfer *t = p;
	size_t len = size * n;
	if (t->kind == KIND_HTTP) {
		if (t->file == NULL)
			t->file = fopen(t->save_path, "wb");
		if (t->file == NULL || fwrite(data, 1, len, t->file) != len)
			return 0;
	}
	t->bytes += len;
	return len;
}

static size_t on_read(char *data, size_t size, size_t n, void *p) {
	transfer *t = p;
	size_t len = fread(data, 1, size * n, t->file);
	t->bytes += len;
	return len;
}

static int on_progress(void *p, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal,
		curl_off_t ulnow) {
	transfer *t = p;
	if (t->stop)
		return 1;
	double now = now_seconds();
	if (now - t->last_progress >= 1.0) {
		curl_off_t speed = 0;
		curl_easy_getinfo(t->curl, t->kind == KIND_FTP_UP ? CURLINFO_SPEED_UPLOAD_T
				: CURLINFO_SPEED_DOWNLOAD_T, &speed);
		t->last_progress = now;
		call_porgress(t, (double) speed);
	}
	return 0;
}

static CURL *new_handle(transfer *t, const char *url) {
	CURL *c = curl_easy_init();
	curl_easy_setopt(c, CURLOPT_URL, url);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(c, CURLOPT_HEADERFUNCTION, on_header);
	curl_easy_setopt(c, CURLOPT_HEADERDATA, t);
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, on_body);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, t);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, on_progress);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, t);
	t->curl = c;
	return c;
}

/* Follows redirects one response at a time, so that each response gets its header call. */
static CURLcode http_download(transfer *t) {
	CURLcode rc = CURLE_OK;
	char *url = strdup(t->url);
	for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
		if (t->file != NULL) {
			fflush(t->file);
			if (ftruncate(fileno(t->file), 0) == 0)
				rewind(t->file);
		}
		t->bytes = 0;
		CURL *c = new_handle(t, url);
		curl_easy_setopt(c, CURLOPT_USERAGENT, t->user_agent);
		curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, t->timeout);
		if (!t->need_finish)
			curl_easy_setopt(c, CURLOPT_TIMEOUT, t->timeout);
		rc = curl_easy_perform(c);
		long code = 0;
		char *redirect = NULL;
		curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code);
		curl_easy_getinfo(c, CURLINFO_REDIRECT_URL, &redirect);
		if (code > 0)
			call_header(t, code, redirect);
		char *next = NULL;
		if (rc == CURLE_OK && code / 100 == 3 && redirect != NULL)
			next = strdup(redirect);
		curl_easy_cleanup(c);
		if (next == NULL)
			break;
		free(url);
		url = next;
	}
	free(url);
	if (t->file != NULL)
		fclose(t->file);
	return rc;
}

static CURLcode ftp_transfer(transfer *t) {
	CURLcode rc;
	if (t->kind == KIND_FTP_UP) {
		t->file = fopen(t->save_path, "rb");
		if (t->file == NULL)
			return CURLE_READ_ERROR;
	}
	CURL *c = new_handle(t, t->url);
	curl_easy_setopt(c, CURLOPT_USERNAME, t->user);
	curl_easy_setopt(c, CURLOPT_PASSWORD, t->password);
	if (t->kind == KIND_FTP_UP) {
		fseek(t->file, 0, SEEK_END);
		curl_easy_setopt(c, CURLOPT_INFILESIZE_LARGE, (curl_off_t) ftell(t->file));
		rewind(t->file);
		curl_easy_setopt(c, CURLOPT_UPLOAD, 1L);
		curl_easy_setopt(c, CURLOPT_READFUNCTION, on_read);
		curl_easy_setopt(c, CURLOPT_READDATA, t);
	}
	rc = curl_easy_perform(c);
	long code = 0;
	curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code);
	if (code > 0)
		call_header(t, code, NULL);
	curl_easy_cleanup(c);
	if (t->file != NULL)
		fclose(t->file);
	return rc;
}

static void free_transfer(transfer *t) {
	free(t->thread_id);
	free(t->url);
	free(t->user_agent);
	free(t->save_path);
	free(t->user);
	free(t->password);
	free(t->headers);
	free(t);
}

static void *run_transfer(void *p) {
	transfer *t = p;
	JNIEnv *env;
	(*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
	t->env = env;
	t->started = t->last_progress = now_seconds();
	call_start(t);
	CURLcode rc = t->kind == KIND_HTTP ? http_download(t) : ftp_transfer(t);
	call_finish(t, rc);

	pthread_mutex_lock(&g_lock);
	for (transfer **q = &g_transfers; *q != NULL; q = &(*q)->next) {
		if (*q == t) {
			*q = t->next;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->DeleteGlobalRef(env, t->callback);
	free_transfer(t);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* Looks up the callback methods on the calling Java thread, then starts the transfer's thread. */
static void start_transfer(JNIEnv *env, transfer *t, jobject callback) {
	jclass cls = (*env)->GetObjectClass(env, callback);
	t->start_id = (*env)->GetMethodID(env, cls, "start", "(Ljava/lang/String;Ljava/lang/String;)V");
	if (t->start_id != NULL)
		t->porgress_id = (*env)->GetMethodID(env, cls, "porgress",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	if (t->porgress_id != NULL)
		t->header_id = (*env)->GetMethodID(env, cls, "header", "([B[B[B[B[B[B[B[B[B)V");
	if (t->header_id != NULL)
		t->finish_id = (*env)->GetMethodID(env, cls, "finish",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
				"Ljava/lang/String;Ljava/lang/String;[B)V");
	if (t->finish_id == NULL) {
		free_transfer(t);
		return;
	}
	t->callback = (*env)->NewGlobalRef(env, callback);
	pthread_mutex_lock(&g_lock);
	t->next = g_transfers;
	g_transfers = t;
	pthread_mutex_unlock(&g_lock);
	pthread_t thread;
	pthread_attr_t attr;
	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	pthread_create(&thread, &attr, run_transfer, t);
	pthread_attr_destroy(&attr);
}

static void stop_kind(int kind, const char *thread_id) {
	pthread_mutex_lock(&g_lock);
	for (transfer *t = g_transfers; t != NULL; t = t->next) {
		if (t->kind == kind && (thread_id == NULL || strcmp(thread_id, t->thread_id) == 0))
			t->stop = 1;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_doHttpDownload(
		JNIEnv *env, jobject self, jstring streamaddr, jstring userAgent, jstring timeout,
		jstring savepath, jstring needFinish, jstring threadID, jobject classLoader) {
	const char *name = "com.chinamobile.ots.nativemethod.HttpDownloadCallback";
	jclass cls = NULL;
	if (classLoader != NULL) {
		jclass loader = (*env)->FindClass(env, "java/lang/ClassLoader");
		if ((*env)->IsInstanceOf(env, classLoader, loader)) {
			jmethodID load = (*env)->GetMethodID(env, loader, "loadClass",
					"(Ljava/lang/String;)Ljava/lang/Class;");
			jstring jname = (*env)->NewStringUTF(env, name);
			cls = (*env)->CallObjectMethod(env, classLoader, load, jname);
			if ((*env)->ExceptionCheck(env))
				return;
		}
	}
	if (cls == NULL)
		cls = (*env)->FindClass(env, "com/chinamobile/ots/nativemethod/HttpDownloadCallback");
	if (cls == NULL)
		return;
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	if (init == NULL)
		return;
	jobject callback = (*env)->NewObject(env, cls, init);
	if (callback == NULL)
		return;

	transfer *t = calloc(1, sizeof(transfer));
	t->kind = KIND_HTTP;
	t->thread_id = dup_jstring(env, threadID);
	t->url = dup_jstring(env, streamaddr);
	t->user_agent = dup_jstring(env, userAgent);
	t->save_path = dup_jstring(env, savepath);
	t->user = strdup("");
	t->password = strdup("");
	char *s = dup_jstring(env, timeout);
	t->timeout = atol(s);
	free(s);
	s = dup_jstring(env, needFinish);
	t->need_finish = strcmp(s, "true") == 0;
	free(s);
	start_transfer(env, t, callback);
}

static void ftp(JNIEnv *env, int kind, jstring ip, jstring user, jstring password, jstring path,
		jobject callback) {
	char id[32];
	transfer *t = calloc(1, sizeof(transfer));
	t->kind = kind;
	pthread_mutex_lock(&g_lock);
	snprintf(id, sizeof id, "%lu", ++g_ftp_seq);
	pthread_mutex_unlock(&g_lock);
	t->thread_id = strdup(id);
	t->user = dup_jstring(env, user);
	t->password = dup_jstring(env, password);
	t->save_path = dup_jstring(env, path);
	t->user_agent = strdup("");
	/* Downloads name the remote path; uploads go to the login folder under the file's name. */
	const char *remote = t->save_path;
	if (kind == KIND_FTP_UP && strrchr(remote, '/') != NULL)
		remote = strrchr(remote, '/') + 1;
	char *host = dup_jstring(env, ip);
	t->url = malloc(strlen(host) + strlen(remote) + 8);
	sprintf(t->url, "ftp://%s%s%s", host, remote[0] == '/' ? "" : "/", remote);
	free(host);
	start_transfer(env, t, callback);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_doFtpDownload(
		JNIEnv *env, jobject self, jstring ip, jstring user, jstring password, jstring path,
		jobject obj0) {
	ftp(env, KIND_FTP_DOWN, ip, user, password, path, obj0);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_doFtpUpload(
		JNIEnv *env, jobject self, jstring ip, jstring user, jstring password, jstring filePath,
		jobject obj0) {
	ftp(env, KIND_FTP_UP, ip, user, password, filePath, obj0);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_stopFtpDownloadThread(
		JNIEnv *env, jobject self, jobjectArray threads) {
	jsize n = threads ? (*env)->GetArrayLength(env, threads) : 0;
	for (jsize i = 0; i < n; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, threads, i);
		char *id = dup_jstring(env, s);
		stop_kind(KIND_FTP_DOWN, id);
		free(id);
		(*env)->DeleteLocalRef(env, s);
	}
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_stopAllFtpDownloadThread(
		JNIEnv *env, jobject self) {
	stop_kind(KIND_FTP_DOWN, NULL);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_stopAllFtpUploadThread(
		JNIEnv *env, jobject self) {
	stop_kind(KIND_FTP_UP, NULL);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_stopAllHttpDownloadThread(
		JNIEnv *env, jobject self) {
	stop_kind(KIND_HTTP, NULL);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_globalInit(
		JNIEnv *env, jobject self) {
	curl_global_init(CURL_GLOBAL_ALL);
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_LibcurlNativeMethod_globalCleanup(
		JNIEnv *env, jobject self) {
	curl_global_cleanup();
}
