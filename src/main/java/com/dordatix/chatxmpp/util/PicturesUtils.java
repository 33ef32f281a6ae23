/*
 * Moves chat images between the device and an HTTP server. downImage fetches a named image,
 * re-encodes it as JPEG into BaseApplication.FILE_PATH and returns the local path. uploadToServer
 * sends a local file as one multipart/form-data POST. The other helpers decode remote or local
 * images into Bitmap or Drawable objects. Download URLs are built by appending a photo name to a
 * base URL, either passed in or taken from
 * BaseApplication.im_preferenceProvider.getUPLOAD_ATTACH_URL(), and getImage tries the local path
 * before falling back to getPhoto's network fetch. Most failures are logged or swallowed and
 * surface as null, while uploadToServer throws instead.
 */
package com.dordatix.chatxmpp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dordatix.chatxmpp.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PicturesUtils {
	private static final String TAG = "PicturesUtils";
	/**
	 * Returns the absolute path of the saved JPEG, or null when any step fails, because every
	 * exception is caught and logged. photoName serves both as the file name under FILE_PATH and
	 * as the suffix of the download URL, so it must be a bare name such as "a.jpg".
	 */
	public static String downImage(String photoName,String upload_img_url ) {
		String local_path = null;
		try {
			File file = new File(BaseApplication.FILE_PATH,photoName);
			// Rejects names whose canonical path leaves FILE_PATH, for example "../x.jpg", before
			// any network access; the IOException is caught below, so the caller just gets null.
			if (!isInsideFolder(BaseApplication.FILE_PATH, file)) {
				throw new IOException("Invalid photo name: " + photoName);
			}
			URL myFileUrl = new URL(upload_img_url + photoName);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

				BufferedOutputStream  bos = new BufferedOutputStream(new FileOutputStream(file));
				// decodeStream returns null for data it cannot decode; the NullPointerException
				// that compress then throws is caught below, and local_path stays null.
				Bitmap	bitmap = BitmapFactory.decodeStream(is);
				// Re-encodes whatever format the server sent at JPEG quality 70, so the saved file
				// is always JPEG whatever its extension.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
				is.close();
				local_path = file.getAbsolutePath();
		} catch (Exception e) {
			Logger.e(TAG,e.getMessage(),e);
		}
		return local_path;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * check. A null folder means the current working directory and an empty one means the
	 * filesystem root.
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		File baseDir;
		if (folder == null) {
			baseDir = new File("").getAbsoluteFile();
		} else if (folder.isEmpty()) {
			baseDir = new File(File.separator);
		} else {
			baseDir = new File(folder);
		}
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/files2/x" from matching the base
		// "/data/files".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 上传图片到服务器
	 * @param pathOfPicture			图片的路径（绝对路径）
	 * @param upload_url			上传图片到服务器的地址
	 * @param companyCode			企业代码
	 * @param uid					用户的id
	 * @param type					上传图片的类型
	 */
	public static void uploadToServer(String pathOfPicture,String upload_url,String companyCode,String uid,int type) throws IOException{
		String lineEnd = "\r\n";    
		
		Logger.d(TAG,"pathOfPicture="+pathOfPicture);
		Logger.d(TAG,"upload_url="+upload_url);
		Logger.d(TAG,"companyCode="+companyCode);
		Logger.d(TAG,"uid="+uid);
		Logger.d(TAG,"type="+type);

        // The file is copied in chunks of at most 524288 bytes, each sized from what
        // fin.available() reports.
        int maxBufferSize = 524288;
        File f=new File(pathOfPicture);
        // A missing file raises RuntimeException before any connection is opened.
        if(!f.exists()){
			Logger.e(TAG,"路径："+pathOfPicture+"的文件不存在------");
        	throw new RuntimeException("图片："+pathOfPicture+"的文件不存在！");
        }else{
			Logger.d(TAG,"pathOfPicture="+pathOfPicture+"存在");
        }
        String newLine = "\r\n";
        String boundaryPrefix = "--";
        String boundary = "----265001916915724";        
        //传递参数
        String params = "";
        URL url = new URL(upload_url+params);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(true);
        //设置请求方式
        connection.setRequestMethod("POST");
        connection.setRequestProperty("connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "text/plain");
        //通过一个数据流对象来输出图片内容
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		DataOutputStream dos = new DataOutputStream(
				connection.getOutputStream());
		FileInputStream fin = new FileInputStream(pathOfPicture);
		
		Logger.d(TAG,"开始上传图片---------------------");
		String filename = f.getName();
		Logger.d(TAG,"filename:"+filename);
		
		  
		// Part header: the opening boundary line, a Content-Disposition naming the field
		// uploadedPicture with the file's own name, and a fixed image/jpeg type. The bare line end
		// after it separates these headers from the file bytes.
		dos.write((boundaryPrefix + boundary + newLine).getBytes());
		dos.write(("Content-Disposition: form-data; name=\"uploadedPicture\"; filename=\""+filename+"\""+newLine).getBytes());
		dos.write(("Content-Type: image/jpeg"+newLine).getBytes());	

		dos.write(lineEnd.getBytes()); //参照http协议   
		
		
		int bytesAvailable = fin.available();
		int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		
		byte[] buffer = new byte[bufferSize];	
		// read file and write it into form...			
		int bytesRead = fin.read(buffer, 0, bufferSize);			
		// Once available() reports 0, the requested length is 0 and read returns 0, which ends the
		// loop; it also ends when read returns -1 at end of file.
		while (bytesRead > 0) {
			dos.write(buffer, 0, bufferSize);
			bytesAvailable = fin.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fin.read(buffer, 0, bufferSize);
		}		
				
		dos.writeBytes(lineEnd+lineEnd);
		
		// The closing delimiter is the boundary with "--" on both sides, which ends the multipart
		// body.
		dos.writeBytes(boundaryPrefix + boundary + boundaryPrefix);

		// getResponseCode sends the request and waits for the status. Any status other than 200 is
		// thrown as RuntimeException, so the method returns normally only on HTTP_OK.
		Logger.d(TAG,"ResponseCode="+connection.getResponseCode()+",ResponseMessage="+connection.getResponseMessage());
		if(HttpURLConnection.HTTP_OK==connection.getResponseCode()){
			Logger.d(TAG,"图片："+filename+"上传服务器成功！-------");
		}else{
			Logger.w(TAG,"图片："+filename+"上传服务器失败！请核实上传地址是否是："+upload_url);
			throw new RuntimeException("图片："+filename+"上传服务器失败！code="+connection.getResponseCode());
		}
		if(dos!=null){
			dos.flush();
			dos.close();
		}
	}
	
	
	
	/**  
	 * 函数功能描述：把网络图片转为Bitmap  
	 *   
	 * @param imgUrl 图片地址  
	 * @return Bitmap  
	 */
	public static Bitmap switchImgUrlToBitmap(String imgUrl) {
		// Returns null for a malformed URL, for an IO failure, and when the response cannot be
		// decoded as an image.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(imgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	*功能描述：把本地图片的路径转换为在服务器上的URL地址
	*@param localImg 本地路径
	*@return String服务器的URL地址
	*/
	public static String switchLocalImgToUrlImg(String localImg) {
		// Plain concatenation, so localImg must already be the name or relative path expected
		// after the attachment base URL.
		return BaseApplication.im_preferenceProvider.getUPLOAD_ATTACH_URL()+ localImg;
	}

	/**   
	 * 获取图片   
	 */
	public static Drawable getImage(String imageName, String imageLocalUrl, String companyCode) {
		// createFromPath returns null when the file is missing or unreadable, and that triggers
		// the network fallback using the bare imageName.
		Drawable image = Drawable.createFromPath(imageConvertLinux(imageLocalUrl));
		if (image == null) {
			image = getPhoto(imageName,companyCode);
		}
		return image;
	}

	/**   
	 * 安卓转Linux   
	 */
	public static String imageConvertLinux(String imageLocalUrl) {
		return imageLocalUrl.replace("file://", "");
	}

	public static String getFileName(String imageLocalUrl) {
		// With no "/", lastIndexOf gives -1 and the whole string is returned; "/sdcard/a.png"
		// gives "a.png".
		return imageLocalUrl.substring(imageLocalUrl.lastIndexOf("/") + 1);
	}
	
	/**   
	 * 获取图片的地址   
	 */
	public static Drawable getPhoto(String photoName,String companyCode) {
		Drawable d = null;
		// Any failure, including a malformed URL, yields null with nothing logged.
		try {
			String img_url = BaseApplication.im_preferenceProvider.getUPLOAD_ATTACH_URL();
			URL url = new URL(img_url + photoName);

			InputStream is = url.openStream();
			d = Drawable.createFromStream(is, photoName);
		} catch (Exception e) {}
		return d;
	};
	
}
