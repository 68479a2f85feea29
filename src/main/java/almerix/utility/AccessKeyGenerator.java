package almerix.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.TimeZone;

/**
 * Makes time-bound access tokens: the hex SHA-256 of the credentials and the given date's minute
 * in a time zone, so that a server holding the same credentials can compute and check it.
 */
public class AccessKeyGenerator {

	public static String timedCredentials(String username, String password, Date date, String timeZone) {
		// SimpleDateFormat is not thread-safe, hence one per call. At minute resolution, 12:34:00
		// and 12:34:59 give the same token, while 12:35:00 gives a new one.
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
		// An unknown zone id falls back to GMT and does not fail.
		minute.setTimeZone(TimeZone.getTimeZone(timeZone));
		String plain = username + ":" + password + ":" + minute.format(date);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(digest.digest(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException ex) {
			// Every Java platform must provide SHA-256, so this is not expected in practice.
			throw new IllegalStateException(ex);
		}
	}
}
