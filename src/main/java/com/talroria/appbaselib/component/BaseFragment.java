/*
 * Fragment base that lazily creates a FragmentLayout on its child fragment manager; subclasses
 * override defineFragmentLayoutID to name the containers, because the default 0 makes adding
 * fragments throw.
 */
package com.talroria.appbaselib.component;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements FragmentLayout.FragmentLayoutId {

    private FragmentLayout fragmentLayout = null;


    public FragmentLayout getFragmentLayout() {
        if(fragmentLayout == null) {
            fragmentLayout = new FragmentLayoutIml(getChildFragmentManager(), this);
        }
        return fragmentLayout;
    }

    @Override
    public int defineFragmentLayoutID(String fragmentKEY) {
        return 0;
    }
}
