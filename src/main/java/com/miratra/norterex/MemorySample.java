package com.miratra.norterex;

// the heap's use at one moment, in bytes
final class MemorySample {
    final long totalMemory;
    final long freeMemory;
    final long usedMemory;

    MemorySample(long totalMemory, long freeMemory, long usedMemory) {
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.usedMemory = usedMemory;
    }
}
