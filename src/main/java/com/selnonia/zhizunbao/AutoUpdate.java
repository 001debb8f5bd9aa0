/*
 * Downloads an update APK in the background and starts the system installer for it. onPreExecute
 * shows a modal progress dialog; doInBackground opens the URL and streams it into
 * zhizunbao_update.apk under a directory chosen by free space; onPostExecute closes the dialog.
 * writeToFile returns no message on success and a user-facing text on failure, and on failure an
 * alert is posted whose button ends the process. The basePath field set inside writeToFile is what
 * doInBackground later uses to find the file.
 */
package com.selnonia.zhizunbao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AutoUpdate extends AsyncTask<String, Void, Void>
{
	private URL url=null;
	private Context context;
	private ProgressDialog dialog;
	private String updateUrl;
	String basePath="";
	/**
	 * Running byte total filled by getFilesSize; canWrite resets it before each walk.
	 */
	long filesSize=0;
	public AutoUpdate(Context ctx,String pUpdateUrl)
	{
		this.context=ctx;
		this.updateUrl=pUpdateUrl;
		url=null;
		dialog=null;
		Log.e("UpdateAPP", updateUrl);
	}
	
	/**
	 * Returns null when the URL is malformed or the connection fails, and writeToFile turns that
	 * into the download-failure message.
	 */
	public InputStream getInputStreamFromURL(String urlStr)  
	{  
		InputStream inputStream = null;  
        HttpURLConnection urlConn;  
        try {  
         	url = new URL(urlStr);  
          	urlConn = (HttpURLConnection) url.openConnection();  
          	inputStream = urlConn.getInputStream();  
            } catch (MalformedURLException e) {  
            	e.printStackTrace();  
            } catch (IOException e) {  
            	e.printStackTrace();  
            }  
    	return inputStream;  
    }  
	
	 public String writeToFile(InputStream input, String filename)  
	 {  
		 if(input==null) 
			 return "下载更新失败，请重启游戏重新开始下载！";
		 try 
		 {  
			 System.out.println("1");
			 basePath=GetUpdatePath();
			 System.out.println(basePath);
	            // An empty path means neither location passed the space check.
	            if (!basePath.equals("")) 
	            {
					File file = new File(basePath);
					file.mkdirs();
				
					File outputFile = new File(file, filename);
					// Any older copy of the file is deleted before writing.
					if (outputFile.exists()) 
					{
						outputFile.delete();
					}
			            	
					FileOutputStream fos = new FileOutputStream(outputFile);  
			            
					final int BUFFER = 1024;
					byte[] buffer = new byte[BUFFER];  
					int length = 0;  
			            
					//循环下载，读写出错时也关闭文件
					try
					{
						while ((length = input.read(buffer)) != -1) 
						{  
							fos.write(buffer, 0, length);  
						}
					}
					finally
					{
						fos.close();  
					}
			        return "";  
	            }
	            else
	            	return "本地或SD卡内存不足，无法下载更新包！";
	        } catch (IOException e) 
	        {  
	            e.printStackTrace();  
	            Log.e("UpdateAPP", e.getMessage());  
	            return "下载更新失败，请重启游戏重新开始下载！";
	        }  
		 finally
		 {
			 // 网络输入流在每条路上都关闭
			 try
			 {
				 input.close();
			 }
			 catch (IOException e)
			 {
				 e.printStackTrace();
			 }
		 }
	    }
	@Override  
    protected void onPreExecute()
	{
		// 在主线程建好进度框，onPostExecute 关闭它时它已存在
		dialog = new ProgressDialog(context);
		dialog.setTitle("更新");
		dialog.setMessage("正在下载更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
     }  
      
    @Override  
    protected void onPostExecute(Void result)
    {
    	dialog.dismiss();
    }  
    @Override  
    protected Void doInBackground(String... params)
    {
    	try
    	{    	 
	    	// params are ignored; the URL comes from the constructor.
	    	InputStream inputStream =getInputStreamFromURL(updateUrl);  
	    	String tipmsg = writeToFile(inputStream , "zhizunbao_update.apk");
	    	
	    	if(tipmsg.equals(""))
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);  
		        // basePath already ends with a separator, so the file name is appended directly.
		        intent.setDataAndType(Uri.fromFile(new File(basePath+"zhizunbao_update.apk")),  
		                "application/vnd.android.package-archive");  
		        // NEW_TASK lets startActivity run from a non-activity context.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);
	    	}
	    	else
	    	{
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	            builder.setTitle("更新");  
	            builder.setMessage(tipmsg);  
	            builder.setIcon(android.R.drawable.ic_dialog_alert);  
	            builder.setPositiveButton("好的", new DialogInterface.OnClickListener()
	            {  
	                public void onClick(DialogInterface dialog, int which) 
	                {  
	                    // Ends the whole process once the user acknowledges the failure.
	                    System.exit(0);  
	                }  
	            });  
	            // 对话框须在主线程显示
	            new Handler(Looper.getMainLooper()).post(new Runnable()
	            {
	                public void run()
	                {
	                    builder.show();
	                }
	            });
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any other exception is only logged; no alert is shown, and onPostExecute still
			// dismisses the progress dialog.
			Log.e("UpdateAPP", "Update error! " + e.getMessage());
		}
    	return null;
    }
    
    
	// 递归获取SD卡某个目录下的文件总字节数
	private void getFilesSize(File file)
	{
		if (file.exists())
		{
			if (file.isDirectory())
			{
				// listFiles can return null, for example on an unreadable directory; such entries
				// are skipped.
				File[] fs = file.listFiles();
				if (fs != null)
				{
					for (File f : fs)
					{
						getFilesSize(f);
					}
				}
			}
			else
			{
				filesSize += file.length();
			}
		}
	}
	// 保留10M空间后判断是否还能写入文件
	private boolean canWrite(String path, long totalSize)
	{
		long tenM = 10 * 1024 * 1024;
		// 判断是否还能继续写入文件
		boolean bCanWrite = false;
		File file = new File(path);
		// 得到SD卡的当前剩余空间内存
		StatFs sFs = new StatFs(path);
		// 得到一个扇区的空间大小
		long nBlockSize = sFs.getBlockSize();
		// 获取到所有剩余扇区的个数总和
		long nSDFreeSize = (sFs.getAvailableBlocks() * nBlockSize - tenM);

		filesSize = 0;
		getFilesSize(file);

		// Files already under path count against totalSize. For example, with 50 MiB available,
		// nSDFreeSize is 40 MiB; if the tree holds 5 MiB, a 30 MiB request leaves restSize 25 MiB,
		// which is below 40, so writing is allowed.
		long restSize = totalSize - filesSize;
		if (restSize < nSDFreeSize)
		{
			bCanWrite = true;
		}
		return bCanWrite;
	}
	
	private String GetUpdatePath()
	{
		String path="";
		boolean bcansd=true;
		// When external storage is not mounted, the download cache directory is used, with its
		// space judged on the data directory; if that check fails, the SD branch is skipped and an
		// empty path is returned.
		boolean bsd=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!bsd)
		{
			bcansd=false;
			path = Environment.getDownloadCacheDirectory().getPath() + File.separator;
			boolean cw=canWrite(Environment.getDataDirectory().getPath(), 30*1024*1024);
			if(cw)
			{
				System.out.println(path);
				return path;
			}
		}
		if(bcansd)
		{
			// On mounted storage the file goes to its Download folder, with space judged on the
			// storage root.
			path = Environment.getExternalStorageDirectory().getPath() + File.separator+"Download"+File.separator;
			boolean cw=canWrite(Environment.getExternalStorageDirectory().getPath(), 30*1024*1024);
			if(cw)
			{
				System.out.println(path);
				return path;
			}
		}
		System.out.println("path=null");
		return "";
	}
}
