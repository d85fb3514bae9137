/*
 * Stand-in for the native library "neeze" that com.elberen.neeze.Neeze loads. The real library
 * turns the key and pin into Wi-Fi frames that a device waiting to be configured hears; that
 * encoding is not rebuilt. This one sends the key, a newline, the pin, a newline and the extra
 * data as one UDP datagram to 127.0.0.1 port 10256 once a packet interval, for the caller's time.
 */
#include <jni.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

static int interval = 10;

JNIEXPORT jint JNICALL Java_com_elberen_neeze_Neeze_SetPacketInterval(JNIEnv *env, jclass cls, jint ival)
{
	interval = ival;
	return 0;
}

/* Sends ceil(time / interval) datagrams and returns how many, or -1. length is unused. */
JNIEXPORT jint JNICALL Java_com_elberen_neeze_Neeze_nativeSend(JNIEnv *env, jclass cls,
		jbyteArray nwkey, jbyteArray pin, jbyteArray data, jint time, jint length)
{
	char buf[1024];
	jsize k = (*env)->GetArrayLength(env, nwkey);
	jsize p = (*env)->GetArrayLength(env, pin);
	jsize d = (*env)->GetArrayLength(env, data);
	if (k + p + d + 2 > (jsize) sizeof buf)
		return -1;
	(*env)->GetByteArrayRegion(env, nwkey, 0, k, (jbyte *) buf);
	buf[k] = '\n';
	(*env)->GetByteArrayRegion(env, pin, 0, p, (jbyte *) buf + k + 1);
	buf[k + p + 1] = '\n';
	(*env)->GetByteArrayRegion(env, data, 0, d, (jbyte *) buf + k + p + 2);

	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0)
		return -1;
	struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(10256) };
	to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	int sent = 0;
	for (int used = 0; used < time; used += interval) {
		if (sendto(fd, buf, k + p + d + 2, 0, (struct sockaddr *) &to, sizeof to) < 0) {
			sent = -1;
			break;
		}
		sent++;
		usleep(interval * 1000);
	}
	close(fd);
	return sent;
}
