/*
 * Bottom-anchored popup that lets the user pick a photo reminder interval from six views, 30 to
 * 180 seconds in 30-second steps. The constructor inflates the layout, wires every listener and
 * shows the window at once at the bottom of parent; show() redisplays it only when hidden. Tapping
 * an interval highlights it, stores its seconds in time, reports them through listner.selectTime
 * and dismisses. The confirm view reports the stored time again, while the close icon and the mask
 * around the content only dismiss.
 */
package com.obnelia.yuerdashi.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.util.ArrayList;
import java.util.List;

public class PhoTmrNotice extends PopupWindow {
    /* 时间选项控件 */
    private TextView tv_time_30; //30秒
    private TextView tv_time_60; //60秒
    private TextView tv_time_90; //90秒
    private TextView tv_time_120; //120秒
    private TextView tv_time_150; //150秒
    private TextView tv_time_180; //180秒
    private TextView bt_first;
    private TextView tv_title;

    /**
     * The six interval views in display order; the shared click handler walks this list to restyle
     * them, and each one receives that same handler.
     */
    List<TextView> views;
    
    /**
     * Starts at 0 and is never reset here, so it keeps the last pick across dismiss and show;
     * confirming before any pick reports 0.
     */
    int time=0; //选中的提醒时间（秒）

    private ImageView img_cancle;
    private View parent; // 弹窗显示时依附的父布局

    private Context context;
    /* 时间选项点击监听 */
    private OnClickListener onClickListener;

    public PhoTmrNotice(Context mContext, View parent) {
        super();
        this.context = mContext;
        this.context = mContext;
        this.parent = parent;
        initPopupWindow();
    }

    private void initPopupWindow() {
        View view = View.inflate(context, R.layout.pop_tmr_notice, null);
        tv_title=(TextView)view.findViewById(R.id.tv_title);

        
        // Width matches the parent and height wraps the content; focusable lets the popup take
        // input focus.
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);

        //拍照提醒
        tv_time_30=(TextView)view.findViewById(R.id.tv_time_30);
        tv_time_60=(TextView)view.findViewById(R.id.tv_time_60);
        tv_time_90=(TextView)view.findViewById(R.id.tv_time_90);
        tv_time_120=(TextView)view.findViewById(R.id.tv_time_120);
        tv_time_150=(TextView)view.findViewById(R.id.tv_time_150);
        tv_time_180=(TextView)view.findViewById(R.id.tv_time_180);

        img_cancle=(ImageView)view.findViewById(R.id.img_cancle);

        views=new ArrayList<TextView>();
        views.add(tv_time_30);
        views.add(tv_time_60);
        views.add(tv_time_90);
        views.add(tv_time_120);
        views.add(tv_time_150);
        views.add(tv_time_180);
        
        onClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves exactly one view selected with white text, the tapped one, and resets all
				// others to unselected gray, so the highlight follows the latest tap.
				for (TextView item : views) {
					if (item.getId()==v.getId()) {
						item.setSelected(true);
						item.setTextColor(context.getResources().getColor(R.color.white));
					}else{
						item.setSelected(false);
						item.setTextColor(context.getResources().getColor(R.color.gray_333333));
					}
					
				}
				// Maps the tapped id to seconds, e.g. tv_time_90 gives 90; the default branch
				// leaves time as it was.
				switch (v.getId()) {
				case R.id.tv_time_30:
					time=30;
					break;
				case R.id.tv_time_60:
					time=60;
					break;
				case R.id.tv_time_90:
					time=90;
					break;
				case R.id.tv_time_120:
					time=120;
					break;
				case R.id.tv_time_150:
					time=150;
					break;
				case R.id.tv_time_180:
					time=180;
					break;
				default:
					break;
				}
				// The pick is reported and the window closed on the tap itself, without waiting
				// for confirm.
				if (listner!=null) {
					listner.selectTime(time);
				}
				
				PhoTmrNotice.this.dismiss();
			}
		};
        for (TextView item : views) {
        	
        	item.setOnClickListener(onClickListener);
		}
        
       
        // 点击外部可关闭
        this.setOutsideTouchable(true);

        this.setContentView(view);

        // 在父布局底部显示
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup_contain);

        bt_first = (TextView) view.findViewById(R.id.tv_confirm);
        // 拦截内容区的点击，避免触发外层遮罩的关闭
        ll_popup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });

        img_cancle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Reports whatever time holds, the last tapped interval or 0, then dismisses even when no
        // listener is set.
        bt_first.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listner != null){
                    listner.selectTime(time);
                }

                PhoTmrNotice.this.dismiss();
            }
        });

        // The mask is the direct parent of ll_popup in the inflated layout; a tap on it outside
        // the panel dismisses.
        View mask = (View)ll_popup.getParent();
        mask.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				PhoTmrNotice.this.dismiss();
			}
        	
        });
    }



    /**
     * Optional callback, null-checked at each use; this popup calls only selectTime on it.
     */
    public OnPopupWindowClickListener listner;

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listner){
        this.listner = listner;
    }

    /**
     * The isShowing check keeps a second call from showing the same window again.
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
