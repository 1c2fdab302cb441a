/*
 * Feeds a sticky-header grid with pictures grouped into dated sections, reading sections and
 * pictures from the application's data helper on every count, bind and click instead of keeping
 * its own copy. Tapping a cell either toggles its selection, while selection mode is on, or opens
 * FolderContentDisplayActivity for that section and item. Selection is kept twice: as a flag on
 * each Picture and as entries in mSelectedList. Deletion runs in two steps: startDeletion deletes
 * the listed media and empties the list but leaves the flags set, and notifyDeletion then uses
 * those flags to drop pictures and emptied sections from the shared data.
 */
package com.briverio.gallery.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.FolderContentDisplayActivity;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;

public class LibraryContentAdapter extends StickyHeaderGridAdapter {

    /**
     * An Activity rather than a plain Context, because getApplication and startActivityForResult
     * are both called on it.
     */
    private final Activity mContext;
    /**
     * Shared by every bind and every click; the click listener fetches its picture again by index
     * before using it, so a later bind overwriting this field does not change which picture a tap
     * acts on.
     */
    private Picture image;
    /**
     * Pictures in the order they were selected, mirrored from each Picture's selected flag by the
     * tap handler.
     */
    private final ArrayList<Picture> mSelectedList;
    private boolean isSelectionEnabled;

    /**
     * Thumbnail edge in pixels, from 80 dp: at a density of 3.0 this is 240, so Glide decodes a
     * 240 by 240 image.
     */
    public int size;

    /**
     * Header holder whose only view shows the section's date text.
     */
    public class SectionHolder extends HeaderViewHolder {

        private final TextView mSectionTitle;

        public SectionHolder(View itemView) {
            super(itemView);
            mSectionTitle = itemView.findViewById(R.id.section_title);
        }
    }

    public LibraryContentAdapter(Activity activity) {
        mContext = activity;
        isSelectionEnabled = false;
        mSelectedList = new ArrayList<>();
        // Convert 80 dp into it's equivalent pixels in the current device as per it's pixel density.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Returning false for every section makes all headers scroll away with their content.
     */
    @Override
    public boolean isSectionHeaderSticky(int sectionIndex) {
        return false;
    }


    /**
     * Any exception while reading the shared sections yields 0, so the grid shows nothing instead
     * of crashing.
     */
    @Override
    public int getSectionCount() {
        try {
            return ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().size();
        } catch (Exception e) {
            Logs.printLogs("LibraryAdapter", e.toString());
            return 0;
        }
    }

    /**
     * An index past the end, or any other failure, reports 0 items and logs the current section
     * count with the error.
     */
    @Override
    public int getSectionItemCount(int sectionIndex) {
        try {
            return ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().get(sectionIndex).getPictureList().size();
        } catch (Exception e) {
            Logs.printLogs("LibraryAdapter", ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().size() + " " + e.toString());
            return 0;
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header, parent, false));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new PicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_content_item, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int sectionIndex) {
        try {
            ((SectionHolder) holder).mSectionTitle.setText(((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().get(sectionIndex).getDate());
        } catch (Exception e) {
            Logs.printLogs("LibraryAdapter", e.toString());
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int sectionIndex, int itemIndex) {
        try {
            PicHolder itemHolder = (PicHolder) holder;
            image = null;
            // The picture is fetched again from the shared sections on each bind, so a changed
            // list shows on the next bind.
            image = ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().get(sectionIndex).getPictureList().get(itemIndex);

            // The signature keys the cache on the picture's update date, so a picture whose date
            // changes is decoded again; RGB_565 uses two bytes per pixel instead of four.
            GlideApp.with(mContext)
                    .load(image.getPicturePath())
                    .apply(new RequestOptions().centerCrop().override(size, size).format(DecodeFormat.PREFER_RGB_565))
                    .signature(new ObjectKey(String.valueOf(image.getDateUpdated())))
                    .error(R.drawable.ic_error)
                    .transition(DrawableTransitionOptions.withCrossFade(50))
                    .into(itemHolder.picture);

            // Set on every bind, both ways, because recycled holders would otherwise keep the
            // previous picture's overlay.
            itemHolder.selected.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
            itemHolder.select_ticker.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
            itemHolder.video_play.setVisibility(image.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);

            // Captures this bind's section and item indices; the handler resolves the picture from
            // them when tapped.
            View.OnClickListener tap = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        image = ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().get(sectionIndex).getPictureList().get(itemIndex);
                        if (isSelectionEnabled()) {
                            // Toggles the flag, then mirrors it into mSelectedList;
                            // notifySectionItemChanged rebinds just this cell so its overlay
                            // updates.
                            image.setSelected(!image.isSelected());

                            if (image.isSelected()) {
                                image.setSelected(true);
                                addSelected(image);
                            } else {
                                image.setSelected(false);
                                removeSelected(image);
                            }
                            notifySectionItemChanged(sectionIndex, itemIndex);
                        } else
                            onPicClicked(itemHolder, sectionIndex, itemIndex);
                    } catch (Exception e) {
                        Logs.printLogs("LibraryAdapter", e.toString());
                    }
                }
            };
            // Replaced on every bind, so a recycled cell never acts on indices from an earlier
            // bind.
            itemHolder.parent.setOnClickListener(tap);

            // Only video cells get a listener on the play button; it acts as a tap on the cell.
            if (image.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                itemHolder.video_play.setOnClickListener(tap);
            }
        } catch (Exception e) {
            Logs.printLogs("LibraryAdapter", e.toString());
        }
    }

    /**
     * Only switches the mode; existing selections stay until clearSelection.
     */
    public void setSelectionEnabled(boolean isSelected) {
        isSelectionEnabled = isSelected;
    }

    public boolean isSelectionEnabled() {
        return isSelectionEnabled;
    }

    public void addSelected(Picture pictureModel) {
        mSelectedList.add(pictureModel);
    }

    public void removeSelected(Picture pictureModel) {
        mSelectedList.remove(pictureModel);
    }

    public ArrayList<Picture> getSelection() {
        return mSelectedList;
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    /**
     * Leaves selection mode, unflags every picture in every section while notifying each cell by
     * its counted section and item index, then empties the list.
     */
    public void clearSelection() {
        setSelectionEnabled(false);
        int sectionIndex = 0;
        for (Section section : ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList()) {
            int itemIndex = 0;
            for (Picture picture : section.getPictureList()) {
                picture.setSelected(false);
                notifySectionItemChanged(sectionIndex, itemIndex);
                itemIndex++;
            }
            sectionIndex++;
        }
        mSelectedList.clear();
    }

    /**
     * Advances the dialog by one per deleted picture, so its maximum must equal getSelectedSize
     * beforehand for the bar to finish. Flags stay set for notifyDeletion.
     */
    public void startDeletion(ProgressDialog dialog) {
        for (Picture image : mSelectedList) {
            MediaUtils.deleteMedia(mContext, image);
            dialog.incrementProgressBy(1);
        }

        mSelectedList.clear();
    }

    /**
     * Call after startDeletion: pictures still flagged selected are removed from their sections,
     * and sections left empty are removed afterwards.
     */
    public void notifyDeletion() {
        ArrayList<Integer> deleteSections = new ArrayList<>();

        int sectionIndex = 0;
        for (Section section : ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList()) {
            // Matches are gathered first so the picture list is not changed while the for-each is
            // walking it.
            ArrayList<Picture> temp = new ArrayList<>();

            for (Picture image : section.getPictureList()) {
                if (image.isSelected())
                    temp.add(image);
            }

            for (Picture image : temp) {
                section.getPictureList().remove(image);
                notifySectionDataSetChanged(sectionIndex);

                // Size reaches 0 only after the last matching removal, so each emptied section
                // index is recorded once.
                if (section.getPictureList().size() == 0)
                    deleteSections.add(sectionIndex);
            }

            sectionIndex++;
        }

        // remove from the highest index down so earlier removals don't shift later indices
        Collections.reverse(deleteSections);
        for (int i : deleteSections) {
            ((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().remove(i);

            // While sections remain, only the removed index is refreshed; removing the last
            // section forces a full refresh.
            if (((BaseApplication) mContext.getApplication()).getDataHelper().getSectionList().size() > 0)
                notifySectionDataSetChanged(i);
            else {
                notifyAllSectionsDataSetChanged();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * clearSelection afterwards also unflags every picture and leaves selection mode.
     */
    public void startShare() {
        MediaUtils.shareMultiContent(mContext, mSelectedList);
        clearSelection();
    }

    private void onPicClicked(PicHolder imageHolder, int sectionIndex, int position) {
        // Section and item index travel as extras. The result is handed back to the activity's
        // onActivityResult.
        Intent intent = new Intent(mContext, FolderContentDisplayActivity.class);
        intent.putExtra("source", "library");
        intent.putExtra("position", position);
        intent.putExtra("section", sectionIndex);

        // On API 21 and later the cell's image is passed as a shared element with the transition
        // name "robot"; older devices start without an animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(mContext, imageHolder.picture, "robot");
            mContext.startActivityForResult(intent, MainActivity.LIBRARY_REQUEST_CODE, options.toBundle());
        } else
            mContext.startActivityForResult(intent, MainActivity.LIBRARY_REQUEST_CODE);
    }
}
