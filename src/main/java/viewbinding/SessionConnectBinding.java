/*
 * Wraps the session_connect layout, whose root must be a LinearLayout, without binding any child
 * views. bind only rejects null and casts the view. inflate creates the view tree, attaches it
 * only when asked, and passes it to bind.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class SessionConnectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SessionConnectBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so attachment depends only on
    // attachToParent below.
    View root = inflater.inflate(R.layout.session_connect, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionConnectBinding bind(@NonNull View rootView) {
    // A null view throws here with the message "rootView" before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new SessionConnectBinding((LinearLayout) rootView);
  }
}
