/*
 * JavaConfigCrypto: crypto.NativeLicenseKeyAlgorithm, the same algorithm as
 * crypto.BasicLicenseKeyAlgorithm, so that a key made by either class verifies in the other.
 * Keys are four groups of four upper-case hex digits, most significant first.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* The LicenseAlgParams fields */
typedef struct
{
	jint mWordCount;
	jbyte mSeed[16];
	jbyte mWF[4];
	jint mENF;
	jint mNENF;
	jint mPENF;
} LicenseAlgParams;

/* Reads the fields of a LicenseKeyAlgorithm.LicenseAlgParams */
static void readParams(JNIEnv *pEnv, jobject pLAP, LicenseAlgParams *pParams)
{
	jclass vClass = (*pEnv)->GetObjectClass(pEnv, pLAP);
	jbyteArray vSeed = (jbyteArray) (*pEnv)->GetObjectField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mSeed", "[B"));
	jbyteArray vWF = (jbyteArray) (*pEnv)->GetObjectField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mWF", "[B"));

	pParams->mWordCount = (*pEnv)->GetIntField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mWordCount", "I"));
	pParams->mENF = (*pEnv)->GetIntField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mENF", "I"));
	pParams->mNENF = (*pEnv)->GetIntField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mNENF", "I"));
	pParams->mPENF = (*pEnv)->GetIntField(pEnv, pLAP, (*pEnv)->GetFieldID(pEnv, vClass, "mPENF", "I"));
	(*pEnv)->GetByteArrayRegion(pEnv, vSeed, 0, 16, pParams->mSeed);
	(*pEnv)->GetByteArrayRegion(pEnv, vWF, 0, 4, pParams->mWF);
}

/* Java's int %: throws ArithmeticException on a zero divisor (*pFailed is then set) */
static jint javaMod(JNIEnv *pEnv, jint pValue, jint pDivisor, int *pFailed)
{
	if (pDivisor == 0)
	{
		if (!*pFailed)
		{
			(*pEnv)->ThrowNew(pEnv, (*pEnv)->FindClass(pEnv, "java/lang/ArithmeticException"), "/ by zero");
		}
		*pFailed = 1;
		return 0;
	}
	return pValue % pDivisor;
}

/* The check of word pWord on its four digits, most significant first */
static int verifyWord(JNIEnv *pEnv, const LicenseAlgParams *pParams, const jbyte *pDigits, int pWord, int *pFailed)
{
	jint vValue;

	switch (pWord)
	{
	case 0:
		return pDigits[3] + pDigits[1] < pDigits[2] + pDigits[0];
	case 1:
		vValue = (pDigits[3] * pDigits[2]) + (pDigits[1] * pDigits[0]);
		return vValue != 0 && javaMod(pEnv, vValue, pParams->mWF[1], pFailed) == 0;
	case 2:
		vValue = pDigits[3] * pDigits[2] * pDigits[1] * pDigits[0];
		return vValue != 0 && javaMod(pEnv, vValue, pParams->mWF[2], pFailed) == 0;
	default:
		vValue = (pDigits[0] + pDigits[1]) * (pDigits[2] * pDigits[3]);
		return vValue != 0 && javaMod(pEnv, vValue, pParams->mWF[3], pFailed) == 0;
	}
}

/* Java's (long) of a double: NaN gives 0, values beyond the range give Long.MAX_VALUE or Long.MIN_VALUE */
static int64_t javaDoubleToLong(double pValue)
{
	if (isnan(pValue))
	{
		return 0;
	}
	if (pValue >= 9223372036854775807.0)
	{
		return INT64_MAX;
	}
	if (pValue <= -9223372036854775808.0)
	{
		return INT64_MIN;
	}
	return (int64_t) pValue;
}

/* The check of the whole key, on its sixteen digits, least significant first */
static int finalKeyCheck(JNIEnv *pEnv, const LicenseAlgParams *pParams, const jbyte *pDigits, int *pFailed)
{
	jint vTotal = 0;
	double vTotalProductWithSeeds = 1;
	int i;

	for (i = 0; i < 16; i++)
	{
		jint vFactor = (pDigits[i] == 0 ? 1 : pDigits[i]) * pParams->mSeed[i];

		vTotal += pDigits[i];
		if ((i % 2) == 0)
		{
			vTotalProductWithSeeds += vFactor;
		}
		else
		{
			vTotalProductWithSeeds *= vFactor;
		}
	}

	int64_t vTPWS = javaDoubleToLong(vTotalProductWithSeeds / -1);

	return javaMod(pEnv, vTotal, pParams->mENF, pFailed) == 0 && javaMod(pEnv, vTotal, pParams->mNENF, pFailed) != 0
		&& !*pFailed && vTPWS % pParams->mPENF == 0;
}

/* A random word that passes the check of word pWord */
static jint buildAndVerifyWord(JNIEnv *pEnv, const LicenseAlgParams *pParams, int pWord, int *pFailed)
{
	while (!*pFailed)
	{
		jint vKey = rand() & 0xffff;
		jbyte vDigits[4] = { (vKey >> 12) & 0xf, (vKey >> 8) & 0xf, (vKey >> 4) & 0xf, vKey & 0xf };

		if (verifyWord(pEnv, pParams, vDigits, pWord, pFailed))
		{
			return vKey;
		}
	}
	return 0;
}

/* Builds a key that passes every check into pKey (20 characters with the terminating zero) */
static void buildKey(JNIEnv *pEnv, const LicenseAlgParams *pParams, char *pKey, int *pFailed)
{
	while (!*pFailed)
	{
		jint vWords[4];
		jbyte vBytes[16];
		int i, j;

		for (i = 0; i < 4; i++)
		{
			vWords[i] = buildAndVerifyWord(pEnv, pParams, 3 - i, pFailed);
			for (j = 0; j < 4; j++)
			{
				vBytes[i * 4 + j] = (vWords[i] >> (4 * j)) & 0xf;
			}
		}

		if (finalKeyCheck(pEnv, pParams, vBytes, pFailed))
		{
			char *vOut = pKey;

			for (i = 15; i >= 0; i--)
			{
				*vOut++ = "0123456789ABCDEF"[vBytes[i]];
				if ((i % 4) == 0 && i > 0)
				{
					*vOut++ = '-';
				}
			}
			*vOut = '\0';
			return;
		}
	}
}

JNIEXPORT jobjectArray JNICALL Java_net_za_pwnconsulting_javaconfig_crypto_NativeLicenseKeyAlgorithm_generateKeys
	(JNIEnv *pEnv, jobject pThis, jobject pLAP, jint pKeyCount)
{
	LicenseAlgParams vParams;
	int vFailed = 0;
	jobjectArray vKeys = (*pEnv)->NewObjectArray(pEnv, pKeyCount, (*pEnv)->FindClass(pEnv, "java/lang/String"), NULL);
	char vKey[20];
	int i;

	readParams(pEnv, pLAP, &vParams);
	srand((unsigned int) time(NULL) ^ (unsigned int) clock());

	for (i = 0; i < pKeyCount && !vFailed; i++)
	{
		buildKey(pEnv, &vParams, vKey, &vFailed);
		if (!vFailed)
		{
			(*pEnv)->SetObjectArrayElement(pEnv, vKeys, i, (*pEnv)->NewStringUTF(pEnv, vKey));
		}
	}

	return vKeys;
}

JNIEXPORT jboolean JNICALL Java_net_za_pwnconsulting_javaconfig_crypto_NativeLicenseKeyAlgorithm_verifyKey
	(JNIEnv *pEnv, jobject pThis, jobject pLAP, jstring pKey)
{
	LicenseAlgParams vParams;
	int vFailed = 0;
	int vResult = 0;
	const char *vKey;
	char vDigits[64];
	jbyte vBytes[64];
	int vLength = 0;
	int vHyphenCount = 0;
	size_t i;

	if (pKey == NULL)
	{
		return JNI_FALSE;
	}

	readParams(pEnv, pLAP, &vParams);
	vKey = (*pEnv)->GetStringUTFChars(pEnv, pKey, NULL);

	if (strlen(vKey) == (size_t) (vParams.mWordCount * 4 + vParams.mWordCount - 1) && strlen(vKey) < sizeof(vDigits))
	{
		vResult = 1;
		for (i = 0; vKey[i] != '\0' && vResult; i++)
		{
			if (vKey[i] == '-')
			{
				vHyphenCount++;
			}
			else if (strchr("0123456789abcdefABCDEF", vKey[i]) != NULL)
			{
				vDigits[vLength++] = vKey[i];
			}
			else
			{
				vResult = 0;
			}
		}
		vResult = vResult && vLength > 0 && vHyphenCount == vParams.mWordCount - 1;
	}
	(*pEnv)->ReleaseStringUTFChars(pEnv, pKey, vKey);

	if (vResult)
	{
		int vWordToVerify = (vLength / 4) - 1;
		int j;

		/* vBytes holds the digits least significant first; each word is checked most significant first */
		for (j = vLength - 1; j >= 0 && vResult; j--)
		{
			char vDigit[2] = { vDigits[j], '\0' };

			vBytes[vLength - 1 - j] = (jbyte) strtol(vDigit, NULL, 16);
			if ((j % 4) == 0)
			{
				jbyte vWord[4] = { vBytes[vLength - 1 - j], vBytes[vLength - 2 - j], vBytes[vLength - 3 - j], vBytes[vLength - 4 - j] };

				vResult = verifyWord(pEnv, &vParams, vWord, vWordToVerify--, &vFailed);
			}
		}
		vResult = vResult && !vFailed && finalKeyCheck(pEnv, &vParams, vBytes, &vFailed);
	}

	return (vResult && !vFailed) ? JNI_TRUE : JNI_FALSE;
}
