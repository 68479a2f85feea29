/*
 * Gives SoccerEventLiveState public setters that write its inherited fields directly, plus a clone
 * that rebuilds the state field by field. setExpired and setUpdated both work through the updated
 * time: the first stores -1, the second the current wall-clock milliseconds.
 */
package almerix.lib.recordfetcher;

import almerix.lib.datastructure.EventSegment;
import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.SoccerEventLiveState;
import almerix.lib.datastructure.SpecialEventCategory;

class ExtendedSoccerEventLiveState extends SoccerEventLiveState {
    public void setExpired() {
        // Stores -1 in place of a real timestamp, and clone carries it over unchanged.
        setUpdatedTime(-1L);
    }

    public void setHostPoint(int hostPoint) {
        this.hostPoint = hostPoint;
    }

    public void setSpecialEventCategory(SpecialEventCategory specialEventCategory) {
        this.specialEventCategory = specialEventCategory;
    }

    public void setGuestRedcard(int guestRedcard) {
        this.guestRedcard = guestRedcard;
    }

    public void setHostRedcard(int hostRedcard) {
        this.hostRedcard = hostRedcard;
    }

    public void setGuestPoint(int guestPoint) {
        this.guestPoint = guestPoint;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSegment(EventSegment segment) {
        this.segment = segment;
    }

    public void setUpdated() {
        // Epoch milliseconds taken at the moment of the call.
        updatedTime = System.currentTimeMillis();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMarketType(OddType marketType) {
        this.marketType = marketType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Shallow copy: segment, category, source and market type are shared references. The result is
     * an ExtendedSoccerEventLiveState, so callers can cast it back to use the setters. Any field
     * added to the class must also be copied here, or clones lose it.
     */
    @Override
    public SoccerEventLiveState clone() {
        ExtendedSoccerEventLiveState state = new ExtendedSoccerEventLiveState();
        state.setHostPoint(hostPoint);
        state.setGuestPoint(guestPoint);
        state.setHostRedcard(hostRedcard);
        state.setGuestRedcard(guestRedcard);
        state.setStartTime(startTime);
        state.setSegment(segment);
        state.setSpecialEventCategory(specialEventCategory);
        state.setDuration(duration);
        state.setSource(source);
        state.setMarketType(marketType);
        state.setUpdatedTime(updatedTime);
        return state;
    }

}
