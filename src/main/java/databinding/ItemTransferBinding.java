/*
 * Holds the views of one transfer row from the item_transfer layout. inflate creates the row and
 * optionally attaches it to a parent; bind then resolves all ten child views by id in a fixed
 * order before it builds the holder. A row missing any of them is rejected with an exception that
 * names the first absent id. Callers update the row through these public fields; the binding keeps
 * nothing else.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.galsario.remote.widget.ProgressIconView;

public final class ItemTransferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox transferCheckbox;

  @NonNull
  public final ImageView transferIcon;

  @NonNull
  public final TextView transferName;

  @NonNull
  public final TextView transferPath;

  /**
   * findChildViewById is generic: if the view with id transfer_progress is not a ProgressIconView,
   * the assignment in bind fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ProgressIconView transferProgress;

  @NonNull
  public final TextView transferSize;

  @NonNull
  public final TextView transferStatus;

  /**
   * This field is typed as plain View, so only View methods such as visibility or background
   * changes are available without a cast.
   */
  @NonNull
  public final View transferStatusDot;

  @NonNull
  public final ImageView transferThumbnail;

  @NonNull
  public final TextView transferTime;

  private ItemTransferBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox transferCheckbox,
      @NonNull ImageView transferIcon,
      @NonNull TextView transferName,
      @NonNull TextView transferPath,
      @NonNull ProgressIconView transferProgress,
      @NonNull TextView transferSize,
      @NonNull TextView transferStatus,
      @NonNull View transferStatusDot,
      @NonNull ImageView transferThumbnail,
      @NonNull TextView transferTime) {
    this.rootView = rootView;
    this.transferCheckbox = transferCheckbox;
    this.transferIcon = transferIcon;
    this.transferName = transferName;
    this.transferPath = transferPath;
    this.transferProgress = transferProgress;
    this.transferSize = transferSize;
    this.transferStatus = transferStatus;
    this.transferStatusDot = transferStatusDot;
    this.transferThumbnail = transferThumbnail;
    this.transferTime = transferTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for that container while leaving
    // attachment to the caller. With attachToParent true the row is added at once, and a null
    // parent throws.
    View root = inflater.inflate(R.layout.item_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransferBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so the code after the labelled block can name whichever
    // view was not found.
    int id;
    missingId: {
      // Lookups stop at the first null: a row lacking both transfer_icon and transfer_time reports
      // transfer_icon, and the later views are never searched.
      id = R.id.transfer_checkbox;
      CheckBox transferCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (transferCheckbox == null) {
        break missingId;
      }

      id = R.id.transfer_icon;
      ImageView transferIcon = ViewBindings.findChildViewById(rootView, id);
      if (transferIcon == null) {
        break missingId;
      }

      id = R.id.transfer_name;
      TextView transferName = ViewBindings.findChildViewById(rootView, id);
      if (transferName == null) {
        break missingId;
      }

      id = R.id.transfer_path;
      TextView transferPath = ViewBindings.findChildViewById(rootView, id);
      if (transferPath == null) {
        break missingId;
      }

      id = R.id.transfer_progress;
      ProgressIconView transferProgress = ViewBindings.findChildViewById(rootView, id);
      if (transferProgress == null) {
        break missingId;
      }

      id = R.id.transfer_size;
      TextView transferSize = ViewBindings.findChildViewById(rootView, id);
      if (transferSize == null) {
        break missingId;
      }

      id = R.id.transfer_status;
      TextView transferStatus = ViewBindings.findChildViewById(rootView, id);
      if (transferStatus == null) {
        break missingId;
      }

      id = R.id.transfer_status_dot;
      View transferStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (transferStatusDot == null) {
        break missingId;
      }

      id = R.id.transfer_thumbnail;
      ImageView transferThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (transferThumbnail == null) {
        break missingId;
      }

      id = R.id.transfer_time;
      TextView transferTime = ViewBindings.findChildViewById(rootView, id);
      if (transferTime == null) {
        break missingId;
      }

      // The root cast happens last, so a layout whose root is not a LinearLayout passes every
      // lookup and then throws ClassCastException here.
      return new ItemTransferBinding((LinearLayout) rootView, transferCheckbox, transferIcon, transferName, transferPath, transferProgress, transferSize, transferStatus, transferStatusDot, transferThumbnail, transferTime);
    }
    // getResourceName yields the full name, for example package:id/transfer_size, and that name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
