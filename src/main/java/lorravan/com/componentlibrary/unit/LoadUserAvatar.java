/*
 * Resolves an image URL to a Bitmap through three tiers: a memory cache keyed by the full URL,
 * then a file named after the URL's last path segment in FileUtil's directory, then a download on
 * a fixed pool of five threads. Hits from the first two tiers are returned directly. A download
 * makes loadImage return null at once; later it stores the bitmap in both caches and delivers it
 * through ImageDownloadedCallBack on the thread that called loadImage. Setting isLocalhost skips
 * both cache lookups so that every call downloads again, though the results are still cached.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import lorravan.com.componentlibrary.api.Constant;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads avatars from the memory cache, the local file cache or the network.
 */
public class LoadUserAvatar {  
	private static final int MAX_THREAD_NUM = 5;
	/**
	 * Each loadImage call overwrites this. Each callback receives the ImageView from its own
	 * call, or null once it has been collected.
	 */
	private WeakReference<ImageView> weakReference;
	/**
	 * When true, memory and file hits are ignored, so loadImage always returns null and downloads.
	 */
	public boolean isLocalhost= false;
	private  ExecutorService threadPools = null;  
    private BitmapCache bitmapCache;
	private FileUtil fileUtil;

    public interface ImageDownloadedCallBack {  
        void onImageDownloaded(ImageView imageView, Bitmap bitmap);  
    }  
    
    public LoadUserAvatar(Context context,String local_image_path ){  
    	bitmapCache = new BitmapCache();
    	fileUtil = new FileUtil(context, local_image_path);
        // At most five downloads run at once; further ones wait in the pool's queue.
        threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }  
        
    public Bitmap loadImage(ImageView imageView, final String imageUrl,  
            final ImageDownloadedCallBack imageDownloadedCallBack) {
    	
    	weakReference = new WeakReference<ImageView>(imageView);
    	// The final local pins this call's reference for the handler, because later calls replace
    	// the field.
    	final WeakReference<ImageView> viewReference = weakReference;
    	
        if (imageUrl!=null && !imageUrl.equals("") ) {  

        	final String filename = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
        	String filepath = fileUtil.getAbsolutePath()+"/"+filename;
	        // 1. memory cache
	        Bitmap bitmap = bitmapCache.getBitmap(imageUrl);  
	        if (bitmap != null && !this.isLocalhost) {
	            Log.i("aaaa","image exists in memory");
	            return bitmap;  
	        }  
	
	        // 2. local file cache
	        if (!filename.equals("")) {
	        	Boolean bc_isBitmapExists = fileUtil.isBitmapExists(filename);
	        	if (bc_isBitmapExists && !this.isLocalhost) { 
		            Log.i("aaaa", "image exists in file"+filename);
		            bitmap = BitmapFactory.decodeFile(filepath);
		            // A file hit is promoted into the memory cache so that the next call returns
		            // from step 1.
		            bitmapCache.putBitmap(imageUrl, bitmap);  
		            return bitmap;
		        }  
	        }

	        // 3. download in the thread pool, then deliver through the handler on the calling thread
	        if (imageUrl != null && !imageUrl.equals("")) {
	        	// The no-argument Handler binds to the Looper of the calling thread, so loadImage
	        	// must be called on a thread that has a Looper, such as the main thread.
	        	// handleMessage runs there.
	        	Handler handler = new Handler() {
	        		
					@Override
					public void handleMessage(Message msg) {
						
			        	// 111 is the code the download task sends after a successful decode.
			        	if (msg.what == 111) {
			        		if (imageDownloadedCallBack != null) {
			        			Bitmap bitmap = (Bitmap)msg.obj;  
			    				imageDownloadedCallBack.onImageDownloaded(viewReference.get(),  
			    	                    bitmap);
			    			}
			        	}
					}
					
				};
				
	            // The Thread serves only as a Runnable: the pool runs its run() on a worker
	            // thread, and it is never started itself.
	            Thread t = new Thread() {
	            	
	            	@Override
	            	public void run() {
	            		
	                    Log.i("aaaa", Thread.currentThread().getName() + " is running");
	                    String phoneURl = Constant.PHONEURL;
	                    // relative paths are resolved against the server address
	                    boolean isWWWPhoto = true;
	                    // A URL without an http or https scheme is prefixed with
	                    // Constant.PHONEURL, so "/img/a.png" becomes PHONEURL + "/img/a.png".
	                    if(imageUrl.contains("http://")||imageUrl.contains("https://")){
	                        isWWWPhoto = false;
	                    }
	                    String urlTepm = isWWWPhoto? phoneURl + imageUrl : imageUrl;
	                    InputStream inputStream = HTTPService.getInstance().getStream(urlTepm);
	                     BitmapFactory.Options options = new BitmapFactory.Options();
	                     options.inJustDecodeBounds = false;
	                     // The image is decoded at reduced resolution; both caches and the
	                     // callback receive this smaller bitmap, not the full-size one.
	                     options.inSampleSize = 5;
	                     Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

	                     // If the download or the decode fails, no message is sent and the
	                     // callback never fires.
	                     if (null != bitmap) {

	                         bitmapCache.putBitmap(imageUrl, bitmap);  
	                         fileUtil.saveBitmap(filename, bitmap);
	                             
	                         Message message = new Message();
	                         message.what = 111;
	                         message.obj = bitmap; 
	                         handler.sendMessage(message);  
	                     }
	            	}
	            	  
	            };  

	            threadPools.execute(t);  
	        }
        }
        
        // Null means no bitmap is ready now: either the URL was empty or a download was queued.
        return null;  
    }  
    
    public void setIsLocalhost(boolean isLocalhost) {
        this.isLocalhost = isLocalhost;
    }
}
