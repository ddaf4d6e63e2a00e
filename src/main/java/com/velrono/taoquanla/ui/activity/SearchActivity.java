/*
 * Search entry screen: it keeps a keyword history both as label views in a wrapping layout and as
 * one comma-joined string in shared preferences, newest first. Every search goes through
 * beforeSearch, whether it comes from the search button, the keyboard search action or a tapped
 * label. beforeSearch validates the keyword, moves it to the front, trims the list and rewrites
 * the stored string, and then SearchResultActivity opens with the keyword. Clearing the history
 * empties both the labels and the stored value.
 */
package com.velrono.taoquanla.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.BaseActivity;
import com.velrono.taoquanla.util.DisplayUtil;
import com.velrono.taoquanla.util.SPUtils;
import com.velrono.taoquanla.util.ToastUtil;
import com.velrono.taoquanla.view.WarpLinearLayout;

public class SearchActivity extends BaseActivity {

    /**
     * Preferences key for the comma-joined history, for example "shoes,bag" with the latest
     * keyword first.
     */
    private static final String SP_KEY_SEARCH_KEY = "searchHistory";

    private EditText searchEt;
    private ImageView clearSearchTextIv;
    private WarpLinearLayout labelWll;
    private TextView clearHistoryTv;

    @Override
    public void initViews() {
        searchEt = findViewById(R.id.searchEt);
        clearSearchTextIv = findViewById(R.id.clearSearchTextIv);
        labelWll = findViewById(R.id.labelWll);
        clearHistoryTv = findViewById(R.id.clearHistoryTv);
    }

    @Override
    protected void registerListener() {
        setOnClickListener(R.id.clearSearchTextIv, R.id.searchTv, R.id.clearHistoryTv);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of spaces counts as empty, so the clear icon stays hidden for it.
                if (!TextUtils.isEmpty(s) && s.toString().trim().length() > 0) {
                    clearSearchTextIv.setVisibility(View.VISIBLE);
                } else {
                    clearSearchTextIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Other editor actions return false so the default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    toSearchResult();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // Focus is requested before showKeyboard so that the keyboard opens for this field.
        searchEt.requestFocus();
        getHistory();
        showOrHideClearHistoryBtn();
        showKeyboard();
    }

    private void getHistory() {
        String oldHistory = SPUtils.getInstance(mContext).getString(SP_KEY_SEARCH_KEY, null);
        if (!TextUtils.isEmpty(oldHistory)) {
            // Labels are rebuilt in stored order, so the newest keyword appears first.
            for (String old : oldHistory.split(",")) {
                TextView textView = createSearchHistoryLabel(old);
                labelWll.addView(textView);
            }
        }
    }

    @Override
    public void onClick(int viewID) {
        switch (viewID) {
            case R.id.searchTv:
                toSearchResult();
                break;
            case R.id.clearSearchTextIv:
                searchEt.setText("");
                break;
            case R.id.clearHistoryTv:
                // Both the views and the stored key are cleared, so the history does not come back
                // on the next visit.
                labelWll.removeAllViews();
                SPUtils.getInstance(mContext).remove(SP_KEY_SEARCH_KEY);
                clearHistoryTv.setVisibility(View.GONE);
                break;
        }
    }

    private boolean beforeSearch() {
        String keyword = searchEt.getText().toString().trim();
        // The keyword is trimmed first, so input made only of spaces is rejected with a toast and
        // nothing is stored.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showShort(mContext, "请输入搜索关键字");
            return false;
        }
        removeSameKeyword(keyword);//移除相同的历史记录
        // The list is trimmed before the new label is added, so it settles at 11 labels: with 11,
        // the oldest is dropped to leave 10, and the new one makes 11 again.
        if (labelWll.getChildCount() > 10) {
            labelWll.removeViewAt(labelWll.getChildCount() - 1);
        }
        final TextView textView = createSearchHistoryLabel(keyword);
        labelWll.addView(textView, 0);//将新的textView添加到第一个位置
        resetLocalHistory();
        showOrHideClearHistoryBtn();
        return true;
    }

    private TextView createSearchHistoryLabel(final String searchText) {
        TextView textView = new TextView(mContext);
        int padding = DisplayUtil.dp2px(mContext, 10);
        // Vertical padding is half of the horizontal 10 dp, by integer division of the pixel
        // value.
        int paddingTopBottom = padding / 2;
        textView.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.black1));
        textView.setBackgroundResource(R.drawable.shape_search_label);
        textView.setSingleLine(true);
        textView.setText(searchText);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a label runs the search again, and beforeSearch moves that keyword to
                // the front.
                searchEt.setText(searchText);
                searchEt.setSelection(searchText.length());//光标置后
                toSearchResult();
            }
        });
        return textView;
    }

    private void removeSameKeyword(String keyword) {
        // Compares trimmed label text with the already-trimmed keyword, from the last label so a
        // removal shifts no label still to be checked.
        for (int i = labelWll.getChildCount() - 1; i >= 0; i--) {
            final TextView oldTextView = (TextView) labelWll.getChildAt(i);
            final String oldKeyword = oldTextView.getText().toString().trim();
            if (keyword.equals(oldKeyword)) {
                labelWll.removeView(oldTextView);
            }
        }
    }

    private void resetLocalHistory() {
        StringBuilder historyBuilder = new StringBuilder();
        // The stored string is rewritten after every label, so the last write holds all labels
        // joined by commas in view order. With no labels nothing is written and the old value
        // remains.
        for (int i = 0; i < labelWll.getChildCount(); i++) {
            final TextView textView = (TextView) labelWll.getChildAt(i);
            final String oldKeyword = textView.getText().toString().trim();
            if (i != 0) {
                historyBuilder.append(",");
            }
            historyBuilder.append(oldKeyword);
            if (!TextUtils.isEmpty(historyBuilder.toString())) {
                SPUtils.getInstance(mContext).put(SP_KEY_SEARCH_KEY, historyBuilder.toString());
            }
        }
    }

    private void showOrHideClearHistoryBtn() {
        // Visibility follows the stored string, not the label count, so this must run after
        // resetLocalHistory.
        final String oldHistory = SPUtils.getInstance(mContext).getString(SP_KEY_SEARCH_KEY, null);
        clearHistoryTv.setVisibility(TextUtils.isEmpty(oldHistory) ? View.GONE : View.VISIBLE);
    }

    private void toSearchResult() {
        if (beforeSearch()) {
            hideKeyBoard(searchEt);
            Bundle bundle = new Bundle();
            // beforeSearch has already rejected empty text, so the trimmed keyword passed under
            // searchText is never empty.
            bundle.putString("searchText", searchEt.getText().toString().trim());
            jumpTo(SearchResultActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        hideKeyBoard(searchEt);
        super.onDestroy();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_search;
    }
}
