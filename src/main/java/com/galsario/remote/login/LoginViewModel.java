package com.galsario.remote.login;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.RemoteViewModel;
import com.galsario.remote.Resource;

/**
 * Turns repository callbacks into resultLiveData. A successful result updates accountStore before
 * observers see it.
 */
public class LoginViewModel extends RemoteViewModel implements LoginRepository.Callback {
    private final LoginRepository repository;

    public final MutableLiveData<Resource<LoginResult>> resultLiveData = new MutableLiveData<>();
    private final LoginManager2 accountStore;

    public LoginViewModel(final LoginRepository repository, final LoginManager2 accountStore) {
        this.repository = repository;
        this.accountStore = accountStore;
    }

    /**
     * Submit the login code and mark the result as loading.
     */
    @MainThread
    public void submitLogin(final String code, final boolean trustDevice) {
        resultLiveData.setValue(Resource.loading(null));
        repository.submitLogin(code, trustDevice);
    }


    /**
     * Cancel the login request and mark the result as cancelled.
     */
    @MainThread
    public void cancelLoginRequest() {
        resultLiveData.setValue(Resource.cancel(null));
        repository.cancelLogin();
    }

    /**
     * Stop the login procedure and mark the result as cancelled.
     */
    @MainThread
    public void stopLogin() {
        resultLiveData.setValue(Resource.cancel(null));
        repository.stopLogin();
    }

    /**
     * Perform to login by the account information and other setting,
     * the result is delivered to onLoginResult(LoginResult result)
     *
     * @param loginInfo Account information
     */
    @MainThread
    public void login(LoginInfo loginInfo) {
        resultLiveData.setValue(Resource.loading(null));
        // The stored session is cleared before the new request starts. A failed attempt therefore
        // leaves no earlier session behind.
        accountStore.clearSession();
        repository.login(loginInfo, this);
    }

    /**
     * Abort the current login.
     */
    public void abortLogin() {
        repository.abortLogin();
    }

    /**
     * Refresh the login.
     */
    @MainThread
    public void refreshLogin() {
        resultLiveData.setValue(Resource.loading(null));
        repository.refreshLogin();
    }

    /**
     * @return login state
     */
    public LoginRepository.State getLoginState() {
        return repository.getState();
    }

    @Override
    public void onLoginResult(LoginResult result) {
        // A null result becomes an error with the message "unknown error" and no data.
        if (result == null) {
            resultLiveData.postValue(Resource.error("unknown error", null));
            return;
        }

        // Only 0 counts as success and -1 as cancellation. Every other code arrives as an error
        // that carries the result, which is what handleLoginData switches on.
        if (result.resultCode == 0) {
            accountStore.onLoginResult(result);
            resultLiveData.postValue(Resource.success(result));
        } else if (result.resultCode == -1) {
            resultLiveData.postValue(Resource.cancel(null));
        } else {
            resultLiveData.postValue(Resource.error(null, result));
        }
    }

    /**
     * Clear the login result.
     */
    public void clearResult() {
        // Observers must handle a null resource after this call.
        this.resultLiveData.setValue(null);
    }

}
