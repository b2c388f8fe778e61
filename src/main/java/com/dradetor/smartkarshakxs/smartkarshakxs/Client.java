/*
 * Runs one request and response exchange over TCP on a background thread. It opens a socket, sends
 * the request string, and reads until the server closes the stream. The reply text, or an error
 * string, then goes to the delegate on the UI thread. A "Local" destination connects by host name
 * as given; any other destination first looks for an IPv6 address and retries the lookup a bounded
 * number of times. Each instance is meant for one execute call, because the response is stored in
 * an instance field.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Client extends AsyncTask<Void,Void,Void> {
    /**
     * onPostExecute calls this without a null check, so every caller must pass a non-null
     * delegate.
     */
    public TaskDelegate delegate;
    String dstAddress;
    int dstPort;
    String response = "";
    String reqString;

    /**
     * Left empty by the four-argument constructor, so only the exact value "Local" takes the
     * direct path; every other value takes the IPv6 lookup path.
     */
    String destType = "";

    Client(String addr, int port, String Req, TaskDelegate delegate) {

        dstAddress = addr;
        dstPort = port;
        reqString = Req;
        this.delegate = delegate;
    }
    Client(String addr, int port, String Req, TaskDelegate delegate,String desttype) {
        dstAddress = addr;
        dstPort = port;
        reqString = Req;
        destType = desttype;
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        Socket socket = null;

        try {

            int retryCount = 0;
            try {
                if(destType.equals("Local")) {
                    socket = new Socket(dstAddress,dstPort);
                } else {
                    // Resolve again until an IPv6 address shows up or the retries run out
                    while (true) {
                        boolean ipVer6Present = false;
                        Inet6Address ipv6Dest = null;
                        // getAllByName is a static InetAddress method and can return IPv4 and IPv6
                        // entries; the first Inet6Address in the returned order is used.
                        for (InetAddress ipNew : Inet6Address.getAllByName(dstAddress)) {
                            if (ipNew instanceof Inet6Address) {
                                ipVer6Present = true;
                                ipv6Dest = (Inet6Address) ipNew;
                                break; // break loop if address is found
                            }
                        }

                        // Post-increment checks the counts 0 through 11, so there are at most 12
                        // lookups. If none finds IPv6, the socket stays null and the response
                        // becomes "Network Error".
                        if (retryCount++ > 10 || ipVer6Present) {
                            if (ipVer6Present)
                                socket = new Socket(ipv6Dest, dstPort);
                            break;
                        }
                    }
                }

                if(socket != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    OutputStream outputStream = socket.getOutputStream();
                    InputStream inputStream = socket.getInputStream();

                    // The request goes out in the platform default charset with no terminator and
                    // no output shutdown. The read loop ends only when the server closes its side,
                    // so the server has to close after it replies.
                    outputStream.write(reqString.getBytes());
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    response = byteArrayOutputStream.toString();
                } else {
                    response = "Network Error";
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = "IOException: " + e.toString();
            } catch (Exception ex) {
                response = "Network Error";
            }
        } finally {
            // The socket is closed on every path, including after a caught exception.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the delegate can update views directly.
        delegate.OnStatusUpdate(response);
    }
}
