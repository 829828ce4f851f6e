package com.fenlenia.lsplat.btv.player.ls;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands out player ids 1 to 16 from a fixed pool, so that at most 16 players exist at once.
 */
public class PlayerIdManager {

    private static final int MAX_ID = 16;

    private static PlayerIdManager instance = null;

    private BlockingQueue<Integer> ableId;

    private PlayerIdManager() {
        ableId = new ArrayBlockingQueue<>(MAX_ID);
        for(int i = 1 ;i <= MAX_ID;i++){
            ableId.offer(i);
        }
    }

    public static PlayerIdManager getInstance(){
        synchronized (PlayerIdManager.class){
            if(instance == null){
                instance = new PlayerIdManager();
            }
        }
        return instance;
    }

    public Integer getPlayerId(){
        Integer playerId = 0;
        try{
            // Waits up to 15 seconds for a free id; null is returned on timeout. The method is not
            // synchronized, so while it waits, release() can return an id.
            playerId = ableId.poll(15, TimeUnit.SECONDS);
        }catch (Exception e){
            // interrupted: fall back to 0
        }
        return playerId;
    }

    public synchronized void release(int playerId){
        // Ignores an id that is already free, so a double release does not add a duplicate to the
        // pool.
        if(ableId.contains(playerId)){
            return;
        }
        ableId.offer(playerId);
    }

}
