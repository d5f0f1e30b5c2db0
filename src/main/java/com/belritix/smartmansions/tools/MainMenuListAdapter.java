/*
 * Drives a sliding menu list from SlidingMenuItem entries: add stores every item in mItems, and
 * refresh copies the ones reported as visible into mVisibleItems, which alone backs getCount,
 * getItem, getItemId, getView and isEnabled. Items added after the last refresh do not appear
 * until refresh runs again. The visible, enabled and selected states are not stored in the items
 * but asked of a SlidingMenuItemInterface each time, keyed by the item id.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MainMenuListAdapter extends BaseAdapter {

    public static final String TAG = "MainMenuListAdapter -";
    /**
     * Every added item in insertion order, whether visible or not.
     */
    protected ArrayList<SlidingMenuItem> mItems = new ArrayList<SlidingMenuItem>();
    /**
     * The visible subset of mItems in the same order, rebuilt only by refresh.
     */
    protected Vector<SlidingMenuItem> mVisibleItems = new Vector<SlidingMenuItem>();
    protected LayoutInflater mInflater;
    private Context context;
    private List<SimpleListItem> mListData;

    public MainMenuListAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        mInflater = inflater;

    }

    public MainMenuListAdapter(Context context, List<SimpleListItem> listData) {
        this.context = context;
        this.mListData = listData;
    }

    public MainMenuListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /**
     * Clearing first means repeated calls never duplicate entries, and the notify call redraws the
     * list with the new count. Example: with items 1, 2 and 3 where the interface hides 2,
     * getCount becomes 2 and position 1 maps to item 3.
     */
    public void refresh() {
        mVisibleItems.clear();
        for (int i = 0; i < mItems.size(); i++) {
            SlidingMenuItem item = mItems.get(i);
            if (item.isVisible()) {
                mVisibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVisibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the visible count give null instead of an exception.
        if (position < getCount()) {
            return mVisibleItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for a position with no visible item, otherwise the item's own id rather than
        // its position.
        SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        if (item != null) {
            return item.getItemId();
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh
        // main_menu_row is inflated with mInflater, which only the constructors taking a
        // LayoutInflater set. The typeface is applied once at inflation because the title view
        // keeps it when the row is reused.
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.main_menu_row, null);

            viewHolder.setIcon((ImageView) view.findViewById(R.id.menu_item_icon));
            viewHolder.setTitle((TextView) view.findViewById(R.id.menu_item_label));

            TypefaceUtils.setTypeFace(viewHolder.getTitle(), Typeface.NORMAL);

            view.setTag(viewHolder);
        }
        // Title and icon are rebound on every call, since a reused row still shows its previous
        // item.
        final SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        if (item != null) {
            viewHolder.getTitle().setText(item.getTitleText());
            viewHolder.getIcon().setImageResource(item.getIconId());
        }
        return view;
    }

    /**
     * Builds a SlidingMenuItem and appends it to mItems; refresh must run afterwards for it to be
     * shown.
     */
    public void add(int itemId, String titleText, int iconId, int selectedIconId, SlidingMenuItemInterface itemVisibility, boolean showDivider, int drawerElementId) {
        add(new SlidingMenuItem(itemId, titleText, iconId, selectedIconId, itemVisibility, showDivider, drawerElementId));

    }

    public void add(SlidingMenuItem item) {
        mItems.add(item);
    }

    @Override
    public boolean isEnabled(int position) {
        // Out-of-range positions count as enabled; otherwise the item decides, deferring to its
        // interface.
        SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        if (item != null) {
            return item.isEnabled();
        }
        return true;
    }

    /**
     * Caches the icon and title views of one row and is stored as that row's tag.
     */
    public class ViewHolder {
        public ImageView mIcon;
        private TextView mTitle;

        public TextView getTitle() {
            return mTitle;
        }

        public void setTitle(TextView mTitle) {
            this.mTitle = mTitle;
        }

        public ImageView getIcon() {
            return mIcon;
        }

        public void setIcon(ImageView mIcon) {
            this.mIcon = mIcon;
        }
    }

    /**
     * Asked by each SlidingMenuItem, with the item's id, whether that item is enabled, visible or
     * selected.
     */
    public interface SlidingMenuItemInterface {

        public boolean isMenuItemEnabled(int id);

        public boolean isMenuItemVisible(int id);

        public boolean isMenuItemSelected(int id);
    }

    /**
     * An inner class, so each instance needs an enclosing adapter; add(int, ...) creates them that
     * way.
     */
    public class SlidingMenuItem {
        private int mItemId;
        private String mText = "";
        private int mIconId;
        private int mSelectedIconId;
        private boolean mShowDivider;
        protected SlidingMenuItemInterface mItemVisibility;
        private int mDrawerElementId;

        public SlidingMenuItem(int itemId, String text, int iconId, int selectedIconId, SlidingMenuItemInterface itemVisibility, boolean showDivider, int drawerElementId) {
            setItemId(itemId);
            setTitleText(text);
            setIconId(iconId);
            setSelectedIconId(selectedIconId);
            setShowDivider(showDivider);
            mItemVisibility = itemVisibility;
            mDrawerElementId = drawerElementId;
        }

        protected int getItemId() {
            return mItemId;
        }

        protected void setItemId(int mItemId) {
            this.mItemId = mItemId;
        }

        /**
         * With no interface attached, an item counts as visible and enabled but not selected.
         */
        public boolean isVisible() {
            if (mItemVisibility != null) {
                return mItemVisibility.isMenuItemVisible(getItemId());
            }
            return true;
        }

        public boolean isEnabled() {
            if (mItemVisibility != null) {
                return mItemVisibility.isMenuItemEnabled(getItemId());
            }
            return true;
        }

        public boolean isSelected() {
            if (mItemVisibility != null) {
                return mItemVisibility.isMenuItemSelected(getItemId());
            }
            return false;
        }

        public int getIconId() {
            return mIconId;
        }

        public void setIconId(int mIconId) {
            this.mIconId = mIconId;
        }

        public int getSelectedIconId() {
            return mSelectedIconId;
        }

        public void setSelectedIconId(int mSelectedIconId) {
            this.mSelectedIconId = mSelectedIconId;
        }

        public String getTitleText() {
            return mText;
        }

        public void setTitleText(String text) {
            this.mText = text;
        }

        public boolean getshowDivider() {
            return mShowDivider;
        }

        public void setShowDivider(boolean mShowDivider) {
            this.mShowDivider = mShowDivider;
        }
    }

}
