/*
 * Binds a TableLayout-rooted section to four TextViews for a section label and the team's display
 * name, name and role. The inflate overloads build the layout and hand it to bind, and bind can
 * also wrap an existing tree. bind resolves the four texts in a fixed order and throws a
 * NullPointerException naming the first one missing, so every returned instance has all fields
 * set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class TeamInfoBinding implements ViewBinding {
  @NonNull private final TableLayout rootView;

  @NonNull public final TextView sectionText;

  @NonNull public final TextView teamDisplayText;

  @NonNull public final TextView teamNameText;

  @NonNull public final TextView teamRoleText;

  private TeamInfoBinding(@NonNull TableLayout rootView, @NonNull TextView sectionText,
      @NonNull TextView teamDisplayText, @NonNull TextView teamNameText,
      @NonNull TextView teamRoleText) {
    this.rootView = rootView;
    this.sectionText = sectionText;
    this.teamDisplayText = teamDisplayText;
    this.teamNameText = teamNameText;
    this.teamRoleText = teamRoleText;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so adding getRoot() to a hierarchy is up to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the third argument false, parent only supplies layout parameters. Attaching happens
    // below when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.team_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamInfoBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Only the first absent view in this order is reported, because the next lookups are skipped
      // once a break occurs.
      id = R.id.section_txt;
      TextView sectionText = ViewBindings.findChildViewById(rootView, id);
      if (sectionText == null) {
        break missingId;
      }

      id = R.id.team_display_txt;
      TextView teamDisplayText = ViewBindings.findChildViewById(rootView, id);
      if (teamDisplayText == null) {
        break missingId;
      }

      id = R.id.team_name_txt;
      TextView teamNameText = ViewBindings.findChildViewById(rootView, id);
      if (teamNameText == null) {
        break missingId;
      }

      id = R.id.team_role_txt;
      TextView teamRoleText = ViewBindings.findChildViewById(rootView, id);
      if (teamRoleText == null) {
        break missingId;
      }

      // The root must be a TableLayout; any other root type fails this cast even after all four
      // texts are found.
      return new TeamInfoBinding((TableLayout) rootView, sectionText, teamDisplayText, teamNameText,
          teamRoleText);
    }
    // id names the failed lookup. For example, a layout without the role text is reported with a
    // name ending in id/team_role_txt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
