/*
 * Stand-in for the native mail library SendMailDLL (built to libSendMailDLL.so), which cannot be
 * had here; com.talnetix.tech.util.TRMailer loads it when the class is first used. Its one native
 * method, mailFiles(String[] args), is called only by TRMailer.main: it hands the given files to
 * the desktop mail client as the JDIC desktop stand-in does
 * (stubs/src/main/java/org/jdesktop/jdic/desktop/Desktop.java), running xdg-utils' xdg-email with
 * one --attach per file, waits for it to end and returns its exit status as the error code (0 when
 * the message reached the mail client; 127 when xdg-email cannot be run, 1 when it cannot be
 * started or waited for or does not end normally).
 */
#include <jni.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_talnetix_tech_util_TRMailer_mailFiles(JNIEnv *env, jobject mailer,
		jobjectArray args)
{
	jsize count = (*env)->GetArrayLength(env, args);
	jstring files[count + 1];
	const char *argv[2 * count + 2];
	int status;
	jsize i;
	argv[0] = "xdg-email";
	for (i = 0; i < count; i++) {
		files[i] = (jstring) (*env)->GetObjectArrayElement(env, args, i);
		argv[2 * i + 1] = "--attach";
		argv[2 * i + 2] = (*env)->GetStringUTFChars(env, files[i], NULL);
	}
	argv[2 * count + 1] = NULL;
	pid_t pid = fork();
	if (pid == 0) {
		execvp(argv[0], (char **) argv);
		_exit(127);
	}
	jint code = pid > 0 && waitpid(pid, &status, 0) == pid && WIFEXITED(status) ? WEXITSTATUS(status) : 1;
	for (i = 0; i < count; i++)
		(*env)->ReleaseStringUTFChars(env, files[i], argv[2 * i + 2]);
	return code;
}
