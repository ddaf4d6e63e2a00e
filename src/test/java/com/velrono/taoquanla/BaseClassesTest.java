/*
 * Robolectric tests that drive the shared base classes through small subclasses. HostActivity
 * extends SearchActivity and LazyFragment extends BaseFragment, and each records its callbacks in
 * an events list that the tests compare with expected sequences. The tests cover the connectivity
 * callback, showing the keyboard, and splitting permission results into granted and denied lists.
 * They also cover running initData once when a fragment is both attached and visible, the busy
 * dialog, and row binding in the list and recycler adapters.
 */
package com.velrono.taoquanla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrono.taoquanla.base.BaseFragment;
import com.velrono.taoquanla.base.CommonListViewHolder;
import com.velrono.taoquanla.base.CommonListviewAdapter;
import com.velrono.taoquanla.base.CommonRecyclerAdapter;
import com.velrono.taoquanla.base.CommonRecyclerHolder;
import com.velrono.taoquanla.ui.activity.SearchActivity;
import com.velrono.taoquanla.ui.dialog.LoadingDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each test builds its own activity through host(), so event lists start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    /**
     * Overrides only the callbacks it records, so events holds what the base activity dispatched,
     * in order.
     */
    public static class HostActivity extends SearchActivity {
        final List<String> events = new ArrayList<>();

        @Override
        public void onNetChanged(boolean netEnable) {
            events.add("net " + netEnable);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            events.add("granted " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            events.add("denied " + perms);
        }
    }

    /**
     * Minimal fragment that reuses the loading dialog layout; only initData and the permission
     * callbacks leave a trace.
     */
    public static class LazyFragment extends BaseFragment {
        final List<String> events = new ArrayList<>();

        @Override
        public int getLayoutID() {
            return R.layout.dialog_loading;
        }

        @Override
        public void initViews() {
        }

        @Override
        public void registerListener() {
        }

        @Override
        public void initData() {
            events.add("initData");
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            events.add("granted " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            events.add("denied " + perms);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start, resume and visible, so the activity is on screen when a test
     * begins.
     */
    private static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static LazyFragment attach(HostActivity activity, LazyFragment fragment) {
        // commitNow adds the fragment synchronously, so its view and lifecycle have run by the
        // time this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void connectivityBroadcastReportsCurrentState() {
        HostActivity activity = host();
        // The first broadcast finds the default active network connected, giving net true;
        // clearing the active network then gives net false.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the looper is idled before the events
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("net true", "net false"), activity.events);
    }

    @Test
    public void keyboardShowsOnTheScreensOwnViews() {
        HostActivity activity = host();
        // Passes only if showKeyboard asks the input method manager to show the soft input.
        activity.showKeyboard();
        assertTrue(shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void permissionResultsReachGrantedAndDenied() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        HostActivity activity = host();
        // Results pair with permissions by index, so CAMERA lands in granted and READ_CONTACTS in
        // denied, each as a one-item list.
        activity.onRequestPermissionsResult(7, perms, results);
        List<String> expected = Arrays.asList("granted [" + perms[0] + "]", "denied [" + perms[1] + "]");
        assertEquals(expected, activity.events);
        LazyFragment fragment = attach(activity, new LazyFragment());
        // The fragment's own handler must give the same split.
        fragment.onRequestPermissionsResult(7, perms, results);
        assertEquals(expected, fragment.events);
    }

    @Test
    public void fragmentInitDataRunsOnceWhenAttachedAndVisible() {
        HostActivity activity = host();
        LazyFragment fragment = attach(activity, new LazyFragment());
        // The fragment is attached but not yet marked visible, so initData must not have run.
        assertEquals(0, fragment.events.size());
        // Turning visibility off and on again must not repeat initData.
        fragment.setUserVisibleHint(true);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals(Collections.singletonList("initData"), fragment.events);

        LazyFragment visibleFirst = new LazyFragment();
        // Marked visible before it is attached, so initData waits until the fragment is added.
        visibleFirst.setUserVisibleHint(true);
        assertEquals(0, visibleFirst.events.size());
        attach(activity, visibleFirst);
        assertEquals(Collections.singletonList("initData"), visibleFirst.events);

        // showBusy(true) returns true here and adds LoadingDialogFragment under its simple class
        // name; running the pending transactions makes it findable.
        assertTrue(fragment.showBusy(true));
        fragment.getChildFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
        assertTrue(loading.getDialog().isShowing());
        fragment.showBusy(false);
        // The looper is idled so that any posted dismissal runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.getDialog() != null && loading.getDialog().isShowing());
    }

    @Test
    public void adaptersBindRowsThroughHolders() {
        HostActivity activity = host();
        FrameLayout parent = new FrameLayout(activity);
        CommonListviewAdapter<String> listAdapter = new CommonListviewAdapter<String>(activity,
                Arrays.asList("a", "b"), R.layout.dialog_loading) {
            @Override
            public void setContent(CommonListViewHolder holder, List<String> ts, int position) {
                holder.setText(R.id.loadingMessageTv, ts.get(position));
            }
        };
        // A null convertView inflates a new row; handing that row back for position 1 must reuse
        // it and rebind its text.
        View row = listAdapter.getView(0, null, parent);
        assertEquals("a", ((TextView) row.findViewById(R.id.loadingMessageTv)).getText().toString());
        assertSame(row, listAdapter.getView(1, row, parent));
        assertEquals("b", ((TextView) row.findViewById(R.id.loadingMessageTv)).getText().toString());

        List<String> binds = new ArrayList<>();
        CommonRecyclerAdapter<String> recyclerAdapter = new CommonRecyclerAdapter<String>(activity,
                Collections.singletonList("x"), R.layout.dialog_loading) {
            @Override
            public void bindData(CommonRecyclerHolder holder, String data) {
                binds.add("full " + data);
            }

            @Override
            public void bindData(CommonRecyclerHolder holder, String data, List<Object> payloads) {
                binds.add("part " + payloads);
            }
        };
        CommonRecyclerHolder holder = recyclerAdapter.onCreateViewHolder(parent, 0);
        // An empty payload list must go to the full bindData, and a non-empty one to the partial
        // overload with the payloads as given.
        recyclerAdapter.onBindViewHolder(holder, 0, Collections.emptyList());
        recyclerAdapter.onBindViewHolder(holder, 0, Collections.singletonList("change"));
        assertEquals(Arrays.asList("full x", "part [change]"), binds);
    }
}
