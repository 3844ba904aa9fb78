// JNI side of com.quadanix.aoa.ArmGPUInfo: asks Arm's libGPUInfo for the GPU and fills an
// ArmGPUInfo from it, or returns null where no Arm GPU is found.
#include <jni.h>

#include "libgpuinfo.hpp"

static void setInt(JNIEnv* env, jclass cls, jobject obj, const char* field, uint32_t value)
{
    env->SetIntField(obj, env->GetFieldID(cls, field, "I"), static_cast<jint>(value));
}

static void setString(JNIEnv* env, jclass cls, jobject obj, const char* field, const char* value)
{
    env->SetObjectField(obj, env->GetFieldID(cls, field, "Ljava/lang/String;"), env->NewStringUTF(value));
}

extern "C" JNIEXPORT jobject JNICALL Java_com_quadanix_aoa_ArmGPUInfo_getInfo(JNIEnv* env, jclass cls)
{
    std::unique_ptr<libarmgpuinfo::instance> gpu = libarmgpuinfo::instance::create();
    if (!gpu)
    {
        return nullptr;
    }
    const libarmgpuinfo::gpuinfo& info = gpu->get_info();
    jobject obj = env->NewObject(cls, env->GetMethodID(cls, "<init>", "()V"));
    setInt(env, cls, obj, "model", info.gpu_id);
    setString(env, cls, obj, "architecture", info.architecture_name);
    setString(env, cls, obj, "name", info.gpu_name);
    setInt(env, cls, obj, "executionEngineCount", info.num_exec_engines);
    setInt(env, cls, obj, "pixelCount", info.num_pixels_per_cy);
    setInt(env, cls, obj, "fp16FMACount", info.num_fp16_fmas_per_cy);
    setInt(env, cls, obj, "fp32FMACount", info.num_fp32_fmas_per_cy);
    setInt(env, cls, obj, "texelCount", info.num_texels_per_cy);
    setInt(env, cls, obj, "shaderCoreCount", info.num_shader_cores);
    setInt(env, cls, obj, "busSize", info.num_bus_bits);
    setInt(env, cls, obj, "l2CacheSize", info.num_l2_bytes);
    setInt(env, cls, obj, "l2CacheCount", info.num_l2_slices);
    return obj;
}
