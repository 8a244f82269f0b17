/*
 * Checks HTTPS server certificates against the platform's default trust store first, and falls
 * back to a key store loaded from an app raw resource if that check fails. The bundled store sits
 * in a static field that only isTrustedUrl fills. Until isTrustedUrl has run, checkServerTrusted
 * can only use the default store. isTrustedUrl builds a TLS context that trusts the bundled store,
 * installs it as the process-wide HttpsURLConnection default, connects to the given URL and
 * reports whether a non-empty body came back.
 */
package com.zalterix.managesystem2.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.sie.mp.vivo.util.KeyUtil;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 描述：使用应用内置的证书库建立HTTPS连接
 */
public final class CustomTrustManager implements X509TrustManager {
	/**
	 * Stays null until isTrustedUrl loads it, and stays null if that load yields null, so the next
	 * isTrustedUrl call retries.
	 */
	private static KeyStore keyStore;
	private static String httpsKey = KeyUtil.getHttpsKey();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// A null store makes the factory use the platform default trust anchors.
			verifyServer(null, chain, authType);
		} catch (CertificateException e) {
			// Before the bundled store is loaded, the default-store rejection is rethrown
			// unchanged.
			if (keyStore == null) {
				throw e;
			}
			verifyServer(keyStore, chain, authType);
		}
	}

	/**
	 * Builds a fresh factory per call; algorithm and key store setup failures are wrapped so
	 * callers only see CertificateException.
	 */
	private static void verifyServer(KeyStore store, X509Certificate[] chain, String authType) throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new CertificateException(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return NO_CERTIFICATES;
	}

	/**
	 * Uses the platform default charset, and readLine drops line terminators, so a body "a\nb"
	 * comes back as "ab". An empty stream gives "".
	 */
	private static String readResponseBody(HttpsURLConnection conn) throws IOException {
		StringBuffer sb = new StringBuffer();
		try (InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr)) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}
	}

	private static KeyStore loadKeyStore(Context context){
		InputStream caInput = null;
		KeyStore keyStore = null;
		try{
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			caInput = context.getResources().openRawResource(R.raw.vivo_new);
			keyStore.load(caInput, httpsKey.toCharArray());
		}catch(KeyStoreException e){
			return null;
		}catch(FileNotFoundException e){
		}catch(Exception e){
		}finally{
			if(caInput!=null){
				try{
					caInput.close();
				}catch(IOException e){}
			}
		}
		// A KeyStoreException can only come from getInstance and gives null; any other failure
		// returns the store as it stands after the failed load.
		return keyStore;
	}

	@SuppressLint("TrulyRandom")
	public static boolean isTrustedUrl(String urlString){
		Context context = DMSApplication.getInstance().getApplicationContext();
		if(keyStore==null){
			try {
				keyStore = loadKeyStore(context);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		TrustManagerFactory tmf = null;
		String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
			tmf = TrustManagerFactory.getInstance(algorithm);
        	tmf.init(keyStore);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
        SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        try {
        	final X509TrustManager delegate = (X509TrustManager) tmf.getTrustManagers()[0];
			ctx.init(null, new TrustManager[]{new X509TrustManager(){

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}
				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					delegate.checkServerTrusted(chain, authType);
				}
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
            }}, null);
			SSLSocketFactory ssf = ctx.getSocketFactory();
			if(ssf!=null){
				// Replaces the socket factory for every later HttpsURLConnection in the process,
				// not just this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				URL url = new URL(urlString);
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				// Redirects are not followed, so only the host named in urlString is checked.
				conn.setInstanceFollowRedirects(false);
				conn.setSSLSocketFactory(ssf);
				conn.connect();
				String body = readResponseBody(conn);
				// True needs a completed handshake plus at least one character of body; an HTTP
				// error status makes getInputStream throw IOException, so it gives false.
				if(!TextUtils.isEmpty(body)){
					return true;
				}
			}
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];
}
