/*
 * At most one reset task counts at a time. A new request cancels the previous one, the callback
 * ignores results from any task but the current one, and onCleared cancels whatever is still
 * pending.
 */
package forgotpwd;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ResetPasswordTask;
import com.galsario.remote.Resource;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.resetpw.ResetPwRequest;
import com.galsario.remote.resetpw.ResetPwResult;

/**
 * Sends password-reset requests and publishes each one's progress and outcome in resetResult:
 * LOADING, then SUCCESS, ERROR (with the backend's code and message) or CANCEL.
 */
public class ForgotPwdViewModel extends ViewModel {
    public final MutableLiveData<Resource<ResetPwResult>> resetResult = new MutableLiveData<>();
    private final SessionSupplier sessionSupplier;
    /**
     * The task whose result still counts; null when none is pending.
     */
    private FulongTask task;

    public ForgotPwdViewModel(SessionSupplier sessionSupplier) {
        this.sessionSupplier = sessionSupplier;
    }

    /**
     * setValue on resetResult requires the main thread, and task is read and written without
     * locking.
     */
    @MainThread
    public void resetPassword(ResetPwRequest request) {
        if (task != null) {
            task.cancel();
        }
        // LOADING is set before the task starts, so it comes before that task's own outcome in
        // resetResult.
        resetResult.setValue(Resource.loading(null));
        final FulongContext context = sessionSupplier.get();
        task = new ResetPasswordTask(context, request.toJson());
        task.execute((t, status, finished) -> {
            // A task replaced by a newer request may still call back. Comparing it with the
            // current task drops its result, so it cannot overwrite the newer request's state.
            if (t != task) {
                return;
            }
            // Cleared before publishing, so a request made by an observer of resetResult does not
            // cancel this finished task.
            task = null;
            if (status == FulongTask.STATUS_SUCCESS) {
                final FulongRestPassword reset = t.getResponse().getData();
                // Success carries code 0 together with the response data.
                resetResult.setValue(Resource.success(new ResetPwResult(0, reset)));
            } else if (status == FulongTask.STATUS_CANCELLED) {
                resetResult.setValue(Resource.cancel(null));
            } else {
                // Any status other than success or cancelled counts as an error, carrying the
                // task's error code and message.
                final ResetPwResult result = new ResetPwResult(t.getErrorCode(), null);
                result.setCode(t.getErrorCode());
                result.setMessage(t.getErrorMessage());
                resetResult.setValue(Resource.error(null, result));
            }
        });
    }

    @Override
    protected void onCleared() {
        if (task != null) {
            task.cancel();
        }
    }
}
