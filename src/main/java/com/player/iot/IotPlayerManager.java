/*
 * Keeps the players of screen positions in a concurrent map keyed by position index, and creates,
 * looks up, moves and closes them. create picks the player class from bits of the play mode given
 * to the constructor. A player counts as active when getPlayState is 2 (loading) or 3 (playing),
 * and lookups through getPlayer return only active players. Closing a player clears its texture
 * view, stops it and releases it, in that order, and then removes its entry.
 */
package com.player.iot;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IotPlayerManager {


    /**
     * Read as bit flags: bit value 1 selects a live player and bit value 4 selects the media
     * player over either.
     */
    private int playMode = 0;

    public IotPlayerManager(int lsPlayMode) {
        this.playMode = lsPlayMode;
    }

    /**
     * Any player already stored at index is replaced without being closed. E.g. mode 5 (bits 1 and
     * 4) first builds an IotLivePlayer and then discards it for a MyMediaPlayer; mode 1 gives a
     * live player and mode 0 a VOD player.
     */
    public IotPlayer create(int index) {
        IotPlayer player = null;
        if (isLiving()) {
            player = new IotLivePlayer();
        } else {
            player = new IotVodPlayer();
        }
        // 媒体播放模式优先
        if ((playMode & 4) != 0) {
            player = new MyMediaPlayer();
        }

        playerMap.put(index, player);
        return player;
    }

    private boolean isLiving() {
        return (playMode & 1) != 0;
    }

    public boolean hasPlaying() {
        isLiving();
        // True as soon as one stored player is loading or playing; iteration over a
        // ConcurrentHashMap is weakly consistent, so entries added during the scan may be missed.
        for (Map.Entry<Integer, IotPlayer> entry : playerMap.entrySet()) {
            if (entry.getValue() != null) {
                if (isPlayingOrLoading(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPlayingOrLoading(IotPlayer player) {
        if (player == null) {
            return false;
        }
        int playState = player.getPlayState();
        return playState == 2 || playState == 3;
    }

    public boolean isPlaying(IotPlayer player) {
        if (player == null) {
            return false;
        }
        return player.getPlayState() == 3;
    }

    public boolean isLoading(IotPlayer player) {
        if (player == null) {
            return false;
        }
        return player.getPlayState() == 2;
    }

    /**
     * Collects the devices of active players only, in map iteration order, which need not match
     * position order.
     */
    public List<EqupInfo> getPlayDevice() {
        List<EqupInfo> list = new ArrayList<>();
        for (Map.Entry<Integer, IotPlayer> entry : playerMap.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().getIotDevice() == null) {
                continue;
            }
            if (isPlayingOrLoading(entry.getValue())) {
                list.add(entry.getValue().getIotDevice());
            }
        }
        return list;
    }

    public void closeAllVolume() {
        for (Map.Entry<Integer, IotPlayer> entry : playerMap.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().getIotDevice() == null) {
                continue;
            }
            // Only players in state 3 are muted, by setting their volume to zero rather than
            // calling volume.
            if (isPlaying(entry.getValue())) {
                if (entry.getValue().isVolumeIsOpen()) {
                    entry.getValue().setVolume(0.0f);
                }
            }
        }
    }

    /**
     * Concurrent map so that iterating methods can remove entries without
     * ConcurrentModificationException.
     */
    private final Map<Integer, IotPlayer> playerMap = new ConcurrentHashMap<>();

    /**
     * Returns null for a stored player that is neither loading nor playing, so stopped players
     * cannot be reached through this method.
     */
    public synchronized IotPlayer getPlayer(int position) {
        if (playerMap.containsKey(position)) {
            IotPlayer player = playerMap.get(position);
            if (player != null) {
                if (isPlayingOrLoading(player)) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Moves the player held at from to the key to. Like create, it does not close a player that to
     * held.
     */
    public void movePlayer(int from, int to) {
        IotPlayer player = playerMap.remove(from);
        if (player != null) {
            playerMap.put(to, player);
        }
    }

    public void closePlayer(int position) {
        if (playerMap.containsKey(position)) {
            IotPlayer player = playerMap.get(position);
            if (player != null) {
                closePlayer(player);
                playerMap.remove(position);
            }
        }
    }

    /**
     * Drops the entry without stopping or releasing the player; whoever calls this takes over its
     * cleanup.
     */
    public void clearPlayer(int position) {
        playerMap.remove(position);
    }

    /**
     * Texture view first, then stop, then release.
     */
    private void closePlayer(IotPlayer player) {
        if (player == null) return;
        player.clearTextureView();
        player.stop();
        player.release();
    }

    public void closeAll() {
        for (Map.Entry<Integer, IotPlayer> entry : playerMap.entrySet()) {
            if (entry.getValue() != null) {
                closePlayer(entry.getValue());
            }
        }
        playerMap.clear();
    }

    /**
     * Same steps as closeList: each listed position is closed if it holds a player, then removed.
     */
    public void closePage(List<Integer> positionList) {
        if (positionList == null) return;
        for (Integer position : positionList) {
            if (playerMap.containsKey(position)) {
                IotPlayer player = playerMap.get(position);
                if (player != null) {
                    closePlayer(player);
                }
                playerMap.remove(position);
            }
        }
    }

    public void closeList(List<Integer> positionList) {
        if (positionList == null) return;
        for (Integer position : positionList) {
            if (playerMap.containsKey(position)) {
                IotPlayer player = playerMap.get(position);
                if (player != null) {
                    closePlayer(player);
                }
                playerMap.remove(position);
            }
        }
    }

    /**
     * Closes every player whose position is not in the list; removal goes through the iterator
     * while iterating.
     */
    public void closeOtherList(List<Integer> positionList) {
        if (positionList == null) return;
        Iterator<Map.Entry<Integer, IotPlayer>> it = playerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, IotPlayer> next = it.next();
            Integer key = next.getKey();
            if (!positionList.contains(key)) {
                if (next.getValue() != null) {
                    closePlayer(next.getValue());
                    it.remove();
                }
            }
        }
    }


    /**
     * Calls volume on players outside the list whose volume is open, regardless of play state,
     * instead of setVolume(0).
     */
    public void closeVolumeList(List<Integer> positionList) {
        if (positionList == null) return;

        for (Map.Entry<Integer, IotPlayer> next : playerMap.entrySet()) {
            Integer key = next.getKey();
            if (!positionList.contains(key)) {
                if (next.getValue() != null) {
                    if (next.getValue().isVolumeIsOpen()) {
                        next.getValue().volume();
                    }
                }
            }

        }
    }

}
