/*
 * Callback interface receiving batches of SoccerEvent lists for new, changed and deleted events
 * and odds, plus secondary live-state changes; refreshed odds arrive as strings instead.
 */
package almerix.lib.recordfetcher;

import java.util.List;

import almerix.lib.datastructure.SoccerEvent;

/**
 * Handler for event and odds changes.
 */
public interface DeltaEventHandler
{
	void onNewEvents(List<SoccerEvent> events);
	void onChangedEvents(List<SoccerEvent> events);
	void onSecondaryLiveStateChange(List<SoccerEvent> events);
	void onDeletedEvents(List<SoccerEvent> events);

	void onNewOdds(List<SoccerEvent> events);
	void onChangedOdds(List<SoccerEvent> events);
	void onRefreshedOdds(List<String> events);
	void onDeletedOdds(List<SoccerEvent> events);
}
