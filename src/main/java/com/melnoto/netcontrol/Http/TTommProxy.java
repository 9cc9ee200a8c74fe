/*
 * Mutable host and port pair that the downloader and uploader turn into an HTTP-type
 * java.net.Proxy for each request.
 */
package com.melnoto.netcontrol.Http;

public class TTommProxy {

	private String FServer="";
	
	private int FPort=0;
	
	public TTommProxy(String server,int port){
		
		FServer=server;
		FPort=port;
	}
	
	public int GetPort(){
		return FPort;
	}
	
	public String GetServer(){
		return FServer;
	}
	
	public void SetPort(int port){
		FPort=port;
	}
	
	public void SetServer(String server){
		FServer=server;
	}
	
}
