/*
 * Keeps a map from keys to fragment classes and switches container content through the given
 * FragmentManager. Each fragment is tagged with its key, so an existing instance is found and
 * reused before a new one is made. showFragment moves the work to the main thread when called from
 * elsewhere. The switch then creates the fragment if needed, and either hides the current one and
 * adds or shows the new one, or replaces the container's content. contentFragmentKEY records the
 * shown key and is updated just before each commit.
 */
package com.talroria.appbaselib.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

class FragmentLayoutIml implements FragmentLayout {

    private FragmentManager fragManager;
    /**
     * Stores only non-empty keys that have a class; a repeated key overwrites the earlier class.
     */
    private Map<String, Class<? extends Fragment>> fragments = new HashMap<>();
    private int fragmentSwitchMode = REPLACE_MODE;
    private FragmentLayoutId fragmentLayoutId;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Key of the fragment last shown; it stays null until the first successful switch and is the
     * tag getCurrentFragment looks up.
     */
    private String contentFragmentKEY;

    FragmentLayoutIml(FragmentManager fragManager, FragmentLayoutId fragmentLayoutId) {
        this.fragManager = fragManager;
        this.fragmentLayoutId = fragmentLayoutId;
    }


    @Override
    public void setFragmentSwitchMode(int mode) {
        this.fragmentSwitchMode = mode;
    }

    @Override
    public void defineFragment(@NonNull String fragmentKEY, @NonNull Class<? extends Fragment> clazz) {
        if(!TextUtils.isEmpty(fragmentKEY) && clazz != null) {
            fragments.put(fragmentKEY, clazz);
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        return fragManager.findFragmentByTag(contentFragmentKEY);
    }

    @Override
    public String getCurrentFragmentKEY() {
        return contentFragmentKEY;
    }


    @Override
    public void showFragment(@NonNull final String fragmentKEY) {
        showFragment(fragmentKEY, null);
    }

    @Override
    public void showFragment(@NonNull final String fragmentKEY, @Nullable final  Bundle bundle) {
        // Transactions run on the main looper; calls from other threads are posted, so the switch
        // happens after this method returns.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            showFragmentIml(fragmentKEY, bundle);
        } else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentIml(fragmentKEY, bundle);
                }
            });
        }
    }

    private void showFragmentIml(@NonNull String fragmentKEY, @Nullable Bundle bundle) {
        if(TextUtils.isEmpty(fragmentKEY) || fragments == null || fragments.size() == 0) {
            return;
        }

        // Showing the key that is already current does nothing, even if a new bundle is passed.
        if(fragmentKEY.equals(contentFragmentKEY)) {
            return;
        }

        Fragment currentFragment = null;
        if(!TextUtils.isEmpty(contentFragmentKEY)) {
            currentFragment = fragManager.findFragmentByTag(contentFragmentKEY);
        }

        // An existing fragment with this tag is reused and the bundle is ignored; arguments are
        // set only on newly made instances.
        Fragment fragment = fragManager.findFragmentByTag(fragmentKEY);
        if(fragment == null) {
            Class<? extends Fragment> clazz = this.fragments.get(fragmentKEY);
            if(clazz == null) {
                return;
            }
            try {
                try {
                    // Tries the public no-argument constructor first and falls back to
                    // Class.newInstance; if both fail, fragment stays null and the method returns
                    // below.
                    Constructor constructor = clazz.getConstructor();
                    constructor.setAccessible(true);
                    fragment = (Fragment) constructor.newInstance();
                }catch (Exception e) {
                    e.printStackTrace();
                    fragment = clazz.newInstance();
                }
                if(bundle != null) {
                    fragment.setArguments(bundle);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if(fragment == null) {
            return;
        }

        FragmentTransaction transaction = fragManager.beginTransaction();
        if(fragmentSwitchMode == ADD_MODE) {
            if(fragment.isAdded()) {
                // The current fragment is hidden only when both keys map to the same container id,
                // so fragments in different containers stay visible together.
                if(currentFragment != null &&
                        fragmentLayoutId.defineFragmentLayoutID(fragmentKEY) == fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY)) {
                    transaction.hide(currentFragment);
                }
                transaction.show(fragment);
                contentFragmentKEY = fragmentKEY;
                // Showing an already added fragment is committed asynchronously, while the add
                // below uses commitNow, so the new fragment is attached by the time this method
                // returns.
                transaction.commitAllowingStateLoss();
            } else {
                int layoutId = fragmentLayoutId.defineFragmentLayoutID(fragmentKEY);
                if(layoutId > 0) {
                    if (currentFragment != null &&
                            fragmentLayoutId.defineFragmentLayoutID(fragmentKEY) == fragmentLayoutId.defineFragmentLayoutID(contentFragmentKEY)) {
                        transaction.hide(currentFragment);
                    }
                    transaction.add(layoutId, fragment, fragmentKEY);
                    contentFragmentKEY = fragmentKEY;
                    transaction.commitNowAllowingStateLoss();
                } else {
                    // Reached when the host leaves defineFragmentLayoutID at its default of 0.
                    throw new IllegalArgumentException("you must override the function 'defineFragmentLayoutID'.");
                }
            }
        } else {
            int layoutId = fragmentLayoutId.defineFragmentLayoutID(fragmentKEY);
            if(layoutId > 0) {
                // replace removes the fragments in the target container; the hide also covers a
                // current fragment that sits in a different container.
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                contentFragmentKEY = fragmentKEY;
                transaction.replace(layoutId, fragment, contentFragmentKEY).commitNowAllowingStateLoss();
            } else {
                throw new IllegalArgumentException("you must override the function 'defineFragmentLayoutID'.");
            }
        }
    }
}
