/*
 * Holds typed references to the views of the activity_choose layout, whose root is a
 * LinearLayoutCompat. The static inflate methods create that layout and pass its root to bind.
 * bind checks fifteen child views one by one and hands them to the private constructor. The
 * constructor stores those views, then fills the remaining public fields: some are second names
 * for views already passed in, others come from a findViewById lookup on the root. Callers get the
 * root from getRoot to place it on screen and use the public fields to reach the children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class ChooseLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it, and the constructor searches under it for the
   * views that bind does not check.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Filled in the constructor by findViewById on the root rather than passed in from bind, so bind
   * does not check it; chooseTitle, choosePanel, detailPanel, memberContainer, memberListLabel,
   * messageText and noticeText are filled the same way.
   */
  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final MaterialButton assignButton;

  @NonNull
  public final MaterialButton chooseConfirmButton;

  @NonNull
  public final LinearLayout choosePanel;

  @NonNull
  public final TextView chooseTitle;

  /**
   * Same object as ibClose; the constructor assigns one reference to both fields, so either name
   * reaches the same button.
   */
  @NonNull
  public final ImageButton closeButton;

  /**
   * Same object as btConfirm, assigned from it in the constructor.
   */
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final LinearLayout detailPanel;

  /**
   * Same RadioItemBinding as firstItem, and secondOption is likewise the same as secondItem.
   */
  @NonNull
  public final RadioItemBinding firstOption;

  @NonNull
  public final LinearLayout memberContainer;

  @NonNull
  public final TextView memberListLabel;

  @NonNull
  public final TextView messageText;

  /**
   * Built in the constructor by passing the view found under the root with id none_option to
   * RadioItemBinding.bind; selfItem, selfOption and unassignedItem are made the same way.
   */
  @NonNull
  public final RadioItemBinding noneOption;

  @NonNull
  public final TextView noticeText;

  @NonNull
  public final LinearLayout optionContainer;

  @NonNull
  public final RadioItemBinding secondOption;

  /**
   * Same KeyValueProgressBinding as llAction2, while technicianSelector is the same as llAction1.
   */
  @NonNull
  public final KeyValueProgressBinding secondarySelector;

  @NonNull
  public final RadioItemBinding selfItem;

  @NonNull
  public final RadioItemBinding selfOption;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final KeyValueProgressBinding technicianSelector;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RadioItemBinding unassignedItem;

  /**
   * The fields from here on are the fifteen views that bind requires before it builds the object.
   */
  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final Button btConfirm;

  @NonNull
  public final ScrollView chooseLayout;

  @NonNull
  public final RadioItemBinding firstItem;

  @NonNull
  public final View firstItemLine;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final LinearLayout layoutDynamicItem;

  @NonNull
  public final KeyValueProgressBinding llAction1;

  @NonNull
  public final KeyValueProgressBinding llAction2;

  @NonNull
  public final RadioItemBinding secondItem;

  @NonNull
  public final TextView tvListName;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Receives only the views bind has already found; the other public fields are derived here after
   * rootView is set, because their lookups search under it.
   */
  private ChooseLayoutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull Button btConfirm,
      @NonNull ScrollView chooseLayout, @NonNull RadioItemBinding firstItem,
      @NonNull View firstItemLine, @NonNull ImageButton ibBack, @NonNull ImageButton ibClose,
      @NonNull LinearLayout layoutDynamicItem, @NonNull KeyValueProgressBinding llAction1,
      @NonNull KeyValueProgressBinding llAction2, @NonNull RadioItemBinding secondItem,
      @NonNull TextView tvListName, @NonNull TextView tvPageTitle, @NonNull TextView tvSubTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.btConfirm = btConfirm;
    this.chooseLayout = chooseLayout;
    this.firstItem = firstItem;
    this.firstItemLine = firstItemLine;
    this.ibBack = ibBack;
    this.ibClose = ibClose;
    this.layoutDynamicItem = layoutDynamicItem;
    this.llAction1 = llAction1;
    this.llAction2 = llAction2;
    this.secondItem = secondItem;
    this.tvListName = tvListName;
    this.tvPageTitle = tvPageTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    // Each findViewById searches the root's view tree for the given id when the binding is built.
    this.actionTitle = this.rootView.findViewById(R.id.action_title);
    this.assignButton = this.rootView.findViewById(R.id.assign_button);
    this.chooseConfirmButton = this.rootView.findViewById(R.id.choose_confirm_button);
    this.choosePanel = this.rootView.findViewById(R.id.choose_panel);
    this.chooseTitle = this.rootView.findViewById(R.id.choose_title);
    // These assignments copy references, so each paired field names the same view or binding, and
    // a change made through one shows through the other.
    this.closeButton = this.ibClose;
    this.confirmButton = this.btConfirm;
    this.detailPanel = this.rootView.findViewById(R.id.detail_panel);
    this.firstOption = this.firstItem;
    this.memberContainer = this.rootView.findViewById(R.id.member_container);
    this.memberListLabel = this.rootView.findViewById(R.id.member_list_label);
    this.messageText = this.rootView.findViewById(R.id.message_text);
    // Nested item bindings here come from views located by id under the root, unlike firstItem and
    // secondItem, which bind located and checked before construction.
    this.noneOption = RadioItemBinding.bind(this.rootView.findViewById(R.id.none_option));
    this.noticeText = this.rootView.findViewById(R.id.notice_text);
    this.optionContainer = this.layoutDynamicItem;
    this.secondOption = this.secondItem;
    this.secondarySelector = this.llAction2;
    this.selfItem = RadioItemBinding.bind(this.rootView.findViewById(R.id.self_item));
    this.selfOption = RadioItemBinding.bind(this.rootView.findViewById(R.id.self_option));
    this.subtitleText = this.tvSubTitle;
    this.technicianSelector = this.llAction1;
    this.titleText = this.tvTitle;
    this.unassignedItem = RadioItemBinding.bind(this.rootView.findViewById(R.id.unassigned_item));
  }

  /**
   * Returns the LinearLayoutCompat root that bind cast and passed in; callers add this view to a
   * parent or set it as content.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and without attaching, so no parent takes part in
   * building the root's layout parameters.
   */
  @NonNull
  public static ChooseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root, while false
    // keeps it from attaching; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_choose, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflated root goes through the same checks as a root bound from an existing view.
    return bind(root);
  }

  @NonNull
  public static ChooseLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    // The id is declared outside the labeled block, so after any break it still holds the id of
    // the view that was not found. For example, if first_item_line is absent, the four earlier
    // lookups succeed, id is left as first_item_line, and the error names it.
    missingId: {
      id = R.id.action_layout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.btConfirm;
      Button btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.choose_layout;
      ScrollView chooseLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseLayout == null) {
        break missingId;
      }

      id = R.id.first_item;
      View firstItemView = ViewBindings.findChildViewById(rootView, id);
      if (firstItemView == null) {
        break missingId;
      }
      // The nested binding is made only after the included view is known to exist; llAction1,
      // llAction2 and secondItem follow the same order.
      RadioItemBinding firstItem = RadioItemBinding.bind(firstItemView);

      id = R.id.first_item_line;
      View firstItemLine = ViewBindings.findChildViewById(rootView, id);
      if (firstItemLine == null) {
        break missingId;
      }

      id = R.id.ib_back;
      ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.layoutDynamicItem;
      LinearLayout layoutDynamicItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutDynamicItem == null) {
        break missingId;
      }

      id = R.id.ll_action1;
      View llAction1View = ViewBindings.findChildViewById(rootView, id);
      if (llAction1View == null) {
        break missingId;
      }
      KeyValueProgressBinding llAction1 = KeyValueProgressBinding.bind(llAction1View);

      id = R.id.ll_action2;
      View llAction2View = ViewBindings.findChildViewById(rootView, id);
      if (llAction2View == null) {
        break missingId;
      }
      KeyValueProgressBinding llAction2 = KeyValueProgressBinding.bind(llAction2View);

      id = R.id.second_item;
      View secondItemView = ViewBindings.findChildViewById(rootView, id);
      if (secondItemView == null) {
        break missingId;
      }
      RadioItemBinding secondItem = RadioItemBinding.bind(secondItemView);

      id = R.id.tvListName;
      TextView tvListName = ViewBindings.findChildViewById(rootView, id);
      if (tvListName == null) {
        break missingId;
      }

      id = R.id.tvPageTitle;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the cast requires the root to be a
      // LinearLayoutCompat and otherwise throws ClassCastException.
      return new ChooseLayoutBinding((LinearLayoutCompat) rootView, actionLayout, btConfirm,
          chooseLayout, firstItem, firstItemLine, ibBack, ibClose, layoutDynamicItem, llAction1,
          llAction2, secondItem, tvListName, tvPageTitle, tvSubTitle, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name, with package and type
    // included, so the message shows a readable name such as the one for ib_back.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
