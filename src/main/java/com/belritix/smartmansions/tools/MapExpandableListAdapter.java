/*
 * Feeds an expandable list of floors: each group is a FloorListItem header, and its children are
 * the list stored in mListDataChild under that header's label. Group rows split the header label
 * on dashes into up to three lines of text. Child rows show a label plus a clickable icon whose
 * clicks go to the OnChildIconClickListener with the group and child positions. The two setters
 * only replace the references, and nothing here calls notifyDataSetChanged.
 */
package com.belritix.smartmansions.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.List;
import java.util.Map;

public class MapExpandableListAdapter extends BaseExpandableListAdapter implements IConstants {

    public static final String TAG = "MapExpandableListAdapter -";
    private Context mContext;
    private List<FloorListItem> mListDataHeader;
    /**
     * Keyed by the header's menu item label, so a header whose label has no key shows zero
     * children.
     */
    private Map<String, List<FloorListItem>> mListDataChild;
    private OnChildIconClickListener mChildIconClickListener;

    public MapExpandableListAdapter(Context context, List<FloorListItem> listDataHeader, Map<String, List<FloorListItem>> listDataChild, OnChildIconClickListener childIconClickListener) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
        this.mChildIconClickListener = childIconClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The lookup runs from header position to header label to child list to child, so header
        // labels must match the map's keys exactly.
        return mListDataChild.get(this.mListDataHeader.get(groupPosition).getMenuItemLabel()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast holds because FloorListItem is a SimpleListItem.
        final SimpleListItem childItem = (SimpleListItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.map_list_row, null);
        }
        // Views are looked up and the click listener is replaced on every call, so a recycled row
        // reports the positions it now shows rather than the ones it was first built for.
        ImageView listChildIcon = (ImageView) convertView.findViewById(R.id.map_list_transcript);
        listChildIcon.setImageResource(childItem.getMenuItemIconId());
        listChildIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChildIconClickListener.onChildIconClicked(groupPosition, childPosition);
            }
        });

        TextView listChild = (TextView) convertView.findViewById(R.id.map_list_child_label);
        TypefaceUtils.setTypeFace(listChild, Typeface.NORMAL);
        listChild.setText(childItem.getMenuItemLabel());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosititon) {
        // A missing key yields 0 rather than dereferencing null.
        List<FloorListItem> children = mListDataChild.get(this.mListDataHeader.get(groupPosititon).getMenuItemLabel());
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SimpleListItem headerItem = (SimpleListItem) getGroup(groupPosition);
        // Stays null for a null or empty header label, which falls through to the last branch
        // showing the raw label with both extra lines hidden.
        String[] label = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.maps_list_item, null);
        }
        if (!TextUtils.isEmpty(headerItem.getMenuItemLabel())) {
            label = headerItem.getMenuItemLabel().split("-");
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.map_heading_label);
        TypefaceUtils.setTypeFace(lblListHeader, Typeface.BOLD);
        // The left-hand icon switches between collapse and expand with the group's state and is
        // reset on each bind.
        lblListHeader.setCompoundDrawablesWithIntrinsicBounds((isExpanded ? R.drawable.icon_collapse : R.drawable.icon_expand), 0, 0, 0);

        TextView headingTitle = (TextView) convertView.findViewById(R.id.map_heading_title);
        TypefaceUtils.setTypeFace(headingTitle, Typeface.NORMAL);
        TextView headingSubtitle = (TextView) convertView.findViewById(R.id.map_heading_subtitle);
        TypefaceUtils.setTypeFace(headingSubtitle, Typeface.NORMAL);
        // Example: "Ground Floor-East Wing-Rooms 1 to 5" splits into three parts shown as heading,
        // title and subtitle, "Ground Floor-East Wing" hides the subtitle, and parts past the
        // third are dropped. split removes trailing empty strings, so a label made only of dashes
        // gives an empty array and the length-zero branch shows it unchanged.
        if (label != null) {
            int length = label.length;
            // Each branch sets both visibilities because a recycled row may have had the title or
            // subtitle shown or hidden for a different header.
            if (length >= 3) {
                lblListHeader.setText(label[0]);
                headingTitle.setVisibility(View.VISIBLE);
                headingTitle.setText(label[1]);
                headingSubtitle.setVisibility(View.VISIBLE);
                headingSubtitle.setText(label[2]);
            } else if (length >= 2) {
                lblListHeader.setText(label[0]);
                headingTitle.setVisibility(View.VISIBLE);
                headingTitle.setText(label[1]);
                headingSubtitle.setVisibility(View.GONE);
            } else if (length >= 1) {
                lblListHeader.setText(label[0]);
                headingTitle.setVisibility(View.GONE);
                headingSubtitle.setVisibility(View.GONE);
            } else {
                lblListHeader.setText(headerItem.getMenuItemLabel());
                headingTitle.setVisibility(View.GONE);
                headingSubtitle.setVisibility(View.GONE);
            }
        } else {
            lblListHeader.setText(headerItem.getMenuItemLabel());
            headingTitle.setVisibility(View.GONE);
            headingSubtitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * used to reset the data in {@code MapExpandableListAdapter} listview.
     *
     * @param listDataChild
     */
    public void setListDataChild(Map<String, List<FloorListItem>> listDataChild) {
        // Replaces the reference only; getChild and getChildrenCount read the new map from their
        // next call.
        this.mListDataChild = listDataChild;
    }

    /**
     * used to reset the data in {@code MapExpandableListAdapter} listview.
     *
     * @param listDataHeader
     */
    public void setListDataHeader(List<FloorListItem> listDataHeader) {
        this.mListDataHeader = listDataHeader;
    }
}
