/*
 * Shows Cliente entries in a RecyclerView using the pagos_list row layout, and tints most of each
 * row's text with the color stored in that Cliente. A row click opens a payment screen.
 * onCreateViewHolder inflates a full-width row, and onBindViewHolder copies the client's fields
 * into the holder's text views. On click, the holder reads back the text it was last bound with,
 * picks the target activity from the text in the number field, and passes the sale id along. The
 * Context given to the constructor is the one used to start those activities.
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

import gardalio.co.hsp.N_AbonoActivity;
import gardalio.co.hsp.N_ClavosAbonoActivity;
import gardalio.co.hsp.N_VerAbonosActivity;
import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.Cliente;

import java.util.List;

public class ClientesAdapter extends RecyclerView.Adapter<ClientesAdapter.ViewHolderDatos> {

    List<Cliente> listaClientes;
    /**
     * Used by the inner holder's click handler to start activities, since the holder has no
     * Context field of its own.
     */
    Context context;

    public ClientesAdapter(List<Cliente> listaClientes, Context context) {
        this.listaClientes = listaClientes;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderDatos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagos_list, parent, false);
        // Replaces the inflated root's params so each row fills the list's width and is only as
        // tall as its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolderDatos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDatos holder, int position) {
        holder.txtNombre.setText(listaClientes.get(position).getNombre());
        // One per-client color tints the name, both dates, balance, counter, delay and total; the
        // ids, order, number, modality and installments keep the layout's own color.
        holder.txtNombre.setTextColor(listaClientes.get(position).getColor());
        holder.txtFechai.setText(listaClientes.get(position).getFechai());
        holder.txtFechaf.setText(listaClientes.get(position).getFechaf());
        holder.txtFechai.setTextColor(listaClientes.get(position).getColor());
        holder.txtFechaf.setTextColor(listaClientes.get(position).getColor());
        holder.txtSaldo.setText(listaClientes.get(position).getValor());
        holder.txtSaldo.setTextColor(listaClientes.get(position).getColor());
        holder.txtContador.setText(listaClientes.get(position).getContador());
        holder.txtContador.setTextColor(listaClientes.get(position).getColor());
        holder.txtIdcliente.setText(listaClientes.get(position).getIdcliente());
        holder.txtIdventa.setText(listaClientes.get(position).getIdventa());
        holder.txtOrden.setText(listaClientes.get(position).getOrden());
        // This text also serves as the routing key that onClick compares against "RUTA",
        // "RUTACLAVOS" and "SUPERVISOR".
        holder.txtNumero.setText(listaClientes.get(position).getNumero());
        holder.txtAtraso.setText(listaClientes.get(position).getAtraso());
        holder.txtAtraso.setTextColor(listaClientes.get(position).getColor());
        holder.txtModalidad.setText(listaClientes.get(position).getModalidad());
        holder.txtCuotas.setText(listaClientes.get(position).getCuotas());
        holder.txtVtotal.setText(listaClientes.get(position).getVtotal());
        holder.txtVtotal.setTextColor(listaClientes.get(position).getColor());
    }

    @Override
    public int getItemCount() {
        return listaClientes.size();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtNombre;
        TextView txtFechai;
        TextView txtFechaf;
        TextView txtSaldo;
        TextView txtContador;
        TextView txtIdventa;
        TextView txtIdcliente;
        TextView txtOrden;
        TextView txtNumero;
        TextView txtAtraso;
        TextView txtModalidad;
        TextView txtCuotas;
        TextView txtVtotal;
        RelativeLayout linlaydatos;

        public ViewHolderDatos(@NonNull View itemView) {
            super(itemView);

            txtNombre = itemView.findViewById(R.id.txt_nombre);
            txtFechai = itemView.findViewById(R.id.txt_fechai);
            txtFechaf = itemView.findViewById(R.id.txt_fechaf);
            txtSaldo = itemView.findViewById(R.id.txt_saldo);
            txtContador = itemView.findViewById(R.id.txt_contador);
            txtIdventa = itemView.findViewById(R.id.txt_idventa);
            txtIdcliente = itemView.findViewById(R.id.txt_idcliente);
            txtOrden = itemView.findViewById(R.id.txt_orden);
            txtNumero = itemView.findViewById(R.id.txt_numero);
            txtAtraso = itemView.findViewById(R.id.txt_atraso);
            txtModalidad = itemView.findViewById(R.id.txt_modalidad);
            txtCuotas = itemView.findViewById(R.id.txt_cuotas);
            txtVtotal = itemView.findViewById(R.id.txt_total);
            linlaydatos = itemView.findViewById(R.id.linlay_datos);

            // The whole row gets the listener, and onClick then filters by the clicked view's id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
          int id = view.getId();
          // Navigation runs only when the clicked view has the id linlay_datos; a click from a
          // view with any other id does nothing.
          if(id == R.id.linlay_datos){
              // Values are read from this holder's own text views, so a recycled holder acts on
              // the row it currently shows; any text other than the three checked values starts
              // nothing.
              if(txtNumero.getText().equals("RUTA")) {
                  Intent intent = new Intent(context, N_AbonoActivity.class);
                  // These two branches send "id_venta" and "contador", while the SUPERVISOR branch
                  // sends only the sale id under "idventa", without the underscore.
                  intent.putExtra("id_venta", txtIdventa.getText().toString());
                  intent.putExtra("contador", txtContador.getText().toString());
                  context.startActivity(intent);
              }else if(txtNumero.getText().equals("RUTACLAVOS")){
                  Intent intent = new Intent(context, N_ClavosAbonoActivity.class);
                  intent.putExtra("id_venta", txtIdventa.getText().toString());
                  intent.putExtra("contador", txtContador.getText().toString());
                  context.startActivity(intent);
              }else if(txtNumero.getText().equals("SUPERVISOR")){
                  // The supervisor route opens the view-payments screen and passes no counter.
                  Intent intent = new Intent(context, N_VerAbonosActivity.class);
                  intent.putExtra("idventa", txtIdventa.getText().toString());
                  context.startActivity(intent);
              }

          }
        }
    }
}
