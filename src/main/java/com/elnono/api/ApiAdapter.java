/*
 * Builds and caches one Retrofit client for ApiService, aimed at MainActivity.IP_VALUE when that
 * is set and at a fixed default URL otherwise, with one-minute connect, read and write timeouts.
 * Later calls to getApiService return the cached instance, so a new address takes effect only
 * after clearAPI empties the cache.
 */
package com.elnono.api;

import com.elnono.MainActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapter {

    /**
     * Shared by every caller. Null means the service has not been built yet or was dropped by
     * clearAPI.
     */
    private static ApiService API_SERVICE;

    //Limpia la API
    public static void clearAPI(){
        API_SERVICE = null;
    }

    //Crear nuestro servicio API
    public static ApiService getApiService(){
        try{
            String baseUrl;
            if(MainActivity.IP_VALUE != null){
                baseUrl = MainActivity.IP_VALUE;
            }
            else{
                baseUrl = "https://app-server.example/";
            }
            // Retrofit only takes a base URL that ends in "/".
            if (!baseUrl.endsWith("/")) baseUrl += "/";
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            //Tiempos de espera
            httpClient.connectTimeout(1, TimeUnit.MINUTES);
            httpClient.readTimeout(1,TimeUnit.MINUTES);
            httpClient.writeTimeout(1, TimeUnit.MINUTES);
            //VERIFICA QUE LA VARIABLE NO ESTE VACIA
            if(API_SERVICE == null) {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(httpClient.build()).build();
                API_SERVICE = retrofit.create(ApiService.class);
            }
        }
        catch (Exception e)
        {
            // If building fails, for example when Retrofit rejects a malformed base URL, the error
            // is only printed and the cached field is returned. That value is null if no service
            // was built before.
            e.printStackTrace();
        }
        return API_SERVICE;
    }
}
