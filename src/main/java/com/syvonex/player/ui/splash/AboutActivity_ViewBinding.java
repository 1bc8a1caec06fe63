/*
 * Wires AboutActivity's settings and diagnostics views and handlers with ButterKnife. The
 * constructor finds each view under source and stores it in the activity's fields. For views with
 * a handler, it also keeps the view in this binding and attaches a click or checked-change
 * listener that calls an activity method. unbind reverses both halves: it nulls the activity's
 * fields, then detaches each listener through the views kept here. Adding a handler therefore
 * needs a kept view, a listener in the constructor and a matching removal in unbind.
 */
package com.syvonex.player.ui.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Binds the views and the click and checked-change handlers of AboutActivity. Every view is
 * required; construction throws if one is missing from the layout.
 */
public final class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; it is null after unbind, which makes a second unbind throw.
     */
    private AboutActivity target;

    /**
     * These views are kept only so unbind can remove their listeners. The last four of them have
     * no field in the activity.
     */
    private View testPushView;

    private View gcmTokenView;

    private View wrongTokenView;

    private View disableAdView;

    private View enableHlsTestingView;

    private View showFullMessageView;

    private View updateDatabaseView;

    private View confirmServerView;

    private View setDefaultServerView;

    private View resetPanoDebugView;

    private View resetFcmTokenView;

    private View vrSettingsView;

    private View testCrashView;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // Uses the window's decor view as the search root, so it only finds the views after
        // setContentView. Called earlier, the first required lookup fails and the constructor
        // throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        // Reused for each view that gets both a field and a handler: the view is found untyped,
        // cast into the field with castView, then kept and given its listener.
        View view;
        target.versionNum = Utils.findRequiredViewAsType(source, R.id.versionNum, "field 'versionNum'", TextView.class);
        target.buildVersion = Utils.findRequiredViewAsType(source, R.id.buildVersion, "field 'buildVersion'", TextView.class);
        // The description names both the field and the handler, and it appears in the
        // IllegalStateException if test_push is missing.
        view = Utils.findRequiredView(source, R.id.test_push, "field 'testPush' and method 'onPushClicked'");
        target.testPush = Utils.castView(view, R.id.test_push, "field 'testPush'", Button.class);
        testPushView = view;
        // DebouncingOnClickListener forwards only the first of taps that arrive in quick
        // succession, so a double tap does not run onPushClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPushClicked();
            }
        });
        target.gitLog = Utils.findRequiredViewAsType(source, R.id.gitLog, "field 'gitLog'", TextView.class);
        view = Utils.findRequiredView(source, R.id.gcm_token, "field 'gcmToken' and method 'onGcmTokenClicked'");
        // gcm_token is a TextView, yet it takes a click listener just like the buttons.
        target.gcmToken = Utils.castView(view, R.id.gcm_token, "field 'gcmToken'", TextView.class);
        gcmTokenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGcmTokenClicked();
            }
        });
        target.gitTag = Utils.findRequiredViewAsType(source, R.id.gitTag, "field 'gitTag'", TextView.class);
        target.gitSdkTag = Utils.findRequiredViewAsType(source, R.id.gitSdkTag, "field 'gitSdkTag'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.wrong_token, "field 'wrongToken' and method 'onWrongTokenChanged'");
        target.wrongToken = Utils.castView(view, R.id.wrong_token, "field 'wrongToken'", CheckBox.class);
        // castView has already checked that this view is a CheckBox, which is a CompoundButton, so
        // the cast below matches. onWrongTokenChanged gets no argument and must read the state
        // from the wrongToken field. It also runs when the box is checked from code, not only on a
        // tap.
        wrongTokenView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onWrongTokenChanged();
            }
        });
        // The field and the handler share the name disableAd; the field holds the CheckBox, and
        // the method takes the checked flag.
        view = Utils.findRequiredView(source, R.id.disableAd, "field 'disableAd' and method 'disableAd'");
        target.disableAd = Utils.castView(view, R.id.disableAd, "field 'disableAd'", CheckBox.class);
        disableAdView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Only this handler receives the new checked state, passed as p1.
                target.disableAd(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.enableHlsTesting, "field 'enableHlsTesting' and method 'onEnableHlsTesting'");
        target.enableHlsTesting = Utils.castView(view, R.id.enableHlsTesting, "field 'enableHlsTesting'", CheckBox.class);
        enableHlsTestingView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Checked-change listeners are not debounced, so every toggle reaches its handler.
                target.onEnableHlsTesting();
            }
        });
        // The id is showFullMessage but the field is fullMessage; renaming the id means changing
        // both the lookup and the castView call.
        view = Utils.findRequiredView(source, R.id.showFullMessage, "field 'fullMessage' and method 'onDisplayDetailedMessageChecked'");
        target.fullMessage = Utils.castView(view, R.id.showFullMessage, "field 'fullMessage'", CheckBox.class);
        showFullMessageView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onDisplayDetailedMessageChecked();
            }
        });
        // Unlike the checkboxes above, updateDatabase is a Button, so its taps are debounced.
        view = Utils.findRequiredView(source, R.id.updateDatabase, "field 'updateDatabase' and method 'onDatabaseUpdate'");
        target.updateDatabase = Utils.castView(view, R.id.updateDatabase, "field 'updateDatabase'", Button.class);
        updateDatabaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDatabaseUpdate();
            }
        });
        target.serverUrl = Utils.findRequiredViewAsType(source, R.id.server_url, "field 'serverUrl'", EditText.class);
        // confirm_server and set_default_server share onClick and pass the clicked view, so
        // onClick must tell the two buttons apart by that view.
        view = Utils.findRequiredView(source, R.id.confirm_server, "field 'confirmServer' and method 'onClick'");
        target.confirmServer = Utils.castView(view, R.id.confirm_server, "field 'confirmServer'", Button.class);
        confirmServerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.set_default_server, "field 'setDefaultServer' and method 'onClick'");
        target.setDefaultServer = Utils.castView(view, R.id.set_default_server, "field 'setDefaultServer'", Button.class);
        setDefaultServerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The server radio group, its buttons, the progress bars and the custom-server layout only
        // get fields; no listener is attached to them here.
        target.environmentServer = Utils.findRequiredViewAsType(source, R.id.environmentServer, "field 'environmentServer'", RadioGroup.class);
        target.productionServer = Utils.findRequiredViewAsType(source, R.id.productionServer, "field 'productionServer'", RadioButton.class);
        target.stagingServer = Utils.findRequiredViewAsType(source, R.id.stagingServer, "field 'stagingServer'", RadioButton.class);
        target.developmentServer = Utils.findRequiredViewAsType(source, R.id.developmentServer, "field 'developmentServer'", RadioButton.class);
        target.customServer = Utils.findRequiredViewAsType(source, R.id.customServer, "field 'customServer'", RadioButton.class);
        target.productionServerProgress = Utils.findRequiredViewAsType(source, R.id.productionServerProgress, "field 'productionServerProgress'", ProgressBar.class);
        target.stagingServerProgress = Utils.findRequiredViewAsType(source, R.id.stagingServerProgress, "field 'stagingServerProgress'", ProgressBar.class);
        target.developmentServerProgress = Utils.findRequiredViewAsType(source, R.id.developmentServerProgress, "field 'developmentServerProgress'", ProgressBar.class);
        target.customServerLayout = Utils.findRequiredViewAsType(source, R.id.customServerLayout, "field 'customServerLayout'", LinearLayout.class);
        // The description names only a method, because this view has no field in the activity. It
        // is kept in resetPanoDebugView solely for unbind.
        view = Utils.findRequiredView(source, R.id.reset_pano_debug, "method 'resetPano'");
        resetPanoDebugView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetPano();
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_fcm_token, "method 'resetToken'");
        resetFcmTokenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetToken();
            }
        });
        view = Utils.findRequiredView(source, R.id.vrSettings, "method 'vrSettings'");
        vrSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.vrSettings();
            }
        });
        // This is the last of the four views bound only to a method; none of them can be reached
        // from the activity through a field.
        view = Utils.findRequiredView(source, R.id.test_crash, "method 'onTestClicked'");
        testCrashView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTestClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing this.target first makes a repeated call throw before anything else changes.
        AboutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity holds none of the bound views.
        target.versionNum = null;
        target.buildVersion = null;
        target.testPush = null;
        target.gitLog = null;
        target.gcmToken = null;
        target.gitTag = null;
        target.gitSdkTag = null;
        target.toolbar = null;
        target.wrongToken = null;
        target.disableAd = null;
        target.enableHlsTesting = null;
        target.fullMessage = null;
        target.updateDatabase = null;
        target.serverUrl = null;
        target.confirmServer = null;
        target.setDefaultServer = null;
        target.environmentServer = null;
        target.productionServer = null;
        target.stagingServer = null;
        target.developmentServer = null;
        target.customServer = null;
        target.productionServerProgress = null;
        target.stagingServerProgress = null;
        target.developmentServerProgress = null;
        target.customServerLayout = null;

        // Each anonymous listener captured target, so clearing them stops these views from calling
        // the activity's handlers after unbind. The checkbox views are cast back to CompoundButton
        // because the checked-change listener is set and cleared there, not on View.
        testPushView.setOnClickListener(null);
        testPushView = null;
        gcmTokenView.setOnClickListener(null);
        gcmTokenView = null;
        ((CompoundButton) wrongTokenView).setOnCheckedChangeListener(null);
        wrongTokenView = null;
        ((CompoundButton) disableAdView).setOnCheckedChangeListener(null);
        disableAdView = null;
        ((CompoundButton) enableHlsTestingView).setOnCheckedChangeListener(null);
        enableHlsTestingView = null;
        ((CompoundButton) showFullMessageView).setOnCheckedChangeListener(null);
        showFullMessageView = null;
        updateDatabaseView.setOnClickListener(null);
        updateDatabaseView = null;
        confirmServerView.setOnClickListener(null);
        confirmServerView = null;
        setDefaultServerView.setOnClickListener(null);
        setDefaultServerView = null;
        resetPanoDebugView.setOnClickListener(null);
        resetPanoDebugView = null;
        resetFcmTokenView.setOnClickListener(null);
        resetFcmTokenView = null;
        vrSettingsView.setOnClickListener(null);
        vrSettingsView = null;
        testCrashView.setOnClickListener(null);
        testCrashView = null;
    }
}
