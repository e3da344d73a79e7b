/*
 * libOTSCapacitySDK: the native side of com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod
 * (TCP connect ping, DNS query, throughput run) and of the traceroute plug-in's
 * com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug, which reports through
 * com.chinamobile.ots.nativemethod.callback.TracerouteCallback. All calls run on the caller's
 * thread.
 */
#include <jni.h>
#include <curl/curl.h>
#include <arpa/inet.h>
#include <arpa/nameser.h>
#include <errno.h>
#include <fcntl.h>
#include <linux/errqueue.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <resolv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define TCPPING_TIMEOUT_MS 5000

static volatile int g_tcpping_stop;

static double now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static char *dup_jstring(JNIEnv *env, jstring s) {
	if (s == NULL)
		return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* Calls obj.name(String...) with n string arguments; a callback that throws is reported on stderr. */
static void call_strings(JNIEnv *env, jobject obj, const char *name, int n, const char **args) {
	if (obj == NULL)
		return;
	char sig[64] = "(";
	for (int i = 0; i < n; i++)
		strcat(sig, "Ljava/lang/String;");
	strcat(sig, ")V");
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (m != NULL) {
		jstring s[4];
		for (int i = 0; i < n; i++)
			s[i] = (*env)->NewStringUTF(env, args[i]);
		if (n == 2)
			(*env)->CallVoidMethod(env, obj, m, s[0], s[1]);
		else
			(*env)->CallVoidMethod(env, obj, m, s[0], s[1], s[2]);
		for (int i = 0; i < n; i++)
			(*env)->DeleteLocalRef(env, s[i]);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*env)->DeleteLocalRef(env, cls);
}

/* ---- TCP connect ping ---- */

static int tcp_connect(const char *target, const char *src, const char *port, double *delay,
		const char **cause) {
	struct addrinfo hints, *res = NULL;
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	int e = getaddrinfo(target, port, &hints, &res);
	if (e != 0) {
		*cause = gai_strerror(e);
		return -1;
	}
	int fd = socket(res->ai_family, SOCK_STREAM, 0);
	if (fd < 0) {
		*cause = strerror(errno);
		freeaddrinfo(res);
		return -1;
	}
	if (src[0] != 0) {
		struct addrinfo *local = NULL;
		hints.ai_family = res->ai_family;
		hints.ai_flags = AI_PASSIVE;
		if (getaddrinfo(src, NULL, &hints, &local) != 0
				|| bind(fd, local->ai_addr, local->ai_addrlen) != 0) {
			*cause = local ? strerror(errno) : "bad source address";
			if (local)
				freeaddrinfo(local);
			freeaddrinfo(res);
			close(fd);
			return -1;
		}
		freeaddrinfo(local);
	}
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
	double start = now_ms();
	int rc = connect(fd, res->ai_addr, res->ai_addrlen);
	freeaddrinfo(res);
	if (rc != 0 && errno != EINPROGRESS) {
		*cause = strerror(errno);
		close(fd);
		return -1;
	}
	while (rc != 0) {
		struct pollfd p = { fd, POLLOUT, 0 };
		if (g_tcpping_stop) {
			*cause = "stopped";
			close(fd);
			return -1;
		}
		if (now_ms() - start > TCPPING_TIMEOUT_MS) {
			*cause = "timeout";
			close(fd);
			return -1;
		}
		if (poll(&p, 1, 100) > 0) {
			int err = 0;
			socklen_t len = sizeof err;
			getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
			if (err != 0) {
				*cause = strerror(err);
				close(fd);
				return -1;
			}
			rc = 0;
		}
	}
	*delay = now_ms() - start;
	close(fd);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_chinamobile_ots_nativemethod_OTSCapacityNativeMethod_tcpping(
		JNIEnv *env, jobject self, jstring targetIp, jstring strSrcip, jstring strPort,
		jobject connectListener) {
	char *target = dup_jstring(env, targetIp);
	char *src = dup_jstring(env, strSrcip);
	char *port = dup_jstring(env, strPort);
	double delay = 0;
	const char *cause = "";
	g_tcpping_stop = 0;
	int rc = tcp_connect(target, src, port, &delay, &cause);
	char text[32];
	snprintf(text, sizeof text, "%.3f", delay);
	const char *args[] = { target, port, rc == 0 ? text : cause };
	call_strings(env, connectListener, rc == 0 ? "tcppingFinish" : "tcppingError", 3, args);
	free(target);
	free(src);
	free(port);
	return rc == 0 ? (jint) (delay + 0.5) : -1;
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_OTSCapacityNativeMethod_stoptcpping(
		JNIEnv *env, jobject self) {
	g_tcpping_stop = 1;
}

/* ---- DNS query ---- */

static jobject dns_result(JNIEnv *env, const char *delay, const char *result, const char *cname) {
	jclass cls = (*env)->FindClass(env, "com/chinamobile/ots/nativemethod/struct/DNSResult");
	if (cls == NULL)
		return NULL;
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	return (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, delay),
			(*env)->NewStringUTF(env, result), (*env)->NewStringUTF(env, cname));
}

static void append(char *buf, size_t size, const char *item) {
	if (buf[0] != 0)
		strncat(buf, ",", size - strlen(buf) - 1);
	strncat(buf, item, size - strlen(buf) - 1);
}

JNIEXPORT jobject JNICALL Java_com_chinamobile_ots_nativemethod_OTSCapacityNativeMethod_runD(
		JNIEnv *env, jobject self, jstring dnsServer, jint port, jint timeout, jstring domain) {
	char *server = dup_jstring(env, dnsServer);
	char *name = dup_jstring(env, domain);
	unsigned char query[NS_PACKETSZ], answer[NS_PACKETSZ * 4];
	char result[1024] = "", cname[1024] = "", delay[32] = "0";
	int fd = -1, len = res_mkquery(ns_o_query, name, ns_c_in, ns_t_a, NULL, 0, NULL, query,
			sizeof query);
	struct addrinfo hints, *addr = NULL;
	char service[16];
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_DGRAM;
	hints.ai_flags = AI_NUMERICHOST;
	snprintf(service, sizeof service, "%d", (int) port);
	strcpy(result, "-1");
	if (len > 0 && getaddrinfo(server, service, &hints, &addr) == 0
			&& (fd = socket(addr->ai_family, SOCK_DGRAM, 0)) >= 0
			&& connect(fd, addr->ai_addr, addr->ai_addrlen) == 0) {
		double start = now_ms();
		int n = -1;
		if (send(fd, query, len, 0) == len) {
			/* Waits for the answer to this query; others on the socket are skipped. */
			while (n < 0) {
				int left = (int) (timeout * 1000 - (now_ms() - start));
				struct pollfd p = { fd, POLLIN, 0 };
				if (left <= 0 || poll(&p, 1, left) <= 0)
					break;
				n = recv(fd, answer, sizeof answer, 0);
				if (n < 0)
					break;
				if (n < 2 || memcmp(answer, query, 2) != 0)
					n = -1;
			}
		}
		ns_msg msg;
		if (n > 0 && ns_initparse(answer, n, &msg) == 0) {
			snprintf(delay, sizeof delay, "%d", (int) (now_ms() - start + 0.5));
			int rcode = ns_msg_getflag(msg, ns_f_rcode);
			if (rcode == ns_r_noerror || rcode == ns_r_nxdomain) {
				result[0] = 0;
				for (int i = 0; i < ns_msg_count(msg, ns_s_an); i++) {
					ns_rr rr;
					char text[NS_MAXDNAME];
					if (ns_parserr(&msg, ns_s_an, i, &rr) != 0)
						break;
					if (ns_rr_type(rr) == ns_t_a && ns_rr_rdlen(rr) == 4) {
						inet_ntop(AF_INET, ns_rr_rdata(rr), text, sizeof text);
						append(result, sizeof result, text);
					} else if (ns_rr_type(rr) == ns_t_cname
							&& ns_name_uncompress(ns_msg_base(msg), ns_msg_end(msg),
									ns_rr_rdata(rr), text, sizeof text) >= 0) {
						append(cname, sizeof cname, text);
					}
				}
			}
		}
	}
	if (fd >= 0)
		close(fd);
	if (addr != NULL)
		freeaddrinfo(addr);
	free(server);
	free(name);
	return dns_result(env, delay, result, cname);
}

/* ---- throughput run ---- */

typedef struct {
	JNIEnv *env;
	jobject callback;
	const char *prefix;
	double start, counted_from, end, next_report;
	curl_off_t bytes, second_bytes, counted_bytes;
	int upload, ended;
} throughput;

static void report(throughput *t, const char *status, double seconds, curl_off_t bytes) {
	char name[32], time[32], size[32];
	snprintf(name, sizeof name, "%s_%s", t->prefix, status);
	snprintf(time, sizeof time, "%.3f", seconds);
	snprintf(size, sizeof size, "%lld", (long long) bytes);
	const char *args[] = { name, time, size };
	call_strings(t->env, t->callback, "onData", 3, args);
}

static int on_tick(void *p, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal,
		curl_off_t ulnow) {
	throughput *t = p;
	double now = now_ms();
	curl_off_t total = t->upload ? ulnow : dlnow;
	if (now < t->counted_from) {
		t->bytes = total;
		return 0;
	}
	if (t->next_report == 0) {
		t->counted_bytes = t->bytes;
		t->next_report = t->counted_from + 1000;
	}
	t->second_bytes += total - t->bytes;
	t->bytes = total;
	if (now >= t->next_report) {
		t->ended = now >= t->end;
		report(t, t->ended ? "END" : "BEGIN", (now - t->counted_from) / 1000, t->second_bytes);
		t->second_bytes = 0;
		t->next_report += 1000;
	}
	return now >= t->end;
}

static size_t discard(char *data, size_t size, size_t n, void *p) {
	return size * n;
}

static size_t fill(char *data, size_t size, size_t n, void *p) {
	memset(data, 'x', size * n);
	return size * n;
}

JNIEXPORT void JNICALL Java_com_chinamobile_ots_nativemethod_OTSCapacityNativeMethod_runT(
		JNIEnv *env, jobject self, jstring url, jstring startTime, jstring bwlimit,
		jstring testTime, jstring testType, jstring strSrcip, jobject dataCallback) {
	char *u = dup_jstring(env, url);
	char *s;
	throughput t;
	memset(&t, 0, sizeof t);
	t.env = env;
	t.callback = dataCallback;
	s = dup_jstring(env, testType);
	t.upload = strstr(s, "up") != NULL || strstr(s, "UP") != NULL;
	free(s);
	t.prefix = t.upload ? "UP" : "DOWN";
	t.start = now_ms();
	s = dup_jstring(env, startTime);
	t.counted_from = t.start + atof(s) * 1000;
	free(s);
	s = dup_jstring(env, testTime);
	t.end = t.counted_from + atof(s) * 1000;
	free(s);
	s = dup_jstring(env, bwlimit);
	curl_off_t limit = (curl_off_t) (atof(s) * 1000 / 8);
	free(s);
	char *src = dup_jstring(env, strSrcip);

	CURL *c = curl_easy_init();
	curl_easy_setopt(c, CURLOPT_URL, u);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, on_tick);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, &t);
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, discard);
	if (src[0] != 0)
		curl_easy_setopt(c, CURLOPT_INTERFACE, src);
	if (t.upload) {
		curl_easy_setopt(c, CURLOPT_UPLOAD, 1L);
		curl_easy_setopt(c, CURLOPT_READFUNCTION, fill);
		if (limit > 0)
			curl_easy_setopt(c, CURLOPT_MAX_SEND_SPEED_LARGE, limit);
	} else if (limit > 0) {
		curl_easy_setopt(c, CURLOPT_MAX_RECV_SPEED_LARGE, limit);
	}
	curl_easy_perform(c);
	double now = now_ms();
	if (now > t.end)
		now = t.end;
	double seconds = now > t.counted_from ? (now - t.counted_from) / 1000 : 0;
	if (t.next_report != 0) {
		/* Bytes that came after the last progress call, when the transfer ended by itself. */
		curl_off_t total = 0;
		curl_easy_getinfo(c, t.upload ? CURLINFO_SIZE_UPLOAD_T : CURLINFO_SIZE_DOWNLOAD_T, &total);
		if (!t.ended) {
			t.second_bytes += total - t.bytes;
			t.bytes = total;
			report(&t, "END", seconds, t.second_bytes);
		}
	}
	curl_easy_cleanup(c);
	report(&t, "BEGINTOEND OVER", seconds, t.next_report != 0 ? t.bytes - t.counted_bytes : 0);
	free(u);
	free(src);
}

/* ---- traceroute ---- */

/*
 * One UDP probe with the given TTL; the answer comes back as an ICMP error on the socket's error
 * queue (IP_RECVERR), which needs no privileges. Returns 1 when the hop answered (*reached set
 * when it was the target's port-unreachable), 0 when nothing came within the timeout.
 */
static int probe(struct sockaddr_in *target, int ttl, int seq, int timeout_ms, char *hop_ip,
		double *rtt, int *reached) {
	int fd = socket(AF_INET, SOCK_DGRAM, 0), on = 1, answered = 0;
	if (fd < 0)
		return 0;
	setsockopt(fd, IPPROTO_IP, IP_TTL, &ttl, sizeof ttl);
	setsockopt(fd, IPPROTO_IP, IP_RECVERR, &on, sizeof on);
	struct sockaddr_in to = *target;
	to.sin_port = htons(33434 + seq);
	double start = now_ms();
	if (sendto(fd, "OTS", 3, 0, (struct sockaddr *) &to, sizeof to) == 3) {
		for (;;) {
			int left = (int) (timeout_ms - (now_ms() - start));
			struct pollfd p = { fd, POLLIN | POLLERR, 0 };
			if (left <= 0 || poll(&p, 1, left) <= 0)
				break;
			char buf[64], control[512];
			struct sockaddr_in from;
			struct iovec iov = { buf, sizeof buf };
			struct msghdr msg = { .msg_name = &from, .msg_namelen = sizeof from, .msg_iov = &iov,
					.msg_iovlen = 1, .msg_control = control, .msg_controllen = sizeof control };
			if (recvmsg(fd, &msg, MSG_ERRQUEUE) < 0) {
				/* A plain reply: something listens on the probe port of the target. */
				if (recv(fd, buf, sizeof buf, MSG_DONTWAIT) >= 0) {
					inet_ntop(AF_INET, &target->sin_addr, hop_ip, INET_ADDRSTRLEN);
					*reached = 1;
					answered = 1;
					break;
				}
				continue;
			}
			for (struct cmsghdr *c = CMSG_FIRSTHDR(&msg); c != NULL; c = CMSG_NXTHDR(&msg, c)) {
				if (c->cmsg_level != IPPROTO_IP || c->cmsg_type != IP_RECVERR)
					continue;
				struct sock_extended_err *ee = (struct sock_extended_err *) CMSG_DATA(c);
				if (ee->ee_origin != SO_EE_ORIGIN_ICMP)
					continue;
				struct sockaddr_in *off = (struct sockaddr_in *) SO_EE_OFFENDER(ee);
				inet_ntop(AF_INET, &off->sin_addr, hop_ip, INET_ADDRSTRLEN);
				*reached = ee->ee_type == 3;
				answered = 1;
			}
			if (answered)
				break;
		}
	}
	*rtt = now_ms() - start;
	close(fd);
	return answered;
}

JNIEXPORT void JNICALL Java_com_evrerel_ots_plugin_traceroute_OTSTraceRoutePlug_traceroute(
		JNIEnv *env, jobject self, jstring host, jstring maxHop, jstring timeOut, jstring threadID) {
	char *h = dup_jstring(env, host);
	char *id = dup_jstring(env, threadID);
	char *s = dup_jstring(env, maxHop);
	int max_hop = atoi(s);
	free(s);
	s = dup_jstring(env, timeOut);
	int timeout_ms = (int) (atof(s) * 1000);
	free(s);
	jclass cls = (*env)->FindClass(env, "com/chinamobile/ots/nativemethod/callback/TracerouteCallback");
	jobject callback = NULL;
	if (cls != NULL)
		callback = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	if (callback == NULL)
		goto done;

	struct addrinfo hints, *res = NULL;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_DGRAM;
	int e = getaddrinfo(h, NULL, &hints, &res);
	if (e != 0) {
		const char *args[] = { id, gai_strerror(e) };
		call_strings(env, callback, "tracerouteError", 2, args);
		goto done;
	}
	struct sockaddr_in target = *(struct sockaddr_in *) res->ai_addr;
	freeaddrinfo(res);
	char target_ip[INET_ADDRSTRLEN];
	inet_ntop(AF_INET, &target.sin_addr, target_ip, sizeof target_ip);

	int reached = 0, seq = 0;
	for (int ttl = 1; ttl <= max_hop && !reached; ttl++) {
		char hop_ip[INET_ADDRSTRLEN] = "", line[128];
		double rtts[3], min = 0, max = 0, sum = 0, mdev = 0;
		int n = 0;
		for (int i = 0; i < 3; i++) {
			double rtt;
			if (probe(&target, ttl, seq++, timeout_ms, hop_ip, &rtt, &reached)) {
				rtts[n] = rtt;
				if (n == 0 || rtt < min)
					min = rtt;
				if (n == 0 || rtt > max)
					max = rtt;
				sum += rtt;
				n++;
			}
		}
		if (n == 0) {
			snprintf(line, sizeof line, "%d *", ttl);
		} else {
			double avg = sum / n;
			for (int i = 0; i < n; i++)
				mdev += (rtts[i] > avg ? rtts[i] - avg : avg - rtts[i]) / n;
			snprintf(line, sizeof line, "%d %s %.3f/%.3f/%.3f/%.3f", ttl, hop_ip, min, avg, max,
					mdev);
		}
		const char *args[] = { id, line };
		call_strings(env, callback, "tracerouteExecuting", 2, args);
	}
	const char *args[] = { id, target_ip };
	call_strings(env, callback, "tracerouteFinish", 2, args);
done:
	free(h);
	free(id);
}
