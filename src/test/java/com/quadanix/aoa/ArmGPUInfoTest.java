/*
 * Checks that ArmGPUInfo.getInfo() parses the test resource into the right fields. Every asserted
 * value differs from the others, so a member read into a neighbouring field fails an assertion.
 */
package com.quadanix.aoa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The build points ARM_GPUINFO_FILE at src/test/resources/gpuinfo.txt. */
public class ArmGPUInfoTest {
    @Test
    public void fillsEachFieldFromItsOwnMember() {
        // A null result would fail on the first assertion with a NullPointerException.
        ArmGPUInfo info = ArmGPUInfo.getInfo();
        assertEquals(37008, info.model);
        assertEquals("Valhall", info.architecture);
        assertEquals("Mali-G78", info.name);
        assertEquals(2, info.executionEngineCount);
        assertEquals(3, info.pixelCount);
        assertEquals(256, info.fp16FMACount);
        assertEquals(64, info.fp32FMACount);
        assertEquals(8, info.texelCount);
        assertEquals(20, info.shaderCoreCount);
        assertEquals(128, info.busSize);
        assertEquals(2097152, info.l2CacheSize);
        assertEquals(4, info.l2CacheCount);
    }
}
