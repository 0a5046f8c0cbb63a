/*
 * Runs an Android service that hosts a loopback-only HTTP server, which streams media to a local
 * player and decrypts DRM-protected content as it goes. mountServer sets up the DRM library and
 * starts SocketListener, which hands each accepted connection to a new TransmissionManager thread.
 * Each TransmissionManager checks that the request path starts with this instance's access key. It
 * then serves a local file as-is, decrypts a local DRM file, or downloads remote content and
 * decrypts it while it arrives, honouring Range requests in each case. The DRM interface,
 * referenceCount and isFirstPlay are shared by all connection threads, and unmountServer lowers
 * referenceCount so running transfers stop at their next check.
 */
package DaldaVo.ul.pelmeRa;

import DaldaVo.SKT.DRM.DRMInterface;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import co.daldavo.http.HttpHeaderParser;

import com.daldavo.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lifecycle: onCreate mounts the server and onDestroy unmounts it. Bound clients in the same
 * process reach the instance through LocalBinder to read the port and access key they need to form
 * request paths.
 */
public class uLearningService extends Service
{
    //External library class
    private DRMInterface hDRMInterface = null;

    //Internal resource
    private String appPath;
    private Logger mLogger = Logger.getInstance();
    private String strPlainLength = null;
    private long intPlainLength;
    /**
     * Shared by all connections and cleared after the first successful remote DRM response. That
     * first response is a full 200 with s_bytes reset to 0, even if the player asked for a range;
     * later range requests get 206.
     */
    private boolean isFirstPlay = true;
    /**
     * Written by stopSocketListener on the caller's thread and read by the listener thread in its
     * accept loop; volatile makes the stop visible across threads without locking.
     */
    private volatile boolean mSocketListenerStop = false;

    //Socket for local http server
    private SocketListener serverSocketHandle = null;

    /**
     * Raised only by a successful mountServer and lowered by every unmountServer. Connection
     * threads serve nothing while it is zero or below, and their streaming loops return when it
     * drops there, which is how unmounting ends transfers already in progress.
     */
    private int referenceCount = 0;

    //Key the player puts before the requested path; a request without it is refused
    private final String accessKey = UUID.randomUUID().toString();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a fresh LocalBinder that only exposes this service object, so it works
        // for callers in the same process.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder
    {
        public uLearningService getService()
        {
            return uLearningService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        mLogger = Logger.getInstance();

        // Defaults the state file to the app's data directory only when no path was set.
        // mountServer below calls getBytes on appPath, so it must not be null by then.
        if (appPath == null)
            setAppPath(getApplicationInfo().dataDir);
        // The return code is ignored here; if DRM initialisation fails, serverSocketHandle stays
        // null and getLocalPort returns -1002.
        mountServer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mLogger.D("onDestroy called");
        // Stops the listener and releases the DRM library; connection threads see referenceCount
        // fall and return from their loops.
        unmountServer();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    public int mountServer()
    {
        mLogger.D("uLearningService::mountServer In");

        // A new DRMInterface is created on every mount, replacing any earlier reference, and its
        // native library is loaded before DRMInit.
        hDRMInterface = new DRMInterface();
        hDRMInterface.loadLibrary();

        // Any nonzero DRMInit result aborts the mount before the listener is created and is
        // returned to the caller unchanged.
        int result = hDRMInterface.DRMInit();
        if(result != 0)
        {
            mLogger.D("uLearningService::mountServer - Failure, Initialize the DRM library.(Returning " + result + ")");
            return result;
        }

        mLogger.D("uLearningService::mountServer - Initialize the DRM library.");

        // The state file path is handed over as bytes in the platform default charset.
        hDRMInterface.DRMSetStateInfoFilePath(appPath.getBytes());
        serverSocketHandle = new SocketListener ();

        mLogger.D("uLearningService::mountServer - Initialize the server socket.");
        // Initialize binds the loopback socket; on failure the DRM library just initialised is
        // destroyed and the negative code is returned.
        result = serverSocketHandle.Initialize();
        if(result<0)
        {
            mLogger.D("uLearningService::mountServer - Failure, Initialize the server socket.(Returning " + result + ")");
            hDRMInterface.DRMDestroy();
            hDRMInterface = null;

            return result;
        }

        mLogger.D("uLearningService::mountServer - Start the DRM Local server");

        // The listener runs on its own thread from here; the port is already known because
        // Initialize bound the socket before start.
        serverSocketHandle.start();

        // Counted only after every step succeeded, so a failed mount leaves referenceCount
        // unchanged.
        referenceCount += 1;
        mLogger.D("uLearningService::mountServer Out referenceCount : " + referenceCount);

        return 0;
    }

    public void unmountServer()
    {
        mLogger.D("uLearningService::unmountServer In");
        // Closing the server socket unblocks accept, so the listener thread can see the stop flag
        // and leave its loop.
        stopSocketListener();

        if (hDRMInterface != null)
        {
            hDRMInterface.DRMDestroy();
            hDRMInterface = null;
        }

        // Lowered on every call; once it reaches 0, TransmissionManager threads refuse new
        // requests and leave their read loops at the next check.
        referenceCount -= 1;
        mLogger.D("uLearningService::unmountServer Out referenceCount: " + referenceCount);
    }

    public int getLocalPort()
    {
        // -1002 is the same code Initialize returns when the socket could not be bound; here it
        // means no listener was created.
        if (serverSocketHandle == null)
            return -1002;

        // The system chose this port at bind time, so it can differ on each mount and must be read
        // here before building request paths.
        return serverSocketHandle.getPort();
    }

    public String getAccessKey()
    {
        // A random UUID made once per service instance. Request paths must start with /<key>/ or
        // the connection gets 403, so the player has to fetch the key again whenever the service
        // is recreated.
        return accessKey;
    }

    /**
     * synchronized so two concurrent stop calls cannot interleave between the isClosed check and
     * close.
     */
    private synchronized void stopSocketListener()
    {
        // The flag is set before closing, so when accept fails or returns, the run loop sees it
        // and exits instead of accepting again.
        mSocketListenerStop = true;

        if(serverSocketHandle != null && !serverSocketHandle.isClosed())
            serverSocketHandle.close();
    }

    public boolean setAppPath(String path)
    {
        // A null path is rejected and appPath keeps its previous value.
        if (path == null)
            return false;

        // The stored value is the state file itself, not the directory: "/data/app-dir" becomes
        // "/data/app-dir/files/stateInfo.dat".
        appPath = path + "/files/stateInfo.dat";

        return true;
    }

    /**
     * Accept loop on its own thread. It starts one TransmissionManager per accepted connection and
     * keeps them in alTMList so they can be stopped when the listener shuts down.
     */
    private class SocketListener extends Thread
    {
        private ServerSocket m_serverSocket;
        private ArrayList<Thread> alTMList = new ArrayList<Thread> ();  // Manage Thread List for Interrupt

        public int Initialize()
        {
            try
            {
                m_serverSocket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            }
            catch(IOException e)
            {
                mLogger.D("" + e.toString());
            }

            // A failed bind leaves m_serverSocket null, which is reported as -1002.
            if(m_serverSocket == null)
                return -1002;

            return 0;
        }

        public boolean isClosed()
        {
            // A listener whose socket was never created counts as closed, so stopSocketListener
            // skips close for it.
            return m_serverSocket == null || m_serverSocket.isClosed();
        }

        public void close() {
            try {
                // In the code shown, close is reached only after isClosed returned false, so
                // m_serverSocket is non-null here; a close error is ignored.
                m_serverSocket.close();
            } catch (IOException ignored) {
            }
        }

        public int getPort()
        {
            return m_serverSocket.getLocalPort();
        }

        @Override
        public void run()
        {
            // The loop ends when the stop flag is set or when no socket exists. IOExceptions from
            // accept, including the one raised when stopSocketListener closes the socket, are
            // logged and the flag is checked again.
            while(!mSocketListenerStop)
            {
                try
                {
                    if (m_serverSocket != null)
                    {
                        mLogger.D("uLearningService::SocketListener - Start SocketListener");

                        mLogger.D("uLearningService::SocketListener - Accept socket of client - S");
                        // Blocks until a client connects or the socket is closed.
                        Socket socket = m_serverSocket.accept();
                        mLogger.D("uLearningService::SocketListener - Accept socket of client - E");

                        // A connection accepted after the stop flag was set is not served; instead
                        // live worker threads in the list are stopped and the listener exits.
                        if(mSocketListenerStop)
                        {
                            mLogger.D("uLearningService::SocketListener - Interrupt thread all");

                            for(int i = 0; i < alTMList.size(); i++)
                            {
                                if(alTMList.get(i).isAlive())
                                {
                                    alTMList.get(i).stop();
                                    alTMList.get(i).interrupt();
                                    mLogger.D("Thread("+ i +") is interrupted.");
                                }

                                alTMList.remove(alTMList.get(i));
                            }
                            break;
                        }

                        // Finished worker threads are pruned before the new one is added, so the
                        // list does not keep growing with closed connections.
                        for(int i = 0; i< alTMList.size();i++)
                        {
                            if(!alTMList.get(i).isAlive())
                            {
                                mLogger.D("uLearningService::SocketListener - Thread state is false. Remove it.");
                                alTMList.remove(alTMList.get(i));
                            }
                        }

                        mLogger.D("uLearningService::SocketListener - Create Obj of TransmissionManager");
                        Thread Tm = new TransmissionManager(socket);
                        // Daemon threads do not keep the process alive once all non-daemon threads
                        // have ended.
                        Tm.setDaemon(true);


                        mLogger.D("uLearningService::SocketListener - Add Obj of TransmissionManager to list");
                        alTMList.add(Tm);
                        mLogger.D("uLearningService::SocketListener - Run Obj of TransmissionManager");
                        Tm.start();
                    }
                    else
                    {
                        mLogger.D("uLearningService::SocketListener - Failure, Create ServerSocket");
                        break;
                    }
                } catch (IOException e) {
                    mLogger.D(e.toString());
                }
            }

        }
    }

    /**
     * Serves one HTTP request on one accepted socket and then closes it; all work happens in run,
     * and the finally block releases every resource it opened.
     */
    private class TransmissionManager extends Thread
    {
        private Socket socket = null;
    	
        public TransmissionManager(Socket socket)
        {
        	this.socket = socket;
        }
        
        @Override
        public void run()
        {
            //r: reader for requested message
            InputStream r = null;
            //w: writer for response message
            OutputStream w = null;
            long result;
            // Stays 0 until a DRM open succeeds; finally closes it only when it is positive.
            int drmHandle = 0;
            // These locals shadow the service fields of the same names, so each connection tracks
            // its own plaintext size.
            long intPlainLength = 0;
            String strPlainLength = null;

            RandomAccessFile r_out = null;
            InputStream r_in = null;
            try
            {
                // Nothing is read or written while the server is unmounted; the finally block
                // still closes the socket.
                if (referenceCount <= 0)
                    return;

            	//setting reader, writer of requested message and response message
                r = socket.getInputStream();
                w = socket.getOutputStream();

                // The state file's presence is only logged; the request proceeds either way.
                if(new File(appPath).exists() == false)
                {
                	mLogger.D("\nuLearningService::TransmissionManager - stateInfo is not exist");
                }
                else
                {
                	mLogger.D("\nuLearningService::TransmissionManager - stateInfo is exist");
                }

                //Parsing Request message from r 
                int httpProtocolType;
                String requestFileName;
                boolean isRange;
                long s_bytes = 0;
                long e_bytes = 0;
                
                mLogger.D("\nuLearningService::TransmissionManager - Parsing HTTP header of requested message\n");
                HttpHeaderParser parser = new HttpHeaderParser();
                // The header is read from the socket stream; only the protocol type, URL and Range
                // bounds are used afterwards.
                parser.parseHttpHeader(r);
                
                //Create HTTP Response program parameter 
                httpProtocolType = parser.getHttpProtocolType();
                requestFileName = parser.getURL();
                isRange = parser.isRange();

                // The URL must begin with /<accessKey>/. Anything else, including a missing URL,
                // gets a bare 403 and the connection is closed.
                if(requestFileName == null || !requestFileName.startsWith("/" + accessKey + "/"))
                {
                	w.write("HTTP/1.0 403 Forbidden\r\n".getBytes());
                	w.write("Server: DaldaVo DRM Server\r\n".getBytes());
                	w.write("\r\n".getBytes());
                	w.flush();
                	return;
                }
                // Strips the key but keeps one slash: with key K, "/K/L/sdcard/a.mp4" becomes
                // "/L/sdcard/a.mp4", because K plus its leading slash is accessKey.length() + 1
                // characters.
                requestFileName = requestFileName.substring(accessKey.length() + 1);

                mLogger.D("\nuLearningService::TransmissionManager - HTTP header of requested message\n" + "httpProtocolType : " + httpProtocolType + "\nrequestFileName : " + requestFileName);
                // The code below treats a negative s_bytes as a suffix range such as bytes=-500;
                // e_bytes is set only when the header gave an end.
                if(isRange)
                {
            		s_bytes = parser.getFirstBytes();
                	if(parser.hasEndBytes())
                	{
                		e_bytes = parser.getLastBytes();
                		mLogger.D("Set Range = "+s_bytes+"-"+e_bytes);
                	}
                	else{
                		mLogger.D("Set Range = "+s_bytes);
                	}
                }

                //Create Local DRM Contents object and open to read contents
                if(URLDecoder.decode(requestFileName).indexOf("/L/") != -1)
                {
                	//Local DRM Contents
                	String path = URLDecoder.decode(requestFileName);
                	// A decoded path containing /L/ is local content, and anything else is fetched
                	// remotely. Dropping the first two characters of "/L/sdcard/a.mp4" leaves the
                	// file path "/sdcard/a.mp4".
                	path = path.substring(2, path.length());

                	mLogger.D("uLearningService::TransmissionManager - Content path : " + path);

                	int pathLength = path.length();
                	// The last three characters, uppercased, choose the serving mode; a path
                	// shorter than three characters throws and ends in the outer catch.
                	String extension = path.substring(pathLength - 3, pathLength).toUpperCase();

                	mLogger.D("uLearningService::TransmissionManager - Content extension : " + extension);

                	// These four extensions are streamed straight from disk without decryption;
                	// any other extension goes through the DRM library.
                	if(extension.compareTo("MP3") == 0 || extension.compareTo("JPG") == 0 ||
                			extension.compareTo("MP4") == 0 || extension.compareTo("WAV") == 0)
                	{
                		File contentFile = new File(path);
                		
                		// A missing file is answered with 503 and the connection is closed.
                		if(contentFile.exists() == false)
                		{
                			w.write("HTTP/1.0 503 Service Unavailable\r\n".getBytes());
                			w.write("Server: DaldaVo DRM Server\r\n".getBytes());
                			w.write("\r\n".getBytes());
                			w.flush();
                			return;
                		}
                    	
                		r_out = new RandomAccessFile(contentFile, "r");
                		
                		// The file is copied in 256 KB (0x40000) chunks.
                		byte[] buf_out = new byte[0x40000];
                		long target_bytes = 0;
                		int b_count = 0;
                		int rd_count = 0;
                        // Range sizing for a 1000-byte file: bytes=100-199 gives target 100.
                        // bytes=400- gives target 600 and end 999. The suffix bytes=-200 moves
                        // s_bytes to 800 with end 999 and target 200, sent as Content-Range bytes
                        // 800-999/1000.
                        if(parser.isRange())
                        {
                        	if(parser.hasEndBytes())
                        	{
                        		target_bytes = e_bytes - s_bytes + 1;
                        	}
                        	else
                        	{
                            	if(s_bytes >=0)
                            	{
                            		target_bytes = contentFile.length() - s_bytes;
                            		e_bytes = contentFile.length()-1;
                            	}
                            	else
                            	{
                            		s_bytes += contentFile.length(); 
                            		e_bytes = contentFile.length()-1;
                            		target_bytes = e_bytes - s_bytes + 1;
                            	}

                        	}
                        
                    		StringBuilder sb = new StringBuilder();
                    		sb.append("HTTP/1.1 206 Partial Content\r\n");
                    		// Every 200 and 206 response in this class declares video/mp4,
                    		// whatever the extension.
                    		sb.append("Content-Type: video/mp4\r\n");
                    		sb.append("Server: DaldaVo DRM Server\r\n");
                    		sb.append("Content-Length: " + target_bytes + "\r\n");
                    		sb.append("Content-Range: bytes " + s_bytes + "-" + e_bytes + "/" + contentFile.length() + "\r\n");
                    		sb.append("\r\n");
                    		
                            w.write(sb.toString().getBytes());
                            w.flush();
                    		
    	            		mLogger.D("uLearningService::TransmissionManager - Header info : \n" + sb.toString());
                        }
                        else
                        {
                        	// A plain request sends the whole file: the end is the last byte and
                        	// s_bytes is forced to 0 after the header.
                        	e_bytes = contentFile.length()-1;

                    		StringBuilder sb = new StringBuilder();
                    		sb.append("HTTP/1.1 200 OK\r\n");
                    		sb.append("Content-Type: video/mp4\r\n");
                    		sb.append("Server: DaldaVo DRM Server\r\n");
                    		sb.append("Content-Length: " + contentFile.length() + "\r\n");
                    		sb.append("\r\n");
                    		
                            w.write(sb.toString().getBytes());
                            w.flush();
                    		
    	            		mLogger.D("uLearningService::TransmissionManager - Header info : \n" + sb.toString());

                        	s_bytes = 0;
                        }

                        // b_count counts bytes read, not written, and each write is clipped to
                        // what remains of the range. For a 100-byte range, the first 256 KB read
                        // writes 100 bytes, b_count jumps past 100 and the next pass breaks; end
                        // of file also stops the loop.
                        r_out.seek(s_bytes);
                        while( (rd_count = r_out.read(buf_out, 0, 0x40000)) != -1 )
                        {
                        	if(b_count >= e_bytes - s_bytes + 1)
                        		break;

                        	w.write(buf_out, 0, (int) Math.min(rd_count, e_bytes - s_bytes + 1 - b_count));
                        	w.flush();
                        	b_count += rd_count;
                        }
                	}
                	else
                	{
                		// Local DRM file: decrypted through the native handle, with sizes and
                		// ranges measured in plaintext bytes.
                		mLogger.D("uLearningService::TransmissionManager - Local DRM Contents Start");

                		if(new File(path).exists() == false)
                		{
                			w.write("HTTP/1.0 503 Service Unavailable\r\n".getBytes());
                			w.write("Server: DaldaVo DRM Server\r\n".getBytes());
                			w.write("\r\n".getBytes());
                			w.flush();
                			return;
                		}

                		drmHandle = hDRMInterface.DRMOpen(path.getBytes("UTF-8"), 3, 1);
                		// A non-positive handle is only logged; DRMGetErrorCode on that handle
                		// decides whether serving continues.
                		if(drmHandle <= 0)
                		{
                			mLogger.D("uLearningService::TransmissionManager - Failure, open content(" + drmHandle + ")");
                		}

                		result = hDRMInterface.DRMGetErrorCode(drmHandle);
                		// Only an error code of 1 serves content; -101 and -102 get their own log
                		// messages, and any other code also gets a 503.
                		if(result == 1)
                		{
                			long target_bytes = 0;
                            // The seek and read calls below take the handle narrowed to a short.
                            short drmFd = (short) drmHandle;

                            // seek to the end to learn the decrypted size, then rewind
                            long memorySize = hDRMInterface.DRMSeek(drmFd, 0, 2);
                            hDRMInterface.DRMSeek(drmFd, 0, 3);

                            // DRMRead fills a ByteBuffer, so each chunk is copied into temp_buf_In
                            // before it is written to the socket stream.
                            ByteBuffer buf_In = ByteBuffer.allocate(0x40000);
                            byte[] temp_buf_In = new byte[0x40000];

                            int b_count = 0;
                            long rd_count = 0;

                            // Same range arithmetic as the plain-file branch, but measured against
                            // memorySize, the decrypted length found by the end seek.
                            if(isRange)
                            {
                            	if(parser.hasEndBytes())
                            	{
                            		target_bytes = e_bytes - s_bytes + 1;
                            	}
                            	else
                            	{
                                	if(s_bytes >=0)
                                	{
                                		target_bytes = memorySize - s_bytes;
                                		e_bytes = memorySize-1;
                                	}
                                	else
                                	{
                                		s_bytes += memorySize; 
                                		e_bytes = memorySize-1;
                                		target_bytes = e_bytes - s_bytes + 1;
                                	}
                            	}
                                
                        		StringBuilder sb = new StringBuilder();
                        		sb.append("HTTP/1.1 206 Partial Content\r\n");
                        		sb.append("Content-Type: video/mp4\r\n");
                        		sb.append("Server: DaldaVo DRM Server\r\n");
                        		sb.append("Content-Length: " + target_bytes + "\r\n");
                        		sb.append("Content-Range: bytes " + s_bytes + "-" + e_bytes + "/" + memorySize + "\r\n");
                        		sb.append("\r\n");
                        		
                                w.write(sb.toString().getBytes());
                                w.flush();
                        		
    	            			mLogger.D("uLearningService::TransmissionManager - Header info : \n" + sb.toString());
                            }
                            else
                            {
                            	// A plain request sends all memorySize bytes, starting from 0.
                            	e_bytes = memorySize - 1;
                            	
                    			StringBuilder sb = new StringBuilder();
                    			sb.append("HTTP/1.1 200 OK\r\n");
                    			sb.append("Content-Type: video/mp4\r\n");
                    			sb.append("Server: DaldaVo DRM Server\r\n");
                    			sb.append("Content-Length: " + memorySize + "\r\n");
                    			sb.append("\r\n");
                    		
                                w.write(sb.toString().getBytes());
                                w.flush();
                    		
    	            			mLogger.D("uLearningService::TransmissionManager - Header info : \n" + sb.toString());

                    			s_bytes = 0;
                            }

                            mLogger.D("uLearningService::TransmissionManager - DRM Contents s_bytes : " + s_bytes + ", e_bytes : " + e_bytes);
                            // Positions the decrypted stream at the first requested byte before
                            // reading.
                            hDRMInterface.DRMSeek(drmFd, s_bytes, 1);
                            mLogger.D("uLearningService::TransmissionManager - DRMRead Start");

                            while (true)
                            {
                                rd_count = hDRMInterface.DRMRead(drmFd, buf_In, 0x40000);
                                // A read returning zero or less ends the transfer.
                                if (rd_count <= 0)
                                {
                                    break;
                                }

                                // As in the plain-file loop, b_count counts whole chunks read, so
                                // the loop ends on the read after the range is covered, and the
                                // write below sends only the part still missing.
                                if(b_count >= e_bytes - s_bytes + 1)
                                    break;

                                // An unmount during streaming ends the response early; finally
                                // closes the handle and the socket.
                                if(referenceCount <= 0)
                                    return;

                                buf_In.flip();
                                buf_In.get(temp_buf_In, 0, (int) rd_count);
                                w.write(temp_buf_In, 0, (int) Math.min(rd_count, e_bytes - s_bytes + 1 - b_count));
                                w.flush();
                                buf_In.flip();

                                b_count = (int) (b_count + rd_count);
                                mLogger.D("uLearningService::TransmissionManager - DRMRead readSize : " + rd_count + ", readTotalSize : " + b_count);
                            }

                            mLogger.D("uLearningService::TransmissionManager - DRMRead End");
                		}
                		else
                		{
                			if(result == -101)
                			{
                				mLogger.D("uLearningService::TransmissionManager - has expired");
                			}
                			else if(result == -102)
                			{
                				mLogger.D("uLearningService::TransmissionManager - MIN of content and MIN of Device isn't same");
                			}
                			else
                			{
                				mLogger.D("uLearningService::TransmissionManager - Faulure, connect content(" + result + ")");
                			}

                			w.write("HTTP/1.0 503 Service Unavailable\r\n".getBytes());
                			w.write("Server: DaldaVo DRM Server\r\n".getBytes());
                			w.write("\r\n".getBytes());
                			w.flush();
                		}
                	}
                }
                else
                {
                    // Remote branch: the decoded request goes to URLParser and the URL it returns
                    // is fetched; the response body is decrypted chunk by chunk while it
                    // downloads.
                    String strRequestContentURL;
                    
                    URLParser urlParser = new URLParser();
                    urlParser.parseURL(URLDecoder.decode(requestFileName));
                    mLogger.D("uLearningService::TransmissionManager - Request URL : " + requestFileName);
                    mLogger.D("uLearningService::TransmissionManager - Request content URL : " + urlParser.getContentURL());
                    strRequestContentURL = urlParser.getContentURL();

                    // retryCount is 0 on the first pass and is set to 1 only when the download
                    // ends early. That repeats the loop with a new connection that resumes where
                    // the pushed data stopped, and headers go to the player only on the first
                    // pass.
                    int retryCount = 0;
                    do
                    {
                    	long requestTotalSize = 0;
                    	
                    	// A new connection is opened on every pass, so a retry downloads again
                    	// from the resume offset.
                    	URL rURL = new URL(strRequestContentURL);
                        HttpURLConnection http = (HttpURLConnection) rURL.openConnection();
                    	
                        // On the first pass an open-ended range is forwarded as bytes=400- or, for
                        // a negative start, as bytes=-200, where the minus comes from the number
                        // itself. A bounded range, and every retry, is forwarded as
                        // bytes=s_bytes-e_bytes.
                        if(isRange)
                        {
	                    	if(!parser.hasEndBytes() && retryCount == 0)
	                    	{
	    	                	if(s_bytes < 0) //마지막 N Bytes 요청 할 경우
	    	                	{	//마지막 N Bytes 요청에 대해서 Range Bytes를 (s_bytes에 -N일 경우) "bytes=-N"로 그대로 전달
		                    	    http.setRequestProperty("Range", "bytes=" + s_bytes);
	    	                	}
	    	                	else
	    	                	{
		                    	    http.setRequestProperty("Range", "bytes=" + s_bytes + "-");
	    	                	}
	                    		mLogger.D("uLearningService::TransmissionManager - Requested Range bytes : "+s_bytes);
	                    	}
	                    	else
	                    	{
			                    http.setRequestProperty("Range", "bytes=" + s_bytes + "-" + e_bytes);
	                    		mLogger.D("uLearningService::TransmissionManager - Requested Range bytes : "+s_bytes+" - "+e_bytes);
	                    	}
                        }
                        mLogger.D("uLearningService::TransmissionManager - Request content to Server..");
                        http.connect();

                        mLogger.D("uLearningService::TransmissionManager - Check HTTP status code");
                        // Both 200 and 206 are accepted. Any other status ends the loop without
                        // writing a response, and finally closes the socket.
                        if(http.getResponseCode() == HttpURLConnection.HTTP_OK ||
                        		http.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                        {
	                        mLogger.D("uLearningService::TransmissionManager - Receive DCF data from server");
	        				byte[] dcfHeader = new byte[0x40000];
	        				
        					requestTotalSize = 0;
                        	
                        	// r_in stays open after the header read; the push loop below reads the
                        	// rest of the ciphertext from this same stream.
                        	r_in = http.getInputStream();
                        	// only the first 4 KB of the stream are passed as the DCF header
                        	while(requestTotalSize < 0x1000)
                        	{
                        		// Reads accumulate until 4 KB are collected or the stream ends, so
                        		// short reads are allowed; on an early end, requestTotalSize holds
                        		// the bytes actually read.
                        		int rd_count = r_in.read(dcfHeader, (int) requestTotalSize, 0x1000 - (int)requestTotalSize);
                        		
                        		if(rd_count == -1)
                        		{
                        			mLogger.D("uLearningService::TransmissionManager - Failure, read Header");
                        			break;
                        		}
                				
                        		requestTotalSize += rd_count;
                        	}	                        	

			                mLogger.D("uLearningService::TransmissionManager - Open DCF Header");
                        	// On a retry, the previous pass's handle is closed before a new one is
                        	// opened from the fresh response.
                        	if (drmHandle > 0)
                        	{
                        		hDRMInterface.DRMClose(drmHandle);
                        		drmHandle = 0;
                        	}
                        	// getContentLength returns -1 when the server sends no length.
                        	drmHandle = hDRMInterface.DRMVfOpen((long) http.getContentLength(), dcfHeader, requestTotalSize);
                        	// Only negative handles stop here; a zero handle goes on to
                        	// DRMGetErrorCode.
                        	if(drmHandle < 0)
                        	{
                    			mLogger.D("uLearningService::TransmissionManager - Failure, open DCF");
	            				break;
                        	}
                 	                    	
                        	mLogger.D("uLearningService::TransmissionManager - Check DCF");
                 			result = hDRMInterface.DRMGetErrorCode(drmHandle);
                 			
                 			if(result == 1)
                       	    {
                 				mLogger.D("uLearningService::TransmissionManager - Success, Open content");

                 				// Headers go to the player once per connection; a retry pass
                 				// continues the same response body.
                 				if(retryCount == 0)
                 				{
                 					String header;
                 					// intPlainLength, the original file size reported by the
                 					// library, is the total used for Content-Length, Content-Range
                 					// and the resume check below.
                 					intPlainLength = hDRMInterface.DRMGetOriginalFileSize(drmHandle);
                 					strPlainLength = Long.toString(intPlainLength);
        	        	        	// A non-range request, or the first remote playback handled by
        	        	        	// this service instance, gets a full 200 whose length is the
        	        	        	// plaintext size.
        	        	        	if(!isRange || isFirstPlay)
        	        	    	    {
	                                mLogger.D("uLearningService::TransmissionManager - Get raw content size");
	                                intPlainLength = hDRMInterface.DRMGetOriginalFileSize(drmHandle);
	                        	        e_bytes = intPlainLength - 1;
	                                strPlainLength = Long.toString(intPlainLength); // Content-Length 헤더와 맞춰주기 위해 컨버팅함.
	                        			
	                                mLogger.D("uLearningService::TransmissionManager - Raw content size : " + strPlainLength);
	                        			
        	    	                	header = "HTTP/1.1 200 OK\r\n";
        	    		               	header += "Content-Type: video/mp4\r\n";
        	    			            header += "Server: DaldaVo DRM Server\r\n";
        	    			            header += "Content-Length: " + strPlainLength + "\r\n\r\n";
	                    						
        	                        	w.write(header.getBytes());
        	                        	w.flush();
        	                        	
        	        	        		isFirstPlay = false;
                        			
        	        	        		// s_bytes is reset to 0, so the resume position computed
        	        	        		// later counts from the start of the file.
        	        	        		s_bytes = 0;
        	        	    	    }
        	        	        	else
        	        	        	{
        	        	        		// Range sizing in plaintext bytes for a 5000-byte file:
        	        	        		// bytes=-1000 gives s_bytes 4000, e_bytes 4999, target
        	        	        		// 1000 and Content-Range bytes 4000-4999/5000, while
        	        	        		// bytes=1000- gives target 4000.
        	        	        		long target_bytes;
        	        	        		if(parser.hasEndBytes())
        	        	        		{
        	        	        			target_bytes = e_bytes - s_bytes + 1;
        	        	        		}
        	        	        		else
        	        	        		{
	        	        	        		if(s_bytes < 0)
	            	        	        	{
	        	        	        			s_bytes = intPlainLength + s_bytes; 
	        	        	        			e_bytes = intPlainLength - 1;
	        	        	        			target_bytes = e_bytes - s_bytes + 1;
	            	        	        	}
	            	        	        	else
	            	                		{
	            	                			target_bytes = intPlainLength - s_bytes;
	            	        					e_bytes = intPlainLength - 1;
	            	                		}
        	        	        		}
        	        	        		
		        	                	header = "HTTP/1.1 206 Partial Content\r\n";
	        	    			        header += "Content-Type: video/mp4\r\n";
	        	    			        header += "Server: DaldaVo DRM Server\r\n";
	        	        	            header += "Content-Length: " + target_bytes + "\r\n";
	        	        	            header += "Content-Range: bytes "+s_bytes+"-"+e_bytes+"/" + strPlainLength + "\r\n\r\n";
	        	        	            
			        	                w.write(header.getBytes());
			        	                w.flush();
        	        	        	}

		        	                mLogger.D("\nuLearningService::TransmissionManager - Inputed HTTP header message :\r\n" + header);
                 				}

	                         	mLogger.D("uLearningService::TransmissionManager - Push raw data");
	                         	// Decrypted data is pulled in up to 256 KB per DRMRead and written
	                         	// as it comes. The output is not clipped to e_bytes; the loop runs
	                         	// until the library reports end of file or a stop condition is
	                         	// met.
	                         	int nNeedAmount = 0x40000;
	                         	ByteBuffer pBuf = ByteBuffer.allocate(nNeedAmount);
	                         	byte[] pSendBuf = new byte[nNeedAmount];

	                         	// Counts plaintext bytes pushed in this pass and restarts at 0 on
	                         	// each pass; added to s_bytes, it gives the resume position if the
	                         	// download drops.
	                         	int nDecryptedTotal = 0;

	                         	while (true)
	                         	{
	                         		// Checked once per chunk, so an unmount stops the push.
	                         		if(referenceCount <= 0)
	                         				return;
	                         		
	                         	    pBuf.clear();
	                         	    mLogger.D("uLearningService::TransmissionManager - DRMRead Starting");
	                         	    long nDecryptedSize = hDRMInterface.DRMRead(drmHandle, pBuf, nNeedAmount);

	                         	    nDecryptedTotal = (int) (nDecryptedTotal + nDecryptedSize);
	                         	    mLogger.D("uLearningService::TransmissionManager - DRMRead Returning " + nDecryptedSize);

	                         	    pBuf.flip();

	                         	    // A zero-length read means the library has either finished or
	                         	    // needs more downloaded ciphertext, which the else branch
	                         	    // decides.
	                         	    if (nDecryptedSize != 0)
	                         	    {
	                         	        pBuf.get(pSendBuf, 0, (int) nDecryptedSize);
	                         	        pBuf.flip();
	                         	        w.write(pSendBuf, 0, (int) nDecryptedSize);
	                         	        w.flush();
	                         	        mLogger.D("uLearningService::TransmissionManager - Push decrypted data " + nDecryptedSize);
	                         	    }
	                         	    else
	                         	    {
	                         	        if (hDRMInterface.DRMVfIsReachedToEndOfFile(drmHandle) == 1)
	                         	        {
	                         	            mLogger.D("uLearningService::TransmissionManager - DRMVfIsReachedToEndOfFile returning true");
	                         	            break;
	                         	        }
	                         	        else
	                         	        {
	                         	            mLogger.D("uLearningService::TransmissionManager - DRMVfIsReachedToEndOfFile returning false");

	                         	            // A negative value ends the push; otherwise the value
	                         	            // is passed back with the next downloaded block to
	                         	            // DRMVfSetBuffer.
	                         	            long nDcfContentPointer = hDRMInterface.DRMVfShouldUpdateBuffer(drmHandle);
	                         	            if (nDcfContentPointer < 0)
	                         	            	break;
	                         	            mLogger.D("uLearningService::TransmissionManager - DRMVfShouldUpdateBuffer returning " + nDcfContentPointer);

	                         	            mLogger.D("uLearningService::TransmissionManager - Start receiving buffer...");
	                         	            
			                         	    int receivedTotalSize = 0;
			                         	    int readSize = 0;
			                         	    byte[] receivedContent = new byte[0x40000];
	                         	            // Fills up to 256 KB from the download and tolerates
	                         	            // short reads; a read exception is treated as end of
	                         	            // stream.
	                         	            while (receivedTotalSize < receivedContent.length)
	                         	            {
	                         	                try
	                         	                {
	                         	                    readSize = r_in.read(receivedContent, receivedTotalSize, receivedContent.length - receivedTotalSize);
	                         	                }
	                         	                catch (Exception elr_in)
	                         	                {
	                         	                	mLogger.D("uLearningService::TransmissionManager - r_in.read Exception : " + elr_in.toString());
	                         	                	readSize = -1;
	                         	                    break;
	                         	                }

        	                         	    	if(readSize == -1)
        	                         	    	{
        	                         	    		break;
        	                         	    	}
	                         	                receivedTotalSize += readSize;
	                         	            }
	                         	            
	                         	            mLogger.D("uLearningService::TransmissionManager - receivedTotalSize " + receivedTotalSize);
	                         	            
	                         	            // The download ended with no new data while the
	                         	            // library still wanted more.
	                         	            if((receivedTotalSize == 0) && (readSize == -1))
                 	            	    		{
                 	                     		mLogger.D("uLearningService::TransmissionManager - Unconnected session of download server");
		                         	            	// r_byte_len is the plaintext position reached.
		                         	            	// Resuming at s_bytes 0 after pushing 300000 of a
		                         	            	// 1000000-byte file gives 300000, so the retry asks
		                         	            	// for bytes=300000-1000000. The next pass pushes
		                         	            	// 700000, which gives 1000000, matches
		                         	            	// intPlainLength and stops.
		                         	            	long r_byte_len = nDecryptedTotal + s_bytes;
		                         	            	
                 	                     		if(r_byte_len != intPlainLength)
                 	                     		{
                 	                     			mLogger.D("uLearningService::TransmissionManager - Retry request(pushed total data size : " + nDecryptedTotal + ", raw total size : " + strPlainLength + ")");
                 	                     			// Setting retryCount and isRange makes the do-while
                 	                     			// run again with a bounded Range header; the
                 	                     			// player's connection stays open and no new headers
                 	                     			// are written.
                 	                     			retryCount = 1;
                 	                     			
                 	                     			isRange = true;
                 	                     			//마지막 접속으로 부터 리퀘스트 요청
                 	                     			{
                 	                     				s_bytes = r_byte_len;
                 	                     				e_bytes = intPlainLength;

                 	                     				if(r_in != null)
                 	                     					r_in.close();
                 	                     				
                 	                     				break;
                 	                     			}
                 	                     		}

                 	                     		// All plaintext was pushed, so the loop ends without
                 	                     		// retrying.
                 	                     		retryCount = 0;
                 	                     		break;
                 	            	    		}

	                         	            // Received ciphertext goes to the library with the
	                         	            // value from DRMVfShouldUpdateBuffer, so the next
	                         	            // DRMRead can decrypt it.
	                         	            if(receivedTotalSize > 0)
	                         	            {
	                         	                mLogger.D("uLearningService::TransmissionManager - DRMVfSetBuffer drmFd : " + drmHandle + ", receivedTotalSize : " + receivedTotalSize + ", dcfContentPointer : " + nDcfContentPointer);
	                         	                hDRMInterface.DRMVfSetBuffer(drmHandle, receivedContent, receivedTotalSize, nDcfContentPointer);
	                         	                mLogger.D("uLearningService::TransmissionManager - DRMVfSetBuffer");
	                         	            }
	                         	        }
	                         	    }
	                         	}

                 			}
	                        else
	                        {
	                        	// Open failures here end the loop without any response to the
	                        	// player; finally closes the socket.
	                        	if(result == -101)
	                        	{
	                        		mLogger.D("uLearningService::TransmissionManager - expired date");
	                        	}
	                        	else if(result == -102)
	                        	{
	                        		mLogger.D("uLearningService::TransmissionManager - Content's MIN isn't the same MIN as device");
	                        	}
	                        	else
	                        	{
	                        		mLogger.D("uLearningService::TransmissionManager - Failure, Open content("+result+")");
	                        	}
	                        	
        	            		break;
	                        }
        	            }
                        else
                        {
                        	mLogger.D("uLearningService::TransmissionManager - Content doesn't exist or can not connect remote server("+http.getResponseCode()+")");
                        	break;
                        }
                    }while(retryCount != 0);
               }
            }
            catch (Exception e)
            {
                mLogger.D("uLearningService::TransmissionManager - exception : " + e.toString());
            }
            finally
            {
            	try
            	{
                    if (r_out != null)
                    {
                        r_out.close();
                    }
                    // Closes whichever DRM handle was opened last, local or remote.
                    if (drmHandle > 0)
                    {
                        hDRMInterface.DRMClose(drmHandle);
                    }
            		if(r != null)
            			r.close();
            		if(w != null)
            			w.close();
                    if (r_in != null)
                    {
                        r_in.close();
                    }
            		if(socket != null)
            			socket.close();
                    mLogger.D("uLearningService::TransmissionManager - Close TransmissionManager");
                }
            	catch(IOException e)
            	{
            		
            	}
            	catch(NullPointerException e)
            	{
            		
            	}
            }
        }
    }
}
