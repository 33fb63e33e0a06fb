/*
 * Shows a list of notice rows in a RecyclerView and asks for more rows when the user scrolls near
 * the end. A null entry in the list stands for a loading row: getItemViewType gives it its own
 * type, onCreateViewHolder inflates a separate loading layout for it, and bind leaves it alone.
 * The scroll listener set up in the constructor calls onLoadMore once and then stays quiet until
 * setLoaded is called. Row taps go through onClickItemSelect to the OnItemClickListener.
 */
package com.tormeria.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.bean.AvisosBean;
import com.tormeria.manpowerlib.R;

import java.util.List;

public class AvisosAdapter extends RecyclerView.Adapter<AvisosAdapter.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    /**
     * How many rows from the end the last visible row may reach before another page is requested.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;

    private Activity context;
    private List<AvisosBean> itemList;
    /**
     * Pixel sizes read once from dimension resources in the constructor and reused by every bind
     * to set the row padding.
     */
    int valueTop = 0, valuePadding = 0;

    public AvisosAdapter(final Activity context, RecyclerView mRecyclerView, List<AvisosBean> items) {
        this.context = context;
        itemList = items;
        valueTop = (int) this.context.getResources().getDimension(R.dimen.padding_top_tips_avisos);
        valuePadding = (int) this.context.getResources().getDimension(R.dimen.padding_left_right_tips_avisos);
        // Only a LinearLayoutManager supplies the last visible position; with any other layout
        // manager no scroll listener is added and onLoadMore is never called.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires once the last visible row is within visibleThreshold of the end, e.g.
                    // 20 rows with row 17 last visible gives 20 <= 17 + 3. The callback is skipped
                    // when the list is empty or already ends in a null loading row.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null && (itemList.size()>0) && itemList.get(itemList.size()-1)!=null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when the callback was skipped, so no further request happens
                        // until setLoaded runs.
                        isLoading = true;
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(com.tormeria.appcandidatos.R.layout.item_avisos, parent, false);
                viewHolder = new ViewHolder(view,false);
                break;
            case VIEW_TYPE_LOADING:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(com.tormeria.appcandidatos.R.layout.item_recyclerview_load, parent, false);
                viewHolder = new ViewHolder(view1,true);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(!holder.getIsLoadingView()){
            holder.bind(itemList.get(position), mOnItemClickListener);
        } else {
            holder.bind(null, null);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading rows, so the list alone decides which rows show the loading
        // layout.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Must be called after a page has been added, or the scroll listener never asks for another.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_item,ll_item_space,item_ll_imagen;
        TextView item_tittle, item_description;
        private View itemView = null;
        boolean isLoadingView = false;

        public ViewHolder(View itemView,boolean isLoadingView) {
            super(itemView);
            this.isLoadingView = isLoadingView;
            // Loading rows have none of the item child views, so these fields stay null and bind
            // skips them.
            if(!isLoadingView) {
                this.itemView = itemView;
                ll_item_space = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.ll_item_space);
                item_ll_imagen = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.item_ll_imagen);
                ll_item = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.ll_item);
                item_tittle = (TextView) itemView.findViewById(com.tormeria.appcandidatos.R.id.item_tittle);
                item_description = (TextView) itemView.findViewById(com.tormeria.appcandidatos.R.id.item_description);
            }
        }

        public boolean getIsLoadingView() {
            return isLoadingView;
        }

        /**
         * Rebinding a recycled holder resets padding, gravity, texts, background and click
         * listener, so nothing from its previous item carries over.
         */
        public void bind(AvisosBean item, OnItemClickListener listener) {
            if(!isLoadingView) {
                if (item != null) {

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Imagen 1 puts the image block at top-left with left padding; any other value
                    // puts it at top-right with right padding, the top padding being the same in
                    // both.
                    if(item.getImagen()==1) {
                        ll_item_space.setPadding(valuePadding,valueTop,0,0);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                    }
                    else {
                        ll_item_space.setPadding(0,valueTop,valuePadding,0);
                        params.gravity = Gravity.TOP | Gravity.RIGHT;
                    }
                    item_ll_imagen.setLayoutParams(params);



                    // Title and short description are parsed as HTML, so markup in the data is
                    // rendered rather than shown as text.
                    item_tittle.setText(Html.fromHtml(item.getTitulo()));
                    item_description.setText(Html.fromHtml(item.getDsccorta()));

                    // Colour code 1 selects the orange selector, 2 the blue one and anything else
                    // the green one.
                    ll_item.setBackgroundResource(item.getColor()==1?com.tormeria.appcandidatos.R.drawable.item_notification_selector_orange:item.getColor()==2?com.tormeria.appcandidatos.R.drawable.item_notification_selector_blue:com.tormeria.appcandidatos.R.drawable.item_notification_selector_green);

                    // A new listener on each bind replaces the one left from the holder's previous
                    // item.
                    ll_item_space.setOnClickListener(new onClickItemSelect(itemView,item,getAdapterPosition(),listener));

                }
            }
        }

        /**
         * Passes the tapped view, the row view and the bound item to the adapter's
         * OnItemClickListener; nothing happens when none is set.
         */
        public class onClickItemSelect implements View.OnClickListener{
            View itemView;
            AvisosBean avisosBean;
            OnItemClickListener listener;
            int position;

            public onClickItemSelect(View itemView,AvisosBean avisosBean,int position,OnItemClickListener listener){
                this.position=position;
                this.itemView=itemView;
                this.avisosBean = avisosBean;
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read from the holder at tap time, not the one captured at
                    // bind.
                    listener.onItemClick(v,itemView, avisosBean, getPosition());
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View viewClick,View itemView, AvisosBean item, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
