/*
 * Edits a note made of header fields (title, city, restaurant, cost, count) above an ordered list
 * of text and image items, keeps a local draft of it and publishes it to the server. The open
 * overloads pass a NoteDetailModelItem, an item list or both through the intent. onCreate reads
 * them, and init builds the views, the adapter over the shared notes list and the add, delete and
 * publish handlers. Add buttons record changeIndex and isAfter and launch the camera,
 * AddPhotoActivity or AddWordActivity, and onActivityResult inserts what comes back at that spot.
 * Publishing saves the draft, uploads new local images through UploadController, whose onSuccess
 * posts the note content, and handleDataRequestTaskMessage acts on the server reply. onStop saves
 * the draft unless the note was deleted or published, and removes it after a publish.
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
import android.view.animation.TranslateAnimation;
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
import com.mellalor.android.yuwei_sdk.base.utils.DPIUtil;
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
 * Implements UploadController.UploadListener so the controller reports image upload progress,
 * success and failure back to this activity, which registers itself in uploadData.
 */
public class NewNoteEditActivity extends YuweiBaseActivity implements UploadController.UploadListener {


    /**
     * Request codes passed to startActivityForResult. onActivityResult checks each in its own if:
     * TAKEPHOTO for the camera, ALBUM for AddPhotoActivity, ADD_WORD for AddWordActivity and
     * ADD_PIC_WORD for AddPicWordActivity.
     */
    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
    private final static int PHOTE_REQUEST_ALBUM = 2;
    private final static int ADD_WORD = 3;
    private final static int ADD_PIC_WORD = 4;

    private static final int PIC_TYPE_WEB = 0;
    private static final int PIC_TYPE_LOCAL = 1;


    /**
     * Inflated from my_note_header and added as the list header, so it takes list position 0 and
     * every notes index shows one row lower. It holds the title, city, restaurant, cost and count
     * editors.
     */
    private View headerView;

    private ImageView backBtn;

    private TextView noteDelete;

    private TextView noteFinish;

    /**
     * Shows the header plus one row per entry in notes. Pull refresh and load more are turned off
     * in init.
     */
    private XListView noteListView;

    private TextView fromCamera;

    private TextView fromAlbum;

    private TextView cancel;

    /**
     * Container of the bottom picker. showBackgroundChoose makes it visible, while
     * hideBackgroundChoose hides only backgroundEdit inside it.
     */
    private RelativeLayout chooseEdit;

    /**
     * Panel with the camera, album and cancel choices. It slides in from the bottom and is set
     * GONE only once the slide-out animation ends.
     */
    private LinearLayout backgroundEdit;

    private RelativeLayout rlRoot;

    private RelativeLayout addPic;

    private TextView addPicWord;

    private RelativeLayout addWord;

    private ImageView delete;

    private TextView tvTips;

    private YWProgressDialog dialog;

    /**
     * Chooses where new items go relative to changeIndex: true inserts at changeIndex + 1, false
     * at changeIndex. The add buttons set it together with changeIndex before launching a picker
     * or the text editor.
     */
    private boolean isAfter = true;

    /**
     * Index into notes of the row whose add button was tapped last. onActivityResult inserts
     * there, and lowers it by one when it pointed at a trailing empty text item that gets removed
     * first.
     */
    private int changeIndex;
    /**
     * Drag handle whose touch listener moves it vertically with the finger. The move helpers also
     * use its size to center views on a touch point.
     */
    private ImageView ivMove;

    private EditText title;

    private EditText city;

    private EditText rest;

    private EditText date;

    private EditText averageEt;

    private EditText numEt;

    /**
     * Set from the list's onScroll callback: the first visible position, header included, and the
     * number of visible rows.
     */
    private int mVisibleItemIndex = 0;

    private int mVisibleItemCount = 0;

    /**
     * Bottom of the first visible list child. onScroll compares it with lastY to start the second
     * row's drop animation.
     */
    private int firstRowBottom = 0;

    /**
     * Set true when a picker panel animation starts and false when it ends.
     */
    private boolean animating = false;

    /**
     * Dim layer behind the picker panel. While it is shown, the back key and taps on it close the
     * panel instead of leaving the screen.
     */
    private LinearLayout maskView;

    /**
     * Raw screen coordinates of the last touch on ivMove, updated on down, move and up.
     */
    private int lastX;
    private int lastY;

    /**
     * Window y of notePageTitle, captured on each ACTION_DOWN. It is subtracted from the raw touch
     * y to turn it into a margin inside the parent layout.
     */
    private int topTitleHeight;

    /**
     * Set once the note is deleted, either locally or by a server-confirmed delete. onStop then
     * skips both saving and cancelling the upload, and setCallBack reports the value as isdelete.
     */
    private boolean isDelete = false;


    /**
     * Created lazily by uploadData and kept, so later uploads and the cancel in onStop use the
     * same controller.
     */
    private UploadController uploadController;

    private boolean isUploadUnfinished = false;
    private boolean uploadFailed;
    private boolean uploadSucceed;

    /**
     * Ordered body items shared by the adapter's getView, the insert and delete paths, the publish
     * checks and onProgress. getView reads this field directly, so replacing the list also needs
     * noteAdapter.setData.
     */
    private ArrayList<NoteModelItem> notes;

    private BeanAdapter noteAdapter;

    private int preCount;

    /**
     * The note being edited, never null after init. A non-empty id marks a note the server knows:
     * its images load by URL, delete can go to the server, and saveLocalData looks up its stored
     * dbId.
     */
    private NoteDetailModelItem noteItem;

    private ArrayList<NoteUploadItem> noteUploadFailed = new ArrayList<NoteUploadItem>();

    private String content;

    /**
     * Static, so it holds the value set by the most recent open call from any caller. Only the
     * overload that starts for a result sets it true, and that is what enables the server delete.
     */
    private static boolean fromMylist;

    private int uploadSuccessNum;

    /**
     * Target file for the camera. chooseFromCamera gives it a fresh name before each launch, and
     * onSaveInstanceState keeps it so the result still finds the photo if the activity is
     * recreated in between.
     */
    private File tempFile = new File(Common.PATH_CACHE, getPhotoFileName());


    //获得焦点时清空输入框
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        // Casts v to this package's EditText, so the listener may only be attached to such views;
        // any other view throws ClassCastException when it gains focus.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) v).setText("");
            }
        }
    };

    /**
     * Places the view so its center sits under the raw touch point, using ivMove's size for the
     * offset. Example: x 300, y 500, topTitleHeight 100 and a 60 by 40 handle give leftMargin 270
     * and topMargin 380.
     */
    private void moveViewWithFinger(View view, float x, float y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) x - ivMove.getWidth() / 2;
        layoutParams.topMargin = (int) y - topTitleHeight - ivMove.getHeight() / 2;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Moves the view at once with layout() instead of margins; offset widens the right and bottom
     * edges. The next layout pass recomputes the position from the layout params, so this
     * placement lasts only until then.
     */
    private void moveViewByLayout(View view, int x, int y, int offset) {
        int l1 = x - ivMove.getWidth() / 2;
        int t1 = y - topTitleHeight - ivMove.getHeight() / 2;
        int r1 = l1 + view.getWidth() + offset;
        int b1 = t1 + view.getHeight() + offset;
        view.layout(l1, t1, r1, b1);

    }

    /**
     * Same as the offset overload with offset 0, keeping the view's current width and height.
     */
    private void moveViewByLayout(View view, int x, int y) {
        int l1 = x - ivMove.getWidth() / 2;
        int t1 = y - topTitleHeight - ivMove.getHeight() / 2;
        int r1 = l1 + view.getWidth();
        int b1 = t1 + view.getHeight();
        view.layout(l1, t1, r1, b1);

    }

    /**
     * Builds IMG_ followed by the date and time to the second, plus .jpg; the quotes make IMG
     * literal text. Two calls within the same second return the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Dispatches server replies by request model type. For a post, only a parsed reply with a
     * non-empty noteid counts as success. An empty id, a parse exception, STATUS_FAIL and status 4
     * all go to onFail, which saves the draft and shows an error toast.
     */
    @Override
    protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
        if (task.getModel() instanceof NotePostRequestModel) {
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS: {
                    dialog.dismiss();
                    try {
                        NotePostRequestModel model = (NotePostRequestModel) task.getModel();
                        model.parseJson(new String(task.getResponse()), task);
                        // Even with STATUS_SUCCESS, a reply without a noteid is treated as a
                        // failed publish.
                        if (!TextUtils.isEmpty(model.getNoteid())) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (Common._AccountInfo != null) {
                                map.put("yw_uid", Common._AccountInfo.getUid());
                            }
                            MobClickEventUtils.addEvent(this, "ne_ps", map);
                            // Set before finish so that onStop, which runs after finish, deletes
                            // the draft instead of saving it again.
                            published = true;
                            Toast.makeText(this, "恭喜您成功撰写一篇精美食记！", Toast.LENGTH_SHORT).show();
                            // The draft is removed here and again in onStop once published is set;
                            // the second delete finds the same dbId.
                            delLocalData();
                            finish();
                            // Opens the published note through the app's URL routing, using the id
                            // the server returned.
                            UrlConnect.parseUrl(this, "yuwei://note/" + model.getNoteid());
                        } else {
                            onFail(uploadController);
                        }
                    } catch (Exception e) {
                        onFail(uploadController);
                    }
                    break;
                }
                case DataRequestTask.STATUS_FAIL: {
                    onFail(uploadController);
                    break;
                }
                // Status 4 takes the same path as STATUS_FAIL.
                case 4: {
                    onFail(uploadController);
                    break;
                }
            }
        } else if (task.getModel() instanceof NoteDeleteRequestModel) {
            // Only a delete that the server confirms sets isDelete, drops the local draft and
            // returns isdelete=true through setCallBack. Parse errors and failure codes return
            // isdelete=false, and onStop saves the draft back.
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS: {
                    dialog.dismiss();
                    try {
                        NoteDeleteRequestModel model = (NoteDeleteRequestModel) task.getModel();
                        model.parseJson(new String(task.getResponse()), task);
                        if (!TextUtils.isEmpty(model.getNoteid())) {
                            isDelete = true;
                            delLocalData();
                            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                            setCallBack();
                        } else {
                            setCallBack();
                            Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        setCallBack();
                        Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case DataRequestTask.STATUS_FAIL: {
                    dialog.dismiss();
                    setCallBack();
                    Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Status 4 is handled exactly like STATUS_FAIL here too.
                case 4: {
                    dialog.dismiss();
                    setCallBack();
                    Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Starts the editor without a result. Either extra may be absent; with neither, init starts an
     * empty note. fromMylist is cleared, so the delete button only drops the local draft.
     */
    public static void open(Context context, NoteDetailModelItem noteItem, ArrayList<NoteModelItem> notes, String pageId) {
        Intent intent = new Intent(context, NewNoteEditActivity.class);
        if (noteItem != null) {
            intent.putExtra("notelist", noteItem);
        }
        if (notes != null) {
            intent.putExtra("notes", notes);
        }
        fromMylist = false;
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as the four-argument overload, without a page id.
     */
    public static void open(Context context, NoteDetailModelItem noteItem, ArrayList<NoteModelItem> notes) {
        Intent intent = new Intent(context, NewNoteEditActivity.class);
        if (noteItem != null) {
            intent.putExtra("notelist", noteItem);
        }
        if (notes != null) {
            intent.putExtra("notes", notes);
        }
        fromMylist = false;
        context.startActivity(intent);
    }

    /**
     * Starts the editor for a result. The caller gets RESULT_OK with isdelete from setCallBack
     * after a server delete attempt. Only this overload sets fromMylist.
     */
    public static void open(Activity activity, NoteDetailModelItem noteItem, int requestCode) {
        Intent intent = new Intent(activity, NewNoteEditActivity.class);
        if (noteItem != null) {
            intent.putExtra("notelist", noteItem);
        }
        fromMylist = true;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns RESULT_OK on every path, whether or not the delete worked. The caller tells the
     * cases apart by the isdelete extra, and then the activity finishes.
     */
    private void setCallBack() {
        Intent result = new Intent();
        result.putExtra("isdelete", isDelete);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Set only after the server accepts a post; onStop then removes the draft instead of saving
     * it.
     */
    private boolean published;

    /**
     * Runs whenever the screen is hidden, including when the camera, album or text editor opens,
     * so the draft is saved on each such trip. A draft is written only if there is a title or at
     * least one item. Any running upload is cancelled, so a publish in progress stops when the
     * user leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isDelete) {
            if (!published) {
                if (!TextUtils.isEmpty(title.getText().toString()) || notes.size() != 0) {
                    saveLocalData();
                }
            } else {
                delLocalData();
            }
            if (uploadController != null) {
                uploadController.cancel();
            }
        }
    }

    /**
     * Each request code is checked in its own if, and results other than RESULT_OK are ignored.
     * The album, text and caption branches also need a non-null data intent, while the camera
     * branch reads the photo from tempFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取从相册返回的图片
        if (requestCode == PHOTE_REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            // Paths picked in AddPhotoActivity, in the order they should appear.
            String[] select = data.getStringArrayExtra("select");
            // A trailing empty text item is dropped before the new pictures go in, so it does not
            // stay behind as a blank row.
            if (notes.size() != 0) {
                if (notes.get(notes.size() - 1).getType().equals("text") && TextUtils.isEmpty(notes.get(notes.size() - 1).getText())) {
                    notes.remove(notes.get(notes.size() - 1));
                    // When that item was the tapped one, the new items take its place.
                    if (isAfter && changeIndex == notes.size())
                        changeIndex--;
                }
            }
            if (isAfter) {
                // Inserting from the last path to the first at one fixed index keeps the picked
                // order. Example: select a, b, c with changeIndex 2 and isAfter true; c, then b,
                // then a go to index 3, leaving a, b, c at 3, 4, 5.
                for (int i = select.length - 1; i >= 0; i--) {
                    notes.add(changeIndex + 1, new NoteModelItem("img", select[i], null));
                }
            } else {
                for (int i = select.length - 1; i >= 0; i--) {
                    notes.add(changeIndex, new NoteModelItem("img", select[i], null));
                }
            }
            noteAdapter.notifyDataSetChanged();
            // Scrolls to the first inserted item when isAfter is true; jumpToPostion adds the
            // header offset.
            jumpToPostion(changeIndex + 1);
        }
        //获取拍照的图片
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == Activity.RESULT_OK) {
            // The capture intent wrote the photo to tempFile through EXTRA_OUTPUT, so the path
            // comes from there and data is not needed.
            String photoPath = tempFile.getAbsolutePath();
            if (uploadSucceed) {
                preCount = notes.size();
            }
            if (notes.size() != 0) {
                if (notes.get(notes.size() - 1).getType().equals("text") && TextUtils.isEmpty(notes.get(notes.size() - 1).getText())) {
                    notes.remove(notes.get(notes.size() - 1));
                    // When that item was the tapped one, the new items take its place.
                    if (isAfter && changeIndex == notes.size())
                        changeIndex--;
                }
            }
            if (isAfter) {
                // One launch takes one photo, so a single insert at the chosen spot is enough.
                notes.add(changeIndex + 1, new NoteModelItem("img", photoPath, null));
            } else {
                notes.add(changeIndex, new NoteModelItem("img", photoPath, null));
            }
            jumpToPostion(changeIndex + 1);
            noteAdapter.notifyDataSetChanged();
        }
        //获取添加文字
        if (requestCode == ADD_WORD && resultCode == Activity.RESULT_OK && data != null) {
            // When isedit is set, index is the position the word tap passed to AddWordActivity,
            // and that item's text is replaced. Otherwise the text becomes a new item at
            // changeIndex. A missing index defaults to 0.
            String wordText = data.getStringExtra("text");
            Boolean isEdit = data.getBooleanExtra("isedit", false);
            int index = data.getIntExtra("index", 0);
            if (isEdit) {
                notes.get(index).setText(wordText);
                noteAdapter.notifyDataSetChanged();
                jumpToPostion(index);
            } else {
                if (isAfter) {
                    notes.add(changeIndex + 1, new NoteModelItem("text", null, wordText));
                } else {
                    notes.add(changeIndex, new NoteModelItem("text", null, wordText));
                }
                noteAdapter.notifyDataSetChanged();
                jumpToPostion(changeIndex + 1);
            }
        }
        //获取编辑图片文字
        if (requestCode == ADD_PIC_WORD && resultCode == Activity.RESULT_OK && data != null) {
            // The caption result carries the image path instead of a position, so every image item
            // with that path gets the new text; two items with the same path are both updated.
            String wordText = data.getStringExtra("text");
            String path = data.getStringExtra("path");
            for (NoteModelItem n : notes) {
                if (n.getType().equals("img") && n.getImgUrl().equals(path)) {
                    n.setText(wordText);
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds 1 because the header view occupies list position 0. Example: notes index 2 is list row
     * 3.
     */
    private void jumpToPostion(int postion) {
        noteListView.setSelection(postion + 1);
    }


    /**
     * tempFile is restored first so a camera result that arrives after recreation reads the right
     * file. The extras are read before init, which uses them to decide what data to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera writes to the file named before the screen was recreated.
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        // Unchecked cast of the item that open put under this key.
        if (getIntent() != null && getIntent().hasExtra("notelist")) {
            noteItem = (NoteDetailModelItem) getIntent().getSerializableExtra("notelist");
        }
        if (getIntent() != null && getIntent().hasExtra("notes")) {
            notes = (ArrayList<NoteModelItem>) getIntent().getSerializableExtra("notes");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the chosen camera path survives recreation in the bundle.
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * Sets the layout, wires every listener and the adapter, then picks the data. An intent
     * NoteDetailModelItem goes through initNoteData; an intent list on its own is wrapped in a new
     * empty NoteDetailModelItem; with neither, a new empty list is created. The adapter and header
     * editors must exist before data is loaded into them.
     */
    public void init() {
        setContentView(R.layout.note_layout);

        dialog = new YWProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the progress while an upload, post or delete
        // is running.
        dialog.setCancelable(false);

        ivMove = (ImageView) findViewById(R.id.iv_move);
        ivMove.setFocusable(true);
        // Drags ivMove vertically with the finger. Returning true keeps the MOVE and UP events
        // coming to this listener.
        ivMove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int[] location = new int[2];
                        // Reads the title bar's window position on each press, so the conversion
                        // stays correct after layout changes.
                        findViewById(R.id.notePageTitle).getLocationInWindow(location);
                        topTitleHeight = location[1];
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + 0;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + 0;
                        int bottom = v.getBottom() + dy;

                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }

                        if (right > Common._ScreenWidth) {
                            right = Common._ScreenWidth;
                            left = right - v.getWidth();
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }

                        if (bottom > Common._ScreenHeight) {
                            bottom = Common._ScreenHeight;
                            top = bottom - v.getHeight();
                        }
                        // The final position comes from margins: pinned to the left edge, with its
                        // vertical center under the finger. Example: rawY 500, topTitleHeight 100
                        // and height 40 give topMargin 380.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = (int) event.getRawY() - topTitleHeight - ivMove.getHeight() / 2;
                        v.setLayoutParams(layoutParams);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        if (lastY == firstRowBottom && firstRowBottom != 0) {
                        }
                        break;


                    }
                    case MotionEvent.ACTION_UP: {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        Log.d("lastxy", "lastX:" + lastX + ",lastY:" + lastY);
                        break;
                    }
                }
                return true;
            }
        });

        noteListView = (XListView) findViewById(R.id.noteContents);
        backBtn = (ImageView) findViewById(R.id.note_back_button);
        noteDelete = (TextView) findViewById(R.id.noteDel);
        // Logs an event, then asks for confirmation before deleting the whole note.
        noteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (Common._AccountInfo != null) {
                    map.put("yw_uid", Common._AccountInfo.getUid());
                }
                // noteItem is never null after init; a note without an id just adds no yw_id
                // entry.
                if (!TextUtils.isEmpty(noteItem.getId())) {
                    map.put("yw_id", noteItem.getId());
                }
                MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_dc", map);
                AlertDialog.Builder alert = new AlertDialog.Builder(NewNoteEditActivity.this)
                        .setTitle("提醒您")
                        .setMessage("是否删除这篇食记")
                        .setPositiveButton("删除",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // Goes to the server only for a note with an id that was
                                        // opened through the for-result overload; the reply
                                        // arrives in handleDataRequestTaskMessage. Any other note
                                        // is removed locally. isDelete is set first so onStop will
                                        // not save it back, and the activity closes after a
                                        // one-second progress display.
                                        if (!TextUtils.isEmpty(noteItem.getId()) && fromMylist) {
                                            NewNoteEditActivity.this.dialog.show("正在删除");
                                            NewNoteEditActivity.this.dialog.setCancelable(false);
                                            request(new NoteDeleteRequestModel(noteItem.getId()));
                                        } else {
                                            isDelete = true;
                                            delLocalData();
                                            NewNoteEditActivity.this.dialog.show("正在删除");
                                            NewNoteEditActivity.this.dialog.setCancelable(false);
                                            // The Handler is created on the main thread, so the
                                            // runnable runs there and may touch the dialog and
                                            // call finish.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NewNoteEditActivity.this.dialog.dismiss();
                                                    finish();
                                                }
                                            }, 1000);
                                        }
                                    }
                                }).setNegativeButton("取消", null);
                alert.show();
            }
        });
        noteFinish = (TextView) findViewById(R.id.noteFinish);
        // Publishes only after checks: a title is required and the list must not be empty. A list
        // holding only one empty text item is rejected; a longer list loses a trailing empty text
        // item before doPublish. Example: an image followed by an empty text publishes just the
        // image.
        noteFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (Common._AccountInfo != null) {
                    map.put("yw_uid", Common._AccountInfo.getUid());
                }
                MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_pc", map);
                if (Common.getLoginState()) {
                    if (!TextUtils.isEmpty(title.getText().toString())) {
                        if (notes.size() != 0) {
                            if (notes.size() == 1) {
                                // An image item passes even when its text is empty, because the
                                // item must also be of type text to be rejected.
                                if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                        && notes.get(notes.size() - 1).getType().equals("text")) {
                                    Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                } else {
                                    doPublish();
                                }
                            } else {
                                if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                        && notes.get(notes.size() - 1).getType().equals("text")) {
                                    // Removes the trailing empty text from the list itself, so it
                                    // is also gone from the draft that doPublish saves.
                                    notes.remove(notes.size() - 1);
                                }
                                doPublish();
                            }
                        } else {
                            Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记起一个标题吧", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The login callback repeats the same checks before publishing; a failed login
                    // only shows a toast.
                    AccountActivity.open(NewNoteEditActivity.this, new AccountActivity.LoginListener() {

                        @Override
                        public void onSuccess() {
                            if (!TextUtils.isEmpty(title.getText().toString())) {
                                if (notes.size() != 0) {
                                    if (notes.size() == 1) {
                                        if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                                && notes.get(notes.size() - 1).getType().equals("text")) {
                                            Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                        } else {
                                            doPublish();
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(notes.get(notes.size() - 1).getText())
                                                && notes.get(notes.size() - 1).getType().equals("text")) {
                                            notes.remove(notes.size() - 1);
                                        }
                                        doPublish();
                                    }
                                } else {
                                    Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记增添一些内容吧", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewNoteEditActivity.this, "请给您的精美食记起一个标题吧", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(String e) {
                            Toast.makeText(NewNoteEditActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Inflated without a parent; the list gives it layout params when it is added as a header.
        headerView = getLayoutInflater().inflate(R.layout.my_note_header, null);
        title = (EditText) headerView.findViewById(R.id.addName);
        city = (EditText) headerView.findViewById(R.id.addPlace);
        rest = (EditText) headerView.findViewById(R.id.addRest);
        averageEt = (EditText) headerView.findViewById(R.id.addAverage);
        numEt = (EditText) headerView.findViewById(R.id.addnum);

        // Leaving this way still triggers onStop, which saves the draft.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fromCamera = (TextView) findViewById(R.id.background_from_camera);
        // Uses the changeIndex and isAfter set by the add button tapped before the panel was
        // shown.
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_sph", null);
                chooseFromCamera(PHOTO_REQUEST_TAKEPHOTO, changeIndex, isAfter);
                hideBackgroundChoose();
            }
        });
        fromAlbum = (TextView) findViewById(R.id.background_from_album);
        fromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_sal", null);
                // The album result arrives in the PHOTE_REQUEST_ALBUM branch of onActivityResult.
                AddPhotoActivity.open(NewNoteEditActivity.this, 9, PHOTE_REQUEST_ALBUM);
                hideBackgroundChoose();
            }
        });
        cancel = (TextView) findViewById(R.id.background_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBackgroundChoose();
            }
        });

        chooseEdit = (RelativeLayout) findViewById(R.id.userinfo_choose_edit);
        maskView = (LinearLayout) findViewById(R.id.personal_bottom_mask_layout);
        // A tap on the mask closes the picker only while the panel is shown.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backgroundEdit.isShown()) {
                    hideBackgroundChoose();
                }
            }
        });

        backgroundEdit = (LinearLayout) findViewById(R.id.background_edit);

        // Inflates one of two layouts per item type. A recycled view is reused only if it holds
        // the child expected for that type, wordText or picText; otherwise a new row is inflated.
        // Each row's listeners capture its position and item, so they are rebound on every getView
        // call.
        noteAdapter = new BeanAdapter(this, notes, R.layout.note_pic_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final NoteModelItem item = notes.get(position);
                if (notes.get(position).getType().equals("text")) {
                    if (view == null || view.findViewById(R.id.wordText) == null) {
                        view = NewNoteEditActivity.this.getLayoutInflater().inflate(R.layout.note_word_item, null);
                    }
                    // The insert-before control appears only on the first row; later rows offer
                    // insert-after, which together covers every gap.
                    if (position == 0) {
                        view.findViewById(R.id.note_word_add_1).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_word_add_1).setVisibility(View.GONE);
                    }
                    uploadSuccessNum++;
                    // The open state of both add menus is stored on the item, so a recycled row
                    // shows the state of the item it now displays.
                    if (!item.isClick()) {
                        view.findViewById(R.id.note_word_add_layout_2).setVisibility(View.GONE);
                        view.findViewById(R.id.note_word_add_image_2).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_word_add_layout_2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_word_add_image_2).setVisibility(View.GONE);
                    }
                    if (!item.isClickBefore()) {
                        view.findViewById(R.id.note_word_add_layout_1).setVisibility(View.GONE);
                        view.findViewById(R.id.note_word_add_image_1).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_word_add_layout_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_word_add_image_1).setVisibility(View.GONE);
                    }
                    view.setTag(notes.get(position).getType());
                    final TextView word = (TextView) view.findViewById(R.id.wordText);
                    word.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "0");
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ed", map);
                            // Passes the row position, so the result comes back with isedit set
                            // and that index.
                            AddWordActivity.open(NewNoteEditActivity.this, ADD_WORD, word.getText().toString(), position);
                        }
                    });
                    word.setText(item.getText());
                    ImageView delete = (ImageView) view.findViewById(R.id.word_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(NewNoteEditActivity.this)
                                    .setTitle("提醒您")
                                    .setMessage("是否删除这条")
                                    .setPositiveButton("删除",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    // An item already on the server is kept and marked
                                                    // del 1, which collapses its row; an item without an
                                                    // id is removed from the list.
                                                    NoteModelItem item = notes.get(position);
                                                    if (!TextUtils.isEmpty(item.getId())) {
                                                        notes.get(position).setDel("1");
                                                    } else {
                                                        notes.remove(position);
                                                    }
                                                    uploadSuccessNum--;
                                                    noteAdapter.notifyDataSetChanged();
                                                }
                                            }).setNegativeButton("取消", null);
                            alert.show();
                        }
                    });

                    final ImageView add1 = (ImageView) view.findViewById(R.id.note_word_add_image_1);
                    final ImageView add2 = (ImageView) view.findViewById(R.id.note_word_add_image_2);
                    final RelativeLayout addlayout2 = (RelativeLayout) view.findViewById(R.id.note_word_add_2);
                    final RelativeLayout addlayout1 = (RelativeLayout) view.findViewById(R.id.note_word_add_1);
                    final LinearLayout picchooselayout2 = (LinearLayout) view.findViewById(R.id.note_word_add_layout_2);
                    final LinearLayout picchooselayout1 = (LinearLayout) view.findViewById(R.id.note_word_add_layout_1);
                    // Opens the insert-before menu and records that on the item, so the menu stays
                    // open when the row is rebound.
                    add1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            add1.setVisibility(View.GONE);
                            item.setIsClickBefore(true);
                            picchooselayout1.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NewNoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout1.startAnimation(animation);
                        }
                    });
                    // Picture before this row: records the row with isAfter false, then shows the
                    // camera or album panel. The insert happens later in onActivityResult.
                    addlayout1.findViewById(R.id.note_tianjia_tupian_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = false;
                        }
                    });
                    addlayout1.findViewById(R.id.note_tianjia_wenzi_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_at", null);
                            // Passes -1 instead of a position, unlike the word tap, so the text
                            // comes back as a new item placed at changeIndex. Setting changeIndex
                            // after the launch still works, because the result arrives later on
                            // the main thread.
                            AddWordActivity.open(NewNoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = false;
                        }
                    });
                    // Picture after this row: same as the before variant, with isAfter true.
                    addlayout2.findViewById(R.id.note_tianjia_tupian_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = true;
                        }
                    });
                    addlayout2.findViewById(R.id.note_tianjia_wenzi_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_at", null);
                            // Text after this row, inserted at changeIndex + 1 when the result
                            // returns.
                            AddWordActivity.open(NewNoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = true;
                        }
                    });

                    add2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            add2.setVisibility(View.GONE);
                            item.setIsClick(true);
                            picchooselayout2.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NewNoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout2.startAnimation(animation);
                        }
                    });
                } else {
                    // Every type other than text is drawn as a picture row.
                    if (view == null || view.findViewById(R.id.picText) == null) {
                        view = NewNoteEditActivity.this.getLayoutInflater().inflate(R.layout.note_pic_item, null);
                    }
                    view.setTag(notes.get(position).getType());
                    if (position == 0) {
                        view.findViewById(R.id.note_pic_add_1).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_pic_add_1).setVisibility(View.GONE);
                    }
                    uploadSuccessNum++;
                    if (!item.isClickBefore()) {
                        view.findViewById(R.id.note_pic_add_layout_1).setVisibility(View.GONE);
                        view.findViewById(R.id.note_pic_add_image_1).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_pic_add_layout_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_pic_add_image_1).setVisibility(View.GONE);
                    }
                    if (!item.isClick()) {
                        view.findViewById(R.id.note_pic_add_layout_2).setVisibility(View.GONE);
                        view.findViewById(R.id.note_pic_add_image_2).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.note_pic_add_layout_2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.note_pic_add_image_2).setVisibility(View.GONE);
                    }
                    final WebImageView imageView = (WebImageView) view.findViewById(R.id.note_pic);
                    // 已有 id 的图片从网络加载，否则从本地文件解码
                    if (!TextUtils.isEmpty(notes.get(position).getId())) {
                        imageView.setImageUrl(item.getImgUrl());
                        imageView.setRatio(item.getImgRatio());
                    } else {
                        // Local images are decoded from the file through ImageUtils with 640 and
                        // 640 passed, then rotated by the degree readPictureDegree reports, so a
                        // rotated photo shows upright.
                        Bitmap bmp = ImageUtils.decodeSampledBitmap565FromFile(notes.get(position).getImgUrl(), 640, 640, true);
                        if (bmp != null) {
                            int degree = ImageUtils.readPictureDegree(notes.get(position).getImgUrl());
                            if (degree > 0) {
                                bmp = ImageUtils.rotate(bmp, degree, true);
                            }
                            // The ratio is width over height rounded to two decimals and stored on
                            // the item as text. Example: 640 by 480 gives 1.3333, then 133, then
                            // 1.33.
                            float thisRatio = bmp.getWidth() / (float) bmp.getHeight();
                            thisRatio = Math.round(thisRatio * 100) / 100f;
                            item.setImgRatio(String.valueOf(thisRatio));
                            imageView.setRatio(thisRatio);

                            // Sizes the view to the decoded bitmap's pixels.
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = bmp.getHeight();
                            layoutParams.width = bmp.getWidth();
                            imageView.setLayoutParams(layoutParams);
                        }
                        // Runs even when decoding returned null, which clears an image left over
                        // in a recycled row.
                        imageView.setImageBitmap(bmp);
                    }
                    final TextView addPicWord = (TextView) view.findViewById(R.id.picText);
                    // Opens the caption editor with the image path; onActivityResult matches the
                    // result back by that path.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ed", map);
                            AddPicWordActivity.open(NewNoteEditActivity.this, ADD_PIC_WORD, item.getImgUrl(), addPicWord.getText().toString());
                        }
                    });
                    final ImageView picadd1 = (ImageView) view.findViewById(R.id.note_pic_add_image_1);
                    final ImageView picadd2 = (ImageView) view.findViewById(R.id.note_pic_add_image_2);
                    final RelativeLayout picaddlayout2 = (RelativeLayout) view.findViewById(R.id.note_pic_add_2);
                    final RelativeLayout picaddlayout1 = (RelativeLayout) view.findViewById(R.id.note_pic_add_1);
                    final LinearLayout picchooselayout2 = (LinearLayout) view.findViewById(R.id.note_pic_add_layout_2);
                    final LinearLayout picchooselayout1 = (LinearLayout) view.findViewById(R.id.note_pic_add_layout_1);
                    picaddlayout1.findViewById(R.id.note_tianjia_tupian_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = false;
                        }
                    });
                    picaddlayout1.findViewById(R.id.note_tianjia_wenzi_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NewNoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = false;
                        }
                    });
                    picaddlayout2.findViewById(R.id.note_tianjia_tupian_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ap", null);
                            setMaskBackground(true);
                            showBackgroundChoose();
                            changeIndex = position;
                            isAfter = true;
                        }
                    });
                    picaddlayout2.findViewById(R.id.note_tianjia_wenzi_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_at", null);
                            AddWordActivity.open(NewNoteEditActivity.this, ADD_WORD, "", -1);
                            changeIndex = position;
                            isAfter = true;
                        }
                    });

                    picadd1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            picadd1.setVisibility(View.GONE);
                            item.setIsClickBefore(true);
                            picchooselayout1.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NewNoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout1.findViewById(R.id.note_pic_add_layout_1).startAnimation(animation);
                        }
                    });

                    picadd2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            picadd2.setVisibility(View.GONE);
                            item.setIsClick(true);
                            picchooselayout2.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(NewNoteEditActivity.this, R.anim.popup_enter);
                            picchooselayout2.startAnimation(animation);
                        }
                    });
                    addPicWord.setText(item.getText());
                    addPicWord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            MobClickEventUtils.addEvent(NewNoteEditActivity.this, "ne_ed", map);
                            AddPicWordActivity.open(NewNoteEditActivity.this, ADD_PIC_WORD, item.getImgUrl(), addPicWord.getText().toString());
                        }
                    });
                    ImageView delete = (ImageView) view.findViewById(R.id.note_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(NewNoteEditActivity.this)
                                    .setTitle("提醒您")
                                    .setMessage("是否删除这条")
                                    .setPositiveButton("删除",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    // Same rule as for text rows: server items are
                                                    // marked del 1 and stay, local ones are removed.
                                                    if (!TextUtils.isEmpty(notes.get(position).getId())) {
                                                        notes.get(position).setDel("1");
                                                    } else {
                                                        notes.remove(position);
                                                        uploadSuccessNum--;
                                                    }
                                                    noteAdapter.notifyDataSetChanged();
                                                }
                                            }).setNegativeButton("取消", null);
                            alert.show();

                        }
                    });
                }
                // 已标记删除的条目折叠为 1px 高
                if (item.getDel().equals("1")) {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                } else {
                    // Both branches set the params, so a recycled row that was collapsed to 1px
                    // gets its full height back.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
                return view;
            }
        };
        noteListView.setAdapter(noteAdapter);
        noteListView.setHandleMeasure(true);
        noteListView.setPullRefreshEnable(false);
        noteListView.setPullLoadEnable(false);
        noteListView.addHeaderView(headerView);
        // Hides the keyboard on any touch of the list, and returns false so scrolling and clicks
        // still work.
        noteListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideIMM(title);
                return false;
            }
        });
        noteListView.setXScrollListener(new XListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Stores the visible range and the first child's bottom. When that bottom equals the
            // last ivMove y and is not 0, the second child's down_layout slides down 30dp over
            // 100ms and stays there because of fillAfter; down_view is shown when the slide ends.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mVisibleItemIndex = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                if (mVisibleItemIndex == 0) {
                    firstRowBottom = view.getChildAt(0).getBottom();
                } else {
                    firstRowBottom = view.getChildAt(0).getBottom();
                }
                if (firstRowBottom == lastY && firstRowBottom != 0) {
                    View secondRow = view.getChildAt(1);
                    final View downView = secondRow.findViewById(R.id.down_view);
                    RelativeLayout downLayout = (RelativeLayout) secondRow.findViewById(R.id.down_layout);
                    TranslateAnimation anim =
                            new TranslateAnimation(
                                    0, 0, 0, DPIUtil.dip2px(30));
                    anim.setDuration(100);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            downView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    downLayout.startAnimation(anim);
                }
                Log.d("scrollState", "mVisibleItemIndex:" + mVisibleItemIndex
                        + "mVisibleItemCount:" + mVisibleItemCount + "firstRowBottom:" + firstRowBottom + "lastY" + lastY);
            }
        });

        // An intent note takes precedence over an intent list, since initNoteData replaces notes
        // with the note's own items.
        if (noteItem != null) {
            initNoteData();
        } else if (notes != null) {
            noteItem = new NoteDetailModelItem(new JSONObject());
            noteItem.setItems(notes);
            noteAdapter.setData(notes);
            noteAdapter.notifyDataSetChanged();
        } else {
            noteItem = new NoteDetailModelItem(new JSONObject());
            notes = new ArrayList<NoteModelItem>();
            noteItem.setItems(notes);
            noteAdapter.setData(notes);
            noteAdapter.notifyDataSetChanged();
        }
    }

    private void commitPic() {

    }

    /**
     * Saves the draft first, so a failed upload or post leaves the content stored. Only image
     * items with no server id and not yet marked uploaded are sent. Example: of three images, one
     * with an id and one uploaded by an earlier attempt, only one is uploaded. With nothing to
     * upload, the post goes out directly; otherwise onSuccess posts once the upload finishes.
     */
    private void doPublish() {
        saveLocalData();
        ArrayList<String> toupload = new ArrayList<>();
        for (NoteModelItem item : notes) {
            if (item.getType().equals("img") && TextUtils.isEmpty(item.getId()) && !item.getIsUpload()) {
                toupload.add(item.getImgUrl());
            }
        }
        if (toupload != null && toupload.size() > 0) {
            uploadData(toupload, true);
            dialog.show("正在上传图片：0/" + toupload.size() + "张");
        } else {
            String content = noteItem.createPostContent();
            dialog.show("正在发布");
            request(new NotePostRequestModel(content));
        }
    }

    private void showIMM(EditText editText) {
        ((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE)))
                .showSoftInput(editText, 0);
    }

    /**
     * Any view attached to the window works here, because only its window token is used.
     */
    private void hideIMM(EditText editText) {
        ((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    /**
     * Uses the note's own item list, or a new empty one attached to the note. Header fields that
     * are empty in the note leave the editors as inflated.
     */
    private void initNoteData() {
        notes = noteItem.getItems();
        if (notes == null) {
            notes = new ArrayList<NoteModelItem>();
            noteItem.setItems(notes);
        }
        if (!TextUtils.isEmpty(noteItem.getTitle())) {
            title.setText(noteItem.getTitle());
        }
        if (!TextUtils.isEmpty(noteItem.getCity())) {
            city.setText(noteItem.getCity());
        }
        if (!TextUtils.isEmpty(noteItem.getRest())) {
            rest.setText(noteItem.getRest());
        }
        if (!TextUtils.isEmpty(noteItem.getNumber())) {
            numEt.setText(noteItem.getNumber());
        }
        if (!TextUtils.isEmpty(noteItem.getCost())) {
            averageEt.setText(noteItem.getCost());
        }
        noteAdapter.setData(notes);
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every image item not yet uploaded whose key matches the finished key; the key comes
     * from UploadController.getKeyofFile on the item's path. A later publish then skips those
     * items. cur is displayed plus one, so cur 0 of 3 shows 1/3.
     */
    @Override
    public void onProgress(String key, int cur, int count, UploadController controller) {
        Log.d("upload state", "cur" + Integer.toString(cur));
        for (int i = 0; i < notes.size(); i++) {
            if (!notes.get(i).getIsUpload() && notes.get(i).getType().equals("img")) {
                if (UploadController.getKeyofFile(notes.get(i).getImgUrl()).equals(key)) {
                    notes.get(i).setIsUpload(true);
                }
            }
        }
        dialog.show("正在上传图片:" + (cur + 1) + "/" + count + "张");
    }

    /**
     * All images are uploaded, so the post is sent. The progress dialog stays open until
     * handleDataRequestTaskMessage dismisses it.
     */
    @Override
    public void onSuccess(UploadController controller) {
        String content = noteItem.createPostContent();
        request(new NotePostRequestModel(content));
    }

    /**
     * Shared by upload failures and the post failures routed here from
     * handleDataRequestTaskMessage. Closes the progress, logs an event and saves the draft when
     * there is a title or an item. Upload marks set in onProgress stay on the items, so a retry
     * sends only the rest.
     */
    @Override
    public void onFail(UploadController controller) {
        dialog.dismiss();
        HashMap<String, String> map = new HashMap<String, String>();
        if (Common._AccountInfo != null) {
            map.put("yw_uid", Common._AccountInfo.getUid());
        }
        MobClickEventUtils.addEvent(this, "ne_pf", map);
        if (!TextUtils.isEmpty(title.getText().toString()) || notes.size() != 0) {
            saveLocalData();
        }
        Toast.makeText(this, "抱歉，发布失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * Makes the container and panel visible and slides the panel in; the mask is set again when
     * the animation starts.
     */
    private void showBackgroundChoose() {
        chooseEdit.setVisibility(View.VISIBLE);
        backgroundEdit.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setMaskBackground(true);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundEdit.startAnimation(animation);

    }

    //    拍照
    private void chooseFromCamera(int requestCode, int index, boolean isAfter) {
        // A fresh file name per launch keeps earlier photos from being overwritten. The camera
        // writes to the file URI; changeIndex and isAfter travel in the intent, but
        // onActivityResult uses the fields.
        tempFile = new File(Common.PATH_CACHE, getPhotoFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("changeIndex", index);
        intent.putExtra("isAfter", isAfter);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The mask disappears at once, while the panel becomes GONE only when its slide-out ends, so
     * the animation stays visible.
     */
    private void hideBackgroundChoose() {
        setMaskBackground(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundEdit.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundEdit.startAnimation(animation);
    }

    /**
     * Shows or hides the mask, with a fade in either direction.
     */
    private void setMaskBackground(boolean setMask) {
        if (setMask) {
            maskView.setVisibility(View.VISIBLE);
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } else {
            maskView.setVisibility(View.GONE);
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_exit));
        }
    }

    /**
     * Every upload reuses the same controller, with this activity as its listener.
     */
    public void uploadData(ArrayList<String> keys, boolean retry) {
        if (uploadController == null) {
            uploadController = new UploadController();
            uploadController.setUploadListener(this);
        }
        uploadController.upload(keys);
    }

    /**
     * Writes every edit straight into the given item. It holds a direct reference to that object,
     * so edits reach whichever list contains it.
     */
    public class AddTextWatcher implements TextWatcher {
        private NoteModelItem note;

        public AddTextWatcher(NoteModelItem note) {  //通过构造方法将要编辑的条目传递进来
            this.note = note;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {    //直接将值设置到条目中
            String text = s.toString();
            note.setText(text);
        }
    }

    /**
     * Copies the header into noteItem, gives it a dbId and stores it with the current time. Empty
     * editors leave the earlier value, so clearing a field does not clear it in the draft. A note
     * with a server id takes the dbId of a stored draft with the same id, so repeated saves reuse
     * one key.
     */
    public void saveLocalData() {
        if (!TextUtils.isEmpty(title.getText().toString())) {
            noteItem.setTitle(title.getText().toString());
        }
        if (!TextUtils.isEmpty(city.getText().toString())) {
            noteItem.setCity(city.getText().toString());
        }
        if (!TextUtils.isEmpty(rest.getText().toString())) {
            noteItem.setRest(rest.getText().toString());
        }
        if (!TextUtils.isEmpty(averageEt.getText().toString())) {
            noteItem.setCost(averageEt.getText().toString());
        }
        if (!TextUtils.isEmpty(numEt.getText().toString())) {
            noteItem.setNumber(numEt.getText().toString());
        }
        // 已发布的食记沿用本地草稿的 dbId
        if (!TextUtils.isEmpty(noteItem.getId())) {
            // Scans the stored notes and stops at the first one with a matching server id.
            ArrayList<NoteDetailModelItem> dbNote = DbManager.getInstance().getNoteList();
            if (dbNote != null) {
                Iterator<NoteDetailModelItem> iterator = dbNote.iterator();
                while (iterator.hasNext()) {
                    NoteDetailModelItem n = iterator.next();
                    if (n.getId().equals(noteItem.getId())) {
                        noteItem.setDbId(n.getDbId());
                        break;
                    }
                }
            }
        }

        // Only a note with no stored match and no earlier dbId gets a new one.
        if (TextUtils.isEmpty(noteItem.getDbId())) {
            noteItem.setDbId(createDbid());
        }

        // Called after all the setters, so it sees the header values just copied.
        noteItem.createJson();

        DbManager.getInstance().saveNote(noteItem.getDbId(), noteItem, DateTimeUtils.getDateTime(System.currentTimeMillis()));
    }

    /**
     * Deletes by dbId; a note that was never saved has no dbId, and nothing is removed.
     */
    public void delLocalData() {
        if (!TextUtils.isEmpty(noteItem.getDbId())) {
            DbManager.getInstance().delNote(noteItem.getDbId());
        }
    }

    /**
     * Current millis followed by a number from 0 to 99, joined as text without padding. Example:
     * millis 123456 and random 0.427 give 42 and the id 12345642.
     */
    private String createDbid() {
        return String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 100);
    }

    /**
     * Rotates around the origin with filtering and returns a new bitmap sized to the rotated
     * bounds; the input bitmap is left as it is.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * While the mask is shown, back only closes the picker panel and does not leave. Otherwise the
     * default behavior finishes the activity, and onStop saves the draft.
     */
    @Override
    public void onBackPressed() {
        if (maskView.isShown()) {
            if (backgroundEdit.isShown()) {
                hideBackgroundChoose();
            }
        } else {
            super.onBackPressed();
        }
    }
}
