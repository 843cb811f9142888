/*
 * Lists Venta sales in a RecyclerView with the ventas_list row layout, and opens
 * N_VerAbonosActivity for a sale when its row is clicked. onCreateViewHolder inflates a full-width
 * row, and the holder finds its twelve text views once. onBindViewHolder fills those views from
 * the sale at that position. The click handler reads the sale id back from the row's text and
 * starts the activity with the Context the constructor stored.
 */
package gardalio.co.hsp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gardalio.co.hsp.N_VerAbonosActivity;
import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.Venta;

import java.util.List;

public class VentasAdapter extends RecyclerView.Adapter<VentasAdapter.ViewHolderDatos> {

    /**
     * Caller's list, kept by reference; getItemCount and binding read it directly.
     */
    List<Venta> listaVentas;
    /**
     * Needed by the inner holder's click handler to start the activity, since the holder keeps no
     * Context of its own.
     */
    Context context;

    public VentasAdapter(List<Venta> listaVentas, Context context) {
        this.listaVentas = listaVentas;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderDatos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ventas_list, parent, false);

        // Overrides the inflated root's params so the row spans the full list width and wraps its
        // content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolderDatos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDatos holder, int position) {

        // The id text set here is what onClick later sends, so the value shown is also the value
        // passed on.
        holder.txtIdVenta.setText(listaVentas.get(position).getIdVenta());
        // Client name goes into txtNombre, and later getCobro fills the collector field.
        holder.txtNombre.setText(listaVentas.get(position).getCliente());
        // The three dates go to separate views: registration, start and end.
        holder.txtFechaR.setText(listaVentas.get(position).getFRegistro());
        holder.txtFechaI.setText(listaVentas.get(position).getFInicio());
        holder.txtFechaF.setText(listaVentas.get(position).getFFinal());
        holder.txtTotal.setText(listaVentas.get(position).getTotal());
        holder.txtAbonos.setText(listaVentas.get(position).getAbonos());
        holder.txtCuotas.setText(listaVentas.get(position).getCuotas());
        holder.txtModalidad.setText(listaVentas.get(position).getModalidad());
        holder.txtEstado.setText(listaVentas.get(position).getEstado());
        holder.txtCobrador.setText(listaVentas.get(position).getCobro());
        holder.txtEstadoCliente.setText(listaVentas.get(position).getEstadoCliente());
    }

    @Override
    public int getItemCount() {
        return listaVentas.size();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtIdVenta;
        TextView txtNombre;
        TextView txtFechaR;
        TextView txtFechaI;
        TextView txtFechaF;
        TextView txtTotal;
        TextView txtAbonos;
        TextView txtCuotas;
        TextView txtModalidad;
        TextView txtEstado;
        TextView txtCobrador;
        TextView txtEstadoCliente;
        RelativeLayout linlaydatos;

        public ViewHolderDatos(@NonNull View itemView) {
            super(itemView);

            txtIdVenta = itemView.findViewById(R.id.txt_idventa);
            txtNombre = itemView.findViewById(R.id.txt_nombre);
            txtFechaR = itemView.findViewById(R.id.txt_fecha_R);
            txtFechaI = itemView.findViewById(R.id.txt_fecha_I);
            txtFechaF = itemView.findViewById(R.id.txt_fecha_F);
            txtTotal = itemView.findViewById(R.id.txt_total);
            txtAbonos = itemView.findViewById(R.id.txt_abonos);
            txtCuotas = itemView.findViewById(R.id.txt_cuotas);
            txtModalidad = itemView.findViewById(R.id.txt_modalidad);
            txtEstado = itemView.findViewById(R.id.txt_estado);
            txtCobrador = itemView.findViewById(R.id.txt_cobrador);
            txtEstadoCliente = itemView.findViewById(R.id.txt_estadocliente);
            linlaydatos = itemView.findViewById(R.id.linlay_datos);

            // The whole row is clickable, and onClick then filters by the clicked view's id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           int id = view.getId();

           // Only a click whose view has the id linlay_datos opens the payments screen; clicks on
           // other ids are ignored.
           if(id == R.id.linlay_datos){
               Intent intent = new Intent(context, N_VerAbonosActivity.class);
               // Sent under "idventa", the same key ClientesAdapter uses for its supervisor route,
               // and read from the holder's text so a recycled holder sends the sale it currently
               // shows.
               intent.putExtra("idventa",txtIdVenta.getText().toString());
               context.startActivity(intent);
           }
        }
    }
}
