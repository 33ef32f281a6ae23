/*
 * Lays out a row of five icon buttons next to a round avatar and animates the icons sliding out to
 * the right of the avatar and back. Open or closed is not stored as a flag: it is read from screen
 * positions, and the view counts as closed when the first two icons share the same x. Each
 * animation translates an icon, then on end rewrites its margins to the final spot and clears the
 * animation, so the new position persists in layout. Durations are staggered per icon, and the
 * listener hears about icon clicks, opening, closing and avatar taps.
 */
package com.evberia.app.weibo.ui.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.view.CircularImageView;

public class ContactChoiceAnimView extends RelativeLayout {
	private Context context;

	/**
	 * Index i is also the icon's tag and the position reported to onIconClick.
	 */
	private ImageView[] btns;
	private CircularImageView btn_menu;

	/**
	 * Pixel size of each icon and the distance between open slots; replaced by 50dp in
	 * initButtons.
	 */
	private int imagewidth = 58;
	private int bottomMargins = 0;

	private final int maxTimeSpent = 200;
	private final int minTimeSpent = 80;
	/**
	 * Per-icon step between durations; with 5 icons it is (200 - 80) / 5 = 24 ms.
	 */
	private int intervalTimeSpent;

	/**
	 * Copied from the avatar's layout params; closed icons are placed at this left margin.
	 */
	private int leftMargin = 0;
	private int bottomMargin = 0;

	private RelativeLayout.LayoutParams params;

	private OnIconClickListener onIconClickListener;

	public ContactChoiceAnimView(Context context) {
		super(context);
		this.context = context;
	}

	public ContactChoiceAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CircularImageView getIconView() {
		return btn_menu;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflating with this as root adds the row's children directly to this layout;
		// onFinishInflate runs only for views inflated from XML, so only those get btns set up.
		View view = LayoutInflater.from(context).inflate(R.layout.item_contact_morechoice, this);
		initButtons(view);
	}

	private void initButtons(View view) {
		btns = new ImageView[5];
		btns[0] = (ImageView) view.findViewById(R.id.iv_info);
		btns[1] = (ImageView) view.findViewById(R.id.iv_dial);
		btns[2] = (ImageView) view.findViewById(R.id.iv_sms);
		btns[3] = (ImageView) view.findViewById(R.id.iv_chat);
		btns[4] = (ImageView) view.findViewById(R.id.iv_work);

		btn_menu = (CircularImageView) view.findViewById(R.id.contact_az_item_avatar_iv);
		imagewidth = dip2px(context, 50);
		// The height measured at this point becomes the top margin used for every icon position,
		// open or closed.
		bottomMargins = getMeasuredHeight();

		Logger.v("ContactChoiceAnimView", "imagewidth="+imagewidth);
		
		RelativeLayout.LayoutParams tempparams = (RelativeLayout.LayoutParams) btn_menu.getLayoutParams();
		leftMargin = tempparams.leftMargin;

		for (int i = 0; i < btns.length; i++) {
			btns[i].setTag(String.valueOf(i));
			btns[i].setOnClickListener(clickListener);
		}

		intervalTimeSpent = (maxTimeSpent - minTimeSpent) / btns.length;
	}

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 50dp at density 1.33 gives 66.5 + 0.5 = 67.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The avatar listener is attached on each size change, so taps do nothing until the first
		// layout has sized the view.
		btn_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int loc0[] = new int[2];
				int loc1[] = new int[2];
				btns[0].getLocationOnScreen(loc0);
				btns[1].getLocationOnScreen(loc1);
				// Buttons sharing the same x position means the menu is closed
				if (loc0[0] == loc1[0]) {
					performOpen();
				} else {
					performCloseSlowly();
				}
				// The listener is told about the avatar tap after the open or close animation has
				// started.
				if (onIconClickListener != null) {
					onIconClickListener.onIconMenuClick();
				}
			}
		});

	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int selectedItem = Integer.parseInt((String) view.getTag());
			for (int i = 0; i < btns.length; i++) {
				if (i == selectedItem) {
					btns[i].startAnimation(animScale(2.0f, 2.0f));
				} else {
					btns[i].startAnimation(animScale(0f, 0f));
				}

				// Icon i moves left by (i + 1) slots back to the closed spot; later icons finish
				// sooner, icon 4 taking 200 - 24 * 4 = 104 ms.
				float xLenth = imagewidth * (i + 1);
				float yLenth = 0;
				btns[i].startAnimation(animTranslate(-xLenth, yLenth, leftMargin, bottomMargins, btns[i], maxTimeSpent - intervalTimeSpent * i));
			}

			if (onIconClickListener != null) {
				onIconClickListener.onIconClick(view, selectedItem);
			}
		}
	};

	private Animation animScale(float x, float y) {
		// Scales about the icon's centre, and the scaled size is not kept after the animation
		// ends.
		Animation animation = new ScaleAnimation(1.0f, x, 1.0f, y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
		animation.setDuration(400);
		animation.setFillAfter(false);
		return animation;
	}

	private Animation animRotate(float degrees, float pivotXValue, float pivotYValue) {
		Animation animation = new RotateAnimation(0f, degrees, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
			}
		});
		return animation;
	}

	private Animation animTranslate(float x, float y, final int lastX, final int lastY, final ImageView button, long durationMillis) {
		// The translation is relative to the icon's current place; the end listener then makes the
		// move permanent through margins.
		Animation animation = new TranslateAnimation(0, x, 0, y);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 在这个方法中再修改一次原图的坐标值
				params = new RelativeLayout.LayoutParams(0, 0);
				params.height = imagewidth;
				params.width = imagewidth;
				// 坐标值根据X、Y坐标的偏移量发生改变，The margins out of the parent要设为最小
				params.setMargins(lastX,lastY, 0, 0);
				button.setLayoutParams(params);
				// 完成后清除动画
				button.clearAnimation();
			}
		});
		animation.setDuration(durationMillis);

		return animation;
	}

	public boolean isOpen() {
		int loc0[] = new int[2];
		int loc1[] = new int[2];
		btns[0].getLocationOnScreen(loc0);
		btns[1].getLocationOnScreen(loc1);
		if (loc0[0] != loc1[0]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Places the icons at their open slots without animation; forceopen skips the isOpen check, so
	 * the icons are repositioned even when already open. Icon i lands at leftMargin + (i + 1) *
	 * imagewidth, so icon 2 sits three slots right of the avatar's margin.
	 */
	public void performOpenQuickly(boolean forceopen) {

		if (forceopen) {
			Logger.i("", "122222222222");
			for (int i = 0; i < btns.length; i++) {

				float xLenth = imagewidth * (i + 1);
				float yLenth = 0;
				params = new RelativeLayout.LayoutParams(0, 0);
				params.height = imagewidth;
				params.width = imagewidth;
				// 坐标值根据X、Y坐标的偏移量发生改变，The margins out of the parent要设为最小
				params.setMargins(leftMargin + (int) xLenth, bottomMargins - (int) yLenth, 0, 0);
				btns[i].setLayoutParams(params);

				// Moves the frame at once so the icon shows in place before the next layout pass
				// applies the new margins.
				btns[i].setLeft((int) (xLenth));
				btns[i].setTop((int) (yLenth));

				Logger.i("", "333333=" + xLenth);
			}
		} else {
			Logger.i("", "4444444444");
			if (!isOpen()) {
				Logger.i("", "5555555");
				for (int i = 0; i < btns.length; i++) {

					float xLenth = imagewidth * (i + 1);
					float yLenth = 0;
					params = new RelativeLayout.LayoutParams(0, 0);
					params.height = imagewidth;
					params.width = imagewidth;
					// 坐标值根据X、Y坐标的偏移量发生改变，The margins out of the parent要设为最小
					params.setMargins(leftMargin + (int) xLenth, bottomMargins - (int) yLenth, 0, 0);
					btns[i].setLayoutParams(params);

					btns[i].setLeft((int) (xLenth));
					btns[i].setTop((int) (yLenth));

				}
			} else {
				Logger.i("", "66666666");
			}
		}

	}

	/**
	 * Returns early when already open, so onIconsOpen fires only when an opening actually starts.
	 */
	public void performOpen() {

		if (isOpen()) {
			return;
		}

		for (int i = 0; i < btns.length; i++) {
			float xLenth = imagewidth * (i + 1);
			float yLenth = 0;
			// Opening durations grow with the index: 80, 104, 128, 152 and 176 ms for icons 0 to
			// 4.
			btns[i].startAnimation(animTranslate(xLenth, -yLenth, leftMargin + (int) xLenth, bottomMargins - (int) yLenth, btns[i], intervalTimeSpent * i + minTimeSpent));
		}

		if (onIconClickListener != null) {
			onIconClickListener.onIconsOpen();
		}

	}

	/**
	 * Mirrors performOpen in reverse timing, 200 ms for icon 0 down to 104 ms for icon 4, and
	 * fires onIconsClose only when a close starts.
	 */
	public void performCloseSlowly() {

		if (!isOpen()) {
			return;
		}

		for (int i = 0; i < btns.length; i++) {
			float xLenth = imagewidth * (i + 1);
			float yLenth = 0;
			btns[i].startAnimation(animTranslate(-xLenth, yLenth, leftMargin, bottomMargins, btns[i], maxTimeSpent - intervalTimeSpent * i));
		}

		if (onIconClickListener != null) {
			onIconClickListener.onIconsClose();
		}

	}

	/**
	 * Snaps all icons back to the closed margins without animation, and unlike performCloseSlowly
	 * it notifies no listener.
	 */
	public void performCloseQuickly() {

		if (!isOpen()) {
			return;
		}

		for (int i = 0; i < btns.length; i++) {

			params = new RelativeLayout.LayoutParams(0, 0);
			params.height = imagewidth;
			params.width = imagewidth;
			// 坐标值根据X、Y坐标的偏移量发生改变，The margins out of the parent要设为最小
			params.setMargins(leftMargin, bottomMargins, 0, 0);
			btns[i].setLayoutParams(params);

		}

	}

	public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
		this.onIconClickListener = onIconClickListener;
	}

	public interface OnIconClickListener {

		public void onIconClick(View view, int position);

		public void onIconsOpen();

		public void onIconsClose();

		public void onIconMenuClick();
	}
}
