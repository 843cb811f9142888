/*
 * Holds one sale row of a route list as strings meant for display, plus an int color. It only
 * stores and returns values, with no checks: a field never set stays null, and a setter replaces
 * the value without conversion. Numeric-looking values such as valor, vtotal, atraso and cuotas
 * stay text, so any arithmetic or numeric sort must parse them first.
 */
package gardalio.co.hsp.entidades;

/**
 * One row of a route list (pagos_list): the texts are shown as given, color is a packed ARGB value.
 */
public class Cliente {
    /**
     * The ids are carried as text so that a row can be traced back to its client and sale when it
     * is tapped.
     */
    private String idcliente;
    private String idventa;
    private String orden;
    private String numero;
    private String contador;
    private String nombre;
    private String fechai;
    private String fechaf;
    private String valor;
    private String atraso;
    private String modalidad;
    private String cuotas;
    private String vtotal;
    /**
     * An int, so a parsed color can be applied directly as a text or background color; it is 0
     * until set.
     */
    private int color;

    public String getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(String idcliente) {
        this.idcliente = idcliente;
    }

    public String getIdventa() {
        return idventa;
    }

    public void setIdventa(String idventa) {
        this.idventa = idventa;
    }

    public String getOrden() {
        return orden;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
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

    public String getFechai() {
        return fechai;
    }

    public void setFechai(String fechai) {
        this.fechai = fechai;
    }

    public String getFechaf() {
        return fechaf;
    }

    public void setFechaf(String fechaf) {
        this.fechaf = fechaf;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getAtraso() {
        return atraso;
    }

    public void setAtraso(String atraso) {
        this.atraso = atraso;
    }

    public String getModalidad() {
        return modalidad;
    }

    public void setModalidad(String modalidad) {
        this.modalidad = modalidad;
    }

    public String getCuotas() {
        return cuotas;
    }

    public void setCuotas(String cuotas) {
        this.cuotas = cuotas;
    }

    public String getVtotal() {
        return vtotal;
    }

    public void setVtotal(String vtotal) {
        this.vtotal = vtotal;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
