/*
 * Drives a password-recovery dialog where the user picks a security question, enters an answer and
 * submits it. init fills the dialog from a layout, finds its edit fields, builds a dropdown
 * PopupWindow of questions taken from a string array, and attaches listener objects that each
 * receive this instance. A GET to account/getProtectInfo hands its ProtectInfo result to
 * ProtectInfoCallback, and a POST to accounts/security_question goes to SecurityAnswerCallback.
 * init must run first, because the other methods use the activity, dialog, uiTool and
 * resourceManager it sets.
 */
package com.dornero.android.user.uidispose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ResponseData;
import com.s1.lib.internal.ServerRequest;
import com.dornero.android.res.ResourceHelper;
import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.impl.login.LoginActionListener;
import com.dornero.android.user.util.UiTool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** 通过密保问题找回密码 */
public final class RetrievePasswordOtherUI {

   
    Activity activity;
    ResourceManager resourceManager;
    
    PopupWindow popupWindow;
    private SecurityQuestionAdapter questionAdapter;
	/**
	 * Filled by SecurityQuestionAdapter's constructor; each new adapter replaces this list, and
	 * getView reads question text from it by position.
	 */
	List<String> questions; // 问题list
	RelativeLayout layout;
	private LoginActionListener loginListener;
    private UiTool uiTool = null;
    Dialog dialog = null;
    ImageView closeButton = null;
    EditText questionEdit = null;
    EditText answerEdit = null;
    EditText userEdit = null;

	/**
	 * Starts at -1, which is below any valid list index.
	 */
	int selectedPosition = -1;
	ProtectInfo protectInfo = null;
    String logTag = "RetrievePasswordOtherUI";

	// 供回调类请求服务器密保信息
	static void fetchProtectInfo(RetrievePasswordOtherUI ui, String name, String question, String answer) {
		// The question and answer are not sent; only the name goes to the server, and the other
		// two travel with ProtectInfoCallback to be used when the response arrives.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("name", name);
		ServerRequest.request("GET", "account/getProtectInfo",
				p,
				257,
				ProtectInfo.class,
				new ProtectInfoCallback(ui, name, question, answer));
	}

    public void init(Activity act, ResourceManager resMgr, Dialog dialog) {
			this.activity = act;
			this.resourceManager = resMgr;
			// Taken from the AccountLoginHelper singleton at init time rather than passed in.
			this.loginListener = AccountLoginHelper.getInstance(UserPlugin.getInstance())
					.getLoginActionListener();
			this.dialog = dialog;

			// 通用组件
			uiTool = new UiTool(this.activity, UserPlugin.getInstance());

			// Must come before the findViewById calls below, which look up ids inside this content
			// view; the layout and ids are resolved by name through ResourceHelper for the host
			// package.
			this.dialog
                    .setContentView(ResourceHelper
                            .getIdentifier(activity.getPackageName(), "layout",
                                    "dgc_retrieve_password_other_panel"));

            this.questionEdit = (EditText) this.dialog
                    .findViewById(ResourceHelper.getIdentifier(
                            activity.getPackageName(), "id",
                            "dgc_rpop_qes"));
			this.answerEdit = (EditText) this.dialog
					.findViewById(ResourceHelper.getIdentifier(
							activity.getPackageName(), "id",
							"dgc_rpop_da"));
			this.userEdit = (EditText) this.dialog
					.findViewById(ResourceHelper.getIdentifier(
							activity.getPackageName(), "id",
							"dgc_rpop_user"));

			// Building the adapter also loads the question array into questions, so getCount below
			// already reflects it.
			questionAdapter = new SecurityQuestionAdapter();
			ListView listItem = new ListView(this.activity);
			listItem.setBackgroundColor(0x00000000); // 设置透明背景
			listItem.setDivider(null); /** 去掉顶部尺寸为1px的白条(不测试不知道,测试的话其他的方法都无效) */
			listItem.setCacheColorHint(0);// 去掉拖动listview时框框为黑色

			listItem.setOnItemClickListener(new QuestionItemClickListener(this));
			listItem.setAdapter(questionAdapter);

			int width = this.activity.getWindowManager().getDefaultDisplay()
					.getWidth();
			// Leaves 25 dp of margin on each side. With a 1080 px screen and dp2px(25.0F)
			// returning 75, the popup is 1080 - 150 = 930 px wide.
			int popupWidth = width - uiTool.dp2px(25.0F) * 2; 
			// Four or more questions get a fixed 300 px height so the list scrolls; fewer
			// questions, including none, wrap their content.
			if (questionAdapter.getCount() >= 4) {
				this.popupWindow = new PopupWindow(listItem, popupWidth, 300, true); 
			} else {
				this.popupWindow = new PopupWindow(listItem, popupWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}
			
			this.popupWindow.setFocusable(true);
			this.popupWindow.setOutsideTouchable(true);
			// 获取下拉框的背景，参数是图片名称
			
			this.popupWindow.setBackgroundDrawable(resourceManager
					.getDrawable("dgc_drop_bg.9.png"));
			
			this.layout = (RelativeLayout) this.dialog
					.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), 
							"id", "dgc_rpop_layout"));
			
			// new Handler() binds to the calling thread's Looper, so init must run on a thread
			// that has one, such as the UI thread. PopupInitRunnable runs there 100 ms later,
			// after the dialog content is set.
			android.os.Handler handler = new android.os.Handler();
			Runnable update_thread = new PopupInitRunnable(this);
			handler.postDelayed(update_thread, 100);
			
			// Bound to this PopupWindow only; showQuestionPopup creates a new window and registers
			// its own listener on it.
			popupWindow.setOnDismissListener(new PopupDismissListener(this));
            
            // 返回
			dialog.setOnKeyListener(new DialogKeyListener(this));

            // 返回
			((Button) this.dialog.findViewById(ResourceHelper.getIdentifier(activity
                            .getPackageName(), "id",
                            "dgc_rpop_back")))
                    .setOnClickListener(new BackClickListener(this));

            closeButton = (ImageView) this.dialog
                    .findViewById(ResourceHelper.getIdentifier(activity
                            .getPackageName(), "id",
                            "dgc_rpop_xl"));
            closeButton.setOnClickListener(new CloseClickListener(this));
            
            // 确定
            ((Button) this.dialog.findViewById(ResourceHelper.getIdentifier(activity
                    .getPackageName(), "id", "dgc_rpop_qd1")))
                    .setOnClickListener(new ConfirmClickListener(this));
    }

		/**
		 * Reattaches the same key, back, close and confirm listeners that init sets, using new
		 * listener instances each time.
		 */
		private void bindButtons() {
			dialog.setOnKeyListener(new DialogKeyListener(this));

			// 返回
			((Button) this.dialog.findViewById(ResourceHelper.getIdentifier(activity
					.getPackageName(), "id", "dgc_rpop_back"))).setOnClickListener(new BackClickListener(this));

			closeButton = (ImageView) this.dialog.findViewById(ResourceHelper
					.getIdentifier(activity.getPackageName(), "id", "dgc_rpop_xl"));
			closeButton.setOnClickListener(new CloseClickListener(this));

			// 确定
			((Button) this.dialog.findViewById(ResourceHelper.getIdentifier(activity
					.getPackageName(), "id", "dgc_rpop_qd1")))
					.setOnClickListener(new ConfirmClickListener(this));
		}

		/**
	 * 请求服务器密保信息
	 * @param question
	 */
	private void requestProtectInfo(String name, final String question, final String answer) {
		// Sends the same request as fetchProtectInfo but is bound to this instance; only the name
		// goes to the server.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("name", name); // 使用account作为请求参数
		ServerRequest.request("GET", "account/getProtectInfo",
				p,
				257, 
				ProtectInfo.class, 
				new ProtectInfoCallback(this, name, question, answer));
	}
	
	/** 提交密保问题答案 */
	public final void submitSecurityAnswer(String name, String question, String answer, String mobileNumber) {
        
		// step is fixed to 4 and type to mb, and the POST result is handled by
		// SecurityAnswerCallback, which receives only the name.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("step", "4");
		p.put("security_question", question);

		p.put("security_answer", answer);
		p.put("name", name);
		p.put("type", "mb");
		
		ServerRequest.request("POST", "accounts/security_question", 
        		   p, 
        		   4352, 
        		   null, 
        		   new SecurityAnswerCallback(this, name));
	}
	

	/** 初始化密保问题下拉框 */
	@SuppressLint("NewApi")
	private void showQuestionPopup() {
		// 将资源中的密保问题作为下拉框列表
		questionAdapter = new SecurityQuestionAdapter();
		// The adapter created just above has already replaced questions. From here the ListView,
		// popupWindow and layout are all rebuilt and replace the ones set by init.
		ListView listItem = new ListView(this.activity);
		listItem.setBackgroundColor(0x00000000);// 设置透明背景
		listItem.setDivider(null); /** 去掉顶部尺寸为1px的白条(不测试不知道,测试的话其他的方法都无效) */
		listItem.setCacheColorHint(0);// 去掉拖动listview时框框为黑色

		listItem.setOnItemClickListener(new QuestionItemClickListener(this));
		listItem.setAdapter(questionAdapter);

		int width = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int popupWidth = width - uiTool.dp2px(25.0F) * 2; 
		if (questionAdapter.getCount() >= 4) {
			this.popupWindow = new PopupWindow(listItem, popupWidth, 300, true); 
		} else {
			this.popupWindow = new PopupWindow(listItem, popupWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		// 获取下拉框的背景，参数是图片名称
		this.popupWindow.setBackgroundDrawable(resourceManager
				.getDrawable("dgc_drop_bg.9.png"));

		this.layout = (RelativeLayout) this.dialog
				.findViewById(ResourceHelper.getIdentifier(
						activity.getPackageName(), "id",
						"dgc_rpop_layout"));
		
		android.os.Handler handler = new android.os.Handler();
		Runnable update_thread = new PopupInitRunnable(this);
		// Schedules a fresh PopupInitRunnable 100 ms later for the new popup, as init does.
		handler.postDelayed(update_thread, 100);
		
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		
	}


    /**
     * 密保信息
     */
    class ProtectInfo extends ResponseData {
    	public String security_question; // 根据name查到的密保问题
    	public String mobile; // 手机号

    	private ProtectInfo() {
    	}
    }

    /**
     * 密保问题列表
     */
    final class SecurityQuestionAdapter extends BaseAdapter {

        public SecurityQuestionAdapter() {
        	// Assigns the outer questions field, not a field of the adapter, so creating any
        	// adapter resets the shared list.
        	questions = new LinkedList<String>();
        	
			String[] qs = activity.getResources().getStringArray(
					ResourceHelper.getIdentifier(
						activity.getPackageName(), "array",
						"dgc_mb_question"));

			// An empty array leaves questions empty, which gives getCount 0 and a popup with no
			// rows.
			if (qs == null || qs.length == 0) {
				return;
			}
			for (int i = 0; i < qs.length; i++) {
				questions.add(qs[i]);
			}
        }
        
        @Override
        public final int getCount() {
            return questions.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the boxed position, not the question text; the text lives in questions at
            // that index.
            return position;
        }

        @Override
        public final long getItemId(int id) {
            return id;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
        	// Inflates pop_listitem_view only when there is no recycled row, then sets the text in
        	// both cases, so a reused row shows the question for its new position.
        	if (convertView == null) {
        		convertView = View.inflate(activity, 
        				ResourceHelper.getIdentifier(activity.getPackageName(), "layout",
                                    "pop_listitem_view"), null);
			}
			TextView textview = (TextView) convertView
					.findViewById(ResourceHelper.getIdentifier(
							activity.getPackageName(), "id",
							"dgc_poplistitem_text"));
			textview.setText(questions.get(position));
            return convertView;
        }
    }

}
