/*
 * Hosts the search screen: it binds views, installs the toolbar and puts a GeneralSearchFragment
 * in the content container unless one is already there. While the screen is in the foreground, a
 * local broadcast receiver shows a toast when a token registration reports a replacement. Each
 * resume also asks GcmTokenStore for registration when the network is up. Activity results go to
 * the content fragment before the superclass handles them.
 */
package com.syvonex.player.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.ui.VideoDownloadActivity;
import com.syvonex.player.ui.ToolbarProvider;
import com.syvonex.player.view.CustomTabLayout;

import syvonex.socialgoal.R;

public class SearchActivity extends VideoDownloadActivity implements ToolbarProvider {
	
	public static final String TAG8 = SearchActivity.class.getSimpleName();
	
	@BindView(R.id.tab_layout)
	CustomTabLayout rootTabLayout;
	
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	
	@BindView(R.id.appBarLayout)
	AppBarLayout appBarLayout;
	
	@BindView(R.id.coordinatorLayoutRoot)
	CoordinatorLayout coordinatorLayout;
	
	private Fragment contentFragment;
	
	
	private BroadcastReceiver registrationReceiver;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.activity_search);
		
		// Binding has to come after setContentView, because the views it looks up exist only once
		// the layout is inflated; the returned Unbinder is kept in the inherited field.
		unbinder = ButterKnife.bind(this);
		
		setSupportActionBar(toolbar);
		
		// After a configuration change the fragment manager has already restored the fragment in
		// R.id.content, so a new one is created only when this lookup returns null, which avoids
		// stacking a second copy.
		contentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
		
		if(contentFragment == null) {
			
			contentFragment = GeneralSearchFragment.newInstance(3);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.content, contentFragment, GeneralSearchFragment.TAG).commitAllowingStateLoss();
		}
		
		// Shows the message sent along with a token replacement
		registrationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Only broadcasts with isReplaceToken set to true show the message; a missing
				// extra defaults to false and is ignored.
				boolean isRegisterOrReplace = intent.getBooleanExtra("isReplaceToken", false);
				if (isRegisterOrReplace) {
					messenger.makeTextToast(intent.getStringExtra("replaceMessage"), 0, 1, 0.18f);
				}
			}
		};
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the toast can appear only while this
		// screen is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationCompleted"));
		if (isNetworkEnabled()) {
			GcmTokenStore gcmTokenStore = new GcmTokenStore(appComponent.getSettings());
			gcmTokenStore.requestRegistration(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	public CustomTabLayout getRootTabLayout() {
		return rootTabLayout;
	}
	
	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(contentFragment!=null) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
	
	
}
