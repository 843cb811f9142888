/*
 * Holds one payment row for the payments list as plain strings. It is filled field by field
 * through its setters, with no validation, conversion or defaults, so any value not set stays
 * null.
 */
package gardalio.co.hsp.entidades;

/**
 * One row of a payments list (item_list); every field is display text.
 */
public class RegistrosVo {
    /**
     * idpago keeps the payment identifiable by its row, apart from the shown name and amount.
     */
    private String idpago;
    private String contador;
    private String nombre;
    private String fecha;
    private String numero;
    private String orden;
    private String cedula;
    private String valor;
    private String tipoa;

    public String getIdpago() {
        return idpago;
    }

    public void setIdpago(String idpago) {
        this.idpago = idpago;
    }

    public String getContador() {
        return contador;
    }

    public void setContador(String contador) {
        this.contador = contador;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNumero() {
        return numero;
    }

    public String getOrden() {
        return orden;
    }

    public String getCedula() {
        return cedula;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getTipoa() {
        return tipoa;
    }

}
