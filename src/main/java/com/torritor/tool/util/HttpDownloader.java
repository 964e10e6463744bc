/*
 * Fetches HTTP resources with HttpURLConnection. download returns a page's text, downFile saves a
 * URL's body through FileUtils unless the file already exists, and readInputStream drains any
 * stream into a byte array. The url field is overwritten by each fetch and only carries the most
 * recent address.
 */
package com.torritor.tool.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// 用于从网络上下载文本文件的工具类
public class HttpDownloader {
    private URL url = null;

    /**
     * 根据URL下载文本文件，返回文件内容的字符串；下载出错时返回null
     * 
     * @param urlStr
     *            网络文件URL
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = "";
        BufferedReader buffer = null;
        try {
            // 创建URL对象
            url = new URL(urlStr);
            // 使用HttpURLConnection打开连接
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            // 将得到的数据转化为InputStreamReader
            InputStreamReader isr = new InputStreamReader(urlConn
                    .getInputStream(), "gb2312");
            // 将InputStreamReader转化为BufferedReader
            buffer = new BufferedReader(isr);
            // Reads line by line, decoding as GB2312, so every line, including the last, ends with
            // a single \n whatever line breaks the server sent.
            while ((line = buffer.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a malformed URL to a read error, yields null rather than partial
            // text.
            return null;
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 该函数返回整形 -1：代表下载文件出错 0：代表下载文件成功 1：代表文件已经存在
     */
    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {
            FileUtils fileUtils = new FileUtils();
            // The existence check runs before any connection, so an existing file returns 1
            // without network access; note that it takes the name first, while the write below
            // takes the path first.
            if (fileUtils.isFileExist(fileName, path)) {
                return 1;
            } else {
                inputStream = getInputStreamFromUrl(urlStr);
                File resultFile = fileUtils.write2SDFromInput(path, fileName,
                        inputStream);
                // A null result from the write is reported as -1, the same as an exception.
                if (resultFile == null) {
                    return -1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    private InputStream getInputStreamFromUrl(String urlStr) throws IOException {
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        return urlConn.getInputStream();
    }
    public static byte[] readInputStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        // Copies in chunks of up to 1024 bytes until read returns -1, then closes the stream the
        // caller passed in.
        byte[] buffer = new byte[1024];  
        int len = 0;  
      
        while( (len=inStream.read(buffer)) != -1 ){  
            outStream.write(buffer, 0, len);  
        }  
        inStream.close();  
        return outStream.toByteArray();  
    }
}
