package upload;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.preference.sendlog.SendLogAgent;
import com.galsario.remote.preference.sendlog.SendLogArgument;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogFileInfo;

/**
 * Runs log uploads through a SendLogAgent and publishes LOADING, then SUCCESS (result 0, with the
 * log id) or ERROR (any other result).
 */
public class UploadViewModel extends ViewModel {
    private final MutableLiveData<Resource<SendLogResult>> resultData = new MutableLiveData<>();
    public final LiveData<Resource<SendLogResult>> result = resultData;
    private final SendLogAgent agent;
    private final SendLogAgent.ResultCallback callback = r -> resultData.postValue(
            r.result == 0 ? Resource.success(r) : Resource.error(null, r));

    UploadViewModel(SendLogAgent agent, LogFileInfo running) {
        this.agent = agent;
        // An upload of this account still running from an earlier screen is followed again.
        if (running != null) {
            resultData.setValue(Resource.loading(null));
            agent.startWithTask(running, callback);
        }
    }

    public void upload(SendLogArgument args) {
        resultData.setValue(Resource.loading(null));
        agent.start(args, callback);
    }

    @Override
    protected void onCleared() {
        agent.cancel();
    }
}
