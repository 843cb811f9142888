package gardalio.co.hsp.entidades;

/**
 * A mutable holder built with the default constructor: every field starts null and changes only
 * through its own setter, so a getter returns null for any value that was never set.
 */
public class Venta {
    private String IdVenta;
    private String Cliente;
    /**
     * The date fields are plain strings with no format enforced here, so any parsing or ordering
     * of them is left to callers.
     */
    private String FRegistro;
    private String FInicio;
    private String FFinal;
    /**
     * Total and Abonos are kept as text rather than numbers, so callers must parse them before any
     * arithmetic.
     */
    private String Total;
    private String Abonos;
    private String Cuotas;
    private String Modalidad;
    private String Estado;
    private String Cobro;
    private String EstadoCliente;

    public String getIdVenta() {
        return IdVenta;
    }

    /**
     * Each setter assigns directly, accepting null or empty values and overwriting the previous
     * value without checks.
     */
    public void setIdVenta(String idVenta) {
        IdVenta = idVenta;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getFRegistro() {
        return FRegistro;
    }

    public void setFRegistro(String FRegistro) {
        this.FRegistro = FRegistro;
    }

    public String getFInicio() {
        return FInicio;
    }

    public void setFInicio(String FInicio) {
        this.FInicio = FInicio;
    }

    public String getFFinal() {
        return FFinal;
    }

    public void setFFinal(String FFinal) {
        this.FFinal = FFinal;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getAbonos() {
        return Abonos;
    }

    public void setAbonos(String abonos) {
        Abonos = abonos;
    }

    public String getCuotas() {
        return Cuotas;
    }

    public void setCuotas(String cuotas) {
        Cuotas = cuotas;
    }

    public String getModalidad() {
        return Modalidad;
    }

    public void setModalidad(String modalidad) {
        Modalidad = modalidad;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getCobro() {
        return Cobro;
    }

    public void setCobro(String cobro) {
        Cobro = cobro;
    }

    public String getEstadoCliente() {
        return EstadoCliente;
    }

    /**
     * EstadoCliente is stored apart from Estado; setting one never changes the other.
     */
    public void setEstadoCliente(String estadoCliente) {
        EstadoCliente = estadoCliente;
    }
}
