/*
 * Shows one category of video entries from the server's /service/template JSON in a RecyclerView
 * with pull-to-refresh. newInstance packs an initial list and a type into the arguments; onCreate
 * unpacks them and takes the message handler of the hosting MainActivity. onResume and onRefresh
 * both send a GET through the shared Volley queue. The response rebuilds videoInfos in place, and
 * because the adapter holds that same list object, a notify is enough to redraw. Tapping a row
 * posts the chosen entry to the activity's handler, and onDestroy cancels requests still pending
 * for this fragment.
 */
package com.zenlavio.sky.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlavio.sky.GankApplication;
import com.zenlavio.sky.R;
import com.zenlavio.sky.adapter.MainFragmentAdapter;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.main.MainActivity;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.model.VideoInfoList;
import com.zenlavio.sky.tools.GoloHandler;
import com.zenlavio.sky.tools.PreferencesManager;
import com.zenlavio.sky.utils.CheckImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements MainFragmentAdapter.OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TestFragment";

    /**
     * The list is wrapped in VideoInfoList so it can travel in the Bundle as a Serializable; type
     * picks which JSON array the response is read from.
     */
    public static MainFragment newInstance(List<VideoInfo> s, String type) {
        MainFragment newFragment = new MainFragment();
        VideoInfoList videoInfoList = new VideoInfoList();
        videoInfoList.setList(s);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", videoInfoList);
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private MainFragmentAdapter adapter;
    private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
    VideoInfoList videoInfoListTemp = new VideoInfoList();
    RecyclerView video_view;
    private String mType = "song";
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TestFragment-----onCreate");
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(getActivity());
        MainActivity mainActivity = (MainActivity) getActivity();
        // The cast throws ClassCastException if the host is any activity other than MainActivity.
        handler = mainActivity.handler;
        videoInfoListTemp = (VideoInfoList) getArguments().getSerializable("list");
        mType = getArguments().getString("type", "song");
        // onCreateView hands this exact list object to the adapter, so the response code must
        // change it in place rather than assign a new list.
        videoInfos = videoInfoListTemp.getList();
    }

    @Override
    public void onResume() {
        super.onResume();
        StringBuilder urlBuilder = new StringBuilder();
        // Reloads every time the fragment comes back to the foreground, not only on first display.
        urlBuilder.append("http://").append(Constants._IP).append("/service/template");
        requestData_get(urlBuilder.toString());
    }

    private void requestData_get(String gurl) {
        if (TextUtils.isEmpty(Constants._IP)) return;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, gurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            String str = response;
                            // 先按 ISO-8859-1 取回原始字节，再按 UTF-8 重新解码，防止乱码
                            try {
                                Log.i("net_videoinfos", "Data1=" + response);
                                byte[] jiema = str.getBytes("ISO-8859-1");
                                str = new String(jiema, "UTF-8");
                                // Reached only after a non-empty reply has been re-decoded. The
                                // raw JSON is cached, and the current server address is saved so
                                // GankApplication restores it into Constants._IP on the next
                                // launch.
                                PreferencesManager.getInstance(getActivity()).put("ORGINAL_DATA", str);
                                Log.i("net_str_save", str);
                                PreferencesManager.getInstance(getActivity()).setIpAddress(Constants._IP);
                                Log.i("net_videoinfos", "Data2=" + str);
                                JSONObject jsonObject = new JSONObject(str);
                                JSONArray jsonArray;
                                Log.i("net_videoinfos", "requestData_get" );
                                // A reply without "v" throws into the catch here, before the clear
                                // below, so the shown list stays as it was.
                                String code = jsonObject.getString( "v" );
                                Log.i( "net_videoinfos", "code="+code );
                                videoInfos.clear();
                                // Type "song" reads the song array, "scene" reads the scene array,
                                // and any other value, for example "clip", reads origin.
                                if (mType.equals("song")) {
                                    jsonArray = new JSONArray(jsonObject.getString("song"));
                                } else if(mType.equals("scene")) {
                                    jsonArray = new JSONArray(jsonObject.getString("scene"));
                                }else {
                                    jsonArray = new JSONArray(jsonObject.getString("origin"));
                                }
                                Log.i("net_videoinfos", "get_song");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json1 = jsonArray.getJSONObject(i);
                                    VideoInfo videoInfo = new VideoInfo();
                                    // Each element needs image, name and price strings and an int
                                    // id; a missing field throws and ends the loop, keeping the
                                    // entries added before it.
                                    videoInfo.setIcon(json1.getString("image"));
                                    videoInfo.setId(json1.getInt("id"));
                                    videoInfo.setName(json1.getString("name"));
                                    videoInfo.setPrice(json1.getString("price"));

                                    // After the clear, inserting at i is the same as appending, so
                                    // the server's order is kept.
                                    videoInfos.add(i, videoInfo);

                                    Log.i("net_videoinfos", videoInfos.get(i).getIcon() + "/" + videoInfos.get(i).getName());
                                }
                                adapter.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // The list may be cleared and partly refilled by now.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Also stops the spinner for an empty reply, which leaves the list
                        // untouched.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error keeps the current list and only stops the spinner.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The tag lets onDestroy cancel this fragment's pending requests, and no other fragment's.
        mStringRequest.setTag(this);
        // The queue is created in GankApplication.onCreate, so it exists before any fragment runs.
        GankApplication.getHttpQueue().add(mStringRequest);

    }

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onRefresh() {
        // Shows the spinner here; the response and error listeners in requestData_get hide it
        // again.
        mSwipeRefreshLayout.setRefreshing(true);
        StringBuilder UrlAddApp = new StringBuilder();
        UrlAddApp.append("http://").append(Constants._IP)
                .append("/service/template");
        requestData_get(UrlAddApp.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TestFragment-----onCreateView");
        View view = inflater.inflate(R.layout.media_layout, container, false);
        video_view = (RecyclerView) view.findViewById(R.id.video_view);
        video_view.setHasFixedSize(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        video_view.setLayoutManager(mLayoutManager);
        // Shares videoInfos with the adapter; see onCreate.
        adapter = new MainFragmentAdapter(videoInfos);
        adapter.setOnRecyclerViewListener(this);
        video_view.setAdapter(adapter);

        return view;
    }


    /**
     * The framework recreates fragments through this empty public constructor and restores state
     * from the arguments set in newInstance.
     */
    public MainFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onItemClick(int position) {
        // The handler receives what as CHAT_SELECT_PICTURE, arg1 as the row position and obj as
        // that row's VideoInfo.
        Message msg = new Message();
        msg.what = GoloHandler.CHAT_SELECT_PICTURE;
        msg.arg1 = position;
        msg.obj = videoInfos.get(position);
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TestFragment-----onDestroy");
        GankApplication.getHttpQueue().cancelAll(this);
    }
}
