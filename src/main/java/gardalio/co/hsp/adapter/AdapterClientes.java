/*
 * Shows a list of RegistrosCl records in a RecyclerView, with one item_clie row for each record.
 * onCreateViewHolder inflates a row, and ViewHolderDatos looks up that row's text views once.
 * onBindViewHolder then fills those views from the record at the given position, so a recycled
 * holder only gets new text. The adapter keeps the list passed to its constructor, and
 * getItemCount reads that list's current size each time it is called.
 */
package gardalio.co.hsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.RegistrosCl;

import java.util.ArrayList;

public class AdapterClientes extends RecyclerView.Adapter<AdapterClientes.ViewHolderDatos> {

    /**
     * Same list object the caller passed in, not a copy, so later changes to it show up after the
     * adapter is notified.
     */
    ArrayList<RegistrosCl> listDatos;

    public AdapterClientes(ArrayList<RegistrosCl> listDatos) {
        this.listDatos = listDatos;
    }

    @NonNull
    @Override
    public ViewHolderDatos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clie,null,false);
        return new ViewHolderDatos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDatos holder, int position) {

        // The counter shows the zero-based adapter position, not a value stored in the record, so
        // the first row shows "0" and the fifth shows "4".
        holder.txtcontador.setText(String.valueOf(position));
        // Each field is read again on every bind because a recycled holder still holds the text of
        // the row it showed before.
        holder.txtnombre.setText(listDatos.get(position).getNombre());
        holder.txtcedula.setText(listDatos.get(position).getCedula());
        holder.txtventas.setText(listDatos.get(position).getVentas());
        holder.txtid.setText(listDatos.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return listDatos.size();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder implements  View.OnClickListener{

        /**
         * Found once per holder in the constructor and reused on every later bind.
         */
        TextView txtcontador,txtnombre,txtcedula,txtventas,txtid;
        LinearLayout linlaydatos;
        Context context;

        public ViewHolderDatos(@NonNull View itemView) {
            super(itemView);

            // Taken from the inflated row, so it is the Context of whatever screen hosts the list.
            context = itemView.getContext();

            txtcontador = itemView.findViewById(R.id.txt_contador);
            txtnombre = itemView.findViewById(R.id.txt_nombre);
            txtcedula = itemView.findViewById(R.id.txt_cedula);
            txtventas = itemView.findViewById(R.id.txt_ventas);
            txtid = itemView.findViewById(R.id.txt_id);
            linlaydatos = itemView.findViewById(R.id.linlay_datos);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
        }
    }
}
