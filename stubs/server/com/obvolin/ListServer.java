/*
 * Replacement for the app list server: a static file server for one folder (stubs/www by default), over http on
 * port 80 and https on port 443 for www.obvolin.com and www.applist.example, on this machine alone. The hosts file
 * stubs/hosts (-Djdk.net.hosts.file) points both names here; the certificate is the PKCS12 keystore that
 * javax.net.ssl.keyStore names, which the build makes and the client trusts (javax.net.ssl.trustStore).
 */
package com.obvolin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ListServer {

	private final HttpServer http;
	private final HttpsServer https;

	public ListServer( File root ) throws Exception {
		InetAddress here = InetAddress.getLoopbackAddress();
		http = HttpServer.create( new InetSocketAddress( here, 80 ), 0 );
		https = HttpsServer.create( new InetSocketAddress( here, 443 ), 0 );
		https.setHttpsConfigurator( new HttpsConfigurator( sslContext() ) );
		for ( HttpServer server : new HttpServer[] { http, https } ) {
			server.createContext( "/", exchange -> serve( root, exchange ) );
			server.start();
		}
	}

	public ListServer() throws Exception {
		this( new File( "stubs/www" ) );
	}

	public void stop() {
		http.stop( 0 );
		https.stop( 0 );
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty( "javax.net.ssl.keyStorePassword" ).toCharArray();
		KeyStore keys = KeyStore.getInstance( "PKCS12" );
		try ( FileInputStream in = new FileInputStream( System.getProperty( "javax.net.ssl.keyStore" ) ) ) {
			keys.load( in, password );
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		factory.init( keys, password );
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( factory.getKeyManagers(), null, null );
		return context;
	}

	private static void serve( File root, HttpExchange exchange ) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File( root, path.endsWith( "/" ) ? path + "index.html" : path );
		boolean found = file.isFile();
		byte[] body = found ? Files.readAllBytes( file.toPath() ) : "not found".getBytes();
		exchange.sendResponseHeaders( found ? 200 : 404, body.length );
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write( body );
		}
	}
}
