/*
 * Downloads a URL to a file on the calling thread and reports each stage through the callback. It
 * reports connecting first, then treats 404 or any other non-2xx status as a failure. While
 * streaming into a ".tmp" file it reports progress, and it reports success only after the temp
 * file replaces the target. Every exception is logged and passed to failed.
 */
package com.torvero.yst.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件(在调用者的线程里运行)
 */
public class FileDownloadUtils {

	public interface ICallbackDownload {
		void sucess(String msg);
		void failed_noFindFile(String msg);
		void failed(String msg);
		void dowloading(String msg, int percent);
		void connecting(String msg);
	}

	public static void doDownlad_noThread(String url, String saveTo, ICallbackDownload cb) throws Exception {
		cb.connecting(url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if(code == HttpURLConnection.HTTP_NOT_FOUND){
				cb.failed_noFindFile(url);
				return;
			}
			if(code < 200 || code >= 300){
				cb.failed(url + ":" + code);
				return;
			}
			// This is -1 when the server sends no length, and then no progress is reported.
			int total = conn.getContentLength();
			File tmp = new File(saveTo + ".tmp");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int len;
				long done = 0;
				while((len = in.read(buf)) != -1){
					out.write(buf, 0, len);
					done += len;
					if(total > 0){
						// Example: 512,000 of 1,024,000 bytes gives 50; done is a long, so done *
						// 100 does not overflow.
						cb.dowloading(url, (int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			File f = new File(saveTo);
			// The old target is removed first so that renameTo can put the new file in its place.
			f.delete();
			if(!tmp.renameTo(f)){
				cb.failed(saveTo);
				return;
			}
			cb.sucess(saveTo);
		} catch (Exception e) {
			Lg.error(e);
			cb.failed(e.toString());
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
