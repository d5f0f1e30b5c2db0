/*
 * Lists the mansions held by the application as cards in a RecyclerView. A "fragment_type"
 * argument, read in onCreate, selects how the screen and its cards look. The view setup in
 * onViewCreated caches the host activity, finds the views and calls initScreen. initScreen builds
 * the icon helper and the adapter over the shared mansion list. Tapping a card in mansion mode
 * asks MansionSelectionActivity to open language selection for that mansion's id. The view holder
 * shows different card parts for mansion, language and tour types.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class MansionSelectionFragment extends Fragment{


    public static final String TAG = "MansionTourSelectionView";
    private RecyclerView recyclerView;
    /**
     * Set in onViewCreated and used for the back arrow, resource package lookup and navigation.
     */
    private Activity mContext;

    private int mFragmentType;
    private ArrayList<TMansion> mansionList;
    private TextView mNavigationHeader;
    private ImageView mBackArrow;
    private IconResourceHelper mIconResourceHelper;
    private FeatureConfiguration mFeatures;


    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mansion_selection_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which is the mansion type by the existing
            // comment below.
            mFragmentType = getArguments().getInt("fragment_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mNavigationHeader = (TextView) view.findViewById(R.id.screen_navigation_header);
        mBackArrow = (ImageView) view.findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow simply delegates to the activity's back handling.
                mContext.onBackPressed();
            }
        });
        initScreen();
    }

    /**
     * Must run after mContext and the views are set. It also creates mIconResourceHelper, which
     * onBindViewHolder needs.
     */
    public void initScreen(){
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        // The empty braces create an anonymous subclass of FeatureConfigurationImpl.
        mFeatures = new FeatureConfigurationImpl(getResources()) {};
        mansionList = ((SmartMansionApplication) (mContext.getApplicationContext())).getSmartMansionApp().getMansionArray();
        // The adapter keeps the same list object as mansionList, so card positions index both.
        ContentAdapter contentAdapter = new ContentAdapter(recyclerView.getContext(),mansionList,mFragmentType);
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // fragment type 0 is the mansion selection screen
        if(mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
            mNavigationHeader.setText(R.string.mansion_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps are acted on only in mansion mode. Other types ignore them.
     */
    public void onCardItemSelected(final int position){
        FileLog.d(TAG, "onCardItemSelected :" + position);
        if(mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS){
            goToSelectLanguages(position);
        }
    }

    private void goToSelectLanguages(int position) {
        if(mContext != null && MansionSelectionActivity.class.isInstance(mContext)){
            ((MansionSelectionActivity)mContext).goToSelectLanguages(mansionList.get(position).getMansionId(),false);
        }
    }


    public class ContentAdapter
            extends RecyclerView.Adapter<TourCardViewHolder> {

        private Context mContext;
        public ArrayList<TMansion> list;
        private int fragmentType;

        /**
         * Stores the list reference and the type. The type is handed to each new view holder.
         */
        private ContentAdapter(Context context, ArrayList<TMansion> data,int type) {
            mContext = context;
            list = data;
            fragmentType = type;

        }

        @Override
        public TourCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourCardViewHolder(LayoutInflater.from(parent.getContext()), parent,fragmentType);
        }

        @Override
        public void onBindViewHolder(final TourCardViewHolder holder, int position) {
            // Reads the holder's current adapter position instead of using the position parameter.
            final int pos = holder.getAdapterPosition();

            // The title is hidden when the item is missing or its name is empty.
            if(list != null && list.get(pos) != null && !TextUtils.isEmpty(list.get(pos).getName())){
                holder.title.setText(list.get(pos).getName());
                holder.title.setVisibility(View.VISIBLE);
            }else {
                holder.title.setVisibility(View.GONE);
            }

            if(list != null && list.get(pos) != null){
                holder.description.setText(list.get(pos).getIntroduction());
                holder.description.setVisibility(View.VISIBLE);
                // The card image is looked up from the mansion's image id through the fragment's
                // icon helper.
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(list.get(pos).getImageId()));
            }else{
                holder.description.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows any later shift in the
                    // list.
                    onCardItemSelected(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero cards.
            return list != null ? list.size(): 0;
        }

        public List<TMansion> getData() {
            return list;
        }


    }


    private class TourCardViewHolder extends RecyclerView.ViewHolder{
        private TextView title,description;
        private Button download;
        private ImageView image,languageImage;
        private LinearLayout downloadProgress;
        /**
         * Finds the card views once and applies the normal typeface to the text and button. The
         * type then only makes its own parts visible, and other parts keep their layout defaults,
         * except that the download progress is hidden for tours.
         */
        private TourCardViewHolder(LayoutInflater inflater,ViewGroup parent,int type) {
            super(inflater.inflate(R.layout.card_items, parent, false));
            title = (TextView) itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = (TextView) itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = (ImageView) itemView.findViewById(R.id.card_image);
            languageImage = (ImageView) itemView.findViewById(R.id.card_language_image);
            download = (Button) itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = (LinearLayout) itemView.findViewById(R.id.item_downloading_progress);


            // 0: mansion selection, 1: language selection, 2: tour download
            if(type == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS){
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            }else if(TourSelectionFragment.FRAGMENT_TYPE_LANGUAGES == type){
                languageImage.setVisibility(View.VISIBLE);
            }else if(TourSelectionFragment.FRAGMENT_TYPE_TOURS == type){
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }


        }
    }

}
