/*
 * Feeds a RecyclerView of the vacancies the user has applied to, with one row per entry and a
 * loading row for each null entry, and no swipe actions. Paging works as in HomeAdapter: a scroll
 * listener on a LinearLayoutManager calls the load-more listener when the last visible row is
 * within three of the end, then waits until setLoaded clears isLoading. Each item row shows the
 * title, salary range, client, region, description and an application status with its icon.
 * Tapping a row opens the detail screen only when the status is 1, with an isPostulate flag added.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.appcandidatos.DetalleVacante;
import com.tormeria.appcandidatos.R;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.Tools;

import java.util.List;

public class PostulacionesAdapter extends RecyclerView.Adapter<PostulacionesAdapter.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mContext;
    private List<VacantesBean> itemList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int visibleThreshold = 3;
    private String pais;
    /**
     * Set once the threshold is reached and cleared only by setLoaded; until then scrolling makes
     * no new request.
     */
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public PostulacionesAdapter(final Activity context, RecyclerView mRecyclerView, List<VacantesBean> objects, String pais) {
        this.mContext = context;
        this.itemList = objects;
        this.pais = pais;

        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            // Request more items when the list is scrolled close to its end
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with 10 items and position 7 last visible, 10 <= 7 + 3 triggers
                    // a request.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // A null last entry marks a loading row already in place, so no second
                        // request is made; isLoading is set whether or not the listener ran.
                        if (mOnLoadMoreListener != null && itemList.size() > 0 && itemList.get(itemList.size() - 1) != null)
                            mOnLoadMoreListener.onLoadMore();
                        isLoading = true;
                    }
                }
            });
        }
    }

    public void setPais(String p) {
        this.pais = p;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stays null for loading rows; it hides the inherited field of the same name.
         */
        private View itemView = null;
        boolean isLoadingView = false;

        FrameLayout fl_item;
        TextView item_tittle;
        TextView item_description;
        ImageView item_postulate;
        TextView item_postulate_status;

        public ViewHolder(View itemView, boolean isLoadingView) {
            super(itemView);
            this.isLoadingView = isLoadingView;

            if (!isLoadingView) {
                this.itemView = itemView;
                fl_item = (FrameLayout) itemView.findViewById(R.id.fl_item);
                item_tittle = (TextView) itemView.findViewById(R.id.item_tittle);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
                item_postulate = (ImageView) itemView.findViewById(R.id.item_postulate);
                item_postulate_status = (TextView) itemView.findViewById(R.id.item_postulate_status);
            }
        }

        public boolean getIsLoadingView() {
            return isLoadingView;
        }

        /**
         * Does nothing for loading rows or null entries. The click handler is set again on each
         * bind so a recycled row acts on its current vacancy; position is not read.
         */
        public void bind(final VacantesBean item, final int position) {
            if (!isLoadingView && item != null) {

                String tituloVacante = "";
                // A blank title falls back to the vacancy id, so id 482 shows "482" instead of an
                // empty heading.
                if (item.getTituloVacante().trim().equals("")) {
                    tituloVacante = "" + item.getIdVacante();
                } else {
                    tituloVacante = item.getTituloVacante();
                }

                item_tittle.setText(tituloVacante);


                String descripcion = "";
                // Always shows the range from getSueldoDesde to getSueldoHasta formatted for the
                // country; there is no fixed-salary case here.
                if (item.getMostrarSalario()) {
                    descripcion += String.format(mContext.getString(com.tormeria.manpowerlib.R.string.item_sueldos),
                            Tools.moneyFormatNotDecimal(item.getSueldoDesde(), pais),
                            Tools.moneyFormatNotDecimal(item.getSueldoHasta(), pais),
                            item.getDescripcionMoneda());
                }

                descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                // The client name and its " - " are left out when the name is blank, so only the
                // region text remains.
                descripcion += (!item.getNombreCliente().trim().equals("") ? item.getNombreCliente() + " - " : "") + item.getDescripcionEntidadFederatriva();


                // The separator depends only on the text so far being non-blank; with no salary, a
                // blank client and a blank region, the description stands alone.
                descripcion += !descripcion.trim().equals("") ? System.getProperty("line.separator") : "";
                descripcion += item.getDescripcionVacante();

                item_description.setText(descripcion);

                fl_item.setBackgroundResource(item.getColor() == 1 ?
                        R.drawable.item_home_selector_blue :
                        (item.getColor() == 2 ?
                                R.drawable.item_home_selector_orange :
                                R.drawable.item_home_selector_green)
                );

                // Status 1 shows the applied text and icon; any other value shows the cancelled
                // text and the closed-vacancy icon.
                if (item.getIdEstatus() == 1) {
                    item_postulate_status.setText(mContext.getString(com.tormeria.manpowerlib.R.string.postulate_status_plublic));
                    item_postulate.setImageResource(R.drawable.ico_postulado);
                } else {
                    item_postulate_status.setText(mContext.getString(com.tormeria.manpowerlib.R.string.postulate_status_cancel));
                    item_postulate.setImageResource(R.drawable.ico_vacante_cerrada);
                }

                fl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on rows with any other status are ignored; for status 1 the extras
                        // also carry isPostulate set to true.
                        if (item.getIdEstatus() == 1) {
                            if (Tools.comprobarConexion(mContext)) {
                                Intent intent = new Intent(mContext, DetalleVacante.class);
                                intent.putExtra("detalleVacante", item);
                                intent.putExtra("isPostulate", true);
                                mContext.startActivity(intent);
                                mContext.overridePendingTransition(com.tormeria.manpowerlib.R.anim.open_next, com.tormeria.manpowerlib.R.anim.close_main);
                            } else {
                                Tools.ErrorConexionInternet(mContext);
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public PostulacionesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_postulaciones, parent, false);

            viewHolder = new ViewHolder(view, false);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_load, parent, false);

            viewHolder = new ViewHolder(view, true);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PostulacionesAdapter.ViewHolder viewHolder, final int position) {

        if (!viewHolder.getIsLoadingView()) {
            viewHolder.bind(itemList.get(position), position);
        } else {
            viewHolder.bind(null, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as a loading row and is bound with null, which bind ignores.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Must be called after each page load ends, or the scroll listener never requests again.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
