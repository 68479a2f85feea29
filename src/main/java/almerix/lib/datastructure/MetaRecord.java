package almerix.lib.datastructure;

/**
 * A record held by an event, with the id of the feed it came from.
 */
public class MetaRecord {
	/**
	 * The same odd id can occur in several feeds, and feedId tells those entries apart.
	 */
	private final Record	record;
	private final String	feedId;

	public MetaRecord(Record record, String feedId) {
		this.record = record;
		this.feedId = feedId;
	}

	public Record getRecord() {
		return record;
	}

	public String getFeedId() {
		return feedId;
	}
}
