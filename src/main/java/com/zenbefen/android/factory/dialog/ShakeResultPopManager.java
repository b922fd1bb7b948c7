/*
 * Drives a full-size PopupWindow that shows a shake's outcome below an anchor bar. initWindow must
 * run first: it inflates the layout, colours the three buttons and wires their clicks to
 * OnResultPopClick. showShakeResult or showLocalResult then fill the texts, image and info button
 * for a win or a miss and call show. OnPopStateChange hears when the window appears and when it is
 * dismissed.
 */
package com.zenbefen.android.factory.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ShakeRadiovisorBean;
import com.zenbefen.android.factory.shakebase.R;
import com.zenbefen.android.factory.util.ShakeRadiovisorUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * The popup that shows the result of a shake: the prize won, or a not-won feedback text.
 */
public class ShakeResultPopManager {

    private Context mContext;
    private PopupWindow popupWindow;
    private View bar;
    private TextView title, content, info;
    private ImageView image;
    /**
     * Non-null only after a won result. The info button is hidden whenever this is null, so
     * onInfoClick is reached only with a bean.
     */
    private ShakeRadiovisorBean bean;
    private OnResultPopClick onResultPopClick;
    private OnPopStateChange onPopStateChange;

    public interface OnResultPopClick {
        void onInfoClick(String praiseId, String winTempId);

        void onPresentClick();

        void onShareClick();
    }

    public interface OnPopStateChange {
        void onShowing();

        void onDismiss();
    }

    public ShakeResultPopManager(Context context) {
        mContext = context;
    }

    public void initWindow(int color, View bar) {
        initWindow(color, bar, R.layout.shake_result_pop);
    }

    /**
     * Builds the popup from the layout, its buttons in the given colour, shown below the bar.
     */
    public void initWindow(int color, View bar, int layout) {
        // Kept as the anchor for showAsDropDown in show().
        this.bar = bar;
        // A custom layout must provide pop_info, pop_present, pop_share and pop_close, because
        // those views are used directly below.
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        title = view.findViewById(R.id.pop_title);
        content = view.findViewById(R.id.pop_content);
        image = view.findViewById(R.id.pop_image);
        info = view.findViewById(R.id.pop_info);
        View present = view.findViewById(R.id.pop_present);
        View share = view.findViewById(R.id.pop_share);
        for (View button : new View[]{info, present, share}) {
            // All three buttons get the same background from ViewBackGroundUtil, built from the
            // given colour.
            button.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(Util.dip2px(20), color, 0, 0));
        }
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnResultPopClick may be called before
                // or after initWindow.
                if (onResultPopClick != null) {
                    onResultPopClick.onInfoClick(bean.getId(), bean.getWin_temp_id());
                }
            }
        });
        present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResultPopClick != null) {
                    onResultPopClick.onPresentClick();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResultPopClick != null) {
                    onResultPopClick.onShareClick();
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Fires for any dismissal, the close button's included, so each onShowing is followed by
        // one onDismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onPopStateChange != null) {
                    onPopStateChange.onDismiss();
                }
            }
        });
    }

    public void setOnResultPopClick(OnResultPopClick listener) {
        onResultPopClick = listener;
    }

    public void setOnPopStateChange(OnPopStateChange listener) {
        onPopStateChange = listener;
    }

    /**
     * False before initWindow, since the window does not exist yet.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Not won: one of the feedback texts, picked by the code, or the default text.
     */
    public void showLocalResult(int code, ArrayList<String> feedbacks) {
        // Clearing bean goes with hiding the info button below, so no earlier win stays attached.
        bean = null;
        Util.setText(title, mContext.getString(R.string.shake_no_win));
        boolean hasFeedback = feedbacks != null && feedbacks.size() > 0;
        // The feedback is chosen by code modulo the list size: code 7 with three feedbacks picks
        // index 1. An empty or null list falls back to shake_no_win_tip.
        Util.setText(content, hasFeedback ? feedbacks.get(code % feedbacks.size()) : mContext.getString(R.string.shake_no_win_tip));
        Util.setVisibility(image, View.GONE);
        Util.setVisibility(info, View.GONE);
        show();
    }

    /**
     * The server's result: the prize when won, else a random feedback text.
     */
    public void showShakeResult(ShakeRadiovisorBean result, ArrayList<String> feedbacks) {
        if (!"1".equals(result.getIs_win())) {
            // A miss reuses the local not-won view, with a code from
            // ShakeRadiovisorUtils.getRandom(1000) to pick the feedback.
            showLocalResult(ShakeRadiovisorUtils.getRandom(1000), feedbacks);
            return;
        }
        bean = result;
        Util.setText(title, mContext.getString(R.string.shake_win));
        Util.setText(content, result.getTitle());
        Util.setVisibility(image, View.VISIBLE);
        ImageLoaderUtil.loadingImg(mContext, result.getIndexpic(), image, -1);
        Util.setVisibility(info, View.VISIBLE);
        show();
    }

    private void show() {
        // If the popup is already showing, the texts are updated in place and onShowing is not
        // called again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(bar);
            if (onPopStateChange != null) {
                onPopStateChange.onShowing();
            }
        }
    }
}
