/*
 * Feeds a list view with states: addItem appends a bean and refreshes the list, and getView fills
 * each row's label with the state's description and marks the row from the bean's selected flag.
 * The row position also serves as the item id, so ids shift when earlier items are added before
 * it.
 */
package com.tormeria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormeria.appcandidatos.R;
import com.tormeria.bean.EstadoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the states list of the initial configuration; the selected state is marked.
 */
public class EstadosAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Items are only ever appended, so positions stay stable across calls to addItem.
     */
    private List<EstadoBean> itemList = new ArrayList<EstadoBean>();

    public EstadosAdapter(Activity context) {
        this.mContext = context;
    }

    public void addItem(EstadoBean item) {
        itemList.add(item);
        // Notifies the list on every single add, so adding many states one by one notifies it once
        // per state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public EstadoBean getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated against parent without
        // attaching it, since the list view does the attaching.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_estado, parent, false);
        }
        EstadoBean item = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.item_estado_name);
        name.setText(item.getDescEntidadFed());
        // Both selected and activated are set, to false as well as true, so a recycled row never
        // keeps the mark of the state it showed before.
        convertView.setSelected(item.getSelected());
        convertView.setActivated(item.getSelected());
        return convertView;
    }
}
