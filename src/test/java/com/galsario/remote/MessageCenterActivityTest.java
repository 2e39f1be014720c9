package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message center lists the account's cloud notices that the push channel announced. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void drawerOpensTheAccountsPushedMessages() throws Exception {
        ActivityController<MainActivity> main = SignedInMain.open();
        MainActivity a = main.get();
        MainActivityTest.openDrawer(a);
        a.findViewById(R.id.chat_message).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class, opened).setup();
        RecyclerView list = c.get().findViewById(R.id.message_list);
        SignedInMain.idle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(1, list.getAdapter().getItemCount()); // the pop-up one is not a notice
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, "Maintenance", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
