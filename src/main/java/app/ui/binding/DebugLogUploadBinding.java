/*
 * Binds the debug-log upload screen, whose root is a ScrollView, to typed fields for its buttons,
 * progress bars, texts and containers. bind looks up fourteen views in a fixed order and throws on
 * the first one missing. The constructor then resolves ten more views directly on the root.
 * Callers get an instance through either inflate overload, which inflates the layout and calls
 * bind, or through bind on an existing tree, then read the public fields to update the upload and
 * email states.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

public final class DebugLogUploadBinding implements ViewBinding {
  @NonNull private final ScrollView rootView;

  /**
   * This field and the nine below it up to uploadingHint are not passed in by bind. The
   * constructor fills them with findViewById on the root, so the missing-view check in bind does
   * not cover them.
   */
  @NonNull
  public final MaterialButton btnCopyLogId;

  @NonNull
  public final MaterialButton btnEmailLog;

  @NonNull
  public final MaterialButton btnUpload;

  @NonNull
  public final ProgressBar emailProgress;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout logIdLayout;

  @NonNull
  public final TextView logIdText;

  @NonNull
  public final TextView openLogLink;

  @NonNull
  public final ProgressBar uploadProgress;

  @NonNull
  public final TextView uploadingHint;

  /**
   * The fourteen fields from here to uploadingText are the views that bind requires and passes to
   * the constructor in this order.
   */
  @NonNull public final TextView copyText;

  @NonNull public final LinearLayout emailLayout;

  @NonNull public final TextView openLogText;

  @NonNull public final MaterialButton sendDebugLogButton;

  @NonNull public final TextView sendDebugLogDescText;

  @NonNull public final MaterialButton sendDebugLogEmailButton;

  @NonNull public final TextView sendDebugLogEmailDescText;

  @NonNull public final TextView successIdText;

  @NonNull public final TextView successTipText;

  @NonNull public final TextView uploadErrorText;

  @NonNull public final ProgressBar uploadProgressBar;

  @NonNull public final RelativeLayout uploadSuccessLayout;

  @NonNull public final TextView uploadingText;

  private DebugLogUploadBinding(@NonNull ScrollView rootView, @NonNull TextView copyText,
      @NonNull LinearLayout emailLayout, @NonNull TextView openLogText,
      @NonNull MaterialButton sendDebugLogButton, @NonNull TextView sendDebugLogDescText,
      @NonNull MaterialButton sendDebugLogEmailButton, @NonNull TextView sendDebugLogEmailDescText,
      @NonNull TextView successIdText, @NonNull TextView successTipText,
      @NonNull TextView uploadErrorText, @NonNull ProgressBar uploadProgressBar,
      @NonNull RelativeLayout uploadSuccessLayout, @NonNull TextView uploadingText) {
    // rootView must be assigned before the findViewById calls below, because they read it through
    // this.rootView.
    this.rootView = rootView;
    this.copyText = copyText;
    this.emailLayout = emailLayout;
    this.openLogText = openLogText;
    this.sendDebugLogButton = sendDebugLogButton;
    this.sendDebugLogDescText = sendDebugLogDescText;
    this.sendDebugLogEmailButton = sendDebugLogEmailButton;
    this.sendDebugLogEmailDescText = sendDebugLogEmailDescText;
    this.successIdText = successIdText;
    this.successTipText = successTipText;
    this.uploadErrorText = uploadErrorText;
    this.uploadProgressBar = uploadProgressBar;
    this.uploadSuccessLayout = uploadSuccessLayout;
    this.uploadingText = uploadingText;
    // View.findViewById checks the root itself as well as its descendants, and it returns the
    // first match. A layout without one of these IDs still binds, and that field then holds
    // whatever findViewById returned.
    this.btnCopyLogId = this.rootView.findViewById(R.id.btn_copy_log_id);
    this.btnEmailLog = this.rootView.findViewById(R.id.btn_email_log);
    this.btnUpload = this.rootView.findViewById(R.id.btn_upload);
    this.emailProgress = this.rootView.findViewById(R.id.email_progress);
    this.errorText = this.rootView.findViewById(R.id.error_text);
    this.logIdLayout = this.rootView.findViewById(R.id.log_id_layout);
    this.logIdText = this.rootView.findViewById(R.id.log_id_text);
    this.openLogLink = this.rootView.findViewById(R.id.open_log_link);
    this.uploadProgress = this.rootView.findViewById(R.id.upload_progress);
    this.uploadingHint = this.rootView.findViewById(R.id.uploading_hint);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLogUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must place getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugLogUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so parent only supplies layout parameters. When
    // attaching is requested it is done manually below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.debug_log_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugLogUploadBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    // The first failed lookup breaks out of this block with id still naming that view, and the
    // code after the block reports it. Later lookups are never attempted.
    missingId: {
      id = R.id.copy;
      TextView copyText = ViewBindings.findChildViewById(rootView, id);
      if (copyText == null) {
        break missingId;
      }

      id = R.id.email;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.open_log;
      TextView openLogText = ViewBindings.findChildViewById(rootView, id);
      if (openLogText == null) {
        break missingId;
      }

      id = R.id.send_debug_log;
      // findChildViewById returns the view as the requested type. If the view with this ID is not
      // a MaterialButton, the assignment throws ClassCastException rather than taking the
      // missing-view path.
      MaterialButton sendDebugLogButton = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugLogButton == null) {
        break missingId;
      }

      id = R.id.send_debug_log_desc;
      TextView sendDebugLogDescText = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugLogDescText == null) {
        break missingId;
      }

      id = R.id.send_debug_log_email;
      MaterialButton sendDebugLogEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugLogEmailButton == null) {
        break missingId;
      }

      id = R.id.send_debug_log_email_desc;
      TextView sendDebugLogEmailDescText = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugLogEmailDescText == null) {
        break missingId;
      }

      id = R.id.success_id;
      TextView successIdText = ViewBindings.findChildViewById(rootView, id);
      if (successIdText == null) {
        break missingId;
      }

      id = R.id.success_tip;
      TextView successTipText = ViewBindings.findChildViewById(rootView, id);
      if (successTipText == null) {
        break missingId;
      }

      id = R.id.upload_error;
      TextView uploadErrorText = ViewBindings.findChildViewById(rootView, id);
      if (uploadErrorText == null) {
        break missingId;
      }

      id = R.id.upload_progress_bar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      id = R.id.upload_success_layout;
      RelativeLayout uploadSuccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadSuccessLayout == null) {
        break missingId;
      }

      id = R.id.uploading;
      TextView uploadingText = ViewBindings.findChildViewById(rootView, id);
      if (uploadingText == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other root type fails this cast after all fourteen
      // lookups have succeeded.
      return new DebugLogUploadBinding((ScrollView) rootView, copyText, emailLayout, openLogText,
          sendDebugLogButton, sendDebugLogDescText, sendDebugLogEmailButton,
          sendDebugLogEmailDescText, successIdText, successTipText, uploadErrorText,
          uploadProgressBar, uploadSuccessLayout, uploadingText);
    }
    // This is reached only through a break, and it resolves id to its resource name for the
    // message. For example, a missing progress bar is reported with a name ending in
    // id/upload_progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
