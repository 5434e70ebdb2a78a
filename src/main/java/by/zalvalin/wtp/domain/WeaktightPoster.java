/*
 * Logs in to a site with a form POST and then posts hand histories through the same HttpClient, so
 * session state the client kept from the login goes along with each later post. The constructor
 * logs in at once. postHand sends the history with the configured fields and an access flag, then
 * stores the response's location header in the hand as its link. HandPanel locks the shared
 * instance so only one post runs at a time.
 */
package by.zalvalin.wtp.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class WeaktightPoster {

	/**
	 * Access levels for postHand; any value other than PUBLIC is sent as friends-only.
	 */
	public static final int PUBLIC = 0;
	public static final int FRIENDS_ONLY = 1;

	HttpClient client;
	Config config;

	public WeaktightPoster(Config config) throws ClientProtocolException, IOException {
		this.config = config;
		
		client = new DefaultHttpClient();
		
		List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
		loginParams.add(new BasicNameValuePair("username", config.getUsername()));
		loginParams.add(new BasicNameValuePair("password", config.getPassword()));
		loginParams.add(new BasicNameValuePair("redirect", config.getRedirect()));
		loginParams.add(new BasicNameValuePair("login", config.getLogin()));
		
		// The login response is not inspected.
		doPost(config.getLoginUrl(), loginParams);
	}

	/**
	 * Form-encodes params as UTF-8, sends them and releases the connection before returning.
	 * Callers use only the response headers.
	 */
	private HttpResponse doPost(String url, List params) throws ClientProtocolException, IOException {
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		HttpPost method = new HttpPost(url);
		method.setEntity(entity);
		HttpResponse response = client.execute(method);
		method.releaseConnection();
		return response;
	}
	
	public void postHand(Hand hand, int access) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("handhistory", hand.getHistory()));
			params.add(new BasicNameValuePair("handpot", config.getHandpot()));
			
			switch(access) {
			case PUBLIC:
				params.add(new BasicNameValuePair("o_pv_pub", "on"));
				break;
			case FRIENDS_ONLY:
			default:
				params.add(new BasicNameValuePair("o_pvfr", "on"));
				break;
			}
			params.add(new BasicNameValuePair("df83", config.getDf83()));
			
			HttpResponse response = doPost(config.getPostUrl(), params);
			// A successful post is expected to answer with a location header pointing at the
			// posted hand. If that header is absent, the null header throws below and the catch
			// handles it.
			Header header = response.getFirstHeader("location");
			String link = header.getValue();
			
			hand.setLink(link);
		} catch(Throwable t) {
			// Any failure leaves the literal link "ERROR", which HandPanel then shows in the row's
			// link field.
			hand.setLink("ERROR");
			t.printStackTrace();
		}
	}	

}
