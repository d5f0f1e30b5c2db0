/*
 * Binds a list of FloorListItem entries to rows inflated from floor_map_room_list_item, each row
 * showing an icon, a label and an extra label in the normal typeface. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. getCount reads the same list, so once onDistroy
 * clears it the adapter reports no rows.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;

public class FloorMapListAdapter extends ArrayAdapter<FloorListItem> {

    public static final String TAG = "FloorMapListAdapter :-";
    private Context mContext;
    private SimpleListItem mListItem;
    /**
     * The same list is handed to ArrayAdapter, but getView and getCount read this field directly
     * rather than going through the superclass.
     */
    private ArrayList<FloorListItem> mListData;
    private ViewHolder mViewHolder;


    public FloorMapListAdapter(final Context context, final int layoutResourceId, final ArrayList<FloorListItem> listData) {
        super(context, layoutResourceId, listData);
        this.mContext = context;
        this.mListData = listData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mListItem and mViewHolder are fields, so they keep the last bound row until the next
        // getView call or until onDistroy.
        mListItem = mListData.get(position);
        mViewHolder = new ViewHolder();
        // A new row is inflated with the parent given but attachToRoot false, so it takes its
        // layout parameters from the list while the list adds it itself; the looked-up views are
        // cached in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.floor_map_room_list_item, parent, false);
            mViewHolder.mRoomStatusIcon = (ImageView) convertView.findViewById(R.id.floor_list_item_icon);
            mViewHolder.mRoomDetailsTitle = (TextView) convertView.findViewById(R.id.floor_list_item_label);
            mViewHolder.mRoomExtraDetailsTitle = (TextView) convertView.findViewById(R.id.floor_list_item_extra_label);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Icon, text and typeface are set on every call, because a recycled row still shows the
        // values of the item it was last bound to.
        mViewHolder.mRoomStatusIcon.setImageResource(mListItem.getMenuItemIconId());
        mViewHolder.mRoomDetailsTitle.setText(mListItem.getMenuItemLabel());
        TypefaceUtils.setTypeFace(mViewHolder.mRoomDetailsTitle, Typeface.NORMAL);
        mViewHolder.mRoomExtraDetailsTitle.setText(mListItem.getExtraItemLabel());
        TypefaceUtils.setTypeFace(mViewHolder.mRoomExtraDetailsTitle, Typeface.NORMAL);
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Returns 0 once onDistroy has set the list to null.
        return mListData != null ? mListData.size() : 0;
    }

    /**
     * will free the memory alllocated to the object used in {@code FloorMapListAdapter} class.
     */
    public void onDistroy() {
        if (mListItem != null) {
            mListItem = null;
        }
        if (mListData != null) {
            mListData = null;
        }
    }

    /**
     * will hold view elements on FloorMap listItem.
     */
    static class ViewHolder {
        ImageView mRoomStatusIcon;
        TextView mRoomDetailsTitle;
        TextView mRoomExtraDetailsTitle;
        int position;
    }
}
