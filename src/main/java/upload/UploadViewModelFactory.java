/*
 * Builds UploadViewModel instances for one account. Each create call makes a fresh
 * SendLogAgentImpl from the app's log collector, its login info and the given lookup client, and
 * sets the log id store as that agent's persist listener. It then passes along the account's last
 * log record, but only while that record is in the RUNNING state. Any other view model class is
 * refused.
 */
package upload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.preference.FragmentSendLog;
import com.galsario.remote.preference.sendlog.SendLogAgentImpl;
import com.galsario.remote.utils.log.LogFileInfo;
import com.galsario.remote.utils.log.LogFileManager;

import java.util.List;

public class UploadViewModelFactory implements ViewModelProvider.Factory {
    private final RemoteApp app;
    private final LookupContext2 lookupClient;
    private final String accountId;
    private final FragmentSendLog.LogIdStore logIdStore;

    public UploadViewModelFactory(Context context, LookupContext2 lookupClient, String accountId,
                                  FragmentSendLog.LogIdStore logIdStore) {
        // The application object must be a RemoteApp, or this cast throws ClassCastException while
        // the factory is being built.
        this.app = (RemoteApp) context.getApplicationContext();
        this.lookupClient = lookupClient;
        this.accountId = accountId;
        this.logIdStore = logIdStore;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts UploadViewModel itself or any supertype such as ViewModel,
        // since the object built is always an UploadViewModel.
        if (!modelClass.isAssignableFrom(UploadViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
        }
        final LogFileManager files = app.getLogCollector();
        final SendLogAgentImpl agent = new SendLogAgentImpl(files, app.getLoginInfo(), lookupClient);
        agent.setPersistListener(logIdStore);
        final List<LogFileInfo> records = files.getRecords(accountId);
        // Only the final entry of getRecords is checked; an empty list gives null, and then no
        // earlier upload is followed.
        final LogFileInfo last = records.isEmpty() ? null : records.get(records.size() - 1);
        // Both a missing record and a record in any state other than RUNNING give null, so the
        // view model starts idle until upload is called.
        return (T) new UploadViewModel(agent, last != null && last.getState() == LogFileInfo.State.RUNNING ? last : null);
    }
}
