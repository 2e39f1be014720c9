/*
 * Holds typed references to the seventeen child views of the fragment_computer layout, under a
 * LinearLayout root. The inflate methods create the layout and hand its root to bind. bind looks
 * each child up by id in a fixed order and stops at the first one that is absent, reporting it.
 * Otherwise it passes all of them to the private constructor, which sets every public field once
 * from those arguments. getRoot returns the root for placement on screen.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.R;

public final class ComputerPageBinding implements ViewBinding {
  /**
   * Root view of the layout; bind casts it to LinearLayout, so a root of another type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton add;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CollapsingToolbarLayout collapseToolbar;

  @NonNull
  public final TextView computerName;

  @NonNull
  public final Button fabComment;

  @NonNull
  public final LinearLayout fabCommentLayout;

  @NonNull
  public final ConstraintLayout headLayout;

  @NonNull
  public final Toolbar headToolbar;

  @NonNull
  public final ImageView iconComputer;

  @NonNull
  public final LinearLayout input;

  @NonNull
  public final EditText inputTr;

  @NonNull
  public final LinearLayoutCompat llContainer;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ImageButton renameComputer;

  @NonNull
  public final Button send;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPage;

  /**
   * Only bind calls this, and only after every argument has been found, so the fields hold views
   * that bind has checked.
   */
  private ComputerPageBinding(@NonNull LinearLayout rootView, @NonNull ImageButton add,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapseToolbar,
      @NonNull TextView computerName, @NonNull Button fabComment,
      @NonNull LinearLayout fabCommentLayout, @NonNull ConstraintLayout headLayout,
      @NonNull Toolbar headToolbar, @NonNull ImageView iconComputer, @NonNull LinearLayout input,
      @NonNull EditText inputTr, @NonNull LinearLayoutCompat llContainer,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull ImageButton renameComputer,
      @NonNull Button send, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPage) {
    this.rootView = rootView;
    this.add = add;
    this.appBarLayout = appBarLayout;
    this.collapseToolbar = collapseToolbar;
    this.computerName = computerName;
    this.fabComment = fabComment;
    this.fabCommentLayout = fabCommentLayout;
    this.headLayout = headLayout;
    this.headToolbar = headToolbar;
    this.iconComputer = iconComputer;
    this.input = input;
    this.inputTr = inputTr;
    this.llContainer = llContainer;
    this.refreshLayout = refreshLayout;
    this.renameComputer = renameComputer;
    this.send = send;
    this.tabLayout = tabLayout;
    this.viewPage = viewPage;
  }

  /**
   * Returns the root LinearLayout for the caller to add to a parent or set as content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComputerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComputerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout parameters; false defers attaching to the step
    // below.
    View root = inflater.inflate(R.layout.fragment_computer, parent, false);
    // addView is called on parent directly, so attachToParent set to true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComputerPageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    // id lives outside the block so that after a break it names the lookup that failed. For
    // example, if only viewPage is missing, the sixteen earlier lookups succeed and id is left as
    // R.id.viewPage.
    missingId: {
      // Lookups run in this order, and only the first absent view is reported even if several are
      // missing.
      id = R.id.add;
      ImageButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapse_toolbar;
      CollapsingToolbarLayout collapseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapseToolbar == null) {
        break missingId;
      }

      id = R.id.computerName;
      TextView computerName = ViewBindings.findChildViewById(rootView, id);
      if (computerName == null) {
        break missingId;
      }

      id = R.id.fabComment;
      Button fabComment = ViewBindings.findChildViewById(rootView, id);
      if (fabComment == null) {
        break missingId;
      }

      id = R.id.fabCommentLayout;
      LinearLayout fabCommentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabCommentLayout == null) {
        break missingId;
      }

      id = R.id.headLayout;
      ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.head_toolbar;
      Toolbar headToolbar = ViewBindings.findChildViewById(rootView, id);
      if (headToolbar == null) {
        break missingId;
      }

      id = R.id.icon_computer;
      ImageView iconComputer = ViewBindings.findChildViewById(rootView, id);
      if (iconComputer == null) {
        break missingId;
      }

      id = R.id.input;
      LinearLayout input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_tr;
      EditText inputTr = ViewBindings.findChildViewById(rootView, id);
      if (inputTr == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayoutCompat llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rename_computer;
      ImageButton renameComputer = ViewBindings.findChildViewById(rootView, id);
      if (renameComputer == null) {
        break missingId;
      }

      id = R.id.send;
      Button send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPage;
      ViewPager2 viewPage = ViewBindings.findChildViewById(rootView, id);
      if (viewPage == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ComputerPageBinding((LinearLayout) rootView, add, appBarLayout, collapseToolbar,
          computerName, fabComment, fabCommentLayout, headLayout, headToolbar, iconComputer, input,
          inputTr, llContainer, refreshLayout, renameComputer, send, tabLayout, viewPage);
    }
    // The numeric id is converted to its resource name, with package and type included, so the
    // error message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is thrown rather than building a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
