/*
 * Shows one page's template list in a RecyclerView by borrowing a SearchAdapter's getView both to
 * make rows and to fill them, so RecyclerView itself only recycles rows and reports clicks. The
 * SearchAdapter is made lazily on the first onCreateViewHolder and shares this adapter's list.
 * That list must therefore be changed in place and followed by the usual notify calls. Taps and
 * long presses reach one OnRecyclerViewListener as adapter positions.
 */
package com.zenlavio.sky.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavio.sky.model.VideoInfo;

import java.util.List;

/**
 * The template list of one main-screen page. Rows are single_bottom_layout, made and bound by a
 * SearchAdapter that refresh() has pointed at this adapter's own list, so they look the same as
 * in the search list and follow the list as it changes.
 */
public class MainFragmentAdapter extends RecyclerView.Adapter<MainFragmentAdapter.ViewHolder> {

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Shared with rowAdapter once refresh(list) has run, so changes must go into this same list
     * object and then be announced with notify calls.
     */
    private final List<VideoInfo> list;
    private SearchAdapter rowAdapter;
    private OnRecyclerViewListener onRecyclerViewListener;

    public MainFragmentAdapter(List<VideoInfo> list) {
        this.list = list;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built only when a Context is first at hand; later calls reuse it with the first parent's
        // context.
        if (rowAdapter == null) {
            rowAdapter = new SearchAdapter(parent.getContext(), null);
            rowAdapter.refresh(list);
        }
        // Position 0 only chooses a row layout to inflate; onBindViewHolder fills in the real item
        // right after.
        View row = rowAdapter.getView(0, null, parent);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The returned view is dropped, so this relies on getView filling the passed itemView in
        // place rather than making a new one.
        rowAdapter.getView(position, holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed; it is passed on unchecked.
                onRecyclerViewListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the long press is not consumed.
            return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(getAdapterPosition());
        }
    }
}
