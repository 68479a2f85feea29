package almerix.utility;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a configuration object from a file with Jackson. An unreadable file throws an unchecked
 * exception.
 */
public class JacksonConfig {
	private final ObjectMapper mapper;

	public JacksonConfig(JacksonConfigFormat format) {
		// Every format, currently only JSON, gets a plain ObjectMapper with default settings.
		switch (format) {
		case JSON:
		default:
			mapper = new ObjectMapper();
		}
	}

	public Object readConfig(String path, Class<?> type) {
		try {
			return mapper.readValue(new File(path), type);
		} catch (IOException ex) {
			// Covers a missing file and malformed JSON alike, and names the path in the message.
			throw new UncheckedIOException("Cannot read the configuration file " + path, ex);
		}
	}
}
