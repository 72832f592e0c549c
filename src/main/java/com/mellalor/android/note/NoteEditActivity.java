/*
 * Edits a food note: a header of title, place, restaurant, cost and count fields sits above a list
 * of "text" and "img" items held in notes, which init hands to both noteItem and the adapter.
 * Tapping a row's add controls records changeIndex and isAfter, and onActivityResult uses them to
 * insert what the camera, album picker or word editor returns. Publishing first saves the draft
 * through DbManager, uploads local images through UploadController, and posts noteItem's post
 * content once this listener hears that the uploads succeeded. handleDataRequestTaskMessage
 * finishes the post or server delete, while onStop saves or drops the local draft depending on
 * published and isDelete.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseActivity;
import com.mellalor.android.adapter.BeanAdapter;
import com.mellalor.android.common.Common;
import com.mellalor.android.database.DbManager;
import com.mellalor.android.model.NoteDeleteRequestModel;
import com.mellalor.android.model.NotePostRequestModel;
import com.mellalor.android.note.model.NoteDetailModelItem;
import com.mellalor.android.note.model.NoteModelItem;
import com.mellalor.android.note.model.NoteUploadItem;
import com.mellalor.android.personal.account.AccountActivity;
import com.mellalor.android.ui.EditText;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.ui.YWProgressDialog;
import com.mellalor.android.upload.UploadController;
import com.mellalor.android.utils.UrlConnect;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.utils.DateTimeUtils;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;
import com.mellalor.android.yuwei_sdk.base.utils.MobClickEventUtils;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Implements the upload listener itself, so uploadData registers this activity and onProgress,
 * onSuccess and onFail below drive the publish flow.
 */
public class NoteEditActivity extends YuweiBaseActivity implements UploadController.UploadListener
{
    // 选择图片 来自拍照 / 来自相册
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /**
     * Request codes passed to startActivityForResult; each block in onActivityResult matches one
     * of them, so the values must stay distinct.
     */
    private static final int PHOTE_REQUEST_ALBUM = 2;
    // 添加文字 / 修改图片描述
    private static final int ADD_WORD = 3;
    private static final int ADD_PIC_WORD = 4;
    private static final int PIC_TYPE_LOCAL = 1;
    private static final int PIC_TYPE_WEB = 0;
    // (高亮和非高亮的) 添加图片和添加文字的选择框
    private RelativeLayout addPic, addWord;
    private TextView addPicWord;
    // listview上面的view
    private View headerView;
    // 返回
    private ImageView backBtn;
    // 标题
    private EditText title;
    // 日期
    private EditText date;
    // 地点
    private EditText city;
    private EditText rest;
    private EditText averageEt;
    private EditText numEt;
    // listview上删除和完成
    private TextView noteDelete, noteFinish;
    private TextView fromCamera, fromAlbum, cancel;
    private ImageView delete;
    private XListView noteListView;
    // 在拍照情况下 图像文件存放的地方
    private File tempFile = new File(Common.PATH_CACHE, getPhotoFileName());
    private BeanAdapter noteAdapter;
    // 整个食记的数据结构
    private NoteDetailModelItem noteItem;
    // 读取缓存文件得到的
    private ArrayList<NoteModelItem> notes;
    private String content;
    private UploadController uploadController;
    private YWProgressDialog dialog;
    /**
     * Set only after the server returns a note id for a post, so that onStop deletes the draft
     * instead of saving it again.
     */
    private boolean published;
    // 选择图片的popwindow
    private LinearLayout backgroundEdit;
    private LinearLayout maskView;
    private RelativeLayout chooseEdit;

    private int preCount;

    /**
     * Adapter position of the row whose add control was tapped; together with isAfter it gives the
     * insertion index, changeIndex + 1 when inserting after and changeIndex when inserting before.
     */
    private int changeIndex;

    /**
     * True means insert after changeIndex; the "before" controls set it false and the "after"
     * controls set it true.
     */
    private boolean isAfter = true;
    /**
     * Static, so the value written by the most recent open call is what the next instance reads;
     * only the requestCode overload sets it true, which enables the server-side delete.
     */
    private static boolean fromMylist;
    private boolean uploadSucceed;
    private boolean uploadFailed;
    /**
     * Raised on every getView call for either row type and lowered when a row is deleted, so it
     * counts bindings rather than items.
     */
    private int uploadSuccessNum;

	/**
	 * True while the choice sheet slides in or out, cleared in each animation's end callback.
	 */
	private boolean animating = false;
	/**
	 * Set once a delete is confirmed, either locally or by the server; onStop then skips both the
	 * draft save and the upload cancel, and setCallBack reports it as "isdelete".
	 */
	private boolean isDelete = false;
	private boolean isUploadUnfinished = false;

    private ArrayList<NoteUploadItem> noteUploadFailed = new ArrayList<NoteUploadItem>();

    /**
     * Picks the branch by the class of the finished task's model; statuses not listed in a switch
     * fall through with no action, leaving the progress dialog as it was.
     */
    @Override
    protected void handleDataRequestTaskMessage(int status, DataRequestTask task)
    {
        if (task.getModel() instanceof NotePostRequestModel)
        {
            switch (status)
            {
                // Statuses 3 and 4 go to the failure path. Only status 2 parses the response.
                case DataRequestTask.STATUS_FAIL:
                case 4:
                    onFail(uploadController);
                    break;
                case DataRequestTask.STATUS_SUCCESS:
                    // The dialog is dismissed before parsing; onFail dismisses it again, which is
                    // harmless when it is already gone.
                    dialog.dismiss();
                    try
                    {
                        NotePostRequestModel m = (NotePostRequestModel) task.getModel();
                        // parseJson fills the note id; a success status with an empty id, or any
                        // exception while parsing, is still treated as a failed publish.
                        m.parseJson(new String(task.getResponse()), task);
                        if (!TextUtils.isEmpty(m.getNoteid()))
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (Common._AccountInfo != null)
                            {
                                map.put("yw_uid", Common._AccountInfo.getUid());
                            }
                            MobClickEventUtils.addEvent(this, "ne_ps", map);
                            // published must be true before finish, because the onStop that
                            // follows checks it and deletes the draft instead of re-saving it.
                            published = true;
                            Toast.makeText(this, "恭喜您成功撰写一篇精美食记！", Toast.LENGTH_SHORT).show();
                            delLocalData();
                            this.finish();
                            UrlConnect.parseUrl(this, "yuwei://note/" + m.getNoteid());
                        }
                        else
                        {
                            onFail(uploadController);
                        }
                    }
                    catch (Exception e)
                    {
                        onFail(uploadController);
                    }
                    break;
            }
        }
        else if (task.getModel() instanceof NoteDeleteRequestModel)
        {
            switch (status)
            {
                case DataRequestTask.STATUS_FAIL:
                case 4:
                    // Only a delete that the server confirms sets isDelete and drops the local
                    // draft. Every outcome returns a result; after a failure onStop saves the
                    // draft back.
                    dialog.dismiss();
                    setCallBack();
                    Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case DataRequestTask.STATUS_SUCCESS:
                    dialog.dismiss();
                    try
                    {
                        NoteDeleteRequestModel m = (NoteDeleteRequestModel) task.getModel();
                        m.parseJson(new String(task.getResponse()), task);
                        // An empty note id after parsing counts as a refused delete; the draft and
                        // isDelete stay untouched, so onStop saves the draft again.
                        if (!TextUtils.isEmpty(m.getNoteid()))
                        {
                            isDelete = true;
                            delLocalData();
                            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                            setCallBack();
                        }
                        else
                        {
                            setCallBack();
                            Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        setCallBack();
                        Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The quoted 'IMG' is literal text, so the name is "IMG_" followed by yyyyMMdd_HHmmss and
     * ".jpg"; two captures within the same second get the same name and the second overwrites the
     * first.
     */
    private String getPhotoFileName()
    {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Appends an integer from 0 to 99 to the millisecond clock; the cast truncates, so millis
     * 123456 with Math.random() at 0.427 gives "12345642", and a value below 0.1 adds a single
     * digit.
     */
    private String createDbid()
    {
        return String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 100);
    }

    /**
     * Puts the draft under "notelist" and any prepared items under "notes", which onCreate reads
     * back; clearing fromMylist keeps a delete local to the device.
     */
    public static void open(Context context, NoteDetailModelItem item, ArrayList<NoteModelItem> noteItems, String bg)
    {
        Intent intent = new Intent(context, NoteEditActivity.class);
        if (item != null)
        {
            intent.putExtra("notelist", item);
        }
        if (noteItems != null)
        {
            intent.putExtra("notes", noteItems);
        }
        fromMylist = false;
        context.startActivity(intent);
    }

    /**
     * Same extras as the overload above; a plain startActivity means no result comes back to the
     * caller.
     */
    public static void open(Context context, NoteDetailModelItem item, ArrayList<NoteModelItem> noteItems)
    {
        Intent intent = new Intent(context, NoteEditActivity.class);
        if (item != null)
        {
            intent.putExtra("notelist", item);
        }
        if (noteItems != null)
        {
            intent.putExtra("notes", noteItems);
        }
        fromMylist = false;
        context.startActivity(intent);
    }
    
    /**
     * Sets fromMylist so a delete of a note with an id goes to the server, and starts for a result
     * so setCallBack's "isdelete" flag reaches the caller's onActivityResult.
     */
    public static void open(Activity context, NoteDetailModelItem item, int requestCode)
    {
        Intent intent = new Intent(context, NoteEditActivity.class);
        if (item != null)
        {
            intent.putExtra("notelist", item);
        }
        fromMylist = true;
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Every outcome of a server delete ends here: RESULT_OK with the isDelete flag, then finish,
     * so the caller learns whether the note is gone.
     */
    private void setCallBack()
    {
    	Intent intent = new Intent();
    	intent.putExtra("isdelete", isDelete);
    	setResult(RESULT_OK, intent);
    	finish();
    }

    // 编辑界面滑到后台的时候 保存现在的本地数据
    @Override
    protected void onStop()
    {
        super.onStop();
        // After a delete nothing is saved; otherwise an unpublished draft is stored only when the
        // title or the item list holds something, and a published one is removed.
        if (!isDelete)
        {
        	if (!published)
        	{
        		if (!TextUtils.isEmpty(title.getText().toString()) || notes.size() != 0)
        			saveLocalData();
        	}
        	else
        	{
        		delLocalData();
        	}
        	// A pending upload is cancelled whenever the screen stops without a delete, so the
        	// publish does not carry on in the background; the draft saved above still holds the
        	// items.
        	if (uploadController != null)
    		{
    			uploadController.cancel();
    		}
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath;
        // 来自相册
        if (requestCode == PHOTE_REQUEST_ALBUM && resultCode == RESULT_OK && data != null)
        {
            // Paths chosen in the album picker; a trailing empty text item is dropped first so the
            // new images do not follow a blank entry.
            String[] select = data.getStringArrayExtra("select");
            if (notes.size() != 0 && notes.get(notes.size() - 1).getType().equals("text")
                    && TextUtils.isEmpty(notes.get(notes.size() - 1).getText()))
            {
                notes.remove(notes.get(notes.size() - 1));
                // When that item was the tapped one, the new items take its place.
                if (isAfter && changeIndex == notes.size())
                    changeIndex--;
            }
            if (isAfter)
            {
                // Inserting from the last path down at one fixed index keeps the picker's order:
                // with changeIndex 2, isAfter true and paths a, b, b goes in at 3 and then a at 3,
                // leaving a at 3 and b at 4.
                for (int index = select.length - 1; index >= 0; index--)
                {
                    notes.add(changeIndex + 1, new NoteModelItem("img", select[index], null));
                }
            }
            else
            {
                for (int index = select.length - 1; index >= 0; index--)
                {
                    notes.add(changeIndex, new NoteModelItem("img", select[index], null));
                }
            }
            noteAdapter.notifyDataSetChanged();
            // Scrolls to the first inserted row; jumpToPostion adds one more for the header.
            jumpToPostion(changeIndex + 1);
        }
        // 来自拍照
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK)
        {
            // The camera wrote to tempFile, so its path becomes a local "img" item with no id,
            // which getView decodes from disk.
            photoPath = tempFile.getAbsolutePath();
            if (uploadSucceed)
            {
                preCount = notes.size();
            }
            if (notes.size() != 0 && notes.get(notes.size() - 1).getType().equals("text")
                    && TextUtils.isEmpty(notes.get(notes.size() - 1).getText()))
            {
                notes.remove(notes.get(notes.size() - 1));
                // When that item was the tapped one, the new items take its place.
                if (isAfter && changeIndex == notes.size())
                    changeIndex--;
            }
            if (isAfter)
            {
                notes.add(changeIndex + 1, new NoteModelItem("img", photoPath, null));
            }
            else
            {
                notes.add(changeIndex, new NoteModelItem("img", photoPath, null));
            }
            jumpToPostion(changeIndex + 1);
            noteAdapter.notifyDataSetChanged();
        }
        // 添加文字
        if (requestCode == ADD_WORD && resultCode == RESULT_OK && data != null)
        {
            String wordText = data.getStringExtra("text");
            // The word editor reports whether an existing entry was edited; an edit writes to the
            // returned index, while a new entry uses changeIndex and isAfter like the image paths.
            Boolean isEdit = data.getBooleanExtra("isedit", false);
            int index = data.getIntExtra("index", 0);
            if (isEdit)
            {
                notes.get(index).setText(wordText);
                noteAdapter.notifyDataSetChanged();
                jumpToPostion(index);
            }
            else
            {
                if (isAfter)
                {
                    notes.add(changeIndex + 1, new NoteModelItem("text", null, wordText));
                }
                else
                {
                    notes.add(changeIndex, new NoteModelItem("text", null, wordText));
                }
                noteAdapter.notifyDataSetChanged();
                jumpToPostion(changeIndex + 1);
            }
        }
        // 修改图片描述
        if (requestCode == ADD_PIC_WORD && resultCode == RESULT_OK && data != null)
        {
            String wordText = data.getStringExtra("text");
            String path = data.getStringExtra("path");
            // Captions are matched by image path, so every "img" item with that path receives the
            // new text.
            for (NoteModelItem n : notes)
            {
                if (n.getType().equals("img") && n.getImgUrl().equals(path))
                {
                    n.setText(wordText);
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The header view occupies list position 0, so notes index 3 is list row 4.
     */
    private void jumpToPostion(int postion)
    {
        noteListView.setSelection(postion + 1);
    }

    // 获得焦点时清空文字
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                ((EditText) v).setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The camera writes to the file named before the screen was recreated.
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        // These extras choose init's branch: a full draft under "notelist", or only a prepared
        // item list under "notes".
        if (getIntent() != null && getIntent().hasExtra("notelist"))
        {
            noteItem = (NoteDetailModelItem) getIntent().getSerializableExtra("notelist");
        }
        if (getIntent() != null && getIntent().hasExtra("notes"))
        {
            notes = (ArrayList<NoteModelItem>) getIntent().getSerializableExtra("notes");
        }
        init();
    }

    /**
     * Keeps the camera's target file across recreation, so a result that arrives after the
     * activity was rebuilt still finds the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    // 初始化整个布局
    public void init()
    {
        // Views are bound before the adapter and before initNoteData, which writes into the header
        // fields; notes may still be null when the adapter is built, and each branch at the end
        // passes the final list with setData.
        setContentView(R.layout.note_layout);
        dialog = new YWProgressDialog(this);
        dialog.setCancelable(false);
        noteListView = (XListView) findViewById(R.id.noteContents);
        backBtn = (ImageView) findViewById(R.id.note_back_button);
        noteDelete = (TextView) findViewById(R.id.noteDel);
        // Logs the event, then asks for confirmation; noteItem is non-null here because init sets
        // it in every branch.
        noteDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                if (Common._AccountInfo != null)
                {
                    map.put("yw_uid", Common._AccountInfo.getUid());
                }
                if (!TextUtils.isEmpty(noteItem.getId()))
                {
                    map.put("yw_id", noteItem.getId());
                }
                MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_dc", map);
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteEditActivity.this).setTitle("提醒您").setMessage("是否删除这篇食记")
                        .setPositiveButton("删除", new AlertDialog.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // The server is asked to delete only for a note that has an id and
                                // was opened from the list; the result arrives in
                                // handleDataRequestTaskMessage.
                                if (!TextUtils.isEmpty(noteItem.getId()) && fromMylist)
                                {
                                	dialog.show("正在删除");
                                    dialog.setCancelable(false);
    								request(new NoteDeleteRequestModel(noteItem.getId()));
                                }
                                else
                                {
                                	// Local delete: isDelete is set before the draft is removed so
                                	// the onStop caused by finish does not save it back; the
                                	// dialog is shown for 1000 ms before closing.
                                	isDelete = true;
                                	delLocalData();
                                	dialog.show("正在删除");
                                    dialog.setCancelable(false);
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog.dismiss();
                                            NoteEditActivity.this.finish();
                                        }
                                    }, 1000);
                                }
                            }
                        }).setNegativeButton("取消", null);
                builder.show();
            }
        });
        noteFinish = (TextView) findViewById(R.id.noteFinish);
        // Requires login, then a title, then at least one item; a lone empty text item is refused,
        // while with two or more items a trailing empty text item is dropped, e.g. [img, text ""]
        // is published as [img].
        noteFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                if (Common._AccountInfo != null)
                {
                    map.put("yw_uid", Common._AccountInfo.getUid());
                }
                MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_pc", map);
                if (Common.getLoginState())
                {
                    if (!TextUtils.isEmpty(title.getText().toString()))
                    {
                        if (notes.size() != 0)
                        {
                            if (notes.size() == 1)
                            {
                                if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                        && notes.get(notes.size() - 1).getType().equals("text"))
                                {
                                    Toast.makeText(NoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    doPublish();
                                }
                            }
                            else
                            {
                                if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                        && notes.get(notes.size() - 1).getType().equals("text"))
                                {
                                    notes.remove(notes.size() - 1);
                                }
                                doPublish();
                            }
                        }
                        else
                            Toast.makeText(NoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(NoteEditActivity.this, "请给您的精美食记起一个标题吧", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Not logged in: the login screen is opened, and a successful login runs the
                    // same checks as above before publishing.
                    AccountActivity.open(NoteEditActivity.this, new AccountActivity.LoginListener()
                    {
                        @Override
                        public void onFailed(String msg)
                        {
                            Toast.makeText(NoteEditActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess()
                        {
                            if (!TextUtils.isEmpty(title.getText().toString()))
                            {
                                if (notes.size() != 0)
                                {
                                    if (notes.size() == 1)
                                    {
                                        if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                                && notes.get(notes.size() - 1).getType().equals("text"))
                                        {
                                            Toast.makeText(NoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            doPublish();
                                        }
                                    }
                                    else
                                    {
                                        if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                                && notes.get(notes.size() - 1).getType().equals("text"))
                                        {
                                            notes.remove(notes.size() - 1);
                                        }
                                        doPublish();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(NoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(NoteEditActivity.this, "请给您的精美食记起一个标题吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }
        });
        headerView = getLayoutInflater().inflate(R.layout.my_note_header, null);
        title = (EditText) headerView.findViewById(R.id.addName);
        city = (EditText) headerView.findViewById(R.id.addPlace);
        rest = (EditText) headerView.findViewById(R.id.addRest);
        averageEt = (EditText) headerView.findViewById(R.id.addAverage);
        numEt = (EditText) headerView.findViewById(R.id.addnum);
        // finish leads to onStop, which saves the draft when it holds a title or items.
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        fromCamera = (TextView) findViewById(R.id.background_from_camera);
        fromCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_sph", null);
                // changeIndex and isAfter were set by the row's add control before this sheet
                // opened; onActivityResult reads the fields rather than the intent extras.
                chooseFromCamera(PHOTO_REQUEST_TAKEPHOTO, changeIndex, isAfter);
                hideBackgroundChoose();
            }
        });
        fromAlbum = (TextView) findViewById(R.id.background_from_album);
        fromAlbum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_sal", null);
        		AddPhotoActivity.open(NoteEditActivity.this, 9, PHOTE_REQUEST_ALBUM);
                hideBackgroundChoose();
            }
        });
        cancel = (TextView) findViewById(R.id.background_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideBackgroundChoose();
            }
        });
        chooseEdit = (RelativeLayout) findViewById(R.id.userinfo_choose_edit);
        maskView = (LinearLayout) findViewById(R.id.personal_bottom_mask_layout);
        // Tapping the dim mask closes the choice sheet only while it is shown.
        maskView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (backgroundEdit.isShown())
            	{
            		hideBackgroundChoose();
            	}
            }
        });
        backgroundEdit = (LinearLayout) findViewById(R.id.background_edit);
        // getView is overridden and the key and id arrays are empty; the view from the superclass
        // is reused only if it holds the expected child (wordText or picText), otherwise the right
        // layout is inflated, so a recycled row of the other type is not reused.
        noteAdapter = new BeanAdapter(this, notes, R.layout.note_pic_item, new String[] {}, new int[] {})
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                final NoteModelItem item = notes.get(position);
                View view = super.getView(position, convertView, parent);
                if (notes.get(position).getType().equals("text"))
                {
                    if (view == null || view.findViewById(R.id.wordText) == null)
                        view = getLayoutInflater().inflate(R.layout.note_word_item, null);
                    // 文字的第一个出现
                    if (position == 0)
                    {
                    	view.findViewById(R.id.note_word_add_1).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                    	view.findViewById(R.id.note_word_add_1).setVisibility(View.GONE);
                    }

                    // 初次进入的时候
                    uploadSuccessNum++;
                    // 初始的时候add层隐藏图标显示
                    if (!item.isClick())
                    {
                        // Whether the add menus are open is stored on the item by isClick and
                        // isClickBefore, so a recycled view is set back to that item's state.
                        view.findViewById(R.id.note_word_add_layout_2).setVisibility(View.GONE);
                        view.findViewById(R.id.note_word_add_image_2).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.findViewById(R.id.note_word_add_layout_2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_word_add_image_2).setVisibility(View.GONE);
                    }
                    if (!item.isClickBefore())
                    {
                        view.findViewById(R.id.note_word_add_layout_1).setVisibility(View.GONE);
                        view.findViewById(R.id.note_word_add_image_1).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.findViewById(R.id.note_word_add_layout_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_word_add_image_1).setVisibility(View.GONE);
                    }

                    // The type tag lets a recycled view be told apart; the child-id checks above
                    // are what decide whether it is reused.
                    view.setTag(notes.get(position).getType());

                    final TextView word = (TextView) view.findViewById(R.id.wordText);
                    word.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "0");
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ed", map);
                            // Passes the current text and this position, so the result is written
                            // back to the same item in place.
                            AddWordActivity.open(NoteEditActivity.this, ADD_WORD, word.getText().toString(), position);
                        }
                    });
                    word.setText(notes.get(position).getText());
                    ImageView delete = (ImageView) view.findViewById(R.id.word_delete);
                    delete.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoteEditActivity.this).setTitle("提醒您")
                                    .setMessage("是否删除这条").setPositiveButton("删除", new AlertDialog.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            NoteModelItem item = notes.get(position);
                                            // An item that has a server id is kept and flagged del
                                            // "1", which collapses its row below; an item that
                                            // only exists locally is removed from the list.
                                            // position is the value captured when the row was
                                            // bound.
                                            if (!TextUtils.isEmpty(item.getId()))
                                            {
                                                notes.get(position).setDel("1");
                                            }
                                            else
                                            {
                                                notes.remove(position);
                                            }
                                            uploadSuccessNum--;
                                            noteAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("取消", null);
                            builder.show();
                        }
                    });
                    final ImageView add1 = (ImageView) view.findViewById(R.id.note_word_add_image_1);
                    final ImageView add2 = (ImageView) view.findViewById(R.id.note_word_add_image_2);
                    final RelativeLayout addlayout2 = (RelativeLayout) view.findViewById(R.id.note_word_add_2);
                    RelativeLayout addlayout1 = (RelativeLayout) view.findViewById(R.id.note_word_add_1);
                    final LinearLayout picchooselayout2 = (LinearLayout) view.findViewById(R.id.note_word_add_layout_2);
                    final LinearLayout picchooselayout1 = (LinearLayout) view.findViewById(R.id.note_word_add_layout_1);

                    // Opens the "before" menu with the popup animation and records that on the
                    // item so the state survives rebinding.
                    add1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            add1.setVisibility(View.GONE);
                            item.setIsClickBefore(true);
                            picchooselayout1.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout1.startAnimation(animation);
                        }
                    });

                    // Insert an image before this row: the choice sheet opens, and the camera or
                    // album result is placed at this position.
                    addlayout1.findViewById(R.id.note_tianjia_tupian_1).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = false;
                        }
                    });

                    // An empty text and index -1 open the editor for a new entry; changeIndex and
                    // isAfter are assigned after the launch but before any result can arrive,
                    // because the result comes back later on the main thread.
                    addlayout1.findViewById(R.id.note_tianjia_wenzi_1).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = false;
                        }
                    });

                    // Same as the before variants, but isAfter true inserts the result at position
                    // + 1.
                    addlayout2.findViewById(R.id.note_tianjia_tupian_2).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = true;
                        }
                    });

                    addlayout2.findViewById(R.id.note_tianjia_wenzi_2).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = true;
                        }
                    });

                    add2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            add2.setVisibility(View.GONE);
                            item.setIsClick(true);
                            picchooselayout2.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout2.startAnimation(animation);
                        }
                    });
                }
                else
                { // 图片item显示
                    // Image rows follow the same pattern as text rows: reuse checked by picText,
                    // the first row shows the before control, and menu state is read from the
                    // item.
                    if (view == null || view.findViewById(R.id.picText) == null)
                        view = getLayoutInflater().inflate(R.layout.note_pic_item, null);
                    view.setTag(notes.get(position).getType());
                    // 初始化添加图片文字的图标
                    if (position == 0)
                    {
                    	view.findViewById(R.id.note_pic_add_1).setVisibility(View.VISIBLE);
                    }
                    else{
                    	view.findViewById(R.id.note_pic_add_1).setVisibility(View.GONE);
                    }

                    uploadSuccessNum++;
                    if (!item.isClickBefore())
                    {
                    	view.findViewById(R.id.note_pic_add_layout_1).setVisibility(View.GONE);
                    	view.findViewById(R.id.note_pic_add_image_1).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                    	view.findViewById(R.id.note_pic_add_layout_1).setVisibility(View.VISIBLE);
                    	view.findViewById(R.id.note_pic_add_image_1).setVisibility(View.GONE);
                    }
                    if (!item.isClick())
                    {
                        view.findViewById(R.id.note_pic_add_layout_2).setVisibility(View.GONE);
                        view.findViewById(R.id.note_pic_add_image_2).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        view.findViewById(R.id.note_pic_add_layout_2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_pic_add_image_2).setVisibility(View.GONE);
                    }

                    final WebImageView img = (WebImageView) view.findViewById(R.id.note_pic);
					// Items with a server id load from their URL and use the stored ratio; local
					// items are decoded from the file path.
					if (!TextUtils.isEmpty(notes.get(position).getId()))
					{
						img.setImageUrl(item.getImgUrl());
						img.setRatio(item.getImgRatio());
					}
					else
					{
						// The file is decoded with the 640 and 640 arguments and rotated by its
						// recorded degree when that is above 0; the ratio is rounded to two
						// decimals, e.g. 640 by 480 gives 1.3333, then round(133.33) = 133, so
						// 1.33, which is stored on the item for saving and posting.
						Bitmap bmp = ImageUtils.decodeSampledBitmap565FromFile(notes.get(position).getImgUrl(), 640,
								640, true);
						if (bmp != null)
						{
							int rotate = ImageUtils.readPictureDegree(notes.get(position).getImgUrl());
							if (rotate > 0)
								bmp = ImageUtils.rotate(bmp, rotate, true);
							float ratio = (float) bmp.getWidth() / bmp.getHeight();
							ratio = Math.round(ratio * 100) / 100f;
							item.setImgRatio(String.valueOf(ratio));
							img.setRatio(ratio);
							ViewGroup.LayoutParams params = img.getLayoutParams();
							params.height = bmp.getHeight();
							params.width = bmp.getWidth();
							img.setLayoutParams(params);
						}
						// Runs even when decoding returned null, which leaves the image empty.
						img.setImageBitmap(bmp);
					}
					
                    final TextView addPicWord = (TextView) view.findViewById(R.id.picText);

                    img.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ed", map);
                            // Opens the caption editor with this image's path and current caption;
                            // the ADD_PIC_WORD result finds the item again by that path.
                            AddPicWordActivity.open(NoteEditActivity.this, ADD_PIC_WORD, item.getImgUrl(), addPicWord.getText()
                                    .toString());
                        }
                    });

                    final ImageView picadd1 = (ImageView) view.findViewById(R.id.note_pic_add_image_1);
                    final ImageView picadd2 = (ImageView) view.findViewById(R.id.note_pic_add_image_2);
                    RelativeLayout picaddlayout2 = (RelativeLayout) view.findViewById(R.id.note_pic_add_2);
                    RelativeLayout picaddlayout1 = (RelativeLayout) view.findViewById(R.id.note_pic_add_1);
                    final LinearLayout picchooselayout2 = (LinearLayout) view.findViewById(R.id.note_pic_add_layout_2);
                    final LinearLayout picchooselayout1 = (LinearLayout) view.findViewById(R.id.note_pic_add_layout_1);

                    picaddlayout1.findViewById(R.id.note_tianjia_tupian_1).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = false;
                        }
                    });

                    picaddlayout1.findViewById(R.id.note_tianjia_wenzi_1).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = false;
                        }
                    });

                    picaddlayout2.findViewById(R.id.note_tianjia_tupian_2).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = true;
                        }
                    });

                    picaddlayout2.findViewById(R.id.note_tianjia_wenzi_2).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = true;
                        }
                    });
                    // 图片选择的两层
                    picadd1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            picadd1.setVisibility(View.GONE);
                            item.setIsClickBefore(true);
                            picchooselayout1.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NoteEditActivity.this, R.anim.popup_enter);
                            // The animation runs on the child with the layout's own id, looked up
                            // through picchooselayout1.
                            picchooselayout1.findViewById(R.id.note_pic_add_layout_1).startAnimation(animation);
                        }
                    });
                    picadd2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            picadd2.setVisibility(View.GONE);
                            item.setIsClick(true);
                            picchooselayout2.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout2.startAnimation(animation);
                        }
                    });

                    addPicWord.setText(notes.get(position).getText());
                    addPicWord.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            MobClickEventUtils.addEvent(NoteEditActivity.this, "ne_ed", map);
                            AddPicWordActivity.open(NoteEditActivity.this, ADD_PIC_WORD, item.getImgUrl(),
                                    addPicWord.getText().toString());
                        }
                    });

                    ImageView delete = (ImageView) view.findViewById(R.id.note_delete);
                    delete.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoteEditActivity.this).setTitle("提醒您")
                                    .setMessage("是否删除这条").setPositiveButton("删除", new AlertDialog.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // Soft delete for items with a server id, removal
                                            // otherwise; in this branch uploadSuccessNum is
                                            // lowered only when the item is removed.
                                            if (!TextUtils.isEmpty((notes.get(position)).getId()))
                                            {
                                                notes.get(position).setDel("1");
                                            }
                                            else
                                            {
                                                notes.remove(position);
                                                uploadSuccessNum--;
                                            }
                                            noteAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("取消", null);
                            builder.show();
                        }
                    });
                }

                // Deleted items stay in notes, so their row is collapsed to 1 px rather than
                // removed, which keeps list positions matching notes indexes.
                if (item.getDel().equals("1"))
                {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                else
                {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                return view;
            }
        };
        noteListView.setAdapter(noteAdapter);
        noteListView.setHandleMeasure(true);
        noteListView.setPullRefreshEnable(false);
        noteListView.setPullLoadEnable(false);
        noteListView.addHeaderView(headerView);
        // Any touch on the list hides the keyboard; returning false lets the list still handle
        // scrolling and clicks.
        noteListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                hideIMM(title);
                return false;
            }
        });

        if (noteItem != null) // 本地草稿
        {
            initNoteData();

        }
        else if (notes != null) // 编辑图片过来
        {
            // No draft was passed: an empty detail model is built from an empty JSON object and
            // given the prepared items.
            noteItem = new NoteDetailModelItem(new JSONObject());
            noteItem.setItems(notes);
            noteAdapter.setData(notes);
            noteAdapter.notifyDataSetChanged();
        }
        else
        // 准备进行新的编辑
        {
            noteItem = new NoteDetailModelItem(new JSONObject());
            notes = new ArrayList<NoteModelItem>();
            noteItem.setItems(notes);
            noteAdapter.setData(notes);
            noteAdapter.notifyDataSetChanged();
        }
    }

    private void commitPic()
    {

    }

    private void doPublish()
    {
        // The draft is saved before any network work, so a failed upload or post leaves it in the
        // database.
        saveLocalData();
        ArrayList<String> toupload = new ArrayList<String>();
        for (NoteModelItem item : notes)
        {
            if (item.getType().equals("img"))
            {
                // Only local images that have no id and are not marked as uploaded go out, so a
                // retry after a partial failure skips files onProgress already marked; e.g. three
                // images, one with an id and one already uploaded, give a list of one and the text
                // "0/1".
                if (TextUtils.isEmpty(item.getId()) && !item.getIsUpload())
                {
                    toupload.add(item.getImgUrl());
                }
            }
        }
        if (toupload != null && toupload.size() > 0)
        {
            uploadData(toupload, true);
            dialog.show("正在上传图片：0/" + toupload.size() + "张");
        }
        else
        {
            // No images to upload: the post is sent straight away and its reply is handled in
            // handleDataRequestTaskMessage.
            String content = noteItem.createPostContent();
            dialog.show("正在发布");
            request(new NotePostRequestModel(content));
        }        
    }

    private void showIMM(EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Any view's window token serves for hiding the keyboard of the whole window; the title
     * field's token is used.
     */
    private void hideIMM(EditText editText)
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText
                .getApplicationWindowToken(), 0);
    }

    // 初始化页面数据
    private void initNoteData()
    {
        // notes is taken from the draft itself, so later edits to the list are the ones
        // saveLocalData and createPostContent see; a draft with no items gets a new empty list.
        notes = noteItem.getItems();
        if (notes == null)
        {
            notes = new ArrayList<NoteModelItem>();
            noteItem.setItems(notes);
        }
        if (!TextUtils.isEmpty(noteItem.getTitle()))
        {
            title.setText(noteItem.getTitle());
        }
        if (!TextUtils.isEmpty(noteItem.getCity()))
        {
            city.setText(noteItem.getCity());
        }
        if (!TextUtils.isEmpty(noteItem.getRest()))
        {
            rest.setText(noteItem.getRest());
        }
        if (!TextUtils.isEmpty(noteItem.getNumber()))
        {
            numEt.setText(noteItem.getNumber());
        }
        if (!TextUtils.isEmpty(noteItem.getCost()))
        {
            averageEt.setText(noteItem.getCost());
        }
        noteAdapter.setData(notes);
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(String key, int cur, int count, UploadController controller)
    {
        Log.d("upload state", "cur" + Integer.toString(cur));
        for (int i = 0; i < notes.size(); i++)
        {
            if (!notes.get(i).getIsUpload() && notes.get(i).getType().equals("img"))
            {
                if (UploadController.getKeyofFile(notes.get(i).getImgUrl()).equals(key))
                {
                    notes.get(i).setIsUpload(true);
                }
            }
        }
        dialog.show("正在上传图片:" + (cur+1) + "/" + count + "张");
    }

    @Override
    public void onSuccess(UploadController controller)
    {
        String content = noteItem.createPostContent();
        request(new NotePostRequestModel(content));
    }

    @Override
    public void onFail(UploadController controller)
    {
        dialog.dismiss();
        HashMap<String, String> map = new HashMap<String, String>();
        if (Common._AccountInfo != null)
        {
            map.put("yw_uid", Common._AccountInfo.getUid());
        }
        MobClickEventUtils.addEvent(this, "ne_pf", map);
        if (!TextUtils.isEmpty(title.getText().toString()) || notes.size() != 0)
            saveLocalData();
        Toast.makeText(NoteEditActivity.this, "抱歉，发布失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    private void showBackgroundChoose()
    {
        // The sheet container and the sheet are made visible before the slide-in starts, so the
        // animation has something to draw.
        chooseEdit.setVisibility(View.VISIBLE);
        backgroundEdit.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                setMaskBackground(true);
	            animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
            }
        });

        backgroundEdit.startAnimation(animation);
    }

    private void chooseFromCamera(int requestCode, int index, boolean after)
    {
        // A new file name per capture, so a later photo does not overwrite an earlier one;
        // EXTRA_OUTPUT has the camera write its image to that file.
        tempFile = new File(Common.PATH_CACHE, getPhotoFileName());
        // 圖片文件對象
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("changeIndex", index);
        intent.putExtra("isAfter", after);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * The mask goes at once, but the sheet is set to GONE only when the slide-out ends, so it
     * stays visible while it moves away.
     */
    private void hideBackgroundChoose()
    {
        setMaskBackground(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);

        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            	animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                backgroundEdit.setVisibility(View.GONE);
                animating = false;
            }
        });
        backgroundEdit.startAnimation(animation);
    }

    private void setMaskBackground(boolean mask)
    {
        // The mask view is made visible or hidden before its fade animation starts.
        if (mask)
        {
            maskView.setVisibility(View.VISIBLE);
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
        else
        {
            maskView.setVisibility(View.GONE);
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_exit));
        }
    }

    public void uploadData(ArrayList<String> strings, boolean force)
    {
        // One controller is created on first use and reused for later publishes, with this
        // activity as its listener.
        if (uploadController == null)
        {
            uploadController = new UploadController();
            uploadController.setUploadListener(this);
        }
        uploadController.upload(strings);
    }

    // 保存食记编辑界面的数据
	public void saveLocalData()
	{
		// Only non-empty header fields are copied into noteItem before it is serialised.
		if (!TextUtils.isEmpty(title.getText().toString()))
			noteItem.setTitle(title.getText().toString());

		if (!TextUtils.isEmpty(city.getText().toString()))
			noteItem.setCity(city.getText().toString());

		if (!TextUtils.isEmpty(rest.getText().toString()))
			noteItem.setRest(rest.getText().toString());

		if (!TextUtils.isEmpty(averageEt.getText().toString()))
			noteItem.setCost(averageEt.getText().toString());

		if (!TextUtils.isEmpty(numEt.getText().toString()))
			noteItem.setNumber(numEt.getText().toString());
		
		// A note that already has a server id takes the database id of its cached copy with the
		// same id, so saving replaces that entry instead of adding a second one.
		if (!TextUtils.isEmpty(noteItem.getId()))
		{
			ArrayList<NoteDetailModelItem> cacheList = DbManager.getInstance().getNoteList();
			if (cacheList != null)
			{
				for (NoteDetailModelItem item : cacheList)
				{
					if (item.getId().equals(noteItem.getId()))
					{
						noteItem.setDbId(item.getDbId());
						break;
					}
				}
			}
		}

		// A new database id is made only when none was found or stored, so repeated saves of one
		// draft write to the same entry.
		if (TextUtils.isEmpty(noteItem.getDbId()))
			noteItem.setDbId(createDbid());

		// The JSON is rebuilt from the current fields and items just before storing, with the
		// current time formatted by DateTimeUtils.
		noteItem.createJson();
		DbManager.getInstance().saveNote(noteItem.getDbId(), noteItem,
				DateTimeUtils.getDateTime(System.currentTimeMillis()));
	}

    // 删除本地草稿
    public void delLocalData()
    {
        // Does nothing for a draft that never got a database id, such as a new note that was never
        // saved.
        if (!TextUtils.isEmpty(noteItem.getDbId()))
            DbManager.getInstance().delNote(noteItem.getDbId());
    }

    // 图片旋转
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap)
    {
        // Rotates by angle degrees about the origin; createBitmap with filtering returns the
        // rotated bitmap, and the angle is printed to standard output.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Copies an editor's text into its item after every change, keeping the model in step with
     * what was typed.
     */
    public class AddTextWatcher implements TextWatcher
    {
        private NoteModelItem note;

        public AddTextWatcher(NoteModelItem note)
        {
            this.note = note;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String text = s.toString();
            note.setText(text);
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the mask is visible, back closes the sheet if it is shown and never leaves the
        // screen; if the mask shows without the sheet, back does nothing.
        if (maskView.isShown())
        {
            if (backgroundEdit.isShown())
            {
                hideBackgroundChoose();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
}
