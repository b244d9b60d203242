/*
 * Stand-in for the DSP analogue recording board's native library (libdspcard.so), which is a
 * device driver bridge that cannot be had here. It implements the native methods of
 * com.talnetix.dom.telephony.dsp.CPPBridge:
 *  - getNumberOfChannels(board) reports the system property "dspcard.channels" (default 4)
 *    on board 0 and no channels on the other boards;
 *  - getPacket() hands on, one at a time, the packets written to the feed file named by the
 *    system property "dspcard.feed" (default "dspfeed" in the working directory; each packet as
 *    CPPBridge.readPacket parses it: a type byte, a two-byte little-endian payload length, an
 *    eight-byte little-endian timestamp, then the payload); it returns null while no whole packet
 *    is pending;
 *  - putPacket() appends each packet it is given (the channel settings, type 6, and the played
 *    audio, type 5) to the file named by the system property "dspcard.playback" (default
 *    "dspplayback" in the working directory) in the feed's layout less the timestamp: a type byte,
 *    a two-byte little-endian payload length, then the payload;
 *  - playback and monitoring calls are accepted and dropped (there is no board).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 11

static long feedOffset = 0;

static const char *property(JNIEnv *env, const char *name, char *buf, size_t size)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
			(*env)->NewStringUTF(env, name));
	if (value == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buf;
}

JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_initialize(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_shutdown(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_startRecording(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_stopRecording(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_setPlayback(JNIEnv *env, jobject obj, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_setMonitoring(JNIEnv *env, jobject obj, jint linkType) {}

JNIEXPORT void JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_putPacket(JNIEnv *env, jobject obj, jbyte type, jint length, jbyteArray data)
{
	char path[4096];
	unsigned char header[3] = { (unsigned char) type, length & 0xff, (length >> 8) & 0xff };
	FILE *playback = fopen(property(env, "dspcard.playback", path, sizeof(path)) ? path : "dspplayback", "ab");
	if (playback == NULL)
		return;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	fwrite(header, 1, sizeof(header), playback);
	fwrite(bytes, 1, length, playback);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	fclose(playback);
}

JNIEXPORT jint JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_getNumberOfChannels(JNIEnv *env, jobject obj, jint board)
{
	char buf[32];
	if (board != 0)
		return 0;
	return property(env, "dspcard.channels", buf, sizeof(buf)) ? atoi(buf) : 4;
}

JNIEXPORT jbyteArray JNICALL Java_com_talnetix_dom_telephony_dsp_CPPBridge_getPacket(JNIEnv *env, jobject obj)
{
	char path[4096];
	unsigned char header[HEADER_SIZE];
	FILE *feed = fopen(property(env, "dspcard.feed", path, sizeof(path)) ? path : "dspfeed", "rb");
	if (feed == NULL)
		return NULL;
	jbyteArray packet = NULL;
	if (fseek(feed, feedOffset, SEEK_SET) == 0 && fread(header, 1, HEADER_SIZE, feed) == HEADER_SIZE) {
		int length = header[1] + (header[2] << 8);
		unsigned char *bytes = malloc(HEADER_SIZE + length);
		memcpy(bytes, header, HEADER_SIZE);
		if (fread(bytes + HEADER_SIZE, 1, length, feed) == (size_t) length) {
			packet = (*env)->NewByteArray(env, HEADER_SIZE + length);
			(*env)->SetByteArrayRegion(env, packet, 0, HEADER_SIZE + length, (jbyte *) bytes);
			feedOffset += HEADER_SIZE + length;
		}
		free(bytes);
	}
	fclose(feed);
	return packet;
}
