package com.evberia.app.weibo.ui.other;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.ui.account.WelcomeActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Screen that shows the installed version, opens the welcome screen, and runs a manual update
 * check.
 */
public class VersionInfoActivity extends MyBaseActivity implements View.OnClickListener{
	
	private RelativeLayout rl_biaoqian_version; 
	private RelativeLayout rl_checkversion; 
	
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_version);
		
		initTitle();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		rl_biaoqian_version=(RelativeLayout) findViewById(R.id.rl_biaoqian_version);
		rl_checkversion=(RelativeLayout) findViewById(R.id.rl_checkversion);
		tv_version=(TextView) findViewById(R.id.tv_version);
		// Runs inside initViews, so it must come after setContentView; otherwise findViewById
		// returns null.
		tv_version.setText(getVersion());
	}
	
	/**
	 * Never throws. Any failure reading the package info returns the fallback string instead. For
	 * versionName "2.1", the result is the version_name_pre text followed by "2.1".
	 */
	public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return getString(R.string.version_name_pre)+version;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }

	/**
	 * Must run after initViews, because the listeners go on the views found there.
	 */
	public void initEvents() {
		rl_biaoqian_version.setOnClickListener(this);
		rl_checkversion.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		
	}

	@Override
	protected void handleMsg(Message msg) {
		
	}

	@Override
	protected void registObserver() {
		
	}

	@Override
	protected void unRegistObserver() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_biaoqian_version:
			Intent intent=new Intent(context,WelcomeActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_checkversion:
			// The listener is set again on every click, before update() runs, so this check's
			// result reaches it. Status codes other than 0, 1 and 3 are ignored.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		       @Override
		       public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		           switch (updateStatus) {
		           case 0: // has update
		        	   UmengUpdateAgent.showUpdateDialog(context, updateInfo);
		               break;
		           case 1: // has no update
		        	   Toast.makeText(context, "没有更新", Toast.LENGTH_SHORT).show();
		               break;
		           case 3: // time out
		               Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
		               break;
		           default:
		               break;
		           }
		       }
		   });
			// The user asked for this check explicitly, so it also runs over mobile data.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(context);
			break;

		default:
			break;
		}
	}
}
