/*
 * Wraps the views inflated from R.layout.computer_detail in typed, final fields so screen code can
 * reach them without its own lookups. Callers go through inflate, or call bind on an already
 * inflated tree. bind looks up each required child by id in a fixed order and stops at the first
 * one missing. Otherwise it passes every found view to the private constructor, which stores them.
 * The constructor then fills a second set of public names: most reuse a view already found, and
 * four are looked up again from the root. Many views can therefore be reached under two field
 * names, which refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.galsario.remote.R;
import com.google.android.material.button.MaterialButton;

/**
 * Typed references to the views of R.layout.computer_detail. An instance exists only
 * if every listed view was found, so none of the public fields is ever null.
 */
public final class ComputerDetailBinding implements ViewBinding {
    /**
     * The inflated layout root that bind received, cast to CoordinatorLayout; getRoot returns it
     * and the constructor's four findViewById calls start from it.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Same object as toolbarLayout, assigned from it in the constructor, so changes made through
     * either name show through the other.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * Same view as clearCredentialsAction; both fields hold one reference.
     */
    @NonNull
    public final TextView clearCredentialsButton;

    /**
     * Same view as collapseToolbar.
     */
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    /**
     * Same view as deleteAction.
     */
    @NonNull
    public final TextView deleteButton;

    /**
     * Same view as disconnectBtn.
     */
    @NonNull
    public final Button disconnectButton;

    /**
     * Same view as renameComputer.
     */
    @NonNull
    public final ImageButton editNameButton;

    /**
     * Not passed in by bind; the constructor finds it under R.id.expand_button, whose presence
     * bind has already checked, and the assignment casts it to MaterialButton.
     */
    @NonNull
    public final MaterialButton expandButton;

    /**
     * Same view as valueLanIpDetail, not valueIp or valueLanIp, which are separate views with
     * their own ids.
     */
    @NonNull
    public final TextView ipAddress;

    /**
     * Same view as computerName.
     */
    @NonNull
    public final TextView nameText;

    /**
     * Same view as computerNote.
     */
    @NonNull
    public final TextView noteText;

    /**
     * Same view as legacyItemLayout.
     */
    @NonNull
    public final ConstraintLayout powerPlanLayout;

    /**
     * Same view as legacySpinner, so an adapter or listener set through either name applies to the
     * one spinner.
     */
    @NonNull
    public final Spinner powerPlanSpinner;

    /**
     * Looked up by the constructor under R.id.quic_hint after bind has confirmed that id is
     * present.
     */
    @NonNull
    public final TextView quicHint;

    /**
     * Same view as quicItemLayout.
     */
    @NonNull
    public final ConstraintLayout quicLayout;

    /**
     * Looked up by the constructor under R.id.quic_unsupported_text after bind has confirmed that
     * id is present.
     */
    @NonNull
    public final TextView quicUnsupportedText;

    /**
     * Same view as normalRebootAction.
     */
    @NonNull
    public final TextView rebootButton;

    /**
     * Looked up under R.id.resolution_layout; it is a different view from resolutionItemLayout,
     * which has another id and type.
     */
    @NonNull
    public final LinearLayout resolutionLayout;

    /**
     * Same view as restartSrsAction.
     */
    @NonNull
    public final TextView restartStreamerButton;

    /**
     * Same view as safeRebootAction.
     */
    @NonNull
    public final TextView safeModeRebootButton;

    /**
     * Same view as shortcutAction, not the shortcutLayout container.
     */
    @NonNull
    public final TextView shortcutButton;

    /**
     * Same view as headToolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Same view as update.
     */
    @NonNull
    public final TextView upgradeAction;

    /**
     * Same view as vaultAction.
     */
    @NonNull
    public final TextView vaultButton;

    /**
     * Same view as wakeupComputer.
     */
    @NonNull
    public final Button wakeButton;

    /**
     * From here on, each field is set directly from the bind argument of the same name; the fields
     * above are aliases of these or later lookups.
     */
    @NonNull
    public final ConstraintLayout basicInfoLayout;

    @NonNull
    public final TextView clearCredentialsAction;

    @NonNull
    public final CollapsingToolbarLayout collapseToolbar;

    @NonNull
    public final TextView computerName;

    @NonNull
    public final TextView computerNote;

    @NonNull
    public final TextView deleteAction;

    @NonNull
    public final TextView detailInfoTitle;

    @NonNull
    public final Button disconnectBtn;

    @NonNull
    public final ConstraintLayout headLayout;

    @NonNull
    public final Toolbar headToolbar;

    @NonNull
    public final ImageView iconComputer;

    @NonNull
    public final TextView iconView;

    @NonNull
    public final TextView learnMore;

    @NonNull
    public final ConstraintLayout legacyItemLayout;

    @NonNull
    public final Spinner legacySpinner;

    /**
     * Declared as a plain View, so any view type with this id passes bind without a cast failure.
     */
    @NonNull
    public final View lineOfShowMore;

    @NonNull
    public final TextView normalRebootAction;

    @NonNull
    public final ConstraintLayout quicItemLayout;

    @NonNull
    public final Spinner quicSpinner;

    @NonNull
    public final ImageButton renameComputer;

    @NonNull
    public final ConstraintLayout resolutionItemLayout;

    @NonNull
    public final Spinner resolutionSpinner;

    @NonNull
    public final TextView restartSrsAction;

    @NonNull
    public final TextView safeRebootAction;

    @NonNull
    public final TextView shortcutAction;

    @NonNull
    public final LinearLayout shortcutLayout;

    @NonNull
    public final FrameLayout showMore;

    @NonNull
    public final TextView titleAccount;

    @NonNull
    public final TextView titleActivity;

    @NonNull
    public final TextView titleDeviceName;

    @NonNull
    public final TextView titleGroup;

    @NonNull
    public final TextView titleHistory;

    @NonNull
    public final TextView titleIp;

    @NonNull
    public final TextView titleLanIp;

    @NonNull
    public final TextView titleLegacy;

    @NonNull
    public final TextView titleOsVersion;

    @NonNull
    public final TextView titleQuic;

    @NonNull
    public final TextView titleResolution;

    @NonNull
    public final TextView titleStatus;

    @NonNull
    public final TextView titleUser;

    @NonNull
    public final TextView titleVersion;

    /**
     * Also exposed as appBar; both names point to this one AppBarLayout.
     */
    @NonNull
    public final AppBarLayout toolbarLayout;

    @NonNull
    public final TextView update;

    @NonNull
    public final ImageView updateStatus;

    @NonNull
    public final ProgressBar updatingProgress;

    @NonNull
    public final TextView valueAccount;

    @NonNull
    public final TextView valueActivity;

    @NonNull
    public final TextView valueDeviceName;

    @NonNull
    public final TextView valueGroup;

    @NonNull
    public final TextView valueHistory;

    @NonNull
    public final TextView valueIp;

    @NonNull
    public final TextView valueLanIp;

    /**
     * Also exposed as ipAddress.
     */
    @NonNull
    public final TextView valueLanIpDetail;

    @NonNull
    public final TextView valueOsVersion;

    @NonNull
    public final TextView valueStatus;

    @NonNull
    public final TextView valueUser;

    @NonNull
    public final TextView valueVersion;

    @NonNull
    public final TextView vaultAction;

    @NonNull
    public final Button wakeupComputer;

    /**
     * Parameters follow the exact order of bind's constructor call; since many have the same type,
     * swapping two TextView arguments would still compile but bind fields to the wrong views.
     */
    private ComputerDetailBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout basicInfoLayout,
            @NonNull TextView clearCredentialsAction,
            @NonNull CollapsingToolbarLayout collapseToolbar,
            @NonNull TextView computerName,
            @NonNull TextView computerNote,
            @NonNull TextView deleteAction,
            @NonNull TextView detailInfoTitle,
            @NonNull Button disconnectBtn,
            @NonNull ConstraintLayout headLayout,
            @NonNull Toolbar headToolbar,
            @NonNull ImageView iconComputer,
            @NonNull TextView iconView,
            @NonNull TextView learnMore,
            @NonNull ConstraintLayout legacyItemLayout,
            @NonNull Spinner legacySpinner,
            @NonNull View lineOfShowMore,
            @NonNull TextView normalRebootAction,
            @NonNull ConstraintLayout quicItemLayout,
            @NonNull Spinner quicSpinner,
            @NonNull ImageButton renameComputer,
            @NonNull ConstraintLayout resolutionItemLayout,
            @NonNull Spinner resolutionSpinner,
            @NonNull TextView restartSrsAction,
            @NonNull TextView safeRebootAction,
            @NonNull TextView shortcutAction,
            @NonNull LinearLayout shortcutLayout,
            @NonNull FrameLayout showMore,
            @NonNull TextView titleAccount,
            @NonNull TextView titleActivity,
            @NonNull TextView titleDeviceName,
            @NonNull TextView titleGroup,
            @NonNull TextView titleHistory,
            @NonNull TextView titleIp,
            @NonNull TextView titleLanIp,
            @NonNull TextView titleLegacy,
            @NonNull TextView titleOsVersion,
            @NonNull TextView titleQuic,
            @NonNull TextView titleResolution,
            @NonNull TextView titleStatus,
            @NonNull TextView titleUser,
            @NonNull TextView titleVersion,
            @NonNull AppBarLayout toolbarLayout,
            @NonNull TextView update,
            @NonNull ImageView updateStatus,
            @NonNull ProgressBar updatingProgress,
            @NonNull TextView valueAccount,
            @NonNull TextView valueActivity,
            @NonNull TextView valueDeviceName,
            @NonNull TextView valueGroup,
            @NonNull TextView valueHistory,
            @NonNull TextView valueIp,
            @NonNull TextView valueLanIp,
            @NonNull TextView valueLanIpDetail,
            @NonNull TextView valueOsVersion,
            @NonNull TextView valueStatus,
            @NonNull TextView valueUser,
            @NonNull TextView valueVersion,
            @NonNull TextView vaultAction,
            @NonNull Button wakeupComputer) {
        this.rootView = rootView;
        this.basicInfoLayout = basicInfoLayout;
        this.clearCredentialsAction = clearCredentialsAction;
        this.collapseToolbar = collapseToolbar;
        this.computerName = computerName;
        this.computerNote = computerNote;
        this.deleteAction = deleteAction;
        this.detailInfoTitle = detailInfoTitle;
        this.disconnectBtn = disconnectBtn;
        this.headLayout = headLayout;
        this.headToolbar = headToolbar;
        this.iconComputer = iconComputer;
        this.iconView = iconView;
        this.learnMore = learnMore;
        this.legacyItemLayout = legacyItemLayout;
        this.legacySpinner = legacySpinner;
        this.lineOfShowMore = lineOfShowMore;
        this.normalRebootAction = normalRebootAction;
        this.quicItemLayout = quicItemLayout;
        this.quicSpinner = quicSpinner;
        this.renameComputer = renameComputer;
        this.resolutionItemLayout = resolutionItemLayout;
        this.resolutionSpinner = resolutionSpinner;
        this.restartSrsAction = restartSrsAction;
        this.safeRebootAction = safeRebootAction;
        this.shortcutAction = shortcutAction;
        this.shortcutLayout = shortcutLayout;
        this.showMore = showMore;
        this.titleAccount = titleAccount;
        this.titleActivity = titleActivity;
        this.titleDeviceName = titleDeviceName;
        this.titleGroup = titleGroup;
        this.titleHistory = titleHistory;
        this.titleIp = titleIp;
        this.titleLanIp = titleLanIp;
        this.titleLegacy = titleLegacy;
        this.titleOsVersion = titleOsVersion;
        this.titleQuic = titleQuic;
        this.titleResolution = titleResolution;
        this.titleStatus = titleStatus;
        this.titleUser = titleUser;
        this.titleVersion = titleVersion;
        this.toolbarLayout = toolbarLayout;
        this.update = update;
        this.updateStatus = updateStatus;
        this.updatingProgress = updatingProgress;
        this.valueAccount = valueAccount;
        this.valueActivity = valueActivity;
        this.valueDeviceName = valueDeviceName;
        this.valueGroup = valueGroup;
        this.valueHistory = valueHistory;
        this.valueIp = valueIp;
        this.valueLanIp = valueLanIp;
        this.valueLanIpDetail = valueLanIpDetail;
        this.valueOsVersion = valueOsVersion;
        this.valueStatus = valueStatus;
        this.valueUser = valueUser;
        this.valueVersion = valueVersion;
        this.vaultAction = vaultAction;
        this.wakeupComputer = wakeupComputer;
        // The second group of assignments adds alias names; it reads only parameters already
        // stored above, so its order among the other assignments does not matter.
        this.appBar = toolbarLayout;
        this.clearCredentialsButton = clearCredentialsAction;
        this.collapsingToolbar = collapseToolbar;
        this.deleteButton = deleteAction;
        this.disconnectButton = disconnectBtn;
        this.editNameButton = renameComputer;
        // Searches from rootView, which is already set above; a view with this id but another
        // class would throw ClassCastException on this assignment.
        this.expandButton = this.rootView.findViewById(R.id.expand_button);
        this.ipAddress = valueLanIpDetail;
        this.nameText = computerName;
        this.noteText = computerNote;
        this.powerPlanLayout = legacyItemLayout;
        this.powerPlanSpinner = legacySpinner;
        // bind checked R.id.quic_hint with findChildViewById, so this search of the same tree
        // finds a view.
        this.quicHint = this.rootView.findViewById(R.id.quic_hint);
        this.quicLayout = quicItemLayout;
        this.quicUnsupportedText = this.rootView.findViewById(R.id.quic_unsupported_text);
        this.rebootButton = normalRebootAction;
        // The declared field type LinearLayout is applied by the cast on assignment.
        this.resolutionLayout = this.rootView.findViewById(R.id.resolution_layout);
        this.restartStreamerButton = restartSrsAction;
        this.safeModeRebootButton = safeRebootAction;
        this.shortcutButton = shortcutAction;
        this.toolbar = headToolbar;
        this.upgradeAction = update;
        this.vaultButton = vaultAction;
        this.wakeButton = wakeupComputer;
    }

    /**
     * Returns the object bind received, narrowed to CoordinatorLayout, as the ViewBinding contract
     * requires.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the root gets no layout params from a parent
     * and the caller must add it to a hierarchy itself.
     */
    @NonNull
    public static ComputerDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false, because with true LayoutInflater returns the
     * parent, not the layout root; bind would then search and cast the wrong view.
     */
    @NonNull
    public static ComputerDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent here, even when not attaching, lets the inflater build layout params for
        // the root from the parent's type.
        View root = inflater.inflate(R.layout.computer_detail, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true; with a null parent this
            // call throws NullPointerException.
            parent.addView(root);
        }
        // bind runs on the layout root itself, whether or not it was added to parent.
        return bind(root);
    }

    /**
     * Requires a tree inflated from R.layout.computer_detail; returns a binding only when every
     * required id is present, and otherwise throws NullPointerException naming the first missing
     * id.
     */
    @NonNull
    public static ComputerDetailBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; every break follows an assignment, so the
        // compiler accepts the read after the block and it names the view that failed.
        int id;
        // Every view is required; the first one not found is reported by its resource name.
        missingId: {
        // The checks run in this fixed order; for example, if both computerName and titleIp are
        // absent, the exception names computerName because it is checked first.
        id = R.id.basicInfoLayout;
        // findChildViewById searches only the descendants of rootView, not rootView itself; a root
        // that is not a ViewGroup makes every lookup null, so basicInfoLayout is reported.
        ConstraintLayout basicInfoLayout = ViewBindings.findChildViewById(rootView, id);
        if (basicInfoLayout == null) {
            break missingId;
        }

        id = R.id.clearCredentialsAction;
        // The generic result is cast to the declared type; a view with this id but another class
        // throws ClassCastException here rather than the missing-view message.
        TextView clearCredentialsAction = ViewBindings.findChildViewById(rootView, id);
        if (clearCredentialsAction == null) {
            break missingId;
        }

        id = R.id.collapseToolbar;
        CollapsingToolbarLayout collapseToolbar = ViewBindings.findChildViewById(rootView, id);
        if (collapseToolbar == null) {
            break missingId;
        }

        id = R.id.computerName;
        TextView computerName = ViewBindings.findChildViewById(rootView, id);
        if (computerName == null) {
            break missingId;
        }

        id = R.id.computerNote;
        TextView computerNote = ViewBindings.findChildViewById(rootView, id);
        if (computerNote == null) {
            break missingId;
        }

        id = R.id.deleteAction;
        TextView deleteAction = ViewBindings.findChildViewById(rootView, id);
        if (deleteAction == null) {
            break missingId;
        }

        id = R.id.detailInfoTitle;
        TextView detailInfoTitle = ViewBindings.findChildViewById(rootView, id);
        if (detailInfoTitle == null) {
            break missingId;
        }

        id = R.id.disconnectBtn;
        Button disconnectBtn = ViewBindings.findChildViewById(rootView, id);
        if (disconnectBtn == null) {
            break missingId;
        }

        id = R.id.headLayout;
        ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
        if (headLayout == null) {
            break missingId;
        }

        id = R.id.headToolbar;
        Toolbar headToolbar = ViewBindings.findChildViewById(rootView, id);
        if (headToolbar == null) {
            break missingId;
        }

        id = R.id.iconComputer;
        ImageView iconComputer = ViewBindings.findChildViewById(rootView, id);
        if (iconComputer == null) {
            break missingId;
        }

        id = R.id.iconView;
        TextView iconView = ViewBindings.findChildViewById(rootView, id);
        if (iconView == null) {
            break missingId;
        }

        id = R.id.learnMore;
        TextView learnMore = ViewBindings.findChildViewById(rootView, id);
        if (learnMore == null) {
            break missingId;
        }

        id = R.id.legacyItemLayout;
        ConstraintLayout legacyItemLayout = ViewBindings.findChildViewById(rootView, id);
        if (legacyItemLayout == null) {
            break missingId;
        }

        id = R.id.legacySpinner;
        // Stored later as both legacySpinner and powerPlanSpinner.
        Spinner legacySpinner = ViewBindings.findChildViewById(rootView, id);
        if (legacySpinner == null) {
            break missingId;
        }

        id = R.id.lineOfShowMore;
        View lineOfShowMore = ViewBindings.findChildViewById(rootView, id);
        if (lineOfShowMore == null) {
            break missingId;
        }

        id = R.id.normalRebootAction;
        TextView normalRebootAction = ViewBindings.findChildViewById(rootView, id);
        if (normalRebootAction == null) {
            break missingId;
        }

        id = R.id.quicItemLayout;
        ConstraintLayout quicItemLayout = ViewBindings.findChildViewById(rootView, id);
        if (quicItemLayout == null) {
            break missingId;
        }

        id = R.id.quicSpinner;
        Spinner quicSpinner = ViewBindings.findChildViewById(rootView, id);
        if (quicSpinner == null) {
            break missingId;
        }

        id = R.id.renameComputer;
        ImageButton renameComputer = ViewBindings.findChildViewById(rootView, id);
        if (renameComputer == null) {
            break missingId;
        }

        id = R.id.resolutionItemLayout;
        ConstraintLayout resolutionItemLayout = ViewBindings.findChildViewById(rootView, id);
        if (resolutionItemLayout == null) {
            break missingId;
        }

        id = R.id.resolutionSpinner;
        Spinner resolutionSpinner = ViewBindings.findChildViewById(rootView, id);
        if (resolutionSpinner == null) {
            break missingId;
        }

        id = R.id.restartSrsAction;
        TextView restartSrsAction = ViewBindings.findChildViewById(rootView, id);
        if (restartSrsAction == null) {
            break missingId;
        }

        id = R.id.safeRebootAction;
        TextView safeRebootAction = ViewBindings.findChildViewById(rootView, id);
        if (safeRebootAction == null) {
            break missingId;
        }

        id = R.id.shortcutAction;
        TextView shortcutAction = ViewBindings.findChildViewById(rootView, id);
        if (shortcutAction == null) {
            break missingId;
        }

        id = R.id.shortcutLayout;
        LinearLayout shortcutLayout = ViewBindings.findChildViewById(rootView, id);
        if (shortcutLayout == null) {
            break missingId;
        }

        id = R.id.showMore;
        // showMore and lineOfShowMore are separate ids, each checked in turn, so either can be the
        // one reported.
        FrameLayout showMore = ViewBindings.findChildViewById(rootView, id);
        if (showMore == null) {
            break missingId;
        }

        id = R.id.titleAccount;
        TextView titleAccount = ViewBindings.findChildViewById(rootView, id);
        if (titleAccount == null) {
            break missingId;
        }

        id = R.id.titleActivity;
        TextView titleActivity = ViewBindings.findChildViewById(rootView, id);
        if (titleActivity == null) {
            break missingId;
        }

        id = R.id.titleDeviceName;
        TextView titleDeviceName = ViewBindings.findChildViewById(rootView, id);
        if (titleDeviceName == null) {
            break missingId;
        }

        id = R.id.titleGroup;
        TextView titleGroup = ViewBindings.findChildViewById(rootView, id);
        if (titleGroup == null) {
            break missingId;
        }

        id = R.id.titleHistory;
        TextView titleHistory = ViewBindings.findChildViewById(rootView, id);
        if (titleHistory == null) {
            break missingId;
        }

        id = R.id.titleIp;
        TextView titleIp = ViewBindings.findChildViewById(rootView, id);
        if (titleIp == null) {
            break missingId;
        }

        id = R.id.titleLanIp;
        TextView titleLanIp = ViewBindings.findChildViewById(rootView, id);
        if (titleLanIp == null) {
            break missingId;
        }

        id = R.id.titleLegacy;
        TextView titleLegacy = ViewBindings.findChildViewById(rootView, id);
        if (titleLegacy == null) {
            break missingId;
        }

        id = R.id.titleOsVersion;
        TextView titleOsVersion = ViewBindings.findChildViewById(rootView, id);
        if (titleOsVersion == null) {
            break missingId;
        }

        id = R.id.titleQuic;
        TextView titleQuic = ViewBindings.findChildViewById(rootView, id);
        if (titleQuic == null) {
            break missingId;
        }

        id = R.id.titleResolution;
        TextView titleResolution = ViewBindings.findChildViewById(rootView, id);
        if (titleResolution == null) {
            break missingId;
        }

        id = R.id.titleStatus;
        TextView titleStatus = ViewBindings.findChildViewById(rootView, id);
        if (titleStatus == null) {
            break missingId;
        }

        id = R.id.titleUser;
        TextView titleUser = ViewBindings.findChildViewById(rootView, id);
        if (titleUser == null) {
            break missingId;
        }

        id = R.id.titleVersion;
        TextView titleVersion = ViewBindings.findChildViewById(rootView, id);
        if (titleVersion == null) {
            break missingId;
        }

        id = R.id.toolbarLayout;
        // Stored later as both toolbarLayout and appBar.
        AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (toolbarLayout == null) {
            break missingId;
        }

        id = R.id.update;
        TextView update = ViewBindings.findChildViewById(rootView, id);
        if (update == null) {
            break missingId;
        }

        id = R.id.updateStatus;
        ImageView updateStatus = ViewBindings.findChildViewById(rootView, id);
        if (updateStatus == null) {
            break missingId;
        }

        id = R.id.updatingProgress;
        ProgressBar updatingProgress = ViewBindings.findChildViewById(rootView, id);
        if (updatingProgress == null) {
            break missingId;
        }

        id = R.id.valueAccount;
        TextView valueAccount = ViewBindings.findChildViewById(rootView, id);
        if (valueAccount == null) {
            break missingId;
        }

        id = R.id.valueActivity;
        TextView valueActivity = ViewBindings.findChildViewById(rootView, id);
        if (valueActivity == null) {
            break missingId;
        }

        id = R.id.valueDeviceName;
        TextView valueDeviceName = ViewBindings.findChildViewById(rootView, id);
        if (valueDeviceName == null) {
            break missingId;
        }

        id = R.id.valueGroup;
        TextView valueGroup = ViewBindings.findChildViewById(rootView, id);
        if (valueGroup == null) {
            break missingId;
        }

        id = R.id.valueHistory;
        TextView valueHistory = ViewBindings.findChildViewById(rootView, id);
        if (valueHistory == null) {
            break missingId;
        }

        id = R.id.valueIp;
        TextView valueIp = ViewBindings.findChildViewById(rootView, id);
        if (valueIp == null) {
            break missingId;
        }

        id = R.id.valueLanIp;
        TextView valueLanIp = ViewBindings.findChildViewById(rootView, id);
        if (valueLanIp == null) {
            break missingId;
        }

        id = R.id.valueLanIpDetail;
        // Stored later as both valueLanIpDetail and ipAddress.
        TextView valueLanIpDetail = ViewBindings.findChildViewById(rootView, id);
        if (valueLanIpDetail == null) {
            break missingId;
        }

        id = R.id.valueOsVersion;
        TextView valueOsVersion = ViewBindings.findChildViewById(rootView, id);
        if (valueOsVersion == null) {
            break missingId;
        }

        id = R.id.valueStatus;
        TextView valueStatus = ViewBindings.findChildViewById(rootView, id);
        if (valueStatus == null) {
            break missingId;
        }

        id = R.id.valueUser;
        TextView valueUser = ViewBindings.findChildViewById(rootView, id);
        if (valueUser == null) {
            break missingId;
        }

        id = R.id.valueVersion;
        TextView valueVersion = ViewBindings.findChildViewById(rootView, id);
        if (valueVersion == null) {
            break missingId;
        }

        id = R.id.vaultAction;
        TextView vaultAction = ViewBindings.findChildViewById(rootView, id);
        if (vaultAction == null) {
            break missingId;
        }

        // This id and the three after it are only tested for presence and the found view is
        // discarded; the constructor fetches them again, so these checks are what make
        // expandButton, quicHint, quicUnsupportedText and resolutionLayout non-null.
        id = R.id.expand_button;
        if (ViewBindings.findChildViewById(rootView, id) == null) {
            break missingId;
        }

        // Its presence check is what lets the constructor's lookup for quicHint succeed.
        id = R.id.quic_hint;
        if (ViewBindings.findChildViewById(rootView, id) == null) {
            break missingId;
        }

        // Its presence check is what lets the constructor's lookup for quicUnsupportedText
        // succeed.
        id = R.id.quic_unsupported_text;
        if (ViewBindings.findChildViewById(rootView, id) == null) {
            break missingId;
        }

        // Its presence check is what lets the constructor's lookup for resolutionLayout succeed.
        id = R.id.resolution_layout;
        if (ViewBindings.findChildViewById(rootView, id) == null) {
            break missingId;
        }

        // Checked last, so it is reported only if every earlier id was found.
        id = R.id.wakeupComputer;
        Button wakeupComputer = ViewBindings.findChildViewById(rootView, id);
        if (wakeupComputer == null) {
            break missingId;
        }

        // The root is cast only after all lookups succeed; a root of another class throws
        // ClassCastException here. The argument order must match the constructor's parameter list.
        return new ComputerDetailBinding((CoordinatorLayout) rootView, basicInfoLayout, clearCredentialsAction, collapseToolbar, computerName, computerNote, deleteAction, detailInfoTitle, disconnectBtn, headLayout, headToolbar, iconComputer, iconView, learnMore, legacyItemLayout, legacySpinner, lineOfShowMore, normalRebootAction, quicItemLayout, quicSpinner, renameComputer, resolutionItemLayout, resolutionSpinner, restartSrsAction, safeRebootAction, shortcutAction, shortcutLayout, showMore, titleAccount, titleActivity, titleDeviceName, titleGroup, titleHistory, titleIp, titleLanIp, titleLegacy, titleOsVersion, titleQuic, titleResolution, titleStatus, titleUser, titleVersion, toolbarLayout, update, updateStatus, updatingProgress, valueAccount, valueActivity, valueDeviceName, valueGroup, valueHistory, valueIp, valueLanIp, valueLanIpDetail, valueOsVersion, valueStatus, valueUser, valueVersion, vaultAction, wakeupComputer);
        }
        // Reached only through a break. getResourceName returns the full name in
        // package:type/entry form, so the message identifies the missing view by its XML id, not
        // by its number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException with the resource name appended to the fixed prefix.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
