/*
 * Combines a transparent SeekBarWithLimit, which takes touches, with a ProgressBar that shows
 * progress, and overlays tag markers and a live indicator. Seek bar callbacks copy progress into
 * the ProgressBar and are passed on to an optional listener. addTag inflates one marker per Tag
 * and stores the Tag on the marker view. onLayout places each marker at its time as a share of
 * max, nudges markers that fall near earlier ones, and hides markers past the live point. The live
 * indicator is placed the same way and caps the seek bar through setLimit.
 */
package com.syvonex.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonex.player.core.presentation.model.ActionType;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.presentation.action.ActionTypeResolver;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

public class SeekBarWithTags extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = SeekBarWithTags.class.getSimpleName();
    /**
     * Tags that received their unshifted position in the current layout pass. The list is rebuilt
     * from empty on every onLayout and is read by overlapsAny.
     */
    private final List<Tag> placedTags = new ArrayList<>();
    FrameLayout tagsContainer;
    private TagInteractionListener tagInteractionListener;
    private LiveClickListener liveClickListener;
    private SeekBar.OnSeekBarChangeListener progressListener;
    private SeekBarWithLimit limitSeekBar;
    private ProgressBar progressBar;
    private View liveIndicator;
    /**
     * When false, the tags container stays gone and onLayout does not position it; showTags also
     * checks this flag.
     */
    private boolean tagsVisible = true;
    /**
     * Progress value of the live point; it is minus one until setLiveIndicatorProgress is called.
     */
    private int liveIndicatorProgress = -1;
    /**
     * Every non-null tag passed to addTag, including tags that end up with no marker view.
     */
    private final List<Tag> tags = new ArrayList<>();
    private VectorDrawableCompat tagIcon;

    public SeekBarWithTags(Context context) {
        super(context);
        initViews();

    }

    public SeekBarWithTags(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeekBarWithTags(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SeekBarWithTags(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        placedTags.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getId() == R.id.tags && tagsVisible) {
                // The tags container is pinned at the top-left padding corner and given its
                // measured size.
                child.layout(getPaddingStart(), getPaddingTop(), getPaddingStart() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());

                for (int j = 0; j < tagsContainer.getChildCount(); j++) {
                    View tagView = tagsContainer.getChildAt(j);
                    Object tagObj = tagView.getTag();

                    int visibility;
                    // Children without a Tag attached are left where they are.
                    if (tagObj instanceof Tag) {
                        Tag tag = (Tag) tagObj;

                        // Worked case: a bar 1000 wide with 50 padding on each side gives a width
                        // of 900. With max 600, a tag at time 150 maps to 0.25, so left2 is 225.
                        // Tag times beyond max are capped at the end of the bar.
                        int width = (progressBar.getMeasuredWidth() - progressBar.getPaddingEnd() - progressBar.getPaddingStart());
                        int max = progressBar.getMax();

                        double tagXPercent = tag.getTime() / (double) max;

                        if (tagXPercent > 1.0) {
                            tagXPercent = 1.0;
                        }

                        visibility = getTagVisibility(tagXPercent);
                        tagView.setVisibility(visibility);

                        int left2 = (int) (tagXPercent * width);

                        // handle RTL layout
                        int tagLeft;
                        // In right-to-left layouts the same point becomes 900 - 225 = 675.
                        if (SystemUtils.isRtlInDebugBuild(getContext())) {
                            tagLeft = width - left2;
                        } else {
                            tagLeft = left2;
                        }

                        // shift a tag that is too close in time to an already placed one
                        int correctTagXStartPoint;
                        // Two tags less than 5 time units apart count as overlapping. With tags at
                        // 100 and 103, the second moves 20 pixels toward the end of the bar and is
                        // not added to placedTags, so later tags are compared only against the
                        // first.
                        if (overlapsAny(placedTags, tag)) {
                            Log.d(TAG, "Tag:" + tag + "center:" + tagLeft);
                            if (SystemUtils.isRtlInDebugBuild(getContext())) {
                                tagLeft -= 20;
                            } else {
                                tagLeft += 20;
                            }
                        } else {
                            placedTags.add(tag);
                        }

                        // Centres the marker on its point: a marker 40 wide at 225 starts at 205,
                        // which is then offset by the bar's left edge and start padding.
                        correctTagXStartPoint = tagLeft - (tagView.getMeasuredWidth() / 2);

                        int l = progressBar.getLeft() + progressBar.getPaddingStart() + correctTagXStartPoint;

                        int t = getPaddingTop() + tagView.getPaddingTop();
                        // The height is reduced by the marker's bottom padding and by this view's
                        // bottom padding.
                        int b = t + tagView.getMeasuredHeight() - tagView.getPaddingBottom() - getPaddingBottom();
                        int r = l + tagView.getMeasuredWidth();

                        tagView.layout(l, t, r, b);
                    }

                }
            } else if (child.getId() == R.id.live_indicator && child.getVisibility() != GONE) {
                // calculate the percents => live X position
                float percentX = (float) liveIndicatorProgress / progressBar.getMax();

                // Mirrors the fraction for right-to-left layouts, so 0.25 becomes 0.75.
                if (SystemUtils.isRtlInDebugBuild(getContext())) {
                    percentX = 1 - percentX;
                }

                float maxOffset = progressBar.getWidth() - progressBar.getPaddingStart() - progressBar.getPaddingEnd();
                float offset = maxOffset * percentX;

                // Centres the indicator on its point. A width of 1000, padding of 50 on each side,
                // progress 300 of 600 and an indicator 40 wide give 50 + 450 - 20 = 480.
                int xOffset = (int) (progressBar.getPaddingStart() + offset) - (liveIndicator.getWidth() / 2);

                // keep the indicator within the progress bar's right edge
                if (xOffset + liveIndicator.getWidth() > progressBar.getWidth()) {
                    xOffset = progressBar.getWidth() - liveIndicator.getWidth();
                }

                // Only the horizontal position changes; top and bottom stay as they were last laid
                // out.
                child.layout(xOffset, child.getTop(), xOffset + child.getMeasuredWidth(), child.getBottom());
            }
        }
    }

    public void addTag(Context context, Tag tag) {

        if (tag != null) {

            tags.add(tag);

            // Inflated without attaching; it joins tagsContainer only if it ends up with an icon
            // or text below.
            View tagView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_image, this, false);

            ImageView tagIconImageView = (ImageView) tagView.findViewById(R.id.tag_icon);
            TextView tagText = (TextView) tagView.findViewById(R.id.tag_string);

            ActionType type = tag.getType();

            // A type without a drawable is looked up again by its key, and the resolved type is
            // written back into the Tag.
            if (type.drawable <= 0) {
                type = ActionTypeResolver.fromKey(context, type.key);
                tag.setType(type);
            }

            // A type with neither text nor drawable stays in tags, so it still counts for
            // getTagCount and getTagByKey, but it gets no marker.
            if (type.drawable > 0 || type.getSeekBarText() > 0) {

                // When a type has both, the text label takes priority over the icon.
                if (type.getSeekBarText() > 0) {
                    tagText.setText(getResources().getString(type.getSeekBarText()));
                    tagText.setVisibility(View.VISIBLE);
                    tagIconImageView.setVisibility(View.GONE);
                } else {
                    // tagIcon holds only the drawable of the most recently added icon tag.
                    tagIcon = UiUtils.getCachedDrawable(tagIconImageView.getContext(), type.drawable);
                    tagIconImageView.setImageDrawable(tagIcon);
                    tagText.setVisibility(View.GONE);
                    tagIconImageView.setVisibility(View.VISIBLE);
                }

                View line = tagView.findViewById(R.id.line);
                line.setBackgroundColor(getResources().getColor(ActionTypeResolver.getColorRes(type)));
                // onLayout, both click handlers and removeTag's findViewWithTag all read this
                // stored Tag back.
                tagView.setTag(tag);
                tagView.setOnClickListener(this);
                tagView.setOnLongClickListener(this);

                tagsContainer.addView(tagView);
            }
        }
    }

    public void setTags(List<? extends Tag> tags) {
        Context context = getContext();

        if (context != null) {
            // A null or empty list leaves the current tags and markers unchanged; any other list
            // replaces all of them.
            if (tags != null && tags.size() > 0) {
                this.tags.clear();
                placedTags.clear();

                if (tagsContainer != null) {
                    tagsContainer.removeAllViews();
                }

                for (Tag tag : tags) {
                    addTag(context, tag);
                }
            }
        } else {
            Log.i(TAG, "Can' add tags; Context == null");
        }
    }

    /**
     * Unlike hideTags, this also records the choice, so showTags and onLayout respect it.
     */
    public void setTagsVisible(boolean b) {
        tagsVisible = b;
        tagsContainer.setVisibility(b ? VISIBLE : GONE);
    }

    public void disableSeekBar() {
        limitSeekBar.setEnabled(false);
    }

    public void enableSeekBar() {
        limitSeekBar.setEnabled(true);
    }

    public interface LiveClickListener {
        void onLiveClick(int fromPosition);
    }

    public LiveClickListener getLiveClickListener() {
        return liveClickListener;
    }

    public void setLiveClickListener(LiveClickListener liveClickListener) {
        this.liveClickListener = liveClickListener;
    }

    public int getMax() {
        return limitSeekBar.getMax();
    }

    /**
     * Both bars share one max. The relayout moves the tags and the live indicator, whose positions
     * are fractions of that max.
     */
    public void setMax(int max) {
        limitSeekBar.setMax(max);
        progressBar.setMax(max);
        requestLayout();
    }

    /**
     * Reads the ProgressBar, which onProgressChanged keeps equal to the seek bar.
     */
    public long getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        // Goes through the seek bar, so onProgressChanged mirrors the value into the ProgressBar
        // and notifies progressListener.
        limitSeekBar.setProgress(progress);
    }

    public SeekBar.OnSeekBarChangeListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(SeekBar.OnSeekBarChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Returns the first tag whose type key equals the given key, or null if none matches; a null
     * key matches nothing.
     */
    public Tag getTagByKey(String key) {

        for (Tag itrTag : tags) {
            if (itrTag.getType().key.equals(key))
                return itrTag;
        }

        return null;
    }

    public TagInteractionListener getTagInteractionListener() {
        return tagInteractionListener;
    }

    public void setTagInteractionListener(TagInteractionListener tagInteractionListener) {
        this.tagInteractionListener = tagInteractionListener;
    }

    /**
     * Counts the tags whose type key is not in the list; an empty list counts every tag.
     */
    public int countTagsExcept(List<String> filteredTags) {
        int cnt = 0;
        for (Tag tag : tags) {
            if (!filteredTags.contains(tag.getType().key))
                cnt++;
        }

        return cnt;
    }

    /**
     * Only hides the container. tagsVisible is left as it is, so showTags can bring the tags back.
     */
    public void hideTags() {
        tagsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Tag clicks are ignored while the seek bar is disabled; long clicks below are not.
        if (tagInteractionListener != null && limitSeekBar.isEnabled()) {
            Tag tag = (Tag) v.getTag();
            tagInteractionListener.onTagClick(tag);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        if (tagInteractionListener != null) {
            Tag tag = (Tag) v.getTag();
            tagInteractionListener.onTagLongClick(tag, v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressBar.setProgress(progress);

        if (progressListener != null) {
            progressListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(seekBar);
        }
    }

    public void removeTag(Tag tag) {
        if (tag != null) {
            // Removes the first list entry equal to this tag and the marker whose view tag equals
            // it, then detaches that marker's listeners.
            tags.remove(tag);

            View tagViewToRemove = tagsContainer.findViewWithTag(tag);

            if (tagViewToRemove != null) {
                tagsContainer.removeView(tagViewToRemove);

                tagViewToRemove.setOnClickListener(null);
                tagViewToRemove.setOnLongClickListener(null);
            }
        }
    }

    public void clearTags() {
        tagsContainer.removeAllViews();
        tags.clear();
    }

    public interface TagInteractionListener {
        void onTagClick(Tag tag);
        void onTagLongClick(Tag tag, View tagView);
    }

    // PUBLIC LIVE VIEW METHODS
    public void setLiveIndicatorProgress(int progress) {
        // Only values above max are clamped; lower values, including negative ones, are kept as
        // they are.
        if (progress > progressBar.getMax()) {
            progress = progressBar.getMax();
        }

        this.liveIndicatorProgress = progress;
        // Stored on the view so that the click listener set in initViews can report it to
        // liveClickListener.
        liveIndicator.setTag(progress);
        // The same value is passed to the seek bar as its limit.
        limitSeekBar.setLimit(progress);
        requestLayout();
    }

    public void setLiveIndicatorVisibility(boolean isVisible) {
        liveIndicator.setVisibility(isVisible ? VISIBLE : GONE);

        if (isVisible) {
            // The thumb drawable changes with the indicator's visibility.
            limitSeekBar.setThumb(getContext().getResources().getDrawable(R.drawable.ellipse_thumb));
        } else {
            limitSeekBar.setThumb(getContext().getResources().getDrawable(R.drawable.ellipse_thumb_default));
        }
    }

    /**
     * Returns INVISIBLE rather than GONE, so a hidden marker keeps its size and place. While the
     * live indicator shows, a marker is hidden when its fraction is past the live fraction; the
     * right-to-left expression compares the same two numbers. Example: live 300 of 600 gives 0.5,
     * so a tag at 0.6 is hidden and a tag at 0.4 is shown.
     */
    public int getTagVisibility(double tagXPercent) {
        int visibility;

        if (liveIndicator.getVisibility() == VISIBLE) {
            float livePercent = (float) liveIndicatorProgress / progressBar.getMax();

            boolean isLive = SystemUtils.isRtlInDebugBuild(getContext()) ?
                    1 - tagXPercent < 1 - livePercent :
                    tagXPercent > livePercent;

            visibility = isLive ? INVISIBLE : VISIBLE;
        } else {
            // Without a live indicator, only fractions above 1 hide a marker.
            visibility = tagXPercent > 1 ? INVISIBLE : VISIBLE;
        }
        return visibility;
    }

    public void showTags() {
        if (tagsVisible) {
            tagsContainer.setVisibility(View.VISIBLE);
        }
    }

    public int getTagCount() {
        return tags.size();
    }

    // NON-PUBLIC METHODS
    private boolean overlapsAny(List<Tag> placedTags, Tag tag) {
        // Compares raw tag times against each placed tag, in the same units as Tag.getTime and the
        // bar's max. Times 100 and 104.9 overlap; 100 and 105 do not.
        for (Tag alreadyPlacedTag : placedTags) {
            double timeDiffBetweenTags = Math.abs(tag.getTime() - alreadyPlacedTag.getTime());
            if (timeDiffBetweenTags < 5) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        // Inflated with this view as parent, so findViewById below finds the layout's views.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_seek_bar_tags, this);
        limitSeekBar = (SeekBarWithLimit) findViewById(R.id.transparent_seek_bar);
        // This view listens to the seek bar and forwards its events to progressListener.
        limitSeekBar.setOnSeekBarChangeListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The ProgressBar starts with the seek bar's default max; setMax keeps the two equal
        // afterwards.
        progressBar.setMax(limitSeekBar.getMax());
        tagsContainer = (FrameLayout) findViewById(R.id.tags);

        liveIndicator = findViewById(R.id.live_indicator);
        liveIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag is null until setLiveIndicatorProgress runs, so earlier clicks do
                // nothing.
                if (liveClickListener != null && liveIndicator.getTag() != null) {
                    int livePosition = (int) liveIndicator.getTag();
                    liveClickListener.onLiveClick(livePosition);
                }
            }
        });
    }
}
