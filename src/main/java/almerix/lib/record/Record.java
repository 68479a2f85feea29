package almerix.lib.record;

/**
 * One priced record of the record feed, as RecordCreator converts it.
 */
public class Record {
	/**
	 * Mutable public fields, unlike datastructure.Record. FeedExample reads them directly. Object
	 * fields stay null until set.
	 */
	public String				eventMajorCategory;
	public EventMinorCategory	eventMinorCategory;
	public String				eventUid;
	public String				host;
	public String				guest;
	public RecordType			market;
	public EventStatus			eventStatus;
	public double				pivotValue;
	public PivotBias			pivotBias;
	public PivotType			pivotType;
	public double				rateOver;
	public String				rateOverUid;
	public double				rateUnder;
	public String				rateUnderUid;
	public double				rateEqual;
	public String				rateEqualUid;
	public String				source;
	public long					epoch;
	/** When the collection holding this record was received, in ms. */
	public long					createdTime;
}
