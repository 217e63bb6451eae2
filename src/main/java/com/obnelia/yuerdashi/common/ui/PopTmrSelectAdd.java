/*
 * Bottom-anchored two-choice popup that is inflated, wired and shown by its constructor. The
 * confirm view calls listner.firstButtonClick and the cancel view listner.secondButtonClick, each
 * then dismissing; a tap on the mask outside the content panel only dismisses. show() redisplays
 * the window when hidden. selectTime on its callback interface is never called here.
 */
package com.obnelia.yuerdashi.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

public class PopTmrSelectAdd extends PopupWindow {
    /* 两个按钮控件 */
    private TextView bt_first;
    private TextView btn_second;

    private View parent; // 弹窗显示时依附的父布局

    private Context context;
    private OnClickListener onClickListener;

    /**
     * The window is already visible when the constructor returns, so taps made before a listener
     * is set only dismiss.
     */
    public PopTmrSelectAdd(Context mContext, View parent) {
        super();
        this.context = mContext;
        this.context = mContext;
        this.parent = parent;
        initPopupWindow();
    }

    private void initPopupWindow() {
        View view = View.inflate(context, R.layout.pop_tmr_select, null);
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);

        // 点击外部可关闭
        this.setOutsideTouchable(true);

        this.setContentView(view);

        // 在父布局底部显示
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup_contain);

        bt_first = (TextView) view.findViewById(R.id.tv_confirm);
        btn_second = (TextView) view.findViewById(R.id.tv_cancle);
        // 拦截内容区的点击，避免触发外层遮罩的关闭
        ll_popup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });

        // The callback runs before dismiss, and dismissal happens even with no listener set.
        bt_first.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listner != null){
                    listner.firstButtonClick();
                }

                PopTmrSelectAdd.this.dismiss();
            }
        });

        btn_second.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listner != null){
                    listner.secondButtonClick();
                }
                PopTmrSelectAdd.this.dismiss();
            }
        });

        // ll_popup's direct parent acts as the mask; a tap there closes the popup without any
        // callback.
        View mask = (View)ll_popup.getParent();
        mask.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				PopTmrSelectAdd.this.dismiss();
			}
        	
        });
    }



    /**
     * Optional; both button handlers check it for null before calling.
     */
    public OnPopupWindowClickListener listner;

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listner){
        this.listner = listner;
    }

    /**
     * No-op while showing, so repeated calls never open the window twice.
     */
    public void show(){
        if (!this.isShowing()){
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public interface OnPopupWindowClickListener{
        void firstButtonClick();
        void secondButtonClick();
        void selectTime(int time);
    }
}
