/*
 * Adapts a list of TipsBean entries to a RecyclerView, where a null entry stands for a loading row
 * and every other entry becomes a tip card whose padding, image gravity and background come from
 * the bean's imagen and color values. The constructor attaches a scroll listener to a
 * LinearLayoutManager that calls OnLoadMoreListener as the user nears the end, then keeps
 * isLoading set until the owner calls setLoaded. getItemViewType picks the row kind per position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the bean and the
 * item click listener to ViewHolder.bind.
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

import com.tormeria.bean.TipsBean;
import com.tormeria.manpowerlib.R;

import java.util.List;

/**
 * TipsAdapter.java -- Adaptador para listar los tips
 */
public class TipsAdapter extends RecyclerView.Adapter< TipsAdapter.ViewHolder> {



    //Interfaz para implementar onClick Personalizado
    public interface OnItemClickListener {
        void onItemClick(View view, View itemView, TipsBean tipbean, int position);
    }

    /**
     * Read only in the constructor, to resolve the padding dimensions.
     */
    private Activity context;
    /**
     * The same list instance the owner holds and edits, appending pages and null loading rows; the
     * adapter reads it live, so the owner must notify after each change.
     */
    private List<TipsBean> itemList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Row kinds returned by getItemViewType: 0 for a tip, 1 for a null loading row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Scratch values refreshed on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks further load-more triggers from the scroll listener between one trigger and the
     * owner's setLoaded call.
     */
    private boolean isLoading;
    /**
     * Trigger margin in rows: with 20 items, a last visible position of 17 or more fires, since 20
     * <= 17 + 3.
     */
    private int visibleThreshold = 3;

    /**
     * Pixel sizes resolved once from dimension resources; the cast truncates the float that
     * getDimension returns.
     */
    int valueTop = 0;
    int valuePadding = 0;

    public TipsAdapter(Activity context, RecyclerView mRecyclerView, List<TipsBean> items){
        this.context = context;
        this.itemList = items;

        this.valueTop = (int) this.context.getResources().getDimension(R.dimen.padding_top_tips_avisos);
        this.valuePadding = (int) this.context.getResources().getDimension(R.dimen.padding_left_right_tips_avisos);

        // Load-more detection is wired only for a LinearLayoutManager; with any other manager no
        // scroll listener is added and onLoadMore is never called from here.
        if(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager){

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            // Calls onLoadMore only when the list is non-empty and its last entry
                            // is a real tip rather than an already appended null loading row;
                            // isLoading is set even when no call is made, so nothing fires again
                            // until setLoaded.
                            if(itemList.size()>0){
                                if (itemList.get(itemList.size() - 1)!=null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                            }

                        }
                        isLoading = true;
                    }
                }
            });
        }

    }

    /**
     * Holds either a tip row, with its child views looked up once, or a loading row, whose child
     * view fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView = null;
        boolean isLoadingView = false;

        LinearLayout ll_item_space,item_ll_imagen,ll_item;
        TextView item_description;


        /**
         * isLoadingView -> si es la vista de cargar datos
         */
        public ViewHolder(View itemView, boolean isLoadingView) {
            super(itemView);
            this.isLoadingView = isLoadingView;

            //Si no es la vista de cargar datos.
            if(!isLoadingView) {
                this.itemView = itemView;
                ll_item_space   = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.ll_item_space);
                item_ll_imagen  = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.item_ll_imagen);
                ll_item         = (LinearLayout) itemView.findViewById(com.tormeria.appcandidatos.R.id.ll_item);
                item_description= (TextView) itemView.findViewById(com.tormeria.appcandidatos.R.id.item_description);
            }

        }


        public boolean getIsLoadingView(){
            return this.isLoadingView;
        }


        /**
         * imagen 1 pads the left and pins the image top-left, any other value mirrors both to the
         * right; color 1 picks the blue selector, 2 green, anything else orange. A null bean or a
         * loading row leaves every view untouched.
         */
        public void bind(final TipsBean tipsbean, final OnItemClickListener listener) {
            if(!isLoadingView && tipsbean != null) {

                // New params on each bind, so a recycled row never keeps the previous tip's
                // gravity.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                //Si tiene que ir la imagen a la izquierda
                if(tipsbean.getImagen() == 1){
                    ll_item_space.setPadding(valuePadding, valueTop, 0, 0);
                    params.gravity = Gravity.TOP|Gravity.LEFT;
                }else{
                    ll_item_space.setPadding(0, valueTop, valuePadding, 0);
                    params.gravity = Gravity.TOP|Gravity.RIGHT;
                }

                item_ll_imagen.setLayoutParams(params);
                // The short description is rendered as HTML markup, not as plain text.
                item_description.setText(Html.fromHtml(tipsbean.getDsccorta()));
                ll_item.setBackgroundResource(tipsbean.getColor()==1 ? com.tormeria.appcandidatos.R.drawable.item_tips_selector_blue :
                        tipsbean.getColor()==2 ? com.tormeria.appcandidatos.R.drawable.item_tips_selector_green : com.tormeria.appcandidatos.R.drawable.item_tips_selector_orange);

                // The click handler is attached whenever there is an item click listener.
                if(listener != null) {
                    // The position stored here is taken at bind time, but onClick reports the
                    // holder's position at the moment of the click instead.
                    itemView.setOnClickListener(new onClickItemSelect(itemView, tipsbean, this.getAdapterPosition(), listener));
                }
            }
        }

        /**
         * Forwards a row click together with the row view and the bean bound to it.
         */
        public class onClickItemSelect implements View.OnClickListener{

            View itemView;
            TipsBean tipsBean;
            int position;
            OnItemClickListener listener;

            public onClickItemSelect(View itemView, TipsBean tipsBean, int position, OnItemClickListener listener){
                this.position = position;
                this.itemView = itemView;
                this.tipsBean = tipsBean;
                this.listener = listener;
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, itemView, tipsBean, ViewHolder.this.getPosition());
                }
            }
        }

    }

    /**
     * Crea la vista segun el tipo (item o carga de datos)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two known ones.
        ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.tormeria.appcandidatos.R.layout.item_tips, parent, false);
            vh = new ViewHolder(view, false);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.tormeria.appcandidatos.R.layout.item_recyclerview_load, parent, false);
            vh = new ViewHolder(view, true);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Loading rows get bind(null, null), which returns without touching any view.
        if(!holder.getIsLoadingView()) {
            holder.bind(itemList.get(position), mOnItemClickListener);
        }else{
            holder.bind(null, null);
        }
    }

    /**
     * Devuelve el numero de items a mostrar
     */
    @Override
    public int getItemCount() {
        // Includes null loading rows, since each one occupies a position.
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the only marker of a loading row; there is no separate flag.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Setea el Listener con los metodos a ejecutar por Personalizados
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Setea el Listener con los metodos a ejecutar por Personalizado del OnClick
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Devuelve el ultimo elemento visible
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Returns the largest of the given positions, or 0 for an empty array; for {4, 9, 7} the
        // first pass sets 4, then 9 replaces it and 7 does not, giving 9.
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    /**
     * Se dice que la carga se ha terminado
     */
    public void setLoaded() {
        // Must be called once each load ends, or the scroll listener never triggers again.
        isLoading = false;
    }

    //Interfaz Listener con todos los metodos a ejecutar
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
