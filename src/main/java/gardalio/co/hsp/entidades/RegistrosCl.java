/*
 * Holds one client row of the route order list. All five fields are strings, set one by one after
 * construction. Fields not set stay null, and nothing is validated or converted.
 */
package gardalio.co.hsp.entidades;

/**
 * One client row of the route order list (item_clie); every field is display text.
 */
public class RegistrosCl {
    private String id;
    private String nombre;
    private String cedula;
    private String ventas;
    private String orden;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public String getVentas() {
        return ventas;
    }

    public void setVentas(String ventas) {
        this.ventas = ventas;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }
}
