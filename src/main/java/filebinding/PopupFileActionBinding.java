/*
 * Binds the popup_file_action layout. bind finds a download_container LinearLayout and four
 * TextView items (download, remove, rename, select) under a LinearLayout root and keeps them in
 * public final fields. inflate builds the layout and defers to bind. A missing view makes bind
 * throw NullPointerException naming that view's resource.
 */
package filebinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class PopupFileActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound separately from itemDownload. The two are distinct views found by separate IDs.
   */
  @NonNull
  public final LinearLayout downloadContainer;

  @NonNull
  public final TextView itemDownload;

  @NonNull
  public final TextView itemRemove;

  @NonNull
  public final TextView itemRename;

  @NonNull
  public final TextView itemSelect;

  private PopupFileActionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout downloadContainer,
      @NonNull TextView itemDownload,
      @NonNull TextView itemRemove,
      @NonNull TextView itemRename,
      @NonNull TextView itemSelect) {
    this.rootView = rootView;
    this.downloadContainer = downloadContainer;
    this.itemDownload = itemDownload;
    this.itemRemove = itemRemove;
    this.itemRename = itemRename;
    this.itemSelect = itemSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFileActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFileActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params during inflation. The root is attached below when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.popup_file_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFileActionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run download_container, item_download, item_remove, item_rename, item_select. For
    // example, with item_rename absent, three lookups pass and the exception names item_rename.
    missingId: {
      id = R.id.download_container;
      LinearLayout downloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadContainer == null) {
        break missingId;
      }

      id = R.id.item_download;
      TextView itemDownload = ViewBindings.findChildViewById(rootView, id);
      if (itemDownload == null) {
        break missingId;
      }

      id = R.id.item_remove;
      TextView itemRemove = ViewBindings.findChildViewById(rootView, id);
      if (itemRemove == null) {
        break missingId;
      }

      id = R.id.item_rename;
      TextView itemRename = ViewBindings.findChildViewById(rootView, id);
      if (itemRename == null) {
        break missingId;
      }

      id = R.id.item_select;
      TextView itemSelect = ViewBindings.findChildViewById(rootView, id);
      if (itemSelect == null) {
        break missingId;
      }

      // The four TextView arguments share a type, so their order must follow the constructor's, or
      // views end up in the wrong fields with no compile error. A root that is not a LinearLayout
      // throws ClassCastException.
      return new PopupFileActionBinding((LinearLayout) rootView, downloadContainer, itemDownload, itemRemove, itemRename, itemSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
