/*
 * Empty ViewModel subclass with no state or behavior of its own.
 */
package com.galsario.remote;

import androidx.lifecycle.ViewModel;

public class RemoteViewModel extends ViewModel {
}
