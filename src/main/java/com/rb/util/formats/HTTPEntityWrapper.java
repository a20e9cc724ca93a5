package com.rb.util.formats;

import com.rb.util.core.CommonUtil;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Wrapper for HTTP entity.
 * 
 */
public class HTTPEntityWrapper {

	private HttpEntity httpEntity;
	
	// Prevent instantiation. Use builder methods instead.
	private HTTPEntityWrapper( HttpEntity httpEntity ) {
		this.httpEntity = httpEntity;
	}
	
	/**
	 * A builder class for HTTPEntity.
	 * 
	 */
	public static class HTTPEntityBuilder {
		EntityBuilder builder;
		
		public HTTPEntityBuilder() {
			builder = EntityBuilder.create();
		}
		
		/**
		 * Sets the text for the entity.
		 * 
		 * @param text
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder setText( String text ) {
			builder.setText( text );
			return this;
		}

		/**
		 * Sets the stream for the entity.
		 * 
		 * @param stream
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder setStream( InputStream stream ) {
			builder.setStream( stream );
			return this;
		}

		/**
		 * Sets the binary for the entity.
		 * 
		 * @param b
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder setBinary( byte[] b ) {
			builder.setBinary( b );
			return this;
		}

		/**
		 * Makes the entity chunked.
		 * 
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder chunked() {
			builder.chunked();
			return this;
		}

		/**
		 * Sets the content type for the entity e.g., text/html.
		 * 
		 * @param contentType
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder setContentType( String contentType ) {
			// A content type that CommonUtil.isNull accepts leaves the builder's content type
			// unchanged.
			if( CommonUtil.isNull(contentType) ) {
				return this;
			}
			
			ContentType cType = ContentType.parse( contentType );
			// A type with no charset gets UTF-8 added, e.g. "application/json" becomes
			// "application/json; charset=UTF-8".
			if( cType.getCharset() == null ) {
				cType = cType.withCharset( Consts.UTF_8 );
			}
			
			builder.setContentType( cType );
			return this;
		}
		
		/**
		 * Sets the file for the entity.
		 * 
		 * @param file
		 * @return HTTPEntityBuilder
		 */
		public HTTPEntityBuilder setFile( File file ) {
			builder.setFile( file );
			return this;
		}
		
		/**
		 * Builds the HTTPEntityWrapper. 
		 * 
		 * @return HTTPEntityWrapper
		 */
		public HTTPEntityWrapper build() {
			return new HTTPEntityWrapper( builder.build() );
		}
		
		/**
		 * Creates an HTTPEntityBuilder.
		 * 
		 * @return HTTPEntityBuilder
		 */
		public static HTTPEntityBuilder create() {
			return new HTTPEntityBuilder();
		}
	};
	
	
	/**
	 * A builder class for HTTPMultiPartEntity.
	 * 
	 */
	public static class HTTPMultiPartEntityBuilder {
		MultipartEntityBuilder builder;
		
		public HTTPMultiPartEntityBuilder() {
			builder = MultipartEntityBuilder.create();
		}
		
		/**
		 * Adds text body part to the entity. 
		 * 
		 * @param name
		 * @param text
		 * @return HTTPMultiPartEntityBuilder
		 */
		public HTTPMultiPartEntityBuilder addTextBody( String name, String text ){
			builder.addTextBody( name, text );
			return this;
		}
		
		/**
		 * Adds text body part to the entity - specifying mime as per mimeType. 
		 * 
		 * @param name
		 * @param text
		 * @param mimeType
		 * @return HTTPMultiPartEntityBuilder
		 */
		public HTTPMultiPartEntityBuilder addTextBody( String name, String text, String mimeType ){
			// mimeType must be a bare type such as "text/plain". ContentType.create rejects
			// parameters, and UTF-8 is always applied.
			builder.addTextBody( name, text, ContentType.create( mimeType, Consts.UTF_8 ) );
			return this;
		}

		/**
		 * Adds binary body part to the entity.
		 * 
		 * @param name
		 * @param contentType
		 * @param b
		 * @param fileName
		 * @return HTTPMultiPartEntityBuilder
		 */
		public HTTPMultiPartEntityBuilder addBinaryBody( String name, String contentType, byte[] b, String fileName ){
			ContentType cType = null;
			
			// A null contentType gives application/octet-stream. Any other value is parsed as
			// given, with no UTF-8 default, unlike setContentType.
			if( contentType == null ) {
				cType = ContentType.DEFAULT_BINARY;
			} else {
				cType = ContentType.parse( contentType );
			}
			
			builder.addBinaryBody( name, b, cType, fileName );
			return this;
		}
		
		
		/**
		 * Builds the multi-part HTTPEntityWrapper. 
		 * 
		 * @return HTTPEntityWrapper
		 */
		public HTTPEntityWrapper build() {
			return new HTTPEntityWrapper( builder.build() );
		}
		
		/**
		 * Creates a HTTPMultiPartEntityBuilder.
		 * 
		 * @return HTTPMultiPartEntityBuilder
		 */
		public static HTTPMultiPartEntityBuilder create() {
			return new HTTPMultiPartEntityBuilder();
		}
	};
	
	
	/**
	 * Returns the real HTTPEntity behind wrapper.
	 * 
	 * @return HTTPEntity - A real HTTP entity.
	 */
	public HttpEntity unwrap() {
		return httpEntity;
	}
}
