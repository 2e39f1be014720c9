package com.galsario.remote.session;

/**
 * Session status as an Integer, read whole or for a given mask.
 */
public interface SessionStatusSource {
    androidx.lifecycle.V_2<Integer> getValueLiveData();
    androidx.lifecycle.V_2<Integer> getValueLiveDataFor(int mask);
    Integer getCurrentValue();
}
