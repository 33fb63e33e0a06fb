/*
 * Feeds a RecyclerView of vacancy rows that swipe open to show share and favorite buttons, and
 * shows a loading row for each null entry in the list. The constructor adds a scroll listener that
 * asks the load-more listener for the next page when the last visible row comes within three rows
 * of the end. After that it makes no further request until setLoaded clears isLoading.
 * getItemViewType picks the row kind from whether the entry is null, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder passes the entry to ViewHolder.bind, which fills the
 * texts, background and click handlers. The list is kept by reference, not copied, so changes made
 * by the caller show up here once the adapter is notified.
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
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.tormeria.appcandidatos.DetalleVacante;
import com.tormeria.appcandidatos.R;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.net.URLEncoder;
import java.util.List;

public class HomeAdapter extends RecyclerSwipeAdapter<HomeAdapter.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mContext;
    private List<VacantesBean> itemList;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Rows from the end at which the next page is requested; with 20 items and position 17 last
     * visible, 20 <= 17 + 3 triggers a request.
     */
    private int visibleThreshold = 3;
    private String pais;
    /**
     * Set by the scroll listener once the threshold is reached and cleared only by setLoaded, so
     * the owner must call setLoaded after each page or paging stops.
     */
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, View itemView, VacantesBean item, int position);
    }

    public HomeAdapter(final Activity context, RecyclerView mRecyclerView, List<VacantesBean> objects, String pais) {
        this.mContext = context;
        this.itemList = objects;
        this.pais = pais;

        // Scroll paging is only wired for a LinearLayoutManager; with any other layout manager no
        // load-more request is ever made.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            // Request more items when the list is scrolled close to its end
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // This runs on every scroll event, so the isLoading guard keeps repeated
                    // events near the end from firing one request each.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        // A null last entry means a loading row is already in the list, and an
                        // empty list has nothing to page from; neither calls the listener.
                        // isLoading is set below either way, so setLoaded is needed in both cases.
                        if (mOnLoadMoreListener != null && itemList.size() > 0 && itemList.get(itemList.size() - 1) != null)
                            mOnLoadMoreListener.onLoadMore();
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Only rows bound after this call use the new country; rows already on screen keep their old
     * salary format until they are rebound.
     */
    public void setPais(String p) {
        this.pais = p;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only for item rows. It hides the inherited field of the same name, and
         * onBindViewHolder passes this one to the swipe manager.
         */
        private View itemView = null;
        boolean isLoadingView = false;

        SwipeLayout item_swipe;
        FrameLayout fl_item;
        TextView item_tittle;
        TextView item_description;
        ImageButton item_share;
        ImageButton item_favorites;

        /**
         * Loading rows skip the view lookups, so all their child view fields stay null.
         */
        public ViewHolder(View itemView, boolean isLoadingView) {
            super(itemView);
            this.isLoadingView = isLoadingView;

            if (!isLoadingView) {
                this.itemView = itemView;
                fl_item = (FrameLayout) itemView.findViewById(R.id.fl_item);
                item_swipe = (SwipeLayout) itemView.findViewById(R.id.item_swipe);
                item_tittle = (TextView) itemView.findViewById(R.id.item_tittle);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
                item_share = (ImageButton) itemView.findViewById(R.id.item_share);
                item_favorites = (ImageButton) itemView.findViewById(R.id.item_favorites);
            }
        }

        public boolean getIsLoadingView() {
            return isLoadingView;
        }

        /**
         * Does nothing for a loading row or a null entry. Listeners are set again on every bind,
         * so a recycled row always acts on the vacancy it shows now; position is not read here.
         */
        public void bind(final VacantesBean vacantesBean, final int position, final OnItemClickListener listener) {
            if (!isLoadingView && vacantesBean != null) {
                item_swipe.setShowMode(SwipeLayout.ShowMode.LayDown);

                item_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only the link part is URL-encoded; for example, id 15 with title
                            // "Chofer de reparto" gives "15-Chofer+de+reparto", while the subject
                            // and text use the plain title. Any failure, including in the share
                            // call, is only printed.
                            String titleSend = URLEncoder.encode(vacantesBean.getTituloVacante(), "UTF-8");
                            String subject = mContext.getString(com.tormeria.manpowerlib.R.string.share_message, vacantesBean.getTituloVacante());

                            Tools.compartirRedesSociales(mContext,
                                    subject,
                                    vacantesBean.getIdVacante() + "-" + titleSend,
                                    vacantesBean.getTituloVacante(),
                                    Utils.getUrlShare(mContext));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The favorite click goes to the item listener with the row view and this entry;
                // with no listener set, the click does nothing.
                item_favorites.setOnClickListener(new onClickItemSelect(itemView, vacantesBean, getAdapterPosition(), listener));
                item_tittle.setText(vacantesBean.getTituloVacante());


                String descripcion = "";
                // When the fixed salary text is empty, the range from getSueldoDesde to
                // getSueldoHasta is formatted for the current country. Otherwise the fixed text is
                // used, after the currency symbol and a space unless the symbol is blank.
                if (vacantesBean.getMostrarSalario()) {
                    if (vacantesBean.getSueldoVacante().equals("")) {
                        descripcion += String.format(mContext.getString(com.tormeria.manpowerlib.R.string.item_sueldos),
                                Tools.moneyFormatNotDecimal(vacantesBean.getSueldoDesde(), pais),
                                Tools.moneyFormatNotDecimal(vacantesBean.getSueldoHasta(), pais),
                                vacantesBean.getDescripcionMoneda());
                    } else {
                        descripcion += String.format(mContext.getString(com.tormeria.manpowerlib.R.string.item_sueldos_vacante),
                                (vacantesBean.getMonedaSimbolo().trim().equals("") ? "" : vacantesBean.getMonedaSimbolo() + " ") + vacantesBean.getSueldoVacante(),
                                vacantesBean.getDescripcionMoneda());
                    }
                }

                // A separator is added only when a salary line came first, so a hidden salary
                // leaves no empty first line.
                descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                descripcion += vacantesBean.getNombreCliente() + " - " + vacantesBean.getDescripcionEntidadFederatriva();

                // The text now always holds at least " - ", so this separator is always added
                // before the description.
                descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                descripcion += vacantesBean.getDescripcionVacante();
                item_description.setText(descripcion);

                // Color 1 gives blue, 2 gives orange, and any other value gives green.
                fl_item.setBackgroundResource(vacantesBean.getColor() == 1 ? R.drawable.item_home_selector_blue :
                        (vacantesBean.getColor() == 2 ? R.drawable.item_home_selector_orange :
                                R.drawable.item_home_selector_green)
                );

                fl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The detail screen opens only when the connection check passes; otherwise
                        // an error is shown. The whole bean travels as the "detalleVacante" extra,
                        // so VacantesBean must stay Serializable or Parcelable.
                        if (Tools.comprobarConexion(mContext)) {
                            Intent intent = new Intent(mContext, DetalleVacante.class);
                            intent.putExtra("detalleVacante", vacantesBean);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(com.tormeria.manpowerlib.R.anim.open_next, com.tormeria.manpowerlib.R.anim.close_main);
                        } else {
                            Tools.ErrorConexionInternet(mContext);
                        }

                    }
                });

            }
        }


        /**
         * Carries the row view, entry and listener for the favorite button. onClick reports the
         * enclosing holder's getPosition() at click time, not the stored position field.
         */
        public class onClickItemSelect implements View.OnClickListener {

            int position;
            View itemView;
            VacantesBean vacantesBean;
            OnItemClickListener listener;

            public onClickItemSelect(View itemView, VacantesBean vacantesBean, int position, OnItemClickListener listener) {
                this.position = position;
                this.itemView = itemView;
                this.vacantesBean = vacantesBean;
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, itemView, vacantesBean, getPosition());
                }
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);

            viewHolder = new ViewHolder(view, false);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_load, parent, false);

            viewHolder = new ViewHolder(view, true);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        if (!viewHolder.getIsLoadingView()) {
            // Loading rows are bound with null, which bind ignores. The swipe manager tracks the
            // other rows, so only one of them stays swiped open.
            mItemManger.bindView(viewHolder.itemView, position);
            viewHolder.bind(itemList.get(position), position, mOnItemClickListener);
        } else {
            viewHolder.bind(null, position, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as a loading row; the scroll listener's check of the last entry
        // relies on the same convention.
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
     * Clears the shared list in place, so the caller's list is emptied too, then redraws.
     * isLoading is left unchanged.
     */
    public void setEmpty() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be called after each page load ends; it is the only place that lets the scroll listener
     * request again.
     */
    public void setLoaded() {
        isLoading = false;
    }


    /**
     * Each row uses the same id, which the swipe manager uses to find the SwipeLayout inside each
     * row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.item_swipe;
    }
}
