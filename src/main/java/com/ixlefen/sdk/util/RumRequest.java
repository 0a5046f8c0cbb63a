/*
 * Sends one request over HTTPS in the background. The first string is the URL, and an optional
 * second string is written as a POST body with a Kafka JSON content type; without it the request
 * is a GET. On HTTP 200 the response lines are logged and the input array is returned; any other
 * status or exception returns null.
 */
package com.ixlefen.sdk.util;

import com.ixlefen.player.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RumRequest extends LMSRequest {

    /**
     * Hands each check to the default hostname verifier of HttpsURLConnection, so hostnames are
     * still verified.
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {

            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    };


    public RumRequest(LMSListener listener, boolean delay) {
        super(listener, delay);

    }

    @Override
    protected String[] doInBackground(String... params) {
        Logger.i("RumRequest LMS_DATA_SEND");
        return sendLMSRequestStream(params);
    }

    @Override
    protected String[] sendLMSRequestStream(String... datas) {
        HttpsURLConnection httpClient = null;
        try {
            Logger.i("RumRequest sendLMSRequestStream");

            URL urls = new URL(datas[0]);

            // For a non-https URL this cast throws, and the catch below turns that into a null
            // result.
            httpClient = (HttpsURLConnection) urls.openConnection();
            httpClient.setHostnameVerifier(DO_NOT_VERIFY);
            // Only the connect timeout is set; reads keep the connection's default timeout.
            httpClient.setConnectTimeout(5000);
            httpClient.addRequestProperty("Content-Type", "application/vnd.kafka.json.v1+json");

            if (datas.length > 1) {
                // Enabling output switches the request from GET to POST.
                httpClient.setDoOutput(true);

                // The writer encodes the body with the platform default charset.
                OutputStreamWriter owStream = new OutputStreamWriter(httpClient.getOutputStream());
                owStream.write(datas[1]);
                owStream.flush();
                owStream.close();
                Logger.i("RumRequest LMS_DATA POST: >>> " + datas[1]);

            } else {
                Logger.i("RumRequest LMS_DATA GET >>>: " + datas[0]);
            }

            // The response is read and logged line by line only for status 200.
            if (httpClient.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpClient.getInputStream(), "UTF-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    // display response
                    Logger.player(line);
                }
                rd.close();

                return datas;

            } else {
                Logger.i("http response code is " + httpClient.getResponseCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }

        return null;
    }
}
