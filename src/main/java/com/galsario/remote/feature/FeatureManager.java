package com.galsario.remote.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.ServerFeatures;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.bean.feature.UserFeature;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the signed-in account's features and the user's own features. The login stores them per
 * account key ({@link #getFeatureStore()}); the current account's set is published on {@link #get()}.
 */
public class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    private final MutableLiveData<FeatureSet> featureLiveData = new MutableLiveData<>();
    private final FeatureStore featureStore = new FeatureStore();
    private volatile FeatureSet featureSet = FeatureSet.EMPTY;
    private volatile ServerFeatures serverFeatures = new ServerFeatures();
    private volatile UserFeature userFeature = new UserFeature(Collections.emptyMap(), null, null, 0, false);
    private volatile TaskHandle.DefaultTaskHandle.Factory<?> taskHandleFactory;
    private volatile Listener listener;

    /** Told each time the current feature set changes. */
    public interface Listener {
        void onFeatureSetChanged(FeatureSet features);
    }

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    /** Wraps the feature queries' tasks. */
    public FeatureManager setTaskHandleFactory(TaskHandle.DefaultTaskHandle.Factory<?> factory) {
        taskHandleFactory = factory;
        return this;
    }

    public TaskHandle.DefaultTaskHandle.Factory<?> getTaskHandleFactory() {
        return taskHandleFactory;
    }

    public FeatureManager setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public LiveData<FeatureSet> get() {
        return featureLiveData;
    }

    @NonNull
    public FeatureSet getFeatureSet() {
        return featureSet;
    }

    public FeatureSet.License getLicense() {
        return featureSet.getLicense();
    }

    @NonNull
    public UserFeature getUserFeature() {
        return userFeature;
    }

    public void setUserFeature(@NonNull UserFeature feature) {
        userFeature = feature;
    }

    /** What the cloud service itself offers (relay, proxy, favorites). */
    @NonNull
    public ServerFeatures getServerFeatures() {
        return serverFeatures;
    }

    public void setServerFeatures(@NonNull ServerFeatures features) {
        serverFeatures = features;
    }

    public FeatureStore getFeatureStore() {
        return featureStore;
    }

    /** Makes the set current and tells the observers (from any thread). */
    public void setFeatureSet(@NonNull FeatureSet features) {
        featureSet = features;
        featureLiveData.postValue(features);
        final Listener l = listener;
        if (l != null) {
            l.onFeatureSetChanged(features);
        }
    }

    /**
     * The user's features arrive with the sign-in; a refresh publishes the current set again so
     * its observers re-check it.
     */
    public void refreshUserFeature(@Nullable FulongContext context) {
        featureLiveData.postValue(featureSet);
    }

    /** Forgets the current account's features (sign-out). */
    public void reset() {
        featureSet = FeatureSet.EMPTY;
        userFeature = new UserFeature(Collections.emptyMap(), null, null, 0, false);
        featureLiveData.postValue(null);
    }

    /** Feature sets kept per account key; the one of the account made current is published. */
    public class FeatureStore {
        private final Map<String, FeatureSet> byAccount = new HashMap<>();

        public synchronized AccountFeatures forAccount(String accountKey) {
            return new AccountFeatures(accountKey);
        }

        public synchronized void select(String accountKey) {
            FeatureSet set = byAccount.get(accountKey);
            setFeatureSet(set != null ? set : FeatureSet.EMPTY);
        }

        public class AccountFeatures {
            private final String accountKey;

            AccountFeatures(String accountKey) {
                this.accountKey = accountKey;
            }

            public FeatureSet get() {
                synchronized (FeatureStore.this) {
                    FeatureSet set = byAccount.get(accountKey);
                    return set != null ? set : FeatureSet.EMPTY;
                }
            }

            /** The numbered features the login reported for the account. */
            public void update(FulongFeaturesJson json) {
                final BitSet numbered = new BitSet();
                final Map<String, FeatureItem> items = new HashMap<>();
                if (json != null && json.getItems() != null) {
                    for (Map.Entry<String, FulongFeaturesJson.Item> e : json.getItems().entrySet()) {
                        final FulongFeaturesJson.Item i = e.getValue();
                        final FeatureItem item = new FeatureItem(i.code, i.value, i.teamId, i.enabled, i.available);
                        if (i.functions != null) for (Integer f : i.functions) item.addFunction(f);
                        if (i.roles != null) for (String r : i.roles) item.addRole(FeatureItem.Role.valueOf(r));
                        items.put(e.getKey(), item);
                    }
                }
                if (json != null && json.getFeatures() != null) {
                    for (Integer feature : json.getFeatures()) {
                        if (feature != null && feature >= 0) {
                            numbered.set(feature);
                        }
                    }
                }
                // the user's own features (SOS and its free sessions) come with the same answer
                setUserFeature(new UserFeature(items, null, null, json != null ? json.maxFreeSession : 0, json != null && json.sessionPerInvite));
                update(new FeatureSet(items, numbered, null, null));
            }

            /** Stores the account's set and makes this account current. */
            public void update(@NonNull FeatureSet features) {
                synchronized (FeatureStore.this) {
                    byAccount.put(accountKey, features);
                }
                setFeatureSet(features);
            }
        }
    }
}
