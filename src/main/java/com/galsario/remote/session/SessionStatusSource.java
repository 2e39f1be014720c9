package com.galsario.remote.session;

/**
 * Read access to an integer session status, observable as a whole or per mask, or read directly.
 */
public interface SessionStatusSource {
    androidx.lifecycle.LiveData<Integer> getValueLiveData();
    androidx.lifecycle.LiveData<Integer> getValueLiveDataFor(int mask);
    Integer getCurrentValue();
}
