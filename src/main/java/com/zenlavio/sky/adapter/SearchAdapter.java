/*
 * Backs a list or grid of video entries. For icons naming banner.jpg, getView shows a network
 * image with its caption; for all other icons it shows a bundled drawable and hides the caption.
 * The constructor copies the given list, refreshLocalResult replaces the contents in place, and
 * refresh swaps in the caller's list itself. SortRuleCollator orders entries by key, and
 * getPositionForSection finds the first entry whose key starts with a given character.
 */
package com.zenlavio.sky.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavio.sky.R;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.utils.RotateImageViewAware;
import com.zenlavio.sky.utils.UniversalImageLoadTool;
import com.zenlavio.sky.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    /**
     * The constructor fills this with a copy, but refresh replaces it with the caller's own list,
     * so after refresh any change made by either side is shared.
     */
    List<VideoInfo> list = new ArrayList<VideoInfo>();
    private Context mContext;
    List<VideoInfo> list_Local = new ArrayList<VideoInfo>();

    public SearchAdapter(Context mContext, List<VideoInfo> list) {
        super();
        this.mContext = mContext;
        if (null != list) {
            this.list.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                Log.i("listcontext", list.get(i).getIcon() + "/" + list.get(i).getName());
            }
        }
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.single_bottom_layout,
                    null);
            hold = new ViewHold();
            hold.image = (ImageView) convertView.findViewById(R.id.title_view);
            hold.name = (TextView) convertView.findViewById(R.id.title_name);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        if (null != list && list.size() > 0) {

            VideoInfo info = list.get(position);
            if (info.getIcon().contains("banner.jpg")) {
                hold.name.setText(info.getName());
                UniversalImageLoadTool.disPlay("http://" + Constants._IP
                                + info.getIcon(),
                        new RotateImageViewAware(hold.image, info.getIcon()),
                        R.drawable.ic_launcher);
                Log.i("net_videoinfos", "icon_url=" + "http://" + Constants._IP
                        + info.getIcon());
                // Visibility is set in both branches because rows are recycled; a reused view
                // would otherwise keep the caption state of its last item.
                hold.name.setVisibility(View.VISIBLE);
            } else {
                hold.name.setText(info.getName());
                hold.name.setVisibility(View.INVISIBLE);

                hold.image.setBackgroundResource(WindowUtils
                        .getDrawableResId(info.getIcon()));
            }

        }
        return convertView;
    }

    class ViewHold {
        ImageView image;
        TextView name;
    }

    public void refresh(List<VideoInfo> datas) {
        list = datas;
        this.notifyDataSetChanged();
    }

    public void refreshLocalResult(List<? extends VideoInfo> datas) {
        if (null != datas) {
            if (null == list) {
                list = new ArrayList<VideoInfo>();
            }
            // Locks whatever list object is current; refresh can replace it, after which later
            // calls lock a different object.
            synchronized (list) {
                list_Local.clear();
                // Copying through list_Local first keeps the data when datas is this same list
                // object, since clearing list would otherwise empty datas before addAll reads it.
                list_Local.addAll(datas);
                list.clear();
                list.addAll(list_Local);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * ListView 的搜索功能 对搜索返回的数据排序
     *
     */
    public static class SortRuleCollator implements Comparator<VideoInfo> {
        @Override
        public int compare(VideoInfo oa, VideoInfo ob) {
            if (oa.getKey().equals(ob.getKey())) {
                return 0;
            }
            // Equal keys give 0. Keys equal to "@" sort first, "#" sorts last, and the rest use
            // String.compareTo.
            return isBefore(oa, ob) ? -1 : 1;
        }

        private boolean isBefore(VideoInfo oa, VideoInfo ob) {
            boolean before = true;

            // compare() passes only different keys, so two "@" or two "#" keys never meet here.
            if (oa.getKey().equals("@") || ob.getKey().equals("#")) {
                return before;
            }

            if (oa.getKey().equals("#") || ob.getKey().equals("@")) {
                before = false;
                return before;
            }

            if (oa.getKey().compareTo(ob.getKey()) < 0) {
                before = true;
            } else {
                before = false;
            }

            return before;
        }
    }

    /**
     * Walks entries in order and returns the first index whose upper-cased key starts with the
     * char code given as section, or -1 if none does; for example section 65 matches a key
     * "apple". Keys must be non-empty, since charAt(0) is read.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getKey();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


}
