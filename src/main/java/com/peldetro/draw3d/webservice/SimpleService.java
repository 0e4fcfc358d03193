/*
 * Builds one shared Retrofit client for the content API, whose only call fetches an app's lessons
 * by id and hands them to a callback.
 */
package com.peldetro.draw3d.webservice;

import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.share.Urls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The content API's lessons of one app, answered on the main thread.
 */
public class SimpleService {

    public interface Api {
        @GET("/apps/{id}")
        void getstatusObj(@Path("id") int id, Callback<ImageObject> callback);
    }

    private static Api api;

    public static synchronized Api get() {
        if (api == null) {
            // Trailing slashes are stripped so the endpoint joined with "/apps/{id}" has no double
            // slash, e.g. "host/" becomes "host".
            api = new RestAdapter.Builder()
                    .setEndpoint(Urls.API_URL.replaceAll("/+$", ""))
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
