/*
 * Stand-in for the native mail library SendMailDLL (built to libSendMailDLL.so), which cannot be
 * had here; com.talnetix.tech.util.TRMailer loads it when the class is first used. Its one native
 * method, mailFiles(String[] args), is called only by TRMailer.main: here it sends nothing and
 * returns 1, the error code saying that no mail was sent. The clients' mail goes through
 * TRMailer's other mailFiles, which hands the message to the desktop mail client
 * (stubs/src/main/java/org/jdesktop/jdic/desktop/Desktop.java).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_talnetix_tech_util_TRMailer_mailFiles(JNIEnv *env, jobject mailer,
		jobjectArray args)
{
	return 1;
}
