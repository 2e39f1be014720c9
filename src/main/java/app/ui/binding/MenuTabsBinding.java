/*
 * Gives typed access to the menu_tabs layout: four tab sections, chat, command panel, file and
 * remote, each with a button, a ConstraintLayout and a title, plus a status icon and status name.
 * inflate inflates the layout and hands the tree to bind. bind resolves all fourteen children by
 * id, in a fixed order, and throws on the first one that is absent. An instance therefore holds a
 * non-null reference for every listed view, and the references never change after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class MenuTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chatButton;

  @NonNull
  public final Button commandButton;

  @NonNull
  public final Button fileButton;

  @NonNull
  public final Button remoteButton;

  @NonNull
  public final ConstraintLayout chatLayout;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final ConstraintLayout commandPanelLayout;

  @NonNull
  public final TextView commandPanelTitle;

  @NonNull
  public final ConstraintLayout fileLayout;

  @NonNull
  public final TextView fileTitle;

  @NonNull
  public final ConstraintLayout remoteLayout;

  @NonNull
  public final TextView remoteTitle;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusName;

  /**
   * The fourteen view parameters are in this order: the four buttons, then each section's layout
   * and title in the order chat, command panel, file, remote, then the status icon and name. The
   * call in bind passes them in the same order, so the two must change together.
   */
  private MenuTabsBinding(@NonNull LinearLayout rootView, @NonNull Button btChat,
      @NonNull Button btCommand, @NonNull Button btFile, @NonNull Button btRemote,
      @NonNull ConstraintLayout chatLayout, @NonNull TextView chatTitle,
      @NonNull ConstraintLayout cpLayout, @NonNull TextView cpTitle,
      @NonNull ConstraintLayout ftLayout, @NonNull TextView ftTitle,
      @NonNull ConstraintLayout rcLayout, @NonNull TextView rcTitle,
      @NonNull ImageView srsIcon, @NonNull TextView srsName) {
    this.rootView = rootView;
    this.chatButton = btChat;
    this.commandButton = btCommand;
    this.fileButton = btFile;
    this.remoteButton = btRemote;
    this.chatLayout = chatLayout;
    this.chatTitle = chatTitle;
    this.commandPanelLayout = cpLayout;
    this.commandPanelTitle = cpTitle;
    this.fileLayout = ftLayout;
    this.fileTitle = ftTitle;
    this.remoteLayout = rcLayout;
    this.remoteTitle = rcTitle;
    this.statusIcon = srsIcon;
    this.statusName = srsName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuTabsBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied through addView rather than the inflater. When it is true, parent
    // has to be non-null or the call fails there.
    View root = inflater.inflate(R.layout.menu_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuTabsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // All four buttons are checked before any section layout. If a button and a layout are both
      // missing, the button's id is the one reported.
      id = R.id.chatButton;
      Button chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.commandButton;
      Button commandButton = ViewBindings.findChildViewById(rootView, id);
      if (commandButton == null) {
        break missingId;
      }

      id = R.id.fileButton;
      Button fileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileButton == null) {
        break missingId;
      }

      id = R.id.remoteButton;
      Button remoteButton = ViewBindings.findChildViewById(rootView, id);
      if (remoteButton == null) {
        break missingId;
      }

      // Each section's layout and title are checked as a pair, in the order chat, command panel,
      // file, remote.
      id = R.id.chatLayout;
      ConstraintLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.chatTitle;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      id = R.id.commandPanelLayout;
      ConstraintLayout commandPanelLayout = ViewBindings.findChildViewById(rootView, id);
      if (commandPanelLayout == null) {
        break missingId;
      }

      id = R.id.commandPanelTitle;
      TextView commandPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (commandPanelTitle == null) {
        break missingId;
      }

      id = R.id.fileLayout;
      ConstraintLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLayout == null) {
        break missingId;
      }

      id = R.id.fileTitle;
      TextView fileTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileTitle == null) {
        break missingId;
      }

      id = R.id.remoteLayout;
      ConstraintLayout remoteLayout = ViewBindings.findChildViewById(rootView, id);
      if (remoteLayout == null) {
        break missingId;
      }

      id = R.id.remoteTitle;
      TextView remoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (remoteTitle == null) {
        break missingId;
      }

      // The status views are checked last. A missing status icon is only reported when every tab
      // view was found.
      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusName;
      TextView statusName = ViewBindings.findChildViewById(rootView, id);
      if (statusName == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException after all the lookups succeed.
      return new MenuTabsBinding((LinearLayout) rootView, chatButton, commandButton, fileButton,
          remoteButton, chatLayout, chatTitle, commandPanelLayout, commandPanelTitle, fileLayout,
          fileTitle, remoteLayout, remoteTitle, statusIcon, statusName);
    }
    // If only fileTitle is missing, for example, the first nine lookups succeed, id holds
    // R.id.fileTitle and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
