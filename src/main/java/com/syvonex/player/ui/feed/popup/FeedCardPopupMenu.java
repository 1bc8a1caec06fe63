/*
 * Builds a themed popup menu for one feed Event, anchored to a view, and hands the chosen item to
 * whichever listener the caller registered for it. The constructor inflates every item and hides
 * them all. The setters for delete, delete-download, edit, the share variants, scoreboard and
 * publish-highlight store their listener and show their item only when it is non-null. Other items
 * are revealed through setButtonVisible with a numeric label. show() displays the menu through a
 * MenuPopupHelper so icons appear. A click is dispatched at most once, and then dismiss() releases
 * the helper, the anchor's listener and the menu reference.
 */
package com.syvonex.player.ui.feed.popup;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.util.SystemUtils;

import syvonex.socialgoal.R;

public class FeedCardPopupMenu implements PopupMenu.OnMenuItemClickListener{
    private static final String TAG = "a";
    /**
     * The same Event is passed to every listener. The favorite action also flips its favorite flag
     * in place.
     */
    private final Event event;
    /**
     * Fires when the helper closes by any route other than dismiss() here, so that path also runs
     * the full teardown.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FeedCardPopupMenu.this.dismiss();
                }
            };

    /**
     * Closes the popup when the anchor view leaves its window, so the menu does not outlive the
     * view it points at.
     */
    private View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v) {
            Log.i(TAG, " PopUp dismissed; onViewDetachedFromWindow");
            dismiss();
        }
    };
    private ShareLinkListener shareLinkListener;
    private DownloadListener downloadListener;
    private DeleteListener deleteListener;
    private DeleteDownloadListener deleteDownloadListener;
    private EditListener editListener;
    private FavoriteListener favoriteListener;
    private RenameListener renameListener;
    private ShareListener shareListener;
    private ScoreboardListener scoreboardListener;
    /**
     * Invoked at most once from dismiss() and then cleared.
     */
    private PopupWindow.OnDismissListener externalDismissListener;
    /**
     * Set after the first handled click so later clicks are not dispatched. Being volatile, every
     * read sees the latest write from any thread.
     */
    private volatile boolean performed;
    private PublishHighlightListener publishHighlightListener;
    private ShareFacebookListener shareFacebookListener;
    private ShareWhatsappListener shareWhatsappListener;
    private ShareVideoListener shareVideoListener;


    private Menu menu;
    private PopupMenu popupMenu;
    private MenuPopupHelper menuPopupHelper;
    private View anchorView;
    private StartNowListener startNowListener;
    private ManualControllerListener manualControllerListener;


    public interface DeleteListener {
        void onDelete();
    }

    public interface DeleteDownloadListener {
        void onDeleteDownload();
    }


    public interface EditListener {
        void onEdit();
    }

    public interface FavoriteListener {
        void onFavorite(Event event);
    }

    public interface ShareListener {
        void onShare(Event event);
    }

    public interface ShareLinkListener {
        void onShareLink(Event event);
    }

    public interface ShareVideoListener {
        void onShareVideo(Event event);
    }

    public interface DownloadListener {
        void onDownload(Event event);
    }

    public interface RenameListener {
        void onRename();
    }

    public interface ScoreboardListener {
        void onScoreboard(Event event);
    }

    public interface PublishHighlightListener {
        void onPublishHighlight(Event event);
    }

    public interface StartNowListener {
        void onStartNow(Event event);
    }

    public interface ShareFacebookListener {
        void onShareFacebook(Event event);
    }

    public interface ShareWhatsappListener {
        void onShareWhatsapp(Event event);
    }

    public interface ManualControllerListener {
        void  onManualController(Event event);
    }

    public FeedCardPopupMenu(Context context, Event event, View anchorView) {
        this.event = event;
        this.anchorView = anchorView;
        // The themed wrapper is shared by the PopupMenu and the helper, so both use the same popup
        // style.
        Context themedContext = new ContextThemeWrapper(context, R.style.AppTheme_PopUpMenu);
        popupMenu = new PopupMenu(themedContext, anchorView,
                Gravity.BOTTOM | Gravity.END,
                R.attr.popupMenuStyle, R.style.AppTheme_PopUpMenu);
        popupMenu.inflate(R.menu.feed_card_view_pop_up_menu);
        popupMenu.setOnMenuItemClickListener(this);
        menu = popupMenu.getMenu();

        // The helper wraps the same MenuBuilder that popupMenu owns. Items hidden or retitled
        // through menu therefore appear that way in what the helper displays, and clicks reach the
        // listener set on popupMenu above.
        menuPopupHelper = new MenuPopupHelper(themedContext,
                (MenuBuilder) popupMenu.getMenu(),
                anchorView, false, R.attr.popupMenuStyle,
                R.style.AppTheme_PopUpMenu);

        // Makes item icons visible in the popup, which is displayed through this helper in place
        // of popupMenu.
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.setGravity(Gravity.BOTTOM| Gravity.END);

        // Registered here and removed in dismiss(), so the anchor holds no reference to this menu
        // after it closes.
        anchorView.addOnAttachStateChangeListener(attachStateListener);
        menuPopupHelper.setOnDismissListener(popupDismissListener);

        // Every item starts hidden; setters and setButtonVisible reveal only the ones that apply
        // to this event.
        hideAllItems(menu);

    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        // Synchronized, so calls arriving from the detach listener, the helper and onMenuItemClick
        // run the teardown one at a time.
        synchronized (this) {
            if (menuPopupHelper != null) {
                // The helper's listener is cleared first so that its dismiss does not call back
                // into this method through popupDismissListener.
                menuPopupHelper.setOnDismissListener(null);
                menuPopupHelper.dismiss();
            }

            // Invoked and then nulled, so it fires only once even if dismiss() runs again.
            if (externalDismissListener != null) {
                externalDismissListener.onDismiss();
                externalDismissListener = null;
            }

            // Once these are null, show() does nothing and a repeat dismiss() finds nothing left
            // to tear down. setButtonVisible then meets a null menu, and it catches the resulting
            // NullPointerException.
            popupDismissListener = null;
            menuPopupHelper = null;
            menu = null;

            if (anchorView != null) {
                anchorView.removeOnAttachStateChangeListener(attachStateListener);
                attachStateListener = null;
                anchorView = null;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the first click is dispatched; a second quick tap before the popup closes is only
        // logged. Either way the popup is dismissed, and performed is true by the time the method
        // returns.
        if(!performed) {
            // Each branch passes the event to its listener if one is set, and otherwise logs and
            // does nothing. A missing listener still counts as the single allowed click.
            switch (item.getItemId()) {
                case R.id.start_now_menu:
                    if(startNowListener != null) {
                        startNowListener.onStartNow(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onStartNowListener == null");
                    }
                    break;
                case R.id.download_menu:
                    if(downloadListener != null) {
                        downloadListener.onDownload(event);
                    }else {
                        Log.e(TAG, "Skipping popUp menu click; onDownloadListener == null");
                    }
                    break;
                case R.id.delete_menu:
                    if(deleteListener != null) {
                        deleteListener.onDelete();
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionDeleteCallback == null");
                    }
                    break;
                case R.id.delete_download_menu:
                    if(deleteDownloadListener != null) {
                        deleteDownloadListener.onDeleteDownload();
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onStartNowListener == null");
                    }
                    break;
                case R.id.publish_highlight_menu:
                    if(publishHighlightListener != null) {
                        publishHighlightListener.onPublishHighlight(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionPublishHighlight == null");
                    }
                    break;
                case R.id.edit_menu:
                    if(editListener != null) {
                        editListener.onEdit();
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionEditCallback == null");
                    }
                    break;
                case R.id.share_menu:
                    if(shareListener != null) {
                        shareListener.onShare(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionShareCallback == null");
                    }
                    break;
                case R.id.share_link_menu:
                    if(shareLinkListener != null) {
                        shareLinkListener.onShareLink(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionShareLinkCallback == null");
                    }
                    break;
                case R.id.share_video_menu:
                    if(shareVideoListener != null) {
                        shareVideoListener.onShareVideo(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionShareVideoCallback == null");
                    }
                    break;
                case R.id.share_facebook:
                    if(shareFacebookListener != null) {
                        shareFacebookListener.onShareFacebook(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionShareFacebook == null");
                    }
                    break;
                case R.id.share_whatsapp:
                    if(shareWhatsappListener != null) {
                        shareWhatsappListener.onShareWhatsapp(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onActionShareWhatsapp == null");
                    }
                    break;
                case R.id.manual_scoreboard:
                    if(scoreboardListener != null) {
                        scoreboardListener.onScoreboard(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onScoreboardClickedListener == null");
                    }
                    break;
                case R.id.manual_controller:
                    if(manualControllerListener != null) {
                        manualControllerListener.onManualController(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onScoreboardClickedListener == null");
                    }
                    break;
                case R.id.favorite_menu:
                    // The flag flips before the listener is checked, so the event changes even
                    // when no favorite listener is set. For example, false becomes true, and
                    // onFavorite receives the updated event.
                    event.setFavorite(!event.isFavorite());
                    if(favoriteListener != null) {
                        favoriteListener.onFavorite(event);
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onFavoriteChangeListener == null");
                    }
                    break;
                case R.id.rename:
                    if(renameListener != null) {
                        renameListener.onRename();
                    } else {
                        Log.e(TAG, "Skipping popUp menu click; onRenameListener == null");
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown popUp menu button; id = " + item.getItemId());
                    // An unknown id throws only when SystemUtils judges the application's base URL
                    // to be a non-release build. Otherwise the click is logged and still counts as
                    // performed.
                    if(SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                        throw new IllegalStateException("Undefined button label; item.getItemId() = " + item.getItemId());
                    }
            }

            performed = true;
        } else {
            Log.e(TAG, "Click already performed once; PopUp should close now");
        }
        // Runs after every click, dispatched or not, so the menu closes and releases its
        // references.
        dismiss();

        return performed;
    }

    /**
     * Shows or hides the menu item that belongs to the given button label.
     */
    public void setButtonVisible(int buttonLabel, boolean isVisible) {
    // Labels 1 to 15 each map to one menu item; for example, label 8 toggles the rename item. A
    // null menu after dismiss(), or an item that findItem does not return, raises a
    // NullPointerException. The catch prints it and leaves the menu unchanged.
    try {
        switch (buttonLabel) {
            case 1:
                menu.findItem(R.id.start_now_menu).setVisible(isVisible);
                break;
            case 2:
                menu.findItem(R.id.share_menu).setVisible(isVisible);
                break;
            case 3:
                final MenuItem favoriteMenuItem = menu.findItem(R.id.favorite_menu);
                favoriteMenuItem.setVisible(isVisible);

                // Switches to the remove title and icon when the event is already a favorite.
                // Otherwise the inflated title and icon stay.
                if (event.isFavorite()) {
                    favoriteMenuItem.setTitle(R.string.feed_event_pop_up_menu_remove_favorite);
                    favoriteMenuItem.setIcon(R.drawable.icv_menu_dialog_delete_favorite);
                }

                break;
            case 4:
                menu.findItem(R.id.edit_menu).setVisible(isVisible);
                break;
            case 5:
                final MenuItem deleteMenuItem = menu.findItem(R.id.delete_menu);
                // When EventCache reports the event ready to play, the item is retitled to end the
                // game now. Its click still goes to deleteListener.
                if (EventCache.isReadyToPlay(event)) {
                    deleteMenuItem.setTitle(R.string.feed_event_pop_up_menu_end_game_now);
                }
                deleteMenuItem.setVisible(isVisible);
                break;
            case 6:
                menu.findItem(R.id.download_menu).setVisible(isVisible);
                break;
            case 7:
                menu.findItem(R.id.delete_download_menu).setVisible(isVisible);
                break;
            case 8:
                menu.findItem(R.id.rename).setVisible(isVisible);
                break;
            case 9:
                menu.findItem(R.id.manual_scoreboard).setVisible(isVisible);
                break;
            case 10:
                menu.findItem(R.id.share_facebook).setVisible(isVisible);
                break;
            case 11:
                menu.findItem(R.id.share_whatsapp).setVisible(isVisible);
                break;
            case 12:
                menu.findItem(R.id.share_link_menu).setVisible(isVisible);
                break;
            case 13:
                final MenuItem publishHighlightMenuItem = menu.findItem(R.id.publish_highlight_menu);
                publishHighlightMenuItem.setVisible(isVisible);
                // The title follows the publish state only when the event is a PersonalClip.
                // Other types keep the inflated title. The title is set even when hiding.
                if (event instanceof PersonalClip) {
                    final boolean isPublished = ((PersonalClip)event).isPublish();
                    if(isPublished) {
                        publishHighlightMenuItem.setTitle(R.string.feed_event_pop_up_menu_unpublish_highlight);
                    } else {
                        publishHighlightMenuItem.setTitle(R.string.feed_event_pop_up_menu_publish_highlight);
                    }
                }
                break;
            case 14:
                menu.findItem(R.id.share_video_menu).setVisible(isVisible);
                break;
            case 15:
                menu.findItem(R.id.manual_controller).setVisible(isVisible);
                break;
            default:
                Log.e(TAG, " Undefined PopUpButtonLabel; buttonLabel = " + buttonLabel);
                // An IllegalStateException is not a NullPointerException, so the catch below lets
                // it propagate in non-release builds.
                if(SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                    throw new IllegalStateException("Undefined button label; buttonLabel = "
                            + buttonLabel);
                }
                break;
        }
    } catch (NullPointerException ignored) {ignored.printStackTrace();}
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // Item visibility follows only whether a listener is given, so passing null hides the
        // delete item again.
        setButtonVisible(5, deleteListener != null);
    }

    public void setDeleteDownloadListener(DeleteDownloadListener deleteDownloadListener) {
        this.deleteDownloadListener = deleteDownloadListener;
        setButtonVisible(7, deleteDownloadListener != null);
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
        setButtonVisible(4, editListener != null);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        setButtonVisible(2, shareListener != null);
    }

    public void setShareFacebookListener(ShareFacebookListener shareFacebookListener) {
        this.shareFacebookListener = shareFacebookListener;
        setButtonVisible(10, shareFacebookListener != null);
    }

    public void setShareLinkListener(ShareLinkListener shareLinkListener) {
        this.shareLinkListener = shareLinkListener;
        setButtonVisible(12, shareLinkListener != null);
    }

    public void setShareVideoListener(ShareVideoListener shareVideoListener) {
        this.shareVideoListener = shareVideoListener;
        setButtonVisible(14, shareVideoListener != null);
    }

    public void setShareWhatsappListener(ShareWhatsappListener shareWhatsappListener) {
        this.shareWhatsappListener = shareWhatsappListener;
        setButtonVisible(11, shareWhatsappListener != null);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        // Unlike the share and delete setters, this one leaves visibility alone. The download item
        // stays hidden until setButtonVisible(6, true) is called.
        this.downloadListener = downloadListener;
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        // The favorite item stays hidden until setButtonVisible(3, true). That call also picks the
        // remove wording for an event that is already a favorite.
        this.favoriteListener = favoriteListener;
    }

    public void setRenameListener(RenameListener renameListener) {
        // The rename item stays hidden until setButtonVisible(8, true).
        this.renameListener = renameListener;
    }

    public void setScoreboardListener(ScoreboardListener scoreboardListener) {
        this.scoreboardListener= scoreboardListener;
                // Label 9 shows the scoreboard item for a non-null listener and hides it for null,
                // like the other visibility setters.
                if(scoreboardListener != null) {
                    setButtonVisible(9,true);
                } else {
                    setButtonVisible(9,false);
                }
    }

    public void setPublishHighlightListener(PublishHighlightListener publishHighlightListener) {
        this.publishHighlightListener = publishHighlightListener;
        // Passing null hides the publish item. The title update for a PersonalClip runs whether
        // the item is shown or hidden.
        setButtonVisible(13, publishHighlightListener != null);
    }

    public void setStartNowListener(StartNowListener startNowListener) {
        // The start-now item stays hidden until setButtonVisible(1, true).
        this.startNowListener = startNowListener;
    }
    /**
     * Show the popup menu.
     */
    public void show() {
        if (menuPopupHelper != null) {
            // Does nothing once dismiss() has nulled the helper, so a dismissed instance cannot be
            // shown again and a new one must be built.
            menuPopupHelper.show();
        }
    }

    /**
     *
     *method hide all menu items
     */
    private void hideAllItems(Menu menu) {
        // Walks the menu by index up to its current size, covering every item the inflated
        // resource added.
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }
}
