/*
 * Holds the progress state as LiveData for a connection dialog to observe; setState uses
 * postValue, so it may be called from any thread, and observers get the value later on the main
 * thread.
 */
package com.galsario.remote.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProgressViewModel extends ViewModel {
    public enum ProgressState {
        PROGRESSING,
        PAUSED
    }

    private final MutableLiveData<ProgressState> state = new MutableLiveData<>();

    public LiveData<ProgressState> getState() {
        return this.state;
    }

    public void setState(ProgressState newState) {
        this.state.postValue(newState);
    }
}
