/*
 * Abstract base for the app's screens. onCreate fixes portrait orientation, records the instance
 * in two static registries and reads the "bundle" extra. It then inflates the subclass layout and
 * calls the subclass hooks in a set order, and registers a network receiver last. onDestroy undoes
 * the registration and releases the receiver. The static list keeps creation order and the
 * class-keyed map holds one instance per class; finishActivity and backTo walk them to close
 * screens. The jumpTo helpers pass arguments under the same "bundle" key that getBundle reads, and
 * the loading and empty-view helpers are also exposed to JavaScript.
 */
package com.velrono.taoquanla.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.receiver.NetBroadcastReceiver;
import com.velrono.taoquanla.ui.activity.MainActivity;
import com.velrono.taoquanla.ui.dialog.LoadingDialogFragment;
import com.velrono.taoquanla.util.Dlog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/** 描述：Activity基类 */
public abstract class BaseActivity extends AppCompatActivity
    implements NetBroadcastReceiver.NetEvent,
        View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

  /**
   * Set to the subclass's simple name at the start of onCreate and used as the log tag for
   * permission results.
   */
  protected String TAG;

  /**
   * Layout resource that onCreate inflates and sets as the content view; it must be valid before
   * initViews runs.
   */
  public abstract int getLayoutID();

  public abstract void initViews();

  public abstract void initData();

  /**
   * Optional hooks with empty defaults: initSDK runs before the layout is inflated,
   * registerListener runs after initViews, and request runs when the empty view is clicked.
   */
  protected void registerListener() {}

  protected void initSDK() {}

  protected void request() {}

  /**
   * Every live instance in creation order, appended in onCreate and removed in onDestroy; static,
   * so all screens in the process share it.
   */
  private static List<Activity> activities = new ArrayList<>();
  /**
   * At most one instance per class; a later instance of the same class replaces the earlier entry.
   */
  private static Map<Class<?>, Activity> activitiesMap = new HashMap<>();
  /**
   * Arguments passed by the jumpTo overloads, or null when the intent carried none.
   */
  public Bundle bundle;
  public Activity mActivity;
  public Context mContext;
  /**
   * Reused so that a new message replaces the text of the toast already shown instead of stacking
   * another one.
   */
  private Toast toast;

  public TextView emptyTipTv;
  /**
   * Last dialog created by showLoading; hideLoading clears it only when its dialog was showing.
   */
  protected LoadingDialogFragment loadingDialogFragment;

  /**
   * Inflated root of the content view, searched for focus by the keyboard helpers.
   */
  private View mView;
  public NetBroadcastReceiver.NetEvent event;

  protected NetBroadcastReceiver networkChangedReceiver;
  private View decorView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TAG = getName();
    // finish does not return from onCreate, so a duplicate launch closed here still runs the rest
    // of onCreate and is registered; onDestroy removes it again.
    preventCreateTwice();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    decorView = getWindow().getDecorView();
    // Registration happens before any subclass hook, so the screen is already in both registries
    // when initViews and initData run.
    activities.add(this);
    activitiesMap.put(getClass(), this);
    mContext = getApplicationContext();
    mActivity = this;
    event = this;
    // Reads the incoming arguments before initSDK and initViews, so both can use bundle.
    getBundle();
    initSDK();
    // The inflated layout is the content view, so closeSoftInput and showKeyboard look for focus in
    // the tree on screen.
    mView = LayoutInflater.from(mActivity).inflate(getLayoutID(), null);
    setContentView(mView);

    // Views are set up first, then the empty-view click, subclass listeners and data load, so each
    // step finds the views the earlier one prepared.
    initViews();
    registerEmptyClickListener();
    registerListener();
    initData();
    // Registered last; onDestroy unregisters it only when this field was set.
    registerNetReceiver();
  }

  /**
   * Override to read arguments differently; the default takes the Bundle that jumpTo stores under
   * "bundle".
   */
  protected void getBundle() {
    bundle = getIntent().getBundleExtra("bundle");
  }

  /**
   * Connectivity and Wi-Fi state changes reach this activity through the NetEvent interface.
   */
  private void registerNetReceiver() {
    networkChangedReceiver = new NetBroadcastReceiver(this);
    IntentFilter filter = new IntentFilter();
    //ConnectivityManager.CONNECTIVITY_ACTION
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    filter.addAction("android.net.wifi.STATE_CHANGE");
    registerReceiver(networkChangedReceiver, filter);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /** 非任务栈根部且由桌面图标启动时，关闭重复创建的页面 */
  private void preventCreateTwice() {
    // Example: the app is running with this screen above another, and the user taps the launcher
    // icon again. The new instance is not the task root and carries MAIN plus LAUNCHER, so it
    // finishes and the existing stack stays.
    if (!isTaskRoot()
        && getIntent().hasCategory("android.intent.category.LAUNCHER")
        && getIntent().getAction() != null
        && getIntent().getAction().equals("android.intent.action.MAIN")) {
      finish();
    }
  }

  /** 隐藏虚拟按键 */
  private void hideVirtualKey() {
    // On JELLY_BEAN and later the layout flags let content extend under the hidden navigation bar;
    // older versions only get the hide flag.
    int flags = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      flags |=
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    } else {
      flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Sticky immersive mode hides the bars again after a swipe briefly reveals them.
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    // 虚拟键存在的时候就隐藏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && checkDeviceHasNavigationBar()) {
      decorView.setSystemUiVisibility(flags);
    }
  }

  /**
   * Sets only the window's translucency flags; both flags exist from KITKAT on, so callers must
   * check the API level.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void highApiEffects() {
    //透明状态栏
    getWindow().getDecorView().setFitsSystemWindows(true);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    //透明导航栏
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }

  /** @function 判断是否存在NavigationBar */
  public boolean checkDeviceHasNavigationBar() {
    // Starts from the framework's resource default, which the system property below can override.
    Resources rs = getResources();
    int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
    boolean hasNavigationBar = false;
    if (id > 0) {
      hasNavigationBar = rs.getBoolean(id);
    }
    try {
      Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method m = systemPropertiesClass.getMethod("get", String.class);
      String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
      // A value of "1" means hardware keys and so no bar, and "0" forces a bar; any other value,
      // or a failed reflective call, keeps the resource value.
      if ("1".equals(navBarOverride)) {
        hasNavigationBar = false;
      } else if ("0".equals(navBarOverride)) {
        hasNavigationBar = true;
      }
    } catch (Exception e) {
      Dlog.E(getName(), e.toString());
    }
    return hasNavigationBar;
  }

  /** 跳转到下一页 */
  public void jumpTo(@NonNull Class<?> cls) {
    // Resolving first means a class missing from the manifest is logged instead of throwing
    // ActivityNotFoundException.
    Intent i = new Intent(mActivity, cls);
    ResolveInfo resolveInfo =
        getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo != null) {
      startActivity(i);
    } else {
      Dlog.E(getName(), "activity not found for " + cls.getSimpleName());
    }
  }

  /** 跳转到下一页 */
  public void jumpTo(@NonNull Class<?> cls, Bundle b) {
    Intent i = new Intent(mActivity, cls);
    // A null Bundle adds no extra, so the target's getBundle leaves bundle null.
    if (b != null) {
      i.putExtra("bundle", b);
    }
    ResolveInfo resolveInfo =
        getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo != null) {
      startActivity(i);
    } else {
      Dlog.E(getName(), "activity not found for " + cls.getSimpleName());
    }
  }

  /** 跳转到下一页 */
  public void jumpTo(@NonNull Class<?> cls, int code) {
    Intent i = new Intent(mActivity, cls);
    ResolveInfo resolveInfo =
        getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo != null) {
      // The result comes back to onActivityResult with this request code.
      startActivityForResult(i, code);
    } else {
      Dlog.E(getName(), "activity not found for " + cls.getSimpleName());
    }
  }

  /** 跳转到下一页 */
  public void jumpTo(@NonNull Class<?> cls, int code, Bundle b) {
    Intent i = new Intent(mActivity, cls);
    if (b != null) {
      i.putExtra("bundle", b);
    }
    ResolveInfo resolveInfo =
        getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo != null) {
      startActivityForResult(i, code);
    } else {
      Dlog.E(getName(), "activity not found for " + cls.getSimpleName());
    }
  }

  /**
   * Simple class name of the runtime subclass, used as the log tag.
   */
  protected String getName() {
    return getClass().getSimpleName();
  }

  protected String getName(Class<?> cls) {
    return cls.getSimpleName();
  }

  /** 显示短toast */
  @SuppressLint("ShowToast")
  public void toast(String msg) {
    try {
      // The first call creates the toast with the application context; later calls only replace
      // its text.
      if (toast != null) {
        toast.setText(msg);
      } else {
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
      }
      toast.show();
    } catch (Exception e) {
      // Reached when the calling thread has no Looper, which Toast requires: shown on the main one.
      new Handler(Looper.getMainLooper())
          .post(
              new Runnable() {
                @Override
                public void run() {
                  toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                  toast.show();
                }
              });
    }
  }

  /** 显示短toast */
  @SuppressLint("ShowToast")
  protected void toast(int msg) {
    try {
      if (toast != null) {
        toast.setText(msg);
      } else {
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
      }
      toast.show();
    } catch (Exception e) {
      // Same main-thread fallback as the String overload; here msg is a string resource id.
      new Handler(Looper.getMainLooper())
          .post(
              new Runnable() {
                @Override
                public void run() {
                  toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                  toast.show();
                }
              });
    }
  }

  /** 关闭以前的activity */
  public void finishActivity() {
    // Walks from the oldest screen and stops at the first MainActivity, so only screens created
    // before it are finished. finish only schedules destruction, so the list does not change
    // during the loop.
    for (Activity aty : activities) {
      if (aty.getClass().equals(MainActivity.class)) {
        break;
      }
      aty.finish();
    }
  }

  /** 返回到指定activity页面 */
  public static void backTo(Class<?> clazz) {
    // Example: with stack A, B, C, D, backTo(B) finishes D and then C from the top down and stops
    // at B, leaving A and B.
    int index = activities.size();
    // 找到已经存在的activity
    if (activitiesMap.get(clazz) != null) {
      for (int i = index - 1; i >= 0; i--) {
        if (!clazz.equals(activities.get(i).getClass())) {
          activities.get(i).finish();
        } else {
          break;
        }
      }
    } else {
      // The class has no map entry, so nothing is finished; the message is logged under the top
      // screen's name.
      Dlog.E(
          activities.get(index - 1).getClass().getSimpleName(),
          "activity not open for " + clazz.getSimpleName());
    }
  }

  @Override
  protected void onDestroy() {
    // Cleared first so that no further network callback is routed here.
    event = null;
    if (networkChangedReceiver != null) {
      unregisterReceiver(networkChangedReceiver);
    }
    hideLoading();
    hintKeyBoard();
    super.onDestroy();
    // Removal comes after super.onDestroy, so the screen stays in both registries during the
    // superclass teardown.
    activities.remove(this);
    activitiesMap.remove(getClass());
    // Another live instance of the same class, the newest last in the list, takes the entry back.
    for (Activity aty : activities) {
      if (aty.getClass() == getClass()) {
        activitiesMap.put(getClass(), aty);
      }
    }
  }

  /** 根据viewId查找view */
  public <T extends View> T getView(int viewId) {
    // The generic return lets callers assign to any View subtype without a cast; a wrong type
    // fails with ClassCastException at the assignment.
    return findViewById(viewId);
  }

  /** 根据指定视图和viewId查找view */
  public <T extends View> T getView(View parent, int viewId) {
    return parent.findViewById(viewId);
  }

  /** 根据layout和viewId查找view */
  public <T extends View> T getView(int layoutId, int viewId) {

    // Inflates a fresh, detached copy of the layout on each call, so the returned view is never
    // the one on screen.
    return LayoutInflater.from(mContext).inflate(layoutId, null).findViewById(viewId);
  }

  /** 设置视图数组的监听器 */
  protected void setOnClickListener(int... views) {
    // Each id must exist in the content view; clicks reach onClick(int) through onClick(View).
    for (int v : views) {
      getView(v).setOnClickListener(this);
    }
  }

  @JavascriptInterface
  public void showLoading(String message) {
    // A null or empty message becomes "", and the dialog is cancelable.
    showLoading(TextUtils.isEmpty(message) ? "" : message, true);
  }

  @JavascriptInterface
  public void showLoading(String message, boolean isCancelAble) {
    // Any loading dialog already added under the class-name tag is removed in the same
    // transaction, so at most one stays attached.
    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
    Fragment fragmentByTag =
        getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
    if (fragmentByTag != null) {
      beginTransaction.remove(fragmentByTag);
    }
    LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(message);
    loadingDialogFragment.setCancelable(isCancelAble);
    beginTransaction.add(loadingDialogFragment, LoadingDialogFragment.class.getSimpleName());
    // Allows a commit after state is saved, at the cost of losing the change if the activity is
    // restored.
    beginTransaction.commitAllowingStateLoss();

    this.loadingDialogFragment = loadingDialogFragment;
  }

  @JavascriptInterface
  public void showLoading() {
    showLoading("", true);
  }

  @JavascriptInterface
  public void hideLoading() {
    // Only a visible dialog is dismissed here; the tag-based removal below still detaches a
    // fragment whose dialog never showed.
    if ((loadingDialogFragment != null)
        && (loadingDialogFragment.getDialog() != null)
        && (loadingDialogFragment.getDialog().isShowing())) {
      loadingDialogFragment.dismiss();
      loadingDialogFragment = null;
    }
    removeDialogFragment(LoadingDialogFragment.class);
  }

  private void registerEmptyClickListener() {
    // Layouts without R.id.emptyView skip this step.
    View emptyView = getView(R.id.emptyView);
    if (emptyView == null) {
      return;
    }
    emptyView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onEmptyViewClick();
          }
        });
  }

  @JavascriptInterface
  public void setEmptyTip(String tipString) {
    // A null or empty tip leaves the current text in place.
    TextView emptyTipTv = getView(R.id.emptyTipTv);
    if ((emptyTipTv != null) && (!TextUtils.isEmpty(tipString))) {
      emptyTipTv.setText(tipString);
    }
  }

  /**
   * The default retry from the empty view reruns request; override it for other behavior.
   */
  public void onEmptyViewClick() {
    request();
  }
  /** 获得editview的字符串 */
  protected String getEtText(EditText view) {
    // Returns null for a null view and the trimmed text otherwise, so blank input becomes an empty
    // string.
    if (view == null) {
      return null;
    }
    return view.getText().toString().trim();
  }

  /** 点击回退 */
  public void goBack(View v) {
    // The signature suits android:onClick in layout XML; the view argument is ignored.
    finish();
  }

  /**
   * 当点击事件发生时调用， 用于处理常用的点击事件，如 view 的单击事件 Activity 的回退事件等
   *
   * @param viewId 点击事件作用的对象 view 的 id
   */
  public void onClick(int viewId) {}

  @Override
  public void onClick(View view) {
    // Forwards to the int overload so subclasses can switch on view ids.
    onClick(view.getId());
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // EasyPermissions handles the request result.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    // Both callbacks only log the request code and the number of permissions; subclasses override
    // them to act.
    Dlog.E(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
  }

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    Dlog.E(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
  }

  /** 主动隐藏软件盘 */
  protected void closeSoftInput() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }
    // Searches the inflated root rather than calling getCurrentFocus, and falls back to the root's
    // token when nothing has focus.
    View currentRootView = mView;
    if (currentRootView == null) {
      return;
    }
    View currentFocus = currentRootView.findFocus();
    imm.hideSoftInputFromWindow(
        (currentFocus != null ? currentFocus : currentRootView).getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /** 隐藏指定输入框的软键盘 */
  public void hideKeyBoard(EditText editText) {
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /** 主动隐藏软件盘 */
  public void hintKeyBoard() {
    InputMethodManager inputMethodManager =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // This also runs from onDestroy, so it must cope with no focused view; the token check covers
    // a view that is already detached.
    if (inputMethodManager.isActive() && getCurrentFocus() != null) {
      if (getCurrentFocus().getWindowToken() != null) {
        inputMethodManager.hideSoftInputFromWindow(
            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /** 主动显示软件盘 */
  public void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }
    View currentRootView = mView;
    if (currentRootView == null) {
      return;
    }
    View currentFocus = currentRootView.findFocus();
    View view = currentFocus != null ? currentFocus : currentRootView;
    if ((view == null) || (view.getWindowToken() == null)) {
      return;
    }
    // Focus moves to the root, and the keyboard is requested for the root rather than for the
    // focused child.
    currentRootView.setFocusable(true);
    currentRootView.setFocusableInTouchMode(true);
    currentRootView.requestFocus();
    imm.showSoftInput(currentRootView, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** 设置添加屏幕的背景透明度 */
  public void backgroundAlpha(float bgAlpha) {
    // Sets the alpha of the whole window: 1.0 is opaque and lower values make it more transparent.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = bgAlpha; // 0.0-1.0
    getWindow().setAttributes(lp);
  }

  @JavascriptInterface
  public void showEmptyView(boolean isVisible) {
    // Uses the default failure text that asks the user to tap to refresh.
    showEmptyView(isVisible, "加载失败，请点击刷新");
  }

  @JavascriptInterface
  public void showEmptyView(boolean isVisible, String info) {
    // Does nothing if the layout has no R.id.emptyView; the tip is set whether the view is shown
    // or hidden.
    View emptyView = getView(R.id.emptyView);
    if (emptyView != null) {
      emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      setEmptyTip(info);
    }
  }

  protected void removeDialogFragment(Class myFragmentClass) {
    // Fragments are found by the class's simple name, the same tag showLoading uses; nothing is
    // committed when none is attached.
    if (mActivity instanceof FragmentActivity) {
      FragmentTransaction beginTransaction =
          ((FragmentActivity) mActivity)
              .getSupportFragmentManager()
              .beginTransaction();
      Fragment fragmentByTag =
          ((FragmentActivity) mActivity)
              .getSupportFragmentManager()
              .findFragmentByTag(myFragmentClass.getSimpleName());
      if (fragmentByTag != null) {
        beginTransaction.remove(fragmentByTag);
        beginTransaction.commitAllowingStateLoss();
      }
    }
  }

  public void stopSmartRefresh(SmartRefreshLayout smartRefreshLayout){
    // Ends both the load-more and the refresh animation; a null layout is ignored.
    if (smartRefreshLayout != null) {
      smartRefreshLayout.finishLoadMore();
      smartRefreshLayout.finishRefresh();
    }
  }

  /**
   * The default ignores connectivity changes; override it to react to the receiver's callbacks.
   */
  @Override
  public void onNetChanged(boolean netEnable) {}
}
