package almerix.lib.datastructure;

/**
 * A soccer event that holds only what one change carried; the whole event is its full event.
 */
public interface DeltaSoccerEvent extends SoccerEvent {
	/**
	 * The event the change was taken from, holding all of its odds.
	 */
	SoccerEvent getFullEvent();
}
