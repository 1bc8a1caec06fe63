/*
 * Splash animation factory. Its task is a DelayedTask with delay 200 that swaps the root view's
 * background to a splash drawable and fades the view's alpha to 1 over 200 ms. Its animation is a
 * LogoSplashAnimation that uses the long splash duration resource.
 */
package com.syvonex.player.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syvonex.player.ui.splash.LogoSplashAnimation;
import com.syvonex.player.ui.splash.SplashAnimation;
import com.syvonex.player.ui.splash.SplashAnimationFactory;

import syvonex.socialgoal.R;

public final class SplashScreenFactory extends SplashAnimationFactory {

	private final SharedPreferences animationPrefs;

	SplashScreenFactory(Context context, String KEY_ANIMATION_SHOWED) {
		super(context, KEY_ANIMATION_SHOWED);
		animationPrefs = context.getSharedPreferences("animation", Context.MODE_PRIVATE);
	}


	@Override
	public SplashAnimationFactory.DelayedTask createTask(ViewGroup rootView) {

		// Looked up once and captured by the runnable, so rootView must contain a view with id
		// background.
		View background = rootView.findViewById(R.id.background);

		Runnable startLogoAnimationTask = new Runnable() {
			@Override
			public void run() {
				Drawable splashImage = getContext().getResources().getDrawable(R.drawable.splash_screen_without_mainlogo);

				background.setBackground(splashImage);

				// ofFloat with a single value animates from the view's current alpha up to 1.
				ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(background, View.ALPHA, 1f);
				backgroundAnimator.setDuration(200);
				backgroundAnimator.start();
			}
		};

		return new SplashAnimationFactory.DelayedTask(startLogoAnimationTask, 200);
	}

	@Override
	public SplashAnimation createAnimation(FrameLayout rootView, WindowManager windowManager) {
		// The duration comes from an integer resource, not from a constant in code.
		int duration = getContext().getResources().getInteger(R.integer.splash_animation_long_duration);
		return new LogoSplashAnimation(rootView, windowManager, duration);
	}
}
