package it.JalroRix.ssl;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/** The client of the app's REST server. */
public class ClientSSL {

    private static final String TAG = ClientSSL.class.getSimpleName();

    /**
     * Sends body (JSON) to url by PUT, with userID and smsPasscode as Basic credentials.
     *
     * @return the server's response, its body read; null when no answer came
     */
    public HttpResponse putAppUser(String body, String url, String userID, String smsPasscode) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPut put = new HttpPut(url);
            put.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
            put.addHeader(new BasicScheme().authenticate(
                    new UsernamePasswordCredentials(userID, smsPasscode), put, new BasicHttpContext()));
            CloseableHttpResponse response = client.execute(put);
            EntityUtils.consume(response.getEntity());
            response.close();
            return response;
        } catch (Exception e) {
            Log.e(TAG, "putAppUser, Error: [" + e.getLocalizedMessage() + "]", e);
            return null;
        }
    }
}
