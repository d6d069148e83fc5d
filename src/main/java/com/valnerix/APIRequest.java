/*
 * Builds one HTTP request from a URL, a method, headers, parameters and an optional body, sends it
 * with Apache HttpClient and turns the outcome into a ServiceResponse. Callers set the method and
 * add data through the setters, then call execute, which builds the request for that method and
 * hands it to executeRequest. executeRequest creates a new client for each call and maps the
 * status code or the exception to a ServiceResponse type. It also records the status code, reason
 * phrase and body text in fields read through the getters. The JSON setter merges the shared
 * account and locale values from Globals into every body it builds.
 */
package com.valnerix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest
{
	private static final String TAG				= "APIRequest";
	/**
	 * Both limits are in milliseconds, so connecting and waiting for data each give up after 30
	 * seconds.
	 */
	private final static int CONNECTION_TIMEOUT	= 30000;
	private final static int SOCKET_CONN_TIMEOUT	= 30000;
	
	/**
	 * Kept in insertion order and never de-duplicated; execute sends them as a form body for POST,
	 * PUT and DELETE, and as a query string for GET.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Header pairs, applied in insertion order; addHeader explains how repeated names behave for
	 * each method.
	 */
	private ArrayList<NameValuePair> headers;

	private String url;
	private String message;
	/**
	 * Body text of the last 200 or 201 reply that had a body. It stays null until then, and keeps
	 * a previous call's text if a later call gets another status.
	 */
	private String response = null;
	/**
	 * Stays 0 until executeRequest receives a status line, then holds the last status seen.
	 */
	private int responseCode = 0;
	/**
	 * Body set by the JSON and XML setters and returned by getEntity; the JSON and XML setters
	 * share this one field, so the last call wins.
	 */
	private StringEntity entity;
	/**
	 * Form body from setRegisterEntity; POST is the only method that sends it.
	 */
	private StringEntity regEntity;
	
	private RequestMethod method;
	
	public enum RequestMethod
	{
		POST,
		GET,
		PUT,
		DELETE
	}

	public APIRequest( String inUrl )
	{
		url = null;
		message = null;
		entity = null;
		regEntity = null;
		method = null;
		url = inUrl;
		// The request starts with no method, so setRequestMethod must be called before execute;
		// the parameter and header lists start empty.
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	public void setRequestMethod( RequestMethod inMethod )
	{
		// Must be set before execute, because switching on a null enum throws
		// NullPointerException.
		method = inMethod;
	}
	
	public String getResponse()
	{
		return response;
	}

	/**
	 * Holds the reason phrase of the last 200 or 201 reply; other statuses put their phrase in the
	 * ServiceResponse and leave this unchanged.
	 */
	public String getErrorMessage()
	{
		return message;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void addParam( String name, String value )
	{
		params.add( new BasicNameValuePair( name, value ) );
	}

	/**
	 * POST uses setHeader, so a later pair with the same name replaces an earlier one; GET, PUT
	 * and DELETE use addHeader, so both pairs are sent.
	 */
	public void addHeader( String name, String value )
	{
		headers.add( new BasicNameValuePair( name, value ) );
	}
	
	public StringEntity getEntity()
	{
		return entity;
	}

	/**
	 * Replaces any earlier body, encoded as UTF-8. If encoding fails, the previous entity is left
	 * as it was.
	 */
	public void setStringEntity( String json )
	{
		try
		{
			entity = new StringEntity( json, HTTP.UTF_8 );
			entity.setContentType( "application/json" );
		}
		catch ( UnsupportedCharsetException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
	}
	
	/**
	 * The body always starts with the account and locale fields from Globals. A map key with the
	 * same name overwrites that field, because the map entries are put afterwards. The JSON text is
	 * encoded as UTF-8. On a JSON or encoding error the earlier entity stays.
	 */
	public void setStringEntity( HashMap<String, Object> values )
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put( "ClientCode", Globals.Client_Code );
			json.put( "AccountName", Globals.Account_Name );
			json.put( "Password", Globals.Password );
			json.put( "ISOCountryCode", Globals.ISOContryCode );
			json.put( "ISOCurrencyCode", Globals.ISOCurrencyCode );
			json.put( "ISOLanguageCode", Globals.ISOLanguageCode );
			
			Iterator<String> iter = values.keySet().iterator();
			if ( iter != null ) 
			{
				while ( iter.hasNext() )
				{
					String key  = iter.next();
					json.put( key, values.get( key ) );
				}
			}

			entity = new StringEntity( json.toString(), HTTP.UTF_8 );
			entity.setContentType( "application/json" );
		}
		catch ( UnsupportedCharsetException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
		catch ( JSONException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
	}

	/**
	 * Typed text/xml and stored in the same field as the JSON setters, so it replaces any JSON
	 * body set earlier.
	 */
	public void setSoapRequestEntity( String xml )
	{
		try
		{
			entity = new StringEntity( xml, HTTP.UTF_8 );
			entity.setContentType( "text/xml" );
		}
		catch ( UnsupportedCharsetException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
	}

	/**
	 * Stored separately from entity, as a UTF-8 form-encoded body. POST sends it in place of the
	 * form params; an entity set by the other setters still replaces it.
	 */
	public void setRegisterEntity( String formBody )
	{
		try
		{
			regEntity = new StringEntity( formBody, HTTP.UTF_8 );
			regEntity.setContentType( "application/x-www-form-urlencoded" );
		}
		catch ( UnsupportedCharsetException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
	}
	
	public ServiceResponse execute( Context inContext ) throws ConnectTimeoutException, SocketTimeoutException, SocketException, IOException, ClientProtocolException, TokenExpiredException
	{
		ServiceResponse retVal = null;

		// Each branch builds its own request type; only POST reads regEntity, and DELETE never
		// sends entity.
		switch ( method )
		{
			case POST:
			{
				HttpPost request = new HttpPost( url );

				for ( NameValuePair h : headers )
					request.setHeader( h.getName(), h.getValue() );

				// For POST the order of these three steps sets which body is sent: form params,
				// then regEntity, then entity, each replacing the one before. With params and a
				// JSON entity both set, only the JSON goes out.
				if ( params != null && ( !params.isEmpty() ) )
					request.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );

				if ( regEntity != null )
					request.setEntity( regEntity );

				if ( entity != null )
					request.setEntity( entity );

				retVal = executeRequest( request, url );
				break;
			}
			case GET:
			{
				// Builds the query string by hand; for params a=1 and b="x y" the URL gets
				// "?a=1&b=x+y". Only values are URL-encoded; names go in as given.
				String combinedParams = "";
				if ( params != null && ( !params.isEmpty() ) )
				{
					combinedParams += "?";

					for ( NameValuePair p : params )
					{
						String paramString = p.getName() + "=" + URLEncoder.encode( p.getValue(), HTTP.UTF_8 );

						// After the leading "?" the length is 1, so the first pair is appended
						// without "&" and every later pair with it.
						if ( ( combinedParams.length() ) > 1 )
							combinedParams += "&" + paramString;
						else
							combinedParams += paramString;
					}
				}
				HttpGet request = new HttpGet( url + combinedParams );

				for ( NameValuePair h : headers )
					request.addHeader( h.getName(), h.getValue() );

				retVal = executeRequest( request, url );
				break;
			}
			case PUT:
			{
				HttpPut request = new HttpPut( url );

				for ( NameValuePair h : headers )
					request.addHeader( h.getName(), h.getValue() );

				if ( params != null && ( !params.isEmpty() ) )
					request.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );

				// A body from the JSON or XML setters replaces any form params set just above.
				if ( entity != null )
				{
					entity.setContentEncoding( new BasicHeader( HTTP.CONTENT_TYPE, HTTP.UTF_8 ) );
					request.setEntity( entity );
				}

				retVal = executeRequest( request, url );
				break;
			}
			case DELETE:
			{
				// HttpDelete cannot carry a body, so a DELETE request that can is built here.
				HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase()
				{
					@Override
					public String getMethod()
					{
						return HttpDelete.METHOD_NAME;
					}
				};
				request.setURI( URI.create( url ) );

				for ( NameValuePair h : headers )
					request.addHeader( h.getName(), h.getValue() );

				// Only form params travel with DELETE; entity and regEntity are not sent.
				if ( params != null && ( !params.isEmpty() ) )
					request.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );

				retVal = executeRequest( request, url );
				break;
			}
		}

		return retVal;
	}

	private ServiceResponse executeRequest( HttpRequestBase request, String url ) throws ConnectTimeoutException, SocketTimeoutException, SocketException, IOException, ClientProtocolException, TokenExpiredException
	{
		ServiceResponse serviceResponse = new ServiceResponse();
		InputStream instream = null;
		HttpResponse httpResponse = null;

		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier( SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER );

			// A fresh registry, connection manager and client are built on every call, so no
			// connections are reused between requests.
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
			HttpProtocolParams.setContentCharset( params, HTTP.UTF_8 );

			SchemeRegistry registry = new SchemeRegistry();
			registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
			registry.register( new Scheme( "https", sf, 443 ) );

			ClientConnectionManager ccm = new ThreadSafeClientConnManager( params, registry );

			// The timeouts go into params after the connection manager is made but before the
			// client, which is given the same params object.
			HttpConnectionParams.setConnectionTimeout( params, CONNECTION_TIMEOUT );
			HttpConnectionParams.setSoTimeout( params, SOCKET_CONN_TIMEOUT );

			DefaultHttpClient client = new DefaultHttpClient( ccm, params );

			AndroidLog.e( TAG, url );

			httpResponse = client.execute( request );
			// The status is stored before branching, so getResponseCode reflects any status, while
			// response and message change only on 200 or 201.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			// For 201 the Location header is preferred as data, so a create call returns the new
			// resource's address; without that header the body is used instead.
			if ( responseCode == HttpStatus.SC_CREATED )
			{
				message = httpResponse.getStatusLine().getReasonPhrase(); 
				Header h = httpResponse.getFirstHeader( "Location" );
				if ( h != null )
				{
					serviceResponse.setData( h.getValue() );
					serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.NONE );
				}
				else
				{
					HttpEntity entity = httpResponse.getEntity();
					if ( entity != null )
					{
						instream = entity.getContent();
						response = convertStreamToString( instream );

						serviceResponse.setData( response );
						serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.NONE );

						if ( instream != null )
							instream.close();
					}
				}
			}
			else if ( responseCode == HttpStatus.SC_OK )
			{
				message = httpResponse.getStatusLine().getReasonPhrase();
				HttpEntity entity = httpResponse.getEntity();
				if ( entity != null )
				{
					instream = entity.getContent();
					response = convertStreamToString( instream );

					AndroidLog.e( TAG, response );
					serviceResponse.setData( response );
					serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.NONE );

					if ( instream != null )
						instream.close();
				}
			}
			else if ( responseCode == HttpStatus.SC_UNAUTHORIZED )
			{
				// Error statuses set data to null and carry the reason phrase. 401 is reported
				// here as TOKEN_EXPIRED, while 409, 404, 408, 500 and 400 get their own types
				// below. Any other code becomes OTHER.
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED );
			}
			else if ( responseCode == HttpStatus.SC_CONFLICT )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.CONFLICT );
			}
			else if ( responseCode == HttpStatus.SC_NOT_FOUND )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.NOT_FOUND );
			}
			else if ( responseCode == HttpStatus.SC_REQUEST_TIMEOUT )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT );
			}
			else if ( responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.INTERNAL_ERROR );
			}
			else if ( responseCode == HttpStatus.SC_BAD_REQUEST )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.BAD_REQUEST );
			}
			else
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() ); 
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.OTHER );
			}
		}
		catch ( Exception e )
		{
			// Exceptions thrown while sending or reading are mapped here to a ServiceResponse
			// type, with data set to null.
			if ( e instanceof UnknownHostException )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( "Internet Connection" );
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.UNKONWN );
			}

			if ( e instanceof IOException )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( e.getMessage() );
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.IOEXCEPTION );
			}
			else if ( e instanceof SocketTimeoutException )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() );
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT );
			}
			else if ( e instanceof SocketException )
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( httpResponse.getStatusLine().getReasonPhrase() );
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.NOCONNECTION );
			}
			else
			{
				serviceResponse.setData( null );
				serviceResponse.setExceptionMessage( e.getMessage() );
				serviceResponse.setResponseExceptionType( ServiceResponse.ResponseExceptionType.OTHER );
			}
		}

		return serviceResponse;
	}

	/**
	 * Decodes with the platform default charset and appends "\n" after every line, so "a\r\nb"
	 * becomes "a\nb\n" and an empty stream gives "". A read error is logged and the text read so
	 * far is returned. The stream is closed in the finally block whether or not reading fails.
	 */
	private static String convertStreamToString( InputStream is )
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ( ( line = reader.readLine() ) != null )
				sb.append( line + "\n" );
		}
		catch ( IOException e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
		finally
		{
			try
			{
				is.close();
			}
			catch ( IOException e )
			{
				AndroidLog.printStackTrace( TAG, e );
			}
		}

		return sb.toString();
	}
}
