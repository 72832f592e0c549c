/*
 * Lets the user edit the profile held in Common._AccountInfo (nickname, signature, city, gender
 * and avatar) and save it to the server. Tapping a label swaps it for an input. commitName,
 * commitIntroduction and commitLocation copy changed text back to the label and into the shared
 * UpdateUserInfoRequestModel; the gender sheet and the photo pick-and-crop flow fill the same
 * model. Saving either uploads the cropped avatar first and resumes in onSuccess, or sends the
 * update request straight away. The server reply arrives in handleDataRequestTaskMessage and, on
 * success, replaces the global account and returns RESULT_OK. Leaving with unsaved differences
 * asks for confirmation first.
 */
package com.mellalor.android.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellalor.android.MainApplication;
import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.model.UpdateUserInfoRequestModel;
import com.mellalor.android.personal.account.AccountModelItem;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.upload.UploadController;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.RequestModel;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;
import com.mellalor.android.yuwei_sdk.base.utils.MobClickEventUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Also registers itself as the upload listener, so the outcome of an avatar upload comes back to
 * onSuccess or onFail on this same instance.
 */
public class PersonalActivity extends YuweiBaseActivity implements UploadController.UploadListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * camera, gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    
    private RelativeLayout sexlayout;
    private TextView uNameText;
    private TextView introText;
    private TextView sexualText;
    private TextView placeText;

    private EditText nameTextInput;
    private EditText introTextInput;
    private EditText placeTextInput;
    private WebImageView headerIcon;
    
    private TextView logoCancel;
    private TextView logoFromAlbum;
    private TextView logoFromCamera;
    private LinearLayout logoEdit;
    
    private TextView sexCancel;
    private TextView sexNan;
    private TextView sexNv;
    private LinearLayout sexEdit;
    
    private LinearLayout maskView;
    private RelativeLayout chooseEdit;

    private View topicBackButtonLayout;
    private View topicSaveButtonLayout;

    private InputMethodManager inputManager;

    /**
     * Named once, when the activity instance is constructed. The camera capture and the crop both
     * write into this one file, so every new pick in the same session overwrites the previous
     * image.
     */
    private File tempFile = new File(Common.PATH_IMAGE_CACHE,
            getPhotoFileName());

    /**
     * Collects only the fields the user actually changed. Each commit step, the gender buttons and
     * the crop result call its setters, and the save path sends the whole model through request.
     */
    private UpdateUserInfoRequestModel updateUserInfoRequestModel;
    
    /**
     * Shared by the avatar upload and the profile update. Each success and failure path checks it
     * and dismisses it before showing its toast.
     */
    private ProgressDialog mProgressDialog;
    
    private String uId;
    
    /**
     * Filled from string-array resources in init and combined by the random-name button as one
     * prefix plus one suffix.
     */
    private String[] namePrefixs;
    private String[] nameSuffixs;

    /**
     * A null activity is ignored. The caller's requestCode comes back with RESULT_OK only after a
     * successful profile update (see setCallBack).
     */
    public static void open(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, PersonalActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reports success to the caller with an empty result intent, then closes the screen.
     */
    private void setCallBack() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        PersonalActivity.this.finish();
    }

    /**
     * init runs before the request model and progress dialog are created. The listeners it
     * registers only use them from click and result callbacks, and those cannot fire until
     * onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_layout);
        init();

        updateUserInfoRequestModel = new UpdateUserInfoRequestModel();
        mProgressDialog = new ProgressDialog(this);
    }

	private void init() {
    	namePrefixs = getResources().getStringArray(R.array.namePrefix);
    	nameSuffixs = getResources().getStringArray(R.array.nameSuffix);
    	
        inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        headerIcon = (WebImageView) findViewById(R.id.headerIcon);
        
        topicSaveButtonLayout = findViewById(R.id.personFinish);
        topicSaveButtonLayout.setVisibility(View.VISIBLE);
        topicSaveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("yw_id", Common._AccountInfo.getUid());
            	MobClickEventUtils.addEvent(PersonalActivity.this,
            			"pie_ce", map);
            	
            	// String.length counts UTF-16 units, so sixteen Chinese characters pass and a
            	// seventeenth is rejected. An empty name passes this check and is simply not
            	// committed.
            	if(nameTextInput.getText().toString().length() > 16) {
            		Toast.makeText(PersonalActivity.this, "昵称的长度限制为1至16字符",
							Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	// With a pending avatar the handler stops here. The text fields are committed and
            	// the update request is sent later, from onSuccess, once the upload has finished.
            	if(!uploadPath.equals("")) {
            		uploadImageRequest(uploadPath);
            		return;
            	} else {
            		commitName();
                    commitIntroduction();
                    commitLocation();
            	}
            	
                // Requests only when getModifyTips finds a difference from the stored account;
                // otherwise the screen just closes without a server call.
                if (checkNeedCommit()) {
                    request(updateUserInfoRequestModel);
                    mProgressDialog.setMessage("正在修改");
                    mProgressDialog.show();
                } else {
                    finish();
                }
            }
        });

        uNameText = (TextView) findViewById(R.id.nameEditText);
        uNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetIntroduceInput();
                resetPlaceInput();

                // Only enters edit mode from the collapsed state. The input is seeded with the
                // label's current text and the soft keyboard is raised for it.
                if (nameTextInput.getVisibility() == View.GONE) {
                    uNameText.setVisibility(View.GONE);
                    nameTextInput.setVisibility(View.VISIBLE);
                    nameTextInput.setText(uNameText.getText().toString());
                    nameTextInput.requestFocus();
                    showIMM(nameTextInput);

                    // Registered again on every entry into edit mode; each call replaces the
                    // previous listener, so only one ever acts.
                    nameTextInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(android.widget.TextView v, int actionId,
                                KeyEvent event) {
                            // DONE commits but returns false, so the default IME handling still
                            // runs. An unspecified action, such as the Enter key, commits and
                            // consumes the event.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                commitName();
                            }
                            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                                commitName();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
        introText = (TextView) findViewById(R.id.introEditText);
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNameInput();
                resetPlaceInput();

                if (introTextInput.getVisibility() == View.GONE) {
                    introText.setVisibility(View.GONE);
                    introTextInput.setVisibility(View.VISIBLE);
                    introTextInput.setText(introText.getText().toString());
                    introTextInput.requestFocus();
                    showIMM(introTextInput);

                    introTextInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(android.widget.TextView v, int actionId,
                                KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                commitIntroduction();
                            }
                            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                                commitIntroduction();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });

        sexualText = (TextView) findViewById(R.id.sexEdit);

        placeText = (TextView) findViewById(R.id.cityEditText);
        placeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNameInput();
                resetIntroduceInput();

                if (placeTextInput.getVisibility() == View.GONE) {
                    placeText.setVisibility(View.GONE);
                    placeTextInput.setVisibility(View.VISIBLE);

                    placeTextInput.setText(placeText.getText().toString());
                    placeTextInput.requestFocus();
                    showIMM(placeTextInput);
                    placeTextInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(android.widget.TextView v, int actionId,
                                KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                commitLocation();
                            }
                            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                                commitLocation();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });

        topicBackButtonLayout = findViewById(R.id.person_back_button);
        topicBackButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Mirrors onBackPressed. An open bottom sheet is closed first (the avatar sheet if
            	// it is showing, otherwise the gender sheet), and only then is the unsaved-change
            	// prompt considered.
            	if (maskView.isShown()) {
                    if (logoEdit.isShown()) {
                        hideLogoChoose();
                    } else {
                        hideSexChoose();
                    }
                } else {
                    String needCommitTips = getModifyTips();

                    if (!TextUtils.isEmpty(needCommitTips)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                PersonalActivity.this)
                                .setTitle("提示")
                                .setMessage(needCommitTips)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // 关闭界面，不进行任何修改
                                                PersonalActivity.this.finish();
                                            }
                                        })
                                .setNegativeButton(
                                        "取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Toast.makeText(
                                                        PersonalActivity.this,
                                                        "请点击右上角\"完成\"按钮进行修改个人信息",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }).create();
                        alertDialog.show();
                    } else {
                        PersonalActivity.this.finish();
                    }
                }
            }
        });

        // Collapses any open text input before raising the avatar sheet, so the keyboard does not
        // sit over the sheet.
        findViewById(R.id.headerLayout).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				resetNameInput();
                        resetIntroduceInput();
                        resetPlaceInput();
        				showLogoChoose();
        			}
        		});
        
        sexlayout = (RelativeLayout) findViewById(R.id.sexLayout);
        sexlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNameInput();
                resetIntroduceInput();
                resetPlaceInput();
				showSexChoose();
			}
		});

        nameTextInput = (EditText) findViewById(R.id.nameEdit);
        nameTextInput = (EditText) findViewById(R.id.nameEdit);
        placeTextInput = (EditText) findViewById(R.id.cityEdit);
        introTextInput = (EditText) findViewById(R.id.introEdit);
        // Makes the signature input wrap across lines instead of scrolling sideways.
        introTextInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        introTextInput.setSingleLine(false);
        introTextInput.setHorizontallyScrolling(false);
        // Labels are filled only when a user is logged in and an account object exists; otherwise
        // they keep their layout defaults.
        if (Common.getLoginState()) {
            AccountModelItem userInfo = Common._AccountInfo;

            if (userInfo != null) {
                uNameText.setText(userInfo.getUname());

                if (!TextUtils.isEmpty(userInfo.getHeader())) {
                    headerIcon.setImageUrl(userInfo.getHeader());
                } else {
                    headerIcon.setImageResource(R.drawable.default_header);
                }

                // Gender codes 1 and 2 map to the male and female labels. Any other code leaves
                // the label empty, and getModifyTips then skips gender.
                if (userInfo.getGender() == 1) {
                	sexualText.setText("男");
				} else if (userInfo.getGender() == 2) {
					sexualText.setText("女"); 
				} else {
	                	sexualText.setText("");
	            }
                
                placeText.setText(userInfo.getLocation());
                introText.setText(userInfo.getDesc());
            }
        }
        
        // Must run before any sheet, mask or back action is used, because those handlers
        // dereference maskView, logoEdit and sexEdit, which are looked up here.
        initEditView();
        
        findViewById(R.id.randomNameIv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String randomName = "";
				// Casting Math.random() times the length gives an index from 0 to length minus 1;
				// for ten prefixes, 0.37 becomes index 3. Both arrays must be non-empty. The
				// generated name is committed at once, so it replaces the label and goes into the
				// request model.
				int randomPosition = (int) (Math.random() * namePrefixs.length);
				randomName += namePrefixs[randomPosition];
				randomPosition = (int) (Math.random() * nameSuffixs.length);
				randomName += nameSuffixs[randomPosition];
				nameTextInput.setText(randomName);
				commitName();
			}
        });
    }
    
    /**
     * True exactly when getModifyTips returns a non-empty prompt, meaning at least one field
     * differs from the stored account.
     */
    private boolean checkNeedCommit() {
        String tips = getModifyTips();

        boolean needCommit = false;

        if (!TextUtils.isEmpty(tips)) {
            needCommit = true;
        }

        return needCommit;
    }

    /**
     * Compares the current inputs, and the avatar key in the request model, against
     * Common._AccountInfo. It returns null when nothing differs, or otherwise a prompt naming each
     * changed field. It assumes an account object is present.
     */
    private String getModifyTips() {
        String tips = null;
        ArrayList<String> list = new ArrayList<String>();
        StringBuffer buffer = new StringBuffer("你刚才修改了");
        AccountModelItem accountModelItem = Common._AccountInfo;

        String name = nameTextInput.getText().toString();
        String logo = updateUserInfoRequestModel.getHeader();
        String sex = sexualText.getText().toString();
        String city = placeTextInput.getText().toString();
        String desc = introTextInput.getText().toString();

        // An empty field is never reported as a change, so clearing an input cannot count as an
        // edit.
        if (!TextUtils.isEmpty(name)) {
            String orgiName = accountModelItem.getUname();

            if (!name.equals(orgiName)) {
                list.add("昵称");
            }
        }

        if (!TextUtils.isEmpty(desc)) {
            String orgiDesc = accountModelItem.getDesc();

            if (!desc.equals(orgiDesc)) {
                list.add("签名");
            }
        }

        // The avatar is read from the request model, not the UI, because it is only set there
        // after a successful crop.
        if (!TextUtils.isEmpty(logo)) {
            String orgiLogo = accountModelItem.getHeader();

            if (!logo.equals(orgiLogo)) {
                list.add("头像");
            }
        }

        // The label is turned back into a code: male 1, female 2, anything else 3. For example,
        // choosing female over a stored 1 gives 2 against 1, so gender is listed.
        if (!TextUtils.isEmpty(sex)) {
            int nSex = sexChange(sex);
            int orgiSex = accountModelItem.getGender();
            if (nSex != orgiSex) {
                list.add("性别");
            }
        }

        if (!TextUtils.isEmpty(city)) {
            String orgiCity = accountModelItem.getLocation();

            if (!city.equals(orgiCity)) {
                list.add("城市");
            }

        }

        // No changed fields means the initial null is returned, which callers treat as no prompt.
        int size = list.size();

        if (size == 0) {
            return tips;
        }

        // Each field is quoted and separated by a full-width comma, with none after the last.
        // Nickname and city changed gives 你刚才修改了"昵称"，"城市", followed by the closing question.
        for (int i = 0; i < size; i++) {
            String str = list.get(i);
            buffer.append("\"");
            buffer.append(str);
            buffer.append("\"");

            if (i != size - 1) {
                buffer.append("，");
            }
        }

        buffer.append("，退出将不保存修改，是否退出？");

        tips = buffer.toString();

        return tips;
    }
    
    /**
     * Public mapping from a gender label to a request code. Unrecognised text, including an empty
     * label, falls to 3.
     */
    public int sexChange(String text) {
        int requestSex;

        if (text.equals("男")) {
            requestSex = 1;
        } else if (text.equals("女")) {
            requestSex = 2;
        } else {
            requestSex = 3;
        }

        return requestSex;
    }

    /**
     * Called when the user moves to another field. The keyboard is always hidden, but the input
     * only collapses back to the label when it is empty; typed text stays in edit mode and is not
     * committed here.
     */
    private void resetNameInput() {
        if (nameTextInput.getVisibility() == View.VISIBLE) {
            String name = nameTextInput.getText().toString();

            hideIMM(nameTextInput);

            if (TextUtils.isEmpty(name)) {
                nameTextInput.setVisibility(View.GONE);
                uNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resetIntroduceInput() {
        if (introTextInput.getVisibility() == View.VISIBLE) {
            String intro = introTextInput.getText().toString();

            hideIMM(introTextInput);

            if (TextUtils.isEmpty(intro)) {
                introTextInput.setVisibility(View.GONE);
                introText.setVisibility(View.VISIBLE);
            }

        }
    }

    private void resetPlaceInput() {
        if (placeTextInput.getVisibility() == View.VISIBLE) {
            String location = placeTextInput.getText().toString();

            hideIMM(placeTextInput);

            if (TextUtils.isEmpty(location)) {
                placeTextInput.setVisibility(View.GONE);
                placeText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Looks up the bottom-sheet views and routes all of their buttons through mBtnClickListener.
     */
    private void initEditView() {
    	chooseEdit = (RelativeLayout) findViewById(R.id.userinfo_choose_edit);

		maskView = (LinearLayout) findViewById(R.id.personal_bottom_mask_layout);

		logoEdit = (LinearLayout) findViewById(R.id.logo_edit);
		logoCancel = (TextView) findViewById(R.id.logo_cancel);
		logoCancel.setOnClickListener(mBtnClickListener);

		logoFromAlbum = (TextView) findViewById(R.id.logo_from_album);
		logoFromAlbum.setOnClickListener(mBtnClickListener);

		logoFromCamera = (TextView) findViewById(R.id.logo_from_camera);
		logoFromCamera.setOnClickListener(mBtnClickListener);
		
		sexEdit = (LinearLayout) findViewById(R.id.sex_edit);
		sexCancel = (TextView) findViewById(R.id.sex_cancel);
		sexCancel.setOnClickListener(mBtnClickListener);
		
		sexNan = (TextView) findViewById(R.id.sex_nan);
		sexNan.setOnClickListener(mBtnClickListener);
		
		sexNv = (TextView) findViewById(R.id.sex_nv);
		sexNv.setOnClickListener(mBtnClickListener);
		
		maskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping outside a sheet closes whichever sheet is showing, choosing the same way
				// the back button does.
				if (logoEdit.isShown()) {
					hideLogoChoose();
				} else {
					hideSexChoose();
				}
				
			}
		});
	}

	/**
	 * One handler for all six sheet buttons, telling them apart by view identity.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == logoCancel) {
				hideLogoChoose();
			} else if (v == logoFromAlbum) {
				// The picker is launched before the sheet slides away. Its result arrives later in
				// onActivityResult.
				chooseFromAlbum(PHOTO_REQUEST_GALLERY);
				hideLogoChoose();
			} else if (v == logoFromCamera) {
				chooseFromCamera(PHOTO_REQUEST_TAKEPHOTO);
				hideLogoChoose();
			} else if (v == sexCancel) {
				hideSexChoose();
			} else if (v == sexNan) {
				// The label is what getModifyTips compares, and the request model receives the
				// same label text.
				sexualText.setText("男");
				updateUserInfoRequestModel.setGender("男");
				hideSexChoose();
			} else if (v == sexNv) {
				sexualText.setText("女");
				updateUserInfoRequestModel.setGender("女");
				hideSexChoose();
			}
		}
	};
	
    /**
     * Empty input collapses back to the existing label and records nothing. Text that differs from
     * the label replaces it and is stored in the request model. Text equal to the label leaves the
     * input open and records nothing.
     */
    private void commitName() {
        hideIMM(nameTextInput);

        String name = nameTextInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameTextInput.setVisibility(View.GONE);
            uNameText.setVisibility(View.VISIBLE);
        } else {
            String shownName = uNameText.getText().toString();

            // The comparison is against the label, not the account, so committing the same edit
            // twice only sets the model once.
            if (!name.equals(shownName)) {
                uNameText.setText(nameTextInput.getText().toString());
                uNameText.setVisibility(View.VISIBLE);
                nameTextInput.setVisibility(View.GONE);
                updateUserInfoRequestModel.setName(nameTextInput.getText()
                        .toString());
            }
        }
    }

    /**
     * Same rules as commitName, applied to the signature input, its label and the model's intro
     * field.
     */
    private void commitIntroduction() {
        hideIMM(introTextInput);

        String intro = introTextInput.getText().toString();

        if (TextUtils.isEmpty(intro)) {
            introTextInput.setVisibility(View.GONE);
            introText.setVisibility(View.VISIBLE);
        } else {
            String shownIntro = introText.getText().toString();

            if (!intro.equals(shownIntro)) {
                introText.setText(introTextInput.getText().toString());
                introText.setVisibility(View.VISIBLE);
                introTextInput.setVisibility(View.GONE);
                updateUserInfoRequestModel.setIntro(introTextInput.getText()
                        .toString());
            }

        }
    }

    /**
     * Same rules as commitName, applied to the city input, its label and the model's location
     * field.
     */
    private void commitLocation() {
        hideIMM(placeTextInput);
        String location = placeTextInput.getText().toString();

        if (TextUtils.isEmpty(location)) {
            placeTextInput.setVisibility(View.GONE);
            placeText.setVisibility(View.VISIBLE);
        } else {
            String shownLocation = placeText.getText().toString();

            if (!location.equals(shownLocation)) {
                placeText.setText(placeTextInput.getText().toString());
                placeText.setVisibility(View.VISIBLE);
                placeTextInput.setVisibility(View.GONE);
                updateUserInfoRequestModel.setLocation(placeTextInput
                        .getText().toString());
            }

        }
    }
    
    private void showIMM(EditText editText) {
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Closes the soft keyboard for the window holding the given input.
     */
    private void hideIMM(EditText editText) {
        inputManager.hideSoftInputFromWindow(
                editText.getApplicationWindowToken(), 0);
    }

    /**
     * Drives the avatar chain: the camera or gallery result is sent on to the crop screen, and the
     * crop result becomes the pending upload. Any cancelled step stops the chain without touching
     * state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 没有返回值
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel returns before the superclass call as well.
            return;
        }

        switch (requestCode) {
            // The camera wrote into tempFile through EXTRA_OUTPUT, so the crop is fed from that
            // file rather than from data.
            case PHOTO_REQUEST_TAKEPHOTO:
                // 调用相机后返回
                cropImage(Uri.fromFile(tempFile), 500, 500, PHOTO_REQUEST_CUT);
                break;
            case PHOTO_REQUEST_GALLERY:
                // 调用相册后返回
                if (data != null) {
                    Uri uri = data.getData();
                    // The gallery returns a content URI; the crop reads from it and writes its
                    // output into tempFile.
                    cropImage(uri, 500, 500, PHOTO_REQUEST_CUT);
                } else {
                    return;
                }
                break;
            case PHOTO_REQUEST_CUT:
                // 结果
                if (data != null) {
					// 设置对应的网络地址
                	uploadPath = tempFile.getAbsolutePath();
                    // The crop output sits in tempFile. Setting uploadPath makes the next save
                    // upload it first. The header field is set now, from
                    // UploadController.getKeyofFile, so getModifyTips can already report the
                    // avatar as changed.
                    updateUserInfoRequestModel.setHeader(UploadController.getKeyofFile(uploadPath));
					// The preview is decoded down-sampled toward 200 by 200 in RGB565 to limit
					// memory, rather than loading the full 500 by 500 crop.
					headerIcon.setImageBitmap(ImageUtils.decodeSampledBitmap565FromFile(tempFile.getAbsolutePath(), 200, 200, false));
                } else {
                    return;
                }
                break;
        }

        // Reached only when a branch breaks, or for a request code not handled here. Early returns
        // skip it.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Receives the status of each request this activity started.
     */
    @Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask dataRequestTask) {
		RequestModel requestModel = dataRequestTask.getModel();
		// Only the update request's status 2 response replaces the account; other models just parse
		// their response.
		if (requestModel instanceof UpdateUserInfoRequestModel) {
			switch (status) {
			case DataRequestTask.STATUS_SUCCESS: {
				try {
					String json = new String(dataRequestTask.getResponse());
					requestModel.parseJson(json, dataRequestTask);

					// Takes the first parsed item as the updated account. An empty list, a wrong
					// item type or a parse error all land in the catch below and are shown as a
					// failed update.
					AccountModelItem accountModelItem = (AccountModelItem) requestModel
							.getModelItemList().get(0);
					
					updateSuccess(accountModelItem);
				} catch (Exception e) {
					if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
					Toast.makeText(this, "个人信息修改失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			case DataRequestTask.STATUS_FAIL: {
				// On failure the dialog is closed and the screen stays open, so the user can try
				// saving again.
				if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
				Toast.makeText(this, "个人信息修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		} else {
			switch (status) {
			case DataRequestTask.STATUS_SUCCESS: {
				try {
					// Other request models only have their responses parsed; no UI changes follow
					// here.
					String json = new String(dataRequestTask.getResponse());
					requestModel.parseJson(json, dataRequestTask);
				} catch (OutOfMemoryError e) {
				}
				break;
			}
			default:
				break;
			}
		}
	}
    
    /**
     * Makes the server's returned account the session account. It updates the global login state
     * and account object, persists them, and stores the new token pair before closing with
     * RESULT_OK.
     */
    public void updateSuccess(AccountModelItem item) {

		Common.setLoginState(true);
		Common.setUid(item.getUid());
		Common._AccountInfo = item;

		// Stores the login flag and the account's JSON in private preferences. commit writes
		// synchronously, before the screen closes.
		SharedPreferences pre = getSharedPreferences("YuweiPre", MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean("isLogin", true);
		edit.putString("userinfo", item.getJson());
		edit.commit();

		MainApplication.getInstance().saveTokenSecret(item.getToken(),
				item.getTokenSecret());
		
		if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
		Toast.makeText(this, "个人信息修改成功",
				Toast.LENGTH_SHORT).show();
		// Runs last, so the caller only sees RESULT_OK after the global state and preferences hold
		// the new account.
		setCallBack();
	}

    /**
     * Opens an image picker over external media; its result carries the chosen image's URI in
     * data.
     */
    private void chooseFromAlbum(int requestCode) {
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, requestCode);
    }

    /**
     * Asks the camera to save its capture into tempFile, so the result intent is not needed to
     * find the image.
     */
    private void chooseFromCamera(int requestCode) {
        Intent cameraintent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        startActivityForResult(cameraintent, requestCode);
    }

    private boolean animating = false;
    
    /**
     * The sheet is made visible before the slide-in starts so the animation can draw. The mask
     * fades in as the slide begins.
     */
    private void showSexChoose() {
		sexEdit.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setMaskBackground(true);
				animating = true;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		sexEdit.startAnimation(anim);
	}
    
    /**
     * The mask disappears at once. The sheet stays visible until the slide-out ends, when it is
     * set GONE, so the animation stays on screen.
     */
    private void hideSexChoose() {
		setMaskBackground(false);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sexEdit.setVisibility(View.GONE);
				animating = false;

			}
		});
		sexEdit.startAnimation(anim);
	}

    /**
     * Also reveals the container that holds the avatar sheet before sliding the sheet in.
     * Otherwise it follows the same mask and visibility order as the gender sheet.
     */
    private void showLogoChoose() {
		chooseEdit.setVisibility(View.VISIBLE);
		logoEdit.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setMaskBackground(true);
				animating = true;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		logoEdit.startAnimation(anim);
	}

	/**
	 * Same order as hideSexChoose: the mask goes at once, and the avatar sheet is set GONE when
	 * its slide-out ends.
	 */
	private void hideLogoChoose() {
		setMaskBackground(false);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				logoEdit.setVisibility(View.GONE);
				animating = false;

			}
		});
		logoEdit.startAnimation(anim);
	}
    
    /**
     * Visibility is set before each fade starts. On hide the view is already GONE while the
     * fade-out animation runs on it.
     */
    private void setMaskBackground(boolean show) {
		if (show) {
			maskView.setVisibility(View.VISIBLE);
			maskView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));
		} else {
			maskView.setVisibility(View.GONE);
			maskView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_out_exit));
		}
	}
    
    /**
     * 裁剪图片方法实现
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Sends an implicit crop request with a 1:1 aspect ratio and the caller's output size;
        // every caller here passes 500 by 500.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 去掉人脸识别人脸方框
        // The cropped result overwrites tempFile, the same file the camera wrote to.
        // onActivityResult then reads it from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Asks for the crop to be returned as a file rather than a bitmap in the result extras,
        // which keeps large images out of the intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        // Builds IMG_ followed by date digits, an underscore and time digits, plus .jpg. The
        // quoted IMG is literal text in the pattern.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
	/**
	 * An open sheet is closed and the back press is consumed. Without one, any unsaved difference
	 * leads to a prompt whose confirm button leaves without saving and whose cancel button keeps
	 * the user here.
	 */
	@Override
	public void onBackPressed() {
		if (maskView.isShown()) {
			if (logoEdit.isShown()) {
				hideLogoChoose();
			} else {
				hideSexChoose();
			}
			return;
		}

		String needCommitTips = getModifyTips();

		if (!TextUtils.isEmpty(needCommitTips)) {
			AlertDialog alertDialog = new AlertDialog.Builder(
					PersonalActivity.this)
					.setTitle("提示")
					.setMessage(needCommitTips)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 关闭界面，不进行任何修改
									PersonalActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											PersonalActivity.this,
											"请点击右上角\"保存\"按钮进行保存",
											Toast.LENGTH_SHORT).show();
								}
							}).create();
			alertDialog.show();
		} else {
			// No differences, so default back handling closes the screen.
			super.onBackPressed();
		}
	}
	
	/**
	 * An empty string means no new avatar is waiting. It is set only by a successful crop in
	 * onActivityResult, and the save button checks it to decide whether to upload first.
	 */
	private String uploadPath = "";
	/**
	 * Shows the progress dialog, then uploads a one-element list holding the cropped file. The
	 * result comes back to this activity's onSuccess or onFail.
	 */
	public void uploadImageRequest(String path) {
    	mProgressDialog.setMessage("加载中……");
        mProgressDialog.show();
		UploadController uploadController = new UploadController();
		ArrayList<String> imageList = new ArrayList<String>();
		imageList.add(path);
		uploadController.upload(imageList);
		uploadController.setUploadListener(this);
	}
	
	@Override
	public void onProgress(String key, int cur, int count,
			UploadController controller) {
		
	}

	/**
	 * Resumes the save that was paused for the upload. The text fields are committed now, and the
	 * profile update is sent if anything still differs; otherwise the screen closes.
	 */
	@Override
	public void onSuccess(UploadController controller) {
		mProgressDialog.dismiss();
		Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
		
		commitName();
        commitIntroduction();
        commitLocation();
        
		if(checkNeedCommit()) {
			mProgressDialog.setMessage("加载中……");
			mProgressDialog.show();
			request(updateUserInfoRequestModel);
    	} else {
    		finish();
    	}
	}

	@Override
	public void onFail(UploadController controller) {
		// uploadPath stays set, so pressing save again retries the upload before anything else.
		if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
		Toast.makeText(this, "图片上传失败，请重新发布", Toast.LENGTH_SHORT).show();
	}
}
