/*
 * Checked exception type adding nothing beyond what Exception provides.
 */
package almerix.lib.recordfetcher;

public class RecordFeedNotSupported extends Exception{

}
