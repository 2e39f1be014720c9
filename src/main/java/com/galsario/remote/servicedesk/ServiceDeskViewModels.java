/*
 * ViewModel that only holds references to two other view models, so screens sharing it reach the
 * same instances. Both stay null until their setters are called; nothing here creates them.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.ViewModel;

public class ServiceDeskViewModels extends ViewModel {

    private ServiceDeskViewModel serviceDeskViewModel;
    private CallingCardSessionViewModel sessionListDataViewModel;

    public ServiceDeskViewModel getServiceDeskViewModel() {
        return serviceDeskViewModel;
    }

    public CallingCardSessionViewModel getSessionListDataViewModel() {
        return sessionListDataViewModel;
    }

    public void setServiceDeskViewModel(ServiceDeskViewModel serviceDeskViewModel) {
        this.serviceDeskViewModel = serviceDeskViewModel;
    }

    public void setSessionListDataViewModel(CallingCardSessionViewModel sessionListDataViewModel) {
        this.sessionListDataViewModel = sessionListDataViewModel;
    }
}
