/*
 * Tests the search screen, where a keyword opens SearchResultActivity and joins a search history
 * shown as labels in a WarpLinearLayout. search types a keyword and clicks the search button;
 * labels joins the label texts with commas in child order. History outlives the screen: a screen
 * opened later in the same test shows what earlier searches left, and clearing it empties it for
 * later screens too.
 */
package com.velrono.taoquanla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velrono.taoquanla.ui.activity.SearchActivity;
import com.velrono.taoquanla.ui.activity.SearchResultActivity;
import com.velrono.taoquanla.view.WarpLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * The keyboard's search action is checked separately, through onEditorAction.
     */
    private static void search(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.searchEt)).setText(keyword);
        activity.findViewById(R.id.searchTv).performClick();
    }

    private static String labels(SearchActivity activity) {
        WarpLinearLayout labelWll = activity.findViewById(R.id.labelWll);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labelWll.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) labelWll.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    @Test
    public void keywordOpensResultsAndBlankIsRefused() {
        SearchActivity activity = open();
        // Input of spaces only is refused with a toast, and no activity is started.
        search(activity, "   ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        EditText searchEt = activity.findViewById(R.id.searchEt);
        // Surrounding spaces are trimmed both in the extra sent to the results screen and in the
        // history label.
        searchEt.setText(" 连衣裙 ");
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("连衣裙", started.getBundleExtra("bundle").getString("searchText"));
        assertEquals("连衣裙", labels(activity));
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicatesAndAtMostEleven() {
        SearchActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.clearHistoryTv).getVisibility());
        // After k1 to k12, the eleven-entry cap has dropped k1, the oldest. Searching k5 again
        // moves it to the front instead of adding a second label, giving k5,k12,...,k6,k4,k3,k2.
        for (int i = 1; i <= 12; i++) {
            search(activity, "k" + i);
        }
        search(activity, "k5");
        assertEquals("k5,k12,k11,k10,k9,k8,k7,k6,k4,k3,k2", labels(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearHistoryTv).getVisibility());

        SearchActivity reopened = open();
        assertEquals("k5,k12,k11,k10,k9,k8,k7,k6,k4,k3,k2", labels(reopened));
        WarpLinearLayout labelWll = reopened.findViewById(R.id.labelWll);
        // Child 3 is k10; clicking a label searches it and moves it to the front.
        labelWll.getChildAt(3).performClick();
        assertEquals("k10", shadowOf(reopened).getNextStartedActivity().getBundleExtra("bundle").getString("searchText"));
        assertEquals("k10,k5,k12,k11,k9,k8,k7,k6,k4,k3,k2", labels(reopened));

        reopened.findViewById(R.id.clearHistoryTv).performClick();
        assertEquals("", labels(reopened));
        assertEquals(View.GONE, reopened.findViewById(R.id.clearHistoryTv).getVisibility());
        // A screen opened after clearing shows no labels either, so clearing reaches the stored
        // history.
        assertEquals("", labels(open()));
    }

    @Test
    public void clearTextButtonShowsOnlyWithText() {
        SearchActivity activity = open();
        EditText searchEt = activity.findViewById(R.id.searchEt);
        View clear = activity.findViewById(R.id.clearSearchTextIv);
        assertEquals(View.GONE, clear.getVisibility());
        // Text made only of spaces counts as empty for the clear button.
        searchEt.setText("  ");
        assertEquals(View.GONE, clear.getVisibility());
        searchEt.setText("耳机");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clicking the button empties the text, and with no text left the button hides again.
        clear.performClick();
        assertEquals("", searchEt.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
