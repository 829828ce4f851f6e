/*
 * Splits a device list into ViewPager pages of screenSize² devices each. Every page is a new
 * RecyclerView in a 2-column grid, backed by its own PlayViewAdapter that shares this adapter's
 * PlayerManager. The control methods forward to nowShowPlayerView and do nothing while it is null.
 * setScreenSize changes the page size and tells the pager to refresh.
 */
package com.player.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.player.action.PlayerManager;

import java.util.ArrayList;
import java.util.List;

class PlayViewPagerAdapter extends PagerAdapter {

    private Context ctx;
    private int width;
    private int height;
    private List<EqupInfo> devices;
    private PlayerManager playerManager;
    private List<PlayerView> views = new ArrayList<>();
    private PlayerView.PageListener pageListener;
    private PlayerView nowShowPlayerView;
    private int screenSize = 2;

    public PlayViewPagerAdapter(Context ctx, List<EqupInfo> devices, PlayerView.PageListener pageListener, int width, int height, PlayerManager playerAction) {
        this.ctx = ctx;
        this.devices = devices;
        this.pageListener = pageListener;
        this.width = width;
        this.height = height;
        this.playerManager = playerAction;
    }

    public void action(int action){
         if (nowShowPlayerView != null) {
             nowShowPlayerView.action(action);
         }
    }

    public void switchStream(int stream){
        if (nowShowPlayerView != null) {
            nowShowPlayerView.switchStream(stream);
        }
    }

    public void playAll(){
        if (nowShowPlayerView != null) {
            nowShowPlayerView.playAll();
        }
    }

    public void closeAll(){
        if (nowShowPlayerView != null) {
            nowShowPlayerView.closeAll();
        }
    }

    public void setScreenSize(int screenSize){
        this.screenSize = screenSize;
        notifyDataSetChanged();
    }

    /**
     * Always at least one page, even when devices is null or shorter than a full page; otherwise
     * rounds up, e.g. 10 devices at size 2 gives ceil(10 / 4) = 3.
     */
    @Override
    public int getCount() {
        if (devices == null || devices.size() < screenSize * screenSize) {
            return 1;
        }
        return (int) Math.ceil(devices.size() / (screenSize * screenSize *1.0f));
    }

    /**
     * Covers begin through end inclusive, e.g. page 2 at size 2 is indexes 8 to 11. A partial last
     * page returns only the indexes that exist, so 10 devices give 8 and 9. Returns null when the
     * page starts past the end of the list.
     */
    private List<EqupInfo> getPageDevices(int page){
        if (devices == null) {
            return null;
        }
        int begin = screenSize * screenSize * page;
        int end =  begin + screenSize * screenSize - 1;
        KLog.getInstance().d("PlayViewPagerAdapter start = %d,end = %d",begin,end).print();
        if (devices.size() > begin) {
            List<EqupInfo> equpInfos = new ArrayList<>();
            for (int i = begin; i <= end; i++) {
                if (devices.size() > i) {
                    equpInfos.add(devices.get(i));
                }
            }
            return equpInfos ;
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Removes the page view, then, if views has an entry at this position, detaches its listeners,
     * removes it and closes its playback.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (views.size() > position) {
            views.get(position).setPageListener(null);
            views.get(position).setMultipleListener(null);
            container.removeView(views.get(position));
            views.get(position).closeAll();
        }
    }

    /**
     * The grid always has 2 columns whatever screenSize is. The inner adapter gets a fixed
     * 1080×1344 size and no screen listener, and the RecyclerView's minimum size is set to match.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KLog.getInstance().d("PlayViewPagerAdapter position = %d , %d ,%d",position,width,height).print();
         RecyclerView view = new RecyclerView(ctx);
         RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ctx, 2);
         view.setLayoutManager(layoutManager);
         RecyclerView.Adapter listAdapter = new PlayViewAdapter(ctx, null, 1080, 1344,
                 playerManager,view,playerManager.getPlayMode());
         view.setAdapter(listAdapter);
         view.setMinimumHeight(1344);
         view.setMinimumWidth(1080);
         // The view is added to the container and returned. isViewFromObject matches it by identity.
         container.addView(view);
         return view;
    }
}
