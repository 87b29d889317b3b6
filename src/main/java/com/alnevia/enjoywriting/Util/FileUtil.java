/*
 * Static helpers that write, read and copy files under the app's external cache directory, which
 * getExternalCacheDir resolves and every write helper builds on through its appImage, doc and icon
 * subfolders. Asset and disk files can also be read back into strings. The upload helpers build a
 * storage key for each local path, hand the key/path pairs to UploadUtil, and turn a short success
 * count into an ExecuteException. No state is kept between calls.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil {

    /**
     * Copies a raw resource into <cache>/appImage/<filename> only once. If the file already exists
     * it is kept, so a changed resource never replaces an older copy. Copy errors are only logged,
     * not thrown, and the partial file is removed so that a later call copies again.
     */
    public static void copyImage2SDCard(Context context, Integer resId, String filename){
        String LogoFileRoot = FileUtil.getExternalCacheDir(context)+"/appImage/";
        Log.d("copyImage2SDCard","LogoFileRoot"+LogoFileRoot);
        String logoFilePath = LogoFileRoot + filename;
        File logoFD = new File(LogoFileRoot);
        if(!logoFD.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so a folder that
            // cannot be made shows up as the IOException caught below when the output stream
            // opens.
            logoFD.mkdirs();
        }

        File logoLoad = new File(logoFilePath);
        if (!logoLoad.exists()){

            Log.d("copyImage2SDCard","Copy " + resId + " to " + logoFilePath);
            InputStream inputStream = context.getResources().openRawResource(resId);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(logoFilePath);
                // An 8 KB buffer is used, and the loop ends as soon as read returns 0 or -1.
                byte[] b = new byte[8192];
                int len;
                while ((len = inputStream.read(b)) > 0) {
                    fileOutputStream.write(b, 0, len);
                }
            } catch (IOException e) {
                Log.e("copyImage2SDCard", "Failed to copy " + resId + " as " + logoFilePath);
                logoLoad.delete();
            }finally{
                // Close errors are swallowed, so the method never throws.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
        else{
            Log.d("copyImage2SDCard",logoFilePath+" existed. No need copy.");
        }
    }

	/**
	 * Writes the string with the platform default charset to <cache>/doc/<filename>.txt, replacing
	 * any older file, and returns that full path; e.g. "draft1" gives "<cache>/doc/draft1.txt".
	 * mkdir creates only the last folder level, so the cache directory itself must already exist.
	 */
	public static String writeString2File(Context context, String filename, String writeStr) throws IOException {
		String filePath = getExternalCacheDir(context) + "/doc";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdir();
		}
		String fName = filePath + "/" + filename + ".txt";
		FileOutputStream fout = null;
		try {
		    fout = new FileOutputStream(fName);
		    byte[] bytes = writeStr.getBytes();
		    fout.write(bytes);
		} catch (IOException e) {
			// The error is rethrown unchanged; the finally block still closes the stream first.
			throw e;
		} finally {
			if (fout != null)
				fout.close();
		}
		return fName;
	}
    /**
     * Sizes one buffer by available() on the freshly opened file, fills it with a single read call
     * and decodes it with the default charset; an empty file yields "".
     */
    public static String readFileSdcardFile(String fileName) throws IOException {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer);
        } catch (IOException e) {
            throw e;
        } finally {
            if (fin != null)
                fin.close();
        }
        return res;

    }

    /**
     * Stores the bitmap as <cache>/icon/<filename>.png and returns that path. createNewFile makes
     * the file if absent, while FileOutputStream truncates an existing one. PNG is lossless, so
     * the quality value 90 has no effect.
     */
    public static String saveBitmap2File(Context context, Bitmap bmp, String filename) throws IOException {
        String iconPath = getExternalCacheDir(context) + "/icon";
        File file = new File(iconPath);
        if (!file.exists()) {
            file.mkdir();
        }

        String imageName = iconPath + "/" + filename + ".png";
        File myCaptureFile = new File(imageName);
        myCaptureFile.createNewFile();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(myCaptureFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            if (out != null)
                out.close();
        }
        return imageName;
    }

    /**
     * Joins the asset's lines with no separator, so line breaks are dropped: "a\nb" comes back as
     * "ab".
     */
    public static String readAssetFile(Context context, String filename) throws IOException {
		String statement = "";
		InputStream in = null;
        InputStreamReader isr = null;
        try {
            in = context.getAssets().open(filename);
            isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                statement += line;
            }
        } catch (IOException e) {
        	throw e;
        } finally {
			if (in != null)
				in.close();
			if (isr != null)
				isr.close();
		}
		return statement;
	}
	
	/**
	 * Returns the keys of all files, comma separated and in list order. An empty list never
	 * reaches an upload, because the UploadUtil constructor throws for it. Example: user "amy",
	 * title "t", type "img" and file "/x/a.png" give the key "amy/<yyyyMMddHHmmss>_t/img/a.png".
	 */
	public static String uploadComposition(String username,String title,
		List<String> files, String type) throws ExecuteException{
		List<Pair<String, String>> upFiles = new ArrayList<Pair<String, String>>();
		String keys = "";
		for(String file: files){
			String key = createCompositionKey(username,title,type,file);
			upFiles.add(new Pair<String, String>(key,file));
			keys += key + ",";
		}
		// Drops the trailing comma, so "k1,k2," becomes "k1,k2".
		if(keys.length()>0){
			keys = keys.substring(0,keys.length()-1);
		}
		UploadUtil upUtil = new UploadUtil(upFiles, "composition");
		int num = upUtil.upload();
		// Any shortfall fails the whole call, even though some files may already be stored under
		// their keys.
		if(num<files.size()){
			throw new ExecuteException("上传文件失败!");
		}
		return keys;
	}
	/**
	 * The key has no time part, so uploading a file with the same name again reuses the same key.
	 */
	public static String uploadPortrait(String username, String file) throws ExecuteException{
		List<Pair<String, String>> upFiles = new ArrayList<Pair<String, String>>();
		String key = createPortraitKey(username,file);
		upFiles.add(new Pair<String, String>(key,file));
		UploadUtil upUtil = new UploadUtil(upFiles, "darenapp");
		int num = upUtil.upload();
		if(num<1){
			throw new ExecuteException("上传文件失败!");
		}
		return key;
	}
	private static String createCompositionKey(String username,String title,String type,String file){
		Date date = new Date();
	    // A new Date is taken for each file, so files in one call can get different timestamps
	    // when the second changes between them.
	    SimpleDateFormat sdf=new SimpleDateFormat( "yyyyMMddHHmmss");
		String time = sdf.format(date);
		// With no "/" in the path, lastIndexOf gives -1 and the whole string is used as the name.
		String fileName = file.substring(file.lastIndexOf("/")+1);
		return username+"/"+time+"_"+title+"/"+type+"/"+fileName;
	}
	
	private static String createPortraitKey(String username,String file){
		String filename = file.substring(file.lastIndexOf("/")+1);
		return "enjoywriting/portrait/" + username +"/"+filename;
	}
	
	/**
	 * Returns a path that ends with a separator. Context.getExternalCacheDir gives null when
	 * external storage is not available; in that case the path is built by hand under the external
	 * storage root.
	 */
	public static String getExternalCacheDir(Context context){
		StringBuilder sb = new StringBuilder();
		File externalCacheDir = context.getExternalCacheDir();
		if(externalCacheDir != null){
			sb.append(externalCacheDir.getAbsolutePath()).append(File.separator);
		}
		else{
			sb.append(Environment.getExternalStorageDirectory().getPath())
			.append("/Android/data/").append(context.getPackageName())
		  .append("/cache/").append(File.separator).toString();
		}
		return sb.toString();
		
	}
}
