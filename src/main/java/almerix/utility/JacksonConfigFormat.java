package almerix.utility;

/**
 * Formats that JacksonConfig reads.
 */
public enum JacksonConfigFormat {
	/**
	 * A new constant needs its own case in JacksonConfig, or it silently gets the JSON mapper.
	 */
	JSON
}
