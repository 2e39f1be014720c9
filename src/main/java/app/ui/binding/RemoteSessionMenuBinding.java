/*
 * Binds the remote_session_menu layout to typed final fields in two stages. bind looks up sixteen
 * views with ViewBindings.findChildViewById and passes them to the private constructor. The
 * constructor then finds sixteen more through requireView, which uses View.findViewById. A missing
 * ID among the thirty-two therefore throws either from bind itself or from the constructor it
 * calls, and both inflate overloads end in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds typed references to every view the remote_session_menu layout must contain, looked up once
 * in bind. All of them are required: bind throws instead of leaving a field null.
 */
public final class RemoteSessionMenuBinding implements ViewBinding {
  /**
   * Assigned first in the constructor, because every requireView call there searches from it.
   */
  @NonNull
  private final NestedScrollView root;

  /**
   * This field and the fifteen after it, through transferButton, are not passed in by bind; the
   * constructor fills them through requireView.
   */
  @NonNull
  public final MaterialButton assignButton;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final MaterialButton detailsButton;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final MaterialButton endButton;

  @NonNull
  public final LinearLayout firstGroup;

  @NonNull
  public final MaterialButton hideButton;

  @NonNull
  public final MaterialButton importButton;

  @NonNull
  public final MaterialButton inviteButton;

  @NonNull
  public final MaterialButton moveButton;

  @NonNull
  public final TextView remoteButton;

  @NonNull
  public final TextView scheduleItem;

  @NonNull
  public final LinearLayout secondGroup;

  @NonNull
  public final LinearLayout thirdGroup;

  @NonNull
  public final MaterialButton transcriptButton;

  @NonNull
  public final MaterialButton transferButton;

  /**
   * From here on, the fields hold the views bind finds and passes as constructor arguments.
   */
  @NonNull
  public final TextView assignTechnician;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView copyLink;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView detailInfo;

  @NonNull
  public final TextView inviteTechnician;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayoutCompat llTop;

  @NonNull
  public final TextView release;

  @NonNull
  public final TextView showPinCode;

  @NonNull
  public final TextView startRemote;

  @NonNull
  public final TextView take;

  @NonNull
  public final TextView transcript;

  @NonNull
  public final ImageView transcriptPoint;

  @NonNull
  public final TextView transfer;

  /**
   * Takes only the sixteen views bind found; the other sixteen fields are resolved in the body. A
   * missing one among those throws from inside this constructor, after all of bind's own checks
   * have passed.
   */
  private RemoteSessionMenuBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView assignTechnician, @NonNull TextView close, @NonNull TextView copyLink,
      @NonNull TextView delete, @NonNull TextView detailInfo, @NonNull TextView inviteTechnician,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llCenter,
      @NonNull LinearLayoutCompat llTop, @NonNull TextView release, @NonNull TextView showPinCode,
      @NonNull TextView startRemote, @NonNull TextView take, @NonNull TextView transcript,
      @NonNull ImageView transcriptPoint, @NonNull TextView transfer) {
    this.root = rootView;
    this.assignTechnician = assignTechnician;
    this.close = close;
    this.copyLink = copyLink;
    this.delete = delete;
    this.detailInfo = detailInfo;
    this.inviteTechnician = inviteTechnician;
    this.llBottom = llBottom;
    this.llCenter = llCenter;
    this.llTop = llTop;
    this.release = release;
    this.showPinCode = showPinCode;
    this.startRemote = startRemote;
    this.take = take;
    this.transcript = transcript;
    this.transcriptPoint = transcriptPoint;
    this.transfer = transfer;
    // These calls read this.root, so they must stay after the assignment at the top of the body.
    this.assignButton = requireView(this.root, R.id.assign_button);
    this.closeButton = requireView(this.root, R.id.close_button);
    this.detailsButton = requireView(this.root, R.id.details_button);
    this.editButton = requireView(this.root, R.id.edit_button);
    this.endButton = requireView(this.root, R.id.end_button);
    this.firstGroup = requireView(this.root, R.id.first_group);
    this.hideButton = requireView(this.root, R.id.hide_button);
    this.importButton = requireView(this.root, R.id.import_button);
    this.inviteButton = requireView(this.root, R.id.invite_button);
    this.moveButton = requireView(this.root, R.id.move_button);
    this.remoteButton = requireView(this.root, R.id.remote_button);
    this.scheduleItem = requireView(this.root, R.id.schedule_item);
    this.secondGroup = requireView(this.root, R.id.second_group);
    this.thirdGroup = requireView(this.root, R.id.third_group);
    this.transcriptButton = requireView(this.root, R.id.transcript_button);
    this.transferButton = requireView(this.root, R.id.transfer_button);
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  /**
   * The type parameter is inferred from the field receiving the result, and the cast is unchecked.
   * A view whose class does not match that field fails with ClassCastException at the assignment
   * in the constructor, not in this method.
   */
  @NonNull
  private static <T extends View> T requireView(@NonNull View root, int id) {
    // Unlike findChildViewById in bind, findViewById also tests root itself before searching its
    // descendants.
    T view = root.findViewById(id);
    if (view == null) {
      // Builds the same message text that bind produces, so both stages report a missing view
      // alike.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  @NonNull
  public static RemoteSessionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteSessionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.remote_session_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks only the sixteen constructor arguments, in declaration order from assign_technician to
   * transfer. If copy_link and take are both absent, the message names copy_link.
   */
  @NonNull
  public static RemoteSessionMenuBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a break jumps to the throw with id still holding the failed lookup, while
    // success returns from inside.
    missingId: {
      id = R.id.assign_technician;
      TextView assignTechnician = ViewBindings.findChildViewById(rootView, id);
      if (assignTechnician == null) {
        break missingId;
      }

      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.copy_link;
      TextView copyLink = ViewBindings.findChildViewById(rootView, id);
      if (copyLink == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.detail_info;
      TextView detailInfo = ViewBindings.findChildViewById(rootView, id);
      if (detailInfo == null) {
        break missingId;
      }

      id = R.id.invite_technician;
      TextView inviteTechnician = ViewBindings.findChildViewById(rootView, id);
      if (inviteTechnician == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_center;
      LinearLayout llCenter = ViewBindings.findChildViewById(rootView, id);
      if (llCenter == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.release;
      TextView release = ViewBindings.findChildViewById(rootView, id);
      if (release == null) {
        break missingId;
      }

      id = R.id.show_pin_code;
      TextView showPinCode = ViewBindings.findChildViewById(rootView, id);
      if (showPinCode == null) {
        break missingId;
      }

      id = R.id.start_remote;
      TextView startRemote = ViewBindings.findChildViewById(rootView, id);
      if (startRemote == null) {
        break missingId;
      }

      id = R.id.take;
      TextView take = ViewBindings.findChildViewById(rootView, id);
      if (take == null) {
        break missingId;
      }

      id = R.id.transcript;
      TextView transcript = ViewBindings.findChildViewById(rootView, id);
      if (transcript == null) {
        break missingId;
      }

      id = R.id.transcript_point;
      ImageView transcriptPoint = ViewBindings.findChildViewById(rootView, id);
      if (transcriptPoint == null) {
        break missingId;
      }

      id = R.id.transfer;
      TextView transfer = ViewBindings.findChildViewById(rootView, id);
      if (transfer == null) {
        break missingId;
      }

      // The cast to NestedScrollView happens only after all sixteen lookups succeed, and this call
      // can still throw from requireView inside the constructor.
      return new RemoteSessionMenuBinding((NestedScrollView) rootView, assignTechnician, close,
          copyLink, delete, detailInfo, inviteTechnician, llBottom, llCenter, llTop, release,
          showPinCode, startRemote, take, transcript, transcriptPoint, transfer);
    }
    // Reached only through a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
