/*
 * Runs a background thread that, every callBackInterval milliseconds, pops the current holder from
 * a DeltaSnapShot and passes its contents to each registered DeltaEventHandler. A pop happens on
 * every loop whether or not anything was flagged, and a handler is called only for categories
 * whose lists are non-empty. The loop runs until terminate() sets the flag.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.List;

import almerix.lib.datastructure.SoccerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaSnapShotPusher extends Thread {
    private static final Logger log = LoggerFactory.getLogger(DeltaSnapShotPusher.class);

    List<DeltaEventHandler> deltaEventHandlerList;
    DeltaSnapShot deltaSS;
    /**
     * Milliseconds to sleep between pops; the constructor sets it to 10.
     */
    private long callBackInterval;
    /**
     * Volatile, so the loop sees terminate() called from another thread.
     */
    private volatile boolean isTerminated;

    public DeltaSnapShotPusher(DeltaSnapShot deltaSS){
        deltaEventHandlerList = new ArrayList<>();
        this.deltaSS = deltaSS;
        callBackInterval = 10;
    }


    public DeltaSnapShot getDeltaSnapShot() {
        return deltaSS;
    }

    public void setDeltaSnapShot(DeltaSnapShot deltaSS) {
        this.deltaSS = deltaSS;
    }


    public void addDeltaEventHandler(DeltaEventHandler deh){
        deltaEventHandlerList.add(deh);
    }

    public void removeDeltaEventHandler(DeltaEventHandler deh){
        deltaEventHandlerList.remove(deh);
    }

    @Override
    public void run(){
        while(!isTerminated){
            try{
                // The popped holder is owned by this thread from here on; the next flags go into
                // the new holder.
                DeltaSnapShotDataHolder poppedDeltaSSDHolder = deltaSS.popDeltaSnapShotDataHolder();

                callHandlerMethods(poppedDeltaSSDHolder);
                Thread.sleep(callBackInterval);
            }catch(Exception ex){
                log.error("Error while popping Delta Snapshot", ex);
            }
        }
    }

    public void terminate(){
        isTerminated = true;
    }

    /**
     * Calls each handler in a fixed order: new events, changed events, secondary live-state
     * changes, new odds, changed odds, deleted odds, deleted events, and refreshed sources. The
     * lists are rebuilt for each handler.
     */
    private void callHandlerMethods(DeltaSnapShotDataHolder dssdHolder){
        for(DeltaEventHandler ssh : deltaEventHandlerList){
            if(!dssdHolder.getNewEvents().isEmpty()){
                ssh.onNewEvents(dssdHolder.getNewEvents());
            }
            if(!dssdHolder.getChangedEvents().isEmpty()){
                ssh.onChangedEvents(dssdHolder.getChangedEvents());
            }
            if(!dssdHolder.getSecondaryLiveStateChangedEvents().isEmpty()){
                ssh.onSecondaryLiveStateChange(dssdHolder.getSecondaryLiveStateChangedEvents());
            }
            List<SoccerEvent> newOddEvents = dssdHolder.getNewOdds();
            if(!newOddEvents.isEmpty()){
                ssh.onNewOdds(newOddEvents);
            }
            List<SoccerEvent> changedOddEvents = dssdHolder.getChangedOdds();
            if(!changedOddEvents.isEmpty()){
                ssh.onChangedOdds(changedOddEvents);
            }
            List<SoccerEvent> deletedOddEvents = dssdHolder.getDeletedOdds();
            if(!deletedOddEvents.isEmpty()){
                ssh.onDeletedOdds(deletedOddEvents);
            }
            if(!dssdHolder.getDeletedEvents().isEmpty()){
                ssh.onDeletedEvents(dssdHolder.getDeletedEvents());
            }
            if(!dssdHolder.getRefreshedSources().isEmpty()){
                ssh.onRefreshedOdds(dssdHolder.getRefreshedSources());
            }
        }
    }

    /**
     * Takes effect at the next sleep of the running loop.
     */
    public void setCallBackInterval(long callBackInterval) {
        this.callBackInterval = callBackInterval;
    }

    public long getCallBackInterval() {
        return callBackInterval;
    }
}
