/*
 * Declares the Retrofit contract for the app's back end: each method stands for one HTTP request,
 * and calling it on the instance from ApiAdapter.getApiService yields a Call that the caller runs
 * with execute or enqueue. Most requests carry a token in the Authorization header, put ids and
 * dates into placeholders of the relative path, and, when marked form-encoded, send their Field
 * values as a form body. Responses are parsed by the Gson converter into the model named as each
 * return type, and the two methods with absolute URLs ignore the configured base URL.
 */
package com.elnono.api;

import co.epayco.android.models.Card;

import com.elnono.admin.models.ArrayMovement;
import com.elnono.admin.models.ArrayRouteList;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayCash;
import com.elnono.models.ArrayCashHistory;
import com.elnono.models.ArrayClient;
import com.elnono.models.ArrayCollector;
import com.elnono.models.ArrayCredit;
import com.elnono.models.ArrayCreditDay;
import com.elnono.models.ArrayCreditFinal;
import com.elnono.models.ArrayCreditHistory;
import com.elnono.models.ArrayCreditStatus;
import com.elnono.models.ArrayDayPayment;
import com.elnono.models.ArrayExpense;
import com.elnono.models.ArrayExpensesGeneral;
import com.elnono.models.ArrayListPay;
import com.elnono.models.ArrayPayDay;
import com.elnono.models.ArrayPayHistory;
import com.elnono.models.ArrayPaymentHistory;
import com.elnono.models.ArrayProfile;
import com.elnono.models.ArrayRoute;
import com.elnono.models.ArrayRouteInformation;
import com.elnono.models.EpaycoKey;
import com.elnono.models.IpApi;
import com.elnono.models.Login;
import com.elnono.models.LoginAdmin;
import com.elnono.models.NewClient;
import com.elnono.models.PermissionResponse;
import com.elnono.models.ResponsePaymentRegister;
import com.elnono.models.StripeKey;
import com.elnono.models.SystemTime;
import com.elnono.models.epayco.bank.BankResponse;
import com.elnono.models.epayco.state.StateTransaction;
import com.elnono.models.epayco.url.PseUrlBank;
import com.elnono.models.multas.ArrayListMultas;
import com.elnono.models.stripe.StripeResponse;
import com.elnono.models.ticket.TicketResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime through Retrofit.create. The HTTP annotation,
 * not the upper-case method name, decides the verb and the URL. A returned Call can be executed
 * only once; to repeat a request, clone it or call the method again.
 */
public interface ApiService {
    /**
     * Sent without an Authorization header. user, mode and date fill the path while the password
     * travels in the form body, which keeps it out of the URL. The Boolean becomes the text "true"
     * or "false": user "r1", plan true and date "d" give ruta/login/r1/true/d. A null value for
     * any path parameter makes Retrofit throw instead of sending.
     */
    @FormUrlEncoded
    @POST("ruta/login/{user}/{mode}/{date}")
    Call<Login> LOGIN(@Path("user") String user, @Field("pass") String pass, @Path("mode") Boolean plan, @Path("date") String date);
    /**
     * In the signature date comes before email, while the path puts email first. Retrofit binds
     * each value by its placeholder name, so argument order does not change the URL. Path values
     * are percent-encoded, so characters not allowed in a path segment are escaped.
     */
    @GET("check/email/admin/{email}/{date}")
    Call<LoginAdmin> LOGIN_ADMIN(@Header("Authorization") String token, @Path("date") String date, @Path("email") String email);
    /**
     * Posts a single form field, theme. THEME_REGISTER_ADMIN below posts the same key to a
     * separate route, so the two differ only in their path.
     */
    @FormUrlEncoded
    @POST("theme/register")
    Call<ApiResponse> THEME_REGISTER(@Header("Authorization") String token, @Field("theme") String theme);
    /**
     * Same body as THEME_REGISTER; only the route differs.
     */
    @FormUrlEncoded
    @POST("theme/admin/register")
    Call<ApiResponse> THEME_REGISTER_ADMIN(@Header("Authorization") String token, @Field("theme") String theme);
    //INFORMACION DE LA RUTA
    @GET("info/ruta/{idRuta}")
    Call<ArrayRouteInformation> INFO_RUTA(@Header("Authorization") String token, @Path("idRuta") String idRuta);
    //REGISTRAR EL METODO DE PAGO
    @GET("client/braintree/token")
    Call<ApiResponse> TOKEN_BRAINTREE(@Header("Authorization") String token);
    /**
     * amount, nonce and id_ruta all go as form text. Nothing here checks the amount's format, so
     * decimal separators and digits are up to the caller and the server.
     */
    @FormUrlEncoded
    @POST("pay/checkouts")
    Call<ApiResponse> BRAINTREE_CHECKOUTS(@Header("Authorization") String token, @Field("amount") String amount, @Field("nonce") String nonce, @Field("id_ruta") String id_ruta);
    @FormUrlEncoded
    @PUT("edit/cant/routes")
    Call<ApiResponse> RUTA_CANT(@Header("Authorization") String token, @Field("idRoute") String idRoute, @Field("cant") String cant, @Field("email") String email);
    /**
     * The Field strings are the keys the server receives. Renaming a Java parameter is harmless,
     * but changing an annotation value changes the request. This method uses English keys, while
     * RUTA_EDITAR_NOMBRE uses Spanish ones.
     */
    @FormUrlEncoded
    @POST("admin/registrar/ruta")
    Call<ApiResponse> ADMIN_REGISTRAR_RUTA(@Header("Authorization") String token, @Field("name") String name, @Field("city") String city, @Field("department") String department, @Field("password") String password, @Field("phone") String phone, @Field("collector") String collector);
    /**
     * Takes the same keys as ADMIN_REGISTRAR_RUTA plus idRuta. The route id travels in the form
     * body, not in the path.
     */
    @FormUrlEncoded
    @PUT("admin/editar/ruta")
    Call<ApiResponse> RUTA_EDITAR_INFORMACION(@Header("Authorization") String token, @Field("idRuta") String idRuta, @Field("name") String name, @Field("city") String city, @Field("department") String department, @Field("password") String password, @Field("phone") String phone, @Field("collector") String collector);
    /**
     * Uses the Spanish keys nombre and ciudad, unlike the admin route methods above, which use
     * name and city.
     */
    @FormUrlEncoded
    @PUT("ruta/editar/nombre")
    Call<ApiResponse> RUTA_EDITAR_NOMBRE(@Header("Authorization") String token, @Field("nombre") String nombre, @Field("ciudad") String ciudad);
    /**
     * Both the current and the new password go in the form body. The route is named only by the
     * token, since no id is sent.
     */
    @FormUrlEncoded
    @PUT("ruta/editar/pass")
    Call<ApiResponse> RUTA_EDITAR_PASS(@Header("Authorization") String token, @Field("actual") String actual, @Field("nueva") String nueva);
    /**
     * DELETE with the id as a path segment and no body. Retrofit rejects a form body on DELETE, so
     * no Field parameters can be added here.
     */
    @DELETE("admin/eliminar/ruta/{routeId}")
    Call<ApiResponse> ADMIN_DELETE_ROUTE(@Header("Authorization") String token, @Path("routeId") String routeId);
    /**
     * Returns ArrayRouteList from the admin models package, not a type from the general models
     * package.
     */
    @GET("select/route")
    Call<ArrayRouteList> LISTA_RUTAS(@Header("Authorization") String token);
    /**
     * Both ids travel as form fields of a PUT; the path carries no placeholder.
     */
    @FormUrlEncoded
    @PUT("edit/admin/route")
    Call<ApiResponse> CHANGE_ADMIN (@Header("Authorization") String token, @Field("idRoute") String idRoute, @Field("idAdmin") String idAdmin);
    /**
     * Only the token is sent. The server's reply is parsed into SystemTime.
     */
    @GET("utilidad/fecha")
    Call<SystemTime> FECHA_SISTEMA(@Header("Authorization") String token);
    //RUTA PAGOS
    @FormUrlEncoded
    @POST("epayco/pay")
    Call<ApiResponse> EPAYCO_PAY (@Header("Authorization") String token, @Field("idRoute") String idRoute, @Field("email") String email, @Field("user") String user, @Field("time") String time, @Field("dev") Boolean dev, @Field("tokenCard") String tokenCard, @Field("documentType") String documentType, @Field("documentNumber") String documentNumber, @Field("name") String name, @Field("lastName") String lastName, @Field("phone") String phone, @Field("ip") String ip, @Field("city") String city, @Field("address") String address);
    /**
     * Returns the key wrapped in EpaycoKey. EPAYCO_BANKS takes a key as its query value.
     */
    @GET("epayco/key")
    Call<EpaycoKey> EPAYCO_KEY (@Header("Authorization") String token);
    /**
     * Has no form encoding: the Card object is written as a JSON body by the Gson converter that
     * ApiAdapter registers. Its Java field names become the JSON keys unless the model annotates
     * them otherwise.
     */
    @POST ("epayco/card/token")
    Call<ApiResponse> EPAYCO_GET_TOKEN(@Header("Authorization") String token, @Body Card card);
    //PAGOS STRIPE
    @GET("stripe/public/key")
    Call<StripeKey> STRIPE_KEY_PUBLIC(@Header("Authorization") String token);
    /**
     * The form key "token" carries tokenCard, which is separate from the Authorization header
     * token. The int tiempo is sent as decimal text, so 3 becomes tiempo=3, and dev becomes "true"
     * or "false".
     */
    @FormUrlEncoded
    @POST("stripe/pay")
    Call<StripeResponse> STRIPE_PAY (@Header("Authorization") String token, @Field("idRuta") String idRuta, @Field("token") String tokenCard, @Field("email") String email, @Field("user") String user, @Field("tiempo") int tiempo, @Field("dev") Boolean dev);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @FormUrlEncoded
    @POST("admin/registrar")
    Call<ApiResponse> ADMIN_REGISTRAR(@Field("name") String name, @Field("last_name") String last_name, @Field("phone") String phone, @Field("email") String email);
    /**
     * Sends lastName, while ADMIN_REGISTRAR sends last_name. The two admin requests expect
     * different key spellings.
     */
    @FormUrlEncoded
    @PUT("admin/editar/informacion")
    Call<ApiResponse> ADMIN_EDITAR_INFORMACION(@Header("Authorization") String token, @Field("name") String name, @Field("lastName") String lastName, @Field("phone") String phone);

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    //REGISTRAR CLIENTE
    @POST("cliente/ingresar")
    Call<ApiResponse> CLIENTE_INGRESAR(@Header("Authorization") String token, @Body NewClient newClient);
    //LISTAR CLIENTES
    @GET("cliente/listar")
    Call<ArrayClient> CLIENTE_LISTAR(@Header("Authorization") String token);
    //Listar clientes con creditos
    @GET("credito/listar/clientes")
    Call<ArrayClient> CLIENTE_LISTAR_CREDITO(@Header("Authorization") String token);
    //ELIMINAR CLIENTE
    @DELETE("admin/eliminar/cliente/{id}")
    Call<ApiResponse> ADMIN_ELIMINAR_CLIENTE(@Header("Authorization") String token, @Path("id") String id);
    //PERFIL CLIENTE
    //Historial de creditos
    @GET("credito/listar/historial/{id}")
    Call<ArrayCreditHistory> LISTA_CREDITOS_HISTORICO(@Header("Authorization") String token, @Path("id") String id);
    //Listar creditos historial total
    @GET("credito/listar/historial/total/{id}")
    Call<ArrayCreditHistory> LISTA_CREDITOS_HISTORICO_TOTAL(@Header("Authorization") String token, @Path("id") String id);
    //Historial de pagos
    @GET("abono/historial/credito/{id}")
    Call<ArrayPayHistory> LISTA_ABONO_HISTORICO(@Header("Authorization") String token, @Path("id") String id);
    //INFORMACION DE CLIENTE EDITAR
    @GET("cliente/perfil/{idCliente}")
    Call<ArrayProfile> CLIENTE_PERFIL(@Header("Authorization") String token, @Path("idCliente") String idCliente);
    //ACTUALIZAR LAS DIRECCION
    @FormUrlEncoded
    @PUT("cliente/update/path/{idCliente}")
    Call<ApiResponse> CLIENTE_UPDATE_PATH (@Header("Authorization") String token, @Path("idCliente") String idCliente, @Field("path") String path);
    //ACTUALIZAR CLIENTE
    @PUT("cliente/editar/{idCliente}")
    Call<ApiResponse> CLIENTE_EDITAR(@Header("Authorization") String token, @Path("idCliente") String idCliente, @Body NewClient newClient);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    //REGISTRO DE CREDITO
    @GET("credito/listar/ultimo/{id}")
    Call<ArrayCredit> CREDITO_ULTIMO (@Header("Authorization") String token, @Path("id") String id);
    /**
     * The placeholder idCliente is bound to the Java parameter id. Every amount is passed as a
     * string; modalidad is the only int and is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("credito/registrar/{idCliente}")
    Call<ApiResponse> CREDITO_REGISTRAR(@Header("Authorization") String token, @Path("idCliente") String id, @Field("monto") String monto, @Field("tiempo") String tiempo, @Field("porcentaje") String porcentaje, @Field("fecha") String fecha, @Field("numero_orden") String numero_orden,@Field("abono_inicial") String abono_inicial, @Field("modalidad") int modalidad);
    //ELIMINAR CREDITO
    @DELETE("credito/borrar/{id}")
    Call<ApiResponse> CREDITO_BORRAR(@Header("Authorization") String token, @Path("id") String id);
    //LISTAR CREDITOS
    @GET("credito/listar/dia")
    Call<ArrayCreditDay> CREDITO_DIA(@Header("Authorization") String token);
    //CREDITO HISTORIAL
    @GET("credito/listar/fecha/{fecha}")
    Call<ArrayCreditDay> CREDITO_HISTORIAL(@Header("Authorization") String token, @Path("fecha") String fecha);
    //EDITAR MODALIDAD Y MONTO
    @FormUrlEncoded
    @PUT("credito/editar/{id}")
    Call<ApiResponse> CREDITO_EDITAR(@Header("Authorization") String token, @Path("id") String id,@Field("monto") String monto, @Field("tiempo") String tiempo, @Field("porcentaje") String porcentaje, @Field("fecha") String fecha, @Field("id_abono") String id_abono ,@Field("abono") String abono, @Field("modalidad") int modalidad);
    //Estado del credito
    @GET("credito/estado")
    Call<ArrayCreditStatus> CREDITO_ESTADO(@Header("Authorization") String token);
    /**
     * The int estado is written as decimal text in the form body, so 2 is sent as estado=2.
     */
    @FormUrlEncoded
    @PUT("credito/editar/estado/{id}")
    Call<ApiResponse> CREDITO_EDITAR_ESTADO(@Header("Authorization") String token, @Path("id") String id, @Field("estado") int estado);
    //Lista creditos de un solo credito
    @GET("credito/listar/id/{idCredito}")
    Call<ArrayCreditDay> LISTAR_CREDITO(@Header("Authorization") String token, @Path("idCredito") String id);
    //CREDITOS FINALIZADOS
    @GET("credito/listar/finalizados")
    Call<ArrayCreditFinal> CREDITO_FINALIZADOS(@Header("Authorization") String token);
    /**
     * Same response type as CREDITO_FINALIZADOS. The date only fills one percent-encoded path
     * segment, so its format must match what the server parses.
     */
    @GET("credito/listar/finalizados/fecha/{fecha}")
    Call<ArrayCreditFinal> CREDITO_FINALIZADOS_FECHA(@Header("Authorization") String token, @Path("fecha") String fecha);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    //REGISTRAR ABONO
    @GET("abono/listar/registrar")
    Call<ArrayListPay> ABONO_LISTAR_REGISTRAR(@Header("Authorization") String token);
    /**
     * Posts the same two keys, id_credito and monto, as MULTA_REGISTRAR and returns the same
     * ResponsePaymentRegister type.
     */
    @FormUrlEncoded
    @POST("abono/registrar")
    Call<ResponsePaymentRegister> ABONO_REGISTRAR(@Header("Authorization") String token, @Field("id_credito") String id_credito, @Field("monto") String monto);
    //Lista dias de abono
    @GET("dias/cuota/{id}")
    Call<ArrayPayDay> DIAS_CUOTA(@Header("Authorization") String token, @Path("id") String id);
    //ListarAbonos del dia
    @GET("abono/listar/dia")
    Call<ArrayDayPayment> ABONO_LISTAR_DIA(@Header("Authorization") String token);
    //ELIMINAR ABONO DEL DIA
    @DELETE("abono/eliminar/{id}")
    Call<ApiResponse> ABONO_ELIMINAR(@Header("Authorization") String token, @Path("id") String id);
    //EDITAR PAGO DEL DIA
    @FormUrlEncoded
    @PUT("abono/editar/{id}")
    Call<ApiResponse> ABONO_EDITAR(@Header("Authorization") String token, @Path("id") String id, @Field("monto") String monto);
    //HISTORICO DEL DIA
    @GET("abono/historico/fecha/{fecha}")
    Call<ArrayPaymentHistory> ABONO_HISTORICO_FECHA (@Header("Authorization") String token, @Path("fecha") String fecha);

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @GET("cuadre/recaudador/listar")
    Call<ArrayCollector> CUADRE_RECAUDADOR(@Header("Authorization") String token);

    /**
     * Same response type as CUADRE_RECAUDADOR, narrowed by a date in the path.
     */
    @GET("cuadre/recaudador/historico/{fecha}")
    Call<ArrayCollector> CUADRE_FECHA (@Header("Authorization") String token, @Path("fecha") String fecha);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //INGRESAR GASTOS
    @FormUrlEncoded
    @POST("gasto/agregar")
    Call<ApiResponse> GASTO_AGREGAR(@Header("Authorization") String token, @Field("concepto") String concepto, @Field("monto") String monto);
    //LISTAR GASTOS DEL DIA
    @GET("gasto/listar/dia")
    Call<ArrayExpense> GASTOS_DIA_LISTAR(@Header("Authorization") String token);
    //HISTORIAL DE GASTOS
    @GET("gasto/historial")
    Call<ArrayExpensesGeneral> GASTO_HISTORIAL(@Header("Authorization") String token);
    //HISTORIAL GASTOS POR FECHA
    @GET("gasto/historial/fecha/{fecha}")
    Call<ArrayExpense> GASTO_HISTORIAL_FECHA(@Header("Authorization") String token, @Path("fecha") String fecha);
    //EDITAR GASTO
    @FormUrlEncoded
    @PUT("gasto/editar/{id}")
    Call<ApiResponse> GASTO_EDITAR(@Header("Authorization") String token, @Path("id") String id, @Field("monto") String monto, @Field("concepto") String concepto);
    //ELIMINAR GASTO
    @DELETE("gasto/eliminar/{id}")
    Call<ApiResponse> GASTO_ELIMINAR(@Header("Authorization") String token, @Path("id") String id);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //LISTAR EFECTIVO
    @GET("efectivo/listar/{routeId}")
    Call<ArrayCash> EFECTIVO_LISTAR(@Header("Authorization") String token, @Path("routeId") String routeId);
    //HISTORIAL DE RUTA DE EFECTIVO
    @GET("efectivo/listar/historial/{routeId}")
    Call<ArrayCashHistory> EFECTIVO_HISTORIAL(@Header("Authorization") String token, @Path("routeId") String routeId);
    //REGISTRAr EFECTIVO
    @FormUrlEncoded
    @POST("efectivo/registrar")
    Call<ApiResponse> EFECTIVO_REGISTRAR(@Header("Authorization") String token, @Field("concept") String concept, @Field("monto") String monto, @Field("routeId") String routeId);
    //EDITAR EFECTIVO
    @FormUrlEncoded
    @PUT("efectivo/editar/{id}")
    Call<ApiResponse> EFECTIVO_EDITAR(@Header("Authorization") String token, @Path("id") String id, @Field("concept") String concept, @Field("monto") String monto, @Field("routeId") String routeId);
    //ELIMINAR EFECITVO
    @DELETE("efectivo/eliminar/{id}/{routeId}")
    Call<ApiResponse> EFECTIVO_ELIMINAR(@Header("Authorization") String token, @Path("id") String id, @Path("routeId") String routeId);
    //HISTORIAL DE EFETIVO COBRADOR
    @GET("efectivo/historial/cobrador")
    Call<ArrayCashHistory> EFECTIVO_HISTORIAL_COBRADOR(@Header("Authorization") String token);
    //OBTENER IP
    @GET("http://www.ip-api.com/json")
    Call<IpApi> GET_IP();
    //LISTAR MOVIMIENTOS
    @GET("movement/day/{idRuta}")
    Call<ArrayMovement> GET_MOVEMENT_DAY(@Header("Authorization") String token, @Path("idRuta") String idRuta);
    /**
     * Same shape as GET_MOVEMENT_DAY and GET_MOVEMENT_MONTH: all three return ArrayMovement and
     * differ only in the path segment before the route id.
     */
    @GET("movement/week/{idRuta}")
    Call<ArrayMovement> GET_MOVEMENT_WEEK(@Header("Authorization") String token, @Path("idRuta") String idRuta);
    /**
     * Only the period segment of the path differs from the day and week variants.
     */
    @GET("movement/month/{idRuta}")
    Call<ArrayMovement> GET_MOVEMENT_MONTH(@Header("Authorization") String token, @Path("idRuta") String idRuta);

    //PAGO POR PSE
    @FormUrlEncoded
    @POST("epayco/pay/pse")
    Call<PseUrlBank> EPAYCO_PAY_PSE (@Header("Authorization") String token, @Field("bank") String bank, @Field("typePerson") String typePerson,@Field("idRoute") String idRoute, @Field("email") String email, @Field("user") String user, @Field("time") String time, @Field("dev") Boolean dev, @Field("documentType") String documentType, @Field("documentNumber") String documentNumber, @Field("name") String name, @Field("lastName") String lastName, @Field("phone") String phone, @Field("ip") String ip, @Field("city") String city, @Field("address") String address);
    //OBTENER LA LISTA DE BANCOS
    @GET("https://secure.payco.co/restpagos/pse/bancos.json")
    Call<BankResponse> EPAYCO_BANKS (@Query("public_key") String apiKey);
    //ESTADO DE TRANSACCION
    @FormUrlEncoded
    @POST ("epayco/state/transaction")
    Call<StateTransaction> EPAYCO_STATE_TRANSACTION (@Header("Authorization") String token, @Field("transactionID") String transactionID, @Field("idRoute") String idRoute, @Field("time") String time, @Field("user") String user);
    //PRECIO DE LA APP
    @GET("app/price")
    Call<ApiResponse> APP_PRICE(@Header("Authorization") String token);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //SERVICIO MULTAS
    //REGISTRAR MULTA
    @FormUrlEncoded
    @POST("multas/registrar")
    Call<ResponsePaymentRegister> MULTA_REGISTRAR(@Header("Authorization") String token, @Field("id_credito") String id_credito, @Field("monto") String monto);
    //LISTAR MULTAS DEL DIA
    @GET("multas/listar/dia")
    Call<ArrayListMultas> MULTAS_LISTAR(@Header("Authorization") String token);
    //HISTORIAL DE MULTAS POR FECHA
    @GET("multas/historial/fecha/{fecha}")
    Call<ArrayListMultas> MULTAS_HISTORIAL_FECHA(@Header("Authorization") String token, @Path("fecha") String fecha);
    //EDITAR MONTO DE LA MULTA
    @FormUrlEncoded
    @PUT("multas/editar")
    Call<ApiResponse> MULTA_EDITAR (@Header("Authorization") String token, @Field("id_multa") String id_multa,@Field("id_credito") String id_credito, @Field("monto") String monto);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //ACTUALIZAR PAGO DE LA RUTA
    @FormUrlEncoded
    @PUT("rapy/update/pay")
    Call<ApiResponse> ADMIN_EDITAR_PAY (@Header("Authorization") String token, @Field("idRuta") String idRuta, @Field("fecha") String fecha);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //PERMISOS DE LA RUTA
    @GET("route/get/permissions/{idRuta}")
    Call<PermissionResponse> ROUTE_PERMISSION(@Header("Authorization") String token, @Path("idRuta") String idRuta);
    //ACTUALIZAR PERMISOS
    @FormUrlEncoded
    @POST("route/update/permissions")
    Call<ApiResponse> ROUTE_UPDATE_PERMISSION(@Header("Authorization") String token, @Field("idRuta") String idRuta, @Field("client") String client, @Field("credit") String credit, @Field("payment") String payment, @Field("expense") String expense, @Field("enter_expense") String enter_expense, @Field("collector") String collector, @Field("location") String location, @Field("state") String state, @Field("history_expense") String history_expense);
    //AGREGAR ORDER DE ENRUTAR
    @FormUrlEncoded
    @PUT("enrutar/editar/{id}")
    Call<ApiResponse> EDITAR_ENRUTAR(@Header("Authorization") String token, @Path("id") String id, @Field("numero") String numero);
    /**
     * Returns ArrayRoute. EDITAR_ENRUTAR above sets the numero field of a single entry by its id.
     */
    @GET("enrutar/listar")
    Call<ArrayRoute> ENRUTAR_LISTAR(@Header("Authorization") String token);
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //TICKET
    @GET("route/ticket/{idAbono}")
    Call<TicketResponse> TICKET (@Header("Authorization") String token, @Path("idAbono") String idAbono);
}
