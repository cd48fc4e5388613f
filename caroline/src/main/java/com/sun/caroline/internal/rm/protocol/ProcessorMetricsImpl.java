/*
 * Holds one processor's metrics sample, its CPU id and idle time, as an immutable serializable
 * value whose toString prints a tab-indented two-line entry.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.ProcessRegistration;

import java.io.Serializable;

/**
 * Implementation of {@link ProcessRegistration.ProcessorMetrics}.
 */
public final class ProcessorMetricsImpl implements ProcessRegistration.ProcessorMetrics, Serializable {
    private static final long serialVersionUID = 1L;
    private final long cpuId;
    private final long idleTime;

    /**
     * Factor converting nanoseconds to seconds.
     */
    private static final double NANO = 1e-9;

    /**
     * No range checks are made; any long is accepted for either value.
     */
    public ProcessorMetricsImpl(long cpuId, long idleTime) {
        this.cpuId = cpuId;
        this.idleTime = idleTime;
    }

    @Override
    public long getCpuId() {
        return cpuId;
    }

    @Override
    public long getIdleTime() {
        return idleTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\tcpuId: ").append(cpuId).append("\n");
        // Idle time is treated as nanoseconds, e.g. 2500000000 times 1e-9 prints as about 2.5
        // seconds.
        sb.append("\tidleTime: ").append(idleTime * NANO).append(" seconds\n");
        return sb.toString();
    }
}
