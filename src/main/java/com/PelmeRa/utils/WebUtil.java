/*
 * Keeps one HttpURLConnection and a retry counter per instance. setFactor accumulates name=value
 * pairs that both request methods write to the connection's output stream. getStream returns the
 * raw response stream and leaves the connection open until disconnect(). getStreamDataU reads the
 * whole response as UTF-8 text and disconnects itself. Both retry a failed request recursively,
 * three tries in total, and reset the counter on return.
 */
package com.PelmeRa.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtil {

    final int	MAX_ATEMPT = 3;
    /**
     * Stays null until setFactor is first called; while it is null, no parameters are written.
     */
    private StringBuffer  sb = null;
    private HttpURLConnection urlConn = null;         
    private int atempt = 0;
    
    StringBuffer sBuffer = new StringBuffer();



    /**
     * 전송되는 변수를 세팅한다. [사용법]  setFactor("PName", "Value");
     * @param nName param Name,
     * @param nValue param value
     */
    public void setFactor(String nName, String nValue) {
        if(sb == null) {
            sb = new StringBuffer();
        }

        // Only spaces are escaped, and every pair ends with "&". So setFactor("a","x y") then
        // setFactor("b","1") gives "a=x%20y&b=1&".
        String factor = nName + "=" + nValue.replace(" ", "%20") + "&";
        sb.append(factor);
    }

    /****
     * 요청을 보내고 응답 스트림을 반환한다. 실패하면 재시도한다.
     */
    public InputStream getStream(String requestURL) {
        InputStream in = null;
     
        try{
            URL url = new URL(requestURL);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDefaultUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("GET");
            
      
            // Parameters are encoded as EUC-KR here, while getStreamDataU uses UTF-8.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream(), "EUC-KR"));
           
            if ( sb != null )
                out.write(sb.toString()); 
           
            
            out.flush();

            in = urlConn.getInputStream();
           
        }catch(Throwable e){
        	YBMUtil.printError(e);
            if (urlConn != null)
                urlConn.disconnect();
            urlConn = null;           
            // Example: three failures in a row raise atempt to 1, 2 and 3. The third is not below
            // MAX_ATEMPT, so the call falls through, resets the counter and returns null.
            atempt++;
            if(atempt < MAX_ATEMPT)
                return getStream(requestURL);
        }
     
        atempt = 0;
        return in;
    }
    
    

	public String getStreamDataU(String requestURL) {
        // sBuffer is a shared field, so it is cleared before each request.
        sBuffer.setLength(0);
        
        try{
            URL url = new URL(requestURL);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDefaultUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("GET");
            
      
            PrintWriter out = new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8"));
           
            if ( sb != null )
                out.write(sb.toString()); 
           
            out.flush();

            BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
            String str = null;
            
            while((str = mBufferedReader.readLine()) != null) {
            	// Lines are trimmed and joined with no separator, so line breaks in the response
            	// are lost.
            	sBuffer.append("" + str.trim());
            }
            
            mBufferedReader.close();
            
            urlConn.disconnect();
        } catch (Throwable e) {
        	e.printStackTrace();
            if (urlConn != null)
                urlConn.disconnect();
            urlConn = null;           
            atempt++;
            if(atempt < MAX_ATEMPT)
                return getStreamDataU(requestURL);
            atempt = 0;
            return null;
        }
     
        
        
        atempt = 0;
        return sBuffer.toString();
        
    }
	
    /**
     * Call this after consuming getStream's stream, since urlConn stays open; SDChecker does so in
     * a finally block.
     */
    public void disconnect(){
        if(urlConn != null){
            urlConn.disconnect();
        }
    }
    
}
