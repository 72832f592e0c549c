/*
 * Builds the home tab: a header with the current city's cover image and label shortcuts, above a
 * list of editor groups, daily cards, notes and a local-restaurant block. init() loads cached and
 * network recommendations and asks LbsController for a location. Results arrive through
 * onSuccess/onFail and handleDataRequestTaskMessage, which chain requests: geocoding result, then
 * city id, then city info, then local restaurants. Each step feeds shared fields (recommends,
 * locList, cityModelItem, cityId) that initContents, initLableView and the adapters read. The city
 * id is stored under "homeID" and decides whether a located city replaces the saved one directly
 * or after a confirmation dialog.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellalor.android.R;
import com.mellalor.android.activity.YuweiBaseFragment;
import com.mellalor.android.city.NewCityActivity;
import com.mellalor.android.common.Common;
import com.mellalor.android.lbs.LbsCitySelectActivity;
import com.mellalor.android.lbs.LbsController;
import com.mellalor.android.list.ListSearchActivity;
import com.mellalor.android.model.CityLocationRequestModel;
import com.mellalor.android.model.HomeCityInfoRequestModel;
import com.mellalor.android.model.HomeCityRequestModel;
import com.mellalor.android.model.Item.ADModelItem;
import com.mellalor.android.model.Item.HomeCItyInfoModelItem;
import com.mellalor.android.model.Item.HomeNoteModelItem;
import com.mellalor.android.model.Item.HomePageDailyModelItem;
import com.mellalor.android.model.Item.HomePageRecommendModelItem;
import com.mellalor.android.model.Item.LabelModelItem;
import com.mellalor.android.model.Item.RecommendModelItem;
import com.mellalor.android.model.LocationRequestModel;
import com.mellalor.android.model.RecommendRequestModel;
import com.mellalor.android.request.CacheRequestTask;
import com.mellalor.android.search.SearchActivity;
import com.mellalor.android.ui.MyHorizontalScrollView;
import com.mellalor.android.ui.TextView;
import com.mellalor.android.ui.XListView;
import com.mellalor.android.ui.YWFlipperView;
import com.mellalor.android.utils.UrlConnect;
import com.mellalor.android.yuwei_sdk.base.common.YWCommon;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;
import com.mellalor.android.yuwei_sdk.base.utils.ConfigUtility;
import com.mellalor.android.yuwei_sdk.base.utils.DPIUtil;
import com.mellalor.android.yuwei_sdk.base.utils.DateTimeUtils;
import com.mellalor.android.yuwei_sdk.base.utils.FileUtils;
import com.mellalor.android.yuwei_sdk.base.utils.MobClickEventUtils;
import com.mellalor.android.yuwei_sdk.base.utils.YWLog;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment registered as the GeoListener of LbsController, so the location lookup started in
 * initLocation reports back through onSuccess or onFail on this instance.
 */
public class LocalFragment extends YuweiBaseFragment implements LbsController.GeoListener {
    private View homeHeader;

    private RelativeLayout cityNameLayout;
    private TextView cityName;

    /**
     * Lazily creates one shared instance kept in a static field; releaseResource clears that
     * field, so the next call after it builds a fresh fragment.
     */
    public static LocalFragment getInstance() {
        if (mHomeFragment == null) {
            mHomeFragment = new LocalFragment();
        }
        return mHomeFragment;
    }

    /**
     * Holder for the shared instance returned by getInstance and cleared by releaseResource.
     */
    private static LocalFragment mHomeFragment;

    private XListView homePageContents;
    private RecomendAdapter recommendAdapter;
    private LocalFragment.HorizontalScrollViewAdapter shotAdapter;

    private View searchBtn;
    private MyHorizontalScrollView mHorizontalScrollView;
    private YWFlipperView ywFlipperView;
    private ViewPager themeView;

    LinearLayout ovalLayout;
    /**
     * Set once the label strip's peek animation has been scheduled; onResume resets it so the
     * animation plays again after the next city load.
     */
    private boolean showHomeScroll;
    /**
     * City id taken from the local-restaurant block's sub-items while rows are bound in getView;
     * its title row opens the city page only when this is non-empty.
     */
    private String cityId;


    /**
     * Clears the shared Common.isLocate flag, then starts a location lookup with this fragment as
     * listener; the third argument is passed as true.
     */
    public void initLocation() {
        Common.isLocate = false;
        LbsController.getInstance().getLocation(activity,this,true);
    }

    private LocationManager locationManager;
    private Location loc;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Resets per-session state and wires the header and list, in this order: flags and lists
     * first, then cached city info if an id is saved, then recommendation requests and the
     * location lookup, then the views. The requests are only issued here, so their callbacks
     * arrive after the views below are set up.
     */
    @Override
    protected void init() {
        // Re-arming once lets the next onSuccess be handled; isSet re-arms the one-time insertion
        // of the local block done in the location handler.
        once = true;
        // Picks one of the five bgColors entries and advances the static counter, so each new init
        // uses the next background; for example the third init sees _bgIndex 2 and gets
        // home_bg_title_2.
        index = _bgIndex % 5;
        _bgIndex++;
        this.isLoad = false;
        this.isLocate = false;
        recommends.clear();
        locList.clear();
        isSet = false;
        // Directory path under Common.PATH_HOME_CITY; saveDownloadInfoToFile writes a file also
        // named lastcity inside it.
        filePath = Common.PATH_HOME_CITY + "lastcity";
        // A saved city id shows cached city info right away; the network city info arrives later,
        // through the location chain in onSuccess.
        String cityID = ConfigUtility.getString("homeID", "");
        if (!TextUtils.isEmpty(cityID)) {
            requestCache(new HomeCityInfoRequestModel(
                    ConfigUtility.getString("homeID", "")));
        }
        // Recommendations are requested before location, so the local block is normally inserted
        // into an already built list by the location handler.
        getRecommendGroup();
        initLocation();


        // This is header;
        homeHeader = activity.getLayoutInflater().inflate(
                R.layout.home_page_header, null);

        // Row that holds label views when a city has fewer than five labels; initLableView and
        // onResume fill it.
        ovalLayout = (LinearLayout) homeHeader.findViewById(R.id.lessLabelLayout);

        cityName = (TextView) homeHeader.findViewById(R.id.homeLocation);
        // Until a city is loaded the header opens city selection with request code 101;
        // initLableView later replaces this listener with one that opens the city page.
        homeHeader.findViewById(R.id.homeViewThemeFlipperLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LbsCitySelectActivity.open(activity, 101);
            }
        });
        // Starting position of the search box: centred and 39dp above the header bottom;
        // initLableView moves it to 12dp once a city is loaded.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        /**
         * 把包容子控件的布局设为居中
         */
        lp2.setMargins(0, 0, 0, DPIUtil.dip2px(39f));
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        homeHeader.findViewById(R.id.home_search_layout).setLayoutParams(lp2);


        cityNameLayout = (RelativeLayout) homeHeader.findViewById(R.id.home_dingwei_layout);
        homeHeader.findViewById(R.id.home_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.open(activity);
            }
        });
        homeHeader.findViewById(R.id.home_image_view).setBackgroundResource(R.drawable.home_page_default);
        // Header height before a city is loaded is 256dp; initLableView raises it to 312dp.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(256f));

        homeHeader.findViewById(R.id.homeViewThemeFlipperLayout).setLayoutParams(rp);
        view.findViewById(R.id.findPageTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.open(activity);
            }
        });

        // XListView is a project list class; the flag set below is only passed through to it.
        homePageContents = (XListView) view.findViewById(R.id.homePageContents);
        /**
         * For ScrollView
         */
        homePageContents.setHandleMeasure(true);
        // Only onScroll acts here: it shows, fades or hides the floating title bar (findPageTitle)
        // depending on how far the list has scrolled.
        homePageContents.setXScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View v) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                /**
                 * 把包容子控件的布局设为居中
                 */
                lp2.setMargins(0, 0, 0, DPIUtil.dip2px(39f));
                lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                /**
                 * 把包容子控件的布局设为居中
                 */
                lp3.setMargins(0, 0, 0, DPIUtil.dip2px(12f));
                lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Row 0 first means the list is at the top, so the title bar is hidden.
                if (firstVisibleItem == 0) {
                    view.findViewById(R.id.findPageTitle).setVisibility(View.GONE);
                } else if (firstVisibleItem == 1) {
                    // At row 1 the scrolled distance y is the negated top offset of the first
                    // visible child, so it grows as the user scrolls down.
                    int y = -v.getChildAt(0).getTop();
                    /**
                     * 判断移动了多少
                     */
                    if (DPIUtil.dip2px(217f) >= y && y >= DPIUtil.dip2px(189f)) {
                        view.findViewById(R.id.findPageTitle).setVisibility(View.VISIBLE);
                        // Between the 189dp and 217dp marks the alpha grows with y over a 42dp
                        // divisor and is truncated to int. If dip2px(x) returned 3x, the marks
                        // would be 567 and 651 px; y = 609 gives 220*42/126 = 73, and y = 651
                        // gives 146. Above the top mark the alpha is fixed at 220.
                        view.findViewById(R.id.findPageTitle).setBackgroundColor(Color.argb((int) (220 * (y
                                - DPIUtil.dip2px(189f)) / Float.valueOf(DPIUtil.dip2px(42f))), 16, 16, 16));

                    } else if (y > DPIUtil.dip2px(217f)) {
                        view.findViewById(R.id.findPageTitle).setBackgroundColor(Color.argb(220, 16, 16, 16));

                    } else if (y < DPIUtil.dip2px(189f)) {

                        view.findViewById(R.id.findPageTitle).setVisibility(View.GONE);

                    }


                } else if (firstVisibleItem > 1) {
                    // Past row 1 the title bar stays fully shown at alpha 220 over the same dark
                    // grey.
                    view.findViewById(R.id.findPageTitle).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.findPageTitle).setBackgroundColor(Color.argb(220, 16, 16, 16));

                }
            }
        });
        // Pull-to-refresh is disabled here, so onRefresh, which calls refreshData, only runs if
        // the list itself triggers it.
        homePageContents.setPullRefreshEnable(false);

        // The header is added before any adapter is set; initContents sets the adapter later, when
        // recommendations arrive.
        homePageContents.addHeaderView(homeHeader);

        homePageContents.setPullLoadEnable(false);
        // onRefresh re-requests recommendations from the network; when that request finishes or
        // fails, requestBack stops the refresh indicator.
        homePageContents.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Scrolling label strip used when the city has five or more labels; its adapter is built
        // in initLableView.
        mHorizontalScrollView = (MyHorizontalScrollView) homeHeader
                .findViewById(R.id.id_horizontalScrollView);

        mHorizontalScrollView
                .setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
                    @Override
                    public void onCurrentImgChanged(int position,
                                                    View viewIndicator) {

                    }
                });

        // Positions index into shots, which initLableView fills with the city's labels before
        // binding the strip.
        mHorizontalScrollView
                .setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        LabelModelItem modelItem = (LabelModelItem) shots
                                .get(position);
                        UrlConnect.parseUrl(activity, modelItem.getUrl());
                    }
                });


        // The search card logs the "re_sc" event before opening search; the other search entries
        // open it without logging.
        View searchCardView = view.findViewById(R.id.search_text);
        searchCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickEventUtils.addEvent(activity,  "re_sc",  null);
                SearchActivity.open(activity);
            }
        });


    }

    /**
     * Network-only reload, unlike getRecommendGroup, which also reads the cache.
     */
    private void refreshData() {
        request(new RecommendRequestModel());
    }

    /**
     * Issues a cache read and a network request for the same model; both results go through
     * handleDataRequestTaskMessage, so initContents can run twice and the network result replaces
     * the cached one.
     */
    private void getRecommendGroup() {
        requestCache(new RecommendRequestModel());
        request(new RecommendRequestModel());
    }

    /**
     * Fills the geocoding URL template: "{$1}" takes latitude and "{$2}" longitude, so 31.2 and
     * 121.5 replace those tokens as "31.2" and "121.5". The result is handled in the
     * CityLocationRequestModel branch.
     */
    private void getLocation() {
        String url = Common._BasicParams.getGeocoding_url().replace("{$1}", String.valueOf(latitude)).replace("{$2}", String.valueOf(longitude));
        request(new CityLocationRequestModel(url));
    }

    /**
     * Row list for the main list; RecomendAdapter holds this same list object, so clearing or
     * refilling it changes what the adapter shows.
     */
    private ArrayList<JsonModelItem> recommends = new ArrayList<JsonModelItem>();
    /**
     * Labels shown in the scroll strip; HorizontalScrollViewAdapter holds this same list and its
     * click listener indexes into it.
     */
    private ArrayList<JsonModelItem> shots = new ArrayList<JsonModelItem>();

    private int count = 1;
    private boolean isLoad = false;

    private double latitude = 0.00;
    private double longitude = 0.00;
    /**
     * True once the local block has been inserted after the first row by the location handler;
     * init resets it.
     */
    private boolean isSet = false;
    private boolean isScaled = false;

    /**
     * Local restaurants for the current city; the location handler fills it and initContents adds
     * it as a block at the end when it is non-empty.
     */
    private ArrayList<RecommendModelItem> locList = new ArrayList<RecommendModelItem>();

    private ArrayList<JsonModelItem> lableList = new ArrayList<JsonModelItem>();

    private boolean isLocate = false;
    private boolean isChange = false;

    /**
     * Rebuilds recommends from a parsed response in a fixed order: all home items of every
     * "editor" group, then the card of every "daily" group, then the local block if locList has
     * entries. Null or empty input returns early and leaves the current rows in place.
     */
    private void initContents(ArrayList<JsonModelItem> data) {
        if (data == null || data.size() <= 0) {
            return;
        }

        // Every element is cast to HomePageRecommendModelItem; any other type throws, and the
        // caller's try block catches it.
        recommends.clear();
        for (int i = 0; i < data.size(); i++) {
            HomePageRecommendModelItem item = (HomePageRecommendModelItem) data
                    .get(i);
            if (item.getType().equals("editor")) {
                recommends.addAll(item.getHomeItems());
            }
        }


        // A second pass keeps daily cards after all editor items, whatever order the groups come
        // in; for groups [daily, editor(3 items)] the rows are 3 editor items, then 1 daily card.
        for (int i = 0; i < data.size(); i++) {
            HomePageRecommendModelItem item = (HomePageRecommendModelItem) data
                    .get(i);
            if (item.getType().equals("daily")) {
                recommends
                        .add(item.getDailyModelItem());
            }
        }


        // The block is built with the same title string getView compares against to show the arrow
        // and route clicks, so that literal must stay identical in all places.
        if (locList.size() != 0) {
            recommends.add(new HomePageRecommendModelItem("bc", "当地必去餐厅", "生活在这座城市，这些餐厅你去过吗？", locList, true));
        }

        // The adapter is created once and bound to recommends; later calls only notify and set the
        // adapter again, because the list object is shared.
        if (recommendAdapter == null) {
            if(YWCommon.DEBUG) YWLog.d("HomeFragmentNew", "initContents recommends = " + recommends.size());
            recommendAdapter = new RecomendAdapter(activity, recommends);
            int[] locations = new int[2];
            titleView.getLocationOnScreen(locations);
            recommendAdapter.notifyDataSetChanged();
            homePageContents.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.notifyDataSetChanged();
            homePageContents.setAdapter(recommendAdapter);
        }

    }

    /**
     * Resolves a view id by its resource name, which lets getView reach numbered views such as
     * "homePageItemImage1"; Resources.getIdentifier returns 0 when no such id exists.
     */
    private int getIdentifier(String idName) {
        return activity.getResources().getIdentifier(idName, "id",
                activity.getPackageName());
    }

    /**
     * Stops the list's refresh indicator; called after non-cache results and failures.
     */
    private void requestBack() {
        homePageContents.stopRefresh();
    }

    /**
     * Adapter for the main list that picks one of three layouts by the row item's class: a group
     * of up to three images, a note, or a daily card. Each bound view is tagged with its item so a
     * recycled view is reused only for a row of the same class.
     */
    public class RecomendAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public RecomendAdapter(Context context, ArrayList<JsonModelItem> data) {
            mContext = context;

            mInflater = LayoutInflater.from(context);
            mDatas = data;
        }

        private ArrayList<JsonModelItem> mDatas;

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Three images per row with 11dp outer padding and 19dp margins on each side; getView
         * derives each image width from these.
         */
        public static final int IMAGE_ROW_COUNT = 3;
        public static final int IMAGE_PADING = 11;
        public static final int IMAGE_MARGIN = 19;


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = null;

            // Screen width minus twice the padding and twice the margin, split three ways. With a
            // 1080px screen, if dip2px(11) is 33 and dip2px(19) is 57: (1080 - 66 - 114) / 3 =
            // 300px.
            final int imageWidth = (Common._ScreenWidth - DPIUtil.dip2px(IMAGE_PADING) * 2 - DPIUtil.dip2px(RecomendAdapter.IMAGE_MARGIN) * 2) / IMAGE_ROW_COUNT;

            // A recycled view is kept only if its tag has the same class as this row, because each
            // class uses a different layout; otherwise a new layout is inflated.
            if (mDatas.get(position) instanceof HomePageRecommendModelItem) {
                if (convertView == null) {
                    itemView = mInflater.inflate(R.layout.homepage_item, null);
                } else {
                    if (!(convertView.getTag() instanceof HomePageRecommendModelItem)) {
                        itemView = mInflater.inflate(R.layout.homepage_item, null);
                    } else {
                        itemView = convertView;
                    }
                }

                // recommends is the same list as mDatas, so this reads the same element that was
                // type-checked above.
                final HomePageRecommendModelItem recommend = (HomePageRecommendModelItem) recommends
                        .get(position);

                final RelativeLayout homePageItemImages = (RelativeLayout) itemView.findViewById(R.id.homePageItemImages);

                final View homePageItemTitleLayout = itemView.findViewById(R.id.homePageItemTitleLayout);
                // Only group items flagged as first show the title row; the right arrow appears
                // only on the local block, the one title that routes to the city page.
                if (recommend.isFirst()) {
                    if (recommend.getTitle().equals("当地必去餐厅")) {
                        itemView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);

                    } else {
                        itemView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
                    }

                    final TextView title = (TextView) itemView.findViewById(R.id.homePageItemTitle);
                    final TextView subtitle = (TextView) itemView.findViewById(R.id.homePageItemSubtitle);
                    title.setText(recommend.getTitle());
                    subtitle.setText(recommend.getSubtitle());
                    homePageItemTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    homePageItemTitleLayout.setVisibility(View.GONE);
                }
                homePageItemTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recommend.getTitle().equals("当地必去餐厅")) {
                            if (!TextUtils.isEmpty(cityId))
                                CityActivity.open(activity, cityId);
                        }

                    }
                });

                if(YWCommon.DEBUG)YWLog.d("HomeFragmentNew", "getView  = " + position);

                int itemCount = 0;
                // A null sub-item list throws and is caught, leaving itemCount 0, so all image
                // slots are hidden.
                try {
                    itemCount = recommend.getSubItems().size();
                } catch (Exception e) {

                }

                if(YWCommon.DEBUG)YWLog.d("HomeFragmentNew", "initContents itemCount = " + itemCount);

                RelativeLayout homePageItemImageLayout = null;
                WebImageView imageView = null;
                RelativeLayout homeImageTextLayout = null;

                // Slots are numbered from 1 in the layout ids and matched to sub-items from index
                // 0; with 2 sub-items and 3 slots, slot 3 is hidden.
                int size = homePageItemImages.getChildCount();
                for (int k = 0; k < size; k++) {
                    homePageItemImageLayout = (RelativeLayout) itemView.findViewById(getIdentifier("homePageItemImageLayout" + (k + 1)));
                    imageView = (WebImageView) itemView.findViewById(getIdentifier("homePageItemImage" + (k + 1)));
                    if (itemCount <= k) {
                        homePageItemImageLayout.setVisibility(View.GONE);
                    } else {
                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) homePageItemImageLayout.getLayoutParams();
                        lp.width = imageWidth;
                        final RecommendModelItem subItem = recommend.getSubItems().get(k);
                        if (recommend.getTitle().equals("当地必去餐厅")) {
                            // Each bound sub-item of the local block overwrites cityId, so the
                            // last shown sub-item's city id is the one the title click uses.
                            cityId = subItem.getCityid();
                        }
                        homeImageTextLayout = (RelativeLayout) itemView.findViewById(getIdentifier("HomeImageText" + (k + 1)));
                        final TextView imageTitle = (TextView) homeImageTextLayout.findViewById(getIdentifier("HomeItemTitle" + (k + 1)));
                        imageTitle.setText(subItem.getTitle());
                        imageView.setTag(titleView);
                        imageView.setImageUrl(subItem.getCover());
                        // Clicks log one of two events before following the item URL: the local
                        // block sends city and restaurant ids, and other groups send type "0" when
                        // the URL's authority is "country" and "1" otherwise.
                        homePageItemImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                if (recommend.getTitle().equals("当地必去餐厅")) {
                                    params.put("cid", subItem.getCityid());
                                    params.put("rid", subItem.getId());
                                    MobClickEventUtils.addEvent(activity,  "re_lc", params);
                                } else {
                                    Uri uri = Uri.parse(subItem.getUrl());
                                    params.put("type", uri.getAuthority().equals("country") ? "0" : "1");
                                    MobClickEventUtils.addEvent(activity,  "re_hmc", params);
                                }



                                UrlConnect.parseUrl(activity, subItem.getUrl());
                            }
                        });
                    }
                }
                // The tag is what the class check above uses when this view is recycled.
                itemView.setTag(recommend);
            } else if (mDatas.get(position) instanceof HomeNoteModelItem) {
                if (convertView == null) {
                    itemView = mInflater.inflate(R.layout.home_note_item, null);
                } else {
                    if (!(convertView.getTag() instanceof HomeNoteModelItem)) {
                        itemView = mInflater.inflate(R.layout.home_note_item, null);
                    } else {
                        itemView = convertView;
                    }
                }


                final RelativeLayout titleLayout = (RelativeLayout) itemView.findViewById(R.id.homeNoteItemTitleLayout);
                final HomeNoteModelItem note = (HomeNoteModelItem) recommends
                        .get(position);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("yw_id", note.getId());
                        MobClickEventUtils.addEvent(activity,  "re_nc", params);

                        UrlConnect.parseUrl(activity,
                                note.getUrl());

                    }
                });
                if (note.getIsFirst()) {
                    TextView title = (TextView) titleLayout.findViewById(R.id.homePageNoteTitle);
                    TextView subtitle = (TextView) titleLayout.findViewById(R.id.homePageNoteSubtitle);
                    title.setText(note.getTitle());
                    subtitle.setText(note.getSubtitle());
                    titleLayout.setVisibility(View.VISIBLE);

                    itemView.findViewById(R.id.homeDivider).setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                    itemView.findViewById(R.id.homeDivider).setVisibility(View.GONE);

                }

                TextView NoteName = (TextView) itemView.findViewById(R.id.NoteName);
                TextView NoteRestName = (TextView) itemView.findViewById(R.id.NoteRestName);
                TextView NoteCityName = (TextView) itemView.findViewById(R.id.NoteCityName);
                TextView NoteDate = (TextView) itemView.findViewById(R.id.NoteDate);
                TextView NoteAruther = (TextView) itemView.findViewById(R.id.NoteAruther);
                TextView likeNum = (TextView) itemView.findViewById(R.id.likeNum);
                TextView favNum = (TextView) itemView.findViewById(R.id.favNum);
                TextView authorLv = (TextView) itemView.findViewById(R.id.authorLv);

                WebImageView NoteItemImage = (WebImageView) itemView.findViewById(R.id.homeNoteItemImage);
                WebImageView authorHeader = (WebImageView) itemView.findViewById(R.id.authorHeader);
                WebImageView authorHeader1 = (WebImageView) itemView.findViewById(R.id.authorHeader1);
                authorHeader1.setBackgroundColor(getResources().getColor(R.color.white));

                NoteItemImage.setImageUrl(note.getCover());
                authorHeader.setImageUrl(note.getUserheader());
                // The note's date is parsed as a long and passed to DateTimeUtils for display
                // text.
                NoteDate.setText(DateTimeUtils.getDate(Long.valueOf(note.getDate())));
                NoteName.setText(note.getName());

                // The city icon and text are set or cleared in both branches, so a recycled view
                // does not show a previous note's city.
                if (!TextUtils.isEmpty(note.getCity())) {
                    ((ImageView) itemView.findViewById(R.id.NoteCityNameImage)).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.NoteCityName)).setText(note.getCity());

                } else {
                    ((TextView) itemView.findViewById(R.id.NoteCityName)).setText("");
                    ((ImageView) itemView.findViewById(R.id.NoteCityNameImage)).setVisibility(View.GONE);
                }


                // The level is shown with an "LV" prefix, so level 3 displays as "LV3".
                authorLv.setText("LV" + String.valueOf(note.getLevel()));
                authorLv.setVisibility(View.VISIBLE);

                // The restaurant name is hidden when empty; its text is only set when one exists.
                if (!TextUtils.isEmpty(note.getRest())) {
                    itemView.findViewById(R.id.NoteRestName).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.NoteRestName)).setText(note.getRest());
                } else {
                    itemView.findViewById(R.id.NoteRestName).setVisibility(View.GONE);

                }
                NoteAruther.setText(note.getUsername());
                favNum.setText(note.getFav());
                likeNum.setText(note.getVote());

                itemView.setTag(note);
            } else if (mDatas.get(position) instanceof HomePageDailyModelItem) {
                if (convertView == null) {
                    itemView = mInflater.inflate(R.layout.hoem_daily_item, null);
                } else {
                    if (!(convertView.getTag() instanceof HomePageDailyModelItem)) {
                        itemView = mInflater.inflate(R.layout.hoem_daily_item, null);
                    } else {
                        itemView = convertView;
                    }
                }


                final HomePageDailyModelItem add = (HomePageDailyModelItem) recommends
                        .get(position);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlConnect.parseUrl(activity, add.getContent().getUrl());
                    }
                });

                // The three theme buttons send the same value, 1, 2 or 3, to both the "re_cc"
                // event and ThemeActivity.open, so the logged type always matches the theme
                // opened.
                itemView.findViewById(R.id.change_miqilin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("type", String.valueOf(1));
                        MobClickEventUtils.addEvent(activity,  "re_cc", params);
                        ThemeActivity.open(activity, 1);
                    }
                });

                itemView.findViewById(R.id.change_zhongcan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("type", String.valueOf(2));
                        MobClickEventUtils.addEvent(activity,  "re_cc", params);
                        ThemeActivity.open(activity, 2);
                    }
                });

                itemView.findViewById(R.id.change_coffee).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("type", String.valueOf(3));
                        MobClickEventUtils.addEvent(activity,  "re_cc", params);
                        ThemeActivity.open(activity, 3);
                    }
                });

                // The list button logs "re_cet" without parameters and opens list search instead
                // of a theme.
                itemView.findViewById(R.id.change_qingdan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobClickEventUtils.addEvent(activity,  "re_cet",  null);
                        ListSearchActivity.open(activity);
                    }
                });
                TextView title = (TextView) itemView.findViewById(R.id.homePageItemTitle);
                TextView subtitle = (TextView) itemView.findViewById(R.id.homePageItemSubtitle);
                WebImageView citizenItemImages = (WebImageView) itemView.findViewById(R.id.homePageItemImages);
                title.setText(add.getTitle());
                subtitle.setText(add.getSubtitle());

                citizenItemImages.setImageUrl(add.getContent().getImg());
                itemView.setTag(add);
            }
            return itemView;
        }

    }

    /**
     * Lets onSuccess act once per init; init sets it back to true.
     */
    private boolean once = true;


    /**
     * Handles a located city once per init. With no saved city it loads the located one. If a
     * different city is saved, a dialog asks before loading the located one; if the same city is
     * saved, it reloads it directly. The city info result then updates the header, saves the id
     * and fetches local restaurants.
     */
    @Override
    public void onSuccess(HomeCityRequestModel location) {
        if (once) {
            once = false;
        } else {
            return;
        }

        // Unlike init, this read passes no default, so an unset key goes through
        // TextUtils.isEmpty.
        String cityID = ConfigUtility.getString("homeID");
        if (TextUtils.isEmpty(cityID)) {
            request(new HomeCityInfoRequestModel(location.getId()));
        } else {
            if (!location.getId().equals(cityID)) {

                // From API 11 the two-argument AlertDialog.Builder constructor applies the device
                // default light theme; older systems use the plain builder. Both dialogs ask the
                // same question and load the same city on confirm; cancel only closes the dialog.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提醒您")
                            .setMessage("系统定位您在" + location.getName() + "," + "需要切换至" + location.getName() + "吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request(new HomeCityInfoRequestModel(location.getId()));
                                }
                            }).setNegativeButton("取消", null);
                    builder.show();
                }
                else{
                AlertDialog.Builder builder  = new AlertDialog.Builder(activity).setTitle("提醒您")
                    .setMessage("系统定位您在" + location.getName() + "," + "需要切换至" + location.getName() + "吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(new HomeCityInfoRequestModel(location.getId()));
                        }
                    }).setNegativeButton("取消", null);
                    builder.show();
                }

            } else
                request(new HomeCityInfoRequestModel(location.getId()));

        }
    }

    /**
     * Applies the background chosen by index in init to the header image.
     */
    public void initHomeTitleImage() {
        homeHeader.findViewById(R.id.home_image_view).setBackgroundResource(bgColors[index]);
    }

    /**
     * Five header backgrounds; the modulo 5 in init keeps index within this array.
     */
    private int[] bgColors = {R.drawable.home_bg_title, R.drawable.home_bg_title_1, R.drawable.home_bg_title_2, R.drawable.home_bg_title_3, R.drawable.home_bg_title_4};
    /**
     * Shared by all instances and never reset, so the background keeps cycling across new
     * fragments.
     */
    private static int _bgIndex;
    private int index;

    /**
     * Dispatches each finished request by its model's class and chains the next request: geocoding
     * result, then city id, then city info, then local restaurants, with recommendations handled
     * on their own. Parse errors are caught per branch and printed.
     */
    @Override
    protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
        // Request type read once up front; the city info branch saves the city only when it is not
        // 2.
        final int type = task.getRequestType();
        // Cache tasks leave the refresh indicator running, so the network result that follows the
        // cache read in getRecommendGroup is the one that stops it.
        if (task.getModel() instanceof RecommendRequestModel) {
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS:

                    if(YWCommon.DEBUG)YWLog.d("dd", "RecommendRequestModel -->>getResponse = "
                            + new String(task.getResponse()));
                    RecommendRequestModel model = (RecommendRequestModel) task.getModel();

                    try {
                        // Bytes are decoded as UTF-8 for parsing; the debug log above decodes with
                        // the platform default charset.
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        ArrayList<JsonModelItem> data = new ArrayList<JsonModelItem>();
                        data.addAll(model.getModelItemList());
                        initContents(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!(task instanceof CacheRequestTask))
                        requestBack();
                    break;
                case DataRequestTask.STATUS_FAIL:

                    if (!(task instanceof CacheRequestTask))
                        requestBack();
                    break;
                // Status 4 stops the refresh indicator whether or not the task is a cache
                // task.
                case 4:
                    requestBack();
                    break;
            }
        } else if (task.getModel() instanceof LocationRequestModel) {
            // Refills locList for the current city, then inserts the local block as the second row
            // once per init, but only if rows already exist.
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS:

                    if(YWCommon.DEBUG)YWLog.d("dd", "RecommendRequestModel -->>getResponse = "
                            + new String(task.getResponse()));
                    LocationRequestModel model = (LocationRequestModel) task.getModel();

                    try {
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        // locList is refilled with this city's items; initContents also reads
                        // it. A later initContents call rebuilds the list with this block placed
                        // after the daily items instead of after the first item.
                        locList.clear();
                        for (JsonModelItem item : model.getModelItemList()) {
                            locList.add((RecommendModelItem) item);
                        }


                        // Example: with rows [A, B, C] and isSet false, the rows become [A, local,
                        // B, C] and isSet is set; later results for this init only refill locList.
                        if (recommends.size() != 0 && !isSet) {
                            ArrayList<JsonModelItem> m = new ArrayList<JsonModelItem>();
                            m.addAll(recommends);
                            recommends.clear();
                            recommends.add(m.get(0));
                            recommends.add(new HomePageRecommendModelItem("bc", "当地必去餐厅", "生活在这座城市，这些餐厅你去过吗？", locList, true));
                            m.remove(0);
                            recommends.addAll(m);
                            recommendAdapter.notifyDataSetChanged();

                            isSet = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!(task instanceof CacheRequestTask))
                        requestBack();
                    break;
                case DataRequestTask.STATUS_FAIL:

                    if (!(task instanceof CacheRequestTask))
                        requestBack();
                    break;
                case 4:
                    requestBack();
                    break;
            }
        } else if (task.getModel() instanceof CityLocationRequestModel) {
            // Only success is handled: the geocoder's parsed string is taken as an id and sent on
            // as a HomeCityRequestModel.
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS:

                    if(YWCommon.DEBUG)YWLog.d("dd", "RecommendRequestModel -->>getResponse = "
                            + new String(task.getResponse()));
                    CityLocationRequestModel model = (CityLocationRequestModel) task.getModel();
                    try {
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        String id = model.getJsonStr();

                        request(new HomeCityRequestModel(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        } else if (task.getModel() instanceof HomeCityRequestModel) {
            // Success requests city info for the id parsed from the response; failures are not
            // handled in this branch.
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS:

                    if(YWCommon.DEBUG)YWLog.d("dd", "RecommendRequestModel -->>getResponse = "
                            + new String(task.getResponse()));
                    HomeCityRequestModel model = (HomeCityRequestModel) task.getModel();
                    try {
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        if (model != null) {
                            request(new HomeCityInfoRequestModel(model.getId()));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        } else if (task.getModel() instanceof HomeCityInfoRequestModel) {
            // Only the first parsed item is used; an empty list throws, and the exception is
            // caught below.
            switch (status) {
                case DataRequestTask.STATUS_SUCCESS:

                    if(YWCommon.DEBUG)YWLog.d("dd", "RecommendRequestModel -->>getResponse = "
                            + new String(task.getResponse()));
                    HomeCityInfoRequestModel model = (HomeCityInfoRequestModel) task.getModel();
                    try {
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        cityModelItem = (HomeCItyInfoModelItem) model.getModelItemList().get(0);

                        if (cityModelItem != null) {
                            initLableView();
                            // The header is redrawn for every result. Saving the id and name and
                            // fetching local restaurants happen only when the type is not 2, so
                            // only those results change the saved city.
                            if (type != 2) {
                                ConfigUtility.putString("homeID", cityModelItem.getId());
                                ConfigUtility.putString("homeName", cityModelItem.getName());
                                request(new LocationRequestModel(cityModelItem.getId()));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


    /**
     * Set in init; directory for the file written by saveDownloadInfoToFile.
     */
    private String filePath;

    /**
     * Writes the current city's JSON to filePath/lastcity on a new thread. cityModelItem is read
     * when the thread runs, not when it is started, so a later city load may change what is
     * written.
     */
    private void saveDownloadInfoToFile() {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {

                        FileUtils.writeTextToFile(new File(filePath, "lastcity"),
                                cityModelItem.getJson());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Last city info parsed from a HomeCityInfoRequestModel response; the header, label views and
     * onResume read it.
     */
    private HomeCItyInfoModelItem cityModelItem;

    /**
     * Message 0 rebuilds the header labels on the Looper of the thread that constructed the
     * fragment; no-argument Handler binds to that thread.
     */
    private Handler loadFromLocalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initLableView();
                    break;
            }

        }
    };


    /**
     * Redraws the header for cityModelItem: cover, city name, a click that opens the city page,
     * and labels. Fewer than five labels go into a static row; five or more go into the scroll
     * strip. Nothing happens while cityModelItem is null.
     */
    public void initLableView() {

        if (cityModelItem != null) {
            // "firstStartHome" is shared with onFail, so only the first of the two first-start
            // hints to run is ever shown.
            if (ConfigUtility.getBoolean("firstStartHome", true)) {

                homeHeader.findViewById(R.id.home_xinshou_dingwei).setVisibility(View.VISIBLE);
                homeHeader.findViewById(R.id.home_xinshou_dingwei).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        homeHeader.findViewById(R.id.home_xinshou_dingwei).setVisibility(View.GONE);
                    }
                });
                ConfigUtility.putBoolean("firstStartHome", false);
            } else {
                homeHeader.findViewById(R.id.home_xinshou_dingwei).setVisibility(View.GONE);
            }

            // A loaded city raises the header to 312dp and moves the search box to 12dp above the
            // bottom, from the 256dp and 39dp set in init.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(312f));
            homeHeader.findViewById(R.id.homeViewThemeFlipperLayout).setLayoutParams(rp);
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            /**
             * 把包容子控件的布局设为居中
             */
            rp2.setMargins(0, 0, 0, DPIUtil.dip2px(12f));
            rp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            homeHeader.findViewById(R.id.home_search_layout).setLayoutParams(rp2);

            isLoad = true;
            ((WebImageView) homeHeader.findViewById(R.id.home_image_view)).setImageUrl(cityModelItem.getCover());
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            ovalLayout.setVisibility(View.VISIBLE);
            cityNameLayout.setVisibility(View.VISIBLE);
            cityName.setText(cityModelItem.getName());
            // Replaces init's city-selection click; the city page opens with request code 101, so
            // its result is handled like a selection in onActivityResult.
            homeHeader.findViewById(R.id.homeViewThemeFlipperLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NewCityActivity.open(activity, cityModelItem.getId(), true, 101);
                }
            });


            // With fewer than five labels all fit on screen, so they are laid out as a static row
            // 74dp above the bottom and the scroll strip is hidden.
            if (cityModelItem.getLabelList().size() < 5) {
                mHorizontalScrollView.setVisibility(View.GONE);
                ovalLayout.removeAllViews();

                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                /**
                 * 把包容子控件的布局设为居中
                 */
                lp1.setMargins(0, 0, 0, DPIUtil.dip2px(74f));
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ovalLayout.setLayoutParams(lp1);
                ovalLayout.setVisibility(View.VISIBLE);
                // Each label gets a fresh view; every view after the first is offset 33dp to the
                // left, so three labels give three views with two gaps.
                for (int i = 0; i < cityModelItem.getLabelList().size(); i++) {
                    View view = activity.getLayoutInflater().inflate(R.layout.shot_item, null);
                    final WebImageView iv = ((WebImageView) view
                            .findViewById(R.id.shotItemImage1));
                    final TextView tv = ((TextView) view.findViewById(R.id.shot_title));
                    final LabelModelItem item = (LabelModelItem) cityModelItem.getLabelList().get(i);
                    updateImageIcon(item.getLabelid(), iv, item.getLabelimg());
                    tv.setText(item.getLabelname());
                    if (i == 0) ovalLayout.addView(view);
                    else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DPIUtil.dip2px(33f), 0, 0, 0);
                        view.setLayoutParams(lp);
                        ovalLayout.addView(view);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UrlConnect.parseUrl(activity, item.getUrl());
                        }
                    });
                }

            } else {

                // Refills shots in place, so the existing adapter sees the new labels when
                // notified.
                shots.clear();
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                /**
                 * 把包容子控件的布局设为居中
                 */
                lp2.setMargins(0, 0, 0, DPIUtil.dip2px(74f));
                lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mHorizontalScrollView.setLayoutParams(lp2);
                mHorizontalScrollView.setVisibility(View.VISIBLE);
                ovalLayout.setVisibility(View.GONE);
                shots.addAll(cityModelItem.getLabelList());
                // The adapter is built and handed to the strip only once; later loads reuse it and
                // only notify.
                if (shotAdapter == null) {
                    if(YWCommon.DEBUG)YWLog.d("HomeFragmentNew", "initContents shots = " + shots.size());
                    shotAdapter = new HorizontalScrollViewAdapter(activity, shots);
                    mHorizontalScrollView.initDatas(shotAdapter);
                }

                shotAdapter.notifyDataSetChanged();
                // Unless already shown, the strip scrolls one cell (a fifth of the screen) right
                // after 2 s and back after 2.5 s, hinting that it scrolls.
                if (!showHomeScroll) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalScrollView.smoothScrollTo(Common._ScreenWidth / 5, 0);
                        }
                    }, 2000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalScrollView.smoothScrollTo(0, 0);
                        }
                    }, 2500);
                }
                showHomeScroll = true;

            }

        }
    }


    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    /**
     * Refreshes views when the fragment becomes visible: notifies the list, re-arms the label peek
     * animation, rebuilds the static label row if it was in use, and rebinds the scroll strip.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }

        showHomeScroll = false;
        // The static row is rebuilt only if it already has children, that is, the fewer-than-five
        // path filled it; it is rebuilt from cityModelItem with the same 33dp spacing.
        if (ovalLayout.getChildCount() != 0) {
            if (cityModelItem != null) {
                ovalLayout.removeAllViews();
                for (int i = 0; i < cityModelItem.getLabelList().size(); i++) {
                    View view = activity.getLayoutInflater().inflate(R.layout.shot_item, null);
                    final WebImageView iv = ((WebImageView) view
                            .findViewById(R.id.shotItemImage1));
                    final TextView tv = ((TextView) view.findViewById(R.id.shot_title));
                    final LabelModelItem item = (LabelModelItem) cityModelItem.getLabelList().get(i);
                    updateImageIcon(item.getLabelid(), iv, item.getLabelimg());
                    tv.setText(item.getLabelname());
                    if (i == 0) ovalLayout.addView(view);
                    else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DPIUtil.dip2px(33f), 0, 0, 0);
                        view.setLayoutParams(lp);
                        ovalLayout.addView(view);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UrlConnect.parseUrl(activity, item.getUrl());
                        }
                    });
                }
            }

        }

        // Rebinds the existing adapter to the strip, since the strip only takes data through
        // initDatas.
        if (shotAdapter != null) {
            mHorizontalScrollView.initDatas(shotAdapter);
        }
        if (ywFlipperView != null)
            ywFlipperView.onResume();
    }

    /**
     * Stops the flipper if one is set; onStop pauses it and onResume resumes it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ywFlipperView != null)
            ywFlipperView.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ywFlipperView != null)
            ywFlipperView.pause();
    }


    /**
     * Passes banner items to the flipper only when the list is non-empty, so an empty or null list
     * keeps the current banners.
     */
    private void initThemeView(ArrayList<ADModelItem> items) {
        if (items != null && items.size() > 0) {
            ywFlipperView.updata(items);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page;
    }

    /**
     * Drops the static reference so getInstance creates a new fragment next time.
     */
    @Override
    public void releaseResource() {
        mHomeFragment = null;
    }

    /**
     * Called when location fails. If no city is saved, it shows the default header image, makes
     * the header open city selection with code 101 and shows the no-location first-start hint
     * once. If a city is saved, nothing changes.
     */
    @Override
    public void onFail() {
        if (TextUtils.isEmpty(ConfigUtility.getString("homeID", ""))) {
            cityNameLayout.setVisibility(View.GONE);
            homeHeader.findViewById(R.id.home_image_view).setBackgroundResource(R.drawable.home_page_default);
            homeHeader.findViewById(R.id.homeViewThemeFlipperLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LbsCitySelectActivity.open(activity, 101);
                }
            });
            // This hint uses the same "firstStartHome" flag as the located-city hint, so whichever
            // path runs first sets the flag false for both.
            if (ConfigUtility.getBoolean("firstStartHome", true)) {

                homeHeader.findViewById(R.id.homexinshou_wudingwei).setVisibility(View.VISIBLE);
                homeHeader.findViewById(R.id.homexinshou_wudingwei).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        homeHeader.findViewById(R.id.homexinshou_wudingwei).setVisibility(View.GONE);
                    }
                });
                ConfigUtility.putBoolean("firstStartHome", false);
            } else {
                homeHeader.findViewById(R.id.homexinshou_wudingwei).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 loads the returned city's info as soon as any result carries data.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            request(new HomeCityInfoRequestModel(data.getStringExtra("cityId")));
        }
        // Code 101 comes from city selection and the city page; the city is reloaded only when the
        // result sets "ischange" to true.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {

            if (data.getBooleanExtra("ischange", false)) {
                request(new HomeCityInfoRequestModel(data.getStringExtra("cityId")));
            }
        }

    }


    /**
     * Adapter for the label scroll strip that binds shots; each cell is a fifth of the screen
     * wide, so five labels fill the width.
     */
    public class HorizontalScrollViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public HorizontalScrollViewAdapter(Context context, ArrayList<JsonModelItem> data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDatas = data;
        }

        private ArrayList<JsonModelItem> mDatas;

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position past the end yields null instead of throwing.
            if (position >= mDatas.size())
                return null;

            // Reuses the recycled cell when given; every field is rebound below, so no data
            // carries over.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.shot_item, parent,
                        false);
            }
            final WebImageView iv = ((WebImageView) convertView
                    .findViewById(R.id.shotItemImage1));
            final TextView tv = ((TextView) convertView.findViewById(R.id.shot_title));
            final LabelModelItem item = (LabelModelItem) mDatas.get(position);
            updateImageIcon(item.getLabelid(), iv, item.getLabelimg());
            tv.setText(item.getLabelname());

            // With a 1080px screen each cell is 216px wide, the same distance the peek animation
            // scrolls.
            int width = Common._ScreenWidth / 5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            return convertView;
        }

    }


    /**
     * Maps known label ids to bundled drawables and loads any other label from url. That fallback
     * casts iv to WebImageView, so callers must pass one. From API 21 the Resources.getDrawable
     * overload with a null theme is used.
     */
    public void updateImageIcon(String id, ImageView iv, String url) {
        // Ids are compared as strings, so a null id throws here.
        if (id.equals("1000")) {
            /**
             * 附近的餐厅
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.fujin, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.fujin));
        } else if (id.equals("10000")) {
            /**
             * 情侣约会
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.qinglv, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.qinglv));
        } else if (id.equals("10001")) {
            /**
             * 朋友聚餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.pengyou, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.pengyou));
        } else if (id.equals("10002")) {
            /**
             * 家庭聚餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.jiatingjucan, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.jiatingjucan));
        } else if (id.equals("10003")) {
            /**
             * 商务宴请
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.shangwu, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.shangwu));
        } else if (id.equals("10004")) {
            /**
             * 一人用餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.yirenmeishi, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.yirenmeishi));
        } else if (id.equals("10005")) {
            /**
             * 小吃快餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.xiaochikuaican, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.xiaochikuaican));
        } else if (id.equals("10008")) {
            /**
             * 西餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.xican, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.xican));
        } else if (id.equals("10105")) {
            /**
             * 当地菜
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.dangdicai, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.dangdicai));
        } else if (id.equals("10101")) {
            /**
             * 米其林
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.mql, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.mql));
        } else if (id.equals("10102")) {
            /**
             * 中餐
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.zc, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.zc));
        } else if (id.equals("10007")) {
            /**
             * 咖啡
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.kafei, null));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.kafei));
        } else {
            ((WebImageView) iv).setImageUrl(url);
        }


    }

    /**
     * Returns whether the GPS provider is enabled, read from the system LocationManager.
     */
    private boolean checkGPSEnable() {
        boolean state = false;
        if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            state = true;
        }
        return state;
    }
}
