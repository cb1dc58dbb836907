/*
 * Builds a bar that shows the account nickname and a security score, creating all its child views
 * in code. Both constructors and onConfigurationChanged pick a builder from the orientation.
 * showPortrait puts the nickname on the left and the score group on the right of this
 * RelativeLayout. showLanscape packs everything into one centred horizontal row. Each builder
 * clears the old children and reassigns accountsTextView, pointTextView and levelImageView, which
 * setName and setLevel then update in place.
 */
package com.dornero.android.user.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.android.user.impl.UserPlugin;

public class UserInfoBarView extends RelativeLayout {
	private Context mContext;
	/**
	 * Replaced on every layout rebuild, so setName writes to whichever instance the latest build
	 * created.
	 */
	private TextView accountsTextView;
	private TextView pointTextView;
	/**
	 * The filled part of the score bar; its width, not its image, encodes the score as a share of
	 * the 56 dp track.
	 */
	private ImageView levelImageView;
	private UserPlugin userPlugin;
	/**
	 * Given to the account label so the portrait nickname can sit RIGHT_OF it.
	 */
	private static final int ID_ACCOUNT_TEXT = 10001;
	
	public UserInfoBarView(Context context) {
		super(context);
		userPlugin = UserPlugin.getInstance();
		mContext = context;
		
		// Only landscape and portrait build any children. For any other orientation value the bar
		// stays empty and the view fields stay null, so setName and setLevel depend on one of the
		// two builds having run.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	// 横屏
        	showLanscape();
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	// 竖屏
        	showPortrait();
        }
	}
	
	/**
	 * Used when the bar is inflated from a layout; it builds the bar like the other constructor.
	 */
	public UserInfoBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		userPlugin = UserPlugin.getInstance();
		mContext=context;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLanscape();
		} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			showPortrait();
		}
	}
	
	// 设置账号
	public void setName(String mAccounts) {
		// Any later rebuild on rotation sets the text back to the NICK_NAME extend value, so a
		// name set here does not survive onConfigurationChanged.
		this.accountsTextView.setText(mAccounts);
	}
	
	// 设置安全等级
	public void setLevel() {
		
		// Reuses the existing layout params so only the width changes; the track behind the fill
		// keeps its 56 dp width.
		ViewGroup.LayoutParams params = levelImageView.getLayoutParams();
		// Multiplies before dividing so integer math keeps precision. If dp2px(56.0F) returns 168
		// and the level is 75, then 168 * 75 = 12600, and dividing by 100 gives 126 px. Dividing
		// 75 by 100 first would give 0.
		params.width = userPlugin.getUiTool().dp2px(56.0F) * userPlugin.caculateSafeLevel()
				/ 100;
		levelImageView.setLayoutParams(params);
		// Shows the score as a number followed by 分, for example 75分.
		pointTextView.setText(userPlugin.caculateSafeLevel() + "分");
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Any exception from the superclass call or from a rebuild is caught and dropped, leaving
		// whatever children exist at that moment.
		try {
			super.onConfigurationChanged(newConfig);
			
			// Rebuilds the whole bar, which also re-reads the nickname and the score, so both are
			// refreshed on every rotation.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				// 横屏
				showLanscape();
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				// 竖屏
				showPortrait();
			}
		} catch (Exception e) {
		}
	}
	
	/***
	 * 竖屏
	 */
	private void showPortrait() {
		// Clears the previous orientation's children first; without this, a rotation would stack
		// both layouts inside the same RelativeLayout.
		removeAllViews();
		setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_setting_bg2.png"));
		// 设置边距
		setPadding(userPlugin.getUiTool().dp2px(8.0F), userPlugin.getUiTool().dp2px(8.0F), userPlugin.getUiTool().dp2px(8.0F),
				userPlugin.getUiTool().dp2px(8.0F));
		TextView accountLabel=new TextView(mContext);
		accountLabel.setId(ID_ACCOUNT_TEXT);
		accountLabel.setTextColor(Color.parseColor("#666666"));
		accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		accountLabel.setText(userPlugin.getResourceManager().getString("string_ledou_accounts"));
		RelativeLayout.LayoutParams accountLabelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		accountLabelParams.addRule(CENTER_VERTICAL);
		this.addView(accountLabel,accountLabelParams);
		
		//用户账号
		accountsTextView = new TextView(mContext);
		accountsTextView.setTextColor(Color.parseColor("#4178c9"));
		accountsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		// Starts from the NICK_NAME extend value; the cast requires that value to be a String or
		// null.
		accountsTextView.setText((String)userPlugin.getExtendValue("NICK_NAME"));
		// getScreenWidth returns raw pixels, so 330 is a pixel threshold. Above it the nickname is
		// capped at 8 ems; otherwise it is capped at the pixel width returned by dp2px(100.0F).
		if (getScreenWidth() > 330) {
			accountsTextView.setMaxEms(8);
		} else {
			accountsTextView.setMaxWidth(userPlugin.getUiTool().dp2px(100.0F));
		}
		// Together with single-line mode, this cuts a long nickname at the end with an ellipsis
		// once it reaches the cap set above.
		accountsTextView.setEllipsize(TextUtils.TruncateAt.END);
		accountsTextView.setSingleLine();
		RelativeLayout.LayoutParams accountsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountsParams.addRule(CENTER_VERTICAL);
		accountsParams.addRule(RelativeLayout.RIGHT_OF, ID_ACCOUNT_TEXT);
		addView(accountsTextView,accountsParams);
		
		LinearLayout levelLinearLayout = new LinearLayout(mContext);
		levelLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Full parent height with CENTER_VERTICAL gravity keeps the label, bar and score centred
		// against the nickname, while ALIGN_PARENT_RIGHT pins the group to the right edge.
		RelativeLayout.LayoutParams leveLinearParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leveLinearParams.addRule(ALIGN_PARENT_RIGHT); 
		leveLinearParams.addRule(CENTER_VERTICAL);
		addView(levelLinearLayout, leveLinearParams);
		
		TextView levletext = new TextView(mContext);
		levletext.setTextColor(Color.parseColor("#666666"));
		levletext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		levletext.setText(userPlugin.getResourceManager().getString("string_security_level"));
		RelativeLayout.LayoutParams levletextParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		levletextParams.addRule(CENTER_VERTICAL);
		levelLinearLayout.addView(levletext,levletextParams);
		
		LinearLayout safeLinearLayout = new LinearLayout(mContext);
		// A track of fixed width dp2px(56.0F) whose background is the empty bar; levelImageView
		// inside it is the filled part.
		RelativeLayout.LayoutParams progressbgParams = new RelativeLayout.LayoutParams(userPlugin.getUiTool().dp2px(56.0F), LayoutParams.WRAP_CONTENT);
		progressbgParams.addRule(CENTER_VERTICAL); 
		safeLinearLayout.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_safe_progress_bg.9.png"));
		levelLinearLayout.addView(safeLinearLayout,progressbgParams);
		
		levelImageView = new ImageView(mContext);
		levelImageView.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_safe_progress_tab.9.png"));
		// The initial fill width uses the same formula as setLevel, so a fresh build and a later
		// setLevel give the same width for the same score.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(userPlugin.getUiTool().dp2px(56.0F) * userPlugin.caculateSafeLevel()/100, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_VERTICAL); 
		safeLinearLayout.addView(levelImageView, progressParams);
		
		pointTextView = new TextView(mContext);
		pointTextView.setTextColor(Color.parseColor("#d87f17"));
		pointTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		pointTextView.setText(userPlugin.caculateSafeLevel() + "分");
		RelativeLayout.LayoutParams textlevelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		levletextParams.addRule(CENTER_VERTICAL);
		levelLinearLayout.addView(pointTextView,textlevelParams);
		
	}

	/**
	 * 横屏
	 */
	private void showLanscape() {
		// The same reset as in the portrait builder, needed because either builder may run after
		// the other when the device rotates.
		removeAllViews();
		setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_setting_bg2.png"));
		// 设置边距
		setPadding(userPlugin.getUiTool().dp2px(8.0F), userPlugin.getUiTool().dp2px(8.0F), userPlugin.getUiTool().dp2px(8.0F),
				userPlugin.getUiTool().dp2px(8.0F));
		
		LinearLayout mLinearLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams mRelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// In landscape the whole content is one horizontal row centred in the bar, rather than
		// spread to both edges as in portrait.
		mRelParams.addRule(CENTER_IN_PARENT); 
		addView(mLinearLayout, mRelParams);
		
		TextView accountLabel=new TextView(mContext);
		accountLabel.setId(ID_ACCOUNT_TEXT);
		accountLabel.setTextColor(Color.parseColor("#666666"));
		accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		accountLabel.setText(userPlugin.getResourceManager().getString("string_ledou_accounts"));
		RelativeLayout.LayoutParams accountLabelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(accountLabel,accountLabelParams);
		
		//用户账号
		accountsTextView = new TextView(mContext);
		accountsTextView.setTextColor(Color.parseColor("#4178c9"));
		accountsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		accountsTextView.setText((String)userPlugin.getExtendValue("NICK_NAME"));
		// No screen-width check here: landscape always caps the nickname at 8 ems.
		accountsTextView.setMaxEms(8);
		accountsTextView.setEllipsize(TextUtils.TruncateAt.END);
		accountsTextView.setSingleLine();
		RelativeLayout.LayoutParams accountsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(accountsTextView,accountsParams);
		
		LinearLayout levelLinearLayout = new LinearLayout(mContext);
		levelLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams leveLinearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// A 40 dp left margin separates the nickname from the score group, since this row has no
		// RelativeLayout rules to push them apart.
		leveLinearParams.leftMargin = userPlugin.getUiTool().dp2px(40.0F);
		mLinearLayout.addView(levelLinearLayout, leveLinearParams);
		
		TextView levletext = new TextView(mContext);
		levletext.setTextColor(Color.parseColor("#666666"));
		levletext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		levletext.setText(userPlugin.getResourceManager().getString("string_security_level"));
		RelativeLayout.LayoutParams levletextParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		levletextParams.addRule(CENTER_VERTICAL);
		levelLinearLayout.addView(levletext,levletextParams);
		
		LinearLayout safeLinearLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams progressbgParams = new RelativeLayout.LayoutParams(userPlugin.getUiTool().dp2px(56.0F), LayoutParams.WRAP_CONTENT);
		progressbgParams.addRule(CENTER_VERTICAL); 
		safeLinearLayout.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_safe_progress_bg.9.png"));
		levelLinearLayout.addView(safeLinearLayout,progressbgParams);
		
		levelImageView = new ImageView(mContext);
		levelImageView.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_safe_progress_tab.9.png"));
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(userPlugin.getUiTool().dp2px(56.0F) * userPlugin.caculateSafeLevel()/100, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_VERTICAL); 
		safeLinearLayout.addView(levelImageView, progressParams);
		
		pointTextView = new TextView(mContext);
		pointTextView.setTextColor(Color.parseColor("#d87f17"));
		pointTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.333333f);
		pointTextView.setText(userPlugin.caculateSafeLevel() + "分");
		RelativeLayout.LayoutParams textlevelParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		levletextParams.addRule(CENTER_VERTICAL);
		levelLinearLayout.addView(pointTextView,textlevelParams);
		
	}

	
	private int getScreenWidth()
	{
		// Reads the default display's current width in pixels, which changes with orientation.
		return ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
}
