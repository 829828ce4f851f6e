/*
 * Remembers the last tapped player id and tap time so that two taps on the same player can be
 * detected as a double tap.
 */
package com.pellarel.player.fusionbean;

public class PlayerdoubleClick {
    public int playerId;
    public long timeMills;

    public PlayerdoubleClick(int playerId, long timeMills) {
        this.playerId = playerId;
        this.timeMills = timeMills;
    }

    public int getPlayerId() {
        return playerId;
    }

    public long getTimeMills() {
        return timeMills;
    }

    /**
     * Returns true only when id matches the stored one and mills is less than 600 ms after the
     * stored time. For example, taps at 1000 and 1400 give 400 < 600, so true; a third tap at 2100
     * gives 700, so false. On true the stored time moves forward, so a run of quick taps keeps
     * returning true. Any false result stores id and mills as the new reference. A mills earlier
     * than the stored time gives a negative difference, which counts as a double tap.
     */
    public boolean isPlayerDouble(int id,long mills){
        if (id ==this.playerId){
            if (mills-this.timeMills<600){
                this.timeMills =mills;
                return true;
            }else{
                this.playerId = id;
                this.timeMills  = mills;
                return false;
            }
        }else{
            this.playerId = id;
            this.timeMills  = mills;
            return false;
        }
    }
}
