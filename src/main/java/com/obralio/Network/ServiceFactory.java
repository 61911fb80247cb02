/*
 * Builds one Retrofit instance when the class loads and creates every requested service interface
 * from it.
 */
package com.obralio.Network;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ServiceFactory {
    /**
     * The irishrail.url system property, read once at class load, replaces the default base URL.
     */
    private static Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder().baseUrl(System.getProperty("irishrail.url", "http://api.irishrail.ie/realtime/realtime.asmx/"))
                    .addConverterFactory(SimpleXmlConverterFactory.create());

    private static Retrofit retrofit = retrofitBuilder.build();

    public static <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
