/*
 * Shows one contact's profile (name, sex, mobile, company, department, leader, version), read from
 * the local contact and group tables for the uid passed in the launching intent. On the logged-in
 * user's own profile the page also lets the user change the avatar (camera or gallery through a
 * popup), choose a leader, change the password and log out; for anyone else those rows are hidden
 * or made unclickable. Avatar changes run in this order: onActivityResult compresses the chosen
 * image into the TEMP dir, updateImageIcon uploads it on a worker thread and posts
 * UPLOAD_ICON_SUCCESS, handleMsg shows it and stores its file name, and updateUpIcon sends that
 * name to the server. A leader change calls updateMySuper; on code "000" the handler's SUCCESS
 * case saves the contact and leader id and reloads sign points, then REFRESH updates the label.
 * The field path links photo() to the camera branch of onActivityResult.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.chatxmpp.push.XmppTool;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.db.MyDBHelper;
import com.evberia.app.weibo.db.PointDBUtils;
import com.evberia.app.weibo.ui.account.ChangePWActivity;
import com.evberia.app.weibo.ui.account.LoginMobileActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.FileUploadUtils;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.ImageDownloader.DefaultImageType;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.CircularImageView;
import com.evberia.app.weibo.view.selectpic.Bimp;
import com.evberia.app.weibo.view.selectpic.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import static com.dordatix.chatxmpp.util.Common.HEARTBEAT_UNINUM;

public class ContactInfoActivity extends MyBaseActivity implements OnClickListener {

    /**
     * Log tag for every Logger call in this activity, including those inside the anonymous
     * callbacks.
     */
    private final String TAG = "ContactInfoActivity";
    private LinearLayout ll_parent;
    private RelativeLayout rl_selecticon;
    private RelativeLayout rl_lingdao;
    private RelativeLayout rl_xiugaimima;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_mobile;
    private TextView tv_company;
    private TextView tv_department;
    private TextView tv_lingdao;
    private TextView tv_version;
    private TextView tv_exit;
    private CircularImageView iv_icon;
    private ImageView iv_jiantou1;
    
    private View line_hengxian;
    private View line6;
    private View line8;
    private View line10;
    private View line12;

    private ContactDBUtils contactDBUtils;
    private GroupDBUtils groupDBUtils;
    private ImageDownloader imageDownloader;

    /**
     * Contact shown on this page, loaded in initData from the intent's uid; the avatar and leader
     * flows change fields on this same object and save it back to the local table and the server.
     */
    private ContactBean cBean;
    /**
     * The leader record is looked up by the yhid stored in preferences. It is replaced by the
     * contact picked in ContactSingleChooseActivity and passed back to that chooser as the
     * preselected person.
     */
    private ContactBean sjBean;// 上级

    /**
     * onActivityResult switches on these three request codes, so the values must stay distinct
     * from each other.
     */
    private static final int REQUEST_CONTACT = 2222;// 修改上级
    private static final int NOTICE_REQUEST_PHOTO_CODE = 777;// 相册
    private static final int NEWS_REQUEST_CAMARA_CODE = 899;// 相机

    // 上传图像标记
    private static final int UPLOAD_ICON_SUCCESS = 8888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactinfo);

        // The DB helpers and the image downloader are created before initData, which queries them;
        // both DB helpers are released in onDestroy.
        contactDBUtils = new ContactDBUtils(this);
        groupDBUtils = new GroupDBUtils(this);
        imageDownloader = new ImageDownloader(this);

        initTitle();
        hideTitleRight();
        showTitleLeft();
        // initViews must run first because initEvents and initData use the view fields it fills.
        initViews();
        initEvents();
        initData();
    }

    protected void initViews() {
    	ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        rl_selecticon = (RelativeLayout) findViewById(R.id.rl_selecticon);
        rl_lingdao = (RelativeLayout) findViewById(R.id.rl_lingdao);
        rl_xiugaimima = (RelativeLayout) findViewById(R.id.rl_xiugaimima);

        iv_jiantou1 = (ImageView) findViewById(R.id.iv_jiantou1);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_lingdao = (TextView) findViewById(R.id.tv_lingdao);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_exit = (TextView) findViewById(R.id.tv_exit);

        iv_icon = (CircularImageView) findViewById(R.id.iv_icon);

        line_hengxian = findViewById(R.id.line_hengxian);
        line6 = findViewById(R.id.line6);
        line8 = findViewById(R.id.line8);
        line10 = findViewById(R.id.line_10);
        line12 = findViewById(R.id.line_12);
    }

    protected void initData() {

        // The profile is chosen by the "uid" extra; when it is missing or empty the method returns
        // early, so no rows are filled and none of the visibility changes below run.
        String uid = this.getIntent().getStringExtra("uid");
        if (StringUtil.isNullOrEmpty(uid))
            return;

        { // 设置界面
            cBean = contactDBUtils.getContactByUid(uid);
            if (cBean != null) {
            	// The avatar URL is the company's face-image base plus a file name. For the
            	// logged-in user that name comes from preferences, which handleMsg updates right
            	// after an upload; for anyone else it comes from the contact row.
            	imageDownloader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + 
            			(AppApplication.preferenceProvider.getUid().equals(uid) ? AppApplication.preferenceProvider
    							.getIconImage() : cBean.getIcon()), iv_icon, DefaultImageType.FACEICON);
                // The department label uses the group whose own code equals the contact's dept; if
                // no group matches, the label keeps its layout text.
                GroupBean gBean = groupDBUtils.getGroupBySelfBM(cBean
                        .getDept());
                if (gBean != null) {
                    this.tv_department.setText(gBean.getName());
                }
                this.tv_mobile.setText(cBean.getMobile());
                this.tv_name.setText(cBean.getName());
                String sex = cBean.getSex();
                // Sex code "1" shows 男 (male); any other value shows 女 (female).
                tv_sex.setText(sex.equals("1") ? "男" : "女");
            }

            if (!StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getCompanyName())) {
                tv_company.setText(AppApplication.preferenceProvider.getCompanyName());
            }
            // The leader label always comes from the logged-in user's sjid in preferences, not
            // from the viewed contact's superId; the empty-name check keeps the layout text when
            // the name is missing.
            String sj = AppApplication.preferenceProvider.getSjid();
            if (!StringUtil.isNullOrEmpty(sj)) {
                sjBean = contactDBUtils.getContactByYhid(sj);
                
                if (sjBean != null) {
					if (!StringUtil.isNullOrEmpty(sjBean.getName())) {
						tv_lingdao.setText(sjBean.getName());
					}
				}
            }

            tv_version.setText("V" + AppApplication.mVersionName);

            // initEvents has already run, and setOnClickListener makes a view clickable, so
            // setClickable(false) has to come after it to stick. The leader and password rows and
            // their divider lines are hidden, which leaves other people's profiles read-only.
            if (AppApplication.preferenceProvider.getUid().equals(uid)) {
                tv_exit.setVisibility(View.VISIBLE);
                iv_jiantou1.setVisibility(View.VISIBLE);
            } else {
                rl_selecticon.setClickable(false);
                rl_lingdao.setVisibility(View.GONE);
                rl_xiugaimima.setVisibility(View.GONE);
                
                line_hengxian.setVisibility(View.GONE);
                line8.setVisibility(View.GONE);
                line6.setVisibility(View.GONE);
                line10.setVisibility(View.GONE);
                line12.setVisibility(View.GONE);
            }
        }

    }

    /**
     * All four listeners route to onClick below, which switches on the view id.
     */
    public void initEvents() {
        rl_lingdao.setOnClickListener(this);
        rl_xiugaimima.setOnClickListener(this);
        rl_selecticon.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick(View v) {
        // The left title button only closes the page; nothing is saved here.
        finish();
    }

    /**
     * Left empty: this page has no right-hand title action.
     */
    @Override
    protected void onRightClick(View v) {
    }

    /**
     * No observers are registered, so the matching unregister below is empty as well.
     */
    @Override
    protected void registObserver() {
    }

    @Override
    protected void unRegistObserver() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick or camera, is ignored for all
        // three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NOTICE_REQUEST_PHOTO_CODE:// 相册的返回信息
                    if (data != null) {
                        String imgSelectedPath = null;
                        Uri uriImage = data.getData();
                        // 以下是取得图片的路径
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursorImg = getContentResolver().query(uriImage,
                                null, null, null, null);
                        if (cursorImg != null) {
                            if (cursorImg.moveToNext()) {
                                // 获得图片的路径字符串
                                imgSelectedPath = cursorImg.getString(cursorImg
                                        .getColumnIndex(proj[0]));
                                cursorImg.close();
                            }
                        } else {
                            imgSelectedPath = uriImage.getPath();
                        }

                        Logger.d(TAG, "imgSelectedPath = " + imgSelectedPath);
                        if (imgSelectedPath != null) {
                            // Only the listed endings pass: .jpg, .JPG, .png, .PNG, .jpeg, .Jpeg
                            // and .JPEG. For example "a.gif" or "a.Png" shows the format toast and
                            // leaves the switch.
                            if (!imgSelectedPath.endsWith(".jpg")
                                    && !imgSelectedPath.endsWith(".JPG")
                                    && !imgSelectedPath.endsWith(".PNG")
                                    && !imgSelectedPath.endsWith(".png")
                                    && !imgSelectedPath.endsWith(".Jpeg")
                                    && !imgSelectedPath.endsWith(".JPEG")
                                    && !imgSelectedPath.endsWith(".jpeg")) {
                                showCustomToast("图片格式不对！");
                                break;
                            }
                        } else {
                            Logger.e(TAG, "no image is choosed.");
                            break;
                        }

                        Bitmap bitmap = null;
                        try {
                            // Bimp.revitionImageSize loads a bitmap from the path. An IOException
                            // leaves bitmap null, and the upload below is then skipped with no
                            // toast.
                            bitmap = Bimp.revitionImageSize(imgSelectedPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            // 获取图像名称
                            String tempName = imgSelectedPath.substring(imgSelectedPath
                                    .lastIndexOf("/") + 1, imgSelectedPath.lastIndexOf("."));
                            FileUtils.saveBitmap(bitmap, "" + tempName);
                            String tempPath = UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP)
                                    + tempName + ".jpg";

                            // 上传图像
                            updateImageIcon(tempPath);
                            // The bitmap can be recycled as soon as the upload thread starts,
                            // because the thread works only from the file path.
                            bitmap.recycle();
                        }
                    }
                    break;
                // The camera branch does not read data. The photo is at path, which photo() set
                // before launching the capture intent.
                case NEWS_REQUEST_CAMARA_CODE:
                    // 压缩图片
                    Bitmap bitmap = null;
                    try {
                        bitmap = Bimp.revitionImageSize(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (bitmap != null) {
                        // 获取图像名称
                        String tempName = path.substring(path
                                .lastIndexOf("/") + 1, path.lastIndexOf("."));
                        FileUtils.saveBitmap(bitmap, "" + tempName);
                        String tempPath = UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP)
                                + tempName + ".jpg";

                        // 上传图像
                        updateImageIcon(tempPath);
                        bitmap.recycle();
                    }
                    break;
                case REQUEST_CONTACT:// 选择上级
                    if (data != null) {
                        // The chooser returns the picked contact as a Serializable extra under
                        // "selectedPerson", the same key used to preselect it.
                        ContactBean temp = (ContactBean) data
                                .getSerializableExtra("selectedPerson");
                        if (temp != null) {
                            // Choosing yourself is rejected before anything changes, locally or on
                            // the server.
                            if (temp.getUid().equals(AppApplication.preferenceProvider.getUid())) {
                                showCustomToast("不能选自己为上级");
                                return;
                            }
                            sjBean = temp;
                            // cBean's superId is set before the request so that updateMySuper
                            // sends the new leader. The local row and the sjid preference are
                            // written only later, in handleMsg's SUCCESS case.
                            cBean.setSuperId(sjBean.getYhid());
                            AppApplication.dataProvider.updateMySuper(cBean,
                                    new AjaxCallBack<Object>() {

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            handler.sendEmptyMessage(Common.SHOWPROGRESS);
                                        }

                                        @Override
                                        public void onSuccess(Object t) {
                                            Logger.i(TAG, "" + t.toString());
                                            handler.sendEmptyMessage(Common.HIDEPROGRESS);

                                            // The reply is parsed as ResultBaseBean. Null means it
                                            // could not be parsed, code "000" means success, and
                                            // any other code shows the server's description.
                                            ResultBaseBean result = (ResultBaseBean) GsonUtil
                                                    .getObject(t.toString(),
                                                            ResultBaseBean.class);
                                            if (result == null) {
                                                showCustomToast("数据格式异常"
                                                        + "code" + "-" + "data"
                                                        + "-" + "desc");
                                            } else if (!result.getCode()
                                                    .equals("000")) {
                                                showCustomToast(result
                                                        .getDescription());
                                            } else {
                                                // Sent in this order: SUCCESS saves and refreshes
                                                // data, then REFRESH updates the leader label.
                                                handler.sendEmptyMessage(Common.SUCCESS);
                                                handler.sendEmptyMessage(Common.REFRESH);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t,
                                                              int errorNo, String strMsg) {
                                            Logger.e(TAG, strMsg);
                                            // A failure posts the what-code 123130 to the handler;
                                            // no case in this class's handleMsg matches it.
                                            handler.sendEmptyMessage(123130);
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 上传图像
     */
    public void updateImageIcon(final String path) {
        // The upload runs off the main thread. Its outcome returns through the handler:
        // UPLOAD_ICON_SUCCESS carries the local path, and ERROR carries the toast text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("companyCode",
                        AppApplication.preferenceProvider.getCompanyCode());
                param.put("uid", AppApplication.preferenceProvider.getUid());
                // companyCode, uid and type are handed to Common.getHttpAddress together with the
                // upload URL constant to build the request address.
                param.put("type", 0);
                try {
                    boolean uploaded = FileUploadUtils.uploadToServer(path,
                            Common.getHttpAddress(
                                    Common.URL_SWFUPLOAD, param));
                    if (!uploaded) {
                        msg.what = Common.ERROR;
                        msg.obj = "头像上传失败";
                        handler.sendMessage(msg);
                    } else {
                        msg.what = UPLOAD_ICON_SUCCESS;
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @param path
     * @Description: 保存上传返回的 头像 id
     */
    public void updateUpIcon(final String path) {
        // Stores the icon name on cBean and sends the whole contact through updateMe. handleMsg
        // calls this after a successful upload and passes the file name, not the full path.
        cBean.setIcon(path);
        AppApplication.dataProvider.updateMe(cBean, new AjaxCallBack<Object>() {
            // One Message is obtained when the callback object is created and is used for the
            // success post only.
            Message msg = handler.obtainMessage();

            @Override
            public void onStart() {
                super.onStart();
                handler.sendEmptyMessage(Common.SHOWPROGRESS);
            }

            @Override
            public void onSuccess(Object t) {
                handler.sendEmptyMessage(Common.HIDEPROGRESS);

                ResultBaseBean result = (ResultBaseBean) GsonUtil
                        .getObject(t.toString(), ResultBaseBean.class);
                if (result == null) {
                    showCustomToast("数据格式异常" + "code" + "-" + "data"
                            + "-" + "desc");
                } else if (!result.getCode().equals("000")) {
                    showCustomToast(result
                            .getDescription());
                } else {
                    // On code "000" the server's description is posted under what-code 123126; no
                    // case in this class's handleMsg matches it.
                    msg.what = 123126;
                    msg.obj = result.getDescription();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Logger.e(TAG, strMsg);
                handler.sendEmptyMessage(123130);
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The DB helpers created in onCreate are released before the base class tears down.
        contactDBUtils.release();
        groupDBUtils.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selecticon:
            	// Opens the camera, gallery and cancel popup anchored to the root layout. It is
            	// reachable only on the user's own profile, since initData disables this row for
            	// others.
            	new PopupWindows(context, ll_parent);
                break;
            case R.id.rl_lingdao:
                Intent intent = new Intent(context,
                        ContactSingleChooseActivity.class);
                // The current leader, possibly null, is passed for preselection, and the contact's
                // dept is passed as "bmid".
                intent.putExtra("selectedPerson", sjBean);
                intent.putExtra("bmid", cBean.getDept());
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.rl_xiugaimima:
                Intent intent2 = new Intent(context, ChangePWActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_exit:
                //注销后关闭推送

                PendingIntent alarmheart = PendingIntent.getBroadcast(
                        context,
                        HEARTBEAT_UNINUM, new Intent("actiontosendheartbeat_baseline"),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                //获得AlarmManager服务
                AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);


                //关闭定时发送心跳进程

                mAlarmManager.cancel(alarmheart);
                //关闭连接

                XmppTool.closeConnection();


                // Logout resets the shared MyDBHelper singleton and stores status false. The
                // relogin intent with CLEAR_TASK and NEW_TASK empties the task, so Back cannot
                // return to this page.
                MyDBHelper.singleton = null;
                AppApplication.preferenceProvider.setStatus(false);
                Intent relogin = new Intent(context,LoginMobileActivity.class);
                relogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(relogin);
                finish();
                break;
        }
    }

    /**
     * 选择图片窗口
     */
    public class PopupWindows extends PopupWindow {

        /**
         * The popup fills the screen and shows itself from its constructor, so creating it is
         * enough. The empty BitmapDrawable background, combined with outside touches being
         * enabled, lets a tap outside the content dismiss it.
         */
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.view_selectpic_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins_newwork));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_newwork));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of the given parent before the buttons are wired; update()
            // applies the size and focus settings set above.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera button starts photo(), and the gallery button picks from
                    // MediaStore external images. Both results come back to onActivityResult, and
                    // every button dismisses the popup.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhotoIntent,
                            NOTICE_REQUEST_PHOTO_CODE);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * File the camera writes to, set in photo() and read by the camera branch of onActivityResult;
     * it stays empty until a photo is started.
     */
    private String path = "";

    // 拍照
    public void photo() {

        // The photo is named by the current milliseconds inside the TEMP dir and passed as
        // EXTRA_OUTPUT, so the camera writes the full image to path instead of returning it in
        // data.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象用于存储拍照的图片
        File file = new File(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP),
                String.valueOf(System.currentTimeMillis()) + ".jpg");

        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);

        openCameraIntent.putExtra("orientation", 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, NEWS_REQUEST_CAMARA_CODE);
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // After a successful upload, the local file is shown in the avatar view. Its file name
            // after the last slash (e.g. "/tmp/12345.jpg" gives "12345.jpg") becomes the icon name
            // in preferences and in the contact row, and is then sent to the server through
            // updateUpIcon.
            case UPLOAD_ICON_SUCCESS:
                if (msg.obj != null) {
                    String iconPath = msg.obj.toString();

                    if (!StringUtil.isNullOrEmpty(iconPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                        iv_icon.setImageBitmap(bitmap);

                        AppApplication.preferenceProvider.setIconImage(iconPath.substring(iconPath.lastIndexOf("/") + 1,
                                iconPath.length()));

                        if (contactDBUtils != null) {
                            cBean.setIcon(iconPath.substring(iconPath.lastIndexOf("/") + 1,
                                    iconPath.length()));
                            contactDBUtils.userCreateUpdate(cBean);
                        }
                        updateUpIcon(cBean.getIcon());
                    }
                    showCustomToast("头像修改成功");
                }
                break;
            case Common.ERROR:
                if (msg.obj != null) {
                    showCustomToast(msg.obj.toString());
                }
                break;
            // The server accepted the new leader, so the contact row and the sjid preference are
            // updated. Sign points are then fetched using the freshly stored sjid.
            case Common.SUCCESS:
                // 设置上级成功
                contactDBUtils.userCreateUpdate(cBean);
                showCustomToast("修改上级成功");
                AppApplication.preferenceProvider.setSjid(cBean.getSuperId());
                
                AppApplication.dataProvider.getSignPointsList(
                		AppApplication.preferenceProvider.getCompanyCode(),
                		AppApplication.preferenceProvider.getSjid(),
                        new AjaxCallBack<Object>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(Object t) {
                                Logger.i(TAG, "========签到点==========");
                                Logger.i(TAG, t.toString());

                                ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);

                                // Sign points in result.data are parsed as a SignPoint list.
                                // Stored points are cleared and replaced only when the list is
                                // non-empty, so an empty or failed reply keeps the old ones.
                                if (result != null && result.getCode().equals("000")) {
                                    Type dataType = new TypeToken<List<SignPoint>>() {
                                    }.getType();
                                    ArrayList<SignPoint> pointdata = (ArrayList<SignPoint>) GsonUtil.getGson().fromJson(
                                            result.getData(), dataType);

                                    if (pointdata != null && pointdata.size() > 0) {
                                        PointDBUtils pointdbutils = new PointDBUtils(context);
                                        pointdbutils.clearAllPoint();
                                        pointdbutils.updatePoint(pointdata);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                super.onFailure(t, errorNo, strMsg);
                                Logger.e(TAG, "onFailure=" + strMsg);
                            }

                        });
                break;
            // Updates the leader label from sjBean, which was set when the choice was made.
            case Common.REFRESH:
                if (cBean != null) {
                    tv_lingdao.setText(sjBean.getName());
                }
                break;
        }
    }
}
