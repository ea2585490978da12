/*
 * Gson model for one transaction record under pse, holding names, document, contact, bank, amount,
 * tax, status and reference fields. Fields are read only through getters and filled by
 * deserialization. Boxed types are used, so absent keys stay null.
 */
package com.elnono.models.pse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PseData {
    @Expose
    private String apellidos;
    /**
     * Long fields reject fractional JSON numbers, so a value such as 12.5 here fails parsing,
     * while valor accepts decimals.
     */
    @Expose
    private Long autorizacion;
    @Expose
    private String banco;
    @Expose
    private Long baseiva;
    @Expose
    private String ciudad;

    /**
     * Maps the JSON key cod_respuesta; ind_pais, ref_payco and tipo_doc below are mapped the same
     * way.
     */
    @SerializedName("cod_respuesta")
    private Long codRespuesta;

    @Expose
    private String descripcion;
    @Expose
    private String direccion;
    @Expose
    private String documento;
    @Expose
    private String email;
    @Expose
    private Long enpruebas;
    @Expose
    private String estado;
    @Expose
    private String factura;
    @Expose
    private String fecha;
    @Expose
    private String franquicia;

    /**
     * Declared Object, so Gson accepts any JSON type here and picks the runtime class itself;
     * check that class before casting.
     */
    @SerializedName("ind_pais")
    private Object indPais;

    @Expose
    private String ip;
    @Expose
    private Long iva;
    @Expose
    private String moneda;
    @Expose
    private String nombres;
    @Expose
    private String recibo;

    @SerializedName("ref_payco")
    private Long refPayco;

    @Expose
    private String respuesta;
    @Expose
    private String ticketId;

    @SerializedName("tipo_doc")
    private String tipoDoc;

    @Expose
    private Long transactionID;
    /**
     * The only Double field, so it alone can hold a fractional amount such as 1500.5.
     */
    @Expose
    private Double valor;

    public String getApellidos() {
        return apellidos;
    }

    public Long getAutorizacion() {
        return autorizacion;
    }

    public String getBanco() {
        return banco;
    }

    public Long getBaseiva() {
        return baseiva;
    }

    public String getCiudad() {
        return ciudad;
    }

    public Long getCodRespuesta() {
        return codRespuesta;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getDocumento() {
        return documento;
    }

    public String getEmail() {
        return email;
    }

    public Long getEnpruebas() {
        return enpruebas;
    }

    public String getEstado() {
        return estado;
    }

    public String getFactura() {
        return factura;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFranquicia() {
        return franquicia;
    }

    public Object getIndPais() {
        return indPais;
    }

    public String getIp() {
        return ip;
    }

    public Long getIva() {
        return iva;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getNombres() {
        return nombres;
    }

    public String getRecibo() {
        return recibo;
    }

    public Long getRefPayco() {
        return refPayco;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTipoDoc() {
        return tipoDoc;
    }

    public Long getTransactionID() {
        return transactionID;
    }

    public Double getValor() {
        return valor;
    }
}
