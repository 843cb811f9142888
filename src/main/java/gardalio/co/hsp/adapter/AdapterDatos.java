/*
 * Lists RegistrosVo payment records in a RecyclerView using the item_list row layout, and gives
 * each row a delete button that opens a confirmation dialog. onCreateViewHolder builds a holder
 * that finds its views once. onBindViewHolder copies the record's fields into those views and then
 * registers the holder as the delete button's click listener. The list passed to the constructor
 * is kept by reference, so getItemCount and binding both follow its current contents.
 */
package gardalio.co.hsp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.RegistrosVo;

import java.util.ArrayList;

public class AdapterDatos extends RecyclerView.Adapter<AdapterDatos.ViewHolderDatos>{

    /**
     * Caller's list, held by reference; positions given to onBindViewHolder index straight into
     * it.
     */
    ArrayList<RegistrosVo> listDatos;

    public AdapterDatos(ArrayList<RegistrosVo> listDatos) {
        this.listDatos = listDatos;
    }

    @NonNull
    @Override
    public ViewHolderDatos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list,null,false);
        return new ViewHolderDatos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDatos holder, int position) {
        // Every field is read from the record at this position on each bind, because a recycled
        // holder still shows the previous row's values.
        holder.txtidpago.setText(listDatos.get(position).getIdpago());
        holder.txtcontador.setText(listDatos.get(position).getContador());
        holder.txtnombre.setText(listDatos.get(position).getNombre());
        holder.txtfecha.setText(listDatos.get(position).getFecha());
        holder.txtnumero.setText(listDatos.get(position).getNumero());
        holder.txtorden.setText(listDatos.get(position).getOrden());
        holder.txtcedula.setText(listDatos.get(position).getCedula());
        holder.txtvalor.setText(listDatos.get(position).getValor());
        holder.txttipo.setText(listDatos.get(position).getTipoa());

        // Listener registration happens on every bind, not in the constructor; it registers the
        // same holder object each time, so repeating it just sets the same listener again.
        holder.setOnClickListeners();

    }

    @Override
    public int getItemCount() {
        return listDatos.size();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtidpago,txtcontador,txtnombre,txtfecha,txtnumero,txtorden,txtcedula,txtvalor,txttipo;
        LinearLayout linlaydatos;
        /**
         * Only view in the row that gets a click listener; the row itself has none.
         */
        ImageButton BorrarPago;

        Context context;

        public ViewHolderDatos(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();

            BorrarPago = itemView.findViewById(R.id.img_borrarpago);
            txtidpago = itemView.findViewById(R.id.txt_idpago);
            txtcontador = itemView.findViewById(R.id.txt_contador);
            txtnombre = itemView.findViewById(R.id.txt_nombre);
            txtfecha = itemView.findViewById(R.id.txt_fecha);
            txtnumero = itemView.findViewById(R.id.txt_numero);
            txtorden = itemView.findViewById(R.id.txt_orden);
            txtcedula = itemView.findViewById(R.id.txt_cedula);
            txtvalor = itemView.findViewById(R.id.txt_valor);
            linlaydatos = itemView.findViewById(R.id.linlay_datos);
            txttipo = itemView.findViewById(R.id.txt_cedula);
        }

        /**
         * Makes this holder handle clicks on the delete image button.
         */
        void setOnClickListeners() {
            BorrarPago.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int id = view.getId();
            // Only the delete button is registered with this holder, so this check matches the one
            // view that can call in.
            if (id == R.id.img_borrarpago) {


                // Built from the clicked view's context, so the dialog opens over whichever screen
                // hosts the list.
                final AlertDialog.Builder ConfirmDelete = new AlertDialog.Builder(view.getContext());
                ConfirmDelete.setTitle("Confirmación...");
                ConfirmDelete.setMessage("\n\n \u00BF Quieres borrar los datos y pasar al modo OnLine ?")
                        .setPositiveButton("SI, Borrar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("NO borrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative choice only closes the dialog; because the dialog is not
                        // cancelable, back presses and outside touches cannot close it, and only
                        // its buttons can.
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                        .show();
            }
        }
    }
}
