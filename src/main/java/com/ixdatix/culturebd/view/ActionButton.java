/*
 * Wraps an already inflated button view and offers setters that reshape it. The constructor finds
 * the content container, middle label, left icon text, two left images, text layout and left
 * spacer by id, and each later call edits those children in place. The left slot shows either the
 * icon text or one of the two images, and setLefticon, setImgIcon and switchToImage each hide the
 * others. The layout helpers cast layout params, so the wrapped view must sit in a LinearLayout,
 * and the spacer, text layout and images must sit inside a RelativeLayout.
 */
package com.ixdatix.culturebd.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.Utils;

public class ActionButton {

    public View leftSpace;
    public TextView text;
    public IconTextView left;
    public ImageView img;
    public ImageView img2;
    public View view;
    private View textLayout;
    private RelativeLayout container;
    private Context context;

    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * vi must contain a view for every id looked up here. A missing id leaves its field null, and
     * any setter that touches that field then throws.
     */
    public ActionButton(Context context, View vi) {
        this.context = context;
        this.view = vi;

        this.container = vi.findViewById(R.id.sqrb_contentLayout);
        this.text = vi.findViewById(R.id.sqrb_middleLabel);
        this.left = vi.findViewById(R.id.sqrb_leftLabel);
        this.img = vi.findViewById(R.id.sqrb_leftImg);
        this.img2 = vi.findViewById(R.id.sqrb_leftImg2);
        this.textLayout = vi.findViewById(R.id.sqrb_textLayout);
        this.leftSpace = vi.findViewById(R.id.leftSpace);
    }

    /**
     * Sizes both left images the same way, in raw pixels with no dp conversion, by editing their
     * existing layout params in place.
     */
    public void setLeftIconSize(int width, int height) {
        this.img.getLayoutParams().width = width;
        this.img.getLayoutParams().height = height;
        this.img2.getLayoutParams().width = width;
        this.img2.getLayoutParams().height = height;
    }

    /**
     * Each dp argument goes through Pc.DpToPx with the stored context before it reaches the
     * params. The margin arguments arrive as top, bottom, left, right, but setMargins takes left,
     * top, right, bottom, so they are reordered on the last line.
     */
    public void setImgFrame_dp(ImageView mimg, int width, int height, int margin_top_dp, int margin_bot_dp, int margin_left_dp, int margin_right_dp) {

        RelativeLayout.LayoutParams leftImgParams_img = (RelativeLayout.LayoutParams) mimg.getLayoutParams();
        leftImgParams_img.width = Pc.DpToPx(this.context, width);
        leftImgParams_img.height = Pc.DpToPx(this.context, height);
        leftImgParams_img.setMargins(Pc.DpToPx(this.context, margin_left_dp), Pc.DpToPx(this.context, margin_top_dp), Pc.DpToPx(this.context, margin_right_dp), Pc.DpToPx(this.context, margin_bot_dp));
    }

    /**
     * For faClass "fa-star" and size 20 this builds the Iconify markup "{fa-star 20sp}". When
     * Utils.isNullOrEmpty reports the class missing, it writes an empty string instead, which
     * clears the icon while still hiding the first image.
     */
    public void setLefticon(String faClass, int size) {
        this.img.setVisibility(View.GONE);
        this.left.setVisibility(View.VISIBLE);

        String fa = "";
        if(!Utils.isNullOrEmpty(faClass)) fa = "{"+faClass+" "+size+"sp}";
        this.left.setText(fa);
    }

    /**
     * Margins are taken here as left, top, right, bottom and reordered for setImgFrame_dp.
     * Visibility is left unchanged, so switchToImage(1) is still needed to show the image.
     */
    public void setImg1(int res, int width_dp, int height_dp, int margin_left_dp, int margin_top_dp, int margin_right_dp, int margin_bot_dp){
        this.img.setImageResource(res);
        setImgFrame_dp(this.img, width_dp, height_dp, margin_top_dp, margin_bot_dp, margin_left_dp, margin_right_dp);
    }

    /**
     * Same as setImg1 but for the second image, which switchToImage(2) reveals.
     */
    public void setImg2(int res, int width_dp, int height_dp, int margin_left_dp, int margin_top_dp, int margin_right_dp, int margin_bot_dp){
        this.img2.setImageResource(res);
        setImgFrame_dp(this.img2, width_dp, height_dp, margin_top_dp, margin_bot_dp, margin_left_dp, margin_right_dp);
    }

    /**
     * A number of 1 shows img, 2 shows img2, and any other value hides both. The icon text is
     * hidden in every case.
     */
    public void switchToImage(int number){
        this.left.setVisibility(View.GONE);
        this.img.setVisibility((number == 1)?View.VISIBLE:View.GONE);
        this.img2.setVisibility((number == 2)?View.VISIBLE:View.GONE);
    }

    /**
     * Unlike setImg1, this shows the first image at once, but it leaves img2's visibility as it
     * was.
     */
    public void setImgIcon(int ico) {
        this.img.setImageResource(ico);
        this.img.setVisibility(View.VISIBLE);
        this.left.setVisibility(View.GONE);
    }

    public void setVisibility(int vis){
        this.view.setVisibility(vis);
    }

    /**
     * Sets the layout weight to 100 for full width or 50 otherwise and picks the matching
     * end-margin dimension. It then reassigns the params so the parent lays the view out again.
     */
    public void setFullWidth(boolean fullWidth) {
        int weightSum = (fullWidth)?100:50;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.view.getLayoutParams();
        params.weight = weightSum;
        if(fullWidth){
            params.setMarginEnd((int)context.getResources().getDimension(R.dimen.book_button1_fullwidth_margin_end));
        }else{
            params.setMarginEnd((int)context.getResources().getDimension(R.dimen.book_button1_margin_end));
        }
        this.view.setLayoutParams(params);
    }

    public void setVerticalMode() {
        setVerticalMode(-1);
    }

    /**
     * A width of zero or less keeps the current width, and the no-argument form passes -1. The
     * spacer moves to the top centre and the text layout goes below it, centred and filling the
     * height. The BELOW rule uses the spacer's id, so the spacer needs an id in the layout.
     */
    public void setVerticalMode(int width) {
        if(width > 0) this.view.getLayoutParams().width = width;
        RelativeLayout.LayoutParams params1 = null;
        RelativeLayout.LayoutParams params2 = null;

        params1 = (RelativeLayout.LayoutParams) this.leftSpace.getLayoutParams();
        params1.removeRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params2 = (RelativeLayout.LayoutParams) this.textLayout.getLayoutParams();
        params2.removeRule(RelativeLayout.CENTER_VERTICAL);
        params2.removeRule(RelativeLayout.END_OF);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, this.leftSpace.getId());
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // setTextSize(float) is measured in sp, so the label becomes 14sp.
        text.setTextSize(14.0F);
        this.leftSpace.setPadding(0, 0, 0, 0);
    }

    /**
     * Lets the text layout span its parent's full width, so a centred label is centred across the
     * whole button.
     */
    public void alignTextCenter(){
        this.textLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void alignCenter(){
        this.container.getLayoutParams().width = WRAP_CONTENT;
    }

    /**
     * GONE removes the spacer from layout entirely, so the icon slot takes no room.
     */
    public void setNoIconMode(){
        this.leftSpace.setVisibility(View.GONE);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
    public void setText(int resId) {
        this.text.setText(resId);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.view.setOnClickListener(listener);
    }

    public void setEnable(boolean enable) {
        this.view.setEnabled(enable);
    }

    /**
     * Resets the background and the colours of the label and icon text. The images keep their own
     * look.
     */
    public void setStyleNormal() {
        this.view.setBackgroundResource(R.drawable.action_button);
        text.setTextColor(context.getResources().getColor(R.color.action_button_text_color));
        left.setTextColor(context.getResources().getColor(R.color.action_button_text_color));
    }

    public void setStyleInverse() {
        this.view.setBackgroundResource(R.drawable.action_button_border_reverse);
        text.setTextColor(context.getResources().getColor(R.color.white));
        left.setTextColor(context.getResources().getColor(R.color.white));
    }
}
