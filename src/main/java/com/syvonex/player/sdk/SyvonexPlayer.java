/*
 * Inflates a layout holding a TextureView and relays that TextureView's four surface callbacks to
 * a single SurfaceTextureCallback supplied by the caller. textureView and the relaying listener
 * are created in onFinishInflate, so the getters and setSurfaceTextureListener depend on it having
 * run.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * <p>This view hosts a {@link TextureView} and forwards its surface events to a
 * {@link SurfaceTextureCallback}.</p>
 */
public class SyvonexPlayer extends FrameLayout {

  /**
   * Listener to be notified about changes of the rendering surface. Register for notifications
   * with {@link #setSurfaceTextureListener(SurfaceTextureCallback)}.
   */
  public interface SurfaceTextureCallback {

    void onTextureAvailable(SurfaceTexture surface, int width, int height);

    boolean onTextureDestroyed(SurfaceTexture surface);

    void onTextureSizeChanged(SurfaceTexture surface, int width, int height);

    void onTextureUpdated(SurfaceTexture surface);
  }

  private SurfaceTextureCallback userListener;
  private TextureView textureView;
  private TextureView.SurfaceTextureListener internalListener;

  public SurfaceTexture getSurfaceTexture() {
    return textureView.getSurfaceTexture();
  }

  public SurfaceTextureCallback getSurfaceTextureListener() {
    return userListener;
  }

  public void setSurfaceTextureListener(SurfaceTextureCallback listener) {
    userListener = listener;
    // Passing null detaches the relay from the TextureView; the relay calls userListener without a
    // null check.
    textureView.setSurfaceTextureListener(listener == null ? null : internalListener);
  }

  public TextureView getTextureView() {
    return textureView;
  }

  public SyvonexPlayer(final Context context) {
    super(context);
    inflateLayout(context);
    // No inflater calls onFinishInflate for a view built in code, so this constructor calls it
    // itself. The attribute-set constructors are used by layout inflation, which calls
    // onFinishInflate afterwards.
    onFinishInflate();
  }

  public SyvonexPlayer(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public SyvonexPlayer(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    inflateLayout(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    textureView = (TextureView) findViewById(R.id.textureView);

    // create required objects according to lifecycle (onFinishInflate called after inflate)
    internalListener = new TextureView.SurfaceTextureListener() {

      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each relay method forwards its arguments unchanged, and the destroyed callback also
        // returns the caller's answer to the TextureView.
        userListener.onTextureAvailable(surface, width, height);
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return userListener.onTextureDestroyed(surface);
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        userListener.onTextureSizeChanged(surface, width, height);
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        userListener.onTextureUpdated(surface);
      }
    };
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Adds the layout's views to this FrameLayout, which acts as their root.
    inflater.inflate(R.layout.syvonex_player, this);
  }

}
