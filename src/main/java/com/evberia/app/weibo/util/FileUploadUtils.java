/*
 * Sends one local file to a URL as a single multipart/form-data POST and reports the outcome as a
 * boolean. The file is streamed in chunks of at most 512 KiB between a part header and a closing
 * boundary. A missing file, any I/O error or any status other than 200 is logged through Logger.d
 * and becomes false. Only the flush and close in the finally block can throw IOException out of
 * the method.
 */
package com.evberia.app.weibo.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploadUtils {

	public static boolean uploadToServer(String pathOfPicture,String upload_url) throws IOException {
		DataOutputStream dos = null;
		try {
			File file = new File(pathOfPicture);
			// Thrown inside the try, so the catch below turns it into a false return.
			if (!file.exists()) {
				System.out.println("路径：" + pathOfPicture + "的文件不存在------");
				throw new RuntimeException("文件：" + pathOfPicture + "的文件不存在！");
			}
			System.out.println("pathOfPicture=" + pathOfPicture + "存在");

			String end = "\r\n";
			String twoHyphens = "--";
			// The same boundary must appear in the Content-Type header and in the body's opening
			// and closing delimiters.
			String boundary = "----265001916915724";// 内容分隔符
			int bufferSize = 512 * 1024;
			URL url = new URL(upload_url);
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setDoInput(true);// 允许输入
			ucon.setDoOutput(true);
			ucon.setUseCaches(true);// 允许使用缓存
			ucon.setRequestMethod("POST");// 请求方式
			ucon.setRequestProperty("connection", "Keep-Alive");
			ucon.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty replaces the earlier value for the same key, so the multipart
			// type is the one sent.
			ucon.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			dos = new DataOutputStream(ucon.getOutputStream());
			FileInputStream fstream = new FileInputStream(pathOfPicture);
			String connstr = null;
			String filename = file.getName();
			// 设置请求头部信息
			connstr = twoHyphens + boundary + end
					+ "Content-Disposition: form-data; name=\"uploadedPicture\"; filename="
					+ "\"" + filename + "\"" + end + "Content-Type: image/jpeg"
					+ end + end;
			dos.write(connstr.getBytes());
			// 得到文件大小
			int bytes = 0;
			// available() gives the bytes left, so chunk sizes shrink toward the end; e.g.
			// 1,200,000 bytes are read as 524,288, 524,288 and 151,424, then a zero-length read
			// returns 0 and ends the loop.
			int bytesAvailable = fstream.available();
			int bufferSizeTemp = Math.min(bytesAvailable, bufferSize);
			byte[] buffer = new byte[bufferSizeTemp];
			bytes = fstream.read(buffer, 0, bufferSizeTemp);
			while (bytes > 0) {
				dos.write(buffer, 0, bufferSizeTemp);
				bytesAvailable = fstream.available();
				bufferSizeTemp = Math.min(bytesAvailable, bufferSize);
				bytes = fstream.read(buffer, 0, bufferSizeTemp);
			}
			// Ends the file data and writes the final --boundary-- delimiter.
			dos.writeBytes(end + end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens);
			// getResponseCode completes the request and waits for the server's reply.
			if (HttpURLConnection.HTTP_OK != ucon.getResponseCode()) {
				System.out
						.println("文件："
								+ filename
								+ "上传服务器失败！请核实上传地址是否是："
								+ upload_url);
				throw new RuntimeException("文件：" + filename
						+ "上传服务器失败！code=" + ucon.getResponseCode());
			} else {
				System.out.println("文件：" + filename + "上传服务器成功！-------");
			}
			return true;
		} catch (Exception e) {
			Logger.d("FileUploadUtils", e.getMessage());
			return false;
		}finally{
			// dos is null when opening the connection fails, so nothing is flushed then.
			if(dos != null){
				dos.flush();
				dos.close();
			}
		}
	}
}
