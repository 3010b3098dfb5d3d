package com.dorvodor.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * The XMLClient is used to post an XML request to a server and return
 * the server response.
 */

public class XMLClient {
	
	protected URL url = null;
	protected URLConnection connection = null;
	

	/**
	 * Constructs an XMLClient instance for the servlet at a URL
	 * @throws IOException if the connection can not be opened
	 * @param newURL The location of the XML servlet
	 */
	public XMLClient(URL newURL) throws java.io.IOException {
		url = newURL;
		// The connection is opened once, so each client instance serves one request and response.
		connection = url.openConnection();
		// Input and output must be enabled before the request is written and the response read.
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
	}
	
	/**
	 * Sends an XML request to the server.
	 * @throws IOException if encountered problem connecting to server.
	 * @param request the request to send.
	 */
	public void sendRequest(String request) throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException("connection was null");	
		}
		if (request == null) {
			throw new java.io.IOException("request was null");	
		}

		// Request properties must be set before getOutputStream is called, since that starts the
		// connection.
		connection.setRequestProperty("Content-type", "text/xml");
		connection.setRequestProperty("Accept", "text/xml");
		BufferedWriter writer =	new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
		try {
			writer.write(request);
			writer.flush();
		} finally {
			// Closing the writer closes the output stream, which completes the request body before
			// getResponse reads; it is closed when writing fails too.
			writer.close();
		}
	}

	/**
	 * Gets a response from the server at a URL
	 * @throws IOException if client fails to connect
	 * @return The server's response
	 */
	public String getResponse() throws java.io.IOException {
		String lineSeparator = System.getProperty("line.separator");
		BufferedReader reader = null;
		if (connection == null) {
			throw new java.io.IOException("connection was null");
		}
		// Must be called after sendRequest; getInputStream sends the request and waits for the
		// reply.
		reader = new BufferedReader(
			new InputStreamReader(connection.getInputStream()));
		
		String 			   line;
		StringBuffer response = new StringBuffer("");
		
		try {
			while ( (line = reader.readLine()) != null ) { 
				// Every line, the last included, gets the platform line separator, whatever the
				// server sent.
				response.append(line).append(lineSeparator);
			}
		}
		catch (EOFException done) {
	    	}
		finally {
			reader.close();
		}
		return response.toString();
	}

	/**
	 * Reads a string from a request file
	 */
	protected static String readRequestFile(String filename)
		throws java.io.IOException {
		
		File	 file = new File(filename);
		// The file length in bytes is the upper bound on characters read; multi-byte encodings
		// give fewer chars.
		int	 len = (int) file.length();
		char	 buf[] = new char[len];
		BufferedReader r = new BufferedReader(new FileReader(file));
		// read until the buffer is full or the file ends; the byte length may exceed the char count
		int total = 0;
		int n;
		while (total < len && (n = r.read(buf, total, len - total)) != -1) {
			total += n;
		}
		r.close();
		return new String(buf, 0, total);
	}

	/**
	 * Posts the entire content of an XML file to the XMLServlet
	 * and prints the response
	 */
	public static void main(String argv[]) {
		
		// Exactly two arguments are required: the server URL, then the request file path.
		if (argv.length != 2) {
			System.err.println("Usage: XMLClient <URL> <RequestFile>");
			System.exit(1);
		}
	
		try {
			String request = readRequestFile(argv[1]); 
			XMLClient client = 
				new XMLClient(new URL(argv[0]));
			client.sendRequest(request);
			String response = client.getResponse();
			System.out.print(response);
		}
		catch (RuntimeException runtimeErr) {
			runtimeErr.printStackTrace(); // print runtime stack trace
			System.exit(1);
		}
		catch (Exception err) {
			err.printStackTrace(); // print the stack trace
			System.exit(1);
		}
		// Exit code 0 only after a successful round trip; any failure exits with 1.
		System.exit(0);
	}
}
