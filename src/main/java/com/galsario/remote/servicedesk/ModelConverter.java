/*
 * Static helpers between the backend and the service-desk screens. JSON answers for channels,
 * sessions, session lists and calling cards become beans, and null input gives null or an empty
 * result as each method shows. The team id and the technician id come from the feature set through
 * teamFeature, which prefers support_team over business_team. applyFilter and sort change the
 * caller's session list in place: they filter with a SessionFilter plus the feature checks here,
 * then order by the sort chosen in a SessionListObservable.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

import com.galsario.fulong.json.FulongCallingCardJson;
import com.galsario.fulong.json.FulongCallingCardListJson;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongTechnicianJson;
import com.galsario.fulong.json.FulongChannelListJson;
import com.galsario.fulong.json.FulongSSListJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Backend answers to service-desk models, the user's service-desk team from the feature set, and
 * the filtering and sorting of the session list.
 */
public final class ModelConverter {
    /**
     * Blocks instantiation; every member is static.
     */
    private ModelConverter() {
    }

    /** support_team when enabled, else business_team when available. */
    @Nullable
    private static FeatureItem teamFeature(@Nullable FeatureSet features) {
        if (features == null) {
            return null;
        }
        // support_team wins only when it is enabled. A present but disabled support_team falls
        // through to business_team, which only needs to be available.
        FeatureItem item = features.getFeature("support_team");
        if (item != null && item.isEnabled()) {
            return item;
        }
        item = features.getFeature("business_team");
        return item != null && item.isAvailable() ? item : null;
    }

    /** The team whose channels are listed. */
    /** True when the policy names a WebSocket address for push events. */
    public static boolean isWssEnabled(@Nullable com.galsario.remote.service.policy.PolicyHolder holder) {
        // A null holder, or a policy without a WebSocket section, gives false.
        final com.galsario.remote.service.policy.PolicyInfo info = holder == null ? null : holder.getWebSocketPolicy();
        return info != null && info.webSocketAddress != null && !info.webSocketAddress.isEmpty();
    }

    public static int toQuery(@Nullable FeatureSet features) {
        FeatureItem item = teamFeature(features);
        // Gives 0 when neither team feature applies; the cast narrows the team id to int.
        return item == null ? 0 : (int) item.getTeamId();
    }

    public static int getChannelType(@Nullable FeatureSet features) {
        // Returns the same team id as toQuery.
        return toQuery(features);
    }

    /** The signed-in technician's id in the team (the screens' selfId). */
    public static int getCategory(@Nullable FeatureSet features) {
        FeatureItem item = teamFeature(features);
        // A null value also gives 0, so an absent boxed value is never unboxed.
        return item == null || item.getValue() == null ? 0 : item.getValue();
    }

    public static ChannelBean toChannel(@Nullable FulongChannelJson json) {
        if (json == null) {
            return null;
        }
        List<Technician> technicians = new ArrayList<>();
        // Missing technicians give an empty list, and a missing permission gives a null
        // Capability.
        if (json.technicians != null) {
            for (FulongTechnicianJson t : json.technicians) {
                technicians.add(new Technician.TechnicianBuilder().setJson(t).build());
            }
        }
        return new ChannelBean(json.getId(), json.getName(), json.getCard(), json.special, json.hidden, json.sessionCount,
                json.online, json.unread, json.permission == null ? null : new Capability(json.permission), technicians);
    }

    public static List<ChannelBean> toChannelList(@Nullable FulongChannelListJson json) {
        List<ChannelBean> list = new ArrayList<>();
        if (json != null && json.getChannels() != null) {
            for (FulongChannelJson channel : json.getChannels()) {
                // A null channel entry becomes a null element here, because toChannel returns null
                // for it.
                list.add(toChannel(channel));
            }
        }
        return list;
    }

    public static SupportSession toSupportSession(@Nullable FulongSupportSessionJson json) {
        return json == null ? null : SupportSession.fromJson(json);
    }

    /**
     * Unlike toSupportSession, this passes its input straight to SupportSession.fromJson with no
     * null check.
     */
    public static SupportSession toSession(FulongSupportSessionJson json) {
        return SupportSession.fromJson(json);
    }

    public static CallingCardModel toSsListModel(@Nullable FulongSSListJson json) {
        // Always returns a model, which is empty when the answer or its lists are absent.
        CallingCardModel model = new CallingCardModel();
        if (json != null && json.getSessions() != null) {
            for (FulongSupportSessionJson session : json.getSessions()) {
                model.addSession(SupportSession.fromJson(session));
            }
        }
        if (json != null && json.getChannels() != null) {
            for (FulongChannelJson channel : json.getChannels()) {
                model.channels.add(toChannel(channel));
            }
        }
        // Runs after both loops because getChannelName looks names up in model.channels, which
        // only the second loop fills.
        for (SupportSession session : model.sessions) session.setChannelName(model.getChannelName(session.getChannelId()));
        return model;
    }

    public static List<CallingCard> toCallingCards(@Nullable FulongCallingCardListJson json) {
        List<CallingCard> cards = new ArrayList<>();
        if (json != null && json.getCards() != null) {
            for (FulongCallingCardJson card : json.getCards()) {
                cards.add(CallingCard.fromJson(card));
            }
        }
        return cards;
    }

    /** A link shown to the user, with a scheme: "example.org/x" gives "https://example.org/x". */
    public static String formatUrl(@Nullable String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.contains("://") ? url : "https://" + url;
    }

    /**
     * Whether the session has the filter's feature: 0 assigned to account, 1 came through a
     * calling card, 2 has support-form answers, 3 came from an integration.
     */
    private static boolean hasFeature(SupportSession session, int feature, @Nullable String account) {
        switch (feature) {
            case 0:
                // The email is compared ignoring case; with no account, feature 0 never matches.
                return account != null && account.equalsIgnoreCase(session.getAssigneeEmail());
            case 1:
                return session.getCardName() != null && !session.getCardName().isEmpty();
            case 2:
                return session.getCustomFieldBeans() != null && !session.getCustomFieldBeans().isEmpty();
            case 3:
                return session.getSourceName() != null && !session.getSourceName().isEmpty();
            default:
                return false;
        }
    }

    /** Removes the sessions the filter rejects, then sorts the rest. */
    public static void applyFilter(List<SupportSession> sessions, SessionFilter filter, @Nullable String account,
                                   SessionListObservable sorter) {
        // Removing through the iterator deletes in place without a
        // ConcurrentModificationException.
        for (Iterator<SupportSession> it = sessions.iterator(); it.hasNext(); ) {
            SupportSession session = it.next();
            boolean keep = filter.matches(session);
            // Selected features are OR'ed. A session that passes matches is kept if it has at
            // least one of them, and ids outside 0 to 3 never count.
            if (keep && !filter.features.isEmpty()) {
                boolean any = false;
                for (int feature : filter.features) {
                    any |= hasFeature(session, feature, account);
                }
                keep = any;
            }
            if (!keep) {
                it.remove();
            }
        }
        sort(sessions, sorter);
    }

    public static void sort(List<SupportSession> sessions, SessionListObservable sorter) {
        Comparator<SupportSession> comparator;
        // SORT_BY_STATE and any unknown sortBy both use BY_STATE.
        switch (sorter.getSortBy()) {
            case SessionListObservable.SORT_BY_NAME:
                comparator = SupportSession.BY_NAME;
                break;
            case SessionListObservable.SORT_BY_OS:
                comparator = SupportSession.BY_SERVER_OS;
                break;
            case SessionListObservable.SORT_BY_STATUS:
                comparator = SupportSession.BY_STATUS_TEXT;
                break;
            default:
                comparator = SupportSession.BY_STATE;
                break;
        }
        // Only SORT_DESCENDING reverses the order; any other sortWay sorts ascending.
        if (sorter.getSortWay() == SessionListObservable.SORT_DESCENDING) {
            comparator = Collections.reverseOrder(comparator);
        }
        // Collections.sort is stable, so sessions with equal keys keep the order they had before
        // the sort.
        Collections.sort(sessions, comparator);
    }
}
