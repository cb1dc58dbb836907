/*
 * Builds the landscape version of the login dialog on top of LoginDialog's hooks. It sets the
 * content padding, leaves out the user module view and replaces the bottom area with a bar drawn
 * from an image asset. Inside that bar sits one panel holding an empty horizontal module container
 * and, at its bottom right, two text buttons for customer contact and the forum. Both buttons use
 * the inherited bottomButtonOnClickListener. uiTool, mActivity, mResourceManager and mDensity are
 * inherited from LoginDialog.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.utils.DrawableUtils;

public class LoginDialogLandscape extends LoginDialog {
    /**
     * Fixed view ids for the module container and the right-hand button row; they are static but
     * not final, so every instance shares the same values.
     */
    private static int ID_LAYOUT_MODULE = 31;
    private static int ID_LAYOUT_RIGHT_BUTTON = 33;
    
    public LoginDialogLandscape(Activity context) {
        super(context);
    }

    @Override
    public void setParams(ResourceManager resourceManager, String title) {
        // Calls the parent first, then overrides its content padding with a single value of
        // uiTool.dp(40).
        super.setParams(resourceManager, title);
        int padding = uiTool.dp(40);
        setContentPadding(padding);
    }
    /**
     * Left empty so the landscape layout has no user module view in the content area.
     */
    @Override
    protected void initUserModuleView(RelativeLayout contentLayout) {
        //do nothing;
    }

    @Override
    protected void initBottomView(RelativeLayout container) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setId(181);
        layout.setGravity(Gravity.CENTER);
        // The bar's height is this drawable's intrinsic height passed through uiTool.px, so the
        // bar follows the image; its width fills the container and it is pinned to the bottom.
        Drawable background = mResourceManager.getDrawable("dgc_landscape_bottom_bg.png");
        layout.setBackgroundDrawable(background);
        layout.setId(181);
        RelativeLayout.LayoutParams layoutRl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, uiTool.px(background.getIntrinsicHeight()));
        layoutRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(layout, layoutRl);

        // 添加底部按钮：客服，论坛
        RelativeLayout rightButtonPanel = new RelativeLayout(mActivity);
        // The panel wraps its content in width and fills the bar's height; the bar's CENTER
        // gravity centers it inside the bar.
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(rightButtonPanel, panelLp);

        addModuleView(rightButtonPanel);

        addBottomRightButton(rightButtonPanel);
    }

    private void addModuleView(RelativeLayout parent) {
        LinearLayout contentPanel = new LinearLayout(mActivity);
        contentPanel.setId(ID_LAYOUT_MODULE);
        contentPanel.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams contentPanelLp;

        contentPanelLp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Screen density decides placement: at 1.0 or below the container sits at the panel's left
        // edge, and above that it is centered. For example, a density of 1.5 gets
        // CENTER_IN_PARENT.
        if (mDensity <= 1.0f) { // mdpi
            contentPanelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else { // >=hdpi
            contentPanelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        parent.addView(contentPanel, contentPanelLp);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(uiTool.dp(10), uiTool.dp(5), uiTool.dp(10), 0);
    }

    private void addBottomRightButton(RelativeLayout parent) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setId(ID_LAYOUT_RIGHT_BUTTON);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the panel's bottom-right corner and raised uiTool.dp(6) from its bottom
        // edge.
        lp.bottomMargin = uiTool.dp(6);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(layout, lp);

        TextView customerButton = new TextView(mActivity);
        customerButton.setOnClickListener(bottomButtonOnClickListener);
        customerButton.setId(528);
        int bottomButtonPadding = uiTool.dp(12);
        customerButton.setPadding(bottomButtonPadding, 0, bottomButtonPadding, 0);
        // State drawable built from a transparent and a white ColorDrawable; the forum button uses
        // the same pair and the same grey text.
        customerButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE)));
        customerButton.setTextColor(Color.parseColor("#898989"));
        customerButton.setTextSize(16);
        customerButton.setText(mResourceManager.getString("chat_contact"));
        LinearLayout.LayoutParams customerLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(customerButton, customerLp);

        // A divider of uiTool.dp(1) by uiTool.dp(15) between the two buttons, in the same grey as
        // their text.
        View splitView = new View(mActivity);
        splitView.setBackgroundColor(Color.parseColor("#898989"));
        LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(
                uiTool.dp(1),
                uiTool.dp(15));
        layout.addView(splitView, splitLp);

        TextView forumButton = new TextView(mActivity);
        forumButton.setOnClickListener(bottomButtonOnClickListener);
        // Each button gets its own fixed id (528 for customer contact, 529 for the forum) while
        // sharing one click listener.
        forumButton.setId(529);
        forumButton.setPadding(uiTool.dp(6), 0, 0, 0);
        forumButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE)));
        forumButton.setTextColor(Color.parseColor("#898989"));
        forumButton.setTextSize(16);
        forumButton.setText(mResourceManager.getString("chat_forum"));
        LinearLayout.LayoutParams forumLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(forumButton, forumLp);
    }
}
