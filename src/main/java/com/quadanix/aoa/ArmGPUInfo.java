/*
 * Holds ARM GPU properties that only the native getInfo can supply, since the constructor is
 * private; the static block loads the native library before that call.
 */
package com.quadanix.aoa;

public class ArmGPUInfo {
    public int model;
    public String architecture;
    public String name;
    public int executionEngineCount;
    public int pixelCount;
    public int fp16FMACount;
    public int fp32FMACount;
    public int texelCount;
    public int shaderCoreCount;
    public int busSize;
    public int l2CacheSize;
    public int l2CacheCount;

    private ArmGPUInfo() {}


    public static native ArmGPUInfo getInfo();

    static {
        System.loadLibrary("ArmGPUInfo");
    }
}
