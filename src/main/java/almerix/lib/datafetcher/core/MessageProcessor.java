/*
 * Receives the raw bytes of each message and is told to stop with terminate.
 */
package almerix.lib.datafetcher.core;

public abstract interface MessageProcessor {
    public abstract void process( final byte[] data );
    public abstract void terminate();
}
