/*
 * Binds the fragment_usb_redirection layout to typed fields. These are two recycler views for
 * attached and local devices, an empty view for the attached list, loading and refresh progress
 * bars, the local device message and max device hint texts, a refresh button and a toolbar.
 * inflate builds the view tree from the layout and passes its root to bind, which looks up all
 * nine children and keeps them with the root LinearLayout. All fields are final once built, and a
 * missing child stops construction with a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentUsbRedirectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView attachedDeviceList;

  @NonNull
  public final LinearLayout attachedEmptyView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView localDeviceList;

  @NonNull
  public final TextView localDeviceMessage;

  @NonNull
  public final TextView maxDeviceHint;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final ProgressBar refreshProgress;

  @NonNull
  public final Toolbar toolbar;

  private FragmentUsbRedirectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView attachedDeviceList,
      @NonNull LinearLayout attachedEmptyView,
      @NonNull ProgressBar loadingView,
      @NonNull RecyclerView localDeviceList,
      @NonNull TextView localDeviceMessage,
      @NonNull TextView maxDeviceHint,
      @NonNull MaterialButton refreshButton,
      @NonNull ProgressBar refreshProgress,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.attachedDeviceList = attachedDeviceList;
    this.attachedEmptyView = attachedEmptyView;
    this.loadingView = loadingView;
    this.localDeviceList = localDeviceList;
    this.localDeviceMessage = localDeviceMessage;
    this.maxDeviceHint = maxDeviceHint;
    this.refreshButton = refreshButton;
    this.refreshProgress = refreshProgress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsbRedirectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsbRedirectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent, when given, only supplies layout parameters to the
    // inflated root. Adding to the parent happens separately and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_usb_redirection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsbRedirectionBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it naming the first ID not found. For
    // example, if only toolbar is absent, the eight earlier lookups succeed and the error names
    // the toolbar ID.
    missingId: {
      id = R.id.attached_device_list;
      RecyclerView attachedDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (attachedDeviceList == null) {
        break missingId;
      }

      id = R.id.attached_empty_view;
      LinearLayout attachedEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (attachedEmptyView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.local_device_list;
      RecyclerView localDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (localDeviceList == null) {
        break missingId;
      }

      id = R.id.local_device_message;
      TextView localDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (localDeviceMessage == null) {
        break missingId;
      }

      id = R.id.max_device_hint;
      TextView maxDeviceHint = ViewBindings.findChildViewById(rootView, id);
      if (maxDeviceHint == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.refresh_progress;
      ProgressBar refreshProgress = ViewBindings.findChildViewById(rootView, id);
      if (refreshProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The result is typed as the AppCompat Toolbar. If the view under this ID is a different
      // Toolbar class, the assignment throws ClassCastException.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after all nine views are found; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentUsbRedirectionBinding((LinearLayout) rootView, attachedDeviceList, attachedEmptyView, loadingView, localDeviceList, localDeviceMessage, maxDeviceHint, refreshButton, refreshProgress, toolbar);
    }
    // Turns the numeric ID into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
