/*
 * Unchecked exception with no members of its own, so throws need no declaration.
 */
package almerix.lib.recordfetcher;

public class ConnectionParametersValidationException extends RuntimeException{

}
