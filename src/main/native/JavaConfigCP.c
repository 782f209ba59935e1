/*
 * JavaConfigCP: an identifier of this machine, for crypto.copyprotect.CopyProtection: the contents
 * of /etc/machine-id, or the host id in hex where that file is missing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_net_za_pwnconsulting_javaconfig_crypto_copyprotect_CopyProtection_getUniqueID4PC
	(JNIEnv *pEnv, jobject pThis)
{
	char vID[128] = "";
	FILE *vFile = fopen("/etc/machine-id", "r");

	if (vFile != NULL)
	{
		if (fgets(vID, sizeof(vID), vFile) == NULL)
		{
			vID[0] = '\0';
		}
		fclose(vFile);
		vID[strcspn(vID, "\r\n")] = '\0';
	}

	if (vID[0] == '\0')
	{
		snprintf(vID, sizeof(vID), "%08lx", (unsigned long) gethostid() & 0xffffffffUL);
	}

	return (*pEnv)->NewStringUTF(pEnv, vID);
}
