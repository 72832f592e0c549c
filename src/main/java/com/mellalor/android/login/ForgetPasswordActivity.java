/*
 * Lets a user reset a forgotten password for an account named by either an email address or a
 * mobile number. The code button either asks the server to email a code or asks SMSSDK to text
 * one, then starts a 60-second countdown that locks the button. The finish button checks the code
 * through the server for email accounts or through SMSSDK otherwise. Either success path sends the
 * same ForgetPasswordRequestModel built from the stored uName and password. Server replies return
 * through handleDataRequestTaskMessage, which branches on the request model's type; SMSSDK results
 * arrive in eventHandler and reach the UI through handler messages 0 and 1.
 */
package com.mellalor.android.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.model.ForgetPasswordYzRequestModel;
import com.mellalor.android.model.ForgetSendEmailRequestModel;
import com.mellalor.android.model.Item.ForgetPasswordRequestModel;
import com.mellalor.android.personal.account.AccountModelItem;
import com.mellalor.android.personal.account.LoginRequestModel;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.RequestModel;
import com.mellalor.android.yuwei_sdk.base.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class ForgetPasswordActivity extends YuweiBaseActivity implements
		OnClickListener {
	private View backBtn;
	private InputMethodManager inputManager;
	private EditText forgetName;
	private EditText forgetPassword;
	private EditText forgetYanzhengma;
	private TextView forgetFinish;
	private String uName;
	private TextView yzmBtn;
	/**
	 * Created with the activity and started on each valid code request; onDestroy cancels it.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	private ProgressDialog mProgressDialog;
	/**
	 * Set only when finish is tapped and read later by the password-update request, so it must be
	 * filled before any code check can succeed.
	 */
	private String password;
	private AccountModelItem accountModelItem;

	 /**
	  * Receives SMSSDK callbacks once onCreate registers it. A completed code submission sends the
	  * password update at once, using uName and password captured at finish time. A completed code
	  * send only posts message 0, and any other result treats data as a Throwable, prints it and
	  * posts message 1.
	  */
	 private EventHandler eventHandler = new EventHandler() {
	       public void afterEvent(int event, int result, Object data) {
	           if (result == SMSSDK.RESULT_COMPLETE) {
	               if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	                   //提交验证码成功
	               	ForgetPasswordActivity.this.request(new ForgetPasswordRequestModel(uName, password));
	               	
	               } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
	               	//获取验证码成功
	               	try {
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
	               }
	           } else {
	               // If data is not a Throwable, the cast throws and the empty catch swallows it,
	               // so message 1 is not posted and the progress dialog stays open.
	               try {
	               	Throwable throwable = (Throwable) data;
	               	throwable.printStackTrace();
	               	handler.sendEmptyMessage(1);
	               } catch(Exception e){}
	           }
	       }
	 };
	
	 /**
	  * Message 0 confirms an SMS code was sent to whatever forgetName holds now. Message 1 reports
	  * a failed check and dismisses the dialog opened by the finish button.
	  */
	 private Handler handler = new Handler(){
	 	public void handleMessage(android.os.Message msg) {
	 		if(msg.what == 0){
	 			Toast.makeText(ForgetPasswordActivity.this, "验证码已发送至" + forgetName.getText(), Toast.LENGTH_LONG).show();
	 		}else if(msg.what == 1){
	 			Toast.makeText(ForgetPasswordActivity.this, "验证失败", Toast.LENGTH_LONG).show();
	 			mProgressDialog.dismiss();
	 		}
	 	};
	 };

	private void showIMM(EditText et) {
		inputManager.showSoftInput(et, 0);
	}

	private void hideIMM(EditText et) {
		inputManager.hideSoftInputFromWindow(
				et.getApplicationWindowToken(), 0);
	}

	private void login(String uname, String upassword) {
		this.request(new LoginRequestModel(uname, upassword));
	}

	public static void open(Context context) {
		Intent intent = new Intent(context,
				ForgetPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		
		mProgressDialog = new ProgressDialog(this);
		backBtn = findViewById(R.id.forget_back_button);
		backBtn.setOnClickListener(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 启用短信验证sdk
	       SMSSDK.registerEventHandler(eventHandler); 
		
		forgetName = (EditText) findViewById(R.id.forgetName);
		forgetPassword = (EditText) findViewById(R.id.forgetPassword);
		forgetYanzhengma = (EditText) findViewById(R.id.forgetYanzhengma);
		
		forgetFinish = (TextView) findViewById(R.id.forgetFinish);
		forgetFinish.setOnClickListener(this);
		
		yzmBtn = (TextView) findViewById(R.id.forgetYanzhengmaBtn);
		// Empty input shows a prompt, an email goes to the server and a mobile number goes to
		// SMSSDK; anything else shows a format error. Only the two valid branches start the
		// countdown and record uName.
		yzmBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phoneOrEmail = forgetName.getText().toString();
				if(TextUtils.isEmpty(phoneOrEmail)){
					Toast.makeText(ForgetPasswordActivity.this, "请输入要找回的账号", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isEmail(phoneOrEmail)){
					//若是邮件账号
					ForgetPasswordActivity.this.request(new ForgetSendEmailRequestModel(phoneOrEmail));
					// The countdown starts as soon as the request is queued, not when delivery is
					// confirmed, so a failed send still locks the button for the full minute.
					time.start();
					uName = phoneOrEmail;
				}else if(StringUtils.isMobile(phoneOrEmail)){
					//1. 首先，通过该函数获取验证码
	                SMSSDK.getVerificationCode("86", phoneOrEmail);
	                time.start();
	                uName = phoneOrEmail;
				}else{
					Toast.makeText(ForgetPasswordActivity.this, "输入的电话或邮箱格式有误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	protected void handleDataRequestTaskMessage(int status,
			DataRequestTask task) {
		// Each branch parses the UTF-8 response into this same model instance and then reads its
		// fields. An encoding failure is swallowed, so the field check runs on an unparsed model.
		RequestModel model = task.getModel();
		if (model instanceof ForgetSendEmailRequestModel) {
			ForgetSendEmailRequestModel pwdRequestModel = (ForgetSendEmailRequestModel) model;
			switch (status) {
			case DataRequestTask.STATUS_SUCCESS:
				try {
					model.parseJson(new String(task.getResponse(), "UTF-8"),
							task);
				} catch (UnsupportedEncodingException e) {
				}
				// A non-empty id is the only success signal; STATUS_SUCCESS with an empty id shows
				// nothing.
				if (model != null && !TextUtils.isEmpty(pwdRequestModel.getId())) {
					//发送成功
					Toast.makeText(ForgetPasswordActivity.this, "验证码已发送至" + uName, Toast.LENGTH_LONG).show();
				}
				break;
			case DataRequestTask.STATUS_FAIL:
			// Status 4 is handled exactly like STATUS_FAIL, here and in the two branches below.
			case 4:
				Toast.makeText(this, "验证码发送失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		//若是邮箱找回密码
		}else if(model instanceof ForgetPasswordYzRequestModel){
			// This is the reply to the email code check. A non-empty succ chains straight into the
			// password update and leaves the progress dialog open until that second reply arrives.
			ForgetPasswordYzRequestModel forgetPwdModel = (ForgetPasswordYzRequestModel) model;
			switch (status) {
			case DataRequestTask.STATUS_SUCCESS:
				try {
					model.parseJson(new String(task.getResponse(), "UTF-8"),
							task);
				} catch (UnsupportedEncodingException e) {
				}
				if (model != null && !TextUtils.isEmpty(forgetPwdModel.getSucc())) {
					//验证成功
					Toast.makeText(ForgetPasswordActivity.this, forgetPwdModel.getSucc(), Toast.LENGTH_LONG).show();
					//同时更新密码  跟下面更新密码共用同一个request
					ForgetPasswordActivity.this.request(new ForgetPasswordRequestModel(uName, password));
				} else {
					Toast.makeText(this, "验证失败", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
				}
				break;
			case DataRequestTask.STATUS_FAIL:
			case 4:
				Toast.makeText(this, "验证失败", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}else if(model instanceof ForgetPasswordRequestModel){
			// Final step for both account types; only this success path dismisses the dialog and
			// closes the screen.
			ForgetPasswordRequestModel forgetPwdRequestModel = (ForgetPasswordRequestModel) model;
			switch(status){
			case DataRequestTask.STATUS_SUCCESS:
				try {
					model.parseJson(new String(task.getResponse(), "UTF-8"),
							task);
				} catch (UnsupportedEncodingException e) {
				}
				if (model != null && !TextUtils.isEmpty(forgetPwdRequestModel.getSucc())) {
					//更新密码成功
					Toast.makeText(ForgetPasswordActivity.this, forgetPwdRequestModel.getSucc(), Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					ForgetPasswordActivity.this.finish();
				} else {
					Toast.makeText(this, "密码修改失败", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
				}
				break;
			case DataRequestTask.STATUS_FAIL:
			case 4:
				Toast.makeText(this, "密码修改失败", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate, and cancelling the timer stops
		// its ticks from touching yzmBtn after destruction.
		SMSSDK.unregisterEventHandler(eventHandler);
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			this.onBackPressed();
		}else if(v == forgetFinish){
			// uName and password are overwritten from the fields on every tap, so the update uses
			// these values even if a different account received the code.
			String phoneOrEmail = forgetName.getText().toString();
			uName = phoneOrEmail;
			String passwordChange = forgetPassword.getText().toString();
			password = passwordChange;
			String yzmCode = forgetYanzhengma.getText().toString();
			// 如果用户名为空
			if (TextUtils.isEmpty(uName)) {
				Toast.makeText(this, "请输入您要找回的账号",
						Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(passwordChange)) {
				Toast.makeText(this, "请输入新密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(yzmCode)) {
				Toast.makeText(this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				mProgressDialog.setMessage("正在设置新密码，请稍候……");
				mProgressDialog.show();
				// Email accounts verify through the server. Everything else goes to SMSSDK,
				// including text that never passed isMobile.
				if(StringUtils.isEmail(uName)){
					//若是邮箱注册账号
					this.request(new ForgetPasswordYzRequestModel(uName, yzmCode));
				}else{
					// 验证验证码
			         SMSSDK.submitVerificationCode("86", uName, yzmCode);
				}
			}
		}
	}
	
	/**
	 * As an inner class, it reaches yzmBtn and getResources of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer { 
    public TimeCount(long millisInFuture, long countDownInterval) { 
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
    } 
    @Override 
    public void onFinish() {//计时完毕时触发 
        // Restores the clickable orange look that onTick replaced.
        yzmBtn.setClickable(true); 
        yzmBtn.setBackgroundResource(R.drawable.forget_yanzhengma);
        yzmBtn.setTextColor(getResources().getColor(R.color.orange));
        yzmBtn.setText("获取验证码"); 
    } 
    @Override 
    public void onTick(long millisUntilFinished){//计时过程显示 
    	yzmBtn.setClickable(false); 
    	yzmBtn.setTextColor(getResources().getColor(R.color.fontColor));
    	yzmBtn.setBackgroundResource(R.drawable.forget_yanzhengma_grey);
        // Shows whole seconds by integer division; for example, 42750 ms left shows 42.
        yzmBtn.setText(millisUntilFinished /1000 + "秒");
    } 
 }

}
