/*
 * Carries one immutable, serializable sample of process metrics: a timestamp, the resident set
 * size, aggregate and per-thread metrics, and per-processor metrics. The array getters return
 * copies, and toString renders an indented multi-line report that embeds each nested metric's own
 * toString.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.ProcessRegistration;

import java.io.Serializable;

/**
 * Implementation of {@link ProcessRegistration.Metrics}.
 */
public final class ProcessMetricsImpl implements ProcessRegistration.Metrics, Serializable {
    private static final long serialVersionUID = 1L;

    private final long timeStamp;
    private final long residentSetSize;
    private final ProcessRegistration.ThreadMetrics atm;
    private final ProcessRegistration.ThreadMetrics[] tm;
    private final ProcessRegistration.ProcessorMetrics[] pm;

    /**
     * Factor converting nanoseconds to seconds.
     */
    private static final double NANO = 1e-9;

    public ProcessMetricsImpl(long timeStamp,
            long residentSetSize,
            ProcessRegistration.ThreadMetrics atm,
            ProcessRegistration.ThreadMetrics[] tm,
            ProcessRegistration.ProcessorMetrics[] pm) {
        this.timeStamp = timeStamp;
        this.residentSetSize = residentSetSize;

        // The two long values are already assigned, but a null metrics reference or array still
        // aborts construction; toString and the array getters rely on these references never being
        // null.
        if (atm == null || tm == null || pm == null)
            throw new NullPointerException("null parameters not allowed");

        this.atm = atm;
        this.pm = pm;
        this.tm = tm;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public long getResidentSetSize() {
        return residentSetSize;
    }

    @Override
    public ProcessRegistration.ThreadMetrics getAggregateThreadMetrics() {
        return atm;
    }

    /**
     * Returns a shallow copy of the array, so a caller replacing elements does not change this
     * object's array; the element objects themselves are shared.
     */
    @Override
    public ProcessRegistration.ThreadMetrics[] getThreadMetrics() {
        return tm.clone();
    }

    @Override
    public ProcessRegistration.ProcessorMetrics[] getProcessorMetrics() {
        return pm.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The timestamp is treated as nanoseconds: e.g. 1500000000 times 1e-9 prints as about 1.5
        // seconds.
        sb.append("    timeStamp: ").append(timeStamp * NANO).append(" seconds\n");

        sb.append("    residentSetSize: ").append(residentSetSize).append("\n");

        sb.append("    aggregateThreadMetrics:\n").append(atm);
        for (int i = 0; i < tm.length; i++) {
            sb.append("    threadMetrics[").append(i).append("]:\n").append(tm[i]);
        }

        for (int i = 0; i < pm.length; i++) {
            sb.append("    processorMetrics[").append(i).append("]:\n").append(pm[i]);
        }
        return sb.toString();
    }
}
