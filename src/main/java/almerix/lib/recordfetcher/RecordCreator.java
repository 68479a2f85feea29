/*
 * Builds a library Record from one protocol record, copying plain fields and translating each
 * protocol enum through a chain of equality checks. Minor category, pivot bias and pivot type
 * accept only the listed values and throw EnumConstantNotPresentException otherwise, while the
 * event segment falls back to FINISHED. getRecordType translates the collection type, which both
 * Create and RecordConverter use to pick a time to live.
 */
package almerix.lib.recordfetcher;

import almerix.lib.record.EventMinorCategory;
import almerix.lib.record.EventSegment;
import almerix.lib.record.EventStatus;
import almerix.lib.record.PivotBias;
import almerix.lib.record.PivotType;
import almerix.lib.record.Record;
import almerix.lib.record.RecordType;

public class RecordCreator {
	
	/**
	 * Source, collection type and epoch come from the enclosing collection and are stamped on
	 * every record; createdTime is left unset here and is filled in by RecordConverter.run with
	 * the receive time.
	 */
	public static Record Create(RecordProtocol.Record record,String source,RecordProtocol.RecordCollection.RecordType recordType,long epoch)
	{
		Record r = new Record();
		r.eventMajorCategory = record.getEventMajorCategory();
		r.epoch = epoch;
	
		// Only FULL_TIME and HALF_TIME are accepted; any other value throws before the record
		// exists, and in RecordConverter.run the exception lands in the pass-wide catch, so the
		// rest of that pass is skipped.
		if (record.getEventMinorCategory() == RecordProtocol.Record.EventMinorCategory.FULL_TIME)
		{
			r.eventMinorCategory =EventMinorCategory.FULL_TIME;	
		}
		else if (record.getEventMinorCategory() == RecordProtocol.Record.EventMinorCategory.HALF_TIME)
		{
			r.eventMinorCategory =EventMinorCategory.HALF_TIME;			
		}
		else
		{
			 throw new EnumConstantNotPresentException(RecordProtocol.Record.EventMinorCategory.class,"EventMinorCategory");
		}
			
			
		
		r.eventUid = record.getEventUid();
		
		r.host = record.getHost();
		r.guest = record.getGuest();
		
		r.market = getRecordType(recordType);
		
		// A new EventStatus per record, so no two records share one status object.
		r.eventStatus = new EventStatus();
		
		if (record.getEventSegment() == RecordProtocol.Record.EventSegment.PENDING)
		{
			r.eventStatus.segment = EventSegment.PENDING;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.FIRST_HALF)
		{
			r.eventStatus.segment = EventSegment.FIRST_HALF;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.HALF_BREAK)
		{
			r.eventStatus.segment = EventSegment.HALF_BREAK;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.SECOND_HALF)
		{
			r.eventStatus.segment = EventSegment.SECOND_HALF;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.FULL_BREAK)			
		{	r.eventStatus.segment = EventSegment.FULL_BREAK;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.EXTRA_FIRST_HALF)
		{
			r.eventStatus.segment = EventSegment.EXTRA_FIRST_HALF;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.EXTRA_HALF_BREAK)
		{
			r.eventStatus.segment = EventSegment.EXTRA_HALF_BREAK;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.EXTRA_SECOND_HALF)
		{
			r.eventStatus.segment = EventSegment.EXTRA_SECOND_HALF;
		}
		else if (record.getEventSegment() == RecordProtocol.Record.EventSegment.PENALTY)
		{
			r.eventStatus.segment = EventSegment.PENALTY;
		}
		else
		{
			// Any segment not matched above becomes FINISHED instead of throwing, unlike the other
			// three enum translations.
			r.eventStatus.segment = EventSegment.FINISHED;
		}
		
		r.eventStatus.startTime = record.getEventStartTime();
		r.eventStatus.duration= record.getEventDuration();
		r.eventStatus.hostPoint = record.getHostPoint();
		r.eventStatus.guestPoint = record.getGuestPoint();		
		r.eventStatus.hostExpelled = record.getHostExpelled();
		r.eventStatus.guestExpelled = record.getGuestExpelled();		

		r.pivotValue = record.getPivotValue();
		
		// Bias has exactly three accepted values; anything else throws, like the minor category.
		if (record.getPivotBias() == RecordProtocol.Record.PivotBias.NEUTRAL)
			r.pivotBias = PivotBias.NEUTRAL;
		else if (record.getPivotBias() == RecordProtocol.Record.PivotBias.HOST)
			r.pivotBias = PivotBias.HOST;
		else if (record.getPivotBias() == RecordProtocol.Record.PivotBias.GUEST)
			r.pivotBias = PivotBias.GUEST;
		else
			 throw new EnumConstantNotPresentException(RecordProtocol.Record.PivotBias.class,"PivotBias");
	
		
		// Pivot type is translated under the same strict rule: TOTAL, HDP or ONE_TWO, else an
		// exception.
		if (record.getPivotType() == RecordProtocol.Record.PivotType.TOTAL)
			r.pivotType = PivotType.TOTAL;
		else if (record.getPivotType() == RecordProtocol.Record.PivotType.HDP)
			r.pivotType = PivotType.HDP;
		else if (record.getPivotType() == RecordProtocol.Record.PivotType.ONE_TWO)
			r.pivotType = PivotType.ONE_TWO;
		else
			 throw new EnumConstantNotPresentException(RecordProtocol.Record.PivotType.class,"PivotType");
		
		r.rateOver = record.getRateOver();
		r.rateOverUid = record.getRateOverUid();

		r.rateUnder = record.getRateUnder();
		r.rateUnderUid = record.getRateUnderUid();
		
		r.rateEqual = record.getRateEqual();
		r.rateEqualUid = record.getRateEqualUid();
		
		// The source is taken from the collection argument, not from the protocol record.
		r.source = source;
		
		return r;
		
	}
	
	
	/**
	 * Returns null for any collection type other than FUTURE, LIVE or PENDING.
	 */
	public static RecordType getRecordType(RecordProtocol.RecordCollection.RecordType type)
	{
		switch(type)
		{
		case FUTURE:
            return RecordType.FUTURE;
		case LIVE:
            return RecordType.LIVE;
		case PENDING:
            return RecordType.PENDING;
		default:
			return null;
		}
	}
}
