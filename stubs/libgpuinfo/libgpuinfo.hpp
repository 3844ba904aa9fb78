/*
 * Stand-in for Arm's libGPUInfo (libgpuinfo.hpp), which no registry serves, and for the Mali GPU
 * and kernel driver that it asks. It keeps the library's calls and only the members that the JNI
 * code uses. It stands for one GPU whose properties it reads from a text file of name=value lines
 * (the gpuinfo member names), named by the environment variable ARM_GPUINFO_FILE; with that unset
 * or unreadable there is no GPU and create() returns nullptr.
 */
#pragma once

#include <cstdint>
#include <memory>
#include <string>

namespace libarmgpuinfo {

struct gpuinfo
{
    const char* gpu_name;
    const char* architecture_name;
    uint32_t gpu_id;
    uint32_t num_shader_cores;
    uint32_t num_l2_slices;
    uint32_t num_l2_bytes;
    uint32_t num_bus_bits;
    uint32_t num_exec_engines;
    uint32_t num_fp32_fmas_per_cy;
    uint32_t num_fp16_fmas_per_cy;
    uint32_t num_texels_per_cy;
    uint32_t num_pixels_per_cy;
};

class instance
{
public:
    static std::unique_ptr<instance> create(uint32_t id = 0);

    const gpuinfo& get_info() const;

private:
    instance() = default;

    gpuinfo info_ {};
    std::string gpu_name_;
    std::string architecture_name_;
};

}
