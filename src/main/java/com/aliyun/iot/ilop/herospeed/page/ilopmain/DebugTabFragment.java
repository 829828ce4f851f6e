/*
 * Plain tab fragment that inflates message_fragment_layout without attaching it to a parent, so
 * the container's layout params are not applied; it adds no behavior.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minovel.bitpark.R;

public class DebugTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_layout, null);
    }
}
