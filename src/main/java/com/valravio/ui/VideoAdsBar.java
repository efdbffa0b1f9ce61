/*
 * Builds the horizontal title bar for the ad wall entirely in code. It has three parts: a back
 * button on the left, a centered title image that takes the leftover width, and a points panel on
 * the right made of a label, a coin icon and a points value. Each child gets a small fixed id from
 * 0 to 4. The RelativeLayout rules in the points panel depend on these ids. getBackButton and
 * setPoints find their views by id 0 and id 4, so those ids must stay unique within this bar.
 */
package com.valravio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravio.util.BitmapLoader;
import com.valravio.videoads.AdsUtil;

/**
 * 广告墙 标题栏
 */
public class VideoAdsBar extends LinearLayout {

    private Context mContext;


    /**
     * Delegates with null attributes, so both constructors build the same view tree.
     */
    public VideoAdsBar(Context context) {
        this(context, null);
    }

    public VideoAdsBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Uses 5dp of padding on every side, converted to pixels for the current screen density.
        setPadding(
                AdsUtil.dipToPx(mContext, 5), 
                AdsUtil.dipToPx(mContext, 5),
                AdsUtil.dipToPx(mContext, 5),
                AdsUtil.dipToPx(mContext, 5));
        setBackgroundColor(0xFF79CDD2);
        
        Button backBtn = new Button(context);
        // getBackButton looks this button up by id 0.
        backBtn.setId(0);
        StateListDrawable stateDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The pressed entry has to come
        // before the enabled one, because a pressed button is also enabled and would otherwise
        // always show the normal image.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed}, 
        		BitmapLoader.loadDrawable(mContext,"ralrorix_video_res/back_btn_pressed.png"));
        stateDrawable.addState(new int[] {android.R.attr.state_enabled},
        		BitmapLoader.loadDrawable(mContext, "ralrorix_video_res/back_btn.png"));
        backBtn.setBackgroundDrawable(stateDrawable);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backBtn.setLayoutParams(params);
        addView(backBtn, 0);
        
        LinearLayout linear = new LinearLayout(mContext);
        linear.setGravity(Gravity.CENTER);
       
        ImageView title = new ImageView(mContext);
        title.setId(1);
        title.setImageDrawable(BitmapLoader.loadDrawable(mContext, "ralrorix_video_res/title.png"));
        
        // The title image has a fixed width of 120dp, and its container centers it.
        linear.addView(title, AdsUtil.dipToPx(mContext, 120), LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        // Weight 1 makes the middle container take all the width left by the back button and the
        // points panel. This pushes the panel to the right edge.
        linearParams.weight = 1;
        linear.setPadding(AdsUtil.dipToPx(mContext, 8), 0, AdsUtil.dipToPx(mContext, 8), 0);
        linear.setLayoutParams(linearParams);
        addView(linear);
       //积分栏
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setPadding(0, AdsUtil.dipToPx(mContext, 3),
                0, AdsUtil.dipToPx(mContext, 3));
        relativeLayout.setBackgroundDrawable(BitmapLoader.loadDrawable(mContext,
        		"ralrorix_video_res/points_bg.png"));
        
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParams.width = LayoutParams.WRAP_CONTENT;
        // The label sits at the top-left of the panel. The other two children are placed relative
        // to its id 2.
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.leftMargin = AdsUtil.dipToPx(mContext, 3);
        
        TextView tv_points_title = new TextView(mContext);
        tv_points_title.setId(2);
        tv_points_title.setText("当前积分");
        tv_points_title.setTextSize(15);
        tv_points_title.setTextColor(Color.WHITE);
        relativeLayout.addView(tv_points_title, rlParams);
        
        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The coin icon goes below the view with id 2. This only resolves because the label was
        // given setId(2).
        rlParams2.addRule(RelativeLayout.BELOW, 2);
        rlParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams2.leftMargin=AdsUtil.dipToPx(mContext, 3);
     
        ImageView money = new ImageView(mContext);
        money.setId(3);
        money.setImageDrawable(BitmapLoader.loadDrawable(mContext, "ralrorix_video_res/money.png"));
        relativeLayout.addView(money, rlParams2);
        
        RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParams3.addRule(RelativeLayout.BELOW, 2);
        // The points value sits below the label and to the right of the coin icon (id 3), so it
        // lines up on the same row as the icon.
        rlParams3.addRule(RelativeLayout.RIGHT_OF, 3);
        rlParams3.leftMargin=AdsUtil.dipToPx(mContext, 4);
        
        TextView tv_points = new TextView(mContext);
        tv_points.setPadding(0, 0, AdsUtil.dipToPx(mContext, 4), 0);
        // setPoints finds this view by id 4. It shows no text until setPoints is called.
        tv_points.setId(4);
        tv_points.setTextColor(Color.BLACK);
        tv_points.setTextSize(17);
        tv_points.setGravity(Gravity.CENTER);
    
        
        tv_points.setTextColor(Color.WHITE);
        relativeLayout.addView(tv_points, rlParams3);
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Converts 15sp to pixels. This matches setTextSize(15) on the label, whose unit defaults
        // to sp, so the measured width is the label's real on-screen width.
        final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, mContext.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        final int textLen = (int) textPaint.measureText("当前积分");
     
        LayoutParams paramsSec = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The points panel is right-aligned and vertically centered within the bar.
        paramsSec.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        relativeLayout.setLayoutParams(paramsSec);
        addView(relativeLayout);

    }

    /**
     * findViewById searches this bar's subtree, so id 0 resolves to the back button created in the
     * constructor.
     */
    public Button getBackButton() {
        return (Button) findViewById(0);
    }
    
    /**
     * Replaces the points text in the view with id 4. The caller passes the string already
     * formatted.
     */
    public void setPoints(String p) {
        TextView tv = (TextView) findViewById(4);
		tv.setText(p);
    }
}
