/*
 * Binds a list of Column objects to grid tiles in a RecyclerView. The adapter keeps the caller's
 * list by reference, so removeItem and addColumn change that list and notify the view of the exact
 * position. onBindViewHolder loads each tile's icon through Glide unless the app config both
 * restricts and forbids image loading, then sets the title and picks edit or normal styling from
 * editMode. Listeners are attached on every bind, and a set ItemListener replaces the minus-mark
 * removal handler. setEditMode only stores the flag, so tiles change only after the caller
 * triggers a rebind.
 */
package com.galvovex.product.home.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;

import java.util.List;

/**
 * The tiles of the service grid (HomeServiceFragment): each column's icon and name; in edit mode
 * a minus mark on every tile. Taps, long presses and minus taps go to the ItemListener.
 */
public class HomeServiceGridAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private Context context = null;
    private List<Column> columns = null;
    private ItemListener listener = null;
    /**
     * Read on each bind, so a change shows only on tiles bound afterwards.
     */
    boolean editMode = false;
    /**
     * Time in milliseconds of the last accepted minus tap. It starts at 0, so the first call to
     * isClickAllowed passes.
     */
    private long lastClickTime;

    public HomeServiceGridAdapter(Context context, List<Column> columns, boolean editMode) {
        this.context = context;
        this.columns = columns;
        this.editMode = editMode;
    }

    /**
     * Rejected calls leave the timestamp alone, so the 300 ms window counts from the last accepted
     * tap. Example: accepted at 1000, a call at 1250 returns false, and a call at 1300 returns
     * true because 300 is not below 300.
     */
    public boolean isClickAllowed()
    {
        if (System.currentTimeMillis() - lastClickTime < 300) // 300毫秒内不允许重复点击
            return false;
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * The list changes before the notification, so RecyclerView sees the new size when it animates
     * the removal. position must be a valid index or List.remove throws.
     */
    public void removeItem(int position) {
        columns.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * onItemClick receives either the tile view or the minus mark, so an implementation can tell
     * the two taps apart by the view it gets. onItemLongClick's result is returned as the
     * long-click consumed flag.
     */
    public interface ItemListener {
        void onItemClick(View v, int position);

        boolean onItemLongClick(View v, int position);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_grid_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A null entry skips the icon, title and edit styling but still gets the listeners below.
        Column column = columns.get(position);
        if (column != null) {
            String padIcon = column.getPadIcon();
            if (!StringUtils.isBlank(padIcon)) {
                // Only when restrictImageLoading is true and canLoadImages is false is
                // default_image set directly. The other two paths issue the same Glide request.
                if (ReaderApplication.getInstance().appConfig.restrictImageLoading) {
                    if (ReaderApplication.getInstance().appConfig.canLoadImages) {
                        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(padIcon);
                        requestBuilder.crossFade();
                        requestBuilder.centerCrop();
                        requestBuilder.placeholder(R.drawable.default_image);
                        requestBuilder.into(holder.homeServiceGriditemImage);
                    } else {
                        holder.homeServiceGriditemImage.setImageResource(R.drawable.default_image);
                    }
                } else {
                    DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(padIcon);
                    requestBuilder.crossFade();
                    requestBuilder.centerCrop();
                    requestBuilder.placeholder(R.drawable.default_image);
                    requestBuilder.into(holder.homeServiceGriditemImage);
                }
            } else {
                // With a blank pad icon no image is requested; a recycled view drops its old one.
                Glide.clear(holder.homeServiceGriditemImage);
                holder.homeServiceGriditemImage.setImageDrawable(null);
                holder.homeServiceGriditemImage.setVisibility(View.VISIBLE);
            }

            holder.homeServiceGriditemTitle.setText(column.getColumnName());

            // GONE rather than INVISIBLE, so outside edit mode the minus mark takes no space.
            if (editMode) {
                holder.holderView.setBackgroundResource(R.drawable.service_item_bg);
                holder.selectMode.setImageResource(R.drawable.service_column_minus);
                holder.selectMode.setVisibility(View.VISIBLE);
            } else {
                holder.holderView.setBackgroundColor(context.getResources().getColor(R.color.cardBgColor));
                holder.selectMode.setVisibility(View.GONE);
            }

            // The position is read at tap time because notifyItemRemoved does not rebind later
            // tiles, so their bound position would be stale after an earlier removal.
            holder.selectMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(holder.getAdapterPosition());
                }
            });
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });

            // When a listener is set, this replaces the removal handler above. A minus tap then
            // goes to onItemClick with selectMode as the view, throttled by isClickAllowed, and
            // any removal is left to the listener.
            holder.selectMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClickAllowed()) {
                        int position = holder.getAdapterPosition();
                        listener.onItemClick(holder.selectMode, position);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    return listener.onItemLongClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    public void addColumn(Column column) {
        columns.add(column);
        // The new item sits at the last index. Example: size goes from 4 to 5, so index 4 is
        // notified.
        notifyItemInserted(getItemCount() - 1);
    }
}
