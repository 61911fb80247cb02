package com.obralio.Network;

import retrofit2.Retrofit;

public class ServiceFactory {
    /**
     * Retrofit requires a base URL ending in "/"; the relative endpoint paths resolve against it.
     */
    private static Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder().baseUrl("http://api.irishrail.ie/realtime/realtime.asmx/")
                    .addConverterFactory(d.a.b.a_2.a());

    /**
     * Built once at class load, and every create call shares this instance.
     */
    private static Retrofit retrofit = retrofitBuilder.build();

    public static <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
