/*
 * Robolectric tests of the feature manager singleton and of feature sets. One test stores a set
 * for an account and checks that it becomes current, is published to observers, and answers
 * feature, function, level and role queries. The other checks how isEnabled falls back for an
 * absent feature and that reset returns to the empty set. Because the manager is shared across
 * tests, tearDown resets it and drains the main looper after each test.
 */
package com.galsario.remote.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;

import java.util.BitSet;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class FeatureManagerTest {

    @After
    public void tearDown() {
        FeatureManager.getInstance().reset();
        shadowOf(Looper.getMainLooper()).idle(); // a post left pending here would hold back later tests' posts
    }

    @Test
    public void storedAccountSetBecomesCurrentAndIsPublished() {
        // 3 is the level that getFeatureLevel reports below; function 42 and role MEMBER are added
        // to the item afterwards.
        FeatureItem team = new FeatureItem(1, 3, 77L, true, true).addFunction(42).addRole(FeatureItem.Role.MEMBER);
        BitSet numbered = new BitSet();
        // Bit 51 lets hasFeature(int) find a feature by number, alongside the named map.
        numbered.set(51);
        FeatureSet set = new FeatureSet(Collections.singletonMap("business_team", team), numbered, null, null);

        AtomicReference<FeatureSet> seen = new AtomicReference<>();
        // observeForever needs no lifecycle owner, and seen keeps the last set published to it.
        FeatureManager.getInstance().get().observeForever(seen::set);
        // Only the store for account bob is updated. The manager's current set and its published
        // value are expected to follow from that single update.
        FeatureManager.getInstance().getFeatureStore().forAccount("bob").update(set);
        // Publication goes through the main looper, so it is drained before seen is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(set, seen.get());
        FeatureSet current = FeatureManager.getInstance().getFeatureSet();
        assertTrue(current.hasFeature("business_team"));
        assertTrue(current.hasFunction(42));
        assertTrue(current.hasFeature(51));
        assertEquals(3, current.getFeatureLevel("business_team"));
        assertTrue(current.getFeature("business_team").hasRole(FeatureItem.Role.MEMBER));
        assertSame(set, FeatureManager.getInstance().getFeatureStore().forAccount("bob").get());
    }

    @Test
    public void functionChecksNeedTheFeatureOnAndFallBackWhenItIsMissing() {
        // This item carries function 11, yet as the asserts show it does not count as enabled.
        // isAvailable still reports true, and the null level reads as 0.
        FeatureItem off = new FeatureItem(1, null, 0L, false, true).addFunction(11);
        FeatureSet set = new FeatureSet(Collections.singletonMap("business_team", off), null, null, null);
        // business_team is present but not enabled, so the result is false. support_team is
        // absent, so the third argument, true, comes back as the fallback.
        assertFalse(set.isEnabled("business_team", 11, true));
        assertTrue(set.isEnabled("support_team", 11, true));
        // isSosEnabled and hasFunction also treat 11 as unavailable, because the feature carrying
        // it is not enabled.
        assertFalse(set.isSosEnabled(11));
        assertFalse(set.hasFunction(11));
        assertTrue(set.getFeature("business_team").isAvailable());
        assertEquals(0, set.getFeatureLevel("business_team"));

        // A set installed directly must be dropped by reset back to FeatureSet.EMPTY, with the
        // license reporting disabled.
        FeatureManager.getInstance().setFeatureSet(set);
        FeatureManager.getInstance().reset();
        assertSame(FeatureSet.EMPTY, FeatureManager.getInstance().getFeatureSet());
        assertFalse(FeatureManager.getInstance().getLicense().isEnabled());
    }
}
