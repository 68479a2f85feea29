/*
 * Checked exception that holds the session and sequence numbers of the last delta and of the one
 * just received. A handler can use them to work out the sequence gap and to tell whether the
 * session changed.
 */
package almerix.lib.recordfetcher.exception;

public class DeltaOutOfSequenceException extends Exception {

    private long lastSessionN; 
    private long lastSequenceN; 
    private long sessionN; 
    private long sequenceN;

    public DeltaOutOfSequenceException( long lastSessionN, long lastSequenceN, long sessionN, long sequenceN) {
        this.lastSessionN = lastSessionN;
        this.lastSequenceN = lastSequenceN;
        this.sessionN = sessionN;
        this.sequenceN = sequenceN;
    }

    public long getLastSessionN() {
        return this.lastSessionN;
    }

    public long getLastSequenceN() {
        return this.lastSequenceN;
    }

    public long getSessionN() {
        return this.sessionN;
    }

    public long getSequenceN() {
        return this.sequenceN;
    }

    /**
     * Current minus last sequence number: last 10 and current 13 give 3, and the result is
     * negative when the current number is lower.
     */
    public long getSequenceDiff() {
        return this.sequenceN - this.lastSequenceN;
    }

    public boolean isSessionSame() {
        return this.sessionN == this.lastSessionN;
    }
}
