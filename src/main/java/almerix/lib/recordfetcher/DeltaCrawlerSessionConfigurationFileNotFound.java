package almerix.lib.recordfetcher;

/**
 * An unchecked exception carrying no message or extra state, thrown without being declared.
 */
public class DeltaCrawlerSessionConfigurationFileNotFound extends RuntimeException
{

}
