/*
 * Base activity that screens extend to share title-bar wiring, an options menu driven by stored
 * title strings, a progress dialog switched by handler messages, keyboard dismissal on outside
 * taps, tracked AsyncTasks and single-clip audio playback. Subclasses supply onLeftClick,
 * onRightClick and handleMsg. initTitle creates the dialog that SHOWPROGRESS and HIDEPROGRESS
 * messages toggle; before it runs, those messages only reach handleMsg. Title strings set through
 * setTitleText, setTitleSearch and setTitleSet are applied later in onPrepareOptionsMenu. The
 * player, playing message id and playing flag are shared by startPlayAudio, its completion
 * callback and stopPlayAudio, and listener callbacks report each change by message id.
 */
package com.dordatix.chatxmpp;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.chatxmpp.bean.BaseAttachBean;
import com.dordatix.chatxmpp.db.FusionMessage.ChatMessageType;
import com.dordatix.chatxmpp.util.Common;
import com.dordatix.chatxmpp.util.FileUtil;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MyBaseActivity extends FragmentActivity {
	private OnAudioPlayListener mOnAudioPlayListener;
	protected Context context;
	private static final String TAG = "MyBaseActivity";
	protected ActionBar mActionBar;
	private TextView title_mid = null;
	private ImageView title_icon = null;
	/**
	 * Holds every task started through putAsyncTask so clearAsyncTask can cancel them together
	 * when the activity is destroyed.
	 */
	protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();
	/**
	 * Cleared by hideTitleRight and set by showTitleRight; onPrepareOptionsMenu shows the right
	 * menu item only while this is true and title_right_str is non-empty.
	 */
	private boolean showTitleRight_status = true;
	protected BaseApplication mApplication;
	private View right_divider;
	private View left_divider;
	private Button title_right;
	private Button title_left;
	/**
	 * The three title strings are read in onPrepareOptionsMenu, where a null or empty value hides
	 * the matching menu item.
	 */
	private String title_right_str;
	private String title_search_str;
	private String title_set_str;
	private ProgressDialog progress;
	/**
	 * True from onPause until the next onResume, exposed through isPaused().
	 */
	private boolean isPaused;
	private AudioManager audioManager;
	private MediaPlayer mMediaPlayer;
	private boolean mIsPlaying;
	/**
	 * Attach name of the clip currently loaded, or null when nothing is playing; every listener
	 * callback receives this value.
	 */
	private String mPlayingAudioMsgId;
	private static final int MENU_SEARCH = Menu.FIRST+1;
	private static final int MENU_SETTING = MENU_SEARCH+1;
	private static final int MENU_ADD_NEW = MENU_SETTING + 1;
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		context = this;
		Log.v(TAG, "oncreate()");
		// Reset to null here, so the action-bar branch of setTitleText runs only if a subclass
		// assigns mActionBar after calling super.onCreate.
		mActionBar = null;
	 }
	@Override
	protected void onPause() {
		isPaused=true;
		super.onPause();
	}
	protected void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();
		isPaused=false;
	}
	protected boolean isPaused() {
		return isPaused;
	}

	/**
	 * 标题处理
	 */
	protected void initTitle(){
		// The dialog created here is the one the handler shows and hides and the one onDestroy
		// dismisses. View ids are resolved by name at runtime, so a layout lacking either title
		// view simply gets no listener for it.
		progress = new ProgressDialog(this);
		progress.setMessage("请求提交中");
		View left  = findViewById(GetItemId.getIdResIDByName(context, "common_title_left"));
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftClick(v);
				}
			});
		}
		View right  = findViewById(GetItemId.getIdResIDByName(context, "common_title_right"));
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightClick(v);
				}
			});
		}
	}
	/**
	 * 显示中间的子图标
	 */
	protected void showTitleImage(int resouce) {
		// Acts only when title_icon holds a view; otherwise the call does nothing.
		if (title_icon != null){
			title_icon.setImageResource(resouce);
			title_icon.setVisibility(View.VISIBLE);
		}
	}
	protected void setTitleText(String left,String mid,String right) {
		title_right_str=right;
		if (title_left != null) {
			title_left.setText(left);
		}
		if (title_right != null) {
			// A null or empty right label is replaced by a fixed placeholder text rather than left
			// blank.
			title_right.setText(StringUtil.isNullOrEmpty(right)?"隐藏":right);
		}
		if (title_mid != null) {
			title_mid.setText(mid);
		}
		if( mActionBar!=null){
			// The action bar is styled only when left equals the fixed back label; left must not
			// be null while an action bar is set, since equals is called on it.
			if(left.equals("返回")){
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setDisplayShowHomeEnabled(false);
				mActionBar.setDisplayShowTitleEnabled(true);
				mActionBar.setTitle(mid);
				mActionBar.setBackgroundDrawable(getResources().getDrawable(GetItemId.getDrawableResIDByName(context, "header_bg_black")));
			}
		}
		if(!StringUtil.isNullOrEmpty(left)){
        // A LeftButton in the layout always finishes the activity, independent of onLeftClick.
        Button btn_left=( Button)findViewById(GetItemId.getIdResIDByName(context, "LeftButton"));
        if(btn_left!=null){
        	btn_left.setText(left);
        	btn_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				finish();	
				}
			});
        }
		}
		if(!StringUtil.isNullOrEmpty(mid)){
			TextView tv_title=( TextView)findViewById(GetItemId.getIdResIDByName(context, "TitleText"));
			if(tv_title!=null){
				tv_title.setText(mid);
			}
		}
	}
	protected void setTitleSearch(String search){
		title_search_str=search;
	}
	protected void setTitleSet(String set){
		title_set_str=set;
	}
    protected void onSetClick(){
    	
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu from being shown; a subclass that inflates a menu must
		// override this and return true, after which onPrepareOptionsMenu applies titles and
		// visibility.
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are looked up by resource name; the search and set items are used without null
		// checks, so any inflated menu must contain menu_search and menu_set.
		MenuItem searchmenu=menu.findItem(GetItemId.getIdResIDByName(context, "menu_search"));
		MenuItem setmenu=menu.findItem(GetItemId.getIdResIDByName(context, "menu_set"));
		MenuItem rightmenu=menu.findItem(GetItemId.getIdResIDByName(context, "menu_right"));
		if(rightmenu!=null){
			// Example: after hideTitleRight the item stays hidden even with text stored; after
			// showTitleRight with a stored label of Save it is shown titled Save.
			if(showTitleRight_status&&!StringUtil.isNullOrEmpty(title_right_str)){
					if(showTitleRight_status){
					rightmenu.setTitle(title_right_str);
					rightmenu.setVisible(true);
				}else{
					rightmenu.setTitle(title_right_str);
					rightmenu.setVisible(false);
				}
				
			}else{
				rightmenu.setVisible(false);
			}
		}
		if(!StringUtil.isNullOrEmpty(title_search_str)){
			searchmenu.setVisible(true);
			searchmenu.setTitle(title_search_str);
		}else{
			searchmenu.setVisible(false);
		}
		if(!StringUtil.isNullOrEmpty(title_set_str)){
			setmenu.setVisible(true);
			setmenu.setTitle(title_set_str);
		}else{
			setmenu.setVisible(false);
		}
		return true;
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  // The right and set items route to their hooks and the home (up) arrow to onLeftClick;
		  // both click hooks receive a null view here, so they must not rely on v. The search item
		  // falls through to the superclass.
		  boolean result = true;
		if (item.getItemId() == GetItemId.getIdResIDByName(context, "menu_right")) {
			onRightClick(null);
		}else if (item.getItemId() == GetItemId.getIdResIDByName(context, "menu_set")) {
			onSetClick();
		}else if (item.getItemId() == android.R.id.home) {
			onLeftClick(null);
        }else{
			result = super.onOptionsItemSelected(item);
			}
		return result;
	}
		
	/**
	 * INVISIBLE keeps the button's layout space, so neighbouring title views do not shift.
	 */
	protected void hideTitleLeft(){
		if (title_left != null) {
			title_left.setVisibility(View.INVISIBLE);
			left_divider.setVisibility(View.INVISIBLE);
		}
	}
	protected void hideTitleRight(){
		if (title_right != null) {
			title_right.setVisibility(View.INVISIBLE);
			right_divider.setVisibility(View.INVISIBLE);
		}
		// The flag changes even when title_right is null, so the menu item still follows hide and
		// show calls.
		showTitleRight_status=false;
	}
	protected void showTitleRight(){
		showTitleRight_status=true;
		if (title_right != null) {
			title_right.setVisibility(View.VISIBLE);
			right_divider.setVisibility(View.VISIBLE);
		}
	}
	protected void showTitleLeft(){
		if (title_left != null) {
			title_left.setVisibility(View.VISIBLE);
			left_divider.setVisibility(View.VISIBLE);
		}
	}
	protected abstract void onRightClick(View v);
	protected abstract void onLeftClick(View v);
	protected void setRightClickable(boolean clicked){
		if(title_right != null){
			title_right.setClickable(clicked);
		}
	}
	@Override
	protected void onDestroy()
	{
		// Background tasks are cancelled and the player released before the dialog is dismissed
		// and the superclass tears down.
		clearAsyncTask();
		stopPlayAudio();
		if(progress!=null){
			progress.dismiss();
			progress=null;
		}
		super.onDestroy();
	}
	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		 // execute() returns the same task, which is then tracked; each task passed in must be
		 // fresh, because an AsyncTask can be executed only once.
		 mAsyncTasks.add(asyncTask.execute());
	 }
	protected void clearAsyncTask() {
		Iterator<AsyncTask<Void, Void, Boolean>> iterator = mAsyncTasks.iterator();
		while (iterator.hasNext()) {
			AsyncTask<Void, Void, Boolean> asyncTask = iterator.next();
			if (asyncTask != null && !asyncTask.isCancelled()) {
				// cancel(true) may interrupt the worker thread; the list is emptied afterwards so
				// later putAsyncTask calls start from an empty list.
				asyncTask.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}
	protected void showCustomToast(String text){
		// The common_toast layout must contain a view with id toast_text.
		View toastRoot = LayoutInflater.from(this).inflate(GetItemId.getLayoutResIDByName(context, "common_toast"), null);

		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);

		  // The toast shows the inflated common_toast view centred on screen for the short
		  // duration.
		  Toast toast = new Toast(this);

		  toast.setGravity(Gravity.CENTER, 0, 0);

		  toast.setDuration(Toast.LENGTH_SHORT);

		  toast.setView(toastRoot);
		 toast.show();
	}
	protected void setTitleRight(String right){
		  title_right_str=right;
		  if (title_right != null) {
				title_right.setText(right);
			}
	}
	protected void setTitleLeft(String left){
		if (title_left != null) {
			title_left.setText(left);
		}
	}
	protected void setTitleMid(String title){
		if (title_mid != null) {
			title_mid.setText(title);
		}
	}
	protected abstract void handleMsg(Message msg);
	/**
	 * Bound to the thread that constructs the activity. The two progress codes toggle the dialog,
	 * and then every message, those two included, is passed to handleMsg; the audio error messages
	 * from startPlayAudio arrive here too.
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Common.SHOWPROGRESS:
					if(progress!=null){
						progress.show();
					}
					break;
				case Common.HIDEPROGRESS:
					if(progress!=null){
						progress.dismiss();
					}
					break;
			}
			handleMsg(msg);
		}
	};
	/**
	 * 隐藏输入框
	 */
	protected void hideInputWindow(View v) {
		// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 *  显示输入框
	 * @param editText 指定需要显示输入法的EditText控件
	 */
	protected void showSoftKeyBoard(EditText editText) {
		// Focus is requested first because the input method attaches to the focused view.
		editText.requestFocus(); //获取焦点
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);// 显示输入框
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN; the outside-click hook runs before the keyboard is hidden,
		// and the event is then dispatched normally either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				onEditTextOutsideClick(v, ev);
				hideInputWindow(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onEditTextOutsideClick(View v, MotionEvent ev){

	}

	// 判断点击位置是否在获得焦点的EditText之外
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText counts. Example: an EditText at window position (0,100) sized
		// 300x50 keeps the keyboard for a tap at y=120 but hides it for y=200; bounds are
		// exclusive, so a tap exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	/**
	 * Each callback receives a message id, which may be null, for example in endPlay when nothing
	 * was playing.
	 */
	public interface OnAudioPlayListener{
		void occurException(Exception e, String error, String communityMsgId);
		void beginPlay(String communityMsgId);
		void endPlay(String communityMsgId);
		void preparePlay(String communityMsgId);
	}
	
	public void setOnAudioPlayListener(OnAudioPlayListener listener){
		// A null listener is ignored, so this method cannot clear an existing listener.
		if (listener != null)
		{
			mOnAudioPlayListener = listener;
		}
	}
	public void startPlayAudio(final BaseAttachBean msg) {
		
		String msgId = msg.getAttachName();//如果当前的AudioMessage对象与正在播放的不同，需通知UI正在播放的一行取消播放动画
		
		// Example: with clip A playing, starting B sends endPlay(A) and stops A; starting A again
		// while A plays skips this block and A's player is released below and restarted.
		if (!msgId.equals(mPlayingAudioMsgId))
		{
			if (mOnAudioPlayListener != null)
			{
				mOnAudioPlayListener.endPlay(mPlayingAudioMsgId);
			}
			stopPlayAudio();
		}
		
		// On a failed storage check the toast and occurException use the new id, while the playing
		// id and the player are left unchanged.
		if (!FileUtil.isSuitableSizeForSDCard()){
			showCustomToast("SD卡不存在或者已满");
			if (mOnAudioPlayListener != null){
				mOnAudioPlayListener.occurException(null, "SD卡不存在或者已满", msgId);
			}
		}
		else{
			mPlayingAudioMsgId = msgId;
			Logger.d(TAG, "mPlayingAudioMsgId : " + mPlayingAudioMsgId);
			if (mMediaPlayer != null) {
				// A replay of the item still playing releases its player first.
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			
			try {
				if (mOnAudioPlayListener != null)
				{
					mOnAudioPlayListener.preparePlay(mPlayingAudioMsgId);
				}
				Logger.v(TAG, "AudioPath=" + msg.getAttachLocalPath());
				File audioFile = new File(msg.getAttachLocalPath());
				// The File object is never null here, so only the existence check decides. A
				// missing file reports occurException, then posts MSGTYPE_AUDIOFILE_NOEXIST with
				// the path under localpath for handleMsg.
				if (audioFile != null && audioFile.exists()){				
					mMediaPlayer.setDataSource(msg.getAttachLocalPath());
					// prepare() is synchronous and blocks the calling thread until the file is
					// ready.
					mMediaPlayer.prepare();
					mMediaPlayer.start();				
					mIsPlaying = true;
					if (mOnAudioPlayListener != null)
					{
						mOnAudioPlayListener.beginPlay(mPlayingAudioMsgId);
					}
				}
				else{
					if (mOnAudioPlayListener != null)
					{
						mOnAudioPlayListener.occurException(null, "AudioFile 不存在", mPlayingAudioMsgId);
					}
					Logger.e(TAG,"AudioFile 不存在");
					Message audiofileerror_msg=new Message();
					audiofileerror_msg.what=ChatMessageType.MSGTYPE_AUDIOFILE_NOEXIST;//音频文件不存在
					Bundle mBundle=new Bundle();
					mBundle.putString("localpath", msg.getAttachLocalPath());
					audiofileerror_msg.setData(mBundle);
					handler.sendMessage(audiofileerror_msg);
					mIsPlaying = false;
				}
			}catch (IllegalArgumentException e){
				Logger.e(TAG, "mediaplayer  IllegalArgumentException",e);
				mIsPlaying = false;
				if (mOnAudioPlayListener != null)
				{
					mOnAudioPlayListener.occurException(e, "mediaplayer  IllegalArgumentException", mPlayingAudioMsgId);
				}
			} catch (IllegalStateException e){
				Logger.e(TAG, "mediaplayer  IllegalStateException",e);
				mIsPlaying = false;
				if (mOnAudioPlayListener != null)
				{
					mOnAudioPlayListener.occurException(e, "mediaplayer  IllegalStateException", mPlayingAudioMsgId);
				}
			}
			
			catch (IOException e) {
				// An unreadable file posts MSGTYPE_AUDIOFILE_EROOR with the path under localpath
				// before notifying the listener.
				Logger.e(TAG, "mediaplayer  IOException",e);
				Message audiofileerror_msg=new Message();
				audiofileerror_msg.what=ChatMessageType.MSGTYPE_AUDIOFILE_EROOR;//音频文件无法读取
				Bundle mBundle=new Bundle();
				mBundle.putString("localpath", msg.getAttachLocalPath());
				audiofileerror_msg.setData(mBundle);
				handler.sendMessage(audiofileerror_msg);
				mIsPlaying = false;
				if (mOnAudioPlayListener != null)
				{
					mOnAudioPlayListener.occurException(e, "mediaplayer  IOException", mPlayingAudioMsgId);
				}
			}
		
			// Attached after the try block whatever its outcome; on natural completion the flag is
			// cleared, endPlay is sent and the id set to null, so the next start of any clip is
			// treated as a new clip.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mIsPlaying = false;
					if (mOnAudioPlayListener != null)
					{
						mOnAudioPlayListener.endPlay(mPlayingAudioMsgId);
					}
					Logger.d(TAG, "onComplete mPlayingAudioMsgId : " + mPlayingAudioMsgId);
					
					mPlayingAudioMsgId = null;
				}
			});
		}
		
	  }
	 public void stopPlayAudio() {
		 // Releases the player but keeps the reference, sends endPlay with the current id, which
		 // may be null, and then clears that id. Called from onDestroy and when switching clips.
		 if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mIsPlaying = false;
				if (mOnAudioPlayListener != null)
				{
					mOnAudioPlayListener.endPlay(mPlayingAudioMsgId);
				}
				mPlayingAudioMsgId = null;
						}
	}
}
