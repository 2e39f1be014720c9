/*
 * Holds the selected ComputerOption and a link string as observable LiveData; both setters accept
 * null and use setValue, so they must be called on the main thread.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.ComputerOption;

public class AddComputerViewModel extends ViewModel {
    private final MutableLiveData<ComputerOption> options = new MutableLiveData<>();
    private final MutableLiveData<String> link = new MutableLiveData<>();

    public LiveData<ComputerOption> getOptionLiveData() {
        return options;
    }

    public LiveData<String> getLinkLiveData() {
        return link;
    }

    public void setOption(@Nullable ComputerOption option) {
        options.setValue(option);
    }

    public void setLink(@Nullable String value) {
        link.setValue(value);
    }
}
