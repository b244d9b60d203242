package com.talnetix.tech.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class TalnetixFTP {

    private  String ipAddress;
    private  String userName;
    private  String password;
    private String baseURL;
    private static final String URLsuffix =";type=i";



    public TalnetixFTP( String ipAddress, String userName, String password)
    {
       this.ipAddress = ipAddress;
       this.userName = userName;
       this.password = password;
       this.baseURL = "ftp://" + userName + ":" + password + "@" + ipAddress + "/";

    }


    public void getFile(String remoteFile, String localOutputFile) throws IOException
    {

       String urlString = baseURL + remoteFile + URLsuffix;
       InputStream in = null;
       OutputStream out = null;
       try {

           URL url = new URL(urlString);
           URLConnection urlc = url.openConnection();
           in  = urlc.getInputStream();
           out = new FileOutputStream(localOutputFile);

           byte[] buf = new byte[1024];
           int len;
           // read returns -1 at end of stream, which stops the loop; each chunk holds at most 1024
           // bytes.
           while ((len = in.read(buf))>0){
            out.write(buf, 0, len);
           }

       }
       finally {
           // Both streams are closed here even when opening or copying throws.
           if (in  != null) in.close();
           if (out != null) out.close();
       }


   }


   public static void main (String args[]) throws IOException {

       TalnetixFTP ftp = new TalnetixFTP("192.168.0.16", "ftpuser", "PASSWORD");
       ftp.getFile("20041004/0/091144.TRC", "C:\\tmp\\calls1\\fred.trc");


   }
}
