/*
 * Stand-in for the vendor's plate recognition engine (libAndroidPlate), whose code and licence can't
 * be had. It has PlateAPI's 19 native functions. Init checks the licence it is given and refuses it
 * with the engine's codes (PlateConfig): 21 no licence file, 22 licence renamed, 20 a licence this
 * stand-in can't verify (it holds no key). So the kernel is never initialised, and every other
 * function answers as an engine that was never initialised.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define CODE_INVALID_LICENSE 20
#define CODE_NO_LICENSE 21
#define CODE_RENAMED_LICENSE 22
#define CODE_NOT_INITIALISED -1

static int check_license(JNIEnv *env, jstring licPath, jstring licName) {
    const char *path = (*env)->GetStringUTFChars(env, licPath, NULL);
    FILE *f = fopen(path, "rb");
    int code = CODE_INVALID_LICENSE;
    if (f == NULL) {
        code = CODE_NO_LICENSE;
    } else {
        fclose(f);
        if (licName != NULL) {
            const char *name = (*env)->GetStringUTFChars(env, licName, NULL);
            const char *base = strrchr(path, '/');
            base = base ? base + 1 : path;
            if (strncmp(base, name, strlen(name)) != 0 || strcmp(base + strlen(name), ".lic") != 0) {
                code = CODE_RENAMED_LICENSE;
            }
            (*env)->ReleaseStringUTFChars(env, licName, name);
        }
    }
    (*env)->ReleaseStringUTFChars(env, licPath, path);
    return code;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_ETInitPlateKernal(JNIEnv *env, jobject self,
        jstring sysLibPath, jstring licPath, jstring licName, jint productType, jint platform,
        jobject telephonyManager, jobject context) {
    return check_license(env, licPath, licName);
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_ETInitPlateKernalTF(JNIEnv *env, jobject self,
        jstring sysLibPath, jstring licPath) {
    return check_license(env, licPath, NULL);
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_ETUnInitPlateKernal(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizePlateNV21(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint pitch, jcharArray result, jint resultSize, jintArray resultData) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizePlateNV21Deep(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint pitch, jcharArray result, jint resultSize, jintArray resultData) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicType(JNIEnv *env, jobject self) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicProduct(JNIEnv *env, jobject self, jint code) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetRecogResult(JNIEnv *env, jobject self, jint type) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_SetFramePlateRecog(JNIEnv *env, jobject self, jint enabled) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_ETSetPlateROI(JNIEnv *env, jobject self,
        jintArray plateColor, jint width, jint height) {
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_SavePlateImg(JNIEnv *env, jobject self, jstring path, jint index) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizeImageFile(JNIEnv *env, jobject self, jstring path) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetEndTime(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetVersionInfo(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_SetMotorPlateRecog(JNIEnv *env, jobject self, jint enabled) {
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetPlatForm(JNIEnv *env, jobject self) {
    return CODE_NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicProductCount(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetLicVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
