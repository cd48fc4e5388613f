package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.ProcessRegistration;

import java.io.Serializable;

/**
 * This is an service-side implementation of ThreadMetrics. It is needed to host
 * values contained in the OpenSolaris data structure prusage_t.
 *
 */
public final class ThreadMetricsImpl
        implements ProcessRegistration.ThreadMetrics, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Converts the nanosecond fields to seconds in toString only. For example, 1500000000 ns *
     * 1e-9 = 1.5 seconds. The product is a double, so the printed value can show rounding digits.
     */
    private static final double NANO = 1e-9;

    /**
     * The lightweight process (thread) id.
     */
    private final int lwpId;

    /**
     * percent (0.0 - 1.0) of the time the process has been scheduled on a
     * processor
     */
    private final float percentCpu;

    /**
     * The elapsed time, in nanoseconds, since execution began
     */
    private final long elapsedTime;

    /**
     * The number of message sent
     */
    private final long messagesSent;

    /**
     * The number of message received
     */
    private final long messagesReceived;

    /**
     * The number of input blocks (128K) charged to the process
     */
    private final long blocksIn;

    /**
     * The number of output block (128K) charged to the process
     */
    private final long blocksOut;

    /**
     * The number of characters (bytes) <code>read()</code> (approximate) or
     * <code>write()</code> (approximate). Note: For some processes, the
     * characters <code>read()</code> or <code>write()</code> transferred is much
     * larger than the m_lang.blockcount metrics.
     */
    private final long charactersReadWrite;

    /**
     * The number of system calls that resulted in voluntarily giving up the
     * processor
     */
    private final long voluntaryContextSwitchCount;

    /**
     * The number of system calls that may have resulted in the loss of their
     * scheduled time
     */
    private final long involuntaryContextSwitchCount;

    /**
     * Time, in nanoseconds, that the lwp was stopped for job control or by a
     * shared library event
     */
    private final long stoppedTime;

    /**
     * The number of system calls (approximate)
     */
    private final long systemCallCount;

    /**
     * Time, in nanoseconds, that the lwp spent in user mode
     */
    private final long userTime;

    /**
     * Time, in nanoseconds, that the lwp spent in kernel mode
     */
    private final long systemTime;

    /**
     * Time, in nanoseconds, that the lwp spent in processing system traps
     */
    private final long trapTime;

    /**
     * Time, in nanoseconds, that the lwp spent processing text page faults
     */
    private final long textPageFaultTime;

    /**
     * Time, in nanoseconds, that the lwp spent processing data page faults
     */
    private final long dataPageFaultTime;

    /**
     * The number of minor page faults
     */
    private final long minorPageFaultCount;

    /**
     * The number of major page faults
     */
    private final long majorPageFaultCount;

    /**
     * Time, in nanoseconds, that the lwp spent waiting for locks
     */
    private final long lockWaitTime;

    /**
     * Time, in nanoseconds, that the lwp spent sleeping
     */
    private final long sleepTime;

    /**
     * Time, in nanoseconds, that the lwp spent waiting for CPU
     */
    private final long cpuWaitTime;

    /**
     * All values are stored as given, with no range checks. Negative counts, negative times or a
     * percentCpu outside 0.0 - 1.0 are accepted. Many adjacent parameters are long, so two swapped
     * arguments still compile. The order must match the field list.
     */
    public ThreadMetricsImpl(int lwpId, float percentCpu, long elapsedTime,
            long messagesSent, long messagesReceived, long blocksIn,
            long blocksOut, long charactersReadWrite,
            long voluntaryContextSwitchCount,
            long involuntaryContextSwitchCount, long stoppedTime,
            long systemCallCount, long userTime, long systemTime, long trapTime,
            long textPageFaultTime, long dataPageFaultTime,
            long minorPageFaultCount, long majorPageFaultCount,
            long lockWaitTime, long sleepTime, long cpuWaitTime) {
        // Fields are final and there is no setter, so an instance never changes after
        // construction.
        this.lwpId = lwpId;
        this.percentCpu = percentCpu;
        this.elapsedTime = elapsedTime;
        this.messagesSent = messagesSent;
        this.messagesReceived = messagesReceived;
        this.blocksIn = blocksIn;
        this.blocksOut = blocksOut;
        this.charactersReadWrite = charactersReadWrite;
        this.voluntaryContextSwitchCount = voluntaryContextSwitchCount;
        this.involuntaryContextSwitchCount = involuntaryContextSwitchCount;
        this.stoppedTime = stoppedTime;
        this.systemCallCount = systemCallCount;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.trapTime = trapTime;
        this.textPageFaultTime = textPageFaultTime;
        this.dataPageFaultTime = dataPageFaultTime;
        this.minorPageFaultCount = minorPageFaultCount;
        this.majorPageFaultCount = majorPageFaultCount;
        this.lockWaitTime = lockWaitTime;
        this.sleepTime = sleepTime;
        this.cpuWaitTime = cpuWaitTime;
    }

    /**
     * The lightweight process (thread) id.
     */
    @Override
    public int getLwpId() {
        return lwpId;
    }

    @Override
    public float getPercentCpu() {
        return percentCpu;
    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public long getMessagesSent() {
        return messagesSent;
    }

    @Override
    public long getMessagesReceived() {
        return messagesReceived;
    }

    @Override
    public long getBlocksIn() {
        return blocksIn;
    }

    @Override
    public long getBlocksOut() {
        return blocksOut;
    }

    @Override
    public long getCharactersReadWrite() {
        return charactersReadWrite;
    }

    @Override
    public long getVoluntaryContextSwitchCount() {
        return voluntaryContextSwitchCount;
    }

    @Override
    public long getInvoluntaryContextSwitchCount() {
        return involuntaryContextSwitchCount;
    }

    @Override
    public long getStoppedTime() {
        return stoppedTime;
    }

    @Override
    public long getSystemCallCount() {
        return systemCallCount;
    }

    @Override
    public long getUserTime() {
        return userTime;
    }

    @Override
    public long getSystemTime() {
        return systemTime;
    }

    @Override
    public long getTrapTime() {
        return trapTime;
    }

    @Override
    public long getTextPageFaultTime() {
        return textPageFaultTime;
    }

    @Override
    public long getDataPageFaultTime() {
        return dataPageFaultTime;
    }

    @Override
    public long getMinorPageFaultCount() {
        return minorPageFaultCount;
    }

    @Override
    public long getMajorPageFaultCount() {
        return majorPageFaultCount;
    }

    @Override
    public long getLockWaitTime() {
        return lockWaitTime;
    }

    @Override
    public long getSleepTime() {
        return sleepTime;
    }

    @Override
    public long getCpuWaitTime() {
        return cpuWaitTime;
    }

    @Override
    public String toString() {
        // Every entry starts with a tab and ends with a newline. The returned text therefore
        // always ends with a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("\tlwpId: " + lwpId + "\n");
        // Printed as the raw fraction, not scaled to a percentage. A value of 0.25 prints as
        // "0.25".
        sb.append("\tpercentCpu: " + percentCpu + "\n");
        // The long is widened to double before scaling. Above 2^53 ns, about 104 days, not every
        // nanosecond count can be represented exactly.
        sb.append("\telapsedTime: " + elapsedTime * NANO + " seconds" + "\n");
        // Count fields are printed unscaled; only the time fields are multiplied by NANO.
        sb.append("\tmessagesSent: " + messagesSent + "\n");
        sb.append("\tmessagesReceived: " + messagesReceived + "\n");
        // Blocks are printed as block counts, not converted to bytes.
        sb.append("\tblocksIn: " + blocksIn + "\n");
        sb.append("\tblocksOut: " + blocksOut + "\n");
        sb.append("\tcharactersReadWrite: " + charactersReadWrite + "\n");
        sb.append("\tvoluntaryContextSwitchCount: " + voluntaryContextSwitchCount
                + "\n");
        sb.append("\tinvoluntaryContextSwitchCount: "
                + involuntaryContextSwitchCount + "\n");
        sb.append("\tstoppedTime: " + stoppedTime * NANO + " seconds" + "\n");
        sb.append("\tsystemCallCount: " + systemCallCount + "\n");
        sb.append("\tuserTime: " + userTime * NANO + " seconds" + "\n");
        sb.append("\tsystemTime: " + systemTime * NANO + " seconds" + "\n");
        sb.append("\ttrapTime: " + trapTime * NANO + " seconds" + "\n");
        sb.append("\ttextPageFaultTime: " + textPageFaultTime * NANO + " seconds"
                + "\n");
        sb.append("\tdataPageFaultTime: " + dataPageFaultTime * NANO + " seconds"
                + "\n");
        sb.append("\tminorPageFaultCount: " + minorPageFaultCount + "\n");
        sb.append("\tmajorPageFaultCount: " + majorPageFaultCount + "\n");
        sb.append("\tlockWaitTime: " + lockWaitTime * NANO + " seconds" + "\n");
        sb.append("\tsleepTime: " + sleepTime * NANO + " seconds" + "\n");
        sb.append("\tcpuWaitTime: " + cpuWaitTime * NANO + " seconds" + "\n");
        return sb.toString();
    }
}
