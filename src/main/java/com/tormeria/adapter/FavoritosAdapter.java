/*
 * Lists favourite vacancies as swipeable rows that reveal a delete button, paging the same way as
 * AvisosAdapter: null entries are loading rows, and a scroll listener calls onLoadMore once until
 * setLoaded resets it. Each row's swipe layout is registered with the inherited item manager
 * during binding, and removeItem keeps that manager, the list and the RecyclerView in step.
 * Tapping a row whose status is 1 opens DetalleVacante when a connection is available. Tapping
 * delete hands the item and its SwipeLayout to the OnItemClickListener, which can then call
 * removeItem.
 */
package com.tormeria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.tormeria.appcandidatos.DetalleVacante;
import com.tormeria.appcandidatos.R;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.Tools;

import java.util.List;

public class FavoritosAdapter extends RecyclerSwipeAdapter<FavoritosAdapter.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    /**
     * Rows from the end at which another page is requested.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;

    private Activity mContext;
    private List<VacantesBean> itemList;
    /**
     * Passed to Tools.moneyFormatNotDecimal for the salary range; a change through setPais affects
     * only rows bound afterwards.
     */
    private String pais;

    public void setPais(String pais){
        this.pais = pais;
    }

    public FavoritosAdapter(Activity context, RecyclerView mRecyclerView, List<VacantesBean> objects, String pais) {

        mContext = context;
        itemList = objects;
        this.pais = pais;

        // Without a LinearLayoutManager no scroll listener is added, so onLoadMore is never
        // called.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // E.g. 15 rows with row 12 last visible gives 15 <= 12 + 3 and fires; the
                    // callback is skipped when the list is empty or already ends with a null
                    // loading row.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null && (itemList.size()>0) && itemList.get(itemList.size()-1)!=null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even if the callback was skipped; only setLoaded clears it.
                        isLoading = true;
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that getItemViewType never returns.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favoritos, parent, false);
                viewHolder = new ViewHolder(view,false);
                break;
            case VIEW_TYPE_LOADING:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_load, parent, false);
                viewHolder = new ViewHolder(view1,true);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if(!viewHolder.getIsLoadingView()){
            // The swipe manager tracks the row, so the single open row and closeAllItems hold
            // for it too.
            mItemManger.bindView(viewHolder.itemView, position);
            viewHolder.bind(itemList.get(position), position, mOnItemClickListener);
        } else {
            // Loading rows are not registered with the swipe manager, as they have no swipe
            // layout.
            viewHolder.bind(null, position, null);
        }
    }

    /**
     * Drops the row's SwipeLayout from the manager's shown set, then removes the entry before
     * notifying, because getItemCount reads the list size. The range change rebinds the rows from
     * position onward so their holders pick up their shifted positions, and closeAllItems ensures
     * no shifted row stays swiped open.
     */
    public void removeItem(int position,SwipeLayout item_swipe) {
        mItemManger.removeShownLayouts(item_swipe);
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemList.size());
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Call after each page is added, or no further page is requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout fl_item;
        TextView item_tittle, item_description, item_postulate_status;
        SwipeLayout item_swipe;
        ImageView item_postulate;
        ImageButton item_delete;
        private View itemView = null;
        boolean isLoadingView = false;

        public ViewHolder(View itemView,boolean isLoadingView) {
            super(itemView);
            this.isLoadingView = isLoadingView;
            // Loading rows have no swipe, text or button views, so these fields stay null and bind
            // does nothing for them.
            if(!isLoadingView) {
                this.itemView = itemView;
                fl_item = (FrameLayout) itemView.findViewById(R.id.fl_item);
                item_swipe = (SwipeLayout) itemView.findViewById(R.id.item_swipe);
                item_tittle = (TextView) itemView.findViewById(R.id.item_tittle);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
                item_postulate = (ImageView) itemView.findViewById(R.id.item_postulate);
                item_postulate_status= (TextView) itemView.findViewById(R.id.item_postulate_status);
                item_delete = (ImageButton) itemView.findViewById(R.id.item_delete);
            }
        }

        public boolean getIsLoadingView() {
            return isLoadingView;
        }

        /**
         * Every bind resets show mode, texts, background, status and both click listeners, so a
         * recycled holder keeps nothing from its previous vacancy.
         */
        public void bind(final VacantesBean vacantesBean, int position, OnItemClickListener listener) {
            if(!isLoadingView) {
                if (vacantesBean != null) {
                    // LayDown mode keeps the bottom view with the delete button still while the
                    // surface slides over it.
                    item_swipe.setShowMode(SwipeLayout.ShowMode.LayDown);
                    // A blank or whitespace-only title is replaced by the vacancy id turned into
                    // text.
                    String tituloVacante = vacantesBean.getTituloVacante().trim().equals("") ? vacantesBean.getIdVacante() + "" : vacantesBean.getTituloVacante();
                    item_tittle.setText(tituloVacante);
                    // Built as up to three lines: optional salary range, then client and entity
                    // description, then the vacancy description, with a line break added only
                    // after non-blank text. E.g. salary hidden, client blank, entity E and
                    // description D give E, a line break, then D.
                    String descripcion = "";
                    if (vacantesBean.getMostrarSalario()) {
                        // item_sueldos is filled with the lower amount, the upper amount and the
                        // currency description in that order.
                        descripcion += String.format(mContext.getString(com.tormeria.manpowerlib.R.string.item_sueldos), Tools.moneyFormatNotDecimal(vacantesBean.getSueldoDesde(), pais), Tools.moneyFormatNotDecimal(vacantesBean.getSueldoHasta(),pais), vacantesBean.getDescripcionMoneda());
                    }
                    descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                    descripcion += !vacantesBean.getNombreCliente().trim().equals("") ? vacantesBean.getNombreCliente() + " - " : "";
                    descripcion += vacantesBean.getDescripcionEntidadFederatriva();
                    descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                    descripcion += vacantesBean.getDescripcionVacante();
                    item_description.setText(descripcion);

                    // Colour code 1 selects the blue selector, 2 the orange one and anything else
                    // the green one.
                    fl_item.setBackgroundResource(vacantesBean.getColor() == 1 ? R.drawable.item_home_selector_blue : vacantesBean.getColor() == 2 ? R.drawable.item_home_selector_orange : R.drawable.item_home_selector_green);

                    // Status 1 shows the favorites_status_plublic text and ico_postulado icon; any
                    // other status shows favorites_status_cancel and ico_vacante_cerrada.
                    if(vacantesBean.getIdEstatus()==1) {
                        item_postulate_status.setText(mContext.getString(com.tormeria.manpowerlib.R.string.favorites_status_plublic));
                        item_postulate.setImageResource(R.drawable.ico_postulado);
                    }else {
                        item_postulate_status.setText(mContext.getString(com.tormeria.manpowerlib.R.string.favorites_status_cancel));
                        item_postulate.setImageResource(R.drawable.ico_vacante_cerrada);
                    }

                    fl_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on rows with any status other than 1 do nothing.
                            if(vacantesBean.getIdEstatus()==1) {
                                // Without a connection the detail screen is not opened and
                                // Tools.ErrorConexionInternet is called instead.
                                if (Tools.comprobarConexion(mContext)) {
                                    Intent intent = new Intent(mContext, DetalleVacante.class);
                                    // The whole bean is sent as the detalleVacante extra, together
                                    // with isFavorites set to true.
                                    intent.putExtra("detalleVacante", vacantesBean);
                                    intent.putExtra("isFavorites", true);
                                    mContext.startActivity(intent);
                                    mContext.overridePendingTransition(com.tormeria.manpowerlib.R.anim.open_next, com.tormeria.manpowerlib.R.anim.close_main);
                                } else {
                                    Tools.ErrorConexionInternet(mContext);
                                }
                            }
                        }
                    });

                    // The SwipeLayout is handed on so the listener can pass it to removeItem.
                    item_delete.setOnClickListener(new onClickItemSelect(itemView, vacantesBean,getAdapterPosition(), listener,item_swipe));

                }
            }
        }
        /**
         * Forwards a delete tap with the row view, vacancy and SwipeLayout to the
         * OnItemClickListener; when no listener is set the tap does nothing.
         */
        public class onClickItemSelect implements View.OnClickListener{
            View itemView;
            VacantesBean vacantesBean;
            OnItemClickListener listener;
            SwipeLayout item_swipe;
            int position;

            public onClickItemSelect(View itemView,VacantesBean vacantesBean,int position,OnItemClickListener listener,SwipeLayout item_swipe){
                this.position=position;
                this.itemView=itemView;
                this.vacantesBean = vacantesBean;
                this.listener = listener;
                this.item_swipe = item_swipe;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position comes from the holder when tapped, so it reflects any shift
                    // since binding.
                    listener.onItemClick(v,itemView, vacantesBean, getPosition(),item_swipe);
                }
            }
        }
    }

    /**
     * Every row uses the same swipe layout id, by which the swipe manager finds the SwipeLayout in
     * each row view.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.item_swipe;
    }

    public interface OnItemClickListener {
        void onItemClick(View view,View itemView,VacantesBean vacante, int position, SwipeLayout itemSwipe);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
