package oobe;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.galsario.remote.preference.AppPreferences;

/**
 * Whether the first-run privacy consent is done, which decides between OOBE and sign-in.
 */
public class AuthViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> oobeDone;
    private boolean policyAgreed;

    public AuthViewModel(@NonNull Application application, @NonNull SavedStateHandle state) {
        super(application);
        oobeDone = state.getLiveData("oobe_done");
    }

    /**
     * Reads the stored consent; without force a value already loaded is kept.
     */
    public void load(boolean force) {
        if (force || oobeDone.getValue() == null) {
            oobeDone.setValue(new AppPreferences(getApplication()).isAgreeAppPrivacy());
        }
    }

    public LiveData<Boolean> getOobeDone() {
        return oobeDone;
    }

    /** Recorded only: the OOBE screen navigates on by itself, so oobeDone does not fire again. */
    public void setPolicyAgreed(boolean agreed) {
        policyAgreed = agreed;
    }
}
