/*
 * Robolectric tests for two paths through MainActivity: searching the video list and opening the
 * about page. The first test clicks the search button before and after connecting to a local
 * template server. It then drives SearchActivity through its filter box and list, and hands the
 * chosen item back to MainActivity. The second test clicks the about entry in the navigation
 * header and checks the version text. Robolectric only records started activities, so each test
 * builds the next activity from the recorded intent.
 */
package com.zenlavio.sky.main;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavio.sky.R;
import com.zenlavio.sky.TestSupport;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search and about us.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAboutTest {

    @Test
    public void searchNarrowsByNameAndAPickGoesOnToTheRequest() throws Exception {
        // With _IP empty and no connection yet, the click must open a dialog and start no
        // activity.
        Constants._IP = "";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = main.getSupportActionBar().getCustomView().findViewById(R.id.search_click);
        search.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1));

        TestSupport.startTemplateServer();
        main.content = "127.0.0.1";
        main.connect();
        // The second click depends on isConnect, so the test waits for connect() to set it before
        // going on.
        TestSupport.idleUntil(() -> main.isConnect);
        search.performClick();
        // The search page is started for a result; this same intent is passed to receiveResult
        // below so the reply matches the request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        EditText input = (EditText) activity.findViewById(R.id.search_input);
        // Counts are checked straight after setText without idling, so the filter must apply at
        // once: here 2 of the 6 names contain the character.
        input.setText("日");
        assertEquals(2, list.getCount());
        assertEquals("生日快乐", ((VideoInfo) list.getItemAtPosition(0)).getName());
        assertEquals("海边日落", ((VideoInfo) list.getItemAtPosition(1)).getName());
        // An empty filter brings back all six entries.
        input.setText("");
        assertEquals(6, list.getCount());

        input.setText("城市");
        // Position 0 of the list filtered by "城市" must be the entry named 城市夜景, which becomes the
        // result extra "videoinfo".
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("城市夜景", ((VideoInfo) result.getSerializableExtra("videoinfo")).getName());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download));
        // Closes the connection that connect() opened so it does not outlive the test.
        main.socket.close();
    }

    @Test
    public void aboutUsShowsTheVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.my_about_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutUSActivity.class, intent).setup().get();
        // Relies on the about layout putting the version TextView first under the content root.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("2.0.6"));
    }
}
