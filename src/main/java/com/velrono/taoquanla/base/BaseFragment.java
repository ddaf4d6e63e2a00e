/*
 * A base for the app's fragments that inflates the subclass layout once and keeps the root in
 * convertView, so any later onCreateView returns the same view and initViews and registerListener
 * run once per instance. initData is loaded lazily: it runs once, and only after the activity is
 * created and the fragment has been made visible through setUserVisibleHint. A loading dialog is
 * added as a child fragment by showBusy, which tracks the requested state in a flag; a request
 * made while the fragment is not resumed is stored and applied in onResume. It also provides
 * toasts, activity navigation, an empty-view placeholder and EasyPermissions callbacks.
 */
package com.velrono.taoquanla.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.ui.dialog.LoadingDialogFragment;
import com.velrono.taoquanla.util.Dlog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 统一管理fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    protected String TAG;
    protected Context mContext;
    protected Activity mActivity;
    protected View convertView;
    /**
     * Cache used by findView, keyed by view id; it is created together with convertView.
     */
    private SparseArray<View> mViews;
    //加载进度框
    protected LoadingDialogFragment loadingDialogFragment;
    /**
     * One Toast is kept and reused by both toast overloads.
     */
    private Toast toast;
    private boolean isBaseBackReset = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is the runtime subclass's simple name, so every subclass logs under its own name.
        TAG = getName();
        // Hook for subclasses; the arguments may be null if none were set.
        getBundle(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a loading request stored by showBusyDelay while paused. With nothing pending
        // this is showBusy(false), which closes a loading dialog that is still marked as shown.
        showBusy(mShowBusyDelay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set in onAttach, which runs before onCreateView, so hideKeyBoard can use it
        // here.
        hideKeyBoard();
        // When the view is recreated, the root inflated the first time is returned, so the views
        // keep their state and listeners are not registered twice.
        if (convertView == null) {
            mViews = new SparseArray<>();
            convertView = inflater.inflate(getLayoutID(), container, false);
            initViews();
            registerListener();
            registerEmptyClickListener();
        }
        return convertView;
    }

    /**
     * 重新为fragment加载参数。
     */
    protected void getBundle(Bundle bundle) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept for toasts and intents. The cast needs the host context
        // to be an Activity.
        mContext = context.getApplicationContext();
        mActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before lazyLoad so a fragment that was made visible before its views
        // existed loads now.
        isInitView = true;
        lazyLoad();
    }

    //是否显示界面
    protected boolean isVisible;
    //是否初始化界面
    protected boolean isInitView;
    //是否第一次加载
    protected boolean isFirstLoad = true;

    /**
     * 懒加载
     */
    protected void lazyLoad() {
        // All three must hold. Example: setUserVisibleHint(true) arrives before onActivityCreated,
        // so isVisible is true, isInitView is false, and the method returns; then
        // onActivityCreated sets isInitView and initData runs. isVisible starts false, so initData
        // never runs unless setUserVisibleHint(true) is called.
        if (!isFirstLoad || !isInitView || !isVisible) {
            return;
        }
        initData();
        // Cleared after initData so later visibility changes do not load again.
        isFirstLoad = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            // onVisible is called only once the views exist, but onInvisible is called whatever
            // the state.
            if (isInitView) {
                onVisible();
            }
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 显示空内容显示图
     */
    protected void showEmptyView(boolean show) {
        // Default tip for the common failure case.
        showEmptyView(show, "加载失败，请点击刷新");
    }

    protected void setEmptyTip(String str) {
        TextView textView = getView(R.id.emptyTipTv);
        // A null or empty tip leaves the text that is already there.
        if (textView != null && !TextUtils.isEmpty(str)) {
            textView.setText(str);
        }
    }

    /**
     * 显示空内容显示图
     */
    protected void showEmptyView(boolean show, String tip) {
        // Layouts without an emptyView get null here, and the call does nothing.
        View v = getView(R.id.emptyView);
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                setEmptyTip(tip);
            }
        }
    }

    @Override
    public void onClick(View view) {
        viewsClick(view);
    }

    public void viewsClick(View view) {

    }

    /**
     * Runs once, during the first inflation, just as the other setup steps do.
     */
    private void registerEmptyClickListener() {
        View v = getView(R.id.emptyView);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyViewClick();
                }
            });
        }
    }

    /**
     * 点击空View回调
     */
    protected void onEmptyViewClick() {
        // By default tapping the empty view retries through request(), which subclasses override.
        request();
    }

    /**
     * 当页面可见时回调
     */
    protected void onVisible() {

    }

    /**
     * 当页面不可见时回调
     */
    protected void onInvisible() {

    }

    /**
     * 请求数据，需要的话就实现吧
     */
    protected void request() {

    }

    /**
     * Returns null before inflation. Found views are cached by id, and the unchecked cast fails at
     * the caller if E does not match the real view type.
     */
    protected <E extends View> E findView(int id) {
        if (convertView != null) {
            E tmp = (E) mViews.get(id);
            if (tmp == null) {
                tmp = convertView.findViewById(id);
                mViews.put(id, tmp);
            }
            return tmp;
        } else {
            return null;
        }
    }

    /**
     * 给view添加点击监听
     */
    protected <E extends View> void setOnClick(E view) {
        view.setOnClickListener(this);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        // peekDecorView does not create the decor view, so nothing happens if the window has no
        // decor yet.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 跳转
     */
    protected void jumpTo(Class<?> clazz) {
        // The intent is resolved first, so a class with no matching activity is skipped without
        // starting anything. The catch only logs.
        Intent intent = new Intent(mContext, clazz);
        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Dlog.E(getName(), "activity not found for " + clazz.getSimpleName());
            }
        }
    }

    /**
     * 跳转
     */
    protected void jumpTo(Class<?> clazz, Bundle bundle) {
        // The extras go in as one Bundle under the key "bundle", so the target reads them with
        // getBundleExtra("bundle").
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Dlog.E(getName(), "activity not found for " + clazz.getSimpleName());
            }
        }
    }

    /**
     * 跳转
     */
    protected void jumpTo(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with the same requestCode.
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Dlog.E(getName(), "activity not found for " + clazz.getSimpleName());
            }
        }
    }

    /**
     * 跳转
     */
    protected void jumpTo(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Dlog.E(getName(), "activity not found for " + clazz.getSimpleName());
            }
        }
    }

    /**
     * 初始化views
     */
    public abstract void initViews();

    /**
     * 注册事件
     */
    public abstract void registerListener();

    /**
     * 初始化
     */
    public abstract void initData();

    /**
     * Used for TAG and as the log tag when navigation fails.
     */
    protected String getName() {
        return getClass().getSimpleName();
    }


    protected String getName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * 弹出Toast消息,避免直接App里直接调用Toast
     */
    @SuppressLint("ShowToast")
    public void toast(String msg) {
        // One Toast is reused, so a quick second message replaces the text instead of queueing. If
        // showing throws, for example on a thread without a Looper, it is shown on the main thread.
        try {
            if (toast != null) {
                toast.setText(msg);
            } else {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Builds a fresh Toast on the main thread and replaces the stored one.
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }


    /**
     * @param resId Toast 消息的资源ID
     */
    protected void toast(@StringRes int resId) {
        // Same as toast(String) but takes a string resource id.
        try {
            if (toast != null) {
                toast.setText(resId);
            } else {
                toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * 从layout里找到view
     */
    protected <T extends View> T getView(int id) {
        // Needs convertView to be inflated. Unlike findView it does not check for null or cache
        // the result.
        return convertView.findViewById(id);
    }

    /**
     * 以指定的父容器作为根节点来获得子view
     *
     * @param parent 当前指定的容器
     * @param id     所要找的view的id
     */
    public <T extends View> T getView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 为view设置点击事件
     */
    protected void setOnClickListener(int... ids) {
        for (int id : ids) {
            // Every id must exist in the layout, because getView returns null for a missing one
            // and setOnClickListener would then be called on null.
            getView(id).setOnClickListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Dlog.E(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Dlog.E(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * 关闭加载窗口
     *
     * @return 始终为true
     */
    protected synchronized boolean closeLoadingDialogFragment() {
        // Every path returns true. Errors from dismiss are ignored, and the field is cleared so
        // the next showBusy builds a new dialog.
        if (loadingDialogFragment == null) {
            return true;
        }
        try {
            //判断当前Fragment是否关联有FragmentManager对象
            if (loadingDialogFragment.getFragmentManager() != null) {
                loadingDialogFragment.dismiss();
            }
        } catch (Exception ignore) {
        }
        loadingDialogFragment = null;
        return true;
    }

    /**
     * 关闭输入键盘
     */
    protected void closeSoftInput() {
        // Same approach as the dialog version, but getContext() is not checked for null and the
        // window token is not checked.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            View view = getView();
            if (null == view) {
                return;
            }

            View field = view.findFocus();
            if (field == null) {
                field = view;
            }

            if (field == null) {
                return;
            }
            imm.hideSoftInputFromWindow(field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Loading state waiting to be applied when the fragment next resumes.
     */
    private boolean mShowBusyDelay;//在resumed的时候显示loading

    /**
     * resumed 的时候显示loading
     */
    protected void showBusyDelay(boolean showBusy) {
        showBusyDelay(showBusy, "");
    }

    /**
     * 在resumed的时候显示loading
     */
    protected void showBusyDelay(boolean showBusy, String text) {
        // Only the flag is kept while not resumed, so the text is lost. onResume later calls
        // showBusy(true), which uses an empty text and a cancelable dialog. Calling
        // showBusyDelay(false) while paused clears a pending request.
        if (isResumed()) {
            showBusy(showBusy, true, text);
            mShowBusyDelay = false;
        } else {
            mShowBusyDelay = showBusy;
        }
    }

    /**
     * 是否正忙，默认可以Cancel
     */
    public boolean showBusy(boolean isbusy) {
        return showBusy(isbusy, true);
    }

    public boolean showBusy(boolean isbusy, boolean canCel) {
        return showBusy(isbusy, canCel, "");
    }

    /**
     * Returns true without doing anything when the requested state matches mShowBusy, and false
     * when detached. Example: showBusy(true) while paused sets the flag, resets it to false, and
     * returns false with no dialog shown.
     */
    public boolean showBusy(boolean isbusy, boolean canCel, String text) {
        mShowBusyDelay = false;

        if (isShowBusy() == isbusy) {
            return true;
        }

        if (this.getActivity() == null) {
            return false;
        }

        setShowBusy(isbusy);

        //如果显示
        if (isbusy) {
            //如果已经resumed
            if (isResumed()) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                // Any earlier loading fragment with the same tag is removed in the same
                // transaction, so the child manager holds only one.
                Fragment holdDialogFragment = getChildFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
                if (holdDialogFragment != null) {
                    fragmentTransaction.remove(holdDialogFragment);
                }
                LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(text);
                //设置返回键是否能取消
                loadingDialogFragment.setCancelable(canCel);
                fragmentTransaction.add(loadingDialogFragment, LoadingDialogFragment.class.getSimpleName());
                // commitAllowingStateLoss lets the commit go through even after the state has been
                // saved.
                fragmentTransaction.commitAllowingStateLoss();
                // Kept so closeLoadingDialogFragment can dismiss this exact dialog.
                this.loadingDialogFragment = loadingDialogFragment;
            } else {
                setShowBusy(false);
                return false;
            }
        } else {
            closeLoadingDialogFragment();
        }
        return true;
    }

    /**
     * Only showBusy and setShowBusy change this, so it holds the last request and not whether the
     * dialog is actually on screen.
     */
    private boolean mShowBusy;//是否正在显示loading

    protected void setShowBusy(boolean b) {
        mShowBusy = b;
    }

    protected boolean isShowBusy() {
        return mShowBusy;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0
     */
    public void backgroundAlpha(float bgAlpha) {
        // alpha ranges from 0.0, fully transparent, to 1.0, opaque, and applies to the whole
        // activity window. The fragment must be attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 结束加载或者刷新
     */
    public void stopSmartRefresh(SmartRefreshLayout smartRefreshLayout) {
        // Both finish calls are made, so whichever refresh or load-more is running stops.
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishLoadMore();
            smartRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog this fragment still marks as shown.
        showBusy(false);
    }

    /**
     * Removes a fragment tagged with the class's simple name from the activity's support manager.
     * It does nothing if the host is not a FragmentActivity or no fragment has that tag.
     */
    protected void removeDialogFragment(Class clzz) {
        if (mActivity instanceof FragmentActivity) {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
            Fragment fragment = ((FragmentActivity) mActivity).getSupportFragmentManager().findFragmentByTag(clzz.getSimpleName());
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Layout inflated once in onCreateView as convertView.
     */
    public abstract int getLayoutID();
}
