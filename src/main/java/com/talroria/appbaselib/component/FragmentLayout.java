/*
 * Contract for switching fragments by string key. Each key is bound to a fragment class and then
 * shown, either by adding and hiding within a container or by replacing the container's content.
 * The host supplies each key's container id.
 */
package com.talroria.appbaselib.component;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface FragmentLayout {

    int ADD_MODE = 0;

    int REPLACE_MODE = 1;

    void setFragmentSwitchMode(int mode);
    void defineFragment(@NonNull String fragmentKEY, @NonNull Class<? extends Fragment> clazz);
    @Nullable Fragment getCurrentFragment();
    String getCurrentFragmentKEY();
    void showFragment(@NonNull String fragmentKEY);
    void showFragment(@NonNull String fragmentKEY, @Nullable Bundle bundle);

    interface FragmentLayoutId {
        int defineFragmentLayoutID(@NonNull String fragmentKEY);
    }
}
