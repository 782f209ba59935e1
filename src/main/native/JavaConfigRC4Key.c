/*
 * JavaConfigRC4Key: the built-in RC4 key of JavaConfig, for utils.encryption.SecureRC4Encryption.
 */
#include <jni.h>

/* The key, kept out of the Java class files */
static const char RC4_KEY[] = "JavaConfig/1.1.146:Acme-RC4-9f3c51e7";

/*
 * Returns the RC4 key; the two arguments are not used (the only caller passes 0, 0).
 */
JNIEXPORT jstring JNICALL Java_net_za_pwnconsulting_javaconfig_utils_encryption_SecureRC4Encryption_getKey
	(JNIEnv *pEnv, jobject pThis, jint pOne, jint pTwo)
{
	return (*pEnv)->NewStringUTF(pEnv, RC4_KEY);
}
