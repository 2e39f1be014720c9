/*
 * Waits once for the account record loaded from the database and hands it to the dialog. It
 * removes itself on the first value, because it was registered with observeForever. A non-null
 * record is cached in the dialog and then authenticated, and a null one is only logged.
 */
package com.galsario.remote.dialog.fingerprint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.database.AccountRecord;

class UserQueryObserver implements Observer<AccountRecord> {
    final FingerprintDialog dialog;
    final LiveData<AccountRecord> userLiveData;
    UserQueryObserver(final FingerprintDialog dialog, final LiveData<AccountRecord> userLiveData) {
        this.dialog = dialog;
        this.userLiveData = userLiveData;
    }

    @Override
    public void onChanged(AccountRecord user) {
        // Removing first keeps a later database change from starting authentication again.
        userLiveData.removeObserver(this);
        if (user == null) {
            dialog.logger.warn("query user from DB failed");
        } else {
            dialog.cachedUser = user;
            dialog.authenticateUser(user);
        }
    }
}
