/*
 * Binds the terminal layout, whose root is an SSHActivityRootView with a terminal view, a view
 * pager, a toolbar inside an app bar, a relative layout and a bottom spacer among its descendants.
 * inflate creates the tree and delegates to bind, which looks up six descendants in order and
 * throws, naming the first one missing. The root is exposed twice, through getRoot and through the
 * terminalRootView field, and both refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;
import com.galsario.remote.session.ssh.SSHActivityRootView;
import com.galsario.terminal.view.TerminalView;

public final class TerminalActivityBinding implements ViewBinding {
  @NonNull
  private final SSHActivityRootView rootView;

  @NonNull
  public final View bottomSpaceView;

  @NonNull
  public final RelativeLayout terminalLayout;

  /**
   * This is the same object as rootView, set from the root in bind rather than found by a lookup.
   */
  @NonNull
  public final SSHActivityRootView terminalRootView;

  @NonNull
  public final ViewPager terminalPager;

  @NonNull
  public final TerminalView terminalView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private TerminalActivityBinding(@NonNull SSHActivityRootView rootView,
      @NonNull View bottomSpaceView, @NonNull RelativeLayout terminalLayout,
      @NonNull SSHActivityRootView terminalRootView, @NonNull ViewPager terminalToolbarViewPager,
      @NonNull TerminalView terminalView, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottomSpaceView = bottomSpaceView;
    this.terminalLayout = terminalLayout;
    this.terminalRootView = terminalRootView;
    this.terminalPager = terminalToolbarViewPager;
    this.terminalView = terminalView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public SSHActivityRootView getRoot() {
    return rootView;
  }

  @NonNull
  public static TerminalActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TerminalActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false so the parent's layout params reach the root.
    // A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.terminal_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TerminalActivityBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bottom_space_view;
      // Typed only as View, so a view of any type under this id is accepted.
      View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpaceView == null) {
        break missingId;
      }

      id = R.id.terminal_layout;
      RelativeLayout terminalLayout = ViewBindings.findChildViewById(rootView, id);
      if (terminalLayout == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only the root's children and their descendants, so
      // the root itself cannot be found by id and is cast directly instead. A root of another type
      // throws ClassCastException here, before the remaining lookups run.
      SSHActivityRootView terminalRootView = (SSHActivityRootView) rootView;

      id = R.id.terminal_toolbar_view_pager;
      ViewPager terminalPager = ViewBindings.findChildViewById(rootView, id);
      if (terminalPager == null) {
        break missingId;
      }

      id = R.id.terminal_view;
      TerminalView terminalView = ViewBindings.findChildViewById(rootView, id);
      if (terminalView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // This repeats the cast from above, so the rootView and terminalRootView fields hold the
      // same instance.
      return new TerminalActivityBinding((SSHActivityRootView) rootView, bottomSpaceView,
          terminalLayout, terminalRootView, terminalPager, terminalView, toolbar, toolbarLayout);
    }
    // id names the first lookup that returned null, turned into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
