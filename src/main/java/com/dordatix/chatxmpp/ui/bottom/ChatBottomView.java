/*
 * A chat input bar for an Android screen that switches between typing, hold-to-record voice, an
 * emoticon panel and a "plus" panel of attachment actions, and hands the results to listener
 * callbacks. setInitParam must run before anything else: it stores the host activity, the storage
 * paths and the parent view, builds the main-thread Handler and then calls init to inflate and
 * wire the layout. Voice recording is driven by onTouch on the record button. Two background
 * threads, one sampling microphone amplitude and one counting down the 60-second limit, post
 * messages to that Handler, which updates the popup and can end the recording itself. Text goes
 * out through onSendMessageListener, recorded audio through onSendMediaListener as a file path
 * plus a MessageModel, and photo, camera and file picks through onOpenChooseListener.
 */
package com.dordatix.chatxmpp.ui.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.FileUtil;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The view registers itself as the touch listener of the record button and of the popup's media
 * container. onTouch filters on the button's id, so only the button's events drive recording.
 */
public class ChatBottomView extends LinearLayout implements View.OnTouchListener {

	private static final String TAG = "ChatBottomView";

	/**
	 * Each of the three callbacks stays null until its setter is called. Every call site checks
	 * for null; a missing choose listener shows a toast, while missing send listeners silently
	 * drop the message.
	 */
	private onSendMessageListener myOnSendMessageListener = null;
	private onSendMediaListener myOnSendMediaListener = null;
	private onOpenChooseListener myOnOpenChooseListener = null;// 带回调的
	private ImageView iv_audio;// 语音按钮
	private ImageView iv_plus;// 加号按钮
	private ImageView iv_keyboard;// 键盘按钮
	private RelativeLayout container_input; // 输入框的容器
	private LinearLayout container_plus; // 加号按钮的容器
	private EmoticonsEditText et_content; // 输入框
	private ImageView iv_emotion;// 表情按钮
	private ImageView iv_send;// 发送按钮
	private Button mRecordBtn;// 录音
	private FrameLayout container_emotion; // 表情容器
	private EmoteInputView inputView_emotion; // 表情布局
	private View parentView;

	/***more**/
	private ImageView plus_choose_pic;//照片
	private ImageView plus_choose_camera;//相机
	private ImageView plus_choose_file;//文件
	private ImageView plus_choose_location;//地理
	private ImageView plus_choose_sip;//sip电话
	private ImageView plus_choose_video;//视频
	
	private Activity context;
	private PopupWindow mSoundRecorderWindow;
	private ImageView mMicImageView;
	private LinearLayout mRightView, mTimeLayout;
	private TextView mCancelText, mTimeText;
	private ImageView mAudioProgressBar;
	/**
	 * Written by the amplitude thread and read back only by that thread when it builds its
	 * message, so the UI thread never reads this field directly.
	 */
	private int mCurrentVoice;
	/**
	 * Set by beginRecord to a fresh .amr path and reset to null when the user cancels or when
	 * stop() fails. A null value blocks sending on ACTION_UP.
	 */
	private String mSoundFilePath;
	/**
	 * A non-null value means a recording is in progress. Both the touch handler and the countdown
	 * handler test it before calling endRecord, so a recording is never stopped twice.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Loop flag for mAudioPbRunnable. beginRecord sets it to true, and endRecord sets it to false
	 * so the sampling thread exits after its current sleep.
	 */
	private boolean mProgressBarEable = true;
	private Handler handler;
	private String path_audio;
	private String path_img;
	/**
	 * Holds at most one countdown. beginRecord cancels any previous one before starting a new one,
	 * and endRecord cancels and clears it.
	 */
	private TimeThread mTimeThread;

	public static final int REQUEST_IMAGE = 0x00000309;
	public static final int REQUEST_CAMERA = 0x0000030A;

	/**
	 * 音频是否可点击
	 */
	private boolean AUDIO_STATUS = true;
	/**
	 * 更多按钮是否可点击
	 */
	private boolean MORE_STATUS = true;
	private Toast mToast;
	private MediaPlayer mMediaPlayer;
	private String mPlayingAudioMsgId;
	private HashMap<String, Bitmap> mBitmapCache;
	private boolean mIsPlaying;
	private AudioManager audioManager;
	private List<String> mUnreadAudioMsgIds;

	/**
	 * The two message codes carried in Message.what, used by the handler to tell countdown ticks
	 * (REMINDER) from volume samples (TYPE).
	 */
	private static final int HANDLE_RECORDER_TYPE = -2147483623;
	private static final int HANDLE_RECORDER_REMINDER = -2147483641;

	public ChatBottomView(Context context) {
		super(context);
	}

	public ChatBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化参数 录音控件用到
	 * 
	 * @param context
	 * @param audio_path
	 *            音频存放路径
	 * @param img_path
	 *            图片存放路径
	 */
	public void setInitParam(Activity context, String audio_path,
			String img_path, View parentView) {
		this.context = context;
		path_audio = audio_path;
		path_img = img_path;
		this.parentView = parentView;
		// The no-argument Handler binds to the looper of the calling thread, so setInitParam has
		// to be called on the UI thread for the view updates in handleMessage to run there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_RECORDER_REMINDER:
					int remainTime = (Integer) msg.obj;
					Logger.i(TAG, "remainTime=" + remainTime);
					// The countdown starts at 60. The remaining-time banner stays hidden until 10
					// seconds are left, then shows "还可以录N秒" for each tick down to 0.
					if (remainTime <= 10) {
						mTimeLayout.setVisibility(View.VISIBLE);
						mTimeText.setText("还可以录" + remainTime + "秒");
					} else {
						mTimeLayout.setVisibility(View.GONE);
					}
					// When the limit is reached, recording is finished and sent automatically, but
					// only if the popup is still showing and a recorder is active. A tick that
					// arrives after the user has already released the button finds mMediaRecorder
					// null and does nothing.
					if (remainTime == 0) {
						if (mSoundRecorderWindow != null
								&& mSoundRecorderWindow.isShowing()
								&& mMediaRecorder != null) {
							endRecord();
							mSoundRecorderWindow.dismiss();

							MediaPlayer mp = MediaPlayer.create(context,
									Uri.parse(mSoundFilePath));
							// getDuration returns milliseconds, and integer division truncates to
							// whole seconds, so a 59800 ms clip is reported as 59.
							int dur = mp.getDuration() / 1000;

							MessageModel audioMedia = new MessageModel();
							audioMedia.setMsgtype("1");
							audioMedia.setAttachmentsize(dur + "");
							// The attachment URL is built from the last path segment only. For
							// example, "/sdcard/voice/123.amr" splits on "/" and index length-1
							// yields "123.amr".
							audioMedia
									.setAttachment(BaseApplication.im_preferenceProvider
											.getUPLOAD_ATTACH_URL(mSoundFilePath
													.split("/")[mSoundFilePath
													.split("/").length - 1]));
							audioMedia.setTime(DateUtil.getCurrentDateString());
							if (myOnSendMediaListener != null) {
								myOnSendMediaListener.sendMedia(mSoundFilePath,
										audioMedia);
							}
						}
					}
					break;
				case HANDLE_RECORDER_TYPE:
					refreshRecoderImage(msg);
					break;
				default:
					break;
				}
			}
		};
		// init reads context, so it must run after the assignments above. Calling setInitParam
		// twice would inflate and add a second copy of the layout.
		this.init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		Log.v(TAG, "chatbottom init()");
		// Layouts and ids are looked up by resource name through GetItemId rather than through
		// generated R constants. A name missing from the layout gives a null view and a crash on
		// first use.
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(GetItemId
				.getLayoutResIDByName(context, "chatbottom_view"), null);
		this.addView(v);
		// 初始化View控件
		bottom_bar = (LinearLayout) v.findViewById(GetItemId
				.getIdResIDByName(context, "bottom_bar"));
		iv_audio = (ImageView) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_textditor_iv_audio"));
		iv_plus = (ImageView) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_textditor_ib_plus"));
		iv_keyboard = (ImageView) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_textditor_iv_keyboard"));
		iv_emotion = (ImageView) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_emo_btn"));
		iv_send = (ImageView) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_send_btn"));
		et_content = (EmoticonsEditText) v.findViewById(GetItemId
				.getIdResIDByName(context, "chat_text_input"));
		mRecordBtn = (Button) v.findViewById(GetItemId.getIdResIDByName(
				context, "chat_record_btn"));
		
		container_input = (RelativeLayout) v.findViewById(GetItemId
				.getIdResIDByName(context, "chat_text_container"));
		container_plus = (LinearLayout) v.findViewById(GetItemId
				.getIdResIDByName(context, "chat_plus_container"));
		container_emotion = (FrameLayout) v.findViewById(GetItemId
				.getIdResIDByName(context, "chat_emote_container"));
		inputView_emotion = (EmoteInputView) v.findViewById(GetItemId
				.getIdResIDByName(context, "chat_emote_inputview"));
		// Links the emoticon panel to the text field, so picking an emoticon edits et_content.
		inputView_emotion.setEditText(et_content);
		
		//more初始化
		plus_choose_pic = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_pic"));
		plus_choose_camera = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_camera"));
		plus_choose_file = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_file"));
		plus_choose_location = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_location"));
		plus_choose_sip = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_sip"));
		plus_choose_video = (ImageView) v.findViewById(GetItemId.getIdResIDByName(context, "more_choose_vedio"));

		// 按钮点击事件
		iv_audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击录音按钮
				container_input.setVisibility(View.INVISIBLE); // 输入框容器隐藏
				mRecordBtn.setVisibility(View.VISIBLE); // 录音按钮显示
				iv_audio.setVisibility(View.INVISIBLE); // 录音按钮变键盘按钮
				iv_keyboard.setVisibility(View.VISIBLE); // 键盘按钮显示
				inputView_emotion.setVisibility(View.GONE); // 表情容器隐藏
				hideInputWindow(v);
				if (container_plus.getVisibility() == View.VISIBLE) {
					container_plus.setVisibility(View.GONE);
				}
			}
		});
		iv_plus.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 点击加号按钮
				container_input.setVisibility(View.VISIBLE); // 输入框容器显示
				mRecordBtn.setVisibility(View.INVISIBLE); // 录音按钮隐藏
				// When audio has been disabled through setAudioStatus, both the audio and keyboard
				// toggles stay gone even after leaving voice mode.
				if (AUDIO_STATUS) {
					iv_audio.setVisibility(View.VISIBLE); // 语音按钮显示
					iv_keyboard.setVisibility(View.INVISIBLE); // 键盘按钮隐藏
				} else {
					iv_audio.setVisibility(View.GONE); // 语音按钮隐藏
					iv_keyboard.setVisibility(View.GONE); // 键盘按钮隐藏
				}
				inputView_emotion.setVisibility(View.GONE); // 表情容器隐藏
				// Acts as a toggle. If the plus panel was open, it closes and the soft keyboard
				// comes back; otherwise the keyboard is hidden before the panel opens, so the two
				// never compete for the space.
				if (container_plus.getVisibility() == View.VISIBLE) {
					container_plus.setVisibility(View.GONE);
					showSoftKeyBoard(et_content);
				} else {
					hideInputWindow(arg0);
					container_plus.setVisibility(View.VISIBLE);
				}
			}
		});

		iv_keyboard.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 键盘按钮
				container_input.setVisibility(View.VISIBLE); // 输入框容器显示
				mRecordBtn.setVisibility(View.INVISIBLE); // 录音按钮隐藏
				iv_audio.setVisibility(View.VISIBLE); // 键盘按钮变录音按钮
				iv_keyboard.setVisibility(View.INVISIBLE); // 键盘按钮隐藏
				showSoftKeyBoard(et_content);
			}
		});

		iv_emotion.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 表情容器
				if (inputView_emotion.getVisibility() != View.VISIBLE) {
					inputView_emotion.setVisibility(View.VISIBLE); // 表情容器显示
					hideInputWindow(arg0);
					container_plus.setVisibility(View.GONE);

				} else {
					inputView_emotion.setVisibility(View.GONE); // 表情容器隐藏
					showSoftKeyBoard(et_content);
					container_plus.setVisibility(View.GONE);
				}

			}
		});

		iv_send.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 点击发送按钮
				if (myOnSendMessageListener != null) {
					myOnSendMessageListener.sendText(et_content.getText()
							.toString());
					et_content.setText("");
				}
			}
		});

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 监听输入框的变化
				if (s != null && s.length() >= 1) {
					if (MORE_STATUS) {
						iv_send.setVisibility(View.VISIBLE);
						iv_plus.setVisibility(View.INVISIBLE);
					} else {
						iv_send.setVisibility(View.VISIBLE);
						iv_plus.setVisibility(View.INVISIBLE);
					}
				} else {
					if (MORE_STATUS) {
						iv_send.setVisibility(View.INVISIBLE);
						iv_plus.setVisibility(View.VISIBLE);
					} else {
						iv_send.setVisibility(View.VISIBLE);
						iv_plus.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 文本最终改变后
			}
		});

		et_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping into the text field closes both panels, leaving the soft keyboard as the
				// only input surface.
				inputView_emotion.setVisibility(View.GONE);
				container_plus.setVisibility(View.GONE);
			}
		});

		plus_choose_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container_plus.setVisibility(View.GONE);
				if(null != myOnOpenChooseListener){
					myOnOpenChooseListener.openPhoto();
				}else{
					showToast("没设置OnOpenChooseListener监听");
				}
			}
		});
		plus_choose_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != myOnOpenChooseListener){
					// sd卡是否存在
					if (sdCardExist()) {
						// The capture path is path_img with one trailing separator guaranteed,
						// then the account and the current date string. For example, "pics"
						// becomes "pics/acc_<date>". No extension is added here.
						String csp = path_img;
						if(!path_img.endsWith(File.separator)){
							csp+=File.separator;
						}
						final String currentAccount=BaseApplication.im_preferenceProvider.getXmppAccount();
						
						final String filepath = csp+currentAccount+"_"+DateUtil.getCurrentDateString();
						myOnOpenChooseListener.openCamera(filepath);
					} else {
						showToast("SD卡不存在！");
					}
				}else{
					showToast("没设置OnOpenChooseListener监听");
				}
			}
		});
		
		plus_choose_file.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container_plus.setVisibility(View.GONE);
				if(null != myOnOpenChooseListener){
					myOnOpenChooseListener.openFile();
				}else{
					showToast("没设置OnOpenChooseListener监听");
				}
			}

		});
		plus_choose_location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		plus_choose_sip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		plus_choose_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}

		});

		// Registered last, after all the views exist, because onTouch uses mRecordBtn and
		// bottom_bar.
		mRecordBtn.setOnTouchListener(this);

	}
	
	public EditText getInputView(){
		return et_content;
	}

	/**
	 * Setting text programmatically fires the TextWatcher, which then repeats the same send/plus
	 * visibility change made here.
	 */
	public void setTextContent(String CONTENT){
		if(et_content!=null){
			et_content.setText(CONTENT);
			if (MORE_STATUS) {
				iv_send.setVisibility(View.VISIBLE);
				iv_plus.setVisibility(View.INVISIBLE);
			} else {
				iv_send.setVisibility(View.VISIBLE);
				iv_plus.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 是否显示语音按钮
	 * @param AUDIO_STATUS
	 */
	public void setAudioStatus(boolean AUDIO_STATUS){
		// Applies only on an actual change. Enabling shows both the audio and keyboard icons at
		// once; the next mode switch restores the usual one-of-two state.
		if(this.AUDIO_STATUS!=AUDIO_STATUS){
			this.AUDIO_STATUS=AUDIO_STATUS;
			if(this.AUDIO_STATUS){
				iv_audio.setVisibility(View.VISIBLE);
				iv_keyboard.setVisibility(View.VISIBLE);
			}else{
				iv_audio.setVisibility(View.GONE);
				iv_keyboard.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 是否显示更多按钮
	 * @param MORE_STATUS
	 */
	public void setMoreStatus(boolean MORE_STATUS){
		// Disabling hides plus and forces send to be visible, which matches the watcher's branch
		// for when more is off.
		if(this.MORE_STATUS!=MORE_STATUS){
			this.MORE_STATUS=MORE_STATUS;
			if(this.MORE_STATUS){
				iv_plus.setVisibility(View.VISIBLE);
			}else{
				iv_plus.setVisibility(View.INVISIBLE);
				iv_send.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setOnSendMessageListener(onSendMessageListener mlistener) {
		this.myOnSendMessageListener = mlistener;
	}

	public void setOnSendMediaListener(onSendMediaListener mlistener) {
		this.myOnSendMediaListener = mlistener;
	}
	
	public void setOnOpenChooseListener(onOpenChooseListener mlistener) {
		this.myOnOpenChooseListener = mlistener;
	}
	
	/**
	 * 是否显示文件按钮
	 * @param filestatus
	 */
	public void setFileStatus(boolean filestatus){
		// The file entry is made INVISIBLE rather than GONE, so the other plus-panel icons keep
		// their positions. Calling this before init has no effect.
		if(filestatus){
			if(plus_choose_file!=null)plus_choose_file.setVisibility(View.VISIBLE);
		}else{
			if(plus_choose_file!=null)plus_choose_file.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 回调发送消息
	 * 
	 */
	public interface onSendMessageListener {
		/**
		 * 文本消息
		 * 
		 * @param text
		 */
		public void sendText(String text);
	}

	public interface onSendMediaListener {
		/**
		 * 语音、图片、文件等消息
		 * 
		 * @param url
		 * @param attach
		 */
		public void sendMedia(String url, MessageModel attach);
	}
	
	public interface onOpenChooseListener {
		/**
		 * 选择照片
		 */
		public void openPhoto();
		
		public void openCamera(String filepath);
		
		public void openFile();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float rectX = event.getRawX();
		float rectY = event.getRawY();
		// Events from the popup's media container reach this method too, but they fail this id
		// test and are only consumed by the return true below.
		if(v.getId()==GetItemId.getIdResIDByName(context, "chat_record_btn")){
			switch (event.getAction()) {
			// Press-and-hold starts a recording. The popup is built fresh on every press, and
			// initPopupWindow must run after it so the popup's child views can be found.
			case MotionEvent.ACTION_DOWN:
				mRecordBtn.setPressed(true);
				if (sdCardExist()) {
					mSoundRecorderWindow = new PopupWindow(LayoutInflater
							.from(context).inflate(GetItemId
									.getLayoutResIDByName(context, "im_media_ability"),
									null), ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mSoundRecorderWindow.showAtLocation(parentView,
							Gravity.CENTER, 0, 0);
					boolean hasPermission = (context.checkCallingPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);
					if (hasPermission) {
						// 当前APP有录音权限
						initPopupWindow();
						beginRecord();
					} else {
						Logger.e(TAG, "android.permission.RECORD_AUDIO 没被允许");
						initPopupWindow();
						beginRecord();
					}
				} else {
					showToast("SD卡不存在");
				}
				break;
			// The finger's raw screen Y is compared with the top of the bottom bar. Below that
			// top, the cancel area is hidden; above it, the cancel area is shown and highlighted.
			case MotionEvent.ACTION_MOVE:
				mRecordBtn.setPressed(true);
				int loc[] = new int[2];
				bottom_bar.getLocationOnScreen(loc);
				if (rectY > loc[1]) {
					if (mRightView != null && mRightView.isShown()) {
						mRightView.setVisibility(View.GONE);
					}
				} else if (mRightView != null) {
					if (!mRightView.isShown()) {
						mRightView.setVisibility(View.VISIBLE);
						mSoundRecorderWindow.showAtLocation(parentView,
								Gravity.CENTER, 0, 0);
					}
					int leftloc[] = new int[2];
					mRightView.getLocationOnScreen(leftloc);
					if (rectY < loc[1] && rectY > leftloc[0]
							+ mRightView.getHeight()) {
						mRightView.setBackgroundResource(GetItemId
								.getDrawableResIDByName(context, "bg_voice_right"));
						mCancelText.setVisibility(View.VISIBLE);
					}

					// The cancel target is the on-screen rectangle of mRightView. Its label
					// switches between "取消发送" while the finger is inside it and "移到这里取消"
					// otherwise.
					RectF rf = new RectF(leftloc[0], leftloc[1], leftloc[0]
							+ mRightView.getWidth(), leftloc[1]
							+ mRightView.getHeight());
					if (rf.contains(rectX, rectY)) {
						mCancelText.setText("取消发送");
						mRightView.setBackgroundResource(GetItemId
								.getDrawableResIDByName(context, "bg_voice_right"));
						mSoundRecorderWindow.showAtLocation(parentView,
								Gravity.CENTER, 0, 0);
					} else {
						mRightView.setBackgroundColor(0);
						mCancelText.setText("移到这里取消");
						mSoundRecorderWindow.showAtLocation(parentView,
								Gravity.CENTER, 0, 0);
					}
				}
				break;
			// Releasing the finger inside the visible cancel area discards the clip by clearing
			// mSoundFilePath before the recording is ended.
			case MotionEvent.ACTION_UP:
				boolean isCancel = false;
				if (mRightView != null && mRightView.isShown()) {
					int loc1[] = new int[2];
					mRightView.getLocationOnScreen(loc1);
					RectF rectF = new RectF(loc1[0], loc1[1]
							, loc1[0] + mRightView.getWidth(), loc1[1]
							+ mRightView.getHeight());
					if (rectF.contains(rectX, rectY)) {
						mSoundFilePath = null;
						isCancel = true;
					}
				}
				if (mSoundRecorderWindow != null) {
					mSoundRecorderWindow.dismiss();
				}

				mRecordBtn.setPressed(false);
				if (mMediaRecorder != null) {
					endRecord();
					// mSoundFilePath can also have been cleared by endRecord when stop() failed,
					// so this test covers both user cancellation and a failed stop.
					if (!isCancel && mSoundFilePath != null) {
						MediaPlayer mp = MediaPlayer.create(context,
								Uri.parse(mSoundFilePath));
						int duration = mp.getDuration();
						int dur = duration / 1000;
						Log.i(TAG, "duration=" + duration);
						mp.release();
						// Clips of one second or less are dropped with a toast. For example, 1000
						// ms is dropped, while 2500 ms is sent with an attachment size of "2".
						if (duration <= 1000) { // 录音过短，取消发送
							showToast("录音太短，取消发送");
							Log.i(TAG, "执行取消发送");
						} else {
							MessageModel audioMedia = new MessageModel();
							audioMedia.setMsgtype("1");
							audioMedia.setAttachmentsize(dur + "");
							audioMedia
									.setAttachment(BaseApplication.im_preferenceProvider
											.getUPLOAD_ATTACH_URL(mSoundFilePath
													.split("/")[mSoundFilePath
													.split("/").length - 1]));
							audioMedia.setTime(DateUtil.getCurrentDateString());
							if (myOnSendMediaListener != null) {
								myOnSendMediaListener.sendMedia(mSoundFilePath,
										audioMedia);
							}
						}
					}
				}
				break;
			// A cancelled gesture stops the recorder without sending anything, and the popup is
			// dismissed.
			case MotionEvent.ACTION_CANCEL:
				if (mSoundRecorderWindow != null) {
					mSoundRecorderWindow.dismiss();
				}
				mRecordBtn.setPressed(true);
				if (mMediaRecorder != null) {
					endRecord();
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Caches the popup's child views for the handler and the touch code. It has to be called again
	 * for each new mSoundRecorderWindow, because the views belong to that instance.
	 */
	private void initPopupWindow() {
		mMicImageView = (ImageView) mSoundRecorderWindow.getContentView()
				.findViewById(GetItemId
						.getIdResIDByName(context, "img_mic"));
		mAudioProgressBar = (ImageView) mSoundRecorderWindow.getContentView()
				.findViewById(GetItemId
						.getIdResIDByName(context, "volumn_bar"));
		LinearLayout mView = (LinearLayout) mSoundRecorderWindow
				.getContentView().findViewById(GetItemId
						.getIdResIDByName(context, "media_container"));
		mRightView = (LinearLayout) mSoundRecorderWindow.getContentView()
				.findViewById(GetItemId.getIdResIDByName(context, "right"));
		mCancelText = (TextView) mRightView.findViewById(GetItemId
				.getIdResIDByName(context, "cancel_text"));
		mView.setOnTouchListener(this);
		mTimeText = (TextView) mSoundRecorderWindow.getContentView()
				.findViewById(GetItemId.getIdResIDByName(context, "time"));
		mTimeLayout = (LinearLayout) mSoundRecorderWindow.getContentView()
				.findViewById(GetItemId.getIdResIDByName(context, "time_layout"));

	}

	/**
	 * Does nothing but log an error when path_audio is empty. A null path_audio, meaning
	 * setInitParam was never called, throws here instead.
	 */
	private void beginRecord() {
		if (path_audio.length() > 0) {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file name is the current time in milliseconds plus ".amr", with exactly one
			// separator inserted. For example, "voice" becomes "voice/<millis>.amr".
			if(path_audio.endsWith(File.separator)){							
				mSoundFilePath = path_audio + System.currentTimeMillis() + ".amr";
			}else{
				mSoundFilePath = path_audio +File.separator+ System.currentTimeMillis() + ".amr";
			}
			mMediaRecorder.setOutputFile(mSoundFilePath);
			Log.i(TAG, "media output file========" + mSoundFilePath);
			// If prepare fails, the recorder is released and set back to null, so the later touch
			// events see no active recording and neither stop it nor send it.
			try {
				mMediaRecorder.prepare();
			} catch (IllegalStateException e) {
				Log.e(TAG, "begin record prepare failuer IllegalStateException", e);
				showToast("录音发生错误");
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
			} catch (IOException e) {
				Log.e(TAG, "begin record prepare failuer IOException", e);
				showToast("录音发生错误");
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
			}
			// Both helper threads start only after start() succeeds. The amplitude loop polls
			// every 500 ms, and the countdown posts once per second from 60 down to 0.
			if (mSoundFilePath != null) {
				mMediaRecorder.start();
				mProgressBarEable = true;
				new Thread(mAudioPbRunnable).start();
				if (mTimeThread != null) {
					mTimeThread.cancel();
					mTimeThread = null;
				}
				mTimeThread = new TimeThread(handler, HANDLE_RECORDER_REMINDER, 60);
				mTimeThread.start();
			}
		} else {
			Log.e(TAG, "没有设置音频保存路径，调用setMediaParam(String audio_path, String img_path)");
		}
	}

	/**
	 * Stops and releases the recorder and tells the amplitude loop to exit. The countdown is
	 * cancelled even when no recorder is active.
	 */
	private void endRecord() {
		if (path_audio.length() > 0) {
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					// stop() throws when no audio has been written yet: the clip is too short,
					// and the null path keeps it from being sent.
					Log.e(TAG, "end record stop failure RuntimeException", e);
					showToast("录音太短，取消发送");
					mSoundFilePath = null;
				}
				// The recorder is released whether stop() succeeded or threw, and nulling it marks
				// recording as finished for every caller.
				mMediaRecorder.release();
				mMediaRecorder = null;

				mProgressBarEable = false;
			}
			if (mTimeThread != null) {
				mTimeThread.cancel();
				mTimeThread = null;
			}
		} else {
			Log.e(TAG, "没有设置音频保存路径，调用setMediaParam(String audio_path, String img_path)");
		}
	}

	/**
	 * Runs on its own thread for each recording. If the recorder is already null, getMaxAmplitude
	 * throws, the catch sets the value to 0, and the null check below then skips posting.
	 */
	private Runnable mAudioPbRunnable = new Runnable() {
		@Override
		public void run() {
			while (mProgressBarEable) {
				try {
					mCurrentVoice = mMediaRecorder.getMaxAmplitude();
				} catch (IllegalStateException e) {
					mCurrentVoice = 0;
				} catch (Exception e) {
					mCurrentVoice = 0;
					Logger.e(TAG, " mMediaRecorder.getMaxAmplitude failed", e);
				}

				if (mMediaRecorder != null) {
					Message msg = new Message();
					msg.what = HANDLE_RECORDER_TYPE;
					// The amplitude is scaled down by 100 before posting. For example, a raw 15000
					// becomes 150, which refreshRecoderImage maps to the second volume image.
					msg.obj = mCurrentVoice / 100;
					handler.sendMessage(msg);
				}
				try {
					// 每隔0.5秒更新一次音量显示
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Logger.e(TAG, "get current voice InterruptedException", e);
				}
			}
		}
	};


	/**
	 * Null or empty text is ignored. A single Toast is reused and its text replaced, so rapid
	 * calls update one toast instead of queuing several.
	 */
	protected void showToast(CharSequence content) {
		if (content == null || StringUtil.isNullOrEmpty(content.toString())) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
		}
		mToast.show();
	}

	/**
	 * Requires external storage to be mounted and FileUtil's size check to pass. Both recording
	 * and camera capture depend on this.
	 */
	public boolean sdCardExist() {
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
				.getExternalStorageState())
				&& FileUtil
						.isSuitableSizeForSDCard();
	}
	
	/**
	 * Root bar of the inflated layout. It is assigned in init and used as the vertical boundary
	 * for the cancel gesture and for outside-click handling.
	 */
	private LinearLayout bottom_bar;
	/**
	 * 隐藏软键盘
	 */
	protected void hideInputWindow(View view) {
		// A null view, or a missing input service, makes this a no-op.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showSoftKeyBoard(EditText editText) {
		// Focus is requested first, so the soft keyboard opens for this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	public void onEditTextOutsideClick(View view, MotionEvent event) {
		
		int[] location = new int[2];
		bottom_bar.getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		int bottom = top + bottom_bar.getHeight();
		int right = left + bottom_bar.getWidth();

		// Only the vertical position matters: any touch above the bar's top edge, measured in
		// window coordinates, closes both the plus and emoticon panels.
		if (event.getY() < top) {
			// click in content area
			if (container_plus != null) {
					container_plus.setVisibility(View.GONE);
			}
			if (inputView_emotion != null) {				
					inputView_emotion.setVisibility(View.GONE);	
			}	
		}
	}

	public void refreshRecoderImage(Message msg) {
		int volume = (Integer) msg.obj;
		// Picks one of four volume images by range: below 100, strictly between 100 and 200,
		// between 200 and 300, and between 300 and 500. For example, 250 selects voice_3 and
		// mic_three.
		if (volume < 100) {
			mAudioProgressBar.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "voice_1"));
			mMicImageView.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "mic_one"));
		} else if (100 < volume && volume < 200) {
			mAudioProgressBar.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "voice_2"));
			mMicImageView.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "mic_two"));

		} else if (200 < volume && volume < 300) {
			mAudioProgressBar.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "voice_3"));
			mMicImageView.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "mic_three"));
		} else if (300 < volume && volume < 500) {
			mAudioProgressBar.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "voice_4"));
			mMicImageView.setBackgroundResource(GetItemId
					.getDrawableResIDByName(context, "mic_four"));
		}
	}
	
	/**
	 * A countdown thread that posts mTotalSecond, then one value less after each interval, through
	 * the given handler with what set to messageID.
	 */
	public class TimeThread extends Thread {
		private int mInterval;
		private Handler mHandler;
		private int mMessageID;
		private int mTotalSecond;
		private boolean mRunning;

		public TimeThread(Handler mHandler, int messageID, int totalSecond) {
			this(mHandler, messageID, totalSecond, 1);
		}

		public TimeThread(Handler mHandler, int messageID, int totalSecond, int interval) {
			this.mInterval = interval;
			this.mHandler = mHandler;
			this.mMessageID = messageID;
			this.mTotalSecond = totalSecond;
		}

		public void cancel() {
			mRunning = false;
		}

		@Override
		public void run() {
			mRunning = true;
			// The first value is posted before any sleep. With 60 seconds the thread posts 60, 59,
			// … 0, 61 messages in total, with 0 arriving about 60 seconds in.
			int i = mTotalSecond;
			while (true) {
				Message msg = new Message();
				msg.what = mMessageID;
				msg.obj = i;
				mHandler.sendMessage(msg);

				try {
					Thread.sleep(mInterval * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The exit check runs after the sleep, so a cancel takes effect only at the next
				// wake-up, and one more tick can be posted after cancel().
				if (i-- <= 0 || !mRunning) {
					break;
				}
			}
		}
	}
	
	/**
	 * True while either the plus panel or the emoticon panel is open. hideBottomShow closes both;
	 * the soft keyboard is not touched by either method.
	 */
	public boolean isBottomShowing(){
		return (container_plus.getVisibility()==View.VISIBLE || inputView_emotion.getVisibility()==View.VISIBLE);
	}
	public void hideBottomShow(){
		container_plus.setVisibility(View.GONE);
		inputView_emotion.setVisibility(View.GONE);
	}
}
