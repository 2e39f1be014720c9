/*
 * Binds the nav_drawer layout, whose root is a DrawerLayout, to typed fields for its drawer,
 * toolbar, bottom navigation, banners and account text views. inflate builds the tree and passes
 * its root to bind. bind looks up 27 children in a fixed order, hands the four included banner
 * layouts to their own binding types, and passes everything to the private constructor. The
 * constructor stores those results, then finds 20 more views itself through requireView, three of
 * them again wrapped in bindings. A missing view at either stage throws a NullPointerException
 * naming its id, so a returned binding has every field filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

public final class NavDrawerBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    /**
     * The fields from accountActions through userName are filled by the constructor through
     * requireView, not by bind.
     */
    @NonNull
    public final TextView accountActions;

    @NonNull
    public final TextView accountName;

    @NonNull
    public final TextView avatar;

    /**
     * banner, bannerContainer and bannerIndicator hold bindings created from views that
     * requireView found, not the views themselves.
     */
    @NonNull
    public final BannerBinding banner;

    @NonNull
    public final BannerBinding2 bannerContainer;

    @NonNull
    public final BannerButtonBinding bannerIndicator;

    @NonNull
    public final TextView betaTag;

    @NonNull
    public final TextView chatMessage;

    @NonNull
    public final LinearLayout drawerContent;

    @NonNull
    public final View navDivider;

    @NonNull
    public final TextView navPreference;

    @NonNull
    public final TextView navQuality;

    /**
     * navReport is found under R.id.main_activity_drawer_report, an id that does not match the
     * field name.
     */
    @NonNull
    public final TextView navReport;

    @NonNull
    public final TextView navShare;

    @NonNull
    public final BottomNavigationView navView;

    @NonNull
    public final TextView notificationBadge;

    @NonNull
    public final TextView qualityValue;

    @NonNull
    public final TextView teamName;

    @NonNull
    public final MaterialButton upgradeButton;

    @NonNull
    public final TextView userName;

    @NonNull
    public final TextView account;

    @NonNull
    public final ImageView arrow;

    /**
     * The fields from bannerFreemium through bannerNotification are bindings that bind built from
     * included views.
     */
    @NonNull
    public final FreemiumBannerBinding bannerFreemium;

    @NonNull
    public final MessageBannerBinding bannerMessage;

    @NonNull
    public final NonCommercialBannerBinding bannerNonCommercial;

    @NonNull
    public final NotificationBannerBinding bannerNotification;

    @NonNull
    public final BottomNavigationView bottomNavView;

    @NonNull
    public final LinearLayout bottomNavViewLayout;

    @NonNull
    public final ConstraintLayout displayLayout;

    @NonNull
    public final TextView displayValue;

    /**
     * This is the root itself, the same object as rootView, not a child found by id.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final ConstraintLayout drawerView;

    @NonNull
    public final TextView email;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final TextView helpLayout;

    @NonNull
    public final TextView icon;

    @NonNull
    public final ConstraintLayout iconLayout;

    @NonNull
    public final ConstraintLayout inboxLayout;

    @NonNull
    public final TextView itemVault;

    @NonNull
    public final View line;

    @NonNull
    public final LinearLayout mainBannerLayout;

    @NonNull
    public final TextView msgCount;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView settingLayout;

    @NonNull
    public final TextView sso;

    @NonNull
    public final TextView team;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    /**
     * Takes the 28 views and bindings that bind resolved and stores them first. rootView must be
     * assigned before the requireView calls, because requireView searches from it.
     */
    private NavDrawerBinding(@NonNull DrawerLayout rootView, @NonNull TextView account,
            @NonNull ImageView arrow, @NonNull FreemiumBannerBinding bannerFreemium,
            @NonNull MessageBannerBinding bannerMessage,
            @NonNull NonCommercialBannerBinding bannerNonCommercial,
            @NonNull NotificationBannerBinding bannerNotification,
            @NonNull BottomNavigationView bottomNavView,
            @NonNull LinearLayout bottomNavViewLayout, @NonNull ConstraintLayout displayLayout,
            @NonNull TextView displayValue, @NonNull DrawerLayout drawerLayout,
            @NonNull ConstraintLayout drawerView, @NonNull TextView email,
            @NonNull FrameLayout fragmentContainer, @NonNull TextView helpLayout,
            @NonNull TextView icon, @NonNull ConstraintLayout iconLayout,
            @NonNull ConstraintLayout inboxLayout, @NonNull TextView itemVault, @NonNull View line,
            @NonNull LinearLayout mainBannerLayout, @NonNull TextView msgCount,
            @NonNull TextView name, @NonNull TextView settingLayout, @NonNull TextView sso,
            @NonNull TextView team, @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.account = account;
        this.arrow = arrow;
        this.bannerFreemium = bannerFreemium;
        this.bannerMessage = bannerMessage;
        this.bannerNonCommercial = bannerNonCommercial;
        this.bannerNotification = bannerNotification;
        this.bottomNavView = bottomNavView;
        this.bottomNavViewLayout = bottomNavViewLayout;
        this.displayLayout = displayLayout;
        this.displayValue = displayValue;
        this.drawerLayout = drawerLayout;
        this.drawerView = drawerView;
        this.email = email;
        this.fragmentContainer = fragmentContainer;
        this.helpLayout = helpLayout;
        this.icon = icon;
        this.iconLayout = iconLayout;
        this.inboxLayout = inboxLayout;
        this.itemVault = itemVault;
        this.line = line;
        this.mainBannerLayout = mainBannerLayout;
        this.msgCount = msgCount;
        this.name = name;
        this.settingLayout = settingLayout;
        this.sso = sso;
        this.team = team;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        // From here, each lookup uses findViewById on the stored root instead of
        // findChildViewById. A missing id throws out of the constructor, so bind can still fail
        // after all of its own lookups have succeeded.
        this.accountActions = requireView(R.id.account_actions);
        this.accountName = requireView(R.id.account_name);
        this.avatar = requireView(R.id.avatar);
        // The view is handed to BannerBinding.bind and only the returned binding is stored. The
        // next two lines do the same with their binding types.
        this.banner = BannerBinding.bind(requireView(R.id.banner));
        this.bannerContainer = BannerBinding2.bind(requireView(R.id.banner_container));
        this.bannerIndicator = BannerButtonBinding.bind(requireView(R.id.banner_indicator));
        this.betaTag = requireView(R.id.beta_tag);
        this.chatMessage = requireView(R.id.chat_message);
        this.drawerContent = requireView(R.id.drawer_content);
        this.navDivider = requireView(R.id.nav_divider);
        this.navPreference = requireView(R.id.nav_preference);
        this.navQuality = requireView(R.id.nav_quality);
        this.navReport = requireView(R.id.main_activity_drawer_report);
        this.navShare = requireView(R.id.nav_share);
        this.navView = requireView(R.id.nav_view);
        this.notificationBadge = requireView(R.id.notification_badge);
        this.qualityValue = requireView(R.id.quality_value);
        this.teamName = requireView(R.id.team_name);
        this.upgradeButton = requireView(R.id.upgrade_button);
        this.userName = requireView(R.id.user_name);
    }

    /**
     * T is inferred from the assignment target. Because generics are erased, the cast to the field
     * type happens at the caller's assignment, so a view of another type throws ClassCastException
     * there rather than in this method.
     */
    @NonNull
    private <T extends View> T requireView(int id) {
        T view = this.rootView.findViewById(id);
        if (view == null) {
            // Uses the same message format as bind, so a missing view is reported the same way
            // whichever stage finds it.
            String missingId = this.rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no container LayoutParams until the caller places it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below, because an attaching inflate returns the parent
        // rather than the DrawerLayout root that bind casts.
        View root = inflater.inflate(R.layout.nav_drawer, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavDrawerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is updated before each lookup, so a break leaves the id of the first missing view.
        // For example, if only email is absent, the eleven lookups before it succeed and the
        // message names email.
        missingId: {
            id = R.id.account;
            TextView account = ViewBindings.findChildViewById(rootView, id);
            if (account == null) {
                break missingId;
            }

            id = R.id.arrow;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.banner_freemium;
            // Included layouts are fetched as plain Views and then passed to their binding's bind,
            // and only the binding is kept. The same pattern repeats for the other three banners.
            View bannerFreemium = ViewBindings.findChildViewById(rootView, id);
            if (bannerFreemium == null) {
                break missingId;
            }
            FreemiumBannerBinding bannerBindingFreemium = FreemiumBannerBinding.bind(bannerFreemium);

            id = R.id.banner_message;
            View bannerMessage = ViewBindings.findChildViewById(rootView, id);
            if (bannerMessage == null) {
                break missingId;
            }
            MessageBannerBinding bannerBindingMessage = MessageBannerBinding.bind(bannerMessage);

            id = R.id.banner_non_commercial;
            View bannerNonCommercial = ViewBindings.findChildViewById(rootView, id);
            if (bannerNonCommercial == null) {
                break missingId;
            }
            NonCommercialBannerBinding bannerBindingNonCommercial = NonCommercialBannerBinding.bind(bannerNonCommercial);

            id = R.id.banner_notification;
            View bannerNotification = ViewBindings.findChildViewById(rootView, id);
            if (bannerNotification == null) {
                break missingId;
            }
            NotificationBannerBinding bannerBindingNotification = NotificationBannerBinding.bind(bannerNotification);

            id = R.id.bottom_nav_view;
            BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavView == null) {
                break missingId;
            }

            id = R.id.bottom_nav_view_layout;
            LinearLayout bottomNavViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavViewLayout == null) {
                break missingId;
            }

            id = R.id.display_layout;
            ConstraintLayout displayLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayLayout == null) {
                break missingId;
            }

            id = R.id.display_value;
            TextView displayValue = ViewBindings.findChildViewById(rootView, id);
            if (displayValue == null) {
                break missingId;
            }

            // The root is cast here, in the middle of the sequence. A root that is not a
            // DrawerLayout therefore throws ClassCastException before the remaining lookups run.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.drawer_view;
            ConstraintLayout drawerView = ViewBindings.findChildViewById(rootView, id);
            if (drawerView == null) {
                break missingId;
            }

            id = R.id.email;
            TextView email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.help_layout;
            TextView helpLayout = ViewBindings.findChildViewById(rootView, id);
            if (helpLayout == null) {
                break missingId;
            }

            id = R.id.icon;
            TextView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.icon_layout;
            ConstraintLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
            if (iconLayout == null) {
                break missingId;
            }

            id = R.id.inbox_layout;
            ConstraintLayout inboxLayout = ViewBindings.findChildViewById(rootView, id);
            if (inboxLayout == null) {
                break missingId;
            }

            id = R.id.item_vault;
            TextView itemVault = ViewBindings.findChildViewById(rootView, id);
            if (itemVault == null) {
                break missingId;
            }

            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.main_banner_layout;
            LinearLayout mainBannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainBannerLayout == null) {
                break missingId;
            }

            id = R.id.msg_count;
            TextView msgCount = ViewBindings.findChildViewById(rootView, id);
            if (msgCount == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.setting_layout;
            TextView settingLayout = ViewBindings.findChildViewById(rootView, id);
            if (settingLayout == null) {
                break missingId;
            }

            id = R.id.sso;
            TextView sso = ViewBindings.findChildViewById(rootView, id);
            if (sso == null) {
                break missingId;
            }

            id = R.id.team;
            TextView team = ViewBindings.findChildViewById(rootView, id);
            if (team == null) {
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

            // Arguments follow the constructor's parameter order, and the first argument and
            // drawerLayout are the same root object.
            return new NavDrawerBinding((DrawerLayout) rootView, account, arrow, bannerBindingFreemium, bannerBindingMessage, bannerBindingNonCommercial, bannerBindingNotification, bottomNavView, bottomNavViewLayout, displayLayout, displayValue, drawerLayout, drawerView, email, fragmentContainer, helpLayout, icon, iconLayout, inboxLayout, itemVault, line, mainBannerLayout, msgCount, name, settingLayout, sso, team, toolbar, toolbarLayout);
        }
        // Reached only by a break, and getResourceName renders the stored id as a
        // package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
