/*
 * Shows a four-tab video browser: the most popular videos for the region in
 * ConstantStrings.COUNTRY_CODE, trending and live lists reached through a grid of four category
 * buttons, and videos found on the device. A tab or button starts a Volley request to the YouTube
 * Data API. Gson parses the JSON into VideoInfo, and its items are appended to that tab's list.
 * loadNativeAds then fetches ads, and insertAdsToData interleaves them and hands the list to the
 * one shared adapter only if its tab is still selected. currentTab, the two grid flags and the key
 * index mCurrentApi are shared by every path. Taps start the floating player service or the
 * offline player.
 */
package lannotra.videotube.playing.fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import lannotra.videotube.playing.ConstantStrings;
import lannotra.videotube.playing.R;
import lannotra.videotube.playing.Util.MediaQuery;
import lannotra.videotube.playing.Util.PermissionUtils;
import lannotra.videotube.playing.adapter.VideosAdapter;
import lannotra.videotube.playing.model.Item;
import lannotra.videotube.playing.model.PlayListInfo;
import lannotra.videotube.playing.model.VideoInfo;
import lannotra.videotube.playing.model.VideoItem;
import lannotra.videotube.playing.model.VideoOfflineInfo;
import lannotra.videotube.playing.offlineplayer.FullScreenVideoPlayerActivity;
import lannotra.videotube.playing.player.YouTubePlayerService;
import lannotra.videotube.playing.views.CustomButton;
import lannotra.videotube.playing.views.CustomSwipeRefresh;
import lannotra.videotube.playing.volley.AppController;

/**
 * Create it through newInstance: onCreate reads the key list and the live playlists from the
 * arguments bundle that newInstance fills.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "HomeFragment";
    private VideosAdapter adapter;
    @BindView(R.id.headerTab)
    TabLayout headerTab;
    @BindView(R.id.listItemsView)
    RecyclerView listitems;
    @BindView(R.id.swipe_refresh)
    CustomSwipeRefresh swipeRefreshLayout;

    @BindView(R.id.titleFist)
    TextView txTitleFist;
    @BindView(R.id.btnFirst)
    CustomButton btnFirst;

    @BindView(R.id.btnSecond)
    CustomButton btnSecond;

    @BindView(R.id.titleThird)
    TextView txTitleThird;
    @BindView(R.id.btnThird)
    CustomButton btnThird;

    @BindView(R.id.titleFour)
    TextView txTitleFour;
    @BindView(R.id.btnFour)
    CustomButton btnFour;
    @BindView(R.id.lnCategories)
    LinearLayout lnCategories;
    /**
     * API keys tried in order; mCurrentApi indexes into it, and a failed request moves on to the
     * next one.
     */
    private ArrayList<String> mListApi;
    /**
     * Result of the latest device scan, shown on the downloads tab.
     */
    private List<Object> mDownloadData;
    /**
     * Each tab keeps its own list, including any ads inserted among the videos, across tab
     * switches, so switching back can redisplay it without a new request.
     */
    private List<Object> mVideosHomeData = new ArrayList<>();
    private List<Object> mVideosTrendData = new ArrayList<>();
    private List<Object> mVideosLiveData = new ArrayList<>();

    private SharedPreferences pref;
    /**
     * Index of the key used by every request. It is reset to 0 only before a home fetch, so
     * trending and live requests start from whichever key was last reached.
     */
    private int mCurrentApi = 0;
    /**
     * Live playlists; each name is matched against the live category buttons and each id is sent
     * as playlistId.
     */
    private ArrayList<PlayListInfo> mListLive;

    private MediaQuery mediaQuery;
    /**
     * Values are 0 home, 1 trending, 2 live and 3 downloads, set in onTabSelected; onClick,
     * onBackPressed and insertAdsToData branch on it.
     */
    private int currentTab = 0;

    /**
     * True while the trending tab should show the category grid rather than a list; a category
     * button clears it and onBackPressed sets it again. isLiveCatShow does the same for the live
     * tab.
     */
    private boolean isTrendCatShow = true;
    private boolean isLiveCatShow = true;

    /**
     * Ads gathered by the latest loadNativeAds call; cleared at the start of each call and
     * consumed by insertAdsToData.
     */
    private List<NativeAd> mNativeAds = new ArrayList<>();
    /**
     * Kept as a field so the load callbacks can ask isLoading() to tell when the whole batch has
     * finished.
     */
    private AdLoader adLoader;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the key list and the live playlists into the arguments bundle so they come back with
     * the fragment when it is recreated.
     */
    public static HomeFragment newInstance(ArrayList<String> mListApi, ArrayList<PlayListInfo> mListLive) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("listapi", mListApi);
        args.putSerializable("listlive", mListLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListLive = (ArrayList<PlayListInfo>) getArguments().getSerializable("listlive");
        mListApi = getArguments().getStringArrayList("listapi");
        // The same preferences supply refresh_time for cache lifetimes and admob_native_id for
        // ads.
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Log.d(TAG, "Country code:" + ConstantStrings.COUNTRY_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds the @BindView fields, which stay null until this runs, so onActivityCreated, which
        // uses them, depends on this step.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getActivity().getString(R.string.app_name));
        mediaQuery = new MediaQuery(getActivity());
        // Pull-to-refresh only hides the spinner; it does not reload any list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The adapter starts on the home list, and tabs later swap its data with updateData rather
        // than creating new adapters. Live lists pass true as the second argument; the others pass
        // false.
        adapter = new VideosAdapter(mVideosHomeData, getActivity());
        listitems.setAdapter(adapter);
        listitems.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setOnItemClickListener(new VideosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, List<Object> mListData, int position) {
                // Online items: the clicked list may contain ads, so the player gets a list of
                // Item objects only and an index shifted to match.
                if (obj instanceof Item) {
                    List<Object> mResultData = new ArrayList<>();
                    // Each ad at or before the clicked index shifts it back by one. Example:
                    // [Item, Item, Ad, Item] with position 3 has one ad before it, so
                    // mCurrentPosition becomes 2, which is the third entry of mResultData.
                    int mCurrentPosition = position;
                    for (int i = 0; i < mListData.size(); i++) {
                        if (i <= position && mListData.get(i) instanceof NativeAd) {
                            mCurrentPosition -= 1;
                        }
                        if (mListData.get(i) instanceof Item) {
                            mResultData.add(mListData.get(i));
                        }
                    }
                    Item videoItem = (Item) obj;
                    // Playlist entries carry the video id under snippet.resourceId; chart results
                    // carry it as the item's own id.
                    String videoId = videoItem.getSnippet().getResourceId() != null ? videoItem.getSnippet().getResourceId().getVideoId() : videoItem.getId();
                    // A player that is already running receives the video and the list through its
                    // static startVid, with no new intent.
                    if (isServiceRunning(YouTubePlayerService.class)) {
                        Log.d(TAG, "Service : Already Running!");
                        YouTubePlayerService.startVid(videoId, null, mResultData, mCurrentPosition);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isStoragePermissionsGranted(getActivity())) {
                        PermissionUtils.requestPermissions(getActivity(), 12, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    } else {
                        // Starts the service with the video id, an empty playlist id, the shifted
                        // index and the Item-only list. The list goes in as a Serializable extra,
                        // so every Item in it must serialize.
                        Intent serIntent = new Intent(getActivity(), YouTubePlayerService.class);
                        serIntent.putExtra("VID_ID", videoId);
                        serIntent.putExtra("PLAYLIST_ID","");
                        serIntent.putExtra("CURRENT_POS", mCurrentPosition);
                        serIntent.putExtra("LIST_DATA", (Serializable) mResultData);
                        serIntent.setAction("com.ins.floating.ytube.action.playingweb");
                        getActivity().startService(serIntent);
                    }
                } else if (obj instanceof VideoItem) {
                    //Local offline
                    try {
                        // Local items: no ads are inserted into the downloads list, so each entry
                        // is cast to VideoItem and position is used unchanged as the index.
                        List<VideoOfflineInfo> mTemp = new ArrayList<>();
                        for (int i = 0; i < mListData.size(); i++) {
                            mTemp.add(new VideoOfflineInfo(((VideoItem) mListData.get(i)).getTITLE(), ((VideoItem) mListData.get(i)).getDATA()));
                        }
                        Intent intent = new Intent(getActivity(), FullScreenVideoPlayerActivity.class);
                        intent.putExtra("EXTRA_VIDEOS", (Serializable) mTemp);
                        intent.putExtra("EXTRA_INDEX", position);
                        getActivity().startActivity(intent);

                    } catch (ActivityNotFoundException activityNotFoundException) {
                        // A missing player activity shows a toast instead of crashing.
                        Toast.makeText(getActivity(), "Something went wrong while playing video! Please try again ", Toast.LENGTH_LONG).show();
                        Log.e("Error", activityNotFoundException.getMessage());
                    }
                }
            }
        });
        // First load of the home tab, always starting with the first key.
        mCurrentApi = 0;
        getHomeVideos();
        /* headerTab Listener */
        headerTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        getActivity().setTitle(getActivity().getString(R.string.app_name));
                        lnCategories.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        currentTab = 0;
                        // Home is refetched only when its list is empty; otherwise the stored
                        // list, ads included, is shown again.
                        if (mVideosHomeData.size() == 0) {
                            mCurrentApi = 0;
                            getHomeVideos();
                        } else {
                            adapter.updateData(mVideosHomeData, false);
                        }
                        break;
                    case 1: //trend
                        // Trending and live share the grid's buttons, so each tab relabels the
                        // first, third and fourth; btnSecond is not relabeled here.
                        getActivity().setTitle(getActivity().getString(R.string.trend_tab));
                        btnFirst.setCr_icon(R.drawable.icon_music);
                        txTitleFist.setText(getActivity().getText(R.string.music));
                        btnThird.setCr_icon(R.drawable.icon_entertainment);
                        txTitleThird.setText(getActivity().getText(R.string.entertainment));
                        btnFour.setCr_icon(R.drawable.icon_fimls);
                        txTitleFour.setText(getActivity().getText(R.string.fimls));
                        currentTab = 1;
                        // The grid is shown until a category is picked. After that, the stored
                        // trending list stays on screen until a back press restores the grid.
                        if (isTrendCatShow) {
                            lnCategories.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            lnCategories.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            adapter.updateData(mVideosTrendData, false);
                        }
                        break;
                    case 2: //live
                        getActivity().setTitle(getActivity().getString(R.string.live_tab));
                        btnFirst.setCr_icon(R.drawable.icon_now);
                        txTitleFist.setText(getActivity().getText(R.string.now));
                        btnThird.setCr_icon(R.drawable.icon_sports);
                        txTitleThird.setText(getActivity().getText(R.string.sports));
                        btnFour.setCr_icon(R.drawable.icon_animals);
                        txTitleFour.setText(getActivity().getText(R.string.animals));
                        currentTab = 2;
                        //load video live after select cat
                        if (isLiveCatShow) {
                            lnCategories.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            lnCategories.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            adapter.updateData(mVideosLiveData, true);
                        }
                        break;
                    case 3:
                        // The adapter is emptied before the scan so the previous tab's list does
                        // not linger; getDownloadVideos may switch back to home if permission is
                        // missing.
                        adapter.updateData(new ArrayList<>(), false);
                        getActivity().setTitle(getActivity().getString(R.string.download_tab));
                        lnCategories.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        currentTab = 3;
                        getDownloadVideos();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // One listener serves all four category buttons; onClick dispatches on the view id.
        btnFirst.setOnClickListener(this);
        btnThird.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnSecond.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFirst:
                // Each button empties the adapter, hides the grid and fetches again from scratch.
                // On trending it requests chart videos for a category id; on live it looks up a
                // playlist by name.
                adapter.updateData(new ArrayList<>(), false);
                lnCategories.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (currentTab == 1) {
                    isTrendCatShow = false;
                    mVideosTrendData.clear();
                    // 10 is sent as videoCategoryId; the other buttons send 20, 24 and 1.
                    getTrendVideos(10);
                } else if (currentTab == 2) {
                    isLiveCatShow = false;
                    mVideosLiveData.clear();
                    // Upper-casing makes the name match ignore case, and only the first playlist
                    // named NOW is fetched. If none matches, no request is made and the list stays
                    // empty.
                    for (int i = 0; i < mListLive.size(); i++) {
                        if (mListLive.get(i).getName().toUpperCase().equals("NOW")) {
                            getLiveVideos(mListLive.get(i).getId());
                            break;
                        }
                    }
                }

                break;
            case R.id.btnSecond:
                adapter.updateData(new ArrayList<>(), false);
                lnCategories.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (currentTab == 1) {
                    isTrendCatShow = false;
                    mVideosTrendData.clear();
                    getTrendVideos(20);
                } else if (currentTab == 2) {
                    isLiveCatShow = false;
                    mVideosLiveData.clear();
                    for (int i = 0; i < mListLive.size(); i++) {
                        if (mListLive.get(i).getName().toUpperCase().equals("GAMING")) {
                            getLiveVideos(mListLive.get(i).getId());
                            break;
                        }
                    }
                }
                break;
            case R.id.btnThird:
                adapter.updateData(new ArrayList<>(), false);
                lnCategories.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (currentTab == 1) {
                    isTrendCatShow = false;
                    mVideosTrendData.clear();
                    getTrendVideos(24);
                } else if (currentTab == 2) {
                    isLiveCatShow = false;
                    mVideosLiveData.clear();
                    for (int i = 0; i < mListLive.size(); i++) {
                        if (mListLive.get(i).getName().toUpperCase().equals("SPORTS")) {
                            getLiveVideos(mListLive.get(i).getId());
                            break;
                        }
                    }
                }
                break;
            case R.id.btnFour:
                adapter.updateData(new ArrayList<>(), false);
                lnCategories.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (currentTab == 1) {
                    isTrendCatShow = false;
                    mVideosTrendData.clear();
                    getTrendVideos(1);
                } else if (currentTab == 2) {
                    isLiveCatShow = false;
                    mVideosLiveData.clear();
                    for (int i = 0; i < mListLive.size(); i++) {
                        if (mListLive.get(i).getName().toUpperCase().equals("ANIMALS")) {
                            getLiveVideos(mListLive.get(i).getId());
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the press was consumed. On the home tab the host handles it. On the
     * trending or live tab, an open list goes back to that tab's grid. Otherwise the home tab is
     * selected.
     */
    public boolean onBackPressed() {
        switch (currentTab) {
            case 0:
                return false;
            default:
                if (currentTab == 1 && !isTrendCatShow) {
                    lnCategories.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    isTrendCatShow = true;
                } else if (currentTab == 2 && !isLiveCatShow) {
                    lnCategories.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    isLiveCatShow = true;
                } else {
                    // Selecting home fires onTabSelected, which redisplays the stored home list or
                    // fetches it again when empty.
                    TabLayout.Tab tab = headerTab.getTabAt(0);
                    tab.select();
                }
                return true;
        }
    }


    /**
     * Scans the running services for one whose class name equals the given class; a missing
     * ActivityManager counts as not running.
     */
    private boolean isServiceRunning(Class<YouTubePlayerService> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void getHomeVideos() {
        // Cancels any pending home request so only the newest one delivers into mVideosHomeData;
        // the tag LISTPOPULAR ties this call to the enqueue below.
        AppController.getInstance().getRequestQueue().cancelAll("LISTPOPULAR");
        swipeRefreshLayout.setRefreshing(true);
        // Asks for up to 50 of the most popular videos for the country code, using the key at
        // mCurrentApi.
        String url = "https://www.googleapis.com/youtube/v3/videos"
                + "?part=snippet"
                + "&chart=mostPopular"
                + "&regionCode=" + ConstantStrings.COUNTRY_CODE
                + "&maxResults=50"
                + "&key=" + mListApi.get(mCurrentApi);

        StringRequest strReq = new StringRequest(url,
                response -> {
                    // A non-empty body is appended to the home list rather than replacing it. The
                    // spinner stays on until insertAdsToData stops it.
                    if (!response.equals("")) {
                        Gson gson = new Gson();
                        VideoInfo homeVideo = gson.fromJson(response, VideoInfo.class);
                        mVideosHomeData.addAll(homeVideo.getItems());
                        loadNativeAds(0);
                    }
                }, error -> {
            // Key rotation: on any error the same request is retried with the next key. With three
            // keys it tries indexes 0, 1 and 2, then stops the spinner and only logs; nothing is
            // shown to the user.
            if (mCurrentApi < mListApi.size() - 1) {
                Log.d(TAG, "mCurrentApi: " + mCurrentApi);
                mCurrentApi++;
                getHomeVideos();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                Log.d(TAG, "Error: " + error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                try {
                    // Builds the cache entry itself so that its lifetime comes from preferences
                    // rather than from the server's cache headers.
                    Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                    if (entry == null) {
                        entry = new Cache.Entry();
                    }
                    // refresh_time is in hours, default 5: 5 × 60 × 60 × 1000 = 18,000,000 ms.
                    final long cacheHitButRefreshed = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    final long cacheExpired = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    long now = System.currentTimeMillis();
                    // Soft and hard expiry are equal, so Volley serves the cached body without
                    // revalidating until that time passes, then fetches again.
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    entry.data = response.data;
                    entry.softTtl = softExpire;
                    entry.ttl = ttl;
                    String headerValue;
                    // Date and Last-Modified are copied when present so the entry keeps the
                    // server's timestamps.
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    entry.responseHeaders = response.headers;

                    // The body is decoded with the charset from the response headers. An
                    // unsupported charset becomes a ParseError, which reaches the error listener
                    // and so moves on to the next key.
                    final String responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));

                    return Response.success(responseString, entry);
                } catch (UnsupportedEncodingException e) {

                    return Response.error(new ParseError(e));
                }
            }

            // deliverError and parseNetworkError only call the superclass.
            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };

        // Queued under the same tag that the next call to this method cancels.
        AppController.getInstance().addToRequestQueue(strReq, "LISTPOPULAR");
    }

    /**
     * Same flow as getHomeVideos, but filtered by trendCat as videoCategoryId. It appends to the
     * trending list and retries with the same trendCat on key errors.
     */
    private void getTrendVideos(int trendCat) {
        AppController.getInstance().getRequestQueue().cancelAll("LISTTREND");
        swipeRefreshLayout.setRefreshing(true);
        String url = "https://www.googleapis.com/youtube/v3/videos"
                + "?part=snippet"
                + "&chart=mostPopular"
                + "&regionCode=" + ConstantStrings.COUNTRY_CODE
                + "&maxResults=50"
                + "&videoCategoryId=" + trendCat
                + "&key=" + mListApi.get(mCurrentApi);

        StringRequest strReq = new StringRequest(url,
                response -> {
                    if (!response.equals("")) {
                        Gson gson = new Gson();
                        VideoInfo homeVideo = gson.fromJson(response, VideoInfo.class);
                        // Appends to the trending list, which each category button clears first,
                        // so one category's videos are never mixed with another's.
                        mVideosTrendData.addAll(homeVideo.getItems());
                        loadNativeAds(1);
                    }
                }, error -> {
            if (mCurrentApi < mListApi.size() - 1) {
                mCurrentApi++;
                getTrendVideos(trendCat);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                VolleyLog.d("Tag", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                try {
                    Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                    if (entry == null) {
                        entry = new Cache.Entry();
                    }
                    // Same cache lifetime from refresh_time as the home request.
                    final long cacheHitButRefreshed = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    final long cacheExpired = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    long now = System.currentTimeMillis();
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    entry.data = response.data;
                    entry.softTtl = softExpire;
                    entry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    entry.responseHeaders = response.headers;

                    final String responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));

                    return Response.success(responseString, entry);
                } catch (UnsupportedEncodingException e) {

                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "LISTTREND");
    }

    /**
     * Fetches up to 50 entries of the playlist whose id is playListLive. The entries carry their
     * video id in snippet.resourceId, which the click handler reads.
     */
    private void getLiveVideos(String playListLive) {
        AppController.getInstance().getRequestQueue().cancelAll("LISTLIVE");
        swipeRefreshLayout.setRefreshing(true);
        String url = "https://www.googleapis.com/youtube/v3/playlistItems"
                + "?part=snippet"
                + "&maxResults=50"
                + "&playlistId=" + playListLive
                + "&key=" + mListApi.get(mCurrentApi);

        StringRequest strReq = new StringRequest(url,
                response -> {
                    if (!response.equals("")) {
                        Gson gson = new Gson();
                        VideoInfo homeVideo = gson.fromJson(response, VideoInfo.class);
                        // Appended to the live list, which the calling button cleared first; ads
                        // are then loaded for tab 2.
                        mVideosLiveData.addAll(homeVideo.getItems());
                        loadNativeAds(2);
                    }
                }, error -> {
            if (mCurrentApi < mListApi.size() - 1) {
                mCurrentApi++;
                getLiveVideos(playListLive);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                VolleyLog.d("Tag", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                try {
                    Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                    if (entry == null) {
                        entry = new Cache.Entry();
                    }
                    final long cacheHitButRefreshed = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    final long cacheExpired = pref.getInt("refresh_time", 5) * 60 * 60 * 1000;
                    long now = System.currentTimeMillis();
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    entry.data = response.data;
                    entry.softTtl = softExpire;
                    entry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    entry.responseHeaders = response.headers;

                    final String responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));

                    return Response.success(responseString, entry);
                } catch (UnsupportedEncodingException e) {

                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "LISTLIVE");
    }


    private void getDownloadVideos() {
        // Without storage permission on Android 6.0 and later, the scan is skipped, permission is
        // requested and the home tab is selected instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isStoragePermissionsGranted(getActivity())) {
            PermissionUtils.requestPermissions(getActivity(), 12, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            //Set Tab Home
            TabLayout.Tab tab = headerTab.getTabAt(0);
            tab.select();
        } else {
            swipeRefreshLayout.setRefreshing(true);
            // The scan runs synchronously here, so the spinner is set and cleared in the same
            // pass.
            mDownloadData = mediaQuery.getAllVideo();
            adapter.updateData(mDownloadData,false);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadNativeAds(int tabPosition) {
        // Cleared first so that ads from an earlier load are not inserted again.
        mNativeAds.clear();
        // Ads are requested only when an ad unit id is stored and the fragment is attached;
        // otherwise the list is shown straight away without ads.
        if (!pref.getString("admob_native_id", "").equals("") && getActivity() != null) {
            int count;
            switch (tabPosition) {
                case 0:
                    // One ad per five videos: a 50-item home list asks for 10 ads, and a list of 4
                    // asks for 0.
                    count = (mVideosHomeData.size() / 5);
                    break;
                case 1:
                    count = (mVideosTrendData.size() /5);
                    break;
                case 2:
                    count = (mVideosLiveData.size() / 5);
                    break;
                default:
                    count = 5;
            }

            try {
            adLoader = new AdLoader.Builder(getActivity(), pref.getString("admob_native_id", ""))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            mNativeAds.add(nativeAd);
                            // Each ad arrives separately, and the list is merged only once the
                            // loader reports that the batch has finished.
                            if (!adLoader.isLoading()) {
                                insertAdsToData(tabPosition);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load also ends the batch, so any ads that did arrive are
                            // still merged and the spinner stops.
                            if (!adLoader.isLoading()) {
                                insertAdsToData(tabPosition);
                            }
                        }
                    }).build();
            // Requests count ads in one batch under a single AdRequest.
            adLoader.loadAds(new AdRequest.Builder().build(), count);
            } catch (Exception e) {
                e.printStackTrace();
                // If building or starting the loader throws, the list is shown without the ads of
                // this batch.
                insertAdsToData(tabPosition);
            }
        } else {
            insertAdsToData(tabPosition);
        }
    }

    /**
     * Stops the spinner and merges the collected ads into the tab's list, if there are any. The
     * list is shown only while its tab is still selected.
     */
    private void insertAdsToData(int tabPosition) {
        swipeRefreshLayout.setRefreshing(false);
        if (mNativeAds.size() <= 0) {
            if (currentTab != tabPosition) {
                return;
            }
            switch (tabPosition) {
                case 0:
                    adapter.updateData(mVideosHomeData, false);
                    break;
                case 1:
                    adapter.updateData(mVideosTrendData, false);
                    break;
                case 2:
                    adapter.updateData(mVideosLiveData, true);
                    break;
            }
            return;
        }

        // Ads are spread evenly: one after every "offset" videos
        switch (tabPosition) {
            case 0:
                // Example: 50 videos and 10 ads give offset 5 and step 6, so ads go to indexes 5,
                // 11, 17 … 59, one after every five videos. With 3 ads the offset is 16 and the
                // step 17: indexes 16, 33 and 50, the last at the end.
                int indexOfferAd = mVideosHomeData.size() / mNativeAds.size();
                Log.d("AdInsert", "mListData:" + mVideosHomeData.size() + ",mNativeAds:" + mNativeAds.size() + ",offset:" + indexOfferAd);
                // The step adds one because each inserted ad pushes the later videos down by one
                // place.
                int step = indexOfferAd + 1;
                for (NativeAd ad : mNativeAds) {
                    mVideosHomeData.add(indexOfferAd, ad);
                    indexOfferAd += step;
                }
                // The ads stay in the stored list even when another tab is selected, so they
                // appear when the user comes back.
                if (currentTab == 0) {
                    adapter.updateData(mVideosHomeData, false);
                }
                break;
            case 1:
                // Same spacing for the trending list: N videos and k ads put one ad after every N
                // / k videos.
                int indexOffer = mVideosTrendData.size() / mNativeAds.size();
                Log.d("AdInsert", "mListData:" + mVideosTrendData.size() + ",mNativeAds:" + mNativeAds.size() + ",offset:" + indexOffer);
                int step1 = indexOffer + 1;
                for (NativeAd ad : mNativeAds) {
                    mVideosTrendData.add(indexOffer, ad);
                    indexOffer += step1;
                }
                if (currentTab == 1) {
                    adapter.updateData(mVideosTrendData, false);
                }
                break;
            case 2:
                // Same spacing for the live list, which the adapter receives with true as its
                // second argument.
                int indexOffer2 = mVideosLiveData.size() / mNativeAds.size();
                Log.d("AdInsert", "mListData:" + mVideosLiveData.size() + ",mNativeAds:" + mNativeAds.size() + ",offset:" + indexOffer2);
                int step2 = indexOffer2 + 1;
                for (NativeAd ad : mNativeAds) {
                    mVideosLiveData.add(indexOffer2, ad);
                    indexOffer2 += step2;
                }
                if (currentTab == 2) {
                    adapter.updateData(mVideosLiveData, true);
                }
                break;
        }
    }
}
