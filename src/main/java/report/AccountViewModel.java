package report;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.mail.LogArchiver;

import java.io.File;

/**
 * Prepares the log archive a sent report carries.
 */
public class AccountViewModel extends ViewModel {
    private final MutableLiveData<Resource<String>> attachmentData = new MutableLiveData<>();
    public final LiveData<Resource<String>> attachment = attachmentData;
    private LogArchiver archiver;

    /**
     * Zips the report folder's logs; the result carries the zip path, or null when there were
     * none.
     */
    public void prepareAttachment(File reportDir) {
        cancel();
        attachmentData.setValue(Resource.loading(null));
        archiver = new LogArchiver(reportDir, path -> attachmentData.postValue(Resource.success(path)));
    }

    public void cancel() {
        if (archiver != null) {
            archiver.cancel();
            archiver = null;
        }
    }

    @Override
    protected void onCleared() {
        cancel();
    }
}
