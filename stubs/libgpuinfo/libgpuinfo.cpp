/*
 * Stand-in for Arm's libGPUInfo: reads the one GPU's properties from the name=value file that
 * ARM_GPUINFO_FILE names (see libgpuinfo.hpp).
 */
#include "libgpuinfo.hpp"

#include <cstdlib>
#include <fstream>

namespace libarmgpuinfo {

std::unique_ptr<instance> instance::create(uint32_t)
{
    const char* path = std::getenv("ARM_GPUINFO_FILE");
    if (path == nullptr)
    {
        return nullptr;
    }
    std::ifstream file(path);
    if (!file)
    {
        return nullptr;
    }
    std::unique_ptr<instance> gpu(new instance());
    gpuinfo& info = gpu->info_;
    std::string line;
    while (std::getline(file, line))
    {
        size_t eq = line.find('=');
        if (eq == std::string::npos)
        {
            continue;
        }
        std::string name = line.substr(0, eq);
        std::string value = line.substr(eq + 1);
        uint32_t number = static_cast<uint32_t>(std::strtoul(value.c_str(), nullptr, 0));
        if (name == "gpu_name") gpu->gpu_name_ = value;
        else if (name == "architecture_name") gpu->architecture_name_ = value;
        else if (name == "gpu_id") info.gpu_id = number;
        else if (name == "num_shader_cores") info.num_shader_cores = number;
        else if (name == "num_l2_slices") info.num_l2_slices = number;
        else if (name == "num_l2_bytes") info.num_l2_bytes = number;
        else if (name == "num_bus_bits") info.num_bus_bits = number;
        else if (name == "num_exec_engines") info.num_exec_engines = number;
        else if (name == "num_fp32_fmas_per_cy") info.num_fp32_fmas_per_cy = number;
        else if (name == "num_fp16_fmas_per_cy") info.num_fp16_fmas_per_cy = number;
        else if (name == "num_texels_per_cy") info.num_texels_per_cy = number;
        else if (name == "num_pixels_per_cy") info.num_pixels_per_cy = number;
    }
    info.gpu_name = gpu->gpu_name_.c_str();
    info.architecture_name = gpu->architecture_name_.c_str();
    return gpu;
}

const gpuinfo& instance::get_info() const
{
    return info_;
}

}
