/*
 * Wraps one HttpURLConnection per instance: initialize opens it for GET or POST, the setters and
 * getters act on it only while both URL and connection are set, and release closes the streams and
 * clears the fields so the instance can be initialized again. Response code, content length and
 * streams are fetched on first request and cached in fields. The static easy_download helpers run
 * the whole sequence of initialize, timeouts, content length, input stream, read loop and release,
 * and return a negative code or null at the first step that fails.
 */
package com.module.core;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class XModuleHttp {
	
	public URL _url;
	public HttpURLConnection _conn;
	public InputStream _input_stream;
	public OutputStream _output_stream;
	/**
	 * Created on the first push_request_property call and cleared by release.
	 */
	public Map<String, String> _property_table;
	/**
	 * -1 means not fetched yet; the getters treat any value >= 0 as cached.
	 */
	public int _response_code;
	public int _content_length;
	
	/**
	 * Defaults in milliseconds (10 s connect, 30 s read) for the short easy_download overloads;
	 * the buffer size is the chunk used when writing a file.
	 */
	public static int XMODULE_HTTP_CONNECT_TIMEOUT = 10000;
	public static int XMODULE_HTTP_READ_TIMEOUT = 30000;
	public static int XMODULE_HTTP_BUFFER_SIZE = 8192;	
	
	XModuleHttp() {
		this._url = null;
		this._conn = null;
		this._input_stream = null;
		this._output_stream = null;
		this._property_table = null;
		this._response_code = -1;
		this._content_length = -1;
	}
	
	public boolean invalid() {
		if (this._url == null) return true;
		if (this._conn == null) return true;
		return false;
	}
	
	/**
	 * Returns -1 for a null method, -2 for anything other than exactly "GET" or "POST", -3 for an
	 * empty URL, -4 if already initialized, and -5 or -6 if URL parsing or openConnection failed.
	 * Exceptions are printed, not thrown. openConnection does not yet send the request, so
	 * timeouts can still be set afterwards.
	 */
	public int initialize(String method, String url_path) {
		if (method == null) return -1;
		if (!(method.equals("GET") || method.equals("POST"))) return -2;
		if (url_path == null || url_path.equals("")) return -3;
		if (invalid() == false) return -4;
		try {
			this._url = new URL(url_path);
			this._conn = (HttpURLConnection)this._url.openConnection();
			this._conn.setRequestMethod(method);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this._url == null) return -5;
		if (this._conn == null) return -6;
		return 0;
	}
	
	/**
	 * Each field is checked before use, so a second call does nothing more; afterwards invalid()
	 * is true and initialize may be called again.
	 */
	public void release() {
		if (this._property_table != null) {
			this._property_table.clear();
			this._property_table = null;
		}
		if (this._input_stream != null) {
			try {
				this._input_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this._input_stream = null;
		}		
		if (this._output_stream != null) {
			try {
				this._output_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this._output_stream = null;
		}
		if (this._conn != null) {
			this._conn.disconnect();
			this._conn = null;
		}
		if (this._url != null) this._url = null;
	}
	
	public int set_connect_timeout(int msec) {
		if (this.invalid()) return -1;
		this._conn.setConnectTimeout(msec);
		return 0;
	}
	
	public int set_read_timeout(int msec) {
		if (this.invalid()) return -1;
		this._conn.setReadTimeout(msec);
		return 0;
	}
	
	public int push_request_property(String key, String value) {
		if (key == null || key.equals("")) return -1;
		if (value == null || value.equals("")) return -2;
		if (this.invalid()) return -3;
		if (this._property_table == null) {
			this._property_table = new HashMap<String, String>();
		}
		this._property_table.put(key, value);		
		return 0;
	}
	
	public int get_response_code() {
		if (this.invalid()) return -1;
		if (this._response_code >= 0) return this._response_code;
		try {
			// getResponseCode sends the request if needed; on IOException the field stays -1, so
			// the next call tries again.
			this._response_code = this._conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this._response_code;
	}
	
	public int get_content_length() {
		if (this.invalid()) return -1;
		if (this._content_length >= 0) return this._content_length;
		// getContentLength gives -1 when the length is unknown, and -1 is not treated as cached,
		// so later calls ask the connection again.
		this._content_length = this._conn.getContentLength();
		return this._content_length;
	}
	
	public InputStream get_input_stream() {
		if (this.invalid()) return null;
		if (this._input_stream != null) return this._input_stream;
		try {
			// On failure nothing is cached and null is returned, so a later call retries.
			this._input_stream = this._conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			this._input_stream = null;
			return null;
		}
		return this._input_stream;
	}
	
	public OutputStream get_output_stream() {
		if (this.invalid()) return null;
		if (this._output_stream != null) return this._output_stream;
		try {
			this._output_stream = this._conn.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return this._output_stream;
	}
	
	public static int easy_download_file(String url_path, String local_path) {
		return easy_download_file(url_path, local_path, XMODULE_HTTP_CONNECT_TIMEOUT, XMODULE_HTTP_READ_TIMEOUT);
	}
	
	/**
	 * Returns -1 if initialization fails, -2 or -3 if a timeout cannot be set, -3 also when the
	 * content length is unknown or zero, -4 with no input stream, -5 if the local file cannot be
	 * opened, -6 if fewer bytes than the length were written, and 0 on success.
	 */
	public static int easy_download_file(String url_path, String local_path, int conn_timeout, int read_timeout) {
		XModuleHttp http = new XModuleHttp();
		if (http.initialize("GET", url_path) != 0) {
			http.release();
			return -1;
		}
		if (http.set_connect_timeout(conn_timeout) != 0) {
			http.release();
			return -2;
		}
		if (http.set_read_timeout(read_timeout) != 0) {
			http.release();
			return -3;
		}
		int content_length = http.get_content_length();
		if (content_length <= 0) {
			http.release();
			return -3;
		}
		InputStream input_stream = http.get_input_stream();
		if (input_stream == null) {
			http.release();
			return -4;			
		}
		FileOutputStream output_stream = null;
		try {
			output_stream = new FileOutputStream(local_path);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			http.release();
			return -5;
		}
		byte buffer[] = new byte[XMODULE_HTTP_BUFFER_SIZE];
		int total_size = 0;
		// The loop ends at the declared length, e.g. 20000 bytes with an 8192-byte buffer needs at
		// least three reads (8192, 8192, 3616).
		while (total_size < content_length) {
			int read_size = 0;
			try {
				read_size = input_stream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A read exception leaves read_size at 0, so it ends the loop the same way end of
			// stream does.
			if (read_size <= 0) break;
			try {
				output_stream.write(buffer, 0, read_size);
				total_size += read_size;
			} catch (IOException e) { 
				e.printStackTrace();
				break; 
			}
		}
		// The connection is released before the file is closed; on -6 the file is closed but the
		// partly written data stays on disk.
		http.release();
		if (total_size != content_length) {
			try {
				output_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -6;
		}
		try {
			output_stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
		
	}
	
	public static byte[] easy_download_filebuffer(String url_path) {
		return easy_download_filebuffer(url_path, XMODULE_HTTP_CONNECT_TIMEOUT, XMODULE_HTTP_READ_TIMEOUT);
	}
	
	/**
	 * Follows the same steps as easy_download_file, but reads the body into an array sized to the
	 * content length and returns null on any failure.
	 */
	public static byte[] easy_download_filebuffer(String url_path, int conn_timeout, int read_timeout) {
		XModuleHttp http = new XModuleHttp();
		if (http.initialize("GET", url_path) != 0) {
			http.release();
			return null;
		}
		if (http.set_connect_timeout(conn_timeout) != 0) {
			http.release();
			return null;
		}
		if (http.set_read_timeout(read_timeout) != 0) {
			http.release();
			return null;
		}
		int content_length = http.get_content_length();
		if (content_length <= 0) {
			http.release();
			return null;
		}
		InputStream input_stream = http.get_input_stream();
		if (input_stream == null) {
			http.release();
			return null;
		}
		byte buffer[] = new byte[content_length];
		int total_size = 0;
		while (total_size < content_length) {
			int read_size = 0;
			try {
				// Reads at offset total_size for only the remaining count, so each read fills the
				// next gap and never runs past the array end.
				read_size = input_stream.read(buffer, total_size, content_length - total_size);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (read_size <= 0) break;
			total_size += read_size;
		}
		http.release();
		if (total_size != content_length) {
			http.release();
			return null;
		}
		return buffer;
	}	

}
