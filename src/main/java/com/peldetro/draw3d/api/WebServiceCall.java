package com.peldetro.draw3d.api;

import com.peldetro.draw3d.webservice.Webservice;

import java.io.IOException;

public class WebServiceCall {

    /** The body of the answer; a failed request throws. */
    public String run(String url) throws IOException {
        String body = Webservice.GET(url);
        if (body == null) {
            throw new IOException("No answer from " + url);
        }
        return body;
    }
}
